/*
 * Checks that alarm voice prompts play only while sound is on, and that they play in the order the
 * code announces them rather than in sensor order. The media info provider records every prompt
 * the shadow player is given and gives each one a PROMPT_MILLIS duration, so advancing the clock
 * by that amount ends one prompt and lets the next one start.
 */
package com.torlator.service;

import android.media.MediaPlayer;
import android.view.View;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tpms.HeadUnitTest;
import tpms.standin.HeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlarmVoiceTest extends HeadUnitTest {

    /**
     * Filled from the provider callback and read inside the waits; wrapped for synchronized
     * access.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds the data source a raw-resource prompt is played from, to compare with what was
     * recorded.
     */
    private DataSource prompt(int raw) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    @Test
    public void alarmsAreAnnouncedInTheCodesOrderUnlessMuted() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(HeadUnit.PROMPT_MILLIS, 0);
        });
        // Sound key 1 means muted; the speaker button below flips it to 0.
        PreferenceUtil.setPreference(app, "tmps_sound_key", 1);
        receiver.sensors[1].pressure = 500;       // right front high
        receiver.sensors[2].pressure = 200;       // left back low
        receiver.sensors[3].temperature = 80;     // right back hot
        TmpsMainActivity activity = startApp();
        View screen = shown(activity, R.id.right_frame_layout);
        waitUntil("readings", () -> text(screen, R.id.tv_right_back_temperature).equals("80"));
        // A second after the readings arrive with sound off, no prompt has been played.
        advance(1000);
        assertTrue(played.isEmpty());

        screen.findViewById(R.id.iv_speaker).performClick();
        assertEquals(0, PreferenceUtil.getPreference(app, "tmps_sound_key", 1));
        // A new reading after unmuting is what starts the announcements.
        receiver.send(receiver.reading(0));
        // The service's binder is the TmpsManager, whose private mp field holds the current
        // player.
        TmpsManager manager = (TmpsManager) service.get().onBind(null);
        waitUntil("the first prompt", () -> {
            MediaPlayer player = ReflectionHelpers.getField(manager, "mp");
            return played.size() == 1 && player != null && player.isPlaying();
        });
        // Three prompt lengths let all three alarms play out.
        advance(HeadUnit.PROMPT_MILLIS);
        advance(HeadUnit.PROMPT_MILLIS);
        advance(HeadUnit.PROMPT_MILLIS);
        // Left back low comes first, then right front high, then right back hot, although the
        // sensors were set in the order 1, 2, 3.
        assertEquals(Arrays.asList(prompt(R.raw.left_back_tire_low), prompt(R.raw.right_front_tire_hight),
                prompt(R.raw.right_back_tire_temp_hight)), played);

        screen.findViewById(R.id.iv_speaker).performClick();
        assertEquals(1, PreferenceUtil.getPreference(app, "tmps_sound_key", 0));
    }
}
