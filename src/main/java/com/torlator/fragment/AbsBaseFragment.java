/*
 * Base of the screens that TmpsMainActivity hands the connected TmpsController to.
 */
package com.torlator.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;

import com.torlator.connect.service.TmpsController;

public abstract class AbsBaseFragment extends Fragment {

    private static final String MAZDA_LAUNCHER = "vn.jalretra.launcher.mazda";

    public abstract void completeDeviceConnectService(TmpsController tmpsController);

    /**
     * Whether the head unit runs the Mazda launcher, whose screen needs the tyres drawn closer
     * together.
     */
    public boolean getMazda() {
        try {
            getActivity().getPackageManager().getPackageInfo(MAZDA_LAUNCHER, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
