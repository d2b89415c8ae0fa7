package com.jalretra.gttirepressure.common;

import android.view.View;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;

import org.junit.Test;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends HeadUnitTest {

    private View monitor(TmpsMainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.right_frame_layout).getView();
    }

    @Test
    public void languageButtonsToggleVietnameseAndEnglish() {
        TmpsMainActivity activity = startApp();
        monitor(activity).findViewById(R.id.iv_language).performClick();
        idle();
        assertEquals("en", PreferenceUtil.getPreferenceString(app, "tmps_language_key", ""));
        assertEquals("Settings", text(monitor(activity), R.id.iv_setting));

        monitor(activity).findViewById(R.id.iv_language).performClick();
        idle();
        assertEquals("vi", LocaleHelper.getLanguageLocal(app));
        assertEquals("Cài đặt", text(monitor(activity), R.id.iv_setting));

        monitor(activity).findViewById(R.id.iv_setting).performClick();
        idle();
        View settings = activity.getFragmentManager().findFragmentById(R.id.setting_fragment).getView();
        assertEquals("Thu gọn", text(settings, R.id.bt_thugon));
        settings.findViewById(R.id.iv_language).performClick();
        idle();
        assertEquals("en", LocaleHelper.getLanguageLocal(app));
        settings = activity.getFragmentManager().findFragmentById(R.id.setting_fragment).getView();
        assertEquals("Collapse", text(settings, R.id.bt_thugon));
    }
}
