package tpms;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.service.TmpsService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tpms.standin.HeadUnit;
import tpms.standin.TpmsReceiver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app on the head unit with the stand-in receiver, as the tests drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = tpms.standin.ShadowTpmsConnection.class)
public abstract class HeadUnitTest {

    protected Application app;
    protected TpmsReceiver receiver;
    protected ServiceController<TmpsService> service;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void prepareHeadUnit() {
        app = RuntimeEnvironment.getApplication();
        HeadUnit.prepare(app);
        receiver = new TpmsReceiver();
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : activities) {
            try {
                controller.pause();
            } catch (RuntimeException ignored) {
                // already paused or finished
            }
        }
        idle();
        if (service != null) {
            service.destroy(); // as the head unit ends the app: the UART worker stops reading
        }
        if (receiver.getDevice() != null) {
            receiver.unplug(app);
        }
    }

    /** Receiver plugged in, service started, main screen launched and given the first readings. */
    protected TmpsMainActivity startApp() {
        receiver.plugIn(app, TpmsReceiver.GL608_VENDOR, TpmsReceiver.GL608_PRODUCT);
        service = HeadUnit.startService(app);
        return launch(TmpsMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /** The view of the screen shown in a container of the main activity. */
    protected static View shown(TmpsMainActivity activity, int container) {
        return activity.getFragmentManager().findFragmentById(container).getView();
    }

    /** Taps a monitor button and gives the panel it opens. */
    protected View openPanel(TmpsMainActivity activity, int button, int container) {
        shown(activity, com.jalretra.gttirepressure.R.id.right_frame_layout).findViewById(button).performClick();
        idle();
        return shown(activity, container);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's threads work, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
