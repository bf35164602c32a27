package com.veldevik.lib.manager;

/**
 * MARKET_TYPE is a compile-time constant, so callers inline its value and must be recompiled if it
 * changes.
 */
public class Manager_Market {
    // Market type define.
    public static final String MARKET_TYPE = "MARKET";
    // GCM sender id, registered by ActIntro and served by GCMIntentService.
    public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
}
