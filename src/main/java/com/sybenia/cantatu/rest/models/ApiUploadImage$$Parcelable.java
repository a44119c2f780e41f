/*
 * Moves an ApiUploadImage through an Android Parcel. write puts an int identity key and, for an
 * instance new to the IdentityCollection, its img then status strings; read takes the key back,
 * returns an instance already registered under it, or builds a new one from the next two strings.
 * Parcel order is img before status, not the order the fields are declared in, and both methods
 * must keep it the same.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiUploadImage$$Parcelable
    implements Parcelable, ParcelWrapper<com.sybenia.cantatu.rest.models.ApiUploadImage>
{

    private com.sybenia.cantatu.rest.models.ApiUploadImage apiUploadImage$$0;

    public static final Parcelable.Creator<ApiUploadImage$$Parcelable> CREATOR = new Parcelable.Creator<ApiUploadImage$$Parcelable>() {


        public ApiUploadImage$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new ApiUploadImage$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public ApiUploadImage$$Parcelable[] newArray(int size) {
            return new ApiUploadImage$$Parcelable[size] ;
        }

    }
    ;

    public ApiUploadImage$$Parcelable(com.sybenia.cantatu.rest.models.ApiUploadImage apiUploadImage$$2) {
        // Only keeps the reference; nothing is read or written until writeToParcel runs.
        apiUploadImage$$0 = apiUploadImage$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A fresh IdentityCollection per call means a second writeToParcel writes the full fields
        // again rather than a back-reference.
        write(apiUploadImage$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.sybenia.cantatu.rest.models.ApiUploadImage apiUploadImage$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int $$0 = identityMap$$0 .getKey(apiUploadImage$$1);
        if ($$0 != -1) {
            parcel$$1 .writeInt($$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(apiUploadImage$$1));
            parcel$$1 .writeString(apiUploadImage$$1.img);
            parcel$$1 .writeString(apiUploadImage$$1.status);
        }
    }

    public int describeContents() {
        return  0;
    }

    public com.sybenia.cantatu.rest.models.ApiUploadImage getParcel() {
        return apiUploadImage$$0;
    }

    public static com.sybenia.cantatu.rest.models.ApiUploadImage read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int $$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey($$1)) {
            if (identityMap$$1 .isReserved($$1)) {
                // A key found but still only reserved has no finished instance to return, so
                // reading stops with this exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.sybenia.cantatu.rest.models.ApiUploadImage) identityMap$$1 .get($$1));
        } else {
            int $$2 = identityMap$$1 .reserve();
            com.sybenia.cantatu.rest.models.ApiUploadImage apiUploadImage$$3 = new com.sybenia.cantatu.rest.models.ApiUploadImage();
            identityMap$$1 .put($$2, apiUploadImage$$3);
            apiUploadImage$$3.img = parcel$$4 .readString();
            apiUploadImage$$3.status = parcel$$4 .readString();
            // Registering under the key read from the parcel lets a later repeat of that key
            // return this same instance.
            identityMap$$1 .put($$1, apiUploadImage$$3);
            return apiUploadImage$$3;
        }
    }

}
