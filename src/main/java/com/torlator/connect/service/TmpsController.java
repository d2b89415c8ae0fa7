/*
 * Binds to a service through the intent from getServiceIntent and relays its callbacks to one info
 * listener and one operate-result listener. On connection the binder becomes a TmpsFeature proxy
 * and mCallback is registered with it; on disconnection it is unregistered. getCurrentTmpsInfo
 * uses mTmpsFeature, which only setTmpsController assigns, so that call must come first.
 */
package com.torlator.connect.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.torlator.service.aidl.TmpsBean;
import com.torlator.service.aidl.TmpsCallback;
import com.torlator.service.aidl.TmpsFeature;
import com.yt.uart.AbsServiceControllerTmps;

public class TmpsController extends AbsServiceControllerTmps<TmpsFeature> {
    private static TmpsController instance;
    private ITmpsOperateResultListener mOperateResultListener;
    private ITmpsInfoListener mTmpsInfoListener;
    protected TmpsFeature mTmpsFeature;
    /**
     * Registered with the remote feature on connect; each method forwards only if its listener is
     * set at that moment, otherwise the event is dropped.
     */
    private TmpsCallback.Stub mCallback = new TmpsCallback.Stub() {
        @Override
        public void notifyTmpsInfo(TmpsBean state) throws RemoteException {
            if (mTmpsInfoListener != null) {
                mTmpsInfoListener.onSetTmpsInfo(state);
            }
        }

        @Override
        public void notifyTmpsOperateResult(String msg) throws RemoteException {
            if (mOperateResultListener != null) {
                mOperateResultListener.setOperateResult(msg);
            }
        }

        @Override
        public void notifyTmpsPairStatus(String posistion, String msg) throws RemoteException {
            if (mOperateResultListener != null) {
                mOperateResultListener.setTmpsPairStatus(posistion, msg);
            }
        }
    };

    public interface ITmpsInfoListener {
        void onSetTmpsInfo(TmpsBean tmpsBean);
    }

    public interface ITmpsOperateResultListener {
        void setOperateResult(String result);

        void setTmpsPairStatus(String position, String status);
    }

    /**
     * Creates the shared instance on the first call; the context passed to later calls is not
     * used.
     */
    public final static TmpsController getInstance(Context context) {
        if (instance == null) {
            instance = new TmpsController(context);
        }
        return instance;
    }

    public void setTmpsController(Context context) {
        instance = getInstance(context);
        this.mTmpsFeature = instance.getFeature();
    }

    public TmpsController(Context context) {
        super(context);
    }

    public void getCurrentTmpsInfo() {
        try {
            this.mTmpsFeature.getCurrentTempsInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a single listener; a new one replaces the old, and null stops forwarding.
     */
    public void setTmpsInfoListener(ITmpsInfoListener listener) {
        this.mTmpsInfoListener = listener;
    }

    public void setOperateResultListener(ITmpsOperateResultListener listener) {
        this.mOperateResultListener = listener;
    }

    /**
     * Afterwards mCallback cannot be registered again, since nothing else assigns it.
     */
    @Override
    public void doRelease() {
        this.mFeature = null;
        this.mCallback = null;
    }

    @Override
    public void doServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.mFeature = TmpsFeature.Stub.asInterface(iBinder);
        try {
            // Without this registration the service has no route to push events back to the
            // listeners.
            this.mFeature.registCallback(this.mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doServiceDisconnected(ComponentName componentName) {
        try {
            if (this.mFeature != null) {
                this.mFeature.unregistCallback(this.mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Intent getServiceIntent() {
        // setPackage limits resolution of the action to that one application package.
        Intent intent = new Intent("com.android.ACTION_START_TMPS");
        intent.setPackage("com.jalretra.gttirepressure");
        return intent;
    }

}
