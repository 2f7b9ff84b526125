package com.ixveren.myav;

import android.app.Service;

import app.discovery.UpnpMulticastListener;

/**
 * The UpnpListener service's work: listens for SSDP on the multicast group and hands each
 * message to discovery, as MyAV's own start-up does.
 */
class UpnpWorker implements Runnable {

    private final Service service;

    UpnpWorker(Service service) {
        this.service = service;
    }

    public void run() {
        new UpnpMulticastListener().startListening(MyAV.mainActivity, service);
        new UpnpMulticastListener().dispatchMessages(MyAV.mainActivity, service);
    }
}
