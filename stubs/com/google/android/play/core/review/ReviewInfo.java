// Stand-in for Play Core's review.ReviewInfo (an AAR-only library): the ticket for one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
