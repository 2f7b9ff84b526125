package com.ixveren.myav;

import android.app.Service;

import app.discovery2.MdnsDiscovery;

/** The MdnsListener service's work: one mDNS discovery round, as MyAV's own start-up runs it. */
class MdnsWorker implements Runnable {

    private final Service service;

    MdnsWorker(Service service) {
        this.service = service;
    }

    public void run() {
        new MdnsDiscovery().start2(MyAV.mainActivity, service);
    }
}
