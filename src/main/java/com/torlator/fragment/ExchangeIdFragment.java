/*
 * Lets the user pick two tire positions (four wheels plus a fifth) and asks the connected
 * tire-pressure service to exchange their IDs. Checking a wheel button or clicking the fifth
 * button passes a position index to startExchangeId. The first pick is recorded in static fields.
 * A second, different pick builds the prompt text and the pair string through setShowInfo and
 * locks the other buttons. OK checks the USB link, sends the pair through the TmpsFeature supplied
 * by completeDeviceConnectService, and restarts the main activity; a SWAP_DONE broadcast received
 * while the view exists shows a result dialog.
 */
package com.torlator.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.connect.service.TmpsController;
import com.torlator.service.USBTmpsCommunication;
import com.torlator.service.aidl.TmpsFeature;

public class ExchangeIdFragment extends AbsBaseFragment implements View.OnClickListener {
    private static final int MSG_TMPS_INFO = 1;
    private static final int MSG_TMPS_RESTORE_BACKGROUND = 2;
    private RadioButton btLeftFront, btRightFront, btLeftBack, btRightBack;
    private Button btFive;
    private View btOK, btCancel, btThuGon;
    private ImageView ivTireTopLeft, ivTireTopRight, ivTireBottomLeft, ivTireBottomRight;
    private TmpsMainActivity parentActivity;

    private String mShowInfo;
    /**
     * Pair string sent on OK: the first-picked index followed by the second, each 0 to 4. Null or
     * empty means no complete pair yet, and OK rejects it.
     */
    private String mId1Id2;
    /**
     * Index of the first picked tire, or -1 when none is pending. Being static, it and
     * mDialogShowInfo are shared by every instance of this fragment and outlive its view; onResume
     * and restoreBackGround reset both.
     */
    private static int mTireselected = -1;
    /**
     * Prompt text built across the two picks: the zh_is_exchange string plus the first tire's
     * name, then " <zh_and> <second tire name>" appended.
     */
    private static String mDialogShowInfo = "";
    private Resources mResource;
    private MaterialDialog dialogSuccess;


    protected TmpsController mTmpsController;
    /**
     * Stays null until completeDeviceConnectService runs; while it is null, startExchange sends no
     * request.
     */
    protected TmpsFeature mTmpsFeature;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Early controller reference; completeDeviceConnectService replaces it once the service
        // connection is complete.
        mTmpsController = TmpsController.getInstance(getActivity());
        mResource = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape and any undefined orientation use fragment_exchange; only portrait gets the
        // portrait layout.
        View fragmentView = inflater.inflate(
                (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) ?
                        R.layout.fragment_exchange :
                        (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) ? R.layout.fragment_exchange_portrait :
                                R.layout.fragment_exchange, container, false);
        parentActivity = (TmpsMainActivity) getActivity();
        // Registered each time a view is created and unregistered in onDestroyView, so the two
        // calls stay paired across view recreation.
        parentActivity.registerReceiver(receiver, new IntentFilter("SWAP_DONE"));
        init(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parentActivity.unregisterReceiver(receiver);
    }

    /**
     * Stores the prompt text and the pair string; startExchangeId calls it once a second tire is
     * picked.
     */
    public void setShowInfo(String mShowInfo, String mId1Id2) {
        this.mShowInfo = mShowInfo;
        this.mId1Id2 = mId1Id2;
    }

