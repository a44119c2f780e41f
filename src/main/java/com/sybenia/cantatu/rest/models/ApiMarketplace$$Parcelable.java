/*
 * Lets an ApiMarketplace cross Android Parcel boundaries. write records an identity key and then
 * five strings: voice, buyedat, text, status and base. read must take them back in exactly that
 * sequence, because a Parcel carries no field names. A fresh IdentityCollection per writeToParcel
 * or createFromParcel lets an object repeated within one transfer be written once and rebuilt as
 * one instance.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiMarketplace$$Parcelable
    implements Parcelable, ParcelWrapper<ApiMarketplace>
{

    private ApiMarketplace apiMarketplace$$0;

    public ApiMarketplace$$Parcelable(ApiMarketplace apiMarketplace$$2) {
        apiMarketplace$$0 = apiMarketplace$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiMarketplace$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiMarketplace apiMarketplace$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int mappedKey$$0 = identityCollection$$0 .getKey(apiMarketplace$$1);
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            parcel$$1 .writeInt(identityCollection$$0 .put(apiMarketplace$$1));
            // Each field is a nullable string, and Parcel.writeString records null. A JSON key
            // that was absent therefore reads back as null rather than as an empty string.
            parcel$$1.writeString(apiMarketplace$$1 .voice);
            parcel$$1.writeString(apiMarketplace$$1 .buyedat);
            parcel$$1.writeString(apiMarketplace$$1 .text);
            parcel$$1.writeString(apiMarketplace$$1 .status);
            parcel$$1.writeString(apiMarketplace$$1 .base);
        }
    }

    @Override
    public ApiMarketplace getParcel() {
        return apiMarketplace$$0;
    }

    public static final Parcelable.Creator<ApiMarketplace$$Parcelable> CREATOR = new Creator<ApiMarketplace$$Parcelable>() {


        @Override
        public ApiMarketplace$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiMarketplace$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiMarketplace$$Parcelable[] newArray(int size) {
            return new ApiMarketplace$$Parcelable[size];
        }
    };

    public static ApiMarketplace read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        if (identityCollection$$1 .containsKey(key$$1)) {
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiMarketplace) identityCollection$$1 .get(key$$1));
        } else {
            // The reservation is taken and filled before the strings are read, which marks the
            // object as in progress for the loop check above. The final put under key then lets
            // later back-references in this read find the object.
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiMarketplace apiMarketplace$$3 = new ApiMarketplace();
            identityCollection$$1 .put(reservation$$0, apiMarketplace$$3);
            // These reads mirror write's order. If a field is inserted in only one of the two
            // methods, every later string shifts, and base would receive status.
            apiMarketplace$$3 .voice = parcel$$4 .readString();
            apiMarketplace$$3 .buyedat = parcel$$4 .readString();
            apiMarketplace$$3 .text = parcel$$4 .readString();
            apiMarketplace$$3 .status = parcel$$4 .readString();
            apiMarketplace$$3 .base = parcel$$4 .readString();
            identityCollection$$1 .put(key$$1, apiMarketplace$$3);
            return apiMarketplace$$3;
        }
    }

}
