/*
 * Callbacks from a player about surface creation, readiness, errors, completion and playback time.
 */
package com.brivetor.mediaplayer.listener;

public interface OnPlayerInfoListener {

    void onSurfaceCreate();

    void onPrepared();

    void onError();

    void onComplete();

    void onTimeInfo(double currentTime, double totalTime);
}
