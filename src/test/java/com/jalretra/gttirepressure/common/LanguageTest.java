/*
 * Clicks the language buttons on the monitor and settings screens. Each click must flip the stored
 * language between vi and en and change the shown labels to match.
 */
package com.jalretra.gttirepressure.common;

import android.view.View;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;

import org.junit.Test;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends HeadUnitTest {

    /**
     * Looks the view up again on every call, since a language change can give the fragment a new
     * view.
     */
    private View monitor(TmpsMainActivity activity) {
        return shown(activity, R.id.right_frame_layout);
    }

    @Test
    public void languageButtonsToggleVietnameseAndEnglish() {
        TmpsMainActivity activity = startApp();
        // Vietnamese shows first because getLanguageLocal falls back to vi when nothing is stored.
        assertEquals("Cài đặt", text(monitor(activity), R.id.iv_setting));
        monitor(activity).findViewById(R.id.iv_language).performClick();
        idle();
        // The raw preference read confirms the choice is stored under tmps_language_key.
        assertEquals("en", PreferenceUtil.getPreferenceString(app, "tmps_language_key", ""));
        assertEquals("Settings", text(monitor(activity), R.id.iv_setting));

        monitor(activity).findViewById(R.id.iv_language).performClick();
        idle();
        assertEquals("vi", LocaleHelper.getLanguageLocal(app));
        assertEquals("Cài đặt", text(monitor(activity), R.id.iv_setting));

        // Opens the settings screen to check that its own language button works there too.
        monitor(activity).findViewById(R.id.iv_setting).performClick();
        idle();
        View settings = shown(activity, R.id.setting_fragment);
        assertEquals("Thu gọn", text(settings, R.id.bt_thugon));
        settings.findViewById(R.id.iv_language).performClick();
        idle();
        assertEquals("en", LocaleHelper.getLanguageLocal(app));
        // The view is read again after the click, for the same reason as in monitor().
        settings = shown(activity, R.id.setting_fragment);
        assertEquals("Collapse", text(settings, R.id.bt_thugon));
    }
}
