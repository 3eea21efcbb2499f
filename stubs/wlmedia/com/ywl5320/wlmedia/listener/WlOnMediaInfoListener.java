package com.ywl5320.wlmedia.listener;

import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public interface WlOnMediaInfoListener {
    void onPrepared();

    void onTimeInfo(double currsecds, double totalsecds);

    void onLoad(WlLoadStatus status, int progress, long size);

    void onFirstFrameRendered();

    void onSeekFinish();

    void onComplete(WlCompleteType type, String msg);
}
