// Stand-in for Play services' Wear data layer wearable.Node (a connected device).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
