/*
 * Lets Android rebuild AdData from a Parcel through AdData's Parcel constructor, and allocate
 * AdData arrays of a given size.
 */
package kr.mibemex.offerwall_sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AdDataCreator implements Parcelable.Creator<AdData> {
    @Override
    public AdData createFromParcel(Parcel source) {
        return new AdData(source);
    }

    @Override
    public AdData[] newArray(int size) {
        return new AdData[size];
    }
}
