/*
 * Public entry points that let the host app call the cashier app's init, pay and face-recognition
 * operations over AIDL. Each of init, callPay and callface validates its arguments and creates a
 * fresh CashierPayCallbackImpl subclass that unbinds and then forwards results to the caller's
 * OnPayListener. It then binds; once connected, it writes the caller's app details into the input
 * Bundle and makes the remote call with that instance as the callback. Failures before or during
 * the remote call reach the same listener as BundleHelper failure Bundles, with code -2 for
 * binding problems and -100 for remote-call problems. Results arrive asynchronously, though a bind
 * failure can be reported before the method returns.
 */
package com.vellerel.cashierpaysdk.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.vellerel.cashierpay.aidl.upperapp.CashierPay;
import com.vellerel.cashierpaysdk.exception.SDKException;
import com.vellerel.cashierpaysdk.impl.CashierPayCallbackImpl;
import com.vellerel.cashierpaysdk.util.AppUtil;
import com.vellerel.cashierpaysdk.util.BundleHelper;
import com.vellerel.cashierpaysdk.util.LogUtil;
import com.vellerel.cashierpaysdk.util.ValririoUtil;

/**
 * sdk主类
 */
public class CashierPayManager {
    /**
     * Caller-supplied receiver for the outcome of init, callPay and callface; success and failure
     * both deliver a Bundle.
     */
    public interface OnPayListener {
        void onSuccess(Bundle rtnBundle);

        void onFailure(Bundle rtnBundle);
    }

