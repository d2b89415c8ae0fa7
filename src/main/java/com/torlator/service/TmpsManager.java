/*
 * Keeps one TmpsBean of tyre state, fills it from text replies, sends requests through
 * TmpsProtocalUtils over the TmpsICommunicator, and plays voice alarms. Raw frames go from receive
 * to TmpsProtocalUtils.receive, and the response* methods parse strings into mTmpsBean. They
 * report through notifyDataChange to the single DataChangeListener, which also holds remote
 * callbacks. responseTmpsBaseInfo ends by calling playAlarmIfNeeded, which queues clip keys into
 * listVoice and plays them one after another through playBeep. The shared fields mp, countVoice,
 * isTimeOut and countDownTimer stop a second sequence from starting and quiet repeats for 30
 * seconds after each clip. Most TmpsFeature overrides only forward to a TmpsProtocalUtils request.
 */
package com.torlator.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsCallback;
import com.torlator.service.aidl.TmpsFeature;
import com.yt.uart.TmpsICommunicator;

import java.util.ArrayList;
import java.util.HashMap;

public class TmpsManager extends TmpsFeature.Stub {

    /**
     * Every response* parser writes into this object and notifies listeners; setmTmpsBean swaps
     * it, so later parses update the new object.
     */
    private TmpsBean mTmpsBean;

    private Context mContext;

    public interface DataChangeListener {
        public void notifyDataChange(int what, TmpsManager tmpsManager, Object... os);

        public void registCallback(TmpsCallback callback);

        public void unRegistCallback(TmpsCallback callback);
    }

    private TmpsICommunicator mCommunicator;

    /**
     * Default thresholds, written into the bean by the constructor and substituted by
     * responseTmpsAllAlartSettingResult when a reply field parses to zero.
     */
    private static final int LOW_PRESSURE_ALART = 26;
    private static final int UPPER_PRESSURE_ALART = 46;
    private static final int UPPER_TEMPERATURE_ALART = 70;

    private static final int MSG_XIN_TIAO = 2;
    /**
     * Each MSG_XIN_TIAO message sends one requestXinTiao frame; requestXinTiao schedules these
     * messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_XIN_TIAO) {
                TmpsProtocalUtils.requestXinTiao(mCommunicator);
            }
        }

        ;
    };

    /**
     * Order matters: thresholds are set first, then hm must be built before playAlarmIfNeeded,
     * because playBeep looks clips up in hm. The countDownTimer field initializer has already
     * started the 30-second timer before this body runs.
     */
    public TmpsManager(Context context, TmpsICommunicator communicator) {

        mContext = context;
        isClick = true;
        mCommunicator = communicator;
        mTmpsBean = new TmpsBean();
        mTmpsBean.setmPressureMax(UPPER_PRESSURE_ALART);//胎压上限
        mTmpsBean.setmPressureMin(LOW_PRESSURE_ALART);//胎压下限
        mTmpsBean.setmTemperatureMax(UPPER_TEMPERATURE_ALART);//胎温上限

        // 音频处理
        initSoundPool();
        playAlarmIfNeeded();


    }

    /**
     * Clears pending messages, then queues three sends at 0, 1000 and 2000 ms; a second call
     * within two seconds cancels the unsent ones and restarts the burst of three.
     */
    public void requestXinTiao() {
        mHandler.removeMessages(MSG_XIN_TIAO);
        mHandler.sendEmptyMessageDelayed(MSG_XIN_TIAO, 0);
        mHandler.sendEmptyMessageDelayed(MSG_XIN_TIAO, 1000);
        mHandler.sendEmptyMessageDelayed(MSG_XIN_TIAO, 2000);

    }

