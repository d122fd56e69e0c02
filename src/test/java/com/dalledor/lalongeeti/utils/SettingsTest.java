/*
 * Checks that Settings saves the theme, font size and font style so that a new instance reads them
 * back. It also checks that increaseFontSize and decreaseFontSize change only the shared static
 * fontSize field until setFontSize stores it.
 */
package com.dalledor.lalongeeti.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedValuesAreReadBackByANewSettings() {
        Settings defaults = new Settings(app);
        // These defaults hold only if no earlier save remains in the app's storage.
        assertEquals(0, defaults.getTheme());
        assertEquals(14, defaults.getFontSize());
        assertEquals(Constant.FONT_KALPURUS, defaults.getFontStyle());

        defaults.setTheme(1);
        defaults.setFontSize(20);
        defaults.setFontStyle(Constant.FONT_LOHIT);
        Settings settings = new Settings(app);
        assertEquals(1, settings.getTheme());
        assertEquals(20, Settings.fontSize);
        assertEquals(Constant.FONT_LOHIT, settings.getFontStyle());
    }

    @Test
    public void sizeChangesStayInMemoryUntilSaved() {
        Settings settings = new Settings(app);
        settings.increaseFontSize();
        settings.increaseFontSize();
        settings.decreaseFontSize();
        // 14 plus one, plus one, minus one gives 15, but the stored value is still 14.
        assertEquals(15, Settings.fontSize);
        // Building a new Settings reloads the static field from storage, so it drops back to 14.
        // The next increase gives 15, and saving that makes a new instance read 15.
        assertEquals(14, new Settings(app).getFontSize());

        settings.increaseFontSize();
        settings.setFontSize(Settings.fontSize);
        assertEquals(15, new Settings(app).getFontSize());
    }
}
