/*
 * Wraps an ApiSong so it can be put into Intents and Bundles as a Parcelable; the static write and
 * read methods mirror each other. Each song is written as an identity key, and the first time that
 * object is seen the key is followed by its six fields in a fixed order. The IdentityCollection
 * passed through both methods lets a song that occurs twice in one parcel be written once and
 * restored as the same object.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel form of ApiSong: key, then id, name, artist, genre, difficult, price.
 */
public class ApiSong$$Parcelable
    implements Parcelable, ParcelWrapper<ApiSong>
{

    private ApiSong apiSong$$0;

    public ApiSong$$Parcelable(ApiSong apiSong$$2) {
        apiSong$$0 = apiSong$$2;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiSong$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiSong apiSong$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        // getKey returns -1 for an object not yet written in this parcel. Otherwise only its key
        // is written, so a repeat costs a single int.
        int mappedKey$$0 = identityCollection$$0 .getKey(apiSong$$1);
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            // put assigns the next key and records the object before its fields, so later
            // references to the same song can point back to it.
            parcel$$1 .writeInt(identityCollection$$0 .put(apiSong$$1));
            parcel$$1 .writeInt(apiSong$$1 .id);
            parcel$$1.writeString(apiSong$$1 .name);
            parcel$$1.writeString(apiSong$$1 .artist);
            parcel$$1.writeString(apiSong$$1 .genre);
            parcel$$1 .writeInt(apiSong$$1 .difficult);
            // Field order here must match read exactly. A new field has to go in the same position
            // in both methods, or every later value shifts.
            parcel$$1 .writeInt(apiSong$$1 .price);
        }
    }

    @Override
    public ApiSong getParcel() {
        return apiSong$$0;
    }

    public static final Parcelable.Creator<ApiSong$$Parcelable> CREATOR = new Creator<ApiSong$$Parcelable>() {


        @Override
        public ApiSong$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiSong$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiSong$$Parcelable[] newArray(int size) {
            return new ApiSong$$Parcelable[size];
        }
    };

    public static ApiSong read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        // A key already present refers to a song read earlier in this parcel, so that same
        // instance is returned instead of a copy.
        if (identityCollection$$1 .containsKey(key$$1)) {
            // A reserved key belongs to an object still being built. Meeting it again means a
            // reference loop that this reader cannot resolve.
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiSong) identityCollection$$1 .get(key$$1));
        } else {
            // A slot is reserved and the empty song registered before its fields are read. At the
            // end the song is also stored under the written key, so later references resolve to
            // this instance.
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiSong apiSong$$3 = new ApiSong();
            identityCollection$$1 .put(reservation$$0, apiSong$$3);
            apiSong$$3 .id = parcel$$4 .readInt();
            apiSong$$3 .name = parcel$$4 .readString();
            apiSong$$3 .artist = parcel$$4 .readString();
            apiSong$$3 .genre = parcel$$4 .readString();
            apiSong$$3 .difficult = parcel$$4 .readInt();
            apiSong$$3 .price = parcel$$4 .readInt();
            identityCollection$$1 .put(key$$1, apiSong$$3);
            return apiSong$$3;
        }
    }

}
