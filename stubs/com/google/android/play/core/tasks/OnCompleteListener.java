// Stand-in for Play Core's tasks.OnCompleteListener (an AAR-only library).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
