/*
 * Lets an ApiDifficulty cross Android Parcel boundaries. write records an identity key, then name
 * as a string and id as an int, and read takes them back in exactly that order. One
 * IdentityCollection per top-level transfer makes an object repeated within that transfer travel
 * once in full and afterwards as its key alone. Reading therefore restores a single shared
 * instance.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiDifficulty$$Parcelable
    implements Parcelable, ParcelWrapper<ApiDifficulty>
{

    private ApiDifficulty apiDifficulty$$0;

    public ApiDifficulty$$Parcelable(ApiDifficulty apiDifficulty$$2) {
        apiDifficulty$$0 = apiDifficulty$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiDifficulty$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiDifficulty apiDifficulty$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int mappedKey$$0 = identityCollection$$0 .getKey(apiDifficulty$$1);
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            parcel$$1 .writeInt(identityCollection$$0 .put(apiDifficulty$$1));
            parcel$$1.writeString(apiDifficulty$$1 .name);
            // id is written after name. If these two calls are swapped without swapping the reads
            // in read, the string's bytes would be taken as the int.
            parcel$$1 .writeInt(apiDifficulty$$1 .id);
        }
    }

    @Override
    public ApiDifficulty getParcel() {
        return apiDifficulty$$0;
    }

    public static final Parcelable.Creator<ApiDifficulty$$Parcelable> CREATOR = new Creator<ApiDifficulty$$Parcelable>() {


        @Override
        public ApiDifficulty$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiDifficulty$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiDifficulty$$Parcelable[] newArray(int size) {
            return new ApiDifficulty$$Parcelable[size];
        }
    };

    public static ApiDifficulty read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        if (identityCollection$$1 .containsKey(key$$1)) {
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiDifficulty) identityCollection$$1 .get(key$$1));
        } else {
            // Reserving a slot before any field is read marks this object as under construction,
            // and the isReserved check above relies on that mark to detect a loop.
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiDifficulty apiDifficulty$$3 = new ApiDifficulty();
            identityCollection$$1 .put(reservation$$0, apiDifficulty$$3);
            apiDifficulty$$3 .name = parcel$$4 .readString();
            // A primitive int round-trips exactly, and an id missing from the JSON was already 0
            // before parceling.
            apiDifficulty$$3 .id = parcel$$4 .readInt();
            identityCollection$$1 .put(key$$1, apiDifficulty$$3);
            return apiDifficulty$$3;
        }
    }

}
