/*
 * Moves an MCantatuRegistration in and out of an Android Parcel. writeToParcel and CREATOR each
 * create a new IdentityCollection and call the static write and read, which must handle the long
 * date and three strings in identical order and with matching types. An instance seen before in
 * the same pass is written only as its integer key.
 */
package com.sybenia.cantatu.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MCantatuRegistration$$Parcelable implements Parcelable, ParcelWrapper<com.sybenia.cantatu.models.MCantatuRegistration> {

    private MCantatuRegistration mCantatuRegistration$$0;

    public MCantatuRegistration$$Parcelable(MCantatuRegistration registration) {
        this.mCantatuRegistration$$0 = registration;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        MCantatuRegistration$$Parcelable.write(mCantatuRegistration$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * The key comes first in every case. A known registration is reduced to that key alone. A new
     * one gets a key from put, and that key is followed by all four fields.
     */
    public static void write(MCantatuRegistration registration, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(registration);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(registration));
            // date is written with writeLong, so read must use readLong at the same position.
            // Reading it as an int would take the wrong number of bytes and misalign the strings
            // after it. The order date, filename, artist, songname must match read.
            parcel.writeLong(registration.date);
            parcel.writeString(registration.filename);
            parcel.writeString(registration.artist);
            parcel.writeString(registration.songname);
        }
    }

    public com.sybenia.cantatu.models.MCantatuRegistration getParcel() {
        return mCantatuRegistration$$0;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable> CREATOR = new Parcelable.Creator<com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable>() {
        public com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable createFromParcel(Parcel parcel) {
            // A new empty map per unparceling keeps keys local to this parcel.
            return new com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable(MCantatuRegistration$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable[] newArray(int size) {
            return new com.sybenia.cantatu.models.MCantatuRegistration$$Parcelable[size];
        }
    };

    /**
     * The key is read before anything else. A key already in the map returns the earlier
     * registration and skips the field reads, mirroring write's short form.
     */
    public static MCantatuRegistration read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is reserved but not yet finished points to a registration still being
            // filled, so the read fails with an exception rather than return it half-built.
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (MCantatuRegistration) identityMap.get(identity);
        }
        // The empty registration sits in a reserved slot while its fields are read, then is stored
        // under the parcel's own key so later references get this instance.
        int key = identityMap.reserve();
        MCantatuRegistration registration = new MCantatuRegistration();
        identityMap.put(key, registration);
        registration.date = parcel.readLong();
        registration.filename = parcel.readString();
        registration.artist = parcel.readString();
        registration.songname = parcel.readString();
        identityMap.put(identity, registration);
        return registration;
    }
}
