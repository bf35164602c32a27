// Stand-in for Play in-app review (com.google.android.play.core.review): the grant to show one review
// flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
