package com.torlator.service.aidl;

import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsCallback;

interface TmpsFeature {
    void querySettingInfo();
    TmpsBean getCurrentTempsInfo();
    void requestTmpsInfo(String pwsId);
    void requestStartPair(String pairId);
    void requestCancelPair();
    void requestIntoAutoMode();
    void requestCancelAutoMode();
    void requestResoreFacotory();
    void setMaxAlartTmperature(String temperation);
    void setHightAlartPressure(String pressure);
    void setLowAlartPressure(String lowpressure);
    void requestExchangeID(String pwsId);
    void queryAllTmpsId();
    void queryTmpsId(byte id);
    void setChangePosition(byte first, byte second);
    void registCallback(TmpsCallback callback);
    void unregistCallback(TmpsCallback callback);
    void getDeviceId();
}
