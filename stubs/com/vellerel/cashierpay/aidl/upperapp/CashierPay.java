// Stand-in for the Vellerel cashier-pay SDK, which is not served: the AIDL interface of the Vellerel cashier app's pay service. The
// cashier app is not installed here, so no binder ever reaches asInterface except a local one: a CashierPay object
// bound in the same process is returned as is; any other binder gets a proxy on which every call throws RemoteException.
package com.vellerel.cashierpay.aidl.upperapp;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CashierPay extends IInterface {
    void init(Bundle inBundle, OnResultsListener listener) throws RemoteException;

    void callPay(Bundle inBundle, OnResultsListener listener) throws RemoteException;

    int callFacePay(Bundle inBundle, OnResultsListener listener) throws RemoteException;

    abstract class Stub {
        public static CashierPay asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.vellerel.cashierpay.aidl.upperapp.CashierPay");
            if (local instanceof CashierPay) {
                return (CashierPay) local;
            }
            return (CashierPay) java.lang.reflect.Proxy.newProxyInstance(CashierPay.class.getClassLoader(),
                    new Class[]{CashierPay.class}, new java.lang.reflect.InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("asBinder")) {
                                return binder;
                            }
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            throw new RemoteException("cashier pay service is not available");
                        }
                    });
        }
    }
}
