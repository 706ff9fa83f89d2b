// Stand-in for the Zenvatec weight service's Weight parcel (com.zenvatec.weightservice), which is not served: one
// reading of the scale (weights as integers with pointnumber decimals, and the overload / zero marks).
package com.zenvatec.weightservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable of six int fields; the Parcel constructor reads them in the order writeToParcel
 * writes them, so reordering only one side shifts every later field.
 */
public class Weight implements Parcelable {
    private int netWeight;
    private int tareWeight;
    private int pointnumber;
    private int overLoadMark;
    private int openZeroHighMark;
    private int openZeroLowMark;

    public Weight() {
    }

    protected Weight(Parcel in) {
        netWeight = in.readInt();
        tareWeight = in.readInt();
        pointnumber = in.readInt();
        overLoadMark = in.readInt();
        openZeroHighMark = in.readInt();
        openZeroLowMark = in.readInt();
    }

    public static final Creator<Weight> CREATOR = new Creator<Weight>() {
        @Override
        public Weight createFromParcel(Parcel in) {
            return new Weight(in);
        }

        @Override
        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(netWeight);
        dest.writeInt(tareWeight);
        dest.writeInt(pointnumber);
        dest.writeInt(overLoadMark);
        dest.writeInt(openZeroHighMark);
        dest.writeInt(openZeroLowMark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNetWeight() {
        return netWeight;
    }

    public int getTareWeight() {
        return tareWeight;
    }

    public int getPointnumber() {
        return pointnumber;
    }

    public int getOverLoadMark() {
        return overLoadMark;
    }

    public int getOpenZeroHighMark() {
        return openZeroHighMark;
    }

    public int getOpenZeroLowMark() {
        return openZeroLowMark;
    }
}
