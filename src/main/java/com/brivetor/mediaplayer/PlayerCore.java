/*
 * Chooses which engine PlayerManager.init creates; WLMEDIA is the default.
 */
package com.brivetor.mediaplayer;

public enum PlayerCore {
    PLAYER_CORE_WLMEDIA,
    PLAYER_CORE_EXO
}
