package com.ixveren.myav;

/**
 * Tells whether MyAV is on screen: MyAV starts listening when it resumes and stops when it pauses
 * or stops. WearListenerService asks it before handing a watch command on.
 */
public class MyAVrunninglistener {

    private static boolean running = false;

    public static void startListening() {
        running = true;
    }

    public static void stopListening() {
        running = false;
    }

    public static Boolean isMyAVRunning() {
        return running;
    }
}
