/*
 * Shows a live tire-pressure dashboard for four tires plus a fifth, fed by TmpsController updates.
 * Each new TmpsBean is stored in mTmpsBean, and a short thread posts MSG_TMPS_INFO to mHandler.
 * The handler formats readings through getTemperature and getPressure, then recolors each tire
 * from its alarm flags via setTireDefault, setTireHigh, setTireTempHigh and setTireLow. onResume
 * loads sound and unit preferences, resets the panels through setTmpsInit and starts a
 * DisconnectWatcher that polls USBTmpsCommunication.linkLossState once a second, posting 0x02 to
 * blank the readings on link loss. USB broadcast receivers registered in onCreateView and removed
 * in onDestroyView swap the status icon, while toolbar clicks switch language, toggle sound or
 * open other TmpsMainActivity screens.
 */
package com.torlator.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.jalretra.gttirepressure.base.retrofit.ApiService;
import com.jalretra.gttirepressure.common.LocaleHelper;
import com.torlator.connect.service.TmpsController;
import com.torlator.service.TmpsProtocalUtils;
import com.torlator.service.USBTmpsCommunication;
import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsFeature;

import java.text.DecimalFormat;

/**
 * Serves as its own click listener for the toolbar icons; onClick dispatches on the view id.
 */
public class MonitorFragment extends AbsBaseFragment implements View.OnClickListener {
    /**
     * Formats converted readings with one decimal place; created in onCreate, so getTemperature
     * and getPressure depend on onCreate having run.
     */
    DecimalFormat df;
    private TmpsMainActivity parentActivity;
    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_STORAGE_PERMISSION = 1;

    /**
     * Cleared in onPause and set in onResume; volatile so the DisconnectWatcher thread sees the
     * change and leaves its loop.
     */
    private volatile Boolean isRun = true;
    /**
     * The watcher started by the latest onResume; an older watcher compares itself with this
     * reference and stops at its next check once it has been replaced.
     */
    private volatile DisconnectWatcher mDisconnectWatcher;
    private ConstraintLayout rootView;
    private ImageView ivTireTopLeftBattery, ivTireTopLeft, ivTireBottomLeft, ivTireTopRight, ivTireTopRightBattery, ivTireBottomRight, ivCar;
    private ImageView ivTopLeftTemp, ivTopRightTemp, ivBottomLeftTemp, ivBottomRightTemp;
    private ImageView ivStatus, ivSpeaker, ivFiveLowPressure, ivLeftFrontLowPressure, ivRightFrontLowPressure, ivLeftBackLowPressure, ivRightBackLowPressure,
            ivTireBottomRightBattery, ivTireBottomLeftBattery;

    private TextView tvFiveTemperature, tvFivePressure, tvLeftBackLowPressure, tvLeftFrontLowPressure, tvRightFrontLowPressure, tvRightBackLowPressure, tvRightBackTemperature, tvRightBackPressure,
            tvLeftBackPressure, tvLeftFrontPressure, tvRightFrontPressure, tvFivePressureUnit;
    private View ivKhopLop, ivDaoLop, ivSetting, ivLanguage, viewLeftFrontLowPressure, viewRightFrontLowPressure, viewLeftBackLowPressure, viewRightBackLowPressure;
    private TextView tvLeftFrontTemperature, tvRightFrontTemperature, tvLeftBackTemperature;
    private TextView tvRightFrontPressureUnit, tvLeftBackPressureUnit, tvLeftFrontPressureUnit, tvRightBackPressureUnit;
    ViewGroup viewGroup;
    /**
     * Message id for a new reading; 0x02, used without a name, is the message that blanks all
     * readings after link loss.
     */
    private static final int MSG_TMPS_INFO = 0x01;
    /**
     * Static, so shared by every instance of this fragment; 0 shows the sound-on icon and 1 the
     * sound-off icon, reloaded from "tmps_sound_key" on each resume and flipped by the speaker
     * button.
     */
    private static int isCurrentSoundOn;


    /**
     * Obtained in onCreate and replaced by the controller handed to completeDeviceConnectService.
     */
    protected TmpsController mTmpsController;
    /**
     * Null until completeDeviceConnectService runs, which is why the other uses check it first.
     */
    protected TmpsFeature mTmpsFeature;
    /**
     * Latest snapshot from the listener; written on the listener's thread and read by mHandler
     * when the message is handled, so the handler shows whichever bean is current at that moment.
     */
    private TmpsBean mTmpsBean;

