/*
 * Binds the service named by getServiceIntent() and keeps its feature interface; subclasses turn
 * the binder into the feature and register or drop their callbacks.
 */
package com.yt.uart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class AbsServiceControllerTmps<T> {

    protected Context mContext;
    protected T mFeature;
    private ServiceConnection mConnection;

    public AbsServiceControllerTmps(Context context) {
        mContext = context;
    }

    public T getFeature() {
        return mFeature;
    }

    /**
     * Runs the callback once the service is connected and its binder handed to
     * doServiceConnected.
     */
    public void connectService(final Runnable callback) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                doServiceConnected(name, service);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                doServiceDisconnected(name);
            }
        };
        mContext.bindService(getServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnectService() {
        if (mConnection != null) {
            doServiceDisconnected(null);
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }

    public void release() {
        disconnectService();
        doRelease();
    }

    public abstract void doServiceConnected(ComponentName componentName, IBinder iBinder);

    public abstract void doServiceDisconnected(ComponentName componentName);

    public abstract void doRelease();

    public abstract Intent getServiceIntent();
}
