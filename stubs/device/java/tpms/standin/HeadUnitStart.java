/*
 * The start, as the head unit runs the app with the stand-in receiver plugged in: MyApplication,
 * TmpsService through its own lifecycle, then TmpsMainActivity as the launcher starts it. It runs
 * the main looper for a few seconds and prints what the monitor screen and the bubble show.
 * Run by the README's start command; the test command leaves it out.
 */
package tpms.standin;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.service.TmpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTpmsConnection.class)
public class HeadUnitStart {

    private static final String[][] TYRES = {
            {"left front", "left_front"}, {"right front", "right_front"},
            {"left back", "left_back"}, {"right back", "right_back"}, {"spare", "five"}};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HeadUnit.prepare(app);
        TpmsReceiver receiver = new TpmsReceiver();
        receiver.sensors[0].pressure = 325;
        receiver.sensors[1].pressure = 331;
        receiver.sensors[2].pressure = 210;
        receiver.sensors[2].temperature = 34;
        receiver.sensors[3].pressure = 318;
        receiver.sensors[4].pressure = 300;
        receiver.plugIn(app, TpmsReceiver.GL608_VENDOR, TpmsReceiver.GL608_PRODUCT);
        receiver.startPushing(500);

        HeadUnit.startService(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TmpsMainActivity activity = Robolectric.buildActivity(TmpsMainActivity.class, launcher).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(app.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("Monitor screen:");
        View screen = activity.findViewById(R.id.right_frame_layout);
        for (String[] tyre : TYRES) {
            View warning = screen.findViewById(id("linear_" + tyre[1] + "_low_pressure"));
            System.out.printf("  %-11s %6s %-4s %6s%s%n", tyre[0],
                    text(screen, "tv_" + tyre[1] + "_pressure"), text(screen, "tv_" + tyre[1] + "_pressure_unit"),
                    text(screen, "tv_" + tyre[1] + "_temperature") + (tyre[1].equals("five") ? "" : " °C"),
                    warning != null && warning.getVisibility() == View.VISIBLE
                            ? "  " + text(screen, "tv_" + tyre[1] + "_low_pressure") : "");
        }
        View bubble = TmpsService.chatheadView;
        System.out.println("Bubble (" + (bubble != null && bubble.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "):");
        if (bubble != null) {
            int alarm = app.getResources().getColor(R.color.tmps_all_text_blue_blue);
            for (int id : new int[]{R.id.tvLeftFront, R.id.tvRightFront, R.id.tvLeftBack, R.id.tvRightBack}) {
                TextView tv = bubble.findViewById(id);
                System.out.println("  " + app.getResources().getResourceEntryName(id) + " " + tv.getText()
                        + (tv.getCurrentTextColor() == alarm ? "  (low pressure, blue)" : ""));
            }
        }
        receiver.unplug(app);
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String text(View screen, String name) {
        TextView tv = screen.findViewById(id(name));
        return tv == null ? "" : tv.getText().toString();
    }
}
