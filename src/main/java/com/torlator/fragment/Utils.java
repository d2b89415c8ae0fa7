/*
 * Throttles clicks: isFastClick returns true and records the time only when at least 500 ms have
 * passed since the last accepted call, and returns false otherwise.
 */
package com.torlator.fragment;

public class Utils {
    // 记录上次点击时间
    private static long lastClickTime;

    // 禁止快速双击
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return false;
        }
        lastClickTime = time;
        return true;
    }
}
