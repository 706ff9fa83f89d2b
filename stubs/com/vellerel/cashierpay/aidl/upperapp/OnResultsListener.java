// Stand-in for the Vellerel cashier-pay SDK, which is not served: the AIDL callback through which the cashier app returns a result.
package com.vellerel.cashierpay.aidl.upperapp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnResultsListener extends IInterface {
    void onSuccess(Bundle data) throws RemoteException;

    void onFailure(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements OnResultsListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