    /**
     * sdk初始化
     *
     * @param context
     * @param inBundle
     * @param listener
     * @throws SDKException
     */
    public static void init(final Context context, final Bundle inBundle, final OnPayListener listener)
            throws SDKException {
        // Logging is switched on for init and callface; callPay leaves the current setting as it
        // is.
        LogUtil.getInstance(context).setOpenLog(true);

        // Null arguments are rejected at once with SDKException, before any binding is attempted.
        if (context == null) {
            LogUtil.e("context is null");
            throw new SDKException("Context can not be null !");
        }

        if (listener == null) {
            LogUtil.e("listener is null");
            throw new SDKException("Listener can not be null !");
        }

        if (inBundle == null) {
            LogUtil.e("bundle is null");
            throw new SDKException("Bundle can not be null !");
        }

        // Created fresh per call, so separate calls keep separate connections; each override
        // unbinds first, so the service is released before the caller's listener runs.
        final CashierPayCallbackImpl payService = new CashierPayCallbackImpl(context) {
            public void onSuccess(Bundle data) {
                unbindService();

                // Sets the class loader so Parcelable values in the returned Bundle unpack with
                // the host app's classes, then the data goes through
                // ValririoUtil.handleInitrResultParams before the listener sees it.
                data.setClassLoader(context.getClassLoader());
                //处理pospal的返回结果参数
                ValririoUtil.handleInitrResultParams(context, data);

                listener.onSuccess(data);
            }

            public void onFailure(Bundle data) {

                unbindService();

                listener.onFailure(data);
            }
        };

        // bindService can call onServiceBindFailure synchronously, so the listener may fire before
        // init returns.
        payService.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            public void onServiceBindFailure(String err) {

                LogUtil.e("服务绑定失败-" + err);

                // Wraps the error text from CashierPayCallbackImpl into a failure Bundle with code
                // -2.
                listener.onFailure(BundleHelper.getFaiureBundle("-2", "服务绑定失败-" + err));
            }

            // Left empty; CashierPayCallbackImpl clears its listener after a connect, so this runs
            // only if a disconnect arrives before any connect.
            public void onServiceDisConnect() {
            }

            public void onServiceConnect(CashierPay service) {
                // A null service means the binder was null; the binding is released before -2 is
                // reported.
                if (service == null) {
                    payService.unbindService();
                    listener.onFailure(BundleHelper.getFaiureBundle("-2", "未找到收银台服务，请检查本地是否已下载安装"));
                } else {
                    try {
                        // These keys are written into the caller's own Bundle, so the caller sees
                        // them afterwards; i_sdkVersionCode is always 15.
                        inBundle.putString("i_appName", AppUtil.getAppName(context));
                        inBundle.putString("i_appPackageName", AppUtil.getPackageName(context));
                        inBundle.putInt("i_appVersionCode", AppUtil.getVersionCode(context));
                        inBundle.putString("i_appVersionName", AppUtil.getVersionName(context));
                        inBundle.putInt("i_sdkVersionCode", 15);

                        // Passes payService as the callback Binder, so the remote result comes
                        // back through the onSuccess and onFailure overrides above.
                        service.init(inBundle, payService);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Routes a RemoteException through payService.onFailure, so the binding is
                        // released and the listener receives code -100.
                        payService.onFailure(BundleHelper.getFaiureBundle("-100", "调用收银台服务失败 " + e.toString()));
                    }
                }
            }
        });
    }

    /**
     * 调用收银台接口
     *
     * @param context
     * @param inBundle
     * @param listener
     * @throws SDKException
     */
    public static void callPay(final Context context, final Bundle inBundle, final OnPayListener listener)
            throws SDKException {
        LogUtil.i("start call pay context=" + context + " bundle=" + inBundle);

        if (context == null) {
            LogUtil.e("context is null");
            throw new SDKException("Context can not be null !");
        }

        if (inBundle == null) {
            LogUtil.e("bundle is null");
            throw new SDKException("Bundle can not be null !");
        }

        if (listener == null) {
            LogUtil.e("listener is null");
            throw new SDKException("Listener can not be null !");
        }

        // Same as init's callback, except that a successful result reaches the listener without
        // ValririoUtil processing.
        final CashierPayCallbackImpl payService = new CashierPayCallbackImpl(context) {
            public void onSuccess(Bundle data) {
                unbindService();

                data.setClassLoader(context.getClassLoader());

                listener.onSuccess(data);
            }

            public void onFailure(Bundle data) {

                unbindService();

                listener.onFailure(data);
            }
        };

        payService.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            public void onServiceBindFailure(String err) {

                LogUtil.e("服务绑定失败-" + err);

                listener.onFailure(BundleHelper.getFaiureBundle("-2", "服务绑定失败-" + err));
            }

            public void onServiceDisConnect() {
            }

            public void onServiceConnect(CashierPay service) {
                // Same null-service handling as init, except that the message is also logged.
                if (service == null) {
                    payService.unbindService();
                    String err = "未找到收银台服务，请检查本地是否已下载安装";
                    LogUtil.e(err);
                    listener.onFailure(BundleHelper.getFaiureBundle("-2", err));
                } else {
                    try {
                        inBundle.putString("i_appName", AppUtil.getAppName(context));
                        inBundle.putString("i_appPackageName", AppUtil.getPackageName(context));
                        inBundle.putInt("i_appVersionCode", AppUtil.getVersionCode(context));
                        inBundle.putString("i_appVersionName", AppUtil.getVersionName(context));
                        inBundle.putInt("i_sdkVersionCode", 15);

                        //处理pospal的退款参数
                        ValririoUtil.handleRefundParams(context, inBundle);

                        // The Bundle reaches service.callPay only after
                        // ValririoUtil.handleRefundParams has processed it; payService then
                        // receives the result.
                        service.callPay(inBundle, payService);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        payService.onFailure(BundleHelper.getFaiureBundle("-100", "调用收银台服务失败 " + e.toString()));
                    }
                }
            }
        });
    }

    /**
     * 人脸识别
     * @param context 上下文
     * @param inBundle 输入参数
     * @param listener 输出参数
     * @throws SDKException 异常
     */
    public static void callface(final Context context, final Bundle inBundle, final CashierPayManager.OnPayListener listener)
            throws SDKException {
        LogUtil.getInstance(context).setOpenLog(true);

        LogUtil.i("start call face context=" + context + " bundle=" + inBundle);

        if (context == null) {
            LogUtil.e("context is null");
            throw new SDKException("Context can not be null !");
        }

        if (inBundle == null) {
            LogUtil.e("bundle is null");
            throw new SDKException("Bundle can not be null !");
        }

        if (listener == null) {
            LogUtil.e("listener is null");
            throw new SDKException("Listener can not be null !");
        }

        // Unlike the other two methods, success data is forwarded without setting a class loader
        // on it.
        final CashierPayCallbackImpl payService = new CashierPayCallbackImpl(context) {
            public void onSuccess(Bundle data) {
                unbindService();
                listener.onSuccess(data);
            }

            public void onFailure(Bundle data) {
                unbindService();
                listener.onFailure(data);
            }
        };

        payService.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            // The err text from CashierPayCallbackImpl is dropped; the listener always receives a
            // fixed -2 message.
            public void onServiceBindFailure(String err) {
                LogUtil.e("未找到收银台服务，请检查本地是否已下载");
                listener.onFailure(BundleHelper.getFaiureBundle("-2", "服务绑定失败，请检查本地是否已下载"));
            }

            public void onServiceDisConnect() {
            }

            public void onServiceConnect(CashierPay service) {
                if (service == null) {
                    payService.unbindService();
                    LogUtil.e("未找到收银台服务，请检查本地是否已下载");
                    listener.onFailure(BundleHelper.getFaiureBundle("-2", "找不到收银台服务，请检查本地是否已下载"));
                } else {
                    try {
                        LogUtil.e("call facepay bundle=" + inBundle + " payservice=" + payService);
                        inBundle.putString("i_appName", AppUtil.getAppName(context));
                        inBundle.putString("i_appPackageName", AppUtil.getPackageName(context));
                        inBundle.putInt("i_appVersionCode", AppUtil.getVersionCode(context));
                        inBundle.putString("i_appVersionName", AppUtil.getVersionName(context));
                        inBundle.putInt("i_sdkVersionCode", 15);
                        // The int return is checked: 0 is treated as failure, so the binding is
                        // released and -100 is reported here. Any other value leaves the outcome
                        // to payService's callbacks; a return of 1, for example, sends nothing to
                        // the listener yet.
                        int i = service.callFacePay(inBundle, payService);
                        if (i == 0) {
                            LogUtil.e("调用人脸识别模块失败 ");
                            payService.unbindService();
                            listener.onFailure(BundleHelper.getFaiureBundle("-100", "调用人脸识别模块失败"));
                        }
                    } catch (RemoteException e) {
                        LogUtil.e("callface " + e.toString());
                        payService.unbindService();
                        listener.onFailure(BundleHelper.getFaiureBundle("-100", "调用人脸识别模块失败 " + e.toString()));
                    }
                }
            }
        });
    }
}
