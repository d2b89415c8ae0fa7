/*
 * Lets the user set the tire-pressure alarm limits, the high-temperature alarm, the display units,
 * the language and whether the floating bubble shows, and sends changed limits to the device
 * through TmpsFeature. Limit values arrive through the controller's info listener into mTmpsBean,
 * and a Handler message then updates the labels and seek bars on the thread that created the
 * fragment. Seek bar progress is the raw value minus an offset, labels are formatted by
 * getPressure and getTemperature in the unit stored in preferences, and a limit is sent only when
 * the user releases a bar. mTmpsFeature stays null until completeDeviceConnectService runs, so
 * resume, restore and the bar releases skip their feature calls until then.
 */
package com.torlator.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.jalretra.gttirepressure.common.LocaleHelper;
import com.torlator.connect.service.TmpsController;
import com.torlator.service.TmpsService;
import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsFeature;

import java.text.DecimalFormat;

public class SettingFragment extends AbsBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View btThuGon;
    RadioButton mBtnBar;
    RadioButton mBtnPsi;
    RadioButton mBtnKpa;
    RadioButton mBtnKg;

    TextView mTvPressureUpperValue;
    TextView mTvPressureLowValue;
    TextView mTvTemperatureUpperValue;

    RadioButton mBtnSheShiDu;
    RadioButton mBtnSheShiDuF;

    View mBtnResoreFactory;

    SeekBar mSkPressureUpper, mSkPressureLow, mSkTemperatureUpper;
    private SeekBar seekBubbleAlpha;
    private CheckBox checkBox;
    private TextView tvBubbleAlphaValue;

    // Seek bar progress is stored relative to these raw alarm values
    private static final int TEMPERATURE_OFFSET = 50;
    /**
     * Low-pressure bar offset: progress 10 on that bar means raw 26.
     */
    private static final int PRESSURE_OFFSET = 16;

    /**
     * The upper-pressure bar has its own offset, so progress 17 means raw 46 there, while the same
     * progress means 33 on the low bar.
     */
    private static final int PRESSURE_OFFSET2 = 29;

    /**
     * Factory defaults that restore writes into mTmpsBean; with the offsets they put the upper bar
     * at 17, the low bar at 10 and the temperature bar at 20.
     */
    private static final int UPPER_PRESSURE_ALART = 46;
    private static final int LOW_PRESSURE_ALART = 26;
    private static final int UPPER_TEMPERATURE_ALART = 70;
    ImageView ivLanguage;
    Configuration config;
    DisplayMetrics dm;
    Resources resources;
    Resources mResource;
    DecimalFormat df;
    private ViewGroup viewGroup;
    private TmpsMainActivity parentActivity;

    /**
     * True from onResume until the user releases any alarm bar; while it is true, incoming info
     * moves the bars as well, and afterwards only the labels follow.
     */
    private boolean firstFlag = false;
    String mCurrentLauguage = "vi";
    /**
     * Pressure unit codes are 0 psi, 1 bar, 2 kPa and 3 kg, matching "tmps_pressure_key";
     * temperature codes are 0 Celsius and 1 Fahrenheit, matching "tmps_temperature_key".
     */
    int mCurrentPressureUnit = 0;
    int mCurrentTemperatureUnit = 0;

    /**
     * MSG_TMPS_INFO is sent both by the info listener and after every handled click in onClick.
     */
    private static final int MSG_TMPS_INFO = 0x01;
    private static final int MSG_TMPS_RESTORE_BACKGROUND = 0x02;

    private static final int MSG_TMPS_RESTART = 0x03;

    protected TmpsFeature mTmpsFeature;
    private TmpsBean mTmpsBean;
    protected TmpsController mTmpsController;

    /**
     * A Handler built without a Looper binds to the looper of the creating thread, so listener
     * callbacks from any thread reach the views on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_TMPS_INFO:

                    if (mTmpsBean != null) {

                        // Raw values are multiplied by ten because getPressure divides by ten; for
                        // example, raw 46 shows as "46.0 Psi" or "3.2 Bar".
                        mTvPressureUpperValue.setText(getPressure(mTmpsBean.getmPressureMax() * 10));
                        mTvPressureLowValue.setText(getPressure(mTmpsBean.getmPressureMin() * 10));
                        mTvTemperatureUpperValue.setText(getTemperature(mTmpsBean.getmTemperatureMax()));
                        // Setting progress here fires onProgressChanged, which rewrites the same
                        // labels from the bar positions.
                        if (firstFlag) {
                            mSkPressureUpper.setProgress(mTmpsBean.getmPressureMax() - PRESSURE_OFFSET2);
                            mSkPressureLow.setProgress(mTmpsBean.getmPressureMin() - PRESSURE_OFFSET);
                            mSkTemperatureUpper.setProgress(mTmpsBean.getmTemperatureMax() - TEMPERATURE_OFFSET);
                        }

                    }

                    break;

                case MSG_TMPS_RESTART: {
                    startMainActivity();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * The listener only stores the bean and posts a message, so all view work stays in
     * handleMessage.
     */
    private TmpsController.ITmpsInfoListener mTmpsInfoListener = new TmpsController.ITmpsInfoListener() {

        @Override
        public void onSetTmpsInfo(TmpsBean bean) {
            mTmpsBean = bean;
            mHandler.sendEmptyMessage(MSG_TMPS_INFO);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTmpsController = TmpsController.getInstance(getActivity());
        mTmpsController.setTmpsInfoListener(mTmpsInfoListener);
        mResource = getResources();
        // The "0.0" pattern keeps one decimal, so 3.1724 is shown as "3.2".
        df = new DecimalFormat("0.0");
        resources = getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int resLayoutId;
        // Landscape and any other non-portrait orientation both use fragment_setting; only
        // portrait gets the portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resLayoutId = R.layout.fragment_setting;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resLayoutId = R.layout.fragment_setting_portrait;
        } else {
            resLayoutId = R.layout.fragment_setting;
        }
        View v = layoutInflater.inflate(resLayoutId, viewGroup, false);

        // The container is kept for LocaleHelper.refreshResource in initCheck and in the language
        // toggle.
        this.viewGroup = viewGroup;
        parentActivity = (TmpsMainActivity) getActivity();
        // The receiver is registered on the activity each time the view is created and is
        // unregistered in onDestroyView, so the two calls must stay paired.
        parentActivity.registerReceiver(bubbleReceiver, new IntentFilter("com.android.TMPS_ACTION_TURN_ON_BUBBLE"));
        init(v);
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws; the exception is only logged.
        try {
            parentActivity.unregisterReceiver(bubbleReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init(View v) {
        seekBubbleAlpha = (SeekBar) v.findViewById(R.id.seekBubbleAlpha);
        tvBubbleAlphaValue = (TextView) v.findViewById(R.id.tvBubbleAlphaValue);
        // The checkbox id comes from com.chaos.view's R, not from the app's R.
        checkBox = (CheckBox) v.findViewById(com.chaos.view.R.id.checkbox);
        btThuGon = v.findViewById(R.id.bt_thugon);

        mBtnBar = (RadioButton) v.findViewById(R.id.bt_setting_pressure_bar);
        mBtnPsi = (RadioButton) v.findViewById(R.id.bt_setting_pressure_psi);
        mBtnKpa = (RadioButton) v.findViewById(R.id.bt_setting_pressure_kpa);
        mBtnKg = (RadioButton) v.findViewById(R.id.bt_setting_pressure_kg);

        mTvPressureUpperValue = (TextView) v.findViewById(R.id.tv_pressure_alarm_upper_value);
        mTvPressureLowValue = (TextView) v.findViewById(R.id.tv_ressure_alarm_low_value);
        mTvTemperatureUpperValue = (TextView) v.findViewById(R.id.tv_temperaure_alart_value);

        mBtnSheShiDu = (RadioButton) v.findViewById(R.id.bt_setting_temp_sheshidu);
        mBtnSheShiDuF = (RadioButton) v.findViewById(R.id.bt_setting_temp_sheshiduf);

        mBtnResoreFactory = v.findViewById(R.id.bt_setting_restore_factory);

        ivLanguage = (ImageView) v.findViewById(R.id.iv_language);

        mBtnBar.setOnClickListener(this);
        mBtnPsi.setOnClickListener(this);
        mBtnKpa.setOnClickListener(this);
        mBtnKg.setOnClickListener(this);
        btThuGon.setOnClickListener(this);
        mBtnSheShiDu.setOnClickListener(this);
        mBtnSheShiDuF.setOnClickListener(this);
        mBtnResoreFactory.setOnClickListener(this);

        ivLanguage.setOnClickListener(this);

        mSkPressureUpper = (SeekBar) v.findViewById(R.id.seek_pressure_alarm_upper);
        mSkPressureLow = (SeekBar) v.findViewById(R.id.seek_pressure_alarm_low);
        mSkTemperatureUpper = (SeekBar) v.findViewById(R.id.seek_temperature_alarm);

        mSkPressureUpper.setOnSeekBarChangeListener(this);
        mSkPressureLow.setOnSeekBarChangeListener(this);
        mSkTemperatureUpper.setOnSeekBarChangeListener(this);
        seekBubbleAlpha.setOnSeekBarChangeListener(this);
        seekBubbleAlpha.setProgress(PreferenceUtil.getPreference(getActivity(), "tmps_bubble_alpha", 100));
        // initCheck runs last because it uses ivLanguage, checkBox and viewGroup, which are
        // assigned above.
        initCheck();
    }

    private void initCheck() {
        // Reapplies the stored language, with any locale other than vi falling back to en, then
        // reloads the texts in the container.
        if (LocaleHelper.getLanguageLocal(ivLanguage.getContext()).equals("vi")) {
            LocaleHelper.setLocale(ivLanguage.getContext(), "vi", true);
        } else {
            LocaleHelper.setLocale(ivLanguage.getContext(), "en", true);
        }
        LocaleHelper.refreshResource(viewGroup, ivLanguage.getContext());

        // The checkbox shows the inverse of TmpsService.isNotCheck; a missing preference defaults
        // to false here, so the box starts checked.
        TmpsService.isNotCheck = PreferenceUtil.getPreferenceBoolean(parentActivity, "isNotCheck", false);
        checkBox.setChecked(!TmpsService.isNotCheck);

        // The listener is attached after setChecked, so the initial state does not fire it and
        // rewrite the preference.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    TmpsService.isNotCheck = false;
                    // Showing the bubble makes both chatheadView and rlChatHead visible, while
                    // hiding it touches only chatheadView; exceptions from the service's static
                    // views are logged, and the preference is still saved.
                    try {
                        TmpsService.chatheadView.setVisibility(View.VISIBLE);
                        TmpsService.rlChatHead.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtil.setPreferenceBoolean(parentActivity, "isNotCheck", false);
                } else {
                    TmpsService.isNotCheck = true;
                    try {
                        TmpsService.chatheadView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtil.setPreferenceBoolean(parentActivity, "isNotCheck", true);

                }

            }
        });
    }

    /**
     * Resyncs the checkbox when the bubble action is broadcast; here a missing preference defaults
     * to true, leaving the box unchecked. If the state changes, setChecked fires the listener from
     * initCheck, which updates the bubble views and stores the value again.
     */
    private final BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                TmpsService.isNotCheck = PreferenceUtil.getPreferenceBoolean(parentActivity, "isNotCheck", true);
                checkBox.setChecked(!TmpsService.isNotCheck);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the flag so the next reply after querySettingInfo moves the bars too.
        firstFlag = true;
        try {
            // mTmpsFeature is null until completeDeviceConnectService runs; before then, resume
            // only loads the units.
            if (mTmpsFeature != null) {


                mTmpsFeature.querySettingInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        mCurrentLauguage = PreferenceUtil.getPreferenceString(getActivity(), "tmps_language_key", "vi");

        // Missing preferences default to bar (1) and Celsius (0).
        mCurrentPressureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_pressure_key", 1);
        setPressureUnit(mCurrentPressureUnit);

        mCurrentTemperatureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_temperature_key", 0);
        setTemperatureUnit(mCurrentTemperatureUnit);
    }

    /**
     * The buttons follow the argument, while mCurrentPressureUnit is reloaded from preferences;
     * callers store the preference first so the two agree. Values outside 0 to 3 leave the buttons
     * unchanged.
     */
    private void setPressureUnit(int pressureUnit) {

        mCurrentPressureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_pressure_key", 1);

        switch (pressureUnit) {
            case 0: {
                mBtnPsi.setChecked(true);
                mBtnKg.setChecked(false);
                mBtnKpa.setChecked(false);
                mBtnBar.setChecked(false);
            }
            break;

            case 1: {
                mBtnBar.setChecked(true);
                mBtnKg.setChecked(false);
                mBtnKpa.setChecked(false);
                mBtnPsi.setChecked(false);

            }
            break;

            case 2: {
                mBtnKpa.setChecked(true);
                mBtnKg.setChecked(false);
                mBtnBar.setChecked(false);
                mBtnPsi.setChecked(false);

            }
            break;

            case 3: {
                mBtnKg.setChecked(true);
                mBtnKpa.setChecked(false);
                mBtnBar.setChecked(false);
                mBtnPsi.setChecked(false);

            }
            break;

            default:
                break;
        }
    }

    private void setTemperatureUnit(int temperatureUnit) {
        // Unlike the pressure unit, this field is taken straight from the argument, and
        // getTemperature uses it directly.
        mCurrentTemperatureUnit = temperatureUnit;
        switch (temperatureUnit) {
            case 0: {
                mBtnSheShiDu.setChecked(true);
                mBtnSheShiDuF.setChecked(false);
            }
            break;

            case 1: {
                mBtnSheShiDuF.setChecked(true);
                mBtnSheShiDu.setChecked(false);
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void completeDeviceConnectService(TmpsController tmpsController) {
        // Replaces the controller obtained in onCreate with the connected one and queries settings
        // right away, so values load even if the connection completes after onResume.
        mTmpsController = tmpsController;
        mTmpsFeature = mTmpsController.getFeature();
        try {
            mTmpsFeature.querySettingInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except bt_thugon continues to the refresh and monitor switch at the end.
        switch (v.getId()) {

            case R.id.bt_setting_pressure_bar: {
                // The preference is written before setPressureUnit because that method and
                // getPressure read it back.
                PreferenceUtil.setPreference(getActivity(), "tmps_pressure_key", 1);
                setPressureUnit(1);

            }
            break;

            case R.id.bt_setting_pressure_psi: {
                PreferenceUtil.setPreference(getActivity(), "tmps_pressure_key", 0);
                setPressureUnit(0);

            }
            break;

            case R.id.bt_setting_pressure_kpa: {
                PreferenceUtil.setPreference(getActivity(), "tmps_pressure_key", 2);
                setPressureUnit(2);

            }
            break;

            case R.id.bt_setting_pressure_kg: {
                PreferenceUtil.setPreference(getActivity(), "tmps_pressure_key", 3);
                setPressureUnit(3);

            }
            break;

            case R.id.bt_thugon: {
                // Returns early, so the refresh and the second switch at the end do not run.
                parentActivity.removeToSettingFragment(false);
                parentActivity.switchToMonitorFragment();
                return;
            }

            case R.id.bt_setting_temp_sheshidu: {
                PreferenceUtil.setPreference(getActivity(), "tmps_temperature_key", 0);
                setTemperatureUnit(0);
            }
            break;

            case R.id.bt_setting_temp_sheshiduf: {
                PreferenceUtil.setPreference(getActivity(), "tmps_temperature_key", 1);
                setTemperatureUnit(1);
            }
            break;

            case R.id.bt_setting_restore_factory: {

                try {
                    // Local defaults are applied only after the device request returns without a
                    // RemoteException; with no feature bound, nothing changes.
                    if (mTmpsFeature != null) {

                        mTmpsFeature.requestResoreFacotory();
                        restore();
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();


                }

            }
            break;

            case R.id.iv_language: {
                // Toggles between vi and en based on the stored "tmps_language_key"; any value
                // other than vi switches to vi.
                String language = PreferenceUtil.getPreferenceString(parentActivity, "tmps_language_key",
                        "vi");
                if (language.equals("vi")) {
                    LocaleHelper.setLocale(v.getContext(), "en", true);
                } else {
                    LocaleHelper.setLocale(v.getContext(), "vi", true);
                }
                LocaleHelper.refreshResource(viewGroup, v.getContext());

            }
            break;

            default:
                break;
        }
        // Re-renders the labels from mTmpsBean in the possibly new unit, then leaves the settings
        // screen.
        mHandler.sendEmptyMessage(MSG_TMPS_INFO);
        parentActivity.switchToMonitorFragment();
    }


    private void checkRestore() {
        if (mCurrentPressureUnit == 2
                && mCurrentTemperatureUnit == 0) {
            if (mTmpsBean.getmPressureMax() == UPPER_PRESSURE_ALART
                    && mTmpsBean.getmPressureMin() == LOW_PRESSURE_ALART) {

                if (mTmpsBean.getmTemperatureMax() == UPPER_TEMPERATURE_ALART) {

                }
            }
        }
    }

    /**
     * Resets the units to bar and Celsius and the bean to the default limits, only locally; moving
     * the bars triggers onProgressChanged, which redraws the labels. With no limits received yet,
     * a new bean takes the defaults.
     */
    private void restore() {

        // pressure unit: bar
        PreferenceUtil.setPreference(getActivity(), "tmps_pressure_key", 1);
        setPressureUnit(1);
        // temperature unit: celsius

        PreferenceUtil.setPreference(getActivity(), "tmps_temperature_key", 0);
        setTemperatureUnit(0);

        if (mTmpsBean == null) {
            mTmpsBean = new TmpsBean();
        }
        mTmpsBean.setmPressureMax(UPPER_PRESSURE_ALART);
        mTmpsBean.setmPressureMin(LOW_PRESSURE_ALART);
        mTmpsBean.setmTemperatureMax(UPPER_TEMPERATURE_ALART);
        mSkPressureUpper.setProgress(mTmpsBean.getmPressureMax() - PRESSURE_OFFSET2);
        mSkPressureLow.setProgress(mTmpsBean.getmPressureMin() - PRESSURE_OFFSET);
        mSkTemperatureUpper.setProgress(mTmpsBean.getmTemperatureMax() - TEMPERATURE_OFFSET);

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Labels come from the bar rather than the bean, so they preview a value before it is
        // sent; for example, upper progress 17 gives raw 46, shown as "3.2 Bar".
        switch (seekBar.getId()) {
            case R.id.seek_pressure_alarm_upper:
                mTvPressureUpperValue.setText(getPressure((seekBar.getProgress() + PRESSURE_OFFSET2) * 10));
                break;
            case R.id.seek_pressure_alarm_low:
                mTvPressureLowValue.setText(getPressure((seekBar.getProgress() + PRESSURE_OFFSET) * 10));
                break;
            case R.id.seek_temperature_alarm:
                // The temperature label ends up as progress plus TEMPERATURE_OFFSET; for example,
                // progress 20 shows "70℃", or "158.0 ℉" in Fahrenheit.
                mTvTemperatureUpperValue.setText(getTemperature(seekBar.getProgress() + TEMPERATURE_OFFSET));
                break;
            case R.id.seekBubbleAlpha:
                // Alpha is stored on every step, including programmatic ones, and the label shows
                // the plain progress number.
                tvBubbleAlphaValue.setText("" + seekBubbleAlpha.getProgress());
                PreferenceUtil.setPreference(getActivity(), "tmps_bubble_alpha", seekBubbleAlpha.getProgress());

                break;

            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Broadcasts the language-change action, then starts TmpsMainActivity with
     * FLAG_ACTIVITY_NEW_TASK; it is reached from MSG_TMPS_RESTART.
     */
    public void startMainActivity() {
        getActivity().sendBroadcast(new Intent("com.syt.CHANGE_LAUNAGE_ACTION"));

        Intent i = new Intent();
        i.setClass(getActivity(), TmpsMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(i);

    }

    /**
     * Turns each byte into two uppercase hex digits, padding single digits with a leading 0; for
     * example, {0x2E, 0x05} gives "2E05". Null or empty input returns null, not an empty string.
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (byte aBArray : bArray) {
            String sTemp = Integer.toHexString(0xFF & aBArray).toUpperCase();
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * Keeps only the low 8 bits of number in a one-element array, so 46 becomes {0x2E} and 300
     * becomes {0x2C}; the shift has no effect after the single pass.
     */
    public static byte[] intToByte(int number) {
        int temp = number;
        byte[] b = new byte[1];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Values are sent only on release, not while dragging, and each case clears firstFlag; for
        // example, the low bar at progress 10 sends "1A", which is raw 26.
        switch (seekBar.getId()) {
            case R.id.seek_pressure_alarm_upper:
                firstFlag = false;
                try {
                    if (mTmpsFeature != null)
                        mTmpsFeature.setHightAlartPressure(bytesToHexString(intToByte(seekBar.getProgress() + PRESSURE_OFFSET2)));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seek_pressure_alarm_low:
                firstFlag = false;
                try {
                    if (mTmpsFeature != null)
                        mTmpsFeature.setLowAlartPressure(bytesToHexString(intToByte(seekBar.getProgress() + PRESSURE_OFFSET)));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seek_temperature_alarm:
                firstFlag = false;
                try {
                    if (mTmpsFeature != null)
                        mTmpsFeature.setMaxAlartTmperature(bytesToHexString(intToByte(seekBar.getProgress() + TEMPERATURE_OFFSET)));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Code 1 gives Fahrenheit with one decimal, so 70 becomes "158.0 ℉"; any other code gives
     * whole Celsius with no space before ℃.
     */
    public String getTemperature(int temperaure) {
        if (1 == mCurrentTemperatureUnit) {
            return df.format((float) (temperaure * 1.8 + 32)) + " ℉";
        } else {
            return String.valueOf(temperaure) + "℃";
        }
    }

    /**
     * Reloads the unit from preferences on every call. Input is the raw value times ten: psi
     * divides by ten, kPa multiplies that by 6.895, kg divides it by 14.5, and bar divides the
     * input by 145. For example, 260 gives "26.0 Psi", "179.3 Kpa", "1.8 Bar" or "1.8 Kg", and
     * unknown codes fall back to unformatted psi.
     */
    public String getPressure(float pressure) {
        mCurrentPressureUnit = PreferenceUtil.getPreference(getActivity(), "tmps_pressure_key", 1);
        if (2 == mCurrentPressureUnit) {
            return df.format((pressure / 10) * 6.895) + " Kpa";
        } else if (1 == mCurrentPressureUnit) {
            return df.format(pressure / 145) + " Bar";
        } else if (3 == mCurrentPressureUnit) {
            return df.format((float) ((pressure / 10) / 14.5)) + " Kg";
        } else {
            return pressure / 10 + " Psi";
        }
    }
}
