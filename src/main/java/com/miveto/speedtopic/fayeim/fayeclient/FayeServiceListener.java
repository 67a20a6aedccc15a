/*
 * Callback contract for a Faye client's connection and incoming-message events.
 */
package com.miveto.speedtopic.fayeim.fayeclient;

public interface FayeServiceListener {

    void onConnectedToServer(FayeClient client);

    void onMessageReceived(FayeClient client, String message);
}
