/*
 * Runs as a sticky foreground service that reads tire-pressure data over a USB serial link and
 * shows it in a floating overlay, or sends it to a launcher's widget. Raw byte chunks flow from
 * the communicator through TmpsUart and mProtocalDistributeListener into TmpsManager. The manager
 * reports changes back through mDataChangeListener to notifyCallback, which fans them out to bound
 * clients and, for base info, posts message 1 to mHandler on the main thread. mHandler then hides
 * the overlay, broadcasts values to detected launchers, or redraws the overlay with alarm colours.
 * State is shared through mTmpsBean, the unit fields and the static overlay views and isNotCheck
 * flag, and initOver must run before addOverlayView, which must run before the handler touches the
 * views. When the service is destroyed or its task is removed, it schedules a restart broadcast
 * five seconds later.
 */
package com.torlator.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.Restarter;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.DateUtil;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.jalretra.gttirepressure.activity.utils.StringUtility;
import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsCallback;
import com.yt.uart.TmpsICommunicator;
import com.yt.uart.TmpsUart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TmpsService extends Service {

	public TmpsService() {
	}
	/**
	 * Wall-clock time of the last release that counted as a tap. A later tap released within
	 * CLICK_ACTION_THRESHHOLD of it is treated as a double tap.
	 */
	private long prevtime = 0;
	/**
	 * Holds the callbacks that bound clients register through mDataChangeListener. It is killed
	 * and set to null in onDestroy, which is why notifyCallback checks it for null before
	 * finishing a broadcast.
	 */
	private RemoteCallbackList<TmpsCallback> mRemoteCallbackList;
	/**
	 * Latest snapshot taken from the manager on a base-info event. It stays null until the first
	 * such event, and the handler and the launcher broadcasts read it.
	 */
	private TmpsBean mTmpsBean;
	private TmpsICommunicator mCommunicator;
	private TmpsUart mUartWorker;
	TmpsNormalProtocal mProtocal;
	TmpsManager mTmpsManager;
	/**
	 * Message counter for mHandler. It cycles so that the widget setting file is read only on some
	 * messages, not on every update.
	 */
	int count;
	private Handler longPressHandler;
	/**
	 * Set to the wall-clock time at which onCreate builds the USB pipeline.
	 */
	public static Long mUsbAddTime = 0l;
	/**
	 * Formats converted values to one decimal place, for example 2.0 becomes "2.0" and 2.34
	 * becomes "2.3".
	 */
	private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	/**
	 * Pressure unit index used by getPressure. setTmpsInit refreshes it from the
	 * "tmps_pressure_key" preference, so callers refresh it before formatting.
	 */
	private int mCurrentPressureUnit = 1;
	private String mCurrentStrPressureUnit = "Bar";
	private String mCurrentStrTemperatureUnit = "℃";
	/**
	 * Overwritten from the "tmps_temperature_key" preference (default 0) by getTemperature and
	 * setTmpsInit before any use, so this initial 2 is never consulted by the formatting code.
	 */
	private int mCurrentTemperatureUnit = 2;
	/**
	 * Item count returned by beginBroadcast. A non-zero value marks an open broadcast, and the
	 * finally block in notifyCallback resets it to 0 so the next call begins a fresh one.
	 */
	private int mCallbackSize;

    /**
     * Connects the manager to this service. Register and unregister calls go straight into
     * mRemoteCallbackList, and every data change is routed to notifyCallback.
     */
    private TmpsManager.DataChangeListener mDataChangeListener = new TmpsManager.DataChangeListener() {
        @Override
        public void registCallback(TmpsCallback cb) {
            mRemoteCallbackList.register(cb);
        }
        @Override
        public void unRegistCallback(TmpsCallback cb) {
            mRemoteCallbackList.unregister(cb);
        }
        @Override
        public void notifyDataChange(int datatype, TmpsManager manager, Object... params) {
            notifyCallback(datatype, manager, params);
        }
    };
    /**
     * Receives decoded chunks from the UART worker and passes them to the manager for parsing.
     */
    public TmpsUart.OnStartDistributeDataListener mProtocalDistributeListener = new TmpsUart.OnStartDistributeDataListener() {
        @Override
        public void onStartDataDistribution(byte[] data) {
            // mTmpsManager is created after communication starts and is set to null in onDestroy,
            // so chunks delivered outside that window are dropped here.
            if(null!=mTmpsManager) {
                mTmpsManager.receive(data);
            }
        }
    };

    /**
     * Lets a background thread ask mHandler to run message 1 or 2. Any other value posts nothing.
     */
    public class SyncRunnable implements Runnable {
        private int what;
		public SyncRunnable(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            // Locks only this runnable instance. Each notifyCallback creates a new one, so this
            // lock does not order messages across threads.
            synchronized (this) {
                if(1==this.what) {
                    mHandler.sendEmptyMessage(1);
                }else if(2==this.what){
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }
	public static final String OFF_WIDGET = "OffWidget";
	public static final String ON_WIDGET = "OnWidget";
	/**
	 * Static references to the inflated overlay and its inner layout. Both are null until
	 * addOverlayView runs and are replaced each time it runs again.
	 */
	public static RelativeLayout chatheadView, rlChatHead;
	String widgetTPMS;
 	public static WindowManager.LayoutParams paramsChatHeadExtent;
	private WindowManager.LayoutParams paramsChatHead;
	private WindowManager windowManager;
	/**
	 * Reset to false in initOver and set to true by every chathead_click.
	 */
	public static boolean isClose;
	private RelativeLayout rlChatheadExtentParent;
	private TextView tvLeftFront, tvLeftBack, tvRightFront, tvFive, tvRightBack, tvLeftFrontPressure, tvLeftBackPressure, tvRightFrontPressure, tvRightBackPressure, tvFivePressure;
	private TextView tvLeftFrontTemperature, tvLeftBackTemperature, tvRightFrontTemperature, tvRightBackTemperature, tvFiveTemperature;
	private TextView tvLeftFrontPressureUnit, tvLeftBackPressureUnit, tvRightFrontPressureUnit, tvRightBackPressureUnit, tvFivePressureUnit;
	private TextView  tvExtentTimeout;
	private ImageView ivLeftFrontLowPressure, ivLeftBackLowPressure, ivRightFrontLowPressure, ivRightBackLowPressure, ivFiveLowPressure;
	/**
	 * Finger position and window position captured on ACTION_DOWN. Move and up events compute the
	 * new window position as the captured margin plus the finger's travel.
	 */
	private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
	/**
	 * Saved overlay position, loaded from the "vitrix" and "vitriy" preferences. A stored y of 0
	 * is treated as unset and replaced with 100.
	 */
	private int vitriX, vitriY;
	/**
	 * Maximum gap in milliseconds between two tap releases for them to count as a double tap.
	 */
	private static int CLICK_ACTION_THRESHHOLD = 200;
	private long lastTouchDown;
	/**
	 * When true, the handler hides the overlay and switches launcher widgets off. A long press
	 * sets it, and any tire alarm in the handler clears it. Its value is also persisted under
	 * "isNotCheck".
	 */
	public static boolean isNotCheck = true;
	/**
	 * Loaded from colour resources in onCreate. The blue colour marks low pressure, and the other
	 * alarm colour marks every other alarm flag.
	 */
	private int alarmColor, alarmColorBlue;
	private int normalColor;

	/**
	 * START_STICKY asks the system to recreate the service after it is killed. The start intent
	 * itself is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	/**
	 * Returns the file's lines joined with no separator, so a file holding "OnWidget" plus a
	 * newline yields "OnWidget". It returns an empty string when the permission is missing or the
	 * file cannot be opened, and keeps the lines read so far if reading fails partway through.
	 */
	private String readFromFile() {
		StringBuilder stringBuilder = new StringBuilder();

		// Check for read permission before attempting to read the file
		if (hasStoragePermission()) {
			File file = new File("/storage/emulated/0/MyData/data.txt");
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Below API 23, permissions are granted at install time, so the check passes without asking.
	 */
	private boolean hasStoragePermission() {
		// Check if the READ_EXTERNAL_STORAGE permission has been granted
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Normal state uses the normal colour at the smaller _8sdp size. setWarningView switches to
	 * the larger _10sdp size so alarms stand out.
	 */
	private void setDefaultView(TextView tv) {
		tv.setTextColor(normalColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen._8sdp));
	}

	/**
	 * Blue is used only when the low-pressure flag caused the alarm. Leaks, high pressure, high
	 * temperature and low power all use alarmColor.
	 */
	private void setWarningView(TextView tv, boolean isLowPressure) {
		if (isLowPressure) {
			tv.setTextColor(alarmColorBlue);
		} else {
			tv.setTextColor(alarmColor);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen._10sdp));
	}

	/**
	 * Scales by densityDpi/160, so 10 dp at 320 dpi gives 20 px.
	 */
	private Float convertDpToPixel(Float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Overwritten by getLauncher with the label of the package it found. onCreate compares it
	 * immediately after each lookup.
	 */
	private String launcherName = "";

	/**
	 * Refreshes the units first so getPressure and getTemperature format in the user's current
	 * choice, then fills one intent with four pressures, four temperatures, the unit label and
	 * per-tire warning codes.
	 */
	private void sendBroadcastInfoToLauncher(Context context, String launcherName, TmpsBean temp) {
		setTmpsInit();
		Intent intent = getIntent(launcherName);
		String pLB = getPressure(temp.getmLeftBackPressure());
		String pRB = getPressure(temp.getmRightBackntPressure());
		String pLF = getPressure(temp.getmLeftFrontPressure());
		String pRF = getPressure(temp.getmRightFrontPressure());

		intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT", pLF);
		intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_LEFT", getTemperature(temp.getmLeftFrontTemp()));
		intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_RIGHT", pRF);
		intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_RIGHT", getTemperature(temp.getmRightFrontTemp()));
		intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_LEFT", pLB);
		intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT", getTemperature(temp.getmLeftBackTemp()));
		intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT", pRB);
		intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT", getTemperature(temp.getmRightBackntTemp()));
		intent.putExtra("EXTRA_TIRE_PRESSURE_UNIT", getPressureUnit());

		// Warning codes: 0 none, 1 low pressure, 2 high pressure, 3 fast leak, slow leak, loss or
		// low power. Later putExtra calls overwrite earlier ones, so 3 beats 1 and 1 beats 2. For
		// example, high pressure with a slow leak sends 3.
		if (temp.getmLeftFrontFastleak() == 1 || temp.getmLeftFrontSlowleak() == 1 || temp.getmLeftFrontLossEffects() == 1 || temp.getmLeftFrontLowPower() == 1
				|| temp.getmLeftFrontHighPressure() == 1 || temp.getmLeftFrontLowPressure() == 1 || temp.getmLeftFrontHighTemperature() == 1) {
			if (temp.getmLeftFrontHighPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING", 2);
			}
			if (temp.getmLeftFrontLowPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING", 1);
			}
			if (temp.getmLeftFrontHighTemperature() == 1) {
				intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_LEFT_WARNING", 2);
			}
			// When some flag is set but high temperature is not, the temperature warning extra is
			// left out rather than set to 0.
			if (temp.getmLeftFrontFastleak() == 1 || temp.getmLeftFrontSlowleak() == 1 || temp.getmLeftFrontLossEffects() == 1 || temp.getmLeftFrontLowPower() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING", 3);
			}
		} else {
			intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING", 0);
			intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_LEFT_WARNING", 0);
		}

		// Same precedence as the front-left tire, applied to the front-right tire.
		if (temp.getmRightFrontFastleak() == 1 || temp.getmRightFrontSlowleak() == 1 || temp.getmRightFrontLossEffects() == 1 || temp.getmRightFrontLowPower() == 1
				|| temp.getmRightFrontHighPressure() == 1 || temp.getmRightFrontLowPressure() == 1 || temp.getmRightFrontHighTemperature() == 1) {
			if (temp.getmRightFrontHighPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING", 2);
			}
			if (temp.getmRightFrontLowPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING", 1);
			}
			if (temp.getmRightFrontHighTemperature() == 1) {
				intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_RIGHT_WARNING", 2);
			}
			if (temp.getmRightFrontFastleak() == 1 || temp.getmRightFrontSlowleak() == 1 || temp.getmRightFrontLossEffects() == 1 || temp.getmRightFrontLowPower() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING", 3);
			}
		} else {
			intent.putExtra("EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING", 0);
			intent.putExtra("EXTRA_TIRE_TEMPERATURE_TOP_RIGHT_WARNING", 0);
		}

		// Same precedence rules, applied to the back-left tire.
		if (temp.getmLeftBackFastleak() == 1 || temp.getmLeftBackSlowleak() == 1 || temp.getmLeftBackLossEffects() == 1 || temp.getmLeftBackLowPower() == 1
				|| temp.getmLeftBackHighPressure() == 1 || temp.getmLeftBackLowPressure() == 1 || temp.getmLeftBackHighTemperature() == 1) {
			if (temp.getmLeftBackHighPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING", 2);
			}
			if (temp.getmLeftBackLowPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING", 1);
			}
			if (temp.getmLeftBackHighTemperature() == 1) {
				intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT_WARNING", 2);
			}
			if (temp.getmLeftBackFastleak() == 1 || temp.getmLeftBackSlowleak() == 1 || temp.getmLeftBackLossEffects() == 1 || temp.getmLeftBackLowPower() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING", 3);
			}
		} else {
			intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING", 0);
			intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT_WARNING", 0);
		}

		// Same precedence rules, applied to the back-right tire.
		if (temp.getmRightBackntFastleak() == 1 || temp.getmRightBackntSlowleak() == 1 || temp.getmRightBackntLossEffects() == 1 || temp.getmRightBackntLowPower() == 1
				|| temp.getmRightBackntHighPressure() == 1 || temp.getmRightBackntLowPressure() == 1 || temp.getmRightBackntHighTemperature() == 1) {
			if (temp.getmRightBackntHighPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING", 2);
			}
			if (temp.getmRightBackntLowPressure() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING", 1);
			}
			if (temp.getmRightBackntHighTemperature() == 1) {
				intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT_WARNING", 2);
			}
			if (temp.getmRightBackntFastleak() == 1 || temp.getmRightBackntSlowleak() == 1 || temp.getmRightBackntLossEffects() == 1 || temp.getmRightBackntLowPower() == 1) {
				intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING", 3);
			}
		} else {
			intent.putExtra("EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING", 0);
			intent.putExtra("EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT_WARNING", 0);
		}

		// The intent names an explicit component, so only the chosen launcher's receiver gets it.
		context.sendBroadcast(intent);
	}

	/**
	 * The launcher3 package gets its own action and component. Every other package gets the app's
	 * action, with a receiver class chosen per package.
	 */
	private Intent getIntent(String launcherName) {
		Intent intent;
		if (launcherName.equals("com.android.launcher3")) {
			intent = new Intent("NOTIFY_UI_TIRE_PRESSURE_CHANGE");
		} else {
			intent = new Intent("com.jalretra.gttirepressure");
		}
		// Lets the broadcast reach a receiver in a package that is currently in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (launcherName.equals("com.android.launcher3")) {
			intent.setComponent(new ComponentName(launcherName, "com.android.launcher3.uioverrides.QuickstepLauncher"));
		} else if (launcherName.equals("com.android.launcher71")) {
			intent.setComponent(new ComponentName(launcherName, "com.android.launcher71.TMPSReceiver"));
		} else {
			intent.setComponent(new ComponentName(launcherName, "vn.jalretra.launcher.receiver.TMPSReceiver"));
		}
		return intent;
	}

	/**
	 * Scans all installed applications for the package. On a match it stores the app label in
	 * launcherName and returns its versionCode. It returns -1 when the package is absent or any
	 * lookup throws.
	 */
	private int getLauncher(Context context, String launcherPackage) {
		try {
			PackageManager pm = context.getPackageManager();
			// Each call walks the whole installed list, and onCreate makes six calls.
			for (ApplicationInfo p : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
				if (p.packageName.equals(launcherPackage)) {
					launcherName = p.loadLabel(pm).toString();
					return pm.getPackageInfo(launcherPackage, 0).versionCode;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sends only the on/off flag, with no tire values.
	 */
	private void sendBroadcastOnOffToLauncher(Context context, String launcher, boolean isOn) {
		Intent intent = getIntent(launcher);
		intent.putExtra("EXTRA_ACTION_TURN_ON_OFF_TIRE_PRESSURE", isOn);
		context.sendBroadcast(intent);
	}

	/**
	 * Filled once in onCreate. Its order is the order in which launchers receive every broadcast.
	 */
	private ArrayList<String> listLauncher = new ArrayList<>();
	/**
	 * Serves both as the foreground notification id and as the PendingIntent request code.
	 */
	private final int NOTIFICATION_ID = 58;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	/**
	 * Detects launchers, goes foreground, builds the USB pipeline, loads colours and position, and
	 * adds the overlay only when the USB link is already open.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("123123123", "onCreate");
		// A package is added only when getLauncher returns a version above the given threshold. A
		// missing package returns -1 and is skipped.
		if (getLauncher(this, "com.android.launcher71") > 0) listLauncher.add("com.android.launcher71");
		if (getLauncher(this, "com.android.launcher3") > 0) listLauncher.add("com.android.launcher3");
		// The && runs getLauncher before the label test, so the label compared is the one just
		// loaded for this package.
		if (
			getLauncher(this, "vn.jalretra.launcher") >= 252 && !launcherName.equals("Jalretra Box OS")
		) {
			listLauncher.add("vn.jalretra.launcher");
		}

		if (getLauncher(this, "vn.jalretra.launcher.evo") >= 250) listLauncher.add("vn.jalretra.launcher.evo");
		if (getLauncher(this, "vn.jalretra.launcher.mazda") >= 250) listLauncher.add("vn.jalretra.launcher.mazda");
		if (
			getLauncher(this, "vn.naviplay.launcher") >= 22 && !launcherName.equals("Navi OS Box")
		) {
			listLauncher.add("vn.naviplay.launcher");
		}
		// check if android version is greater or equal to Oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startMyOwnForeground();
		} else {
			startForeground(1, new Notification());
		}
		Log.i("test", "onCreate");
		mRemoteCallbackList = new RemoteCallbackList<TmpsCallback>();
		mProtocal = new TmpsNormalProtocal();
		mUsbAddTime = System.currentTimeMillis();
		// The communicator is obtained before the worker because the worker is built around it.
		mCommunicator = USBTmpsCommunication.getUsbTmpsInstance(getBaseContext());
		mUartWorker = new TmpsUart(mCommunicator, mProtocal);
		mUartWorker.setProtocalDistributeListener(mProtocalDistributeListener);
		// Communication starts before mTmpsManager exists, so the listener's null check drops any
		// chunks that arrive in between.
		mUartWorker.startCommunicate();

		mTmpsManager = new TmpsManager(getBaseContext(),mCommunicator);
		mTmpsManager.setDataChangeListener(mDataChangeListener);

        normalColor = getResources().getColor(R.color.widget_text_color);
        alarmColor = getResources().getColor(R.color.widget_text_color_alarm);
        alarmColorBlue = getResources().getColor(R.color.tmps_all_text_blue_blue);
        // Must run before addOverlayView because it sets windowManager and the saved position that
        // the overlay uses.
        initOver();
        // If the link opens later, chatheadView stays null here, and the handler's catch block
        // adds the overlay on the first update.
        if(USBTmpsCommunication.isOpen()) {
            addOverlayView();
        }
    }

	private void startMyOwnForeground() {
		// Tapping the notification opens the main activity. From Android M on, the immutable flag
		// is added to the update flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, TmpsMainActivity.class),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
						: PendingIntent.FLAG_UPDATE_CURRENT);
		// The channel id passed here is also the id used to create the channel on Oreo and later.
		notificationBuilder = createNotificationBuilder(this, "com.jalretra.gttirepressure");
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setContentText("Ứng dụng theo dõi áp suất lốp 4 van");
		// Promotes the service to the foreground with the ongoing, non-cancellable notification.
		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	/**
	 * Returns the manager itself as the binder, so clients talk to TmpsManager. Callbacks they
	 * register reach mRemoteCallbackList through mDataChangeListener.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mTmpsManager;
	}

	/**
	 * Synchronized on the service so only one broadcast over the callback list is open at a time.
	 */
	public void notifyCallback(int datatype, TmpsManager manager, Object... params) {
		synchronized (this) {
			// For base info, it stores the snapshot and posts message 1 from a new thread, so the
			// overlay refresh runs on the handler's thread.
			if (TmpsConstant.TmpsInd.TMPS_BASE_INFO == datatype) {
				try {
					mTmpsBean = manager.getmTmpsBean();
					updateWidgets(mTmpsBean);
					new Thread(new SyncRunnable(1)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// At entry the count is always 0, because the finally block resets it. beginBroadcast
			// therefore runs on every call.
			if (mCallbackSize == 0) {
				mCallbackSize = mRemoteCallbackList.beginBroadcast();
			}
			// Iterates from the highest index down to 0. With 3 callbacks it visits items 2, 1 and
			// 0.
			int size = mCallbackSize;
			try {
				while (size > 0) {
					size--;
					TmpsCallback callback = mRemoteCallbackList.getBroadcastItem(size);
					if (TmpsConstant.TmpsInd.TMPS_BASE_INFO == datatype) {
						try {
							callback.notifyTmpsInfo(manager.getmTmpsBean());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else if (TmpsConstant.TmpsInd.TMPS_PAIR_STATUS == datatype) {
						// This call has no inner try, so a RemoteException here leaves the loop
						// through the outer catch, and the lower-index callbacks miss this event.
						callback.notifyTmpsPairStatus(params[0].toString(), params[1].toString());
					} else if (TmpsConstant.TmpsInd.TMPS_OPERATE_RESULT == datatype) {
						try {
							callback.notifyTmpsOperateResult(params[0].toString());
							// "SWAP_DONE" is sent once per registered callback, so it is not sent
							// at all when no client is registered.
							sendBroadcast(new Intent("SWAP_DONE"));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finishBroadcast is paired only with a broadcast that returned items. The null
				// check covers a list already killed in onDestroy.
				if (mCallbackSize > 0) {
					if (mRemoteCallbackList != null) {
						mRemoteCallbackList.finishBroadcast();
					}
					mCallbackSize = 0;
				}
			}
		}
	}

    /**
     * Created on the thread that constructs the service, so messages run where the overlay views
     * can be touched. Only message 1 does anything, and only while the USB link is open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(1==msg.what&&USBTmpsCommunication.isOpen()) {
                try {
                    // Re-read the widget setting every 31 messages
                    if (count > 30) {
                        count = 0;
                    }
                    // Worked cycle: count 0 reads the file and becomes 1, later messages raise it
                    // to 31, then the next message resets it to 0 and reads again. The file is
                    // therefore read on messages 1, 32, 63 and so on.
                    if (count == 0) {
                        widgetTPMS = readFromFile();
                        Log.d("checkWidget", "111");
                    }
                    count++;
                    Log.d("checkWidget", "" + count);
                    // A dismissed overlay stays hidden, and launchers are told to switch their
                    // widget off. The method returns before any values are refreshed.
                    if (isNotCheck) {
                        if (!listLauncher.isEmpty()) {
                            for (String s : listLauncher) {
                                sendBroadcastOnOffToLauncher(chatheadView.getContext(), s, false);
                            }
                            Log.d("checkWidget", " 3");
                        }
                        chatheadView.setVisibility(View.GONE);
                        rlChatHead.setVisibility(View.GONE);
                        Log.d("checkWidget", " 4");
                        return;
                    }
                    Log.d("checkWidget", widgetTPMS);
                    // With at least one launcher and the file set to ON_WIDGET, values go to the
                    // launchers and the overlay is hidden. Any other file content, including an
                    // empty string, falls through to the overlay.
                    if (!listLauncher.isEmpty() && widgetTPMS.equals(ON_WIDGET)) {
                        for (String s : listLauncher) {
                            sendBroadcastOnOffToLauncher(chatheadView.getContext(), s, true);
                            sendBroadcastInfoToLauncher(chatheadView.getContext(), s, mTmpsBean);
                        }
                        chatheadView.setVisibility(View.GONE);
                        rlChatHead.setVisibility(View.GONE);
                        Log.d("checkWidget", " 1");
                        return;
                    }
                    // From here the overlay itself is shown and refreshed with the current units.
                    chatheadView.setVisibility(View.VISIBLE);
                    rlChatHead.setVisibility(View.VISIBLE);
                    Log.d("checkWidget", " 2");
                    setTmpsInit();
                    // The stored percentage becomes alpha, so a stored 60 gives 0.6. The default
                    // 100 gives a fully opaque overlay.
                    chatheadView.setAlpha(PreferenceUtil.getPreference(TmpsService.this, "tmps_bubble_alpha", 100) / 100f);
                    tvLeftFront.setText(getPressure(mTmpsBean.getmLeftFrontPressure()));
                    tvLeftBack.setText(getPressure(mTmpsBean.getmLeftBackPressure()));
                    tvRightFront.setText(getPressure(mTmpsBean.getmRightFrontPressure()));
                    tvRightBack.setText(getPressure(mTmpsBean.getmRightBackntPressure()));

                    // Any of the seven flags raises an alarm. It clears isNotCheck in memory and
                    // in preferences so a dismissed overlay returns, asks for the bubble, and
                    // colours the tire's text.
                    if(mTmpsBean.getmLeftFrontFastleak() == 1 || mTmpsBean.getmLeftFrontSlowleak() == 1 || mTmpsBean.getmLeftFrontLossEffects() == 1 || mTmpsBean.getmLeftFrontLowPower() == 1
                        || mTmpsBean.getmLeftFrontHighPressure() == 1 || mTmpsBean.getmLeftFrontLowPressure() == 1 || mTmpsBean.getmLeftFrontHighTemperature() == 1)
                    {
                        isNotCheck = false;
                        PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", false);
                        sendBroadcast(new Intent("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
                        chatheadView.setVisibility(View.VISIBLE);
                        rlChatHead.setVisibility(View.VISIBLE);
                        setWarningView(tvLeftFront, mTmpsBean.getmLeftFrontLowPressure() == 1);
                    }else {
                        setDefaultView(tvLeftFront);
                    }

                    if(mTmpsBean.getmRightFrontFastleak() == 1 || mTmpsBean.getmRightFrontSlowleak() == 1 || mTmpsBean.getmRightFrontLossEffects() == 1 || mTmpsBean.getmRightFrontLowPower() == 1
                        || mTmpsBean.getmRightFrontHighPressure() == 1 || mTmpsBean.getmRightFrontLowPressure() == 1 || mTmpsBean.getmRightFrontHighTemperature() == 1)
                    {
                        isNotCheck = false;
                        PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", false);
                        sendBroadcast(new Intent("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
                        chatheadView.setVisibility(View.VISIBLE);
                        rlChatHead.setVisibility(View.VISIBLE);
                        setWarningView(tvRightFront, mTmpsBean.getmRightFrontLowPressure() == 1);
                    }else {
                        setDefaultView(tvRightFront);
                    }

                    if(mTmpsBean.getmRightBackntFastleak() == 1 || mTmpsBean.getmRightBackntSlowleak() == 1 || mTmpsBean.getmRightBackntLossEffects() == 1 || mTmpsBean.getmRightBackntLowPower() == 1
                        || mTmpsBean.getmRightBackntHighPressure() == 1 || mTmpsBean.getmRightBackntLowPressure() == 1 || mTmpsBean.getmRightBackntHighTemperature() == 1)
                    {
                        isNotCheck = false;
                        PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", false);
                        sendBroadcast(new Intent("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
                        chatheadView.setVisibility(View.VISIBLE);
                        rlChatHead.setVisibility(View.VISIBLE);
                        setWarningView(tvRightBack, mTmpsBean.getmRightBackntLowPressure() == 1);
                    }else {
                        setDefaultView(tvRightBack);
                    }

                    if(mTmpsBean.getmLeftBackFastleak() == 1 || mTmpsBean.getmLeftBackSlowleak() == 1 || mTmpsBean.getmLeftBackLossEffects() == 1 || mTmpsBean.getmLeftBackLowPower() == 1
                        || mTmpsBean.getmLeftBackHighPressure() == 1 || mTmpsBean.getmLeftBackLowPressure() == 1 || mTmpsBean.getmLeftBackHighTemperature() == 1)
                    {
                        isNotCheck = false;
                        PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", false);
                        sendBroadcast(new Intent("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
                        chatheadView.setVisibility(View.VISIBLE);
                        rlChatHead.setVisibility(View.VISIBLE);
                        setWarningView(tvLeftBack, mTmpsBean.getmLeftBackLowPressure() == 1);
                    }else {
                        setDefaultView(tvLeftBack);
                    }

                    // The fifth tire only changes colour. Its text and size are not updated here.
                    if(mTmpsBean.getmFiveFastleak() == 1 || mTmpsBean.getmFiveSlowleak() == 1 || mTmpsBean.getmFiveLossEffects() == 1 || mTmpsBean.getmFiveLowPower() == 1
                        || mTmpsBean.getmFiveHighPressure() == 1 || mTmpsBean.getmFiveLowPressure() == 1 || mTmpsBean.getmFiveHighTemperature() == 1)
                    {
                        tvFive.setTextColor(alarmColor);
                        isNotCheck = false;
                        PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", false);
                        sendBroadcast(new Intent("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
                        chatheadView.setVisibility(View.VISIBLE);
                        rlChatHead.setVisibility(View.VISIBLE);
                    }else {
                        tvFive.setTextColor(normalColor);
                    }
                } catch (Exception e) {
                    if (USBTmpsCommunication.isOpen()) {
                        addOverlayView();
                    }
                    e.printStackTrace();
                }
            }
        }
    };

	/**
	 * Set true by a double tap. The delayed single-tap runnable checks it 250 ms later and skips
	 * chathead_click when it is true.
	 */
	private boolean isDouble = false;
	/**
	 * Loads the saved position and the isNotShowExtent flag, obtains the window manager, and
	 * clears isClose.
	 */
	private void initOver() {
        vitriX = PreferenceUtil.getPreference(this, "vitrix", 0);
        vitriY = PreferenceUtil.getPreference(this, "vitriy", 0);
        isNotShowExtent = PreferenceUtil.getPreferenceBoolean(this, "isNotShowExtent", false);
        // A y of 0 is treated as never saved. It becomes 100 and is written back.
        if(0==vitriY) {
            vitriY = 100;
            PreferenceUtil.setPreference(getApplicationContext(), "vitriy", vitriY);
        }
        // Must be set before addOverlayView, which uses it to measure the screen and add the view.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        isClose = false;
    }

	private boolean isNotShowExtent = false;
	/**
	 * On Oreo and later, it registers a low-importance channel before the builder is used. On
	 * older versions the builder ignores the channel id.
	 */
	private NotificationCompat.Builder createNotificationBuilder(final Context context, final String notificationChannelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel channel = new NotificationChannel(
					notificationChannelId, "JALRETRA ASL",
					NotificationManager.IMPORTANCE_LOW);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		// The builder is returned without content or icon, and startMyOwnForeground fills those
		// in.
		return new NotificationCompat.Builder(
				context,
				notificationChannelId);
	}

	/**
	 * Starts a 15 s timer whose ticks do nothing. When it finishes, the sound flag is turned back
	 * on if it was off.
	 */
	private void timeoutChatheadExtent() {
		countDownTimer = new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			// Both the stored setting and the static field are updated, so readers of either see
			// the same value.
			public void onFinish() {
				if (TmpsProtocalUtils.isCurrentSoundOn == 0) {
					Log.e("123123123", "905 setIsCurrentSoundOn 1");
					TmpsProtocalUtils.setIsCurrentSoundOn(getApplicationContext(), 1);
					TmpsProtocalUtils.isCurrentSoundOn = 1;

				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * Sends the main activity's task to the back when an instance exists, then shows the overlay
	 * and resets its position through showMsg.
	 */
	private BroadcastReceiver showBubbleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isClick is set before the activity is moved, so other code that checks
			// TmpsManager.isClick sees this action as a click.
			if (TmpsMainActivity.me != null) {
				TmpsManager.isClick = true;
				TmpsMainActivity.me.moveTaskToBack(true);
			}
			chatheadView.setVisibility(View.VISIBLE);
			showMsg();
		}
	};

	/**
	 * Turns the sound flag on, writing it only when it is currently 0.
	 */
	private BroadcastReceiver soundOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TmpsProtocalUtils.isCurrentSoundOn == 0) {
				TmpsProtocalUtils.setIsCurrentSoundOn(context, 1);
				TmpsProtocalUtils.isCurrentSoundOn = 1;

			}
		}
	};

	/**
	 * Turns the sound flag off, writing it only when it is currently non-zero.
	 */
	private BroadcastReceiver soundOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TmpsProtocalUtils.isCurrentSoundOn != 0) {
				TmpsProtocalUtils.setIsCurrentSoundOn(context, 0);
				TmpsProtocalUtils.isCurrentSoundOn = 0;

			}

		}
	};

	/**
	 * On first use it stores today's date under "ngaybe". Later calls compare today with that
	 * stored date through DateUtil.
	 */
	public void checkDate() {
		String currentDate = "" ;
		// init ngay dau tien
		String ngaybe = PreferenceUtil.getPreferenceString(TmpsService.this, "ngaybe", "");
		if(StringUtility.isEmptyString(ngaybe)) {
			Calendar nd1 = Calendar.getInstance();
			ngaybe = DateUtil.convertDateToString(nd1);
			PreferenceUtil.setPreferenceString(TmpsService.this, "ngaybe", ngaybe);
		}
		// kiem tra ngay
		Calendar nd2 = Calendar.getInstance();
		currentDate = DateUtil.convertDateToString(nd2);
		// Only a returned value of exactly 2 resets isNotShowExtent and moves the stored date to
		// today. Any other value leaves both unchanged.
		int kc = DateUtil.khoangcach2ngayString(currentDate, ngaybe);

		if(kc==2) {
			isNotShowExtent = false;
			PreferenceUtil.setPreferenceBoolean(getApplicationContext(), "isNotShowExtent", isNotShowExtent);
			PreferenceUtil.setPreferenceString(TmpsService.this, "ngaybe", currentDate);

		}
	}
	/**
	 * Toggled by chathead_click. When it is false, the next click calls showMsg, and when it is
	 * true the next click calls hideMsg.
	 */
	private boolean isHide = false;

	/**
	 * Inflates a new overlay on each call and adds it to the window. Repeated calls add more
	 * views, and the static fields then point to the newest one.
	 */
	private void addOverlayView() {
		int LAYOUT_FLAG;
		// Overlay windows use TYPE_APPLICATION_OVERLAY from Oreo on and TYPE_PHONE before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		chatheadView = (RelativeLayout) layoutInflater.inflate(R.layout.chathead, null);
		rlChatHead = chatheadView.findViewById(R.id.rl_chathead);
		tvLeftFront = chatheadView.findViewById(R.id.tvLeftFront);
		tvRightFront = chatheadView.findViewById(R.id.tvRightFront);
		tvLeftBack = chatheadView.findViewById(R.id.tvLeftBack);
		tvRightBack = chatheadView.findViewById(R.id.tvRightBack);
		tvFive = chatheadView.findViewById(R.id.tv_five);

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Records the screen size in pixels. The vertical clamp on release and the snap animations
		// read it.
		szWindow.set(metrics.widthPixels, metrics.heightPixels);

		// Add the view to the window.
		paramsChatHeadExtent = new WindowManager.LayoutParams(
				(int) getResources().getDimension(R.dimen.chathead_extent_width),
				(int) getResources().getDimension(R.dimen.chathead_extent_height),
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		paramsChatHeadExtent.gravity = Gravity.TOP | Gravity.LEFT;

		paramsChatHeadExtent.x = vitriX;
		paramsChatHeadExtent.y = vitriY;

		// Both parameter sets are anchored top-left at the saved position and do not take focus,
		// so touches outside still reach the apps below. Only paramsChatHead is used to add the
		// view.
		paramsChatHead = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		paramsChatHead.gravity = Gravity.TOP | Gravity.LEFT;
		paramsChatHead.x = vitriX;
		paramsChatHead.y = vitriY;
		windowManager.addView(chatheadView, paramsChatHead);

		// Restores the dismissed state. The default false shows the overlay.
		isNotCheck = PreferenceUtil.getPreferenceBoolean(this, "isNotCheck", false);
				if (!isNotCheck) {
					chatheadView.setVisibility(View.VISIBLE);
				} else {
					chatheadView.setVisibility(View.GONE);
				}
		// Drag and move chat head using user's touch action.
		chatheadView.setOnLongClickListener(new View.OnLongClickListener() {

			// Returns false so the long click is not consumed. The long-press dismissal itself is
			// timed in the touch listener.
			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		});

		// Handles dragging, tap, double tap and long-press dismissal. It consumes every event by
		// returning true.
		chatheadView.setOnTouchListener(new View.OnTouchListener() {
			// Per-listener state shared between the down, move and up events of one gesture.
			long time_start = 0, time_end = 0;
			boolean isLongclick = false, inBounded = false;
			int remove_img_width = 0, remove_img_height = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
				int xx = (int) event.getRawX();
				int yy = (int) event.getRawY();

				switch (event.getAction()) {
					// Arms a 600 ms runnable that hides the overlay and persists the dismissed
					// state, then records where the gesture started.
					case MotionEvent.ACTION_DOWN:
						longPressHandler = new Handler();
						longPressHandler.postDelayed(() -> {
							chatheadView.setVisibility(View.GONE);
							isNotCheck = true;
							PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", true);
						}, 600);

						time_start = System.currentTimeMillis();
						x_init_cord = xx;
						y_init_cord = yy;
						x_init_margin = layoutParams.x;
						y_init_margin = layoutParams.y;

						break;

					case MotionEvent.ACTION_UP:
						// Releasing before 600 ms cancels the pending dismissal.
						longPressHandler.removeCallbacksAndMessages(null);
						isLongclick = false;
						int x_diff_move = xx - x_init_cord;
						int y_diff_move = yy - y_init_cord;

						long currentTime = Calendar.getInstance().getTimeInMillis();

						// A release counts as a tap only if the finger moved less than 5 px on
						// both axes and the press lasted under 300 ms.
						if (Math.abs(x_diff_move) < 5 && Math.abs(y_diff_move) < 5) {
							time_end = System.currentTimeMillis();
							if ((time_end - time_start < 300) && (prevtime < currentTime)) {
								// Example: taps released at 1000 and 1150 ms are 150 ms apart,
								// which is within 200. The second tap closes the voice and opens
								// the main activity, and since it sets isDouble before the first
								// tap's runnable fires at 1250 ms, the single-tap action is
								// skipped.
								if ((currentTime - prevtime) <= CLICK_ACTION_THRESHHOLD) {
									isDouble = true;
									TmpsManager.isClick = true;
									if (mTmpsManager != null) {
										mTmpsManager.closeVoice();
									}
									startMainActivity();
								} else {
									isDouble = false;
									// A lone tap waits 250 ms before toggling the message, so a
									// second tap in that time can cancel it.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isDouble) {
												chathead_click();
											}
										}
									}, 250);
								}
								// Stores the time of this tap's release so the next tap can be
								// measured against it.
								prevtime = currentTime;
							}
						}

						// Keep the chat head vertically inside the screen
						int increaseY = y_init_margin + y_diff_move;
						// The status bar is counted as 25 dp (see getStatusBarHeight), and the
						// lower bound below keeps the whole view above the screen's bottom edge.
						int statusBarHeigh = getStatusBarHeight();
						if(increaseY<0){
							increaseY = 0;
						}else if((chatheadView.getHeight()+statusBarHeigh+increaseY)>szWindow.y){
							// Example: screen height 1080, status bar 50, view height 200 gives a
							// maximum y of 830, so a drop at 900 is pulled back to 830. The x
							// position is not clamped here.
							increaseY = szWindow.y-statusBarHeigh-chatheadView.getHeight();
						}
						layoutParams.y = increaseY;
						// The clamped y is saved so the overlay reopens at the same height.
						PreferenceUtil.setPreference(getApplicationContext(), "vitriy", layoutParams.y);
						windowManager.updateViewLayout(chatheadView, layoutParams);

						inBounded = false;
						break;
					// The window follows the finger's travel from its start position, and both
					// coordinates are saved on every move.
					case MotionEvent.ACTION_MOVE:
						int x_diff = xx - x_init_cord;
						int y_diff = yy - y_init_cord;

						layoutParams.x = x_init_margin + x_diff;
						layoutParams.y = y_init_margin + y_diff;
						// Only horizontal travel cancels the long press. A purely vertical drag
						// leaves it armed, so holding for 600 ms still dismisses the overlay.
						if (x_diff != 0) {
							longPressHandler.removeCallbacksAndMessages(null);
						}

						PreferenceUtil.setPreference(getApplicationContext(), "vitrix", layoutParams.x);
						PreferenceUtil.setPreference(getApplicationContext(), "vitriy", layoutParams.y);
						windowManager.updateViewLayout(chatheadView, layoutParams);
						break;
				}
				return true;
			}
		});
	}

	private void chathead_longclick() {
		Toast.makeText(this, "chathead_longclick", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Screen size in pixels, filled in by addOverlayView.
	 */
	private Point szWindow = new Point();
	private boolean isLeft = true;

	/**
	 * Chooses the nearer side. With a width of 1920, x = 900 goes left and x = 1000 goes right.
	 */
	private void resetPosition(int x_cord_now) {
		if (x_cord_now <= szWindow.x / 2) {
			isLeft = true;
			moveToLeft(x_cord_now);
		} else {
			isLeft = false;
			moveToRight(x_cord_now);
		}
	}

	private void moveToLeft(final int current_x_cord) {
		// Distance used as the bounce amplitude. With a width of 1920 and a current x of 300, it
		// is 1620.
		final int x = szWindow.x - current_x_cord;
		// Runs for 500 ms with 5 ms ticks, so step runs from about 0 to 100 across the animation.
		new CountDownTimer(500, 5) {
			//get params of Floating Widget view
			WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

			public void onTick(long t) {
				long step = (500 - t) / 5;

				// The x starts near minus the amplitude and oscillates with decay toward 0, and
				// onFinish pins it to exactly 0.
				mParams.x = 0 - (int) bounceValue(step, x);

				windowManager.updateViewLayout(chatheadView, mParams);
			}

			public void onFinish() {
				mParams.x = 0;

				windowManager.updateViewLayout(chatheadView, mParams);
			}
		}.start();
	}

	private void moveToRight(final int current_x_cord) {
		new CountDownTimer(500, 5) {
			//get params of Floating Widget view
			WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

			public void onTick(long t) {
				long step = (500 - t) / 5;

				// Oscillates around the right edge minus the view width, and onFinish pins it
				// there.
				mParams.x = szWindow.x + (int) bounceValue(step, current_x_cord) - chatheadView.getWidth();

				windowManager.updateViewLayout(chatheadView, mParams);
			}

			public void onFinish() {
				mParams.x = szWindow.x - chatheadView.getWidth();

				windowManager.updateViewLayout(chatheadView, mParams);
			}
		}.start();
	}

	/**
	 * Alternates between showMsg and hideMsg on each single tap, and marks isClose.
	 */
	public void chathead_click() {
		isClose = true;
		if (!isHide) {
			showMsg();
			isHide = true;
		} else {
			hideMsg();
			isHide = false;
		}
	}

	public void startMainActivity() {
		Intent i = new Intent(this, TmpsMainActivity.class);
		// NEW_TASK is required to start an activity from a service context. Combined with
		// CLEAR_TASK, it replaces any existing task of that activity.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	//Bounce effect for the chat head animation
	public double bounceValue(long step, long scale) {
		// Damped cosine: at step 0 it returns scale, and at step 50 it returns about scale × 0.064
		// × cos(4), roughly −0.042 × scale. By step 100 it is near zero.
		return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
	}

	/*
	 * return statusBarHeight According ScreenSize
	 * */
	public int getStatusBarHeight() {
		// Treats the status bar as 25 dp, rounded up. At density 1.5 that gives 37.5, which rounds
		// up to 38 px.
		return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);

	}

	/**
	 * Hold the timers started by timeoutChatheadExtent and timeoutLong.
	 */
	CountDownTimer countDownTimer;
	CountDownTimer countDownTimerLong;

	/**
	 * Does nothing until the overlay exists. It resets the overlay to (0, 100) and saves that
	 * position, then turns the sound off unless isNotShowExtent is set.
	 */
	public void showMsg() {
		if (chatheadView != null) {
			paramsChatHead.gravity = Gravity.TOP | Gravity.LEFT;
			vitriX = 0;
			vitriY = 100;
			paramsChatHead.x = 0;
			paramsChatHead.y = 100;
			PreferenceUtil.setPreference(getApplicationContext(), "vitrix", paramsChatHead.x);
			PreferenceUtil.setPreference(getApplicationContext(), "vitriy", paramsChatHead.y);

			// Places the extent window just right of and below the bubble, using the view's
			// current measured size.
			paramsChatHeadExtent.x = chatheadView.getWidth();
			paramsChatHeadExtent.y = 100 + chatheadView.getHeight();
			windowManager.updateViewLayout(chatheadView, paramsChatHead);
			if (!isNotShowExtent) {
				if (TmpsProtocalUtils.isCurrentSoundOn != 0) {
					TmpsProtocalUtils.setIsCurrentSoundOn(getApplicationContext(), 0);
					TmpsProtocalUtils.isCurrentSoundOn = 0;
				}
			}
		}
	}

	/**
	 * Resets the overlay to (0, 100). If the sound was off, it turns the sound back on and opens
	 * the main activity, and otherwise it opens nothing.
	 */
	private void hideMsg() {
		if (chatheadView != null) {
			paramsChatHead.gravity = Gravity.TOP | Gravity.LEFT;
			paramsChatHead.x = 0;
			paramsChatHead.y = 100;
			PreferenceUtil.setPreference(getApplicationContext(), "vitrix", paramsChatHead.x);
			PreferenceUtil.setPreference(getApplicationContext(), "vitriy", paramsChatHead.y);

			windowManager.updateViewLayout(chatheadView, paramsChatHead);
			if (TmpsProtocalUtils.isCurrentSoundOn == 0) {
				Log.e("123123123", "886 setIsCurrentSoundOn 1");
				TmpsProtocalUtils.setIsCurrentSoundOn(getApplicationContext(), 1);
				TmpsProtocalUtils.isCurrentSoundOn = 1;
				startMainActivity();
			}
		}
	}

	/**
	 * True while the long-press timer is still ticking.
	 */
	boolean isRunningLong = false;

	private void timeoutLong() {
		// A 600 ms countdown. When it finishes, it hides the overlay and persists "isNotCheck" as
		// true.
		countDownTimerLong = new CountDownTimer(600, 0) {
			public void onTick(long millisUntilFinished) {
				isRunningLong = true;
			}

			public void onFinish() {
				isRunningLong = false;
				chatheadView.setVisibility(View.GONE);
				PreferenceUtil.setPreferenceBoolean(TmpsService.this, "isNotCheck", true);
			}
		};
		countDownTimerLong.start();
	}

	private void updateWidgets(TmpsBean tmpsBean) {

	}

	/**
	 * Converts the raw pressure with the unit in mCurrentPressureUnit. Example, raw 290: bar
	 * 290/145 gives "2.0", kPa gives 200, kg 290/10/14.5 gives "2.0", and the last branch 290/10
	 * gives 29.
	 */
	public String getPressure(float curPressure) {
		String strFormatPressure = "";
		if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_KPA==mCurrentPressureUnit) {
			// The (int) cast truncates rather than rounds, so the kPa value drops any fraction.
			strFormatPressure = ""+((int)(curPressure/145f*100));
		}else if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_BAR==mCurrentPressureUnit) {
			strFormatPressure = oneDecimalFormat.format(curPressure/145f);
		}else if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_KG==mCurrentPressureUnit) {
			strFormatPressure = oneDecimalFormat.format((float) (curPressure/10f/14.5));
		}else {
			strFormatPressure = ""+((int)(curPressure/10f));
		}
		return strFormatPressure;
	}

	public String getTemperature(int curTemperatureInt) {
		// Reads the unit preference on every call, so the result follows a change without calling
		// setTmpsInit.
		mCurrentTemperatureUnit = PreferenceUtil.getPreference(this, "tmps_temperature_key", 0);
		mCurrentStrTemperatureUnit = mCurrentTemperatureUnit==1?"℉":"℃";
		String strFormatTemperature = "";
		// Every unit subtracts an offset of 40 from the raw value. Raw 65 gives 25, and this
		// branch turns that into 25 × 1.8 + 32, formatted as "77.0".
		if(TmpsConstant.TireTempUnit.TMPS_TEMP_UNIT_SHESHIF==mCurrentTemperatureUnit) {
			strFormatTemperature = oneDecimalFormat.format((float) ((curTemperatureInt - 40) * 1.8 + 32));
		}else {
			// The other branch returns whole degrees with no decimal, so raw 65 gives "25".
			strFormatTemperature = String.valueOf(curTemperatureInt-40);
		}
		return strFormatTemperature;
	}

	/**
	 * Reads the pressure unit preference (default 1) and returns its label, caching it in
	 * mCurrentStrPressureUnit. An unrecognised index gives "Psi".
	 */
	public String getPressureUnit() {
		String pressureUnit = "" ;
		int unitIndex = PreferenceUtil.getPreference(this, "tmps_pressure_key", 1);
		if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_KG==unitIndex) {
			pressureUnit = "Kg";
		}else if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_KPA==unitIndex) {
			pressureUnit = "Kpa";
		}else if(TmpsConstant.TmpsInd.TMPS_PRESSURE_UNIT_BAR==unitIndex) {
			pressureUnit = "Bar";
		}else {
			pressureUnit = "Psi";
		}
		mCurrentStrPressureUnit = pressureUnit;
		return pressureUnit ;
	}

	/**
	 * Refreshes both unit indexes and labels from preferences. The pressure label maps 3 to Kg, 2
	 * to Kpa, 1 to Bar and anything else to Psi. The temperature label is ℉ only for 1.
	 */
	private void setTmpsInit() {
		mCurrentPressureUnit = PreferenceUtil.getPreference(this, "tmps_pressure_key", 1);
		mCurrentTemperatureUnit = PreferenceUtil.getPreference(this, "tmps_temperature_key", 0);
		mCurrentStrPressureUnit = 3==mCurrentPressureUnit?"Kg":
				2==mCurrentPressureUnit?"Kpa":1==mCurrentPressureUnit?"Bar":"Psi";
		mCurrentStrTemperatureUnit = mCurrentTemperatureUnit==1?"℉":"℃";
	}

	@Override
	public void onDestroy() {
        // Killing the list drops every client callback. It is then set to null, which
        // notifyCallback checks.
        if(null!=mRemoteCallbackList) {
            mRemoteCallbackList.kill();
            mRemoteCallbackList = null;
        }

        // The worker is released before the manager and both are set to null. After that, the
        // listener's null check drops any chunk still delivered.
        if(null!=mUartWorker) {
            mUartWorker.release();
            mUartWorker=null;
        }
        if(null!=mTmpsManager) {
            mTmpsManager.release();
            mTmpsManager = null;
        }
        mProtocal = null;
        // The overlay is removed only if it is attached, since it may never have been added when
        // the link was closed.
        if (chatheadView != null && chatheadView.isAttachedToWindow()) {
            windowManager.removeView(chatheadView);
        }
		// Tells each detected launcher to switch its widget off, so it does not keep showing stale
		// values.
		try{
			if(!listLauncher.isEmpty())
			for (String s : listLauncher) {
				sendBroadcastOnOffToLauncher(this, s, false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Targets the Restarter receiver, which is meant to start the service again.
		Intent broadcastIntent = new Intent(this, Restarter.class);

		try {
			// Any failure to create the PendingIntent or set the alarm falls to the catch, which
			// sends the restart broadcast immediately instead.
			PendingIntent restartService = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Log.e("123123123", "onDestroy");
				AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
				// An exact wake-up alarm fires the restart broadcast five seconds after
				// destruction.
				alarmService.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, restartService);
			} else {
				Log.e("123123123", "onDestroy2");
				sendBroadcast(broadcastIntent);
			}

		} catch (Exception e) {
			// Fallback: restart at once instead of waiting for the alarm.
			Log.e("123123123", "onDestroy3 " + e.toString());
			sendBroadcast(broadcastIntent);
		}

    }

	/**
	 * Runs when the user removes the app's task. It switches off launcher widgets and schedules
	 * the same five-second restart as onDestroy.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		try{
			if(!listLauncher.isEmpty())
			for (String s : listLauncher) {
				sendBroadcastOnOffToLauncher(this, s, false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		Intent broadcastIntent = new Intent(this, Restarter.class);

		try {
			// Uses the same request code and intent as onDestroy, so both schedule the same
			// broadcast to Restarter.
			PendingIntent restartService = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Log.e("123123123", "onTaskRemoved");
				AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmService.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, restartService);
			} else {
				Log.e("123123123", "onTaskRemoved2");
				sendBroadcast(broadcastIntent);
			}

		} catch (Exception e) {
			Log.e("123123123", "onTaskRemoved3 " + e.toString());
			sendBroadcast(broadcastIntent);
		}

		// The superclass call comes last, after the restart has been scheduled.
		super.onTaskRemoved(rootIntent);
	}
}
