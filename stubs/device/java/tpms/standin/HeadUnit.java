/*
 * Stand-in for the head unit's part of Android that Robolectric does not play: a fresh process
 * for the app, the overlay and storage permissions granted as the user would grant them, media
 * info for the app's raw prompts so MediaPlayer plays them, TmpsService bound through its own
 * onBind, and a guard that keeps the app's System.exit calls from ending the JVM.
 */
package tpms.standin;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.connect.service.TmpsController;
import com.torlator.service.TmpsManager;
import com.torlator.service.TmpsProtocalUtils;
import com.torlator.service.TmpsService;
import com.torlator.service.USBTmpsCommunication;
import com.yt.uart.TmpsUartCommunication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class HeadUnit {

    public static final int PROMPT_MILLIS = 300;

    private HeadUnit() {
    }

    public static void prepare(Application app) {
        ExitGuard.install();
        freshProcess();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(PROMPT_MILLIS, 0));
    }

    /** Creates TmpsService and hands its own binder to bindService for the controller's intent. */
    public static ServiceController<TmpsService> startService(Application app) {
        Intent intent = new Intent("com.android.ACTION_START_TMPS");
        intent.setPackage(app.getPackageName());
        ServiceController<TmpsService> controller = Robolectric.buildService(TmpsService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TmpsService.class), binder);
        return controller;
    }

    /** Static state starts as in a new process. */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(TmpsController.class, "instance", null);
        ReflectionHelpers.setStaticField(TmpsUartCommunication.class, "instance", null);
        USBTmpsCommunication.instance = null;
        USBTmpsCommunication.isOpen = false;
        USBTmpsCommunication.linkLossState = -1;
        USBTmpsCommunication.linkState = -1;
        TmpsMainActivity.me = null;
        TmpsManager.isClick = false;
        TmpsService.chatheadView = null;
        TmpsService.rlChatHead = null;
        TmpsService.isNotCheck = true;
        TmpsProtocalUtils.isCurrentSoundOn = 0;
        ExitGuard.lastStatus = null;
    }
}
