/*
 * Event object carrying the FayeClient that connected; its toString gives a fixed human-readable
 * description of the event.
 */
package com.miveto.speedtopic.fayeim.fayeclient.rx;

import com.miveto.speedtopic.fayeim.fayeclient.FayeClient;

public class RxEventConnected extends RxEvent {

    public RxEventConnected(FayeClient client) {
        super(client);
    }

    @Override
    public String toString() {
        return "Faye client is connected to server";
    }
}
