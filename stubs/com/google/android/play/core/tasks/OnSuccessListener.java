// Stand-in for Play Core's tasks.OnSuccessListener (an AAR-only library).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
