/*
 * Thread that marks the owning BackgroundService as running, logs its apiUrl, then clears the
 * flag. The flag stays true only for that one log call.
 */
package com.miveto.speedtopic.service;

import com.miveto.speedtopic.util.Logger;

/**
 * 后台服务的工作线程：运行期间服务的 running 为 true
 */
class BackgroundWorker extends Thread {
    private final BackgroundService service;

    BackgroundWorker(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.running = true;
        Logger.log(BackgroundService.TAG, "后台任务：" + service.apiUrl);
        service.running = false;
    }
}