    /**
     * Maps alarm keys to voice clips: 1-4 high pressure, 5-8 low pressure, 9-10 the fifth tyre,
     * 11-14 high temperature. playAlarmIfNeeded queues these keys into listVoice.
     */
    private void initSoundPool() {
        hm = new HashMap<Integer, Integer>();
        hm.put(1, R.raw.left_front_tire_hight);
        hm.put(2, R.raw.left_back_tire_hight);
        hm.put(3, R.raw.right_front_tire_hight);
        hm.put(4, R.raw.right_back_tire_hight);

        hm.put(5, R.raw.left_front_tire_low);
        hm.put(6, R.raw.left_back_tire_low);
        hm.put(7, R.raw.right_front_tire_low);
        hm.put(8, R.raw.right_back_tire_low);

        hm.put(9, R.raw.five_hight);
        hm.put(10, R.raw.five_low);

        hm.put(11, R.raw.left_front_tire_temp_hight);
        hm.put(12, R.raw.left_back_tire_temp_hight);
        hm.put(13, R.raw.right_front_tire_temp_hight);
        hm.put(14, R.raw.right_back_tire_temp_hight);

    }

    /**
     * Resetting countVoice to 0 and mp to null is what lets playAlarmIfNeeded pass its guards and
     * start a new sequence later.
     */
    public void closeVoice() {
        countVoice = 0;
        if (mp != null) {
            if (mp.isLooping() || mp.isPlaying()) {
                mp.setLooping(false);
                mp.pause();
            }
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Player for the clip now sounding; non-null means a sequence is in progress.
     */
    private MediaPlayer mp = null;
    /**
     * Index into listVoice of the clip being played; 0 also means idle to playAlarmIfNeeded.
     */
    private int countVoice = 0;
    private ArrayList<Integer> listVoice = new ArrayList<Integer>();
    /**
     * True during the 30 seconds after a clip ends; while set, playAlarmIfNeeded starts no new
     * sequence unless a fast leak is flagged.
     */
    private boolean isTimeOut = false;
    /**
     * Set when any of the four tyres reports a fast leak; it makes the alarm skip the
     * sound-setting and timeout checks.
     */
    private boolean isTireDownAllway = false;

    /**
     * Created and started when the object is built; each completed clip restarts it, and after 30
     * s onFinish clears isTimeOut so alarms may sound again.
     */
    CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("123123123", millisUntilFinished + "");
        }

        @Override
        public void onFinish() {
            isTimeOut = false;
            countDownTimer.cancel();
        }
    }.start();

