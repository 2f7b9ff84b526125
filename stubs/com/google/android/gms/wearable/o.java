// Stand-in for Play services' Wear data layer MessageEvent, under its shrunk name:
// a = getPath, b = getSourceNodeId.
package com.google.android.gms.wearable;

public class o {
    private final String path;
    private final String sourceNodeId;

    public o(String path, String sourceNodeId) {
        this.path = path;
        this.sourceNodeId = sourceNodeId;
    }

    public String a() {
        return path;
    }

    public String b() {
        return sourceNodeId;
    }
}
