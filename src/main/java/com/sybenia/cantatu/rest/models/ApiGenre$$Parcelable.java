/*
 * Lets an ApiGenre cross Android Parcel boundaries using an identity key, then name as a string
 * and id as an int. writeToParcel and createFromParcel each start a new IdentityCollection, so key
 * sharing spans only one top-level transfer. Within that transfer, a repeated genre is written
 * once and read back as one instance.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiGenre$$Parcelable
    implements Parcelable, ParcelWrapper<ApiGenre>
{

    private ApiGenre apiGenre$$0;

    public ApiGenre$$Parcelable(ApiGenre apiGenre$$2) {
        apiGenre$$0 = apiGenre$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiGenre$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiGenre apiGenre$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int mappedKey$$0 = identityCollection$$0 .getKey(apiGenre$$1);
        // A key already in the collection is written alone. For example, the second occurrence of
        // the same genre produces a single int instead of key, name and id.
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            parcel$$1 .writeInt(identityCollection$$0 .put(apiGenre$$1));
            parcel$$1.writeString(apiGenre$$1 .name);
            parcel$$1 .writeInt(apiGenre$$1 .id);
        }
    }

    @Override
    public ApiGenre getParcel() {
        return apiGenre$$0;
    }

    public static final Parcelable.Creator<ApiGenre$$Parcelable> CREATOR = new Creator<ApiGenre$$Parcelable>() {


        @Override
        public ApiGenre$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiGenre$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiGenre$$Parcelable[] newArray(int size) {
            return new ApiGenre$$Parcelable[size];
        }
    };

    public static ApiGenre read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        if (identityCollection$$1 .containsKey(key$$1)) {
            // A reserved key marks an object still being filled earlier in this read. Handing it
            // out would expose an incomplete instance, so the method throws.
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiGenre) identityCollection$$1 .get(key$$1));
        } else {
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiGenre apiGenre$$3 = new ApiGenre();
            identityCollection$$1 .put(reservation$$0, apiGenre$$3);
            apiGenre$$3 .name = parcel$$4 .readString();
            apiGenre$$3 .id = parcel$$4 .readInt();
            identityCollection$$1 .put(key$$1, apiGenre$$3);
            return apiGenre$$3;
        }
    }

}
