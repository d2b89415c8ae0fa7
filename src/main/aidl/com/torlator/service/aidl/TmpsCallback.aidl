package com.torlator.service.aidl;

import com.torlator.service.aidl.TmpsBean;

interface TmpsCallback {
    void notifyTmpsInfo(in TmpsBean state);
    void notifyTmpsOperateResult(String msg);
    void notifyTmpsPairStatus(String posistion, String msg);
}
