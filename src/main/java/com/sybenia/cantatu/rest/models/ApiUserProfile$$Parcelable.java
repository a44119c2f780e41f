/*
 * Sends an ApiUserProfile through an Android Parcel. write puts an int identity key and, only for
 * an instance not yet in the IdentityCollection, ten strings and the int id in a fixed order; read
 * returns the instance already registered for a repeated key, or builds a new one and reads the
 * same eleven values back in that order. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so back-references occur only within one pass.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiUserProfile$$Parcelable
    implements Parcelable, ParcelWrapper<com.sybenia.cantatu.rest.models.ApiUserProfile>
{

    private com.sybenia.cantatu.rest.models.ApiUserProfile apiUserProfile$$0;

    public static final Parcelable.Creator<ApiUserProfile$$Parcelable> CREATOR = new Parcelable.Creator<ApiUserProfile$$Parcelable>() {


        public ApiUserProfile$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new ApiUserProfile$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public ApiUserProfile$$Parcelable[] newArray(int size) {
            return new ApiUserProfile$$Parcelable[size] ;
        }

    }
    ;

    public ApiUserProfile$$Parcelable(com.sybenia.cantatu.rest.models.ApiUserProfile apiUserProfile$$2) {
        apiUserProfile$$0 = apiUserProfile$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiUserProfile$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.sybenia.cantatu.rest.models.ApiUserProfile apiUserProfile$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 marks an instance not yet written in this pass; any other key is written alone, and
        // read resolves it to the earlier instance.
        int $$0 = identityMap$$0 .getKey(apiUserProfile$$1);
        if ($$0 != -1) {
            parcel$$1 .writeInt($$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(apiUserProfile$$1));
            // This order, from uicolor through status, differs from the declaration order in
            // ApiUserProfile and must match read exactly.
            parcel$$1 .writeString(apiUserProfile$$1.uicolor);
            parcel$$1 .writeString(apiUserProfile$$1.img);
            parcel$$1 .writeString(apiUserProfile$$1.mail);
            parcel$$1 .writeString(apiUserProfile$$1.coupon);
            parcel$$1 .writeString(apiUserProfile$$1.fb_id);
            parcel$$1 .writeString(apiUserProfile$$1.created_at);
            parcel$$1 .writeString(apiUserProfile$$1.email_verified_at);
            // id is the one int among the strings; read must call readInt at this same position or
            // every later string is misread.
            parcel$$1 .writeInt(apiUserProfile$$1.id);
            parcel$$1 .writeString(apiUserProfile$$1.username);
            parcel$$1 .writeString(apiUserProfile$$1.token);
            parcel$$1 .writeString(apiUserProfile$$1.status);
        }
    }

    public int describeContents() {
        return  0;
    }

    public com.sybenia.cantatu.rest.models.ApiUserProfile getParcel() {
        return apiUserProfile$$0;
    }

    public static com.sybenia.cantatu.rest.models.ApiUserProfile read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        // The first int is the identity key from write, not a field value.
        int $$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey($$1)) {
            if (identityMap$$1 .isReserved($$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.sybenia.cantatu.rest.models.ApiUserProfile) identityMap$$1 .get($$1));
        } else {
            // Reserving a key and storing the new instance under it before reading fields
            // registers the instance while its fields are still being filled.
            int $$2 = identityMap$$1 .reserve();
            com.sybenia.cantatu.rest.models.ApiUserProfile apiUserProfile$$3 = new com.sybenia.cantatu.rest.models.ApiUserProfile();
            identityMap$$1 .put($$2, apiUserProfile$$3);
            apiUserProfile$$3.uicolor = parcel$$4 .readString();
            apiUserProfile$$3.img = parcel$$4 .readString();
            apiUserProfile$$3.mail = parcel$$4 .readString();
            apiUserProfile$$3.coupon = parcel$$4 .readString();
            apiUserProfile$$3.fb_id = parcel$$4 .readString();
            apiUserProfile$$3.created_at = parcel$$4 .readString();
            apiUserProfile$$3.email_verified_at = parcel$$4 .readString();
            apiUserProfile$$3.id = parcel$$4 .readInt();
            apiUserProfile$$3.username = parcel$$4 .readString();
            apiUserProfile$$3.token = parcel$$4 .readString();
            apiUserProfile$$3.status = parcel$$4 .readString();
            // A second put under the writer's key lets later repeats of that key return this
            // instance.
            identityMap$$1 .put($$1, apiUserProfile$$3);
            return apiUserProfile$$3;
        }
    }

}
