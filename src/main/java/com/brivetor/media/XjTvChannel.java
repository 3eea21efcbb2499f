/*
 * Carries one channel's number and name across a Binder boundary: writeToParcel flattens the two
 * fields and CREATOR rebuilds an equal object on the receiving side.
 */
package com.brivetor.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通过 AIDL 传给语音助手的频道：频道号和名称
 */
public class XjTvChannel implements Parcelable {
    private int num;
    private String name;

    public XjTvChannel(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeString(name);
    }

    public static final Creator<XjTvChannel> CREATOR = new Creator<XjTvChannel>() {
        @Override
        public XjTvChannel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readInt runs before readString and
            // matches the order writeToParcel wrote them in; changing either order misreads the
            // parcel.
            return new XjTvChannel(in.readInt(), in.readString());
        }

        @Override
        public XjTvChannel[] newArray(int size) {
            return new XjTvChannel[size];
        }
    };
}
