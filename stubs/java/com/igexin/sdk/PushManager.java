/*
 * Stand-in for the Getui push SDK (com.igexin.sdk): the push service is not rebuilt, so no
 * message or client id ever arrives and no receipt can be sent.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * The receipt for a pass-through message; false, as there is no push service to take it.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }

    /**
     * Binds the device to the user's pusher ID; false, as there is no push service.
     */
    public boolean bindAlias(Context context, String alias) {
        return false;
    }
}
