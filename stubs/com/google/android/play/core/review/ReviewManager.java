// Stand-in for Play in-app review (com.google.android.play.core.review), which needs the Play Store.
// A request always gets a ReviewInfo; launching a flow records it and completes, telling the app
// nothing of what the player did, as the real flow does. Tasks complete on the main thread.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static int sLaunchedFlows = 0;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        // Never fails here; the real request can fail, for example without the Play Store.
        return Tasks.call(ReviewInfo::new);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.call(() -> {
            sLaunchedFlows++;
            return null;
        });
    }

    /** How many review flows were launched in this process, read by tests. */
    public static int getLaunchedFlows() {
        return sLaunchedFlows;
    }
}
