package com.veldevik.lib.manager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion file download service. ActDragonVillage connects to it and
 * ResourceAlarmReceiver starts it.
 */
public class ResourceDownloaderService extends DownloaderService {
}
