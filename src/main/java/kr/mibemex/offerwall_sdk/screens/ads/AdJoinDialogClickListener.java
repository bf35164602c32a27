/*
 * Dialog button handler that, for whichever button is pressed, has its AdJoiner ask its listener
 * to remove the ad.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.DialogInterface;

class AdJoinDialogClickListener implements DialogInterface.OnClickListener {

    final AdJoiner joiner;

    AdJoinDialogClickListener(AdJoiner joiner) {
        this.joiner = joiner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        joiner.notifyAdRemoved();
    }

}
