// Stand-in for Play Core's review.ReviewManagerFactory (an AAR-only library).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
