/*
 * Lets an ApiBuyedSongs cross Android Parcel boundaries by wrapping it and writing its fields in a
 * fixed order that read consumes in the same order. Both directions thread one IdentityCollection
 * through the nested ApiSong records. An object met twice is written once in full and afterwards
 * only by its key, and reading returns the same instance for that key. writeToParcel and CREATOR
 * each start a fresh collection per top-level transfer. If the field order in write changes
 * without the same change in read, every field after it is misread.
 */
package com.sybenia.cantatu.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiBuyedSongs$$Parcelable
    implements Parcelable, ParcelWrapper<ApiBuyedSongs>
{

    private ApiBuyedSongs apiBuyedSongs$$0;

    public ApiBuyedSongs$$Parcelable(ApiBuyedSongs apiBuyedSongs$$2) {
        apiBuyedSongs$$0 = apiBuyedSongs$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(apiBuyedSongs$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ApiBuyedSongs apiBuyedSongs$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int mappedKey$$0 = identityCollection$$0.getKey(apiBuyedSongs$$1);
        // For an object already seen, only its existing key is written. read resolves that key
        // back to the stored instance.
        if (mappedKey$$0 != -1) {
            parcel$$1 .writeInt(mappedKey$$0);
        } else {
            parcel$$1 .writeInt(identityCollection$$0.put(apiBuyedSongs$$1));
            if (apiBuyedSongs$$1.songs == null) {
                // -1 marks a null list, which is kept distinct from an empty list written as 0,
                // and read turns a negative count back into null. For a list of two songs the
                // layout is key, 2, song, song, status.
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(apiBuyedSongs$$1.songs.size());
                for (ApiSong apiSong$$1 : apiBuyedSongs$$1 .songs) {
                    ApiSong$$Parcelable.write(apiSong$$1, parcel$$1, flags$$0, identityCollection$$0);
                }
            }
            parcel$$1 .writeString(apiBuyedSongs$$1 .status);
        }
    }

    @Override
    public ApiBuyedSongs getParcel() {
        return apiBuyedSongs$$0;
    }

    public static final Parcelable.Creator<ApiBuyedSongs$$Parcelable> CREATOR = new Creator<ApiBuyedSongs$$Parcelable>() {


        @Override
        public ApiBuyedSongs$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ApiBuyedSongs$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public ApiBuyedSongs$$Parcelable[] newArray(int size) {
            return new ApiBuyedSongs$$Parcelable[size];
        }
    };

    public static ApiBuyedSongs read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
        int key$$1 = parcel$$4 .readInt();
        if (identityCollection$$1 .containsKey(key$$1)) {
            // A key that is reserved but not yet completed means this object is still being built
            // further up the same read. Returning it would hand back a half-filled instance, so
            // the loop is reported instead.
            if (identityCollection$$1 .isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ApiBuyedSongs) identityCollection$$1 .get(key$$1));
        } else {
            int reservation$$0 = identityCollection$$1 .reserve();
            ApiBuyedSongs apiBuyedSongs$$3 = new ApiBuyedSongs();
            identityCollection$$1 .put(reservation$$0, apiBuyedSongs$$3);
            int count$$0 = parcel$$4 .readInt();
            List<ApiSong> list$$0;
            if (count$$0 < 0) {
                list$$0 = null;
            } else {
                list$$0 = new ArrayList<ApiSong>(count$$0);
                for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
                    list$$0 .add(ApiSong$$Parcelable.read(parcel$$4, identityCollection$$1));
                }
            }
            apiBuyedSongs$$3 .songs = list$$0;
            apiBuyedSongs$$3 .status = parcel$$4 .readString();
            identityCollection$$1 .put(key$$1, apiBuyedSongs$$3);
            return apiBuyedSongs$$3;
        }
    }

}
