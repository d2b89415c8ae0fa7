/*
 * Translates between the tire-pressure module's "$...#" text replies and TmpsManager callbacks,
 * and builds outgoing commands. receive decodes the raw bytes, picks a handler by the second
 * character and hands the reply or a slice of it to the manager. Each request method wraps a short
 * code in HEAD and TAIL and passes it through writeDataToUart to a TmpsICommunicator. The static
 * context is overwritten by receive and requestGetDeviceId and is shared by every caller. The
 * sound switch state is kept in preferences under "tmps_sound_key".
 */
package com.torlator.service;

import static com.torlator.service.TmpsProtocal.HEAD;
import static com.torlator.service.TmpsProtocal.TAIL;

import android.content.Context;
import android.util.Log;

import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.yt.uart.TmpsICommunicator;

public class TmpsProtocalUtils {

    public static Context context;

    /**
     * Cached copy of the sound switch; only getIsCurrentSoundOn refreshes it, not the setter, and
     * it reads 0 when no preference was stored.
     */
    public static int isCurrentSoundOn = 0;// 胎压声音开关状态

    public static int getIsCurrentSoundOn(Context mContext) {
        isCurrentSoundOn = PreferenceUtil.getPreference(mContext, "tmps_sound_key", 0);
        return isCurrentSoundOn;
    }

    public static void setIsCurrentSoundOn(Context mContext, int soundState) {
        PreferenceUtil.setPreference(mContext, "tmps_sound_key", soundState);
    }

    /**
     * Expects a UTF-8 reply of at least three characters starting with "$"; shorter or empty input
     * makes the substring calls throw. The "$ID" check runs before the type switch, so a device-ID
     * reply is stored whole under "imei_current" instead of reaching the "I" handler. For example,
     * "$L12#" has type "L" and reaches responsePositionTmpsPairStatus. Unknown types are ignored.
     */
    public final static void receive(byte[] data, TmpsManager tmpsManager, Context con) {


        context = con;

        String cmd = getIndCommand(data);
        String type = cmd.substring(1, 2);//状态标识,命令的第2个字符
        Log.i("test", "cmd=" + cmd);
        if (cmd.substring(0, 3).equals("$ID")) {
            PreferenceUtil.setPreferenceString(context, "imei_current", getIndCommand(data));

        } else if ("0".equals(type) || "1".equals(type) || "2".equals(type) || "3".equals(type)
                || "4".equals(type)) {
            //0基础信息 1开始_停止自动查询(回应) 2自动查询(回应) 3停止自动查询(回应) 4异常报警
            responseTmpsBaseInfo(cmd, tmpsManager);

        } else if ("L".equals(type)) {
            // 请求查询或取消配对
            responsePositionTmpsPairStatus(cmd, tmpsManager);

        } else if ("I".equals(type)) {
            //点胎压之后回应
            responseTmpsIdInfo(cmd, tmpsManager);

        } else if ("E".equals(type)) {
            // 交换胎压回应
            responseTmpsExchangeResult(cmd, tmpsManager);

        } else if ("A".equals(type)) {
            //添加胎压提醒阈值回应
            responseTmpsAlartValue(cmd, tmpsManager);

        } else if ("T".equals(type)) {
            // 发送所有胎压阈值值
            responseTmpsAllAlartValue(cmd, tmpsManager);

        } else if ("R".equals(type)) {
            //恢复出厂设置
            responseRestoreFactoryResult(cmd, tmpsManager);

        } else if ("P".equals(type)) {
            //获取心跳
            tmpsManager.requestXinTiao();
        }
    }

