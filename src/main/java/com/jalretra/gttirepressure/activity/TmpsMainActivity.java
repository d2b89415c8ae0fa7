/*
 * Hosts the tire-pressure screens as fragments and ties them to the TmpsController connection.
 * onCreate builds the five fragments, shows a monitor fragment and either asks for the overlay
 * permission or, on the first launch, sends the task to the background. onResume connects the
 * controller and hands it to every fragment once connected; onPause and onDestroy disconnect it.
 * Setting, study and exchange fragments live in their own containers under fixed tags, which
 * onBackPressed uses to close whichever is open and return to a monitor view. A "finish_activity"
 * broadcast closes the screen, and onDestroy ends the whole process.
 */
package com.jalretra.gttirepressure.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalretra.gttirepressure.R;
import com.torlator.connect.service.TmpsController;
import com.torlator.fragment.AbsBaseFragment;
import com.torlator.fragment.ExchangeIdFragment;
import com.torlator.fragment.Monitor2Fragment;
import com.torlator.fragment.MonitorFragment;
import com.torlator.fragment.SettingFragment;
import com.torlator.fragment.StudyFragment;
import com.torlator.service.TmpsManager;
import com.torlator.service.aidl.TmpsFeature;

public class TmpsMainActivity extends Activity implements View.OnClickListener {
    public static final boolean DEBUG=true;
    /**
     * Set to the live instance in onCreate; being static, it keeps that reference after the
     * activity finishes.
     */
    public static TmpsMainActivity me;
    Configuration config;
    DisplayMetrics dm;
    Resources resources;
    TmpsMainActivity mInstance;

    /**
     * Request code passed to startActivityForResult for the overlay settings screen and checked in
     * onActivityResult.
     */
    public static int OVERLAY_PERMISSION_CODE=2526;

    private static int isCurrentSoundOn;
    /**
     * Flips on every switchToMonitorFragment call, so successive calls alternate between the two
     * monitor fragments.
     */
    private boolean isMonitor=false;
    /**
     * Static and assigned in onCreate; every fragment transaction method here depends on it being
     * set first.
     */
    private static FragmentManager mFragmentManager;
    private static Fragment mCurrentFragment;
    AbsBaseFragment mExchangeFragment,mMonitorFragment,mMonitor2Fragment,mSettingFragment,mStudyFragment;

    protected TmpsController mTmpsController;

    protected TmpsFeature mTmpsFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // activity's whole lifetime.
        registerReceiver(broadcastReceiver, new IntentFilter("finish_activity"));
        mInstance = new TmpsMainActivity();
        resources = getResources();
        config = resources.getConfiguration();// 获取设置对象
        dm = resources.getDisplayMetrics();

        setContentView(R.layout.main_layout);

        me = this;
        mTmpsController = TmpsController.getInstance(this.getBaseContext());

        mMonitorFragment = new MonitorFragment();
        mMonitor2Fragment = new Monitor2Fragment();
        mExchangeFragment = new ExchangeIdFragment();
        mSettingFragment = new SettingFragment();
        mStudyFragment = new StudyFragment();

