/*
 * Relays audio player events to PlayerService: completion and errors both stop the service.
 */
package com.miveto.speedtopic.service;

import com.miveto.speedtopic.util.AudioPlayerListener;

/**
 * 播放服务的播放状态：播完或出错时服务停止
 */
class PlayerStateListener implements AudioPlayerListener {
    private final PlayerService service;

    PlayerStateListener(PlayerService service) {
        this.service = service;
    }

    /**
     * Preparation needs no action from the service.
     */
    @Override
    public void prepared() {
    }

    @Override
    public void error() {
        service.stopSelf();
    }

    @Override
    public void complete() {
        service.stopSelf();
    }
}
