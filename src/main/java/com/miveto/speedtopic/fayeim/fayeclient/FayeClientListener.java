package com.miveto.speedtopic.fayeim.fayeclient;

/**
 * Receives connection and message events of a Faye client.
 */

public interface FayeClientListener {
    
    /**
     * Called with the client that connected; onConnectStart alone carries no client.
     */
    void onConnectedServer(FayeClient client);
    
    void onConnectStart();

    void onDisconnectedServer(FayeClient client);

    void onReceivedMessage(FayeClient client, String message);
}