    private void init(View fragmentView) {
        btThuGon = fragmentView.findViewById(R.id.bt_thugon);
        ivTireTopLeft = fragmentView.findViewById(R.id.ivTireTopLeft);
        ivTireTopRight = fragmentView.findViewById(R.id.ivTireTopRight);
        ivTireBottomLeft = fragmentView.findViewById(R.id.ivTireBottomLeft);
        ivTireBottomRight = fragmentView.findViewById(R.id.ivTireBottomRight);
        btLeftFront = fragmentView.findViewById(R.id.bt_leftfront);
        btLeftBack = fragmentView.findViewById(R.id.bt_leftback);
        btRightFront = fragmentView.findViewById(R.id.bt_rightfront);
        btRightBack = fragmentView.findViewById(R.id.bt_rightback);
        btFive = fragmentView.findViewById(R.id.bt_five);
        btOK = fragmentView.findViewById(R.id.bt_ok);
        btCancel = fragmentView.findViewById(R.id.bt_cancel);
        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        Guideline guideline8 = fragmentView.findViewById(R.id.guideline8);
        Guideline guideline9 = fragmentView.findViewById(R.id.guideline9);
        // When the inherited check is true, the two guidelines move to 43% and 57% of the parent
        // width or height, changing the layout's proportions.
        if (getMazda()) {
            guideline8.setGuidelinePercent(0.43f);
            guideline9.setGuidelinePercent(0.57f);

        }

        // Wheel buttons map to fixed indices: left front 0, right front 1, left back 2, right back
        // 3. Checking shows the warning image and records the pick; unchecking, which
        // restoreBackGround triggers, restores the normal image.
        btLeftFront.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                btLeftFront.setChecked(true);
                ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getDrawable(R.drawable.ic_top_left_warning));
                startExchangeId(0);
            } else {
                ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getDrawable(R.drawable.ic_top_left));
            }

        });

        btLeftBack.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                btLeftBack.setChecked(true);
                ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getDrawable(R.drawable.ic_bottom_left_warning));
                startExchangeId(2);
            } else {
                ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getDrawable(R.drawable.ic_bottom_left));
            }

        });

        btRightFront.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                btRightFront.setChecked(true);
                ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getDrawable(R.drawable.ic_top_right_warning));
                startExchangeId(1);
            } else {
                ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getDrawable(R.drawable.ic_top_right));
            }

        });

        btRightBack.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                btRightBack.setChecked(true);
                ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getDrawable(R.drawable.ic_bottom_right_warning));
                startExchangeId(3);
            } else {
                ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getDrawable(R.drawable.ic_bottom_right));
            }

        });

        btFive.setOnClickListener(this);

        btThuGon.setOnClickListener(this);
    }

    /**
     * Resets the selection UI first. restoreBackGround nulls mId1Id2, but the pair has already
     * been passed in as id1Id2, so the request still carries it. A RemoteException is printed and
     * the method returns normally.
     */
    private void startExchange(String id1Id2) {
        restoreBackGround();
        if (mTmpsFeature != null) {
            try {
                mTmpsFeature.requestExchangeID(id1Id2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Drops any half-made pick when the fragment comes back to the foreground; button check
        // state is not touched here.
        mTireselected = -1;
        mDialogShowInfo = "";
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                restoreBackGround();
                break;
            case R.id.bt_ok:

                // OK proceeds only with an open USB link and a complete pair. Otherwise a toast is
                // shown and nothing is sent.
                if (USBTmpsCommunication.isOpen()) {
                    if (mId1Id2 == null || mId1Id2.isEmpty()) {
                        Toast.makeText(parentActivity, "Vui lòng chọn lốp để đảo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startExchange(mId1Id2);
                    // Runs right after the request is handed to the service, without waiting for a
                    // SWAP_DONE broadcast.
                    startMainActivity();

                } else {
                    Toast.makeText(parentActivity, "Vui lòng kết nối bộ Áp suất lốp của Norvalis", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.bt_thugon:
                // Leaves this screen by removing the exchange fragment and showing the monitor
                // fragment.
                parentActivity.removeToExchangeFragment(false);
                parentActivity.switchToMonitorFragment();

                break;
            case R.id.bt_five:
                // The fifth button has no checked state, so its pressed look comes from swapping
                // the background; restoreBackGround puts the normal one back.
                btFive.setBackgroundResource(R.drawable.icn_daolop_five_click);
                startExchangeId(4);
                break;
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TmpsMainActivity.class);
        // CLEAR_TOP removes any activities above an existing TmpsMainActivity in its task instead
        // of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void completeDeviceConnectService(TmpsController tmpsController) {
        mTmpsController = tmpsController;
        mTmpsFeature = mTmpsController.getFeature();
    }

    /**
     * Picking the same tire twice in a row is ignored. Example: left back (2) first sets
     * mTireselected to 2 and the prompt to zh_is_exchange plus the left back name. Then right
     * front (1) appends " zh_and right front", stores pair "21", clears the pending state and
     * locks the buttons. Indices outside 0 to 4 match no branch and change nothing.
     */
    private void startExchangeId(int tireSelect) {
        if (mTireselected == tireSelect) return;
        if (mTireselected != -1) {
            if (tireSelect == 0) {
                mDialogShowInfo += " " + mResource.getString(R.string.zh_and) + " " + mResource.getString(R.string.zh_monitor_tv_leftfront);
                setShowInfo(mDialogShowInfo, String.valueOf(mTireselected) + String.valueOf(tireSelect));
                // Clearing the pending pick right away means the stored pair in mId1Id2 is now the
                // only record of the selection until OK or Cancel.
                mTireselected = -1;
                mDialogShowInfo = "";
                confirmOKAndCancel();
                btLeftFront.setEnabled(true);
            } else if (tireSelect == 1) {
                mDialogShowInfo += " " + mResource.getString(R.string.zh_and) + " " + mResource.getString(R.string.zh_monitor_tv_rightfront);
                setShowInfo(mDialogShowInfo, String.valueOf(mTireselected) + String.valueOf(tireSelect));
                mTireselected = -1;
                mDialogShowInfo = "";
                confirmOKAndCancel();
                btRightFront.setEnabled(true);
            } else if (tireSelect == 2) {
                mDialogShowInfo += " " + mResource.getString(R.string.zh_and) + " " + mResource.getString(R.string.zh_monitor_tv_leftback);
                setShowInfo(mDialogShowInfo, String.valueOf(mTireselected) + String.valueOf(tireSelect));
                mTireselected = -1;
                mDialogShowInfo = "";
                confirmOKAndCancel();
                btLeftBack.setEnabled(true);
            } else if (tireSelect == 3) {
                mDialogShowInfo += " " + mResource.getString(R.string.zh_and) + " " + mResource.getString(R.string.zh_monitor_tv_rightback);
                setShowInfo(mDialogShowInfo, String.valueOf(mTireselected) + String.valueOf(tireSelect));
                mTireselected = -1;
                mDialogShowInfo = "";
                confirmOKAndCancel();
                btRightBack.setEnabled(true);
            } else if (tireSelect == 4) {
                mDialogShowInfo += " " + mResource.getString(R.string.zh_and) + " " + mResource.getString(R.string.zh_monitor_tv_five);
                setShowInfo(mDialogShowInfo, String.valueOf(mTireselected) + String.valueOf(tireSelect));
                mTireselected = -1;
                mDialogShowInfo = "";
                confirmOKAndCancel();
            }
        } else {
            if (tireSelect == 0) {
                mTireselected = 0;
                mDialogShowInfo = mResource.getString(R.string.zh_is_exchange) + mResource.getString(R.string.zh_monitor_tv_leftfront);
                btLeftFront.setEnabled(true);
            } else if (tireSelect == 1) {
                mTireselected = 1;
                mDialogShowInfo = mResource.getString(R.string.zh_is_exchange) + mResource.getString(R.string.zh_monitor_tv_rightfront);
                btRightFront.setEnabled(true);
            } else if (tireSelect == 2) {
                mTireselected = 2;
                mDialogShowInfo = mResource.getString(R.string.zh_is_exchange) + mResource.getString(R.string.zh_monitor_tv_leftback);
                btLeftBack.setEnabled(true);
            } else if (tireSelect == 3) {
                mTireselected = 3;
                mDialogShowInfo = mResource.getString(R.string.zh_is_exchange) + mResource.getString(R.string.zh_monitor_tv_rightback);
                btRightBack.setEnabled(true);
            } else if (tireSelect == 4) {
                mTireselected = 4;
                mDialogShowInfo = mResource.getString(R.string.zh_is_exchange) + mResource.getString(R.string.zh_monitor_tv_five);
            }
        }

    }

    /**
     * Cancel dau lai cac nut va button
     */
    private void restoreBackGround() {
        // Unchecking fires each wheel listener's else branch, which puts the normal tire image
        // back.
        btLeftFront.setChecked(false);
        btLeftBack.setChecked(false);
        btRightFront.setChecked(false);
        btRightBack.setChecked(false);
        btLeftFront.setEnabled(true);
        btRightFront.setEnabled(true);
        btLeftBack.setEnabled(true);
        btRightBack.setEnabled(true);
        btFive.setClickable(true);
        btFive.setBackgroundResource(R.drawable.icn_five_chuakhop);
        mTireselected = -1;
        mDialogShowInfo = "";
        // After this, OK is rejected until two new tires are picked.
        mId1Id2 = null;
    }

    private void confirmOKAndCancel() {
        // All four wheel buttons are disabled and the fifth is made unclickable. The checked ones
        // are then enabled again, so only the picked wheels stay active until OK or Cancel runs
        // restoreBackGround.
        btLeftFront.setEnabled(false);
        btRightFront.setEnabled(false);
        btLeftBack.setEnabled(false);
        btRightBack.setEnabled(false);
        btFive.setClickable(false);


        if (btLeftFront.isChecked()) btLeftFront.setEnabled(true);
        if (btRightFront.isChecked()) btRightFront.setEnabled(true);
        if (btLeftBack.isChecked()) btLeftBack.setEnabled(true);
        if (btRightBack.isChecked()) btRightBack.setEnabled(true);

    }

    private void dialogSuccess() {
        // A new dialog is built only when none is showing, so repeated SWAP_DONE broadcasts do not
        // stack dialogs.
        if (dialogSuccess == null || !dialogSuccess.isShowing()) {
            dialogSuccess = new MaterialDialog.Builder(parentActivity)
                    .customView(R.layout.dialog_alarm, false)
                    .autoDismiss(true)
                    .canceledOnTouchOutside(true)
                    .build();
            // This bt_ok belongs to the dialog's custom layout, not to the fragment's OK button.
            dialogSuccess.findViewById(R.id.bt_ok).setOnClickListener(v -> dialogSuccess.dismiss());

            // getWindow can be null, so the check guards the call. A transparent window lets the
            // custom layout's own background show.
            if (dialogSuccess.getWindow() != null) {
                dialogSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogSuccess.show();
        }
    }

    /**
     * Shows the result dialog on each SWAP_DONE broadcast, but only while a view exists, since
     * registration follows the view's lifetime.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialogSuccess();
        }
    };
}
