package jp.selvedex.mle.android.mixtrax.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void countryChoiceIsKeptAcrossInstancesAndUnsetIsZero() {
        AppSettings first = new AppSettings(RuntimeEnvironment.getApplication());
        assertEquals(0, first.getSetting(SettingKey.PREVIEW_LANGUAGE));
        first.setSetting(SettingKey.PREVIEW_LANGUAGE, 392);
        assertEquals(392, new AppSettings(RuntimeEnvironment.getApplication()).getSetting(SettingKey.PREVIEW_LANGUAGE));
        // a key that no case handles stores nothing
        first.setSetting(SettingKey.MIX_TYPE, 3);
        assertEquals(0, first.getSetting(SettingKey.MIX_TYPE));
    }
}