    /**
     * Pressure unit code as labelled by setTmpsInit: 0 Psi, 1 Bar, 2 Kpa, 3 Kg; onResume loads it
     * with default 1.
     */
    int mCurrentPressureUnit = 0;
    String mCurrentStrPressureUnit = "";
    String mCurrentStrTemperatureUnit = "";
    /**
     * Temperature unit code: 1 means Fahrenheit, any other value Celsius; onResume loads it with
     * default 0.
     */
    int mCurrentTemperatureUnit = 0;

    /**
     * Read from resources in init: the alarm color marks high pressure, high temperature and any
     * fifth-tire flag, the alarm-low color marks low pressure, and the normal color is used
     * otherwise.
     */
    int mAlarmColor, mNormalColor, mAlarmLowColor;
    private String[] mAlartInfoArray;
    ApiService mService;


    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that constructs the fragment; worker threads only post ids here and all view changes happen
     * in this method.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            // Requests the device id on every message; the result is not stored and a remote
            // failure is only printed.
            try {
                if (mTmpsFeature != null)
                    mTmpsFeature.getDeviceId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            switch (msgId) {
                case MSG_TMPS_INFO:
                    // The index argument picks the tire's temperature icon in getTempImageView: 0
                    // left front, 1 right front, 2 left back, 3 right back, and 4 for the fifth
                    // tire, which has no icon.
                    tvLeftFrontTemperature.setText(getTemperature(mTmpsBean.getmLeftFrontTemp(), 0));
                    tvLeftFrontPressure.setText(getPressure(mTmpsBean.getmLeftFrontPressure()));

                    tvLeftBackTemperature.setText(getTemperature(mTmpsBean.getmLeftBackTemp(), 2));
                    tvLeftBackPressure.setText(getPressure(mTmpsBean.getmLeftBackPressure()));

                    tvRightFrontTemperature.setText(getTemperature(mTmpsBean.getmRightFrontTemp(), 1));
                    tvRightFrontPressure.setText(getPressure(mTmpsBean.getmRightFrontPressure()));

                    tvRightBackTemperature.setText(getTemperature(mTmpsBean.getmRightBackntTemp(), 3));
                    tvRightBackPressure.setText(getPressure(mTmpsBean.getmRightBackntPressure()));

                    tvFiveTemperature.setText(getTemperature(mTmpsBean.getmFiveTemp(), 4));
                    tvFivePressure.setText(getPressure(mTmpsBean.getmFivePressure()));
                    /* LEFT FRONT */
                    if (mTmpsBean.getmLeftFrontFastleak() == 1 || mTmpsBean.getmLeftFrontSlowleak() == 1 || mTmpsBean.getmLeftFrontLossEffects() == 1
                            || mTmpsBean.getmLeftFrontLowPower() == 1 || mTmpsBean.getmLeftFrontHighPressure() == 1 || mTmpsBean.getmLeftFrontLowPressure() == 1
                            || mTmpsBean.getmLeftFrontHighTemperature() == 1) {
                        // Any of the seven flags equal to 1 gives the warning tire image; the
                        // panel is then cleared by setTireDefault and rebuilt from the specific
                        // flags. Fast leak, slow leak and loss-effects flags change only the tire
                        // image and leave the panel hidden.
                        ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left_warning));
                        setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
                        // Each later call overwrites the panel's icon, text and colors, so with
                        // several flags set the last one wins: low pressure over high pressure
                        // over high temperature. Example: high temperature and low pressure both 1
                        // shows only the low-pressure message in the low color.
                        if (mTmpsBean.getmLeftFrontHighTemperature() == 1)
                            setTireTempHigh(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                        if (mTmpsBean.getmLeftFrontHighPressure() == 1)
                            setTireHigh(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                        // Low power only shows the battery icon and never touches the panel, so it
                        // combines with any other warning.
                        if (mTmpsBean.getmLeftFrontLowPower() == 1) {
                            ivTireTopLeftBattery.setVisibility(View.VISIBLE);
                        }
                        if (mTmpsBean.getmLeftFrontLowPressure() == 1) {
                            setTireLow(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                            // Low pressure replaces the generic warning image set above with its
                            // own.
                            ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left_warning_low));
                        }

                    } else {
                        // No flag set: normal tire image, normal colors, panel and battery icon
                        // hidden.
                        ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left));
                        setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
                    }


                    /* RIGHT FRONT*/
                    if (mTmpsBean.getmRightFrontFastleak() == 1 || mTmpsBean.getmRightFrontSlowleak() == 1 || mTmpsBean.getmRightFrontLossEffects() == 1
                            || mTmpsBean.getmRightFrontLowPower() == 1 || mTmpsBean.getmRightFrontHighPressure() == 1 || mTmpsBean.getmRightFrontLowPressure() == 1
                            || mTmpsBean.getmRightFrontHighTemperature() == 1) {
                        // Same rules as the left front tire; the low-power check sits earlier
                        // here, but it only affects the battery icon, so the winning order of the
                        // panel messages is unchanged.
                        ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right_warning));
                        setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
                        if (mTmpsBean.getmRightFrontHighTemperature() == 1)
                            setTireTempHigh(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                        if (mTmpsBean.getmRightFrontLowPower() == 1) {
                            ivTireTopRightBattery.setVisibility(View.VISIBLE);
                        }
                        if (mTmpsBean.getmRightFrontHighPressure() == 1)
                            setTireHigh(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                        if (mTmpsBean.getmRightFrontLowPressure() == 1) {
                            setTireLow(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                            ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right_warning_low));
                        }

                    } else {
                        ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right));
                        setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
                    }

                    /* RIGHT BACK*/
                    if (mTmpsBean.getmRightBackntFastleak() == 1 || mTmpsBean.getmRightBackntSlowleak() == 1 || mTmpsBean.getmRightBackntLossEffects() == 1
                            || mTmpsBean.getmRightBackntLowPower() == 1 || mTmpsBean.getmRightBackntHighPressure() == 1 || mTmpsBean.getmRightBackntLowPressure() == 1
                            || mTmpsBean.getmRightBackntHighTemperature() == 1) {
                        // Same flag handling for the right back tire.
                        ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right_warning));
                        setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
                        if (mTmpsBean.getmRightBackntHighTemperature() == 1)
                            setTireTempHigh(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);
                        if (mTmpsBean.getmRightBackntLowPower() == 1) {
                            ivTireBottomRightBattery.setVisibility(View.VISIBLE);
                        }
                        if (mTmpsBean.getmRightBackntHighPressure() == 1)
                            setTireHigh(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);
                        if (mTmpsBean.getmRightBackntLowPressure() == 1) {
                            setTireLow(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);
                            ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right_warning_low));
                        }

                    } else {
                        ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right));
                        setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
                    }


                    /* LEFT BACK*/
                    if (mTmpsBean.getmLeftBackFastleak() == 1 || mTmpsBean.getmLeftBackSlowleak() == 1 || mTmpsBean.getmLeftBackLossEffects() == 1
                            || mTmpsBean.getmLeftBackLowPower() == 1 || mTmpsBean.getmLeftBackHighPressure() == 1 || mTmpsBean.getmLeftBackLowPressure() == 1
                            || mTmpsBean.getmLeftBackHighTemperature() == 1) {
                        // Same flag handling for the left back tire.
                        ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left_warning));
                        setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);
                        if (mTmpsBean.getmLeftBackHighTemperature() == 1)
                            setTireTempHigh(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);
                        if (mTmpsBean.getmLeftBackLowPower() == 1) {
                            ivTireBottomLeftBattery.setVisibility(View.VISIBLE);
                        }
                        // The call two lines down is still the body of this if; the blank lines do
                        // not end it.
                        if (mTmpsBean.getmLeftBackHighPressure() == 1)

                            setTireHigh(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);

                        if (mTmpsBean.getmLeftBackLowPressure() == 1) {
                            setTireLow(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);
                            ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left_warning_low));
                        }

                    } else {
                        ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left));
                        setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);
                    }

                    /* 5 */
                    if (mTmpsBean.getmFiveFastleak() == 1 || mTmpsBean.getmFiveSlowleak() == 1 || mTmpsBean.getmFiveLossEffects() == 1
                            || mTmpsBean.getmFiveLowPower() == 1 || mTmpsBean.getmFiveHighPressure() == 1 || mTmpsBean.getmFiveLowPressure() == 1
                            || mTmpsBean.getmFiveHighTemperature() == 1) {
                        // The fifth tire has no panel or battery icon: any flag shows one warning
                        // icon and turns both readings to the alarm color, whichever flag it is.
                        ivFiveLowPressure.setVisibility(View.VISIBLE);
                        tvFivePressure.setTextColor(mAlarmColor);
                        tvFiveTemperature.setTextColor(mAlarmColor);
                    } else {
                        ivFiveLowPressure.setVisibility(View.GONE);
                        tvFivePressure.setTextColor(mNormalColor);
                        tvFiveTemperature.setTextColor(mNormalColor);
                    }
                    break;

                case 0x02:
                    // Link-loss reset: readings are drawn from raw 0, which getTemperature shows
                    // as "-40" in Celsius or "-40.0" in Fahrenheit and getPressure as "0" or
                    // "0.0". All panels, colors and icons then return to normal.
                    tvLeftFrontTemperature.setText(getTemperature(0, 0));
                    tvLeftFrontPressure.setText(getPressure(0f));

                    tvLeftBackTemperature.setText(getTemperature(0, 2));
                    tvLeftBackPressure.setText(getPressure(0f));

                    tvRightFrontTemperature.setText(getTemperature(0, 1));
                    tvRightFrontPressure.setText(getPressure(0f));

                    tvRightBackTemperature.setText(getTemperature(0, 3));
                    tvRightBackPressure.setText(getPressure(0f));

                    tvFiveTemperature.setText(getTemperature(0, 4));
                    tvFivePressure.setText(getPressure(0f));

                    setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
                    setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
                    setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
                    setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);

                    ivFiveLowPressure.setVisibility(View.GONE);
                    tvFivePressure.setTextColor(mNormalColor);
                    tvFiveTemperature.setTextColor(mNormalColor);

                    // Tire images are reset here directly because setTireDefault handles only
                    // colors, the panel and the battery icon.
                    ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right));
                    ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left));
                    ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left));
                    ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right));


                    break;
            }
        }
    };

    /**
     * Empty public constructor, which the Android framework uses when it recreates the fragment.
     */
    public MonitorFragment() {


    }

    /**
     * Shows the low-pressure panel: pressure and temperature in the low color, and the panel
     * visible with the low icon and message. The parameter names say left front, but every tire
     * passes its own views.
     */
    private void setTireLow(View viewLeftFrontLowPressure, ImageView ivTireLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView
            tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmLowColor);
        tvFrontTemperature.setTextColor(mAlarmLowColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivTireLowPressure.setImageDrawable(ivTireLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_low));
        tvLeftFrontLowPressure.setTextColor(mAlarmLowColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_low_pressure);

    }

    /**
     * Same as setTireLow but with the alarm color, the high icon and the high-pressure message.
     */
    private void setTireHigh(View viewLeftFrontLowPressure, ImageView ivTireLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView
            tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmColor);
        tvFrontTemperature.setTextColor(mAlarmColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivTireLowPressure.setImageDrawable(ivTireLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_high));
        tvLeftFrontLowPressure.setTextColor(mAlarmColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_sensor_high_pressure);

    }

    /**
     * High-temperature variant in the same panel, so a later setTireHigh or setTireLow in the same
     * pass replaces its icon and text.
     */
    private void setTireTempHigh(View viewLeftFrontLowPressure, ImageView ivTireLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView
            tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmColor);
        tvFrontTemperature.setTextColor(mAlarmColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivTireLowPressure.setImageDrawable(ivTireLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_temp));
        tvLeftFrontLowPressure.setTextColor(mAlarmColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_sensor_high_temp);
    }

    /**
     * Returns one tire to normal: both readings in the normal color, and panel and battery icon
     * hidden. It runs before the flag checks, so a cleared flag leaves no stale warning behind.
     */
    private void setTireDefault(View viewLeftFrontLowPressure, ImageView ivTireTopLeftBattery, TextView tvFrontPressure, TextView tvFrontTemperature) {
        tvFrontPressure.setTextColor(mNormalColor);
        tvFrontTemperature.setTextColor(mNormalColor);
        viewLeftFrontLowPressure.setVisibility(View.GONE);
        ivTireTopLeftBattery.setVisibility(View.GONE);

    }

    /**
     * Stores the bean first, then starts a new thread that posts MSG_TMPS_INFO, so the view work
     * happens on mHandler's thread and not on the caller's.
     */
    private TmpsController.ITmpsInfoListener mTmpsInfoListener = new TmpsController.ITmpsInfoListener() {
        @Override
        public void onSetTmpsInfo(TmpsBean tmpsBean) {
            mTmpsBean = tmpsBean;
            new Thread(new SyncRunnable(MSG_TMPS_INFO)).start();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the controller and registers the reading listener on it before any view exists.
        mTmpsController = TmpsController.getInstance(getActivity());
        mTmpsController.setTmpsInfoListener(mTmpsInfoListener);
        df = new DecimalFormat("0.0");
        mAlartInfoArray = getResources().getStringArray(R.array.alarm_info_types);

        // Asks for storage read permission at creation when it is not held; the context is cast to
        // Activity, so the fragment must be attached to an Activity here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) (getContext()), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array comes from an interrupted request; both that case and a denial
        // send the user to the app's settings page.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                openAppSettings();
            }
        }
    }

    private void openAppSettings() {
        // Opens the system details screen for this package, built as a "package:" URI from the
        // package name, where permissions can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Landscape and undefined orientations share fragment_monitor and only portrait uses the
        // portrait layout, so both layouts must define the view ids that init looks up.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.fragment_monitor, container, false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.fragment_monitor_portrait, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_monitor, container, false);
        }
        // Kept so the language toggle can pass it to LocaleHelper.refreshResource.
        viewGroup = container;
        parentActivity = (TmpsMainActivity) getActivity();
        // Receivers are matched by action string only; they are registered on each view creation
        // and removed in onDestroyView, keeping one registration per created view.
        parentActivity.registerReceiver(receiverConnected, new IntentFilter("USB_CONNECTED"));
        parentActivity.registerReceiver(receiverDisconnected, new IntentFilter("USB_DISCONNECTED"));
        // Must run before any broadcast or message touches the view fields it assigns.
        init(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parentActivity.unregisterReceiver(receiverConnected);
        parentActivity.unregisterReceiver(receiverDisconnected);
    }

    private void init(View view) {
        rootView = view.findViewById(R.id.rootView);
        ivLanguage = view.findViewById(R.id.iv_language);
        ivKhopLop = view.findViewById(R.id.iv_khoplop);
        ivDaoLop = view.findViewById(R.id.iv_daolop);
        ivSetting = view.findViewById(R.id.iv_setting);
        ivSpeaker = view.findViewById(R.id.iv_speaker);
        ivStatus = view.findViewById(R.id.ivStatus);
        ivTireTopLeft = view.findViewById(R.id.ivTireTopLeft);
        ivTireTopLeftBattery = view.findViewById(R.id.ivTireTopLeftBattery);
        ivTireTopRight = view.findViewById(R.id.ivTireTopRight);
        ivTireTopRightBattery = view.findViewById(R.id.ivTireTopRightBattery);
        ivTireBottomLeft = view.findViewById(R.id.ivTireBottomLeft);
        ivTireBottomLeftBattery = view.findViewById(R.id.ivTireBottomLeftBattery);
        ivTireBottomRight = view.findViewById(R.id.ivTireBottomRight);
        ivTireBottomRightBattery = view.findViewById(R.id.ivTireBottomRightBattery);
        ivTopLeftTemp = view.findViewById(R.id.ivTopLeftTemp);
        ivTopRightTemp = view.findViewById(R.id.ivTopRightTemp);
        ivBottomLeftTemp = view.findViewById(R.id.ivBottomLeftTemp);
        ivBottomRightTemp = view.findViewById(R.id.ivBottomRightTemp);

        // Each tire has a warning panel, its icon and its message text, which the setTire helpers
        // show, hide and recolor.
        viewLeftFrontLowPressure = view.findViewById(R.id.linear_left_front_low_pressure);// bảng cảnh báo
        tvLeftFrontLowPressure = view.findViewById(R.id.tv_left_front_low_pressure);
        ivLeftFrontLowPressure = view.findViewById(R.id.iv_left_front_low_pressure);

        tvLeftFrontTemperature = view.findViewById(R.id.tv_left_front_temperature);
        tvLeftFrontPressure = view.findViewById(R.id.tv_left_front_pressure);
        tvLeftFrontPressureUnit = view.findViewById(R.id.tv_left_front_pressure_unit);

        viewLeftBackLowPressure = view.findViewById(R.id.linear_left_back_low_pressure);// bảng cảnh báo
        tvLeftBackLowPressure = view.findViewById(R.id.tv_left_back_low_pressure);
        ivLeftBackLowPressure = view.findViewById(R.id.iv_left_back_low_pressure);
        tvLeftBackTemperature = view.findViewById(R.id.tv_left_back_temperature);
        tvLeftBackPressure = view.findViewById(R.id.tv_left_back_pressure);
        tvLeftBackPressureUnit = view.findViewById(R.id.tv_left_back_pressure_unit);

        viewRightFrontLowPressure = view.findViewById(R.id.linear_right_front_low_pressure);// bảng cảnh báo
        tvRightFrontLowPressure = view.findViewById(R.id.tv_right_front_low_pressure);
        ivRightFrontLowPressure = view.findViewById(R.id.iv_right_front_low_pressure);
        tvRightFrontTemperature = view.findViewById(R.id.tv_right_front_temperature);
        tvRightFrontPressure = view.findViewById(R.id.tv_right_front_pressure);
        tvRightFrontPressureUnit = view.findViewById(R.id.tv_right_front_pressure_unit);

        viewRightBackLowPressure = view.findViewById(R.id.linear_right_back_low_pressure);// bảng cảnh báo
        tvRightBackLowPressure = view.findViewById(R.id.tv_right_back_low_pressure);
        ivRightBackLowPressure = view.findViewById(R.id.iv_right_back_low_pressure);
        tvRightBackTemperature = view.findViewById(R.id.tv_right_back_temperature);
        tvRightBackPressure = view.findViewById(R.id.tv_right_back_pressure);
        tvRightBackPressureUnit = view.findViewById(R.id.tv_right_back_pressure_unit);

        ivFiveLowPressure = view.findViewById(R.id.iv_five_low_pressure);
        tvFiveTemperature = view.findViewById(R.id.tv_five_temperature);
        tvFivePressure = view.findViewById(R.id.tv_five_pressure);
        tvFivePressureUnit = view.findViewById(R.id.tv_five_pressure_unit);

        ivCar = view.findViewById(R.id.iv_car);
        // Guidelines that init repositions when getMazda() returns true.
        Guideline topGuideline = view.findViewById(R.id.guideline8);
        Guideline bottomGuideline = view.findViewById(R.id.guideline9);

        // Colors are read here, so they take their values only once a view has been created.
        mAlarmColor = getActivity().getResources().getColor(R.color.tmps_all_text_blue_red);
        mAlarmLowColor = getActivity().getResources().getColor(R.color.tmps_all_text_blue_blue);
        mNormalColor = getActivity().getResources().getColor(R.color.tmps_monitor_while_color);


        ivKhopLop.setOnClickListener(this);
        ivDaoLop.setOnClickListener(this);
        ivSpeaker.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivLanguage.setOnClickListener(this);
        // When getMazda() returns true, the guidelines move to 43% and 57% of the layout.
        if (getMazda()) {
            topGuideline.setGuidelinePercent(0.43f);
            bottomGuideline.setGuidelinePercent(0.57f);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_language:
                // Toggles between "vi" and "en"; a missing preference counts as "vi", so the first
                // tap switches to "en", and any stored value other than "vi" switches to "vi".
                String language = PreferenceUtil.getPreferenceString(parentActivity, "tmps_language_key", "vi");
                if (language.equals("vi")) {
                    LocaleHelper.setLocale(view.getContext(), "en", true);
                } else {
                    LocaleHelper.setLocale(view.getContext(), "vi", true);
                }
                // Asks LocaleHelper to refresh the container's views with the new locale.
                LocaleHelper.refreshResource(viewGroup, view.getContext());
                break;
            case R.id.iv_setting:
                // Navigation to the other screens is delegated to TmpsMainActivity.
                parentActivity.addToSettingFragment(false);
                break;
            case R.id.iv_daolop:
                parentActivity.addToExchangeFragment(false);
                break;
            case R.id.iv_khoplop:
                parentActivity.addToStudyFragment(false);
                break;
            case R.id.iv_speaker:
                // Flips the shared flag, passes the new value to TmpsProtocalUtils and swaps the
                // icon; the icon shows the state after the tap, so 1 shows sound-off.
                if (isCurrentSoundOn == 0) {
                    TmpsProtocalUtils.setIsCurrentSoundOn(view.getContext(), 1);
                    isCurrentSoundOn = 1;
                    ivSpeaker.setImageResource(R.drawable.ic_sound_off);
                } else {
                    TmpsProtocalUtils.setIsCurrentSoundOn(view.getContext(), 0);
                    isCurrentSoundOn = 0;
                    ivSpeaker.setImageResource(R.drawable.ic_sound_on);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so the speaker icon follows the stored preference.
        isCurrentSoundOn = PreferenceUtil.getPreference(getActivity(), "tmps_sound_key", 0);
        if (isCurrentSoundOn == 0) {
            ivSpeaker.setImageResource(R.drawable.ic_sound_on);
        } else {
            ivSpeaker.setImageResource(R.drawable.ic_sound_off);
        }
        // Sets the initial status from the current USB state; later changes arrive through the two
        // receivers.
        if (USBTmpsCommunication.isOpen()) {
            ivStatus.setImageResource(R.drawable.ic_connected);
        } else {
            ivStatus.setImageResource(R.drawable.ic_disconnect);
        }
        // Requests current readings only if completeDeviceConnectService has already supplied the
        // feature.
        try {
            if (mTmpsFeature != null)
                mTmpsFeature.getCurrentTempsInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Units are read before setTmpsInit labels them; getTemperature and getPressure also read
        // these fields on every message.
        mCurrentPressureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_pressure_key", 1);
        mCurrentTemperatureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_temperature_key", 0);

        setTmpsInit();
        // isRun is set before the new watcher starts so it does not exit at once; replacing
        // mDisconnectWatcher makes any watcher from an earlier resume stop at its next check.
        isRun = true;
        mDisconnectWatcher = new DisconnectWatcher();
        mDisconnectWatcher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watcher notices this at its next one-second check and ends its loop.
        isRun = false;

    }

    private void setTmpsInit() {
        // Maps the code to its label: 3 Kg, 2 Kpa, 1 Bar, and anything else Psi, including the
        // field's initial 0.
        if (mCurrentPressureUnit == 3)
            mCurrentStrPressureUnit = "Kg";
        else if (mCurrentPressureUnit == 2)
            mCurrentStrPressureUnit = "Kpa";
        else if (mCurrentPressureUnit == 1)
            mCurrentStrPressureUnit = "Bar";
        else
            mCurrentStrPressureUnit = "Psi";

        // Code 1 gives ℉; any other code gives ℃.
        if (mCurrentTemperatureUnit == 1) {
            mCurrentStrTemperatureUnit = "℉";
        } else {
            mCurrentStrTemperatureUnit = "℃";
        }

        tvLeftFrontPressureUnit.setText(mCurrentStrPressureUnit);
        tvLeftBackPressureUnit.setText(mCurrentStrPressureUnit);
        tvRightFrontPressureUnit.setText(mCurrentStrPressureUnit);
        tvRightBackPressureUnit.setText(mCurrentStrPressureUnit);
        tvFivePressureUnit.setText(mCurrentStrPressureUnit);

        // Clears every tire's panel so warnings from before a pause are not shown before the next
        // reading; tire images are left as they are.
        setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
        setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
        setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
        setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);

        ivFiveLowPressure.setVisibility(View.GONE);
        tvFivePressure.setTextColor(mNormalColor);
        tvFiveTemperature.setTextColor(mNormalColor);

    }

    @Override
    public void completeDeviceConnectService(TmpsController tmpsController) {
        // Takes the feature from the connected controller and requests the current readings and
        // device id at once; a remote failure is only printed and mTmpsFeature stays set.
        mTmpsController = tmpsController;
        mTmpsFeature = mTmpsController.getFeature();

        try {
            mTmpsFeature.getCurrentTempsInfo();

            mTmpsFeature.getDeviceId();
        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }

    /**
     * Raw temperature carries an offset of 40: raw 65 gives "25" in Celsius, or 1.8 × 25 + 32 =
     * "77.0" in Fahrenheit. For indexes 0 to 3, the unit is shown by switching that tire's icon to
     * the ℃ or ℉ image. For index 4, or when the layout lacks the icon, two spaces and the unit
     * text are appended instead, as in "25  ℃".
     */
    public String getTemperature(int tempInXLSpeed, int index) {
        String temperatureStr = "";
        if (1 == mCurrentTemperatureUnit) {
            temperatureStr = df.format((float) (1.8 * (tempInXLSpeed - 40) + 32));
            if (getTempImageView(index) == null) {
                temperatureStr += "  " + mCurrentStrTemperatureUnit;
            } else {
                getTempImageView(index).setImageDrawable(getTempImageView(index).getContext().getResources().getDrawable(R.drawable.ic_temp_f));
            }
        } else {
            // Celsius is built by string concatenation of an int, so it has no decimal place,
            // unlike the Fahrenheit branch.
            temperatureStr += (tempInXLSpeed - 40);
            if (getTempImageView(index) == null) {
                temperatureStr += "  " + mCurrentStrTemperatureUnit;
            } else {
                getTempImageView(index).setImageDrawable(getTempImageView(index).getContext().getResources().getDrawable(R.drawable.ic_temp_c));
            }
        }
        return temperatureStr;
    }

    /**
     * Index 4, like any other value outside 0 to 3, yields null, which getTemperature treats as
     * "append unit text".
     */
    private ImageView getTempImageView(int index) {
        switch (index) {
            case 0:
                return ivTopLeftTemp;
            case 1:
                return ivTopRightTemp;
            case 2:
                return ivBottomLeftTemp;
            case 3:
                return ivBottomRightTemp;
        }
        return null;
    }

    /**
     * Traced for raw 290: code 1 gives 290 / 145 = "2.0", code 2 gives 2.0 × 100 = "200", code 3
     * gives 29 / 14.5 = "2.0", and any other code gives 290 / 10 = "29". The df branches round to
     * one decimal, while the int branches truncate, so raw 295 gives "29", not "30".
     */
    public String getPressure(float pressureInXLSpeed) {
        String pressureStr = "";
        if (2 == mCurrentPressureUnit) {
            // Float division followed by an int cast that truncates toward zero: raw 291 gives
            // 200.68… and so "200".
            pressureStr += (int) (pressureInXLSpeed / 145 * 100);
        } else if (1 == mCurrentPressureUnit) {
            pressureStr = df.format(pressureInXLSpeed / 145);
        } else if (3 == mCurrentPressureUnit) {
            pressureStr = df.format((float) ((pressureInXLSpeed / 10) / 14.5));
        } else {
            pressureStr += (int) (pressureInXLSpeed / 10);
        }
        return pressureStr;
    }

    private void checkActive() {
    }

    /**
     * Posts one message id to mHandler from a short-lived thread; only MSG_TMPS_INFO and 0x02 are
     * forwarded, and any other id is dropped. The lock is taken on this runnable instance.
     */
    public class SyncRunnable implements Runnable {
        private int what = 0;

        public SyncRunnable(int what) {
            this.what = what;
        }


        @Override
        public void run() {
            synchronized (this) {
                if (what == MSG_TMPS_INFO) {
                    mHandler.sendEmptyMessage(MSG_TMPS_INFO);
                } else if (what == 0x02) {
                    mHandler.sendEmptyMessage(0x02);
                }
            }
        }
    }

    /**
     * onReceive runs on the main thread for receivers registered without a handler, so the status
     * icon can be set directly.
     */
    private BroadcastReceiver receiverConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ivStatus.setImageResource(R.drawable.ic_connected);

        }
    };
    private BroadcastReceiver receiverDisconnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ivStatus.setImageResource(R.drawable.ic_disconnect);
        }
    };

    /**
     * Polls once a second while isRun is true and it is still the current watcher. A linkLossState
     * of 2 triggers the 0x02 reset and is then set to -1, so each loss is reported once until the
     * state becomes 2 again.
     */
    private class DisconnectWatcher extends Thread {
        public void run() {
            super.run();
            while (isRun && mDisconnectWatcher == this) {
                if (USBTmpsCommunication.linkLossState == 2) {
                    new Thread(new SyncRunnable(0x02)).start();
                    USBTmpsCommunication.linkLossState = -1;
                }
                try {
                    // The one-second sleep sets both the detection delay and how long the thread
                    // can outlive onPause; an interrupt is printed and polling continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
