/*
 * Lets an ApiCoupon cross Android Parcel boundaries. write emits an identity key followed by
 * coupon and status as strings, and read consumes them in that order into a new ApiCoupon. A fresh
 * IdentityCollection is created for each writeToParcel or createFromParcel. Within that transfer,
 * a repeated object appears once in full and afterwards only by its key, which read maps back to
 * the same instance.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiCoupon$$Parcelable
    implements Parcelable, ParcelWrapper<ApiCoupon>
{

    private ApiCoupon apiCoupon$$0;

    public ApiCoupon$$Parcelable(ApiCoupon apiCoupon$$2) {
        apiCoupon$$0 = apiCoupon$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiCoupon$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiCoupon apiCoupon$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int mappedKey$$0 = identityCollection$$0 .getKey(apiCoupon$$1);
        // getKey yields -1 for an object not yet recorded. Any other value is a back-reference,
        // and no fields follow it.
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            parcel$$1 .writeInt(identityCollection$$0 .put(apiCoupon$$1));
            // Either string may be null, because Parcel.writeString records null and readString
            // returns it again.
            parcel$$1.writeString(apiCoupon$$1 .coupon);
            parcel$$1.writeString(apiCoupon$$1 .status);
        }
    }

    @Override
    public ApiCoupon getParcel() {
        return apiCoupon$$0;
    }

    public static final Parcelable.Creator<ApiCoupon$$Parcelable> CREATOR = new Creator<ApiCoupon$$Parcelable>() {


        @Override
        public ApiCoupon$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiCoupon$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiCoupon$$Parcelable[] newArray(int size) {
            return new ApiCoupon$$Parcelable[size];
        }
    };

    public static ApiCoupon read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        if (identityCollection$$1 .containsKey(key$$1)) {
            // A key that is still reserved means the object is mid-construction in this same read,
            // so the method throws rather than return a partial instance.
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiCoupon) identityCollection$$1 .get(key$$1));
        } else {
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiCoupon apiCoupon$$3 = new ApiCoupon();
            identityCollection$$1 .put(reservation$$0, apiCoupon$$3);
            apiCoupon$$3 .coupon = parcel$$4 .readString();
            apiCoupon$$3 .status = parcel$$4 .readString();
            identityCollection$$1 .put(key$$1, apiCoupon$$3);
            return apiCoupon$$3;
        }
    }

}
