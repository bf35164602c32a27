// Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader):
// what the download service tells the app's client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's other download states are left out here.
 */
public interface IDownloaderClient {
    /** The licence server refused this copy, so nothing is downloaded. */
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
