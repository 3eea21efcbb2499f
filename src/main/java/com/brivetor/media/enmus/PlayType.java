/*
 * TvApplication.setPlayType matches on the values 0, 1 and 2; an int with no constant leaves the
 * type unchanged.
 */
package com.brivetor.media.enmus;

/**
 * 播放类型：直播、回看、点播
 */
public enum PlayType {
    PLAY_TYPE_LIVE(0),
    PLAY_TYPE_LIVE_HISTORY(1),
    PLAY_TYPE_VIDEO(2);

    private final int value;

    PlayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
