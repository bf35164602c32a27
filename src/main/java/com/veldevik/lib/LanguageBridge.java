/*
 * Reports the device language, region and preferred locales, and looks up app string resources.
 * Every method depends on a context stored by init(). Until init() stores a non-null context, the
 * getters return an empty string or empty array, and getLocalizedString returns the key itself.
 */
package com.veldevik.lib;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageBridge {

    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * The value comes from the JVM default locale, not from the context's configuration, so
     * sContext only decides whether anything is returned.
     */
    public static String getDeviceLanguage() {
        if (sContext != null) {
            Log.d("LanguageBridge", "####" + Locale.getDefault().getLanguage());
            return Locale.getDefault().getLanguage();
        }
        return "";
    }

    public static String getDeviceRegion() {
        if (sContext != null) {
            return Locale.getDefault().getCountry();
        }
        return "";
    }

    public static String[] getDevicePreferredLanguages() {
        if (sContext == null) {
            return new String[]{};
        }

        List<String> languages = new ArrayList<>();
        LocaleList localeList = sContext.getResources().getConfiguration().getLocales();
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            // Builds tags such as "en-US" when the locale has a country, or plain "en" when the
            // country is empty.
            String lang = locale.getLanguage();
            if (!locale.getCountry().isEmpty()) {
                lang += "-" + locale.getCountry();
            }
            languages.add(lang);
        }
        return languages.toArray(new String[0]);
    }

    public static String getLocalizedString(String key) {
        if (sContext != null) {
            Resources res = sContext.getResources();

            // getIdentifier returns 0 when this package has no string resource with that name, and
            // then the key is returned unchanged.
            int resId = res.getIdentifier(key, "string", sContext.getPackageName());
            if (resId != 0) {
                return res.getString(resId);
            }
        }
        return key;
    }
}
