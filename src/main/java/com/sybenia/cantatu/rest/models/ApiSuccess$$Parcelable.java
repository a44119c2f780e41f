/*
 * Carries an ApiSuccess through an Android Parcel by way of the static write and read methods,
 * which share an IdentityCollection. write puts an int key and, the first time an instance appears
 * in the pass, its status string; read takes the key and returns the instance already stored for
 * it or builds a new one from the next string. Each writeToParcel and createFromParcel call starts
 * its own IdentityCollection.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiSuccess$$Parcelable
    implements Parcelable, ParcelWrapper<com.sybenia.cantatu.rest.models.ApiSuccess>
{

    private com.sybenia.cantatu.rest.models.ApiSuccess apiSuccess$$0;

    public static final Parcelable.Creator<ApiSuccess$$Parcelable> CREATOR = new Parcelable.Creator<ApiSuccess$$Parcelable>() {


        public ApiSuccess$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new ApiSuccess$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public ApiSuccess$$Parcelable[] newArray(int size) {
            return new ApiSuccess$$Parcelable[size] ;
        }

    }
    ;

    public ApiSuccess$$Parcelable(com.sybenia.cantatu.rest.models.ApiSuccess apiSuccess$$2) {
        apiSuccess$$0 = apiSuccess$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiSuccess$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.sybenia.cantatu.rest.models.ApiSuccess apiSuccess$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means this instance has not been written in this pass, so the key from put is
        // followed by its status.
        int $$0 = identityMap$$0 .getKey(apiSuccess$$1);
        if ($$0 != -1) {
            parcel$$1 .writeInt($$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(apiSuccess$$1));
            parcel$$1 .writeString(apiSuccess$$1.status);
        }
    }

    public int describeContents() {
        return  0;
    }

    public com.sybenia.cantatu.rest.models.ApiSuccess getParcel() {
        return apiSuccess$$0;
    }

    public static com.sybenia.cantatu.rest.models.ApiSuccess read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int $$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey($$1)) {
            if (identityMap$$1 .isReserved($$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.sybenia.cantatu.rest.models.ApiSuccess) identityMap$$1 .get($$1));
        } else {
            // The new instance is stored under a reserved key before its field is read, then
            // stored again under the key taken from the parcel, so later references to that key
            // find it.
            int $$2 = identityMap$$1 .reserve();
            com.sybenia.cantatu.rest.models.ApiSuccess apiSuccess$$3 = new com.sybenia.cantatu.rest.models.ApiSuccess();
            identityMap$$1 .put($$2, apiSuccess$$3);
            apiSuccess$$3.status = parcel$$4 .readString();
            identityMap$$1 .put($$1, apiSuccess$$3);
            return apiSuccess$$3;
        }
    }

}
