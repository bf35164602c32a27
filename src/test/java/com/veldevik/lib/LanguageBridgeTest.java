/*
 * Tests LanguageBridge under an fr-CA resource configuration. Before init with a null context,
 * every getter answers empty and getLocalizedString echoes the key. After init with a context
 * whose locale list is en-US then fr, the language and region still answer fr and CA rather than
 * the list's first entry, while the preferred languages follow the list as language tags. A known
 * key resolves to its string and an unknown key is echoed back.
 */
package com.veldevik.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rCA")
public class LanguageBridgeTest {
    @Test
    public void answersEmptyBeforeInitThenFromTheDevice() {
        LanguageBridge.init(null);
        assertEquals("", LanguageBridge.getDeviceLanguage());
        assertEquals("", LanguageBridge.getDeviceRegion());
        assertEquals(0, LanguageBridge.getDevicePreferredLanguages().length);
        assertEquals("app_name", LanguageBridge.getLocalizedString("app_name"));

        Context app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocales(new LocaleList(Locale.US, Locale.FRENCH));
        LanguageBridge.init(app.createConfigurationContext(config));

        assertEquals("fr", LanguageBridge.getDeviceLanguage());
        assertEquals("CA", LanguageBridge.getDeviceRegion());
        assertArrayEquals(new String[]{"en-US", "fr"}, LanguageBridge.getDevicePreferredLanguages());
        assertEquals("DV", LanguageBridge.getLocalizedString("app_name"));
        assertEquals("no_such_key", LanguageBridge.getLocalizedString("no_such_key"));
    }
}
