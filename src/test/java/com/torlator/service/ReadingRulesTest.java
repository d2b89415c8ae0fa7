/*
 * Feeds ASCII frames straight into a TmpsManager built with a communicator that records written
 * frames, with no service or activity involved. The tests check what a reading frame sets in the
 * TmpsBean and that the bean survives a Parcel round trip. They also check how id and limit frames
 * fill the bean, which frames auto mode writes, and that a fast leak is voiced even while muted.
 * The shadow media player's provider records played prompts and is installed before the manager
 * exists.
 */
package com.torlator.service;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.torlator.service.aidl.TmpsBean;
import com.yt.uart.TmpsICommunicator;

import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

    /**
     * Frames the manager writes, decoded as ASCII, in order.
     */
    private final List<String> written = new ArrayList<>();
    /**
     * Prompt sources handed to the shadow media player, in play order.
     */
    private final List<DataSource> played = new ArrayList<>();
    private TmpsManager manager;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // readData returns 0, so nothing arrives except through receive(); release does nothing.
        manager = new TmpsManager(RuntimeEnvironment.getApplication(), new TmpsICommunicator() {
            @Override
            public void writeData(byte[] data) {
                written.add(new String(data, StandardCharsets.US_ASCII));
            }

            @Override
            public int readData(byte[] readCache, int arrayOffset, int length) {
                return 0;
            }

            @Override
            public void release() {
            }
        });
    }

    /**
     * Passes a frame as bytes to the manager's receive entry point.
     */
    private void receive(String frame) {
        manager.receive(frame.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void aReadingSetsItsPositionsPressureTemperatureAndBits() {
        // This frame sets only the right-back getters, 307 and 110 plus their bits, and leaves
        // left front at 0.
        receive("$36871E6E#");
        TmpsBean bean = manager.getmTmpsBean();
        assertEquals(307, bean.getmRightBackntPressure());
        assertEquals(110, bean.getmRightBackntTemp());
        assertEquals(1, bean.getmRightBackntLowPower());
        assertEquals(1, bean.getmRightBackntSlowleak());
        assertEquals(0, bean.getmRightBackntFastleak());
        assertEquals(0, bean.getmRightBackntLossEffects());
        assertEquals(1, bean.getmRightBackntHighTemperature());
        assertEquals(0, bean.getmRightBackntHighPressure());
        assertEquals(0, bean.getmLeftFrontPressure());

        // A later frame fills the five getters and keeps the right-back values, as the parcel copy
        // below confirms.
        receive("$4962144A#");
        assertEquals(202, bean.getmFivePressure());
        assertEquals(1, bean.getmFiveLossEffects());
        assertEquals(1, bean.getmFiveFastleak());
        assertEquals(1, bean.getmFiveLowPressure());

        receive("$10402046#");
        assertEquals(320, bean.getmRightFrontPressure());
        assertEquals(1, bean.getmRightFrontHighPressure());
        assertEquals(0, bean.getmRightFrontLowPressure());

        // Writes the bean, rewinds to position 0 and reads it back through CREATOR; the copy must
        // keep the values and flag bits.
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TmpsBean copy = TmpsBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(110, copy.getmRightBackntTemp());
        assertEquals(1, copy.getmRightBackntLowPower());
        assertEquals(0, copy.getmRightBackntLossEffects());
        assertEquals(1, copy.getmFiveLossEffects());
        assertEquals(1, copy.getmFiveLowPressure());
        assertEquals(1, copy.getmRightFrontHighPressure());
        assertEquals(0, copy.getmLeftBackHighPressure());
    }

    @Test
    public void idsAndLimitsAreTakenFromTheirFrames() {
        // The id frame is split into four 4-character ids: left front, right front, left back,
        // right back.
        receive("$IA1B2C3D4E5F60718#");
        TmpsBean bean = manager.getmTmpsBean();
        assertEquals("A1B2", bean.getmLeftFrontId());
        assertEquals("C3D4", bean.getmRightFrontId());
        assertEquals("E5F6", bean.getmLeftBackId());
        assertEquals("0718", bean.getmRightBackntId());

        // Limit bytes are read as hex: 30, 14 and 46 give 48, 20 and 70.
        receive("$T301446#");
        assertEquals(0x30, bean.getmPressureMax());
        assertEquals(0x14, bean.getmPressureMin());
        assertEquals(0x46, bean.getmTemperatureMax());
        // All-zero limits are replaced by 46, 26 and 70.
        receive("$T000000#");
        assertEquals(46, bean.getmPressureMax());
        assertEquals(26, bean.getmPressureMin());
        assertEquals(70, bean.getmTemperatureMax());

        // AL and AT echoes change only the low pressure limit and the temperature limit.
        receive("$AL1C#");
        receive("$AT50#");
        assertEquals(0x1C, bean.getmPressureMin());
        assertEquals(0x50, bean.getmTemperatureMax());

        // Calling responseTmpsAlartValue directly sets all three limits and leaves the ids alone.
        manager.responseTmpsAlartValue("$T321850#");
        assertEquals(0x32, bean.getmPressureMax());
        assertEquals(0x18, bean.getmPressureMin());
        assertEquals(0x50, bean.getmTemperatureMax());
        assertEquals("A1B2", bean.getmLeftFrontId());
    }

    @Test
    public void autoModeIsEnteredAndCancelledWithTheirCommands() throws Exception {
        manager.requestIntoAutoMode();
        manager.requestCancelAutoMode();
        // Entering auto mode writes $TO# and cancelling writes $T1#, each once and in call order.
        assertEquals(Arrays.asList("$TO#", "$T1#"), written);
    }

    @Test
    public void aFastLeakIsAnnouncedEvenWhenMuted() {
        // Sound key 1 mutes, so the first frame plays nothing; the second differs in one character
        // and plays the left-front low prompt.
        PreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "tmps_sound_key", 1);
        receive("$00201446#");
        assertEquals(0, played.size());
        receive("$01201446#");
        assertEquals(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.left_front_tire_low), played.get(0));
    }
}
