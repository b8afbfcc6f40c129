/*
 * Rebuilds RGDownloadItem objects from a Parcel for the Parcelable mechanism.
 */
package com.lantetix.download;

import android.os.Parcel;
import android.os.Parcelable;

final class RGDownloadItemCreator implements Parcelable.Creator<RGDownloadItem> {
    RGDownloadItemCreator() {
    }

    @Override
    public final RGDownloadItem createFromParcel(Parcel parcel) {
        // The three constructor strings come first, then the fields in a fixed order. The reads
        // must follow the exact order in which the item was written, or every later value is
        // shifted.
        RGDownloadItem item = new RGDownloadItem(parcel.readString(), parcel.readString(), parcel.readString());

        item.setPackageName(parcel.readString());
        item.setSessionId(parcel.readString());
        item.setAppId(parcel.readString());
        item.setAdmode(parcel.readString());
        item.setTotalSize(parcel.readLong());
        item.setCompleteSize(parcel.readLong());
        // A byte of 1 means true; any other value gives false.
        item.setAutoInstall(parcel.readByte() == 1);

        return item;
    }

    @Override
    public final RGDownloadItem[] newArray(int size) {
        return new RGDownloadItem[size];
    }
}
