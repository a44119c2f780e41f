/*
 * Passes an ApiUser through an Android Parcel using static write and read methods that share an
 * IdentityCollection. write puts an int identity key and, for an instance not yet seen in the
 * pass, seven fields in a fixed order; read returns a known instance for a repeated key, or builds
 * one by reading the same seven fields back in that order.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiUser$$Parcelable
    implements Parcelable, ParcelWrapper<com.sybenia.cantatu.rest.models.ApiUser>
{

    private com.sybenia.cantatu.rest.models.ApiUser apiUser$$0;

    public static final Parcelable.Creator<ApiUser$$Parcelable> CREATOR = new Parcelable.Creator<ApiUser$$Parcelable>() {


        public ApiUser$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new ApiUser$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public ApiUser$$Parcelable[] newArray(int size) {
            return new ApiUser$$Parcelable[size] ;
        }

    }
    ;

    public ApiUser$$Parcelable(com.sybenia.cantatu.rest.models.ApiUser apiUser$$2) {
        apiUser$$0 = apiUser$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiUser$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.sybenia.cantatu.rest.models.ApiUser apiUser$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int $$0 = identityMap$$0 .getKey(apiUser$$1);
        if ($$0 != -1) {
            parcel$$1 .writeInt($$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(apiUser$$1));
            parcel$$1 .writeString(apiUser$$1.colorServer);
            parcel$$1 .writeString(apiUser$$1.mail);
            parcel$$1 .writeString(apiUser$$1.coupon);
            // color goes in as its stored int, so the reader gets the value as it was, not one
            // recomputed from colorServer.
            parcel$$1 .writeInt(apiUser$$1.color);
            parcel$$1 .writeString(apiUser$$1.pass);
            parcel$$1 .writeString(apiUser$$1.name);
            // Ints and strings are mixed here, so read must call readInt and readString in exactly
            // this sequence; a mismatch misreads every later field.
            parcel$$1 .writeInt(apiUser$$1.gdpr);
        }
    }

    public int describeContents() {
        return  0;
    }

    public com.sybenia.cantatu.rest.models.ApiUser getParcel() {
        return apiUser$$0;
    }

    public static com.sybenia.cantatu.rest.models.ApiUser read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int $$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey($$1)) {
            if (identityMap$$1 .isReserved($$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.sybenia.cantatu.rest.models.ApiUser) identityMap$$1 .get($$1));
        } else {
            int $$2 = identityMap$$1 .reserve();
            // The no-argument constructor is used and fields are set directly, so
            // setColorBasedOnServer does not run on this path.
            com.sybenia.cantatu.rest.models.ApiUser apiUser$$3 = new com.sybenia.cantatu.rest.models.ApiUser();
            identityMap$$1 .put($$2, apiUser$$3);
            apiUser$$3.colorServer = parcel$$4 .readString();
            apiUser$$3.mail = parcel$$4 .readString();
            apiUser$$3.coupon = parcel$$4 .readString();
            apiUser$$3.color = parcel$$4 .readInt();
            apiUser$$3.pass = parcel$$4 .readString();
            apiUser$$3.name = parcel$$4 .readString();
            apiUser$$3.gdpr = parcel$$4 .readInt();
            // The instance was already stored under the reserved key; this second put ties it to
            // the key the writer used.
            identityMap$$1 .put($$1, apiUser$$3);
            return apiUser$$3;
        }
    }

}
