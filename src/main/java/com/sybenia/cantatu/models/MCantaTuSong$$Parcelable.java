/*
 * Wraps an MCantaTuSong so it can travel in an Android Parcel. writeToParcel and CREATOR each
 * start an empty IdentityCollection and hand off to the static write and read, which walk the same
 * six fields in the same order. The identity map lets an instance already seen in one pass be
 * written once and later referred to by its integer key.
 */
package com.sybenia.cantatu.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MCantaTuSong$$Parcelable implements Parcelable, ParcelWrapper<com.sybenia.cantatu.models.MCantaTuSong> {

    private MCantaTuSong mCantaTuSong$$0;

    public MCantaTuSong$$Parcelable(MCantaTuSong song) {
        this.mCantaTuSong$$0 = song;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        MCantaTuSong$$Parcelable.write(mCantaTuSong$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * An integer key is always written first. If identityMap already knows this song, only that
     * key goes out, so a repeated instance costs one int. Otherwise put assigns a new key, which
     * is written just ahead of the fields.
     */
    public static void write(MCantaTuSong song, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(song);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(song));
            // The write order (difficulty, money, artist, genre, id, title) must match read
            // exactly, because a Parcel stores no field names and swapping two writes shifts every
            // later value. difficulty goes out as the int the object holds, which for a song built
            // by the six-argument constructor is a string resource id.
            parcel.writeInt(song.difficulty);
            parcel.writeString(song.money);
            parcel.writeString(song.artist);
            parcel.writeString(song.genre);
            parcel.writeInt(song.id);
            parcel.writeString(song.title);
        }
    }

    public com.sybenia.cantatu.models.MCantaTuSong getParcel() {
        return mCantaTuSong$$0;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<com.sybenia.cantatu.models.MCantaTuSong$$Parcelable> CREATOR = new Parcelable.Creator<com.sybenia.cantatu.models.MCantaTuSong$$Parcelable>() {
        // Each unparceling gets its own empty map, so keys only resolve against objects read
        // earlier in the same parcel.
        public com.sybenia.cantatu.models.MCantaTuSong$$Parcelable createFromParcel(Parcel parcel) {
            return new com.sybenia.cantatu.models.MCantaTuSong$$Parcelable(MCantaTuSong$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.sybenia.cantatu.models.MCantaTuSong$$Parcelable[] newArray(int size) {
            return new com.sybenia.cantatu.models.MCantaTuSong$$Parcelable[size];
        }
    };

    /**
     * A key already present in identityMap returns the earlier instance without reading any
     * fields, matching the short form write emits for repeats.
     */
    public static MCantaTuSong read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved belongs to an object still being filled, so returning it
            // would hand back a half-built song; reading stops with an exception instead.
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (MCantaTuSong) identityMap.get(identity);
        }
        // The reserved slot holds the empty song while its fields are read. Afterwards the song is
        // stored again under the key taken from the parcel, so later occurrences of that key
        // return this same object.
        int key = identityMap.reserve();
        MCantaTuSong song = new MCantaTuSong();
        identityMap.put(key, song);
        song.difficulty = parcel.readInt();
        song.money = parcel.readString();
        song.artist = parcel.readString();
        song.genre = parcel.readString();
        song.id = parcel.readInt();
        song.title = parcel.readString();
        identityMap.put(identity, song);
        return song;
    }
}
