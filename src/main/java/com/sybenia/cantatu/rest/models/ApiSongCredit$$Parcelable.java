/*
 * Lets an ApiSongCredit travel in an Android Parcel. write puts an int identity key and, only for
 * an instance not yet in the IdentityCollection, its sorry then composer strings; read takes the
 * key back and either returns the instance already registered under it or builds a new one from
 * the next two strings. writeToParcel and CREATOR each start a fresh IdentityCollection, so
 * repeats are shared only within one pass.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiSongCredit$$Parcelable
    implements Parcelable, ParcelWrapper<com.sybenia.cantatu.rest.models.ApiSongCredit>
{

    private com.sybenia.cantatu.rest.models.ApiSongCredit apiSongCredit$$0;

    public static final Parcelable.Creator<ApiSongCredit$$Parcelable> CREATOR = new Parcelable.Creator<ApiSongCredit$$Parcelable>() {


        public ApiSongCredit$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new ApiSongCredit$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public ApiSongCredit$$Parcelable[] newArray(int size) {
            return new ApiSongCredit$$Parcelable[size] ;
        }

    }
    ;

    public ApiSongCredit$$Parcelable(com.sybenia.cantatu.rest.models.ApiSongCredit apiSongCredit$$2) {
        apiSongCredit$$0 = apiSongCredit$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiSongCredit$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.sybenia.cantatu.rest.models.ApiSongCredit apiSongCredit$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // getKey gives -1 for an instance not yet written in this pass; any other value means only
        // the key is written, and read resolves it to the earlier instance.
        int $$0 = identityMap$$0 .getKey(apiSongCredit$$1);
        if ($$0 != -1) {
            parcel$$1 .writeInt($$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(apiSongCredit$$1));
            // The read method must take these strings in this same order, sorry then composer, or
            // the two fields swap.
            parcel$$1 .writeString(apiSongCredit$$1.sorry);
            parcel$$1 .writeString(apiSongCredit$$1.composer);
        }
    }

    public int describeContents() {
        return  0;
    }

    public com.sybenia.cantatu.rest.models.ApiSongCredit getParcel() {
        return apiSongCredit$$0;
    }

    public static com.sybenia.cantatu.rest.models.ApiSongCredit read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int $$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey($$1)) {
            if (identityMap$$1 .isReserved($$1)) {
                // A key found but still only reserved has no finished instance to hand back, so
                // reading stops here.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.sybenia.cantatu.rest.models.ApiSongCredit) identityMap$$1 .get($$1));
        } else {
            int $$2 = identityMap$$1 .reserve();
            com.sybenia.cantatu.rest.models.ApiSongCredit apiSongCredit$$3 = new com.sybenia.cantatu.rest.models.ApiSongCredit();
            identityMap$$1 .put($$2, apiSongCredit$$3);
            apiSongCredit$$3.sorry = parcel$$4 .readString();
            apiSongCredit$$3.composer = parcel$$4 .readString();
            identityMap$$1 .put($$1, apiSongCredit$$3);
            return apiSongCredit$$3;
        }
    }

}
