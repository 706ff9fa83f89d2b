// Stand-in for the Landi dual-screen service AIDL interface, which is not served. No such service runs here, so
// Stub.asInterface hands back a proxy on which every call throws RemoteException (DualScreenProxy answers 65280).
package com.android.dualscreen.aidl;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDualScreenManager extends IInterface {
    int startOnSubScreen(String packageName, String className, byte[] data) throws RemoteException;

    int startActivityOnSubScreen(Intent intent) throws RemoteException;

    int setSubScreenApp(String packageName) throws RemoteException;

    int getSubScreenApps(List<String> lstApps) throws RemoteException;

    int removeSubScreenApp(String packageName) throws RemoteException;

    int getCurrentMode() throws RemoteException;

    int getWindowDisplayScreen(IBinder windowToken) throws RemoteException;

    int getSubScreenTouchable() throws RemoteException;

    int setSubScreenTouchable(boolean bTouchable) throws RemoteException;

    int getSubScreenButtonEnable() throws RemoteException;

    int setSubScreenButtonEnable(boolean bEnable) throws RemoteException;

    int getSubScreenFocus() throws RemoteException;

    int setSubScreenFocus(boolean bHaveFocus) throws RemoteException;

    int getSubScreenBrightness() throws RemoteException;

    int setSubScreenBrightness(int brightness) throws RemoteException;

    int getSubScreenKeepScreenOn() throws RemoteException;

    int setSubScreenKeepScreenOn(boolean bKeep) throws RemoteException;

    int registerDataListener(String strIdentity, IDataListener listener) throws RemoteException;

    int unregisterDataListener(String strIdentity) throws RemoteException;

    int sendData(String strIdentity, byte[] data) throws RemoteException;

    int setMirrorMainScreenByForce(boolean mirror) throws RemoteException;

    int getMirrorMainScreenByForce() throws RemoteException;

    /**
     * The generated AIDL Stub extends Binder and implements this interface; this one does neither
     * and only offers asInterface.
     */
    abstract class Stub {
        public static IDualScreenManager asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A generated proxy forwards each call through the binder, but this one never uses it:
            // every interface method throws RemoteException, and only asBinder and the Object
            // methods answer.
            return (IDualScreenManager) java.lang.reflect.Proxy.newProxyInstance(IDualScreenManager.class.getClassLoader(),
                    new Class[]{IDualScreenManager.class}, new java.lang.reflect.InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("asBinder")) {
                                return binder;
                            }
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            throw new RemoteException("dual-screen service is not available");
                        }
                    });
        }
    }
}
