/*
 * Drives the tire-sensor pairing ("study") screen. Tapping one of five study buttons shows that
 * position's panel, asks the service feature to start pairing for index 0 to 4, and starts a
 * 120-second countdown that mHandler ticks once a second. All countdowns share one static counter,
 * mTimeCount, which also carries the outcome: -1 for failure or close and -2 for success, set by
 * setFinishPairFail or setFinishPairSucess. The tick after such a value asks the feature to cancel
 * pairing and hides the panel. Pair results and sensor ID updates arrive through listeners
 * registered on the TmpsController in onCreate and reach the views only through mHandler messages.
 * The feature calls in the ticks, startStudy, onResume and the pair listener are skipped while
 * mTmpsFeature is null, which lasts until completeDeviceConnectService supplies it.
 */
package com.torlator.fragment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.connect.service.TmpsController;
import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsFeature;

public class StudyFragment extends AbsBaseFragment implements
        View.OnClickListener {
    /**
     * Message codes for mHandler. Codes 1 to 4 and 7 are countdown ticks for the four tire
     * positions and the fifth button, and 5 and 6 show the result dialog. Code 8, which refreshes
     * the sensor ID labels, is used as a bare literal.
     */
    private static final int MSG_TMPS_UPDATE_TIME_LEFTFRONT = 1;
    private static final int MSG_TMPS_UPDATE_TIME_RIGHTFRONT = 2;
    private static final int MSG_TMPS_UPDATE_TIME_LEFTBACK = 3;
    private static final int MSG_TMPS_UPDATE_TIME_RIGHTBACK = 4;
    private static final int MSG_TMPS_PAIRE_SUCCESS = 5;
    private static final int MSG_TMPS_PAIRE_FAILED = 6;
    private static final int MSG_TMPS_UPDATE_TIME_FIVE = 7;
    /**
     * Seconds left in the current countdown. It is static, so every instance of this fragment
     * shares it. Besides the count it holds two outcome values, -1 (failed or closed) and -2
     * (succeeded), which the next tick reads to end the countdown.
     */
    private static int mTimeCount = 120;
    private FragmentManager mFragmentManager;
    /**
     * True while a countdown is running. onClick ignores study buttons while it is set, so only
     * one pairing is started at a time.
     */
    private boolean isClick=false;
    private TmpsMainActivity parentActivity;

    private View btThuGon;
    private ConstraintLayout rlStudyLeftFront,rlStudyRightFront,rlStudyLeftBack,rlStudyRightBack;
    private RelativeLayout rlStudyFive;
    private Button btStudyLeftFront,btStudyRightFront,btStudyLeftBack,btStudyRightBack,btStudyFive,btCloseFive;
    private ImageView btCloseLeftFront,btCloseRightFront,btCloseLeftBack,btCloseRightBack;
    private TextView tvTimeLeftFront,tvTimeRightFront,tvTimeLeftBack,tvTimeRightBack,tvTimeFive;
    private ImageView ivTireTopLeft,ivTireTopRight, ivTireBottomLeft,ivTireBottomRight;
    private TextView tvLeftFront,tvRightFront,tvLeftBack,tvRightBack,tvFive;

    /**
     * Replaced by completeDeviceConnectService. mTmpsFeature, taken from it, is the remote
     * interface that starts pairing, cancels it and queries IDs; each of its calls can throw
     * RemoteException, which is printed and otherwise ignored here.
     */
    protected TmpsController mTmpsController;
    protected TmpsFeature mTmpsFeature;
    /**
     * Bean most recently delivered to mTmpsInfoListener; only message 8 reads it.
     */
    private TmpsBean mTmpsBean;
    Resources mResource;
    private String mId1Id2;
    private String mShowInfo;
//dialog alarm
    private MaterialDialog dialogSuccess;
    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment, so all ticks and view updates run there one after another. Each countdown case
     * reschedules itself one second ahead until mTimeCount reads -1 or -2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TMPS_UPDATE_TIME_LEFTFRONT: {
                    // -1 comes from setFinishPairFail (a close button or a failed result) or from
                    // the count running out. Starting from 120, the else branch reaches -1 after
                    // 121 ticks, and the tick after that lands here.
                    if (mTimeCount == -1) {
                        if (mTmpsFeature != null) {
                            try {
                                // Stops pairing on the service side before the UI resets. A
                                // RemoteException is only printed, so the panel still hides.
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyLeftFront.setVisibility(View.GONE);
                        tvTimeLeftFront.setVisibility(View.GONE);
                        ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getDrawable(R.drawable.ic_top_left));
                        isClick = false;
                    } else if (mTimeCount == -2) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyLeftFront.setVisibility(View.GONE);
                        tvTimeLeftFront.setVisibility(View.GONE);
                        ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getDrawable(R.drawable.ic_top_left));
                        isClick = false;
                    } else {
                        // Decrements before display, so the first tick shows 119S after runStudy
                        // has shown 120S.
                        mTimeCount--;
                        tvTimeLeftFront.setText(mTimeCount + "S");
                        mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_LEFTFRONT, 1000);
                        isClick = true;
                    }
                    break;
                }
                case MSG_TMPS_UPDATE_TIME_RIGHTFRONT:

                    if (mTimeCount == -1) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyRightFront.setVisibility(View.GONE);
                        tvTimeRightFront.setVisibility(View.GONE);
                        ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getDrawable(R.drawable.ic_top_right));
                        isClick = false;
                    } else if (mTimeCount == -2) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyRightFront.setVisibility(View.GONE);
                        tvTimeRightFront.setVisibility(View.GONE);
                        ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getDrawable(R.drawable.ic_top_right));
                        isClick = false;
                    } else {
                        mTimeCount--;
                        tvTimeRightFront.setText(mTimeCount + "S");
                        mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_RIGHTFRONT, 1000);
                        isClick = true;
                    }
                    break;
                case MSG_TMPS_UPDATE_TIME_LEFTBACK:

                    if (mTimeCount == -1) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyLeftBack.setVisibility(View.GONE);
                        tvTimeLeftBack.setVisibility(View.GONE);
                        ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getDrawable(R.drawable.ic_bottom_left));
                        isClick = false;
                    } else if (mTimeCount == -2) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyLeftBack.setVisibility(View.GONE);
                        tvTimeLeftBack.setVisibility(View.GONE);
                        ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getDrawable(R.drawable.ic_bottom_left));
                        isClick = false;
                    } else {
                        mTimeCount--;
                        tvTimeLeftBack.setText(mTimeCount + "S");
                        mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_LEFTBACK, 1000);
                        isClick = true;
                    }
                    break;
                case MSG_TMPS_UPDATE_TIME_RIGHTBACK:

                    if (mTimeCount == -1) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        rlStudyRightBack.setVisibility(View.GONE);
                        tvTimeRightBack.setVisibility(View.GONE);
                        ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getDrawable(R.drawable.ic_bottom_right));
                        isClick = false;
                    } else if (mTimeCount == -2) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        rlStudyRightBack.setVisibility(View.GONE);
                        tvTimeRightBack.setVisibility(View.GONE);
                        ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getDrawable(R.drawable.ic_bottom_right));
                        isClick = false;
                    } else {
                        mTimeCount--;
                        tvTimeRightBack.setText(mTimeCount + "S");
                        mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_RIGHTBACK, 1000);
                        isClick = true;
                    }
                    break;
                case MSG_TMPS_UPDATE_TIME_FIVE:

                    // Unlike the four tire cases, the fifth button's two branches differ. Failure
                    // sets one background and success sets another, so the button itself shows the
                    // result after the panel hides.
                    if (mTimeCount == -1) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyFive.setVisibility(View.GONE);
                        btStudyFive.setBackgroundResource(R.drawable.icn_five_chuakhop);
                        isClick = false;
                    } else if (mTimeCount == -2) {
                        if (mTmpsFeature != null) {
                            try {
                                mTmpsFeature.requestCancelPair();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        rlStudyFive.setVisibility(View.GONE);
                        btStudyFive.setBackgroundResource(R.drawable.icn_five_dakhop);
                        isClick = false;
                    } else {
                        // Shows the value before it is decremented
                        tvTimeFive.setText(mTimeCount-- + "S");
                        mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_FIVE, 1000);
                        isClick = true;
                    }
                    break;
                case MSG_TMPS_PAIRE_SUCCESS:

                    // Both result cases reuse dialogSuccess with different text; a result that
                    // arrives while a dialog is still showing is dropped there.
                    dialogSuccess(getString(R.string.zh_temp_pair_success));
                    break;
                case MSG_TMPS_PAIRE_FAILED:
                    dialogSuccess(getString(R.string.zh_temp_pair_failed));

                    break;
                // Posted by mTmpsInfoListener and SyncRunnable. Each of the five labels takes its
                // sensor ID from the bean last stored by the info listener.
                case 8:
                    tvLeftFront.setText(mTmpsBean.getmLeftFrontId());
                    tvRightFront.setText(mTmpsBean.getmRightFrontId());
                    tvLeftBack.setText(mTmpsBean.getmLeftBackId());
                    tvRightBack.setText(mTmpsBean.getmRightBackntId());
                    tvFive.setText(mTmpsBean.getmFiveId());
                    break;

            }
        }
    };
    /**
     * Shows one result dialog with the message text and an OK button that dismisses it. If a
     * dialog is already showing, the call returns without replacing its text, so a success
     * followed quickly by a failure keeps the first message. The window's default background is
     * replaced with a transparent one so that only the custom layout is drawn.
     */
    private void dialogSuccess(String message) {
        if(dialogSuccess!=null&&dialogSuccess.isShowing()){
            return;
        }
        dialogSuccess = new MaterialDialog.Builder(parentActivity).customView(R.layout.dialog_alarm,false)
                .autoDismiss(true)
                .canceledOnTouchOutside(true)
                .build();

        TextView tvAlarm = (TextView) dialogSuccess.findViewById(R.id.tv_exchange);
        View btOk = dialogSuccess.findViewById(R.id.bt_ok);
        tvAlarm.setText(message);
        btOk.setOnClickListener(v -> dialogSuccess.dismiss());

        if(dialogSuccess.getWindow()!= null){
            dialogSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogSuccess.show();
    }


    /**
     * Posts message 8 to mHandler when built with what 8; any other value makes run do nothing.
     * Posting through the handler moves the label refresh onto the handler's thread, whichever
     * thread runs this.
     */
    public class SyncRunnable implements Runnable {
        private int what = 0;

        public SyncRunnable(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            synchronized (this) {
                if (what == 8) {
                    mHandler.sendEmptyMessage(8);
                }
            }
        }
    }
    /**
     * Marks the running countdown as failed or closed. The visible cleanup and the cancel-pair
     * request happen on the next tick, up to a second later. If no tick is pending, only the flag,
     * the counter and the button states change.
     */
    public void setFinishPairFail() {
        isClick = false;
        mTimeCount = -1;
        enableButton();
    }
    /**
     * Success counterpart of setFinishPairFail. -2 makes the next tick end the countdown and, for
     * the fifth button, choose its second background.
     */
    public void setFinishPairSucess() {
        isClick = false;
        mTimeCount = -2;
        enableButton();
    }
    //show toast
    private Toast toast = null;
    /**
     * Reuses one Toast, so repeated calls replace the text of the shown toast instead of queueing
     * new ones.
     */
    public void showTextToast(int msgId) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msgId);
        }
        toast.show();
    }

    /**
     * Stores the new bean and hands the label update to mHandler rather than touching views here.
     */
    private TmpsController.ITmpsInfoListener mTmpsInfoListener = new TmpsController.ITmpsInfoListener() {
        @Override
        public void onSetTmpsInfo(TmpsBean tmpsBean) {
            mTmpsBean = tmpsBean;
            mHandler.sendEmptyMessage(8);
        }
    };

    /**
     * Status "s" in any letter case means success and "e" means failure. Any other status, and the
     * type argument, are ignored.
     */
    private TmpsController.ITmpsOperateResultListener mTmpsPairListener = new TmpsController.ITmpsOperateResultListener() {
        @Override
        public void setTmpsPairStatus(String type, String status) {
            // Study successful
            if ("s".equalsIgnoreCase(status)) {
                // Order matters. The -2 outcome is set first so the pending tick ends the
                // countdown. Then the dialog is queued, the feature is asked to re-query all
                // sensor IDs, and the host activity switches to its monitor fragment.
                setFinishPairSucess();
                mHandler.sendEmptyMessage(MSG_TMPS_PAIRE_SUCCESS);
                try {
                    if (mTmpsFeature != null) {
                        mTmpsFeature.queryAllTmpsId();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                parentActivity.switchToMonitorFragment();

            }
            // Study failure
            else if ("e".equalsIgnoreCase(status)) {
                setFinishPairFail();
                mHandler.sendEmptyMessage(MSG_TMPS_PAIRE_FAILED);
            }
        }

        // Not used by this fragment; only pair status results are acted on.
        @Override
        public void setOperateResult(String status) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be TmpsMainActivity. dialogSuccess, the pair listener and
        // the bt_thugon click all rely on it.
        parentActivity = (TmpsMainActivity) getActivity();
        // Registers both listeners on the controller instance for this activity. mTmpsFeature is
        // filled in later by completeDeviceConnectService.
        mTmpsController = TmpsController.getInstance(getActivity());
        mTmpsController.setOperateResultListener(mTmpsPairListener);
        mTmpsController.setTmpsInfoListener(mTmpsInfoListener);
        mResource = getResources();

        mFragmentManager=getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view ;
         // Portrait uses fragment_study_portrait; landscape and any other orientation value use
         // fragment_study. Both layouts must contain every view id looked up in init.
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.fragment_study, container, false);
         }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.fragment_study_portrait, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_study, container, false);
        }

        init(view);

        return view;
    }

    /**
     * Binds the views and routes every study and close click, plus the bt_thugon view, to onClick.
     */
    private void init(final View view) {
        btThuGon = view.findViewById(R.id.bt_thugon);

        rlStudyLeftFront = (ConstraintLayout) view.findViewById(R.id.rl_study_leftfront);
        btStudyLeftFront = (Button) view.findViewById(R.id.bt_study_leftfront);
        btCloseLeftFront = (ImageView) view.findViewById(R.id.bt_close_leftfront);
        tvTimeLeftFront = (TextView) view.findViewById(R.id.tv_time_leftfront);

        rlStudyRightFront = (ConstraintLayout) view.findViewById(R.id.rl_study_rightfront);
        btStudyRightFront = (Button) view.findViewById(R.id.bt_study_rightfront);
        btCloseRightFront = (ImageView) view.findViewById(R.id.bt_close_rightfront);
        tvTimeRightFront = (TextView) view.findViewById(R.id.tv_time_rightfront);

        rlStudyLeftBack = (ConstraintLayout) view.findViewById(R.id.rl_study_leftback);
        btStudyLeftBack = (Button) view.findViewById(R.id.bt_study_leftback);
        btCloseLeftBack = (ImageView) view.findViewById(R.id.bt_close_leftback);
        tvTimeLeftBack = (TextView) view.findViewById(R.id.tv_time_leftback);

        rlStudyRightBack = (ConstraintLayout) view.findViewById(R.id.rl_study_rightback);
        btStudyRightBack = (Button) view.findViewById(R.id.bt_study_rightback);
        btCloseRightBack = (ImageView) view.findViewById(R.id.bt_close_rightback);
        tvTimeRightBack = (TextView) view.findViewById(R.id.tv_time_rightback);

        ivTireTopLeft = (ImageView) view.findViewById(R.id.ivTireTopLeft);
        ivTireTopRight = (ImageView) view.findViewById(R.id.ivTireTopRight);
        ivTireBottomLeft = (ImageView) view.findViewById(R.id.ivTireBottomLeft);
        ivTireBottomRight = (ImageView) view.findViewById(R.id.ivTireBottomRight);

        rlStudyFive = (RelativeLayout) view.findViewById(R.id.rl_study_five);
        btStudyFive = (Button) view.findViewById(R.id.bt_study_five);
        btCloseFive = (Button) view.findViewById(R.id.bt_close_five);
        tvTimeFive = (TextView) view.findViewById(R.id.tv_time_five);

        tvLeftFront = (TextView) view.findViewById(R.id.tv_left_front);
        tvRightFront = (TextView) view.findViewById(R.id.tv_right_front);
        tvLeftBack = (TextView) view.findViewById(R.id.tv_left_back);
        tvRightBack = (TextView) view.findViewById(R.id.tv_right_back);
        tvFive = (TextView) view.findViewById(R.id.tv_five);

        btStudyLeftFront.setOnClickListener(this);
        btStudyRightFront.setOnClickListener(this);
        btStudyLeftBack.setOnClickListener(this);
        btStudyRightBack.setOnClickListener(this);
        btStudyFive.setOnClickListener(this);

        btCloseLeftFront.setOnClickListener(this);
        btCloseRightFront.setOnClickListener(this);
        btCloseLeftBack.setOnClickListener(this);
        btCloseRightBack.setOnClickListener(this);
        btCloseFive.setOnClickListener(this);
        btThuGon.setOnClickListener(this);

        // When getMazda() returns true, the two guidelines move to 43% and 57% of the layout.
        Guideline guideline8 = (Guideline) view.findViewById(R.id.guideline8);
        Guideline guideline9 = (Guideline) view.findViewById(R.id.guideline9);
        if(getMazda()){
            guideline8.setGuidelinePercent(0.43f);
            guideline9.setGuidelinePercent(0.57f);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_study_leftfront:
                // Ignored while a countdown is running, so a second tap cannot restart the timer
                // or send another start request.
                if(!isClick) {
                    rlStudyLeftFront.setVisibility(View.VISIBLE);
                    tvTimeLeftFront.setVisibility(View.VISIBLE);
                    ivTireTopLeft.setImageDrawable(ivTireTopLeft.getContext().getDrawable(R.drawable.ic_top_left_warning));
                    startStudy(0);
                }
                break;
            case R.id.bt_close_leftfront:
                setFinishPairFail();
                break;
            case R.id.bt_study_rightfront:
                if(!isClick) {
                    rlStudyRightFront.setVisibility(View.VISIBLE);
                    tvTimeRightFront.setVisibility(View.VISIBLE);
                    ivTireTopRight.setImageDrawable(ivTireTopRight.getContext().getDrawable(R.drawable.ic_top_right_warning));
                    startStudy(1);
                }
                break;
            case R.id.bt_close_rightfront:
                setFinishPairFail();
                break;
            case R.id.bt_study_leftback:
                if(!isClick) {
                    rlStudyLeftBack.setVisibility(View.VISIBLE);
                    tvTimeLeftBack.setVisibility(View.VISIBLE);
                    ivTireBottomLeft.setImageDrawable(ivTireBottomLeft.getContext().getDrawable(R.drawable.ic_bottom_left_warning));
                    startStudy(2);
                }
                break;
            case R.id.bt_close_leftback:
                setFinishPairFail();
                break;
            case R.id.bt_study_rightback:
                if(!isClick) {
                    rlStudyRightBack.setVisibility(View.VISIBLE);
                    tvTimeRightBack.setVisibility(View.VISIBLE);
                    ivTireBottomRight.setImageDrawable(ivTireBottomRight.getContext().getDrawable(R.drawable.ic_bottom_right_warning));
                    startStudy(3);
                }
                break;
            case R.id.bt_close_rightback:
                setFinishPairFail();
                break;
            case R.id.bt_study_five:
                if(!isClick) {
                    rlStudyFive.setVisibility(View.VISIBLE);
                    btStudyFive.setBackgroundResource(R.drawable.icn_five_xacnhan);
                    startStudy(4);
                }
                break;
            case R.id.bt_close_five:
                setFinishPairFail();
                break;
            case R.id.bt_thugon:
                // Asks the host activity to remove this fragment, passing false.
                parentActivity.removeToSudyFragment(false);
                break;
            default:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until completeDeviceConnectService has set mTmpsFeature.
        try {
            // Refresh the sensor IDs of all tires
            if (mTmpsFeature != null) {
                mTmpsFeature.queryAllTmpsId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Called with the connected controller. It stores the controller, takes its feature and
     * queries all sensor IDs at once, so the labels fill in without waiting for the next onResume.
     */
    @Override
    public void completeDeviceConnectService(TmpsController tmpsController) {
        mTmpsController = tmpsController;
        mTmpsFeature = mTmpsController.getFeature();
        try {
            mTmpsFeature.queryAllTmpsId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The countdown starts before the start request, so the timer and panel appear even when
     * mTmpsFeature is still null and no request is sent. The index goes to the service as a
     * decimal string, "0" to "4".
     */
    private void startStudy(int index) {
        runStudy(index);
        if (mTmpsFeature != null) {
            try {
                mTmpsFeature.requestStartPair(String.valueOf(index));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Resets the shared counter to 120 and schedules the first tick for the chosen position.
     * removeMessages drops an earlier tick of the same code, so only one tick per code is queued;
     * ticks of other codes are left in place. An index outside 0 to 4 only disables the buttons
     * and sets the flag.
     */
    private void runStudy(int index){
        disableButton();
        isClick = true;
        mTimeCount = 120;
        if (index == 0) {
            tvTimeLeftFront.setText(mTimeCount + "S");
            mHandler.removeMessages(MSG_TMPS_UPDATE_TIME_LEFTFRONT);
            mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_LEFTFRONT, 1000);
        } else if (index == 1) {
            tvTimeRightFront.setText(mTimeCount + "S");
            mHandler.removeMessages(MSG_TMPS_UPDATE_TIME_RIGHTFRONT);
            mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_RIGHTFRONT, 1000);
        } else if (index == 2){
            tvTimeLeftBack.setText(mTimeCount + "S");
            mHandler.removeMessages(MSG_TMPS_UPDATE_TIME_LEFTBACK);
            mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_LEFTBACK, 1000);
        }else if (index == 3) {
            tvTimeRightBack.setText(mTimeCount + "S");
            mHandler.removeMessages(MSG_TMPS_UPDATE_TIME_RIGHTBACK);
            mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_RIGHTBACK, 1000);
        }else if (index == 4) {
            tvTimeFive.setText(mTimeCount + "S");
            mHandler.removeMessages(MSG_TMPS_UPDATE_TIME_FIVE);
            mHandler.sendEmptyMessageDelayed(MSG_TMPS_UPDATE_TIME_FIVE, 1000);
        }
    }
    /**
     * Turns off clicks on the four tire study buttons while pairing. btStudyFive is not included,
     * so only isClick holds back repeat taps on it.
     */
    private void disableButton() {
        btStudyLeftFront.setClickable(false);
        btStudyRightFront.setClickable(false);
        btStudyLeftBack.setClickable(false);
        btStudyRightBack.setClickable(false);
    }
    /**
     * Re-enables the four tire study buttons. Both finish methods call it, before the final tick
     * runs.
     */
    private void enableButton() {
        btStudyLeftFront.setClickable(true);
        btStudyRightFront.setClickable(true);
        btStudyLeftBack.setClickable(true);
        btStudyRightBack.setClickable(true);
    }
}
