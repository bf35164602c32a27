// Stand-in for Play in-app review (com.google.android.play.core.review), which needs the Play Store.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