        mFragmentManager = getFragmentManager();
        // With isMonitor false this shows MonitorFragment and sets isMonitor to true; the call in
        // onResume that follows then shows Monitor2Fragment and sets it back to false.
        switchToMonitorFragment();
        // Overlay permission only needs a runtime grant from API 23 on; without it the system
        // settings screen for this package is opened.
        if(Build.VERSION.SDK_INT>22 && !Settings.canDrawOverlays(this)){
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent,OVERLAY_PERMISSION_CODE);
        }else {
            // TmpsManager.isClick is static, so only the first launch that already has the
            // permission moves the task to the background; later launches stay in front.
            if(!TmpsManager.isClick) {
                TmpsManager.isClick = true;
                moveTaskToBack(true);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned permission state is not stored, so onResume re-checks it when deciding
        // whether to connect.
        if (requestCode == OVERLAY_PERMISSION_CODE && Build.VERSION.SDK_INT>22) {
            Settings.canDrawOverlays(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Only API 26+ allows listing the current fragments; older versions and a missing manager
        // simply finish.
        if (mFragmentManager != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                // Stops at the first fragment tagged as an overlay panel; if none matches, the
                // check on the last index finishes the activity. An empty fragment list runs no
                // iteration and neither happens.
                for(int i=0;i<mFragmentManager.getFragments().size();i++){
                    Fragment fragment = mFragmentManager.getFragments().get(i);
                    boolean popStackAll = false;
                    // Fragments shown through switchToFragment carry no tag and are skipped here.
                    if(fragment.getTag()!=null)
                        if (fragment.getTag().equals("mSettingFragment")) {
                        popStackAll = true;
                        // The panel's container is filled with an untagged blank Fragment, so a
                        // later scan no longer finds the tag.
                        removeToSettingFragment(false);
                    } else if (fragment.getTag().equals("mStudyFragment")) {
                        popStackAll = true;
                        removeToSudyFragment(false);
                    } else if (fragment.getTag().equals("mExchangeFragment")) {
                        popStackAll = true;
                        removeToExchangeFragment(false);
                    }
                    if (popStackAll) {
                        // After closing a panel the monitor view is switched, which also flips
                        // isMonitor to the other monitor fragment.
                        switchToMonitorFragment();
                        break;
                    }
                    if(i==mFragmentManager.getFragments().size()-1){
                        finish();
                    }
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Replaces the content of right_frame_layout; with addToStack the change is pushed onto the
     * back stack so system back can undo it.
     */
    public void switchToFragment(Fragment fragment, boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.right_frame_layout, fragment);
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack) {
            fTransaction.addToBackStack(null);
        }
        fTransaction.commit();
    }

    public void switchToMonitorFragment() {
        if(!isMonitor) {
            openMonitorFragment();
        } else {
            openMonitorFragment2();
        }
    }

    /**
     * The tag given here is the string onBackPressed compares against to find and close this
     * panel.
     */
    public void addToSettingFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.setting_fragment, mSettingFragment,"mSettingFragment");
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    /**
     * Replaces rather than removes, so the setting container holds an empty untagged Fragment
     * afterwards.
     */
    public void removeToSettingFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.setting_fragment, new Fragment());
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    public void addToStudyFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.study_fragment, mStudyFragment,"mStudyFragment");
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    /**
     * Same as removeToSettingFragment but for the study container and its "mStudyFragment" tag.
     */
    public void removeToSudyFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.study_fragment, new Fragment());
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    public void addToExchangeFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.exchange_fragment, mExchangeFragment,"mExchangeFragment");
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    /**
     * Same as removeToSettingFragment but for the exchange container and its "mExchangeFragment"
     * tag.
     */
    public void removeToExchangeFragment(boolean addToStack) {
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.replace(R.id.exchange_fragment, new Fragment());
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToStack)
            fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects only when overlays may be drawn: always below API 23, and from 23 on only after
        // the permission is granted.
        if (Build.VERSION.SDK_INT < 23 || (Build.VERSION.SDK_INT>22 && Settings.canDrawOverlays(this))) {
            // The callback runs once the service connection completes; only then is the controller
            // given to all five fragments, including those not on screen.
            mTmpsController.connectService(() -> {
                mTmpsController.setTmpsController(this.getBaseContext());
                mMonitorFragment.completeDeviceConnectService(mTmpsController);
                mMonitor2Fragment.completeDeviceConnectService(mTmpsController);
                mExchangeFragment.completeDeviceConnectService(mTmpsController);
                mSettingFragment.completeDeviceConnectService(mTmpsController);
                mStudyFragment.completeDeviceConnectService(mTmpsController);
            });
        }
        // Runs on every resume, so returning to the activity alternates the visible monitor
        // fragment.
        switchToMonitorFragment();
    }

    @Override
    protected void onPause() {
        // Disconnecting here keeps the service connection bound only while the activity is in the
        // foreground; onResume reconnects.
        super.onPause();

        if (mTmpsController != null){
            mTmpsController.disconnectService();
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored; the filter registered in onCreate only admits this one.
            if(intent.getAction().equals("finish_activity")){
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(broadcastReceiver);

        if (mTmpsController != null){
            mTmpsController.disconnectService();
        }
        mTmpsFeature = null;

        // release is called after disconnectService, and the field is cleared so no later call
        // reaches the released controller.
        if (mTmpsController != null){
            mTmpsController.release();
            mTmpsController = null;
        }

        // Ends the whole app process, so static state such as me, mFragmentManager and
        // TmpsManager.isClick starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sets isMonitor to true so the next switchToMonitorFragment call shows Monitor2Fragment.
     */
    public void openMonitorFragment(){

        isMonitor=true;
        switchToFragment(mMonitorFragment, false);
    }

    public void openMonitorFragment2(){
        isMonitor=false;
        switchToFragment(mMonitor2Fragment, false);
    }

}
