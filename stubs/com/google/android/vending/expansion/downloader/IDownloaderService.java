// Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader):
// the app's handle on the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Names the messenger that gets the service's state and progress from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
