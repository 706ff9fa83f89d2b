/*
 * Binds to the cashier app's service and also serves as the result callback handed to that service
 * over AIDL. bindService first resolves an explicit intent, then checks the cashier package's
 * signature MD5, and only then binds. Each outcome (bind failure, connect or disconnect) is passed
 * to the OnServiceConnectListener, which is then cleared, so that listener hears nothing further.
 * The ServiceConnection and Context are kept so unbindService can release the binding later.
 * onSuccess and onFailure do nothing here; CashierPayManager's anonymous subclasses override both.
 */
package com.vellerel.cashierpaysdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.vellerel.cashierpay.aidl.upperapp.CashierPay;
import com.vellerel.cashierpay.aidl.upperapp.OnResultsListener;
import com.vellerel.cashierpaysdk.util.AppUtil;
import com.vellerel.cashierpaysdk.util.LogUtil;

/**
 * Extends the AIDL-generated OnResultsListener.Stub, so an instance is a Binder that the remote
 * service can call back through onSuccess and onFailure.
 */
public class CashierPayCallbackImpl extends OnResultsListener.Stub {

    public interface OnServiceConnectListener {
        void onServiceBindFailure(String err);
        void onServiceConnect(CashierPay service);
        void onServiceDisConnect();
    }
    
    private Context mContext = null;
    private OnServiceConnectListener mListener;
    /**
     * Set only after the signature check passes in bindService; unbindService uses it to tell
     * whether there is anything to release.
     */
    private ServiceConnection mConn = null;

    public CashierPayCallbackImpl(Context context) {
        this.mContext = context;
    }

    public void bindService(OnServiceConnectListener listener) {
        LogUtil.i("start bind service listener=" + listener);

        this.mListener = listener;

        Intent intent = new Intent();
        intent.setAction("com.vellerel.cashierpay.SERVICE");
        intent.setPackage("com.vellerel.cashierpay");

        Intent dangerIntent = intent;
        // A null result from AppUtil is treated as the cashier not being installed, and the bind
        // attempt ends there.
        Intent safeIntent = AppUtil.getExplicitIntent(this.mContext, dangerIntent);

        if (safeIntent == null) {
            if (this.mListener != null) {
                this.mListener.onServiceBindFailure("收银台未安装");
                this.mListener = null;
            }
            return;
        }

        // Binding goes ahead only when this MD5 is non-empty and equals one of the two fixed
        // values below; any other result, including an empty one, falls through to the
        // check-failure callback at the end.
        String signatureMd5 = AppUtil.getSignatureMd5(this.mContext, "com.vellerel.cashierpay");

        if (!TextUtils.isEmpty(signatureMd5)) {
            if (signatureMd5.equals("423EDFF6B5159B1B8E30B867E6ADE8CB") || signatureMd5.equals("D7F67B40EF76629A6FDA28611AC75806")) {
                this.mConn = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        CashierPay cashierPayService = null;

                        if (service != null) {
                            // A null binder leaves cashierPayService null, and the listener still
                            // receives it; CashierPayManager treats that as the service being
                            // absent.
                            cashierPayService = CashierPay.Stub.asInterface(service);
                        }

                        if (CashierPayCallbackImpl.this.mListener != null) {
                            CashierPayCallbackImpl.this.mListener.onServiceConnect(cashierPayService);
                            CashierPayCallbackImpl.this.mListener = null;
                        }
                    }

                    public void onServiceDisconnected(ComponentName name) {
                        if (CashierPayCallbackImpl.this.mListener != null) {
                            CashierPayCallbackImpl.this.mListener.onServiceDisConnect();
                            CashierPayCallbackImpl.this.mListener = null;
                        }
                    }
                };

                // Binds through the application context with BIND_AUTO_CREATE, which starts the
                // service if needed; a false return means the system could not bind, so no
                // connection callback will follow.
                boolean bindResult = this.mContext.getApplicationContext().bindService(safeIntent, this.mConn, Context.BIND_AUTO_CREATE);

                if (!bindResult) {
                    if (this.mListener != null) {
                        this.mListener.onServiceBindFailure("绑定收银台服务失败");
                        this.mListener = null;
                    }
                }
                // Returns whether or not binding succeeded, so the signature-failure callback
                // below runs only when the MD5 did not match.
                return;
            }
        }

        if (this.mListener != null) {
            this.mListener.onServiceBindFailure("收银台权限检查失败");
            this.mListener = null;
        }
    }

    public void unbindService() {
        // Does nothing when no connection was made, so a second call, or a call after a failed
        // bind, is a no-op.
        if ((this.mContext != null) && (this.mConn != null)) {
            try {
                this.mContext.getApplicationContext().unbindService(this.mConn);
                this.mConn = null;
                this.mContext = null;
            } catch (IllegalArgumentException e) {
                LogUtil.e("unbindService IllegalArgumentException " + e);

                this.mConn = null;
                this.mContext = null;
            }
        }
    }

    /**
     * Empty here; callers subclass to receive the remote result.
     */
    public void onSuccess(Bundle data) {
    }

    public void onFailure(Bundle data) {
    }
}
