/*
 * Lets an MCantatuDownload be put into and taken out of an Android Parcel. The instance methods
 * start a fresh IdentityCollection and hand off to the static write and read, which must agree on
 * field order. A download met twice in one pass is sent the second time as just its integer key.
 */
package com.sybenia.cantatu.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MCantatuDownload$$Parcelable implements Parcelable, ParcelWrapper<com.sybenia.cantatu.models.MCantatuDownload> {

    private MCantatuDownload mCantatuDownload$$0;

    public MCantatuDownload$$Parcelable(MCantatuDownload download) {
        this.mCantatuDownload$$0 = download;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        MCantatuDownload$$Parcelable.write(mCantatuDownload$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * When getKey finds the download, only its existing key is written as a back-reference.
     * Otherwise put records it and returns a new key, which precedes the three strings.
     */
    public static void write(MCantatuDownload download, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(download);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(download));
            // Order voice, text, base is what read expects. Adding a field or reordering means
            // changing both methods the same way, or strings land in the wrong fields.
            parcel.writeString(download.voice);
            parcel.writeString(download.text);
            parcel.writeString(download.base);
        }
    }

    public com.sybenia.cantatu.models.MCantatuDownload getParcel() {
        return mCantatuDownload$$0;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<com.sybenia.cantatu.models.MCantatuDownload$$Parcelable> CREATOR = new Parcelable.Creator<com.sybenia.cantatu.models.MCantatuDownload$$Parcelable>() {
        public com.sybenia.cantatu.models.MCantatuDownload$$Parcelable createFromParcel(Parcel parcel) {
            // Every unparceling begins with an empty map, so back-references never reach beyond
            // this one parcel.
            return new com.sybenia.cantatu.models.MCantatuDownload$$Parcelable(MCantatuDownload$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.sybenia.cantatu.models.MCantatuDownload$$Parcelable[] newArray(int size) {
            return new com.sybenia.cantatu.models.MCantatuDownload$$Parcelable[size];
        }
    };

    /**
     * The first int is the key write produced. If it is already mapped, the earlier download is
     * returned and no strings are consumed.
     */
    public static MCantatuDownload read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means that object is still being read, so returning it would expose
            // empty fields; an exception is thrown instead.
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (MCantatuDownload) identityMap.get(identity);
        }
        // The empty download is stored under a reserved slot before its strings are read, then
        // stored again under the parcel's key so later references resolve to it.
        int key = identityMap.reserve();
        MCantatuDownload download = new MCantatuDownload();
        identityMap.put(key, download);
        download.voice = parcel.readString();
        download.text = parcel.readString();
        download.base = parcel.readString();
        identityMap.put(identity, download);
        return download;
    }
}
