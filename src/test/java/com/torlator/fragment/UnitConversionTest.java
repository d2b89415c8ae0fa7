/*
 * Checks that the service, both monitor fragments and the settings fragment turn the same raw
 * values into the same text for each pressure unit and for both temperature units. The settings
 * fragment is committed to the activity so it is attached, while the monitors are plain instances
 * given their DecimalFormat and unit fields directly.
 */
package com.torlator.fragment;

import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.torlator.service.TmpsService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;

public class UnitConversionTest extends HeadUnitTest {

    /**
     * Indexed by pressure unit number 0 to 3 and used only as assertion messages.
     */
    private static final String[] UNITS = {"psi", "bar", "kpa", "kg"};

    @Test
    public void serviceMonitorAndSettingsConvertTheRawValues() {
        TmpsMainActivity activity = startApp();
        TmpsService tmpsService = service.get();
        MonitorFragment monitor = new MonitorFragment();
        Monitor2Fragment monitor2 = new Monitor2Fragment();
        SettingFragment settings = new SettingFragment();
        // Added without a container so the fragment is attached and can read preferences.
        activity.getFragmentManager().beginTransaction().add(settings, "units").commitNow();
        // A shared one-decimal format, set by hand because these fragments are never started.
        monitor.df = monitor2.df = new DecimalFormat("0.0");
        settings.df = monitor.df;
        // Raw 320 reads as 32 psi, 2.2 bar, 220 kPa or 2.2 kg, while the settings' raw 460 reads
        // as 46.0 psi, 3.2 bar or 317.2 kPa.
        String[] raw320 = {"32", "2.2", "220", "2.2"};
        String[] limit46 = {"46.0 Psi", "3.2 Bar", "317.2 Kpa", "3.2 Kg"};
        for (int unit = 0; unit < 4; unit++) {
            // The unit is set wherever each component reads it: the service's private field, the
            // monitors' fields, and the stored preference for settings.
            ReflectionHelpers.setField(tmpsService, "mCurrentPressureUnit", unit);
            monitor.mCurrentPressureUnit = monitor2.mCurrentPressureUnit = unit;
            PreferenceUtil.setPreference(app, "tmps_pressure_key", unit);
            assertEquals(UNITS[unit], raw320[unit], tmpsService.getPressure(320));
            assertEquals(UNITS[unit], raw320[unit], monitor.getPressure(320));
            assertEquals(UNITS[unit], raw320[unit], monitor2.getPressure(320));
            assertEquals(UNITS[unit], limit46[unit], settings.getPressure(460));
        }

        PreferenceUtil.setPreference(app, "tmps_temperature_key", 1);
        monitor.mCurrentTemperatureUnit = monitor2.mCurrentTemperatureUnit = settings.mCurrentTemperatureUnit = 1;
        // The service and the monitors take raw temperatures 40 above ℃: 110 is 70℃, which is
        // 158.0℉, and 35 is -5℃. Settings take 70 as ℃ directly.
        assertEquals("158.0", tmpsService.getTemperature(110));
        // The monitors pad their text, so it is trimmed before comparing.
        assertEquals("158.0", monitor.getTemperature(110, 4).trim());
        assertEquals("158.0", monitor2.getTemperature(110, 4).trim());
        assertEquals("158.0 ℉", settings.getTemperature(70));
        PreferenceUtil.setPreference(app, "tmps_temperature_key", 0);
        monitor.mCurrentTemperatureUnit = monitor2.mCurrentTemperatureUnit = settings.mCurrentTemperatureUnit = 0;
        assertEquals("-5", tmpsService.getTemperature(35));
        assertEquals("-5", monitor.getTemperature(35, 4).trim());
        assertEquals("70℃", settings.getTemperature(70));
    }
}
