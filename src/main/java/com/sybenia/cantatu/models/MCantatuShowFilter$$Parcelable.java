package com.sybenia.cantatu.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Converts an MCantatuShowFilter to and from an Android Parcel. The instance entry points create
 * an empty IdentityCollection and call the static write and read, which share one field order of
 * filter, img, id, token. A filter already written in the same pass is sent again as just its
 * integer key.
 */
public class MCantatuShowFilter$$Parcelable implements Parcelable, ParcelWrapper<com.sybenia.cantatu.models.MCantatuShowFilter> {

    private MCantatuShowFilter mCantatuShowFilter$$0;

    public MCantatuShowFilter$$Parcelable(MCantatuShowFilter showFilter) {
        this.mCantatuShowFilter$$0 = showFilter;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        MCantatuShowFilter$$Parcelable.write(mCantatuShowFilter$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey tells whether this filter was already recorded. If so, only that key is written. If
     * not, put records it, and its returned key is written before the two ints and two strings.
     */
    public static void write(MCantatuShowFilter showFilter, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(showFilter);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(showFilter));
            // The order filter, img, id, token must stay in step with read. Ints and strings
            // interleave here, so swapping an int with a string would also make each read use the
            // wrong type.
            parcel.writeInt(showFilter.filter);
            parcel.writeString(showFilter.img);
            parcel.writeInt(showFilter.id);
            parcel.writeString(showFilter.token);
        }
    }

    public com.sybenia.cantatu.models.MCantatuShowFilter getParcel() {
        return mCantatuShowFilter$$0;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable> CREATOR = new Parcelable.Creator<com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable>() {
        public com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable createFromParcel(Parcel parcel) {
            // Each call starts from an empty map, so keys are only meaningful inside the one
            // parcel being read.
            return new com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable(MCantatuShowFilter$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable[] newArray(int size) {
            return new com.sybenia.cantatu.models.MCantatuShowFilter$$Parcelable[size];
        }
    };

    /**
     * A leading key that is already mapped means this filter was read earlier, so that instance is
     * returned and no fields are read.
     */
    public static MCantatuShowFilter read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key is one whose object is still being filled, so returning it would give
            // out incomplete data; an exception ends the read instead.
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (MCantatuShowFilter) identityMap.get(identity);
        }
        // The blank filter is held under a reserved slot while fields are read, then stored under
        // the parcel's key so repeated references return it.
        int key = identityMap.reserve();
        MCantatuShowFilter showFilter = new MCantatuShowFilter();
        identityMap.put(key, showFilter);
        showFilter.filter = parcel.readInt();
        showFilter.img = parcel.readString();
        showFilter.id = parcel.readInt();
        showFilter.token = parcel.readString();
        identityMap.put(identity, showFilter);
        return showFilter;
    }
}