    /**
     * Returns null for an empty array. The fallback path decodes with the platform charset and
     * drops two bytes from each end.
     */
    public final static String getIndCommand(byte[] data) {
        if (data.length <= 0) {
            return null;
        }

        try {
            return new String(data, 0, data.length, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return new String(data, 2, data.length - 4);
        }

    }

    public final static void requestXinTiao(TmpsICommunicator mCommunicator) {
        // getBytes uses the platform default charset, as do all frames built below.
        writeDataToUart(mCommunicator, (HEAD + "PS" + TAIL).getBytes(), false);
    }

    /**
     * Passes the four characters after "$E"; a reply shorter than six characters throws.
     */
    private final static void responseTmpsExchangeResult(String cmd,
                                                         TmpsManager manager) {
        manager.responseOperateResult(cmd.substring(2, 6));
    }

    private final static void responseTmpsAlartValue(String cmd,
                                                     TmpsManager manager) {
        manager.responseTmpsAlartSettingResult(cmd);
    }

    private final static void responseTmpsAllAlartValue(String cmd,
                                                        TmpsManager manager) {
        manager.responseTmpsAllAlartSettingResult(cmd);
    }

    private final static void responseTmpsAlartSettingResult(String cmd,
                                                             TmpsManager manager) {
        manager.responseOperateResult(cmd.substring(2));
    }

    /**
     * Drops only the leading "$", so the manager gets the type letter, the payload and the
     * trailing "#".
     */
    private final static void responseRestoreFactoryResult(String cmd,
                                                           TmpsManager manager) {
        manager.responseOperateResult(cmd.substring(1));
    }

    /**
     * Takes the two single characters after "$L"; e.g. "$L12#" yields "1" and "2".
     */
    private final static void responsePositionTmpsPairStatus(String cmd,
                                                             TmpsManager manager) {
        manager.responseTmpsPairStatus(cmd.substring(2, 3),
                cmd.substring(3, 4));
    }

    private final static void responseTmpsBaseInfo(String cmd, TmpsManager manager ) {

        manager.responseTmpsBaseInfo(cmd);
    }

    private final static void responseTmpsIdInfo(String cmd, TmpsManager manager ) {

        manager.responseTmpsIdInfo(cmd);
    }

    /**
     * Values are inserted as given, without checks, after the two-letter codes AT, AL and AU used
     * here and below.
     */
    public final static void setTemperatureUpperAlart(TmpsICommunicator com,
                                                      String upperValue) {
        writeDataToUart(com, (HEAD + "AT" + upperValue + TAIL).getBytes(),
                false);
    }

    public final static void setTmpsLowPressureAlart(TmpsICommunicator com,
                                                     String lowValue) {
        writeDataToUart(com, (HEAD + "AL" + lowValue + TAIL).getBytes(), false);
    }

    public final static void setTmpsUpperPressureAlart(TmpsICommunicator com,
                                                       String upperValue) {
        writeDataToUart(com, (HEAD + "AU" + upperValue + TAIL).getBytes(),
                false);
    }

    /**
     * An empty direction sends nothing; a null one throws here.
     */
    public final static void requestTmpsExchangeID(TmpsICommunicator tmpsCommunicator,
                                                   String direction) {
        if (!direction.equals("")) {
            writeDataToUart(tmpsCommunicator, (HEAD + "E" + direction + TAIL)
                    .getBytes(), false);
        }
    }

    public final static void requestPositionTmpsPair(TmpsICommunicator tmpsCommunicator,
                                                     String position) {
        writeDataToUart(tmpsCommunicator, (HEAD + "L" + position + TAIL)
                .getBytes(), false);
    }

    public final static void requestPositionTmpsInfo(TmpsICommunicator tmpsCommunicator,
                                                     String position) {

        writeDataToUart(tmpsCommunicator, (HEAD + "W" + position + TAIL)
                .getBytes(), false);
    }

    public final static void requestCancelPair(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "LX" + TAIL).getBytes(),
                false);

    }

    public final static void requestCancelAutoQuery(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "T1" + TAIL).getBytes(),
                false);

    }

    public final static void requestAllAlartValue(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "T5" + TAIL).getBytes(),
                false);

    }

    public final static void requestAllTmpsId(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "T4" + TAIL).getBytes(),
                false);
    }

    public final static void requestRestoreFactory(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "R" + TAIL).getBytes(),
                false);

    }

    public final static void requestAllTmpsInfo(TmpsICommunicator tmpsCommunicator) {
        writeDataToUart(tmpsCommunicator, (HEAD + "TO" + TAIL).getBytes(), false);
    }

    /**
     * Stores the context before sending "$ID#", and is the only request that passes true as the
     * type flag.
     */
    public final static void requestGetDeviceId(TmpsICommunicator tmpsCommunicator, Context con) {

        context = con;
        writeDataToUart(tmpsCommunicator, (HEAD + "ID" + TAIL).getBytes(), true);
    }

    /**
     * Logs whether the communicator is null, then hands the frame over. Any exception, including
     * one from a null communicator, is printed and swallowed, so callers get no failure signal.
     */
    private final static void writeDataToUart(TmpsICommunicator mCommunicator, byte[] cmd, boolean type) {

        Log.i("test", "mCommunicator=" + (mCommunicator == null) + " cmd=" + getIndCommand(cmd));

        try {
            mCommunicator.writeData(cmd);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
