/*
 * Shows live readings for four tires and a fifth sensor from a tire pressure monitor, and lets the
 * user switch sound, language and other screens. Readings arrive through the controller listener
 * registered in onCreate, which stores the latest bean and starts a short thread that posts
 * MSG_TMPS_INFO to mHandler. The handler then redraws every tire on the thread that built the
 * fragment. A DisconnectWatcher thread, started on each onResume and stopped by onPause, polls the
 * USB link-loss flag and posts message 2, which clears all readings. Unit codes are read in
 * onResume and shape every later value that getTemperature and getPressure return.
 */
package com.torlator.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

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
 * Click handling is wired in init for the five header controls; connection state also arrives
 * through two broadcast receivers registered in onCreateView.
 */
public class Monitor2Fragment extends AbsBaseFragment implements View.OnClickListener {

    /**
     * Message code for a fresh reading; the link-loss reset uses the bare literal 2 in both the
     * handler and SyncRunnable, so the two must stay in step.
     */
    private final static int MSG_TMPS_INFO = 1;

    private ConstraintLayout rootView;
    private ImageView ivSpeaker, ivStatus;
    private View ivKhopLop, ivDaoLop;
    private ImageView ivTireTopLeft, ivTireTopRight, ivTireBottomLeft, ivTireBottomRight;
    private ImageView ivTireTopLeftBattery, ivTireTopRightBattery, ivTireBottomLeftBattery, ivTireBottomRightBattery;
    private ImageView ivTopLeftTemp, ivTopRightTemp, ivBottomLeftTemp, ivBottomRightTemp;
    private ImageView ivLeftFrontLowPressure, ivLeftBackLowPressure, ivRightFrontLowPressure, ivRightBackLowPressure, ivFiveLowPressure;
    private View ivLanguage, ivSetting;
    private View viewLeftFrontLowPressure, viewLeftBackLowPressure, viewRightFrontLowPressure, viewRightBackLowPressure;
    private TextView tvLeftFrontLowPressure, tvLeftBackLowPressure, tvRightFrontLowPressure, tvRightBackLowPressure;
    private TextView tvLeftFrontTemperature, tvLeftBackTemperature, tvRightFrontTemperature, tvRightBackTemperature, tvFiveTemperature;
    private TextView tvLeftFrontPressure, tvLeftBackPressure, tvRightFrontPressure, tvRightBackPressure, tvFivePressure;
    private TextView tvLeftFrontPressureUnit, tvLeftBackPressureUnit, tvRightFrontPressureUnit, tvRightBackPressureUnit, tvFivePressureUnit;
    /**
     * Cleared by onPause and set again by onResume; DisconnectWatcher reads it from its own
     * thread, hence volatile.
     */
    private volatile Boolean isRun = true;
    /**
     * Holds the one watcher that may keep running; each onResume replaces it, and an older watcher
     * ends on its next loop check because it no longer equals this field.
     */
    private volatile DisconnectWatcher mDisconnectWatcher;
    /**
     * Static, so every instance shares it; 0 shows the sound-on icon and 1 the sound-off icon, and
     * a speaker tap flips it.
     */
    private static int isCurrentSoundOn;
    private String[] mAlartInfoArray;
    /**
     * Latest bean from the listener; the handler reads it when the message is handled, so it
     * renders the newest bean, not necessarily the one that posted the message.
     */
    private TmpsBean mTmpsBean;
    protected TmpsController mTmpsController;
    protected TmpsFeature mTmpsFeature;
    /**
     * Filled in init from color resources: mAlarmColor marks high pressure and high temperature,
     * mAlarmLowColor marks low pressure, and mNormalColor marks no alarm.
     */
    int mAlarmColor, mAlarmLowColor, mNormalColor;
    private TmpsMainActivity parentActivity;
    /**
     * Pressure unit code: 1 Bar, 2 Kpa, 3 Kg, any other value Psi; onResume reloads it with 1 as
     * the default.
     */
    int mCurrentPressureUnit = 0;
    String mCurrentStrPressureUnit = "";
    String mCurrentStrTemperatureUnit = "";
    /**
     * Temperature unit code: 1 selects the Fahrenheit branch of getTemperature, any other value
     * the Celsius branch; onResume defaults it to 0.
     */
    int mCurrentTemperatureUnit = 0;
    /**
     * Built in onCreate with pattern "0.0", so formatted values always carry exactly one decimal,
     * for example 2 becomes "2.0".
     */
    DecimalFormat df;
    private ImageView ivCar;
    /**
     * The container passed to onCreateView; the language toggle refreshes resources through it.
     */
    ViewGroup viewGroup;
    ApiService mService;
    /**
     * A Handler built without a looper binds to the thread that constructs the fragment, so every
     * view change below runs there, not on the worker threads that post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Each message also asks the feature for the device id, but only once the service link
            // has set mTmpsFeature; a remote failure is printed and drawing continues.
            try {
                if (mTmpsFeature != null)
                    mTmpsFeature.getDeviceId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Full redraw from mTmpsBean; the bean must have been set by the listener before this
            // message is sent.
            if (what == MSG_TMPS_INFO) {

                // The second argument of getTemperature picks the tire's unit icon: 0 left front,
                // 1 right front, 2 left back, 3 right back, 4 the fifth sensor, which has none.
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


                // Any one of seven flags equal to 1 puts the left front tire in warning; only high
                // temperature, high pressure, low power and low pressure change more than the tire
                // image, so a leak or loss flag alone shows the warning image with no label.
                if (mTmpsBean.getmLeftFrontFastleak() == 1 ||
                        mTmpsBean.getmLeftFrontSlowleak() == 1 ||
                        mTmpsBean.getmLeftFrontLossEffects() == 1 ||
                        mTmpsBean.getmLeftFrontLowPower() == 1 ||
                        mTmpsBean.getmLeftFrontHighPressure() == 1 ||
                        mTmpsBean.getmLeftFrontLowPressure() == 1 ||
                        mTmpsBean.getmLeftFrontHighTemperature() == 1
                ) {
                    ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left_warning));
                    // Reset first so labels and the battery icon from the previous reading are
                    // hidden before the flags of this reading are applied.
                    setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
                    // The three label setters share one label view, so when several flags are set
                    // the last call wins: with high temperature and low pressure both at 1, the
                    // label ends up showing low pressure in mAlarmLowColor.
                    if (mTmpsBean.getmLeftFrontHighTemperature() == 1) {
                        setTireTempHigh(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                    }
                    if (mTmpsBean.getmLeftFrontHighPressure() == 1) {
                        setTireHigh(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                    }
                    if (mTmpsBean.getmLeftFrontLowPower() == 1) {
                        ivTireTopLeftBattery.setVisibility(View.VISIBLE);
                    }

                    // Low pressure is checked last, so its label, its color and the low-warning
                    // tire image override anything set above.
                    if (mTmpsBean.getmLeftFrontLowPressure() == 1) {
                        setTireLow(viewLeftFrontLowPressure, ivLeftFrontLowPressure, tvLeftFrontLowPressure, tvLeftFrontPressure, tvLeftFrontTemperature);
                        ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left_warning_low));
                    }

                } else {
                    ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left));
                    setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);

                }

                // Same rules for the right front tire; low power is checked before high pressure
                // here, which does not change the result because the battery icon and the label
                // are separate views.
                if (mTmpsBean.getmRightFrontFastleak() == 1 ||
                        mTmpsBean.getmRightFrontSlowleak() == 1 ||
                        mTmpsBean.getmRightFrontLossEffects() == 1 ||
                        mTmpsBean.getmRightFrontLowPower() == 1 ||
                        mTmpsBean.getmRightFrontHighPressure() == 1 ||
                        mTmpsBean.getmRightFrontLowPressure() == 1 ||
                        mTmpsBean.getmRightFrontHighTemperature() == 1
                ) {
                    ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right_warning));
                    setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
                    if (mTmpsBean.getmRightFrontHighTemperature() == 1) {
                        setTireTempHigh(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                    }
                    if (mTmpsBean.getmRightFrontLowPower() == 1) {
                        ivTireTopRightBattery.setVisibility(View.VISIBLE);
                    }
                    if (mTmpsBean.getmRightFrontHighPressure() == 1) {
                        setTireHigh(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                    }

                    if (mTmpsBean.getmRightFrontLowPressure() == 1) {
                        setTireLow(viewRightFrontLowPressure, ivRightFrontLowPressure, tvRightFrontLowPressure, tvRightFrontPressure, tvRightFrontTemperature);
                        ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right_warning_low));
                    }

                } else {
                    ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right));
                    setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);

                }

                // Same rules for the right back tire, drawn with the bottom-right images.
                if (mTmpsBean.getmRightBackntFastleak() == 1 ||
                        mTmpsBean.getmRightBackntSlowleak() == 1 ||
                        mTmpsBean.getmRightBackntLossEffects() == 1 ||
                        mTmpsBean.getmRightBackntLowPower() == 1 ||
                        mTmpsBean.getmRightBackntHighPressure() == 1 ||
                        mTmpsBean.getmRightBackntLowPressure() == 1 ||
                        mTmpsBean.getmRightBackntHighTemperature() == 1
                ) {

                    ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right_warning));
                    setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
                    if (mTmpsBean.getmRightBackntHighTemperature() == 1) {
                        setTireTempHigh(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);

                    }
                    if (mTmpsBean.getmRightBackntLowPower() == 1) {
                        ivTireBottomRightBattery.setVisibility(View.VISIBLE);

                    }
                    if (mTmpsBean.getmRightBackntHighPressure() == 1) {
                        setTireHigh(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);
                    }


                    if (mTmpsBean.getmRightBackntLowPressure() == 1) {
                        setTireLow(viewRightBackLowPressure, ivRightBackLowPressure, tvRightBackLowPressure, tvRightBackPressure, tvRightBackTemperature);
                        ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right_warning_low));
                    }

                } else {
                    ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right));
                    setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);

                }


                // Same rules for the left back tire, drawn with the bottom-left images.
                if (mTmpsBean.getmLeftBackFastleak() == 1 ||
                        mTmpsBean.getmLeftBackSlowleak() == 1 ||
                        mTmpsBean.getmLeftBackLossEffects() == 1 ||
                        mTmpsBean.getmLeftBackLowPower() == 1 ||
                        mTmpsBean.getmLeftBackHighPressure() == 1 ||
                        mTmpsBean.getmLeftBackLowPressure() == 1 ||
                        mTmpsBean.getmLeftBackHighTemperature() == 1
                ) {

                    ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left_warning));
                    setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);
                    if (mTmpsBean.getmLeftBackHighTemperature() == 1) {
                        setTireTempHigh(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);
                    }
                    if (mTmpsBean.getmLeftBackLowPower() == 1) {
                        ivTireBottomLeftBattery.setVisibility(View.VISIBLE);
                    }
                    if (mTmpsBean.getmLeftBackHighPressure() == 1) {
                        setTireHigh(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);
                    }
                    if (mTmpsBean.getmLeftBackLowPressure() == 1) {
                        setTireLow(viewLeftBackLowPressure, ivLeftBackLowPressure, tvLeftBackLowPressure, tvLeftBackPressure, tvLeftBackTemperature);
                        ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left_warning_low));
                    }


                } else {
                    ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left));
                    setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);

                }

                // The fifth sensor has no tire image or label; any flag only shows its warning
                // icon and turns its two values to mAlarmColor, and no flag hides the icon and
                // restores mNormalColor.
                if (mTmpsBean.getmFiveFastleak() == 1 ||
                        mTmpsBean.getmFiveSlowleak() == 1 ||
                        mTmpsBean.getmFiveLossEffects() == 1 ||
                        mTmpsBean.getmFiveLowPower() == 1 ||
                        mTmpsBean.getmFiveHighPressure() == 1 ||
                        mTmpsBean.getmFiveLowPressure() == 1 ||
                        mTmpsBean.getmFiveHighTemperature() == 1
                ) {
                    ivFiveLowPressure.setVisibility(View.VISIBLE);
                    tvFivePressure.setTextColor(mAlarmColor);
                    tvFiveTemperature.setTextColor(mAlarmColor);
                } else {
                    ivFiveLowPressure.setVisibility(View.GONE);
                    tvFivePressure.setTextColor(mNormalColor);
                    tvFiveTemperature.setTextColor(mNormalColor);
                }

            } else if (what == 2) {

                // Link-loss reset: every value is drawn from a raw 0, so Celsius shows "-40" (0 -
                // 40), Fahrenheit shows "-40.0" ((0 - 40) * 1.8 + 32), and pressure shows "0" or
                // "0.0" by unit.
                tvLeftFrontTemperature.setText(getTemperature(0, 0));
                tvLeftFrontPressure.setText(getPressure(0));
                tvLeftBackTemperature.setText(getTemperature(0, 2));
                tvLeftBackPressure.setText(getPressure(0));
                tvRightFrontTemperature.setText(getTemperature(0, 1));
                tvRightFrontPressure.setText(getPressure(0));
                tvRightBackTemperature.setText(getTemperature(0, 3));
                tvRightBackPressure.setText(getPressure(0));
                tvFiveTemperature.setText(getTemperature(0, 4));
                tvFivePressure.setText(getPressure(0));
                // All labels, battery icons and colors go back to normal so no alarm from the last
                // reading stays on screen.
                setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
                setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
                setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
                setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);
                ivFiveLowPressure.setVisibility(View.GONE);
                tvFivePressure.setTextColor(mNormalColor);
                tvFiveTemperature.setTextColor(mNormalColor);
                // Tire images return to their plain versions, which the per-tire blocks only do
                // when no flag is set.
                ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getResources().getDrawable(R.drawable.ic_top_right));
                ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getResources().getDrawable(R.drawable.ic_top_left));
                ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getResources().getDrawable(R.drawable.ic_bottom_left));
                ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getResources().getDrawable(R.drawable.ic_bottom_right));
            }
        }
    };

    /**
     * Shows the low-pressure label with its icon and paints the tire's two values and the label
     * text in mAlarmLowColor.
     */
    private void setTireLow(View viewLeftFrontLowPressure, ImageView ivLeftFrontLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmLowColor);
        tvFrontTemperature.setTextColor(mAlarmLowColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivLeftFrontLowPressure.setImageDrawable(ivLeftFrontLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_low));
        tvLeftFrontLowPressure.setTextColor(mAlarmLowColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_low_pressure);
    }

    /**
     * Shows the high-pressure label with its icon, all in mAlarmColor; it shares the label views
     * with the other two setters.
     */
    private void setTireHigh(View viewLeftFrontLowPressure, ImageView ivLeftFrontLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmColor);
        tvFrontTemperature.setTextColor(mAlarmColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivLeftFrontLowPressure.setImageDrawable(ivLeftFrontLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_high));
        tvLeftFrontLowPressure.setTextColor(mAlarmColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_sensor_high_pressure);
    }

    /**
     * Same as setTireHigh but with the temperature icon and high-temperature text.
     */
    private void setTireTempHigh(View viewLeftFrontLowPressure, ImageView ivLeftFrontLowPressure, TextView tvLeftFrontLowPressure, TextView tvFrontPressure, TextView tvFrontTemperature) {
        tvFrontPressure.setTextColor(mAlarmColor);
        tvFrontTemperature.setTextColor(mAlarmColor);
        viewLeftFrontLowPressure.setVisibility(View.VISIBLE);
        ivLeftFrontLowPressure.setImageDrawable(ivLeftFrontLowPressure.getContext().getResources().getDrawable(R.drawable.ic_warning_temp));
        tvLeftFrontLowPressure.setTextColor(mAlarmColor);
        tvLeftFrontLowPressure.setText(R.string.alart_info_sensor_high_temp);
    }

    /**
     * Hides the tire's label group and battery icon and restores mNormalColor; it does not touch
     * the tire image, which callers set themselves.
     */
    private void setTireDefault(View viewLeftFrontLowPressure, ImageView ivTireTopLeftBattery, TextView tvFrontPressure, TextView tvFrontTemperature) {
        tvFrontPressure.setTextColor(mNormalColor);
        tvFrontTemperature.setTextColor(mNormalColor);
        viewLeftFrontLowPressure.setVisibility(View.GONE);
        ivTireTopLeftBattery.setVisibility(View.GONE);
    }

    /**
     * Runs before onCreateView, so the listener can fire before the views exist; the handler only
     * reaches views when a message is handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTmpsController = TmpsController.getInstance(getActivity());
        mTmpsController.setTmpsInfoListener(mTmpsInfoListener);
        df = new DecimalFormat("0.0");
        mAlartInfoArray = getResources().getStringArray(R.array.alarm_info_types);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by orientation at inflate time, and both layouts must supply every
        // id that init looks up.
        int orientation = getResources().getConfiguration().orientation;
        View view;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.fragment_monitor_portrait, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_monitor, container, false);
        }
        viewGroup = container;
        parentActivity = (TmpsMainActivity) getActivity();
        // Registered on the parent activity and paired with the unregister calls in onDestroyView;
        // both receivers only swap the status icon.
        parentActivity.registerReceiver(receiverConnected, new IntentFilter("USB_CONNECTED"));
        parentActivity.registerReceiver(receiverDisconnected, new IntentFilter("USB_DISCONNECTED"));
        init(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must use the same activity and receiver objects that onCreateView registered, or
        // unregistering fails.
        parentActivity.unregisterReceiver(receiverConnected);
        parentActivity.unregisterReceiver(receiverDisconnected);
    }

    /**
     * Binds every view the handler and setters use, so it must finish before the first message is
     * handled or before onResume calls setTmpsInit.
     */
    private void init(View view) {

        rootView = (ConstraintLayout) view.findViewById(R.id.rootView);
        ivLanguage = view.findViewById(R.id.iv_language);
        ivKhopLop = view.findViewById(R.id.iv_khoplop);
        ivDaoLop = view.findViewById(R.id.iv_daolop);
        ivSetting = view.findViewById(R.id.iv_setting);
        ivSpeaker = (ImageView) view.findViewById(R.id.iv_speaker);
        ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
        ivTireTopLeft = (ImageView) view.findViewById(R.id.ivTireTopLeft);
        ivTireTopLeftBattery = (ImageView) view.findViewById(R.id.ivTireTopLeftBattery);
        ivTireTopRight = (ImageView) view.findViewById(R.id.ivTireTopRight);
        ivTireTopRightBattery = (ImageView) view.findViewById(R.id.ivTireTopRightBattery);
        ivTireBottomLeft = (ImageView) view.findViewById(R.id.ivTireBottomLeft);
        ivTireBottomLeftBattery = (ImageView) view.findViewById(R.id.ivTireBottomLeftBattery);
        ivTireBottomRight = (ImageView) view.findViewById(R.id.ivTireBottomRight);
        ivTireBottomRightBattery = (ImageView) view.findViewById(R.id.ivTireBottomRightBattery);

        ivTopLeftTemp = (ImageView) view.findViewById(R.id.ivTopLeftTemp);
        ivTopRightTemp = (ImageView) view.findViewById(R.id.ivTopRightTemp);
        ivBottomLeftTemp = (ImageView) view.findViewById(R.id.ivBottomLeftTemp);
        ivBottomRightTemp = (ImageView) view.findViewById(R.id.ivBottomRightTemp);

        viewLeftFrontLowPressure = view.findViewById(R.id.linear_left_front_low_pressure);
        tvLeftFrontLowPressure = (TextView) view.findViewById(R.id.tv_left_front_low_pressure);
        ivLeftFrontLowPressure = (ImageView) view.findViewById(R.id.iv_left_front_low_pressure);
        tvLeftFrontTemperature = (TextView) view.findViewById(R.id.tv_left_front_temperature);
        tvLeftFrontPressure = (TextView) view.findViewById(R.id.tv_left_front_pressure);
        tvLeftFrontPressureUnit = (TextView) view.findViewById(R.id.tv_left_front_pressure_unit);

        viewLeftBackLowPressure = view.findViewById(R.id.linear_left_back_low_pressure);
        tvLeftBackLowPressure = (TextView) view.findViewById(R.id.tv_left_back_low_pressure);
        ivLeftBackLowPressure = (ImageView) view.findViewById(R.id.iv_left_back_low_pressure);
        tvLeftBackTemperature = (TextView) view.findViewById(R.id.tv_left_back_temperature);
        tvLeftBackPressure = (TextView) view.findViewById(R.id.tv_left_back_pressure);
        tvLeftBackPressureUnit = (TextView) view.findViewById(R.id.tv_left_back_pressure_unit);

        viewRightFrontLowPressure = view.findViewById(R.id.linear_right_front_low_pressure);
        tvRightFrontLowPressure = (TextView) view.findViewById(R.id.tv_right_front_low_pressure);
        ivRightFrontLowPressure = (ImageView) view.findViewById(R.id.iv_right_front_low_pressure);
        tvRightFrontTemperature = (TextView) view.findViewById(R.id.tv_right_front_temperature);
        tvRightFrontPressure = (TextView) view.findViewById(R.id.tv_right_front_pressure);
        tvRightFrontPressureUnit = (TextView) view.findViewById(R.id.tv_right_front_pressure_unit);

        viewRightBackLowPressure = view.findViewById(R.id.linear_right_back_low_pressure);
        tvRightBackLowPressure = (TextView) view.findViewById(R.id.tv_right_back_low_pressure);
        ivRightBackLowPressure = (ImageView) view.findViewById(R.id.iv_right_back_low_pressure);
        tvRightBackTemperature = (TextView) view.findViewById(R.id.tv_right_back_temperature);
        tvRightBackPressure = (TextView) view.findViewById(R.id.tv_right_back_pressure);
        tvRightBackPressureUnit = (TextView) view.findViewById(R.id.tv_right_back_pressure_unit);

        ivFiveLowPressure = (ImageView) view.findViewById(R.id.iv_five_low_pressure);
        tvFiveTemperature = (TextView) view.findViewById(R.id.tv_five_temperature);
        tvFivePressure = (TextView) view.findViewById(R.id.tv_five_pressure);
        tvFivePressureUnit = (TextView) view.findViewById(R.id.tv_five_pressure_unit);

        // Colors are read once here; a change of theme or resources after init is not picked up.
        mAlarmColor = getActivity().getResources().getColor(R.color.tmps_all_text_blue_red);
        mAlarmLowColor = getActivity().getResources().getColor(R.color.tmps_all_text_blue_blue);
        mNormalColor = getActivity().getResources().getColor(R.color.tmps_monitor_while_color);
        ivCar = (ImageView) view.findViewById(R.id.iv_car);

        // Two guidelines that are moved only in the special layout case below.
        Guideline guideline8 = (Guideline) view.findViewById(R.id.guideline8);
        Guideline guideline9 = (Guideline) view.findViewById(R.id.guideline9);

        ivKhopLop.setOnClickListener(this);
        ivDaoLop.setOnClickListener(this);
        ivSpeaker.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivLanguage.setOnClickListener(this);


        // When the inherited check returns true, the two guidelines are pulled toward the center,
        // to 43% and 57% of the layout.
        if (getMazda()) {
            guideline8.setGuidelinePercent(0.43f);
            guideline9.setGuidelinePercent(0.57f);
        }
    }

    /**
     * The first two buttons open other screens through the parent activity, passing false to each.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_khoplop:
                parentActivity.addToStudyFragment(false);
                break;
            case R.id.iv_daolop:
                parentActivity.addToExchangeFragment(false);
                break;
            case R.id.iv_speaker:
                // Persists the new state through TmpsProtocalUtils and updates the static copy and
                // the icon together, so all three stay in step until onResume reloads the
                // preference.
                if (isCurrentSoundOn == 0) {
                    TmpsProtocalUtils.setIsCurrentSoundOn(v.getContext(), 1);
                    isCurrentSoundOn = 1;
                    ivSpeaker.setImageResource(R.drawable.ic_sound_off);
                } else {
                    TmpsProtocalUtils.setIsCurrentSoundOn(v.getContext(), 0);
                    isCurrentSoundOn = 0;
                    ivSpeaker.setImageResource(R.drawable.ic_sound_on);
                }
                break;
            case R.id.iv_setting:
                Log.e("123123123", PreferenceUtil.getPreferenceString(getActivity(), "imei_current", "Không có"));
                parentActivity.addToSettingFragment(false);
                break;
            case R.id.iv_language:

                // Toggles between "vi" and "en", treating any stored value other than "vi",
                // including a missing one, as a request for "vi" to switch to "en".
                if (PreferenceUtil.getPreferenceString(parentActivity, "tmps_language_key", "vi").equals("vi")) {
                    LocaleHelper.setLocale(v.getContext(), "en", true);
                } else {
                    LocaleHelper.setLocale(v.getContext(), "vi", true);
                }
                // Refreshes texts under the saved container so the new locale shows without
                // rebuilding the fragment.
                LocaleHelper.refreshResource(viewGroup, v.getContext());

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
        // Reloads the sound state on each resume so a change made on another screen shows here.
        isCurrentSoundOn = PreferenceUtil.getPreference(getActivity(), "tmps_sound_key", 0);
        if (isCurrentSoundOn == 0) {
            ivSpeaker.setImageResource(R.drawable.ic_sound_on);
        } else {
            ivSpeaker.setImageResource(R.drawable.ic_sound_off);
        }
        // Status icon is set from the current USB state because broadcasts sent while paused may
        // have been missed.
        if (USBTmpsCommunication.isOpen()) {
            ivStatus.setImageResource(R.drawable.ic_connected);
        } else {
            ivStatus.setImageResource(R.drawable.ic_disconnect);
        }
        // Asks the service for the current readings if already linked; before
        // completeDeviceConnectService this is skipped.
        try {
            if (mTmpsFeature != null)
                mTmpsFeature.getCurrentTempsInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Units are reloaded on each resume so a change made in the settings screen applies to all
        // values drawn afterwards.
        mCurrentPressureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_pressure_key", 1);
        mCurrentTemperatureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_temperature_key", 0);
        // Writes unit labels and clears alarm colors; needs the unit codes read just above.
        setTmpsInit();
        // Reset before the new watcher starts so its loop does not exit at once; the older watcher
        // still stops because mDisconnectWatcher no longer points at it.
        isRun = true;
        mDisconnectWatcher = new DisconnectWatcher();
        mDisconnectWatcher.start();

        // Top and bottom margins of the car image depend on orientation; other orientation values
        // leave the margins as they are.
        ConstraintLayout.LayoutParams args = (ConstraintLayout.LayoutParams) ivCar.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The dimension is turned into whole dp and back into pixels, so fractions are
            // dropped: at density 2, 301 px gives 150 dp and a margin of 300 px.
            float px = getResources().getDimension(R.dimen._150sdp);
            int dp = (int) (px / getResources().getDisplayMetrics().density);
            int pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
            args.setMargins(0, pw, 0, pw);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float px = getResources().getDimension(R.dimen._16sdp);
            int dp = (int) (px / getResources().getDisplayMetrics().density);
            int pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
            args.setMargins(0, pw, 0, pw);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the watcher loop within about one second, at its next check.
        isRun = false;
    }

    private void checkActive() {
    }

    /**
     * Polls USBTmpsCommunication.linkLossState once per second while the fragment is resumed and
     * it is still the current watcher.
     */
    private class DisconnectWatcher extends Thread {
        @Override
        public void run() {
            super.run();
            while (isRun && mDisconnectWatcher == this) {
                // State 2 triggers the zero-reset message; the state is then set to -1 so one loss
                // event clears the screen only once.
                if (USBTmpsCommunication.linkLossState == 2) {
                    new Thread(new SyncRunnable(2)).start();
                    USBTmpsCommunication.linkLossState = -1;
                }
                try {
                    // An interrupt is only printed, so the loop goes on until isRun or the watcher
                    // field changes.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the given message code to mHandler from a fresh thread; any code other than 1 or 2
     * posts nothing.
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
                } else if (what == 2) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }


    /**
     * Listen for the "USB_CONNECTED" and "USB_DISCONNECTED" actions and only swap the status icon.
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
     * Turns the unit codes into label text and clears every alarm marker, the same reset the
     * handler does for message 2, without touching values or tire images.
     */
    private void setTmpsInit() {
        // Code 3 gives "Kg", 2 "Kpa", 1 "Bar", and any other value, including the default of 0
        // from the field, "Psi".
        if (mCurrentPressureUnit == 3) {
            mCurrentStrPressureUnit = "Kg";
        } else if (mCurrentPressureUnit == 2) {
            mCurrentStrPressureUnit = "Kpa";
        } else if (mCurrentPressureUnit == 1) {
            mCurrentStrPressureUnit = "Bar";
        } else {
            mCurrentStrPressureUnit = "Psi";
        }
        // Code 1 picks the symbol paired with the Fahrenheit branch of getTemperature, and every
        // other code the one paired with the Celsius branch.
        if (mCurrentTemperatureUnit == 1) {
            mCurrentStrTemperatureUnit = "\u2109";
        } else {
            mCurrentStrTemperatureUnit = "\u2103";
        }
        // Only the five pressure labels get text; temperature units appear as icons or as suffixes
        // added by getTemperature.
        tvLeftFrontPressureUnit.setText(mCurrentStrPressureUnit);
        tvLeftBackPressureUnit.setText(mCurrentStrPressureUnit);
        tvRightFrontPressureUnit.setText(mCurrentStrPressureUnit);
        tvRightBackPressureUnit.setText(mCurrentStrPressureUnit);
        tvFivePressureUnit.setText(mCurrentStrPressureUnit);
        setTireDefault(viewLeftFrontLowPressure, ivTireTopLeftBattery, tvLeftFrontPressure, tvLeftFrontTemperature);
        setTireDefault(viewRightFrontLowPressure, ivTireTopRightBattery, tvRightFrontPressure, tvRightFrontTemperature);
        setTireDefault(viewRightBackLowPressure, ivTireBottomRightBattery, tvRightBackPressure, tvRightBackTemperature);
        setTireDefault(viewLeftBackLowPressure, ivTireBottomLeftBattery, tvLeftBackPressure, tvLeftBackTemperature);
        ivFiveLowPressure.setVisibility(View.GONE);
        tvFivePressure.setTextColor(mNormalColor);
        tvFiveTemperature.setTextColor(mNormalColor);
    }

    /**
     * Called once the service link is ready; it saves the feature that the handler and onResume
     * check, then asks for the current readings and the device id.
     */
    @Override
    public void completeDeviceConnectService(TmpsController tmpsController) {
        mTmpsController = tmpsController;
        mTmpsFeature = tmpsController.getFeature();
        try {
            mTmpsFeature.getCurrentTempsInfo();
            mTmpsFeature.getDeviceId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a raw temperature value (offset by 40) in the selected unit.
     * If the tire has a unit icon, the icon is updated and the unit text is left out.
     */
    public String getTemperature(int tempInXLSpeed, int index) {
        // Fahrenheit gets one decimal through df, while Celsius is an integer: raw 65 gives "77.0"
        // in Fahrenheit ((65 - 40) * 1.8 + 32) and "25" in Celsius.
        if (1 == mCurrentTemperatureUnit) {
            float f = (float) ((tempInXLSpeed - 40) * 1.8 + 32.0);
            // For the four tires with an icon, the icon is switched to the Fahrenheit image and
            // only the number is returned; index 4 has no icon, so the unit symbol is appended
            // after two spaces.
            if (getTempImageView(index) != null) {
                getTempImageView(index).setImageDrawable(getTempImageView(index).getContext().getResources().getDrawable(R.drawable.ic_temp_f));
                return df.format(f);
            } else {
                return df.format(f) + "  " + mCurrentStrTemperatureUnit;
            }
        } else {
            // Celsius is plain integer subtraction with no rounding, so a raw 40 shows "0".
            StringBuilder sb = new StringBuilder();
            sb.append(tempInXLSpeed - 40);
            if (getTempImageView(index) != null) {
                getTempImageView(index).setImageDrawable(getTempImageView(index).getContext().getResources().getDrawable(R.drawable.ic_temp_c));
            } else {
                sb.append("  ");
                sb.append(mCurrentStrTemperatureUnit);
            }
            return sb.toString();
        }
    }

    /**
     * Maps the tire index to its temperature icon; any other index gives null, which makes
     * getTemperature add the unit text instead.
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
            default:
                return null;
        }
    }


    /**
     * Converts a raw pressure value to the selected pressure unit.
     */
    public String getPressure(float pressureInXLSpeed) {
        // Worked through for raw 290: Kpa gives "200" (290 / 145 * 100, truncated), Bar "2.0", Kg
        // "2.0" (290 / 10 / 14.5), Psi "29".
        if (2 == mCurrentPressureUnit) {
            // Kpa drops the fraction by casting to int after the multiply, so raw 300 gives 206,
            // not 206.9.
            return "" + (int) (pressureInXLSpeed / 145 * 100);
        } else if (1 == mCurrentPressureUnit) {
            return df.format(pressureInXLSpeed / 145);
        } else if (3 == mCurrentPressureUnit) {
            return df.format((float) (pressureInXLSpeed / 10 / 14.5));
        } else {
            // Every unit code other than 1, 2 or 3 ends here and truncates, so raw 299 shows "29".
            return String.valueOf((int) (pressureInXLSpeed / 10));
        }
    }

    /**
     * Registered on the controller in onCreate; each callback replaces the stored bean and queues
     * one redraw.
     */
    private TmpsController.ITmpsInfoListener mTmpsInfoListener = new TmpsController.ITmpsInfoListener() {

        @Override
        public void onSetTmpsInfo(TmpsBean bean) {
            mTmpsBean = bean;
            // Sending through a new thread and SyncRunnable means the redraw always happens on the
            // handler's thread, whatever thread calls this listener.
            new Thread(new SyncRunnable(MSG_TMPS_INFO)).start();
        }
    };


}
