// Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader):
// the client side of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
