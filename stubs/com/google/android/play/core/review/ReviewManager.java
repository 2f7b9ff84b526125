// Stand-in for Play Core's in-app review manager (a Play service). Plain stand-in: the request
// gives a ticket and the flow completes without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return new Task<>(true, null);
    }
}