    /**
     * Plays listVoice[position] and chains the rest through the completion listener. It returns
     * early while a clip is playing, so overlapping calls do not interrupt it. An empty list
     * resets state through closeVoice.
     */
    protected synchronized void playBeep(final int position) {

        if (mp != null) {
            if (mp.isLooping() || mp.isPlaying()) {
                return;
            }

        }
        try {
            if (listVoice.size() == 0) {
                closeVoice();
                return;
            }
            // Recorded before playback so the completion listener knows which clip just finished.
            countVoice = position;
            if (mp != null) {
                mp.release();
            }
            // MediaPlayer.create returns null when it cannot prepare the resource; the next call
            // then throws and the catch-all below resets state.
            mp = MediaPlayer.create(mContext,
                    hm.get(listVoice.get(position)));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    // Every finished clip restarts the 30-second quiet period, so it counts from
                    // the last clip. With three queued keys, indexes 0, 1 and 2 play, and
                    // closeVoice runs after index 2, when size 3 equals 2 + 1.
                    isTimeOut = true;
                    countDownTimer.cancel();
                    countDownTimer.start();
                    if (listVoice.size() == countVoice + 1) {
                        closeVoice();
                    } else {
                        countVoice++;
                        playBeep(countVoice);
                    }
                }
            });
            mp.setLooping(false);
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            closeVoice();
        } catch (SecurityException e) {
            e.printStackTrace();
            closeVoice();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            closeVoice();
        } catch (Exception e) {
            closeVoice();
        }
    }

    private DataChangeListener mDataChangeListener;


    public void release() {
    }

    private static final int MSG_HIDE_TIRE_VIEW = 0;
    private static final int MSG_SHOW_TIRE_VIEW = 1;
    private HashMap<Integer, Integer> hm;

    /**
     * Decides whether to voice the current bean's alarm bits and builds the clip queue. It first
     * sets isTireDownAllway from the four fast-leak flags.
     */
    private void playAlarmIfNeeded() {
        if (mTmpsBean.getmLeftFrontFastleak() == 1
                || mTmpsBean.getmLeftBackFastleak() == 1
                || mTmpsBean.getmRightFrontFastleak() == 1
                || mTmpsBean.getmRightBackntFastleak() == 1) {

            Log.e("123123123", "Warning");
            isTireDownAllway = true;
            // A fast leak cancels the quiet-period timer and clears isTimeOut, so the alarm is not
            // held back.
            countDownTimer.cancel();

            isTimeOut = false;
        } else {

            isTireDownAllway = false;
        }

        // Without a fast leak, a nonzero sound setting from getIsCurrentSoundOn or an active quiet
        // period suppresses the alarm.
        if (!isTireDownAllway) {
            if (TmpsProtocalUtils.getIsCurrentSoundOn(mContext) != 0) {
                return;
            }
            if (isTimeOut) {
                Log.e("123123123", "isTimeOut " + isTimeOut);
                return;
            }
        }

        // Even a fast leak does not interrupt a sequence already running: a nonzero countVoice or
        // a live mp returns here.
        if (countVoice != 0) {
            return;
        }


        if (mp != null) {
            return;
        }
        // Rebuilt from scratch on each check, in this fixed order of pressure then temperature;
        // e.g. left-back high plus right-front low queues [2, 7].
        listVoice.clear();

        if (mTmpsBean.getmLeftBackHighPressure() == 1) {// 左后胎胎压高
            listVoice.add(2);
        }

        if (mTmpsBean.getmLeftFrontHighPressure() == 1) {// 左前胎胎压高
            listVoice.add(1);
        }

        if (mTmpsBean.getmLeftBackLowPressure() == 1) {// 左后胎胎压低
            listVoice.add(6);
        }

        if (mTmpsBean.getmLeftFrontLowPressure() == 1) {// 左前胎胎压低
            listVoice.add(5);
        }
        if (mTmpsBean.getmRightFrontLowPressure() == 1) {// 右前胎胎压低
            listVoice.add(7);
        }
        if (mTmpsBean.getmRightFrontHighPressure() == 1) {// 右前胎胎压高
            listVoice.add(3);
        }
        if (mTmpsBean.getmRightBackntLowPressure() == 1) {// 右后胎胎压低
            listVoice.add(8);
        }
        if (mTmpsBean.getmRightBackntHighPressure() == 1) {// 右后胎胎压高
            listVoice.add(4);
        }

        if (mTmpsBean.getmLeftFrontHighTemperature() == 1) {// 左前胎胎温高
            listVoice.add(11);
        }

        if (mTmpsBean.getmLeftBackHighTemperature() == 1) {// 左后胎胎温高
            listVoice.add(12);
        }

        if (mTmpsBean.getmRightFrontHighTemperature() == 1) {// 右前胎胎温高
            listVoice.add(13);
        }

        if (mTmpsBean.getmRightBackntHighTemperature() == 1) {// 右后胎胎温高
            listVoice.add(14);
        }

        // Always starts at index 0; playBeep ends the run through closeVoice when the list is
        // empty.
        playBeep(0);

    }

    /**
     * Divides by 145, e.g. 290 gives 2.0.
     */
    public Float getPressure(float psi) {
        return psi / 145;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.mDataChangeListener = dataChangeListener;
    }

    /**
     * Hands the whole frame and this manager to TmpsProtocalUtils.receive; an empty array throws
     * on data[0] first.
     */
    public void receive(byte[] data) {
        byte first = data[0];
        TmpsProtocalUtils.receive(data, this, mContext);
    }

    public static boolean isClick;

    // 单个胎压的信息
    public void responseTmpsBaseInfo(String indTmpsInfo) {
        // Char 1 picks the tyre: 0 left front, 1 right front, 2 left back, 3 right back, 4 fifth.
        // Any other value updates nothing but still runs the alarm check. The string needs at
        // least 9 chars or substring throws.
        String position = indTmpsInfo.substring(1, 2);// 读取位置
        if ("0".equals(position)) {
            // Parsed as one decimal digit, so a hex letter here throws NumberFormatException. The
            // bits are 3 loss, 2 low power, 1 slow leak, 0 fast leak; e.g. 9 = 1001b sets loss and
            // fast leak.
            int parseInt = Integer.parseInt(indTmpsInfo.substring(2, 3));// 掉胎状态
            mTmpsBean.setmLeftFrontLossEffects((parseInt >> 3) & 0x01);// 掉胎
            mTmpsBean.setmLeftFrontLowPower((parseInt >> 2) & 0x01);// 低电压
            mTmpsBean.setmLeftFrontSlowleak((parseInt >> 1) & 0x01);// 慢漏气
            mTmpsBean.setmLeftFrontFastleak(parseInt & 0x01);// 快漏气

            // Bits 3 high temperature, 2 high pressure, 1 low pressure; bit 0 is not read.
            int parseInt2 = Integer.parseInt(indTmpsInfo.substring(3, 4));// 报警状态
            mTmpsBean.setmLeftFrontHighTemperature((parseInt2 >> 3) & 0x01);// 高胎温
            mTmpsBean.setmLeftFrontHighPressure((parseInt2 >> 2) & 0x01);// 高胎压
            mTmpsBean.setmLeftFrontLowPressure((parseInt2 >> 1) & 0x01);// 低胎压

            // Pressure joins a decimal digit at char 4 with a two-hex-digit count at chars 5-6
            // times ten; e.g. "5" and "1A" (26) give 5 + 260 = 265.
            int tenths = Integer.parseInt(indTmpsInfo.substring(4, 5));
            int whole = strHextoInt(indTmpsInfo.substring(5, 7));
            int pressure =  tenths + whole * 10 ;
            mTmpsBean.setmLeftFrontPressure(pressure);
            // Chars 7-8 are a two-hex-digit temperature, e.g. "46" gives 70.
            int temperature = strHextoInt(indTmpsInfo.substring(7, 9));// 胎温
            mTmpsBean.setmLeftFrontTemp(temperature);
            notifyDataChange(1);
        } else if ("1".equals(position)) {
            int parseInt = Integer.parseInt(indTmpsInfo.substring(2, 3));
            mTmpsBean.setmRightFrontLossEffects((parseInt >> 3) & 0x01);// 掉胎
            mTmpsBean.setmRightFrontLowPower((parseInt >> 2) & 0x01);// 低电压
            mTmpsBean.setmRightFrontSlowleak((parseInt >> 1) & 0x01);// 慢漏气
            mTmpsBean.setmRightFrontFastleak(parseInt & 0x01);// 快漏气

            int parseInt2 = Integer.parseInt(indTmpsInfo.substring(3, 4));
            mTmpsBean.setmRightFrontHighTemperature((parseInt2 >> 3) & 0x01);// 高胎温
            mTmpsBean.setmRightFrontHighPressure((parseInt2 >> 2) & 0x01);// 高胎压
            mTmpsBean.setmRightFrontLowPressure((parseInt2 >> 1) & 0x01);// 低胎压


            int tenths = Integer.parseInt(indTmpsInfo.substring(4, 5));
            int whole = strHextoInt(indTmpsInfo.substring(5, 7));
            int pressure =  tenths + whole * 10 ;
            mTmpsBean.setmRightFrontPressure(pressure);

            int temperature = strHextoInt(indTmpsInfo.substring(7, 9));
            mTmpsBean.setmRightFrontTemp(temperature);

            notifyDataChange(1);
        } else if ("2".equals(position)) {// 左后胎
            int parseInt = Integer.parseInt(indTmpsInfo.substring(2, 3));// 掉胎状态
            mTmpsBean.setmLeftBackLossEffects((parseInt >> 3) & 0x01);// 掉胎
            mTmpsBean.setmLeftBackLowPower((parseInt >> 2) & 0x01);// 低电压
            mTmpsBean.setmLeftBackSlowleak((parseInt >> 1) & 0x01);// 慢漏气
            mTmpsBean.setmLeftBackFastleak(parseInt & 0x01);// 快漏气

            int parseInt2 = Integer.parseInt(indTmpsInfo.substring(3, 4));// 报警状态
            mTmpsBean.setmLeftBackHighTemperature((parseInt2 >> 3) & 0x01);// 高胎温
            mTmpsBean.setmLeftBackHighPressure((parseInt2 >> 2) & 0x01);// 高胎压
            mTmpsBean.setmLeftBackLowPressure((parseInt2 >> 1) & 0x01);// 低胎压


            int tenths = Integer.parseInt(indTmpsInfo.substring(4, 5));
            int whole = strHextoInt(indTmpsInfo.substring(5, 7));
            int pressure =  tenths + whole * 10 ;
            mTmpsBean.setmLeftBackPressure(pressure);
            int temperature = strHextoInt(indTmpsInfo.substring(7, 9));// 胎温
            mTmpsBean.setmLeftBackTemp(temperature);

            notifyDataChange(1);
        } else if ("3".equals(position)) {// 右后胎
            int parseInt = Integer.parseInt(indTmpsInfo.substring(2, 3));
            mTmpsBean.setmRightBackntLossEffects((parseInt >> 3) & 0x01);// 掉胎
            mTmpsBean.setmRightBackntLowPower((parseInt >> 2) & 0x01);// 低电压
            mTmpsBean.setmRightBackntSlowleak((parseInt >> 1) & 0x01);// 慢漏气
            mTmpsBean.setmRightBackntFastleak(parseInt & 0x01);// 快漏气


            int parseInt2 = Integer.parseInt(indTmpsInfo.substring(3, 4));
            mTmpsBean.setmRightBackntHighTemperature((parseInt2 >> 3) & 0x01);// 高胎温
            mTmpsBean.setmRightBackntHighPressure((parseInt2 >> 2) & 0x01);// 高胎压
            mTmpsBean.setmRightBackntLowPressure((parseInt2 >> 1) & 0x01);// 低胎压

            int tenths = Integer.parseInt(indTmpsInfo.substring(4, 5));
            int whole = strHextoInt(indTmpsInfo.substring(5, 7));
            int pressure =  tenths + whole * 10 ;
            mTmpsBean.setmRightBackntPressure(pressure);

            int temperature = strHextoInt(indTmpsInfo.substring(7, 9));
            mTmpsBean.setmRightBackntTemp(temperature);
            notifyDataChange(1);
        } else if ("4".equals(position)) {// 5胎
            Log.i("test", "indTmpsInfo=" + indTmpsInfo);
            int parseInt = Integer.parseInt(indTmpsInfo.substring(2, 3));

            mTmpsBean.setmFiveLossEffects((parseInt >> 3) & 0x01);// 掉胎
            mTmpsBean.setmFiveLowPower((parseInt >> 2) & 0x01);// 低电压
            mTmpsBean.setmFiveSlowleak((parseInt >> 1) & 0x01);// 慢漏气
            mTmpsBean.setmFiveFastleak(parseInt & 0x01);// 快漏气
            int parseInt2 = Integer.parseInt(indTmpsInfo.substring(3, 4));

            mTmpsBean.setmFiveHighTemperature((parseInt2 >> 3) & 0x01);// 高胎温

            mTmpsBean.setmFiveHighPressure((parseInt2 >> 2) & 0x01);// 高胎压
            mTmpsBean.setmFiveLowPressure((parseInt2 >> 1) & 0x01);// 低胎压

            int tenths = Integer.parseInt(indTmpsInfo.substring(4, 5));
            int whole = strHextoInt(indTmpsInfo.substring(5, 7));//16进制转10进制

            int pressure = tenths + whole * 10 ;
            mTmpsBean.setmFivePressure(pressure);
            Log.i("test", "Pressure0412=" + pressure);

            int temperature = strHextoInt(indTmpsInfo.substring(7, 9));
            mTmpsBean.setmFiveTemp(temperature);
            Log.i("test", "temp0412=" + temperature);
            notifyDataChange(1);
        }
        // Runs after every base-info reply, so the alarm sees the newest flags.
        playAlarmIfNeeded();// 是否报警
    }

    // 四个胎压的ID
    public void responseTmpsIdInfo(String idInfos) {
        // Four 4-char IDs in a row from char 2, so the string needs at least 18 chars; the fifth
        // tyre's ID is not set here.
        mTmpsBean.setmLeftFrontId(idInfos.substring(2, 6));
        mTmpsBean.setmRightFrontId(idInfos.substring(6, 10));
        mTmpsBean.setmLeftBackId(idInfos.substring(10, 14));
        mTmpsBean.setmRightBackntId(idInfos.substring(14, 18));
        notifyDataChange(1);
    }

    // 全部报警值参数
    public void responseTmpsAlartValue(String alartValue) {
        // Three two-hex-digit fields from char 2: pressure max, pressure min, temperature max;
        // e.g. "2E" gives 46. Unlike the all-setting reply, zero is stored as is.
        mTmpsBean.setmPressureMax(strHextoInt(alartValue.substring(2, 4)));
        mTmpsBean.setmPressureMin(strHextoInt(alartValue.substring(4, 6)));
        mTmpsBean.setmTemperatureMax(strHextoInt(alartValue.substring(6, 8)));
        notifyDataChange(1);
    }

    // 操作结果处理
    public void responseOperateResult(String operateResult) {
        notifyDataChange(4, operateResult);
    }

    // 报警参数设置值
    public void responseTmpsAlartSettingResult(String settingResult) {
        // Char 2 names the field (U, L or T, any case). The value runs from char 3 up to, but not
        // including, the last char; e.g. with "2E" before the last char, U stores 46. Other
        // letters change nothing but still notify.
        String type = settingResult.substring(2, 3);
        String value = settingResult.substring(3, settingResult.length() - 1);
        if ("U".equalsIgnoreCase(type)) {
            mTmpsBean.setmPressureMax(strHextoInt(value));
        } else if ("L".equalsIgnoreCase(type)) {
            mTmpsBean.setmPressureMin(strHextoInt(value));
        } else if ("T".equalsIgnoreCase(type)) {
            mTmpsBean.setmTemperatureMax(strHextoInt(value));
        }
        notifyDataChange(1);
    }

    // 全部报警值设置值
    public void responseTmpsAllAlartSettingResult(String settingResult) {
        int pressureMax = strHextoInt(settingResult.substring(2, 4));
        // Two hex digits can't be negative, so this only swaps zero for the default, e.g. "00"
        // stores 46.
        mTmpsBean.setmPressureMax(pressureMax > 0 ? pressureMax : UPPER_PRESSURE_ALART);
        int pressureMin = strHextoInt(settingResult.substring(4, 6));
        mTmpsBean.setmPressureMin(pressureMin > 0 ? pressureMin : LOW_PRESSURE_ALART);
        int temperatureMax = strHextoInt(settingResult.substring(6, 8));
        mTmpsBean.setmTemperatureMax(temperatureMax > 0 ? temperatureMax : UPPER_TEMPERATURE_ALART);
        notifyDataChange(1);
    }


    // 胎压配对的返回信息
    public void responseTmpsPairStatus(String tmpsStatus, String id) {
        notifyDataChange(3, tmpsStatus, id);

    }

    /**
     * Parses hex digits from the rightmost, weighting digit i by 16^i; e.g. "1A" gives 10 + 1*16 =
     * 26. Null or empty gives 0, and any non-hex char throws RuntimeException.
     */
    private static int strHextoInt(String hexstr) {
        if (hexstr == null || hexstr.length() < 1) {
            return 0;
        }
        int value = 0;
        int result = 0;
        char temp;
        for (int i = 0; i < hexstr.length(); i++) {
            temp = hexstr.charAt(hexstr.length() - 1 - i);
            if (temp >= 'a' && temp <= 'f' || temp >= 'A' && temp <= 'F') {
                value = Character.toUpperCase(temp) - 65 + 10;
            } else if (temp >= '0' && temp <= '9') {
                value = temp - 48;
            } else {
                throw new RuntimeException("\ufffd\u05b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd");
            }
            result += value * (1 << (4 * i));
        }
        return result;
    }

    @Override
    public void querySettingInfo() throws RemoteException {// 查询胎压设置
        TmpsProtocalUtils.requestAllAlartValue(mCommunicator);
        notifyDataChange(1, mTmpsBean);
    }

    @Override
    public TmpsBean getCurrentTempsInfo() throws RemoteException {// 查询胎压信息

        TmpsProtocalUtils.requestAllTmpsInfo(mCommunicator);
        TmpsProtocalUtils.requestGetDeviceId(this.mCommunicator, mContext);
        notifyDataChange(1, mTmpsBean);
        return null;
    }

    /**
     * Code 1 means the bean changed, 3 carries pair status and id, 4 an operation result; with no
     * listener set, the event is dropped.
     */
    private void notifyDataChange(int what, Object... os) {
        if (mDataChangeListener != null) {
            mDataChangeListener.notifyDataChange(what, this, os);
        }
    }

    public TmpsBean getmTmpsBean() {
        return mTmpsBean;
    }

    public void setmTmpsBean(TmpsBean mTmpsBean) {
        this.mTmpsBean = mTmpsBean;
    }

    @Override
    public void requestTmpsInfo(String pwsId) throws RemoteException { // 请求胎压信息参数
        TmpsProtocalUtils.requestPositionTmpsInfo(mCommunicator, pwsId);
    }

    @Override
    public void requestStartPair(String pairId) throws RemoteException {// 请求开始配对
        TmpsProtocalUtils.requestPositionTmpsPair(mCommunicator, pairId);
    }

    @Override
    public void requestCancelPair() throws RemoteException {// 请求取消配对
        TmpsProtocalUtils.requestCancelPair(mCommunicator);
    }

    @Override
    public void requestIntoAutoMode() throws RemoteException {// 进入自动模式
        TmpsProtocalUtils.requestAllTmpsInfo(mCommunicator);
    }

    @Override
    public void requestCancelAutoMode() throws RemoteException {// 取消自动模式
        TmpsProtocalUtils.requestCancelAutoQuery(mCommunicator);
    }

    @Override
    public void requestResoreFacotory() throws RemoteException {// 请求恢复出厂设置
        TmpsProtocalUtils.requestRestoreFactory(mCommunicator);
    }

    @Override
    public void setMaxAlartTmperature(String temperation) throws RemoteException {// 胎温警报上限设置
        TmpsProtocalUtils.setTemperatureUpperAlart(mCommunicator, temperation);
    }

    @Override
    public void setHightAlartPressure(String Pressure) throws RemoteException {// 胎压警报上限
        TmpsProtocalUtils.setTmpsUpperPressureAlart(mCommunicator, Pressure);
    }

    @Override
    public void setLowAlartPressure(String lowpressure) throws RemoteException {// 胎压警报下限
        TmpsProtocalUtils.setTmpsLowPressureAlart(mCommunicator, lowpressure);
    }

    @Override
    public void requestExchangeID(String pwsId) throws RemoteException {// 互换ID
        TmpsProtocalUtils.requestTmpsExchangeID(mCommunicator, pwsId);
    }

    @Override
    public void queryAllTmpsId() throws RemoteException {// 查询所有的胎压ID
        TmpsProtocalUtils.requestAllTmpsId(mCommunicator);
    }

    @Override
    public void queryTmpsId(byte id) throws RemoteException {// 查询指定位置的ID

    }

    @Override
    public void setChangePosition(byte first, byte second) throws RemoteException {// 胎压位置交换

    }

    @Override
    public void registCallback(TmpsCallback mTmpsCallback) throws RemoteException {// 注册回调
        // With no listener set, the callback is not recorded anywhere.
        if (mDataChangeListener != null) {
            mDataChangeListener.registCallback(mTmpsCallback);
        }
    }

    @Override
    public void unregistCallback(TmpsCallback mTmpsCallback) throws RemoteException {// 解绑回调
        // Also ends the quiet period, so the next alarm check after unbinding isn't suppressed.
        countDownTimer.cancel();
        isTimeOut = false;
        if (mDataChangeListener != null) {
            mDataChangeListener.unRegistCallback(mTmpsCallback);
        }
    }

    public void startMainActivity() {
        mContext.startActivity(new Intent(mContext, TmpsMainActivity.class));
    }


    public static boolean isApplicationInForeground(Context context) {
        return true;
    }

    @Override
    public void getDeviceId() throws RemoteException{
        TmpsProtocalUtils.requestGetDeviceId(mCommunicator,mContext);
    }


}
