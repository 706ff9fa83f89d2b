/*
 * Forwards dual-screen manager calls to a remote service through one process-wide instance.
 * attachImpl turns a binder into the service interface and detachImpl drops it. Each public method
 * wraps its single remote call in an anonymous InvokeWrapper, whose invoke checks that the service
 * is present and alive, runs the call, and maps failures to fixed return codes rather than
 * throwing. Callers therefore need attachImpl to have run before any method can reach the service;
 * until then, and after detachImpl, every method returns 65281.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.dualscreen.aidl.IDataListener;
import com.android.dualscreen.aidl.IDualScreenManager;
import com.landicorp.android.eptapi.log.Logger;

import java.util.List;

class DualScreenProxy implements DualScreenManager {
	static final Logger logger = Logger.getLogger(DualScreenProxy.class);

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static final DualScreenProxy instance = new DualScreenProxy();
	/**
	 * Null until attachImpl runs and again after detachImpl; InvokeWrapper.invoke tests it before
	 * each remote call, and each onInvoke reads it again when making the call.
	 */
	private IDualScreenManager dsmService;

	private DualScreenProxy() {
	}

	public static DualScreenProxy getInstance() {
		return instance;
	}

	/**
	 * Stub.asInterface returns the local implementation when the binder lives in this process and
	 * a proxy otherwise, and it returns null for a null binder, which invoke then treats as a
	 * service that is down.
	 */
	public void attachImpl(IBinder remoteService) {
		dsmService = IDualScreenManager.Stub.asInterface(remoteService);
	}

	public void detachImpl() {
		dsmService = null;
	}

	@Override
	public int startOnSubScreen(final String packageName, final String className, final byte[] data) {
		// A fresh wrapper object is built for every call; it holds no state of its own and only
		// reads the shared dsmService field.
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.startOnSubScreen(packageName, className, data);
			}
		}.invoke();
	}

	@Override
	public int startActivityOnSubScreen(final Intent intent) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.startActivityOnSubScreen(intent);
			}
		}.invoke();
	}

	@Override
	public int setSubScreenApp(final String packageName) {

		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenApp(packageName);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenApps(final List<String> lstApps) {

		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenApps(lstApps);
			}
		}.invoke();
	}

	@Override
	public int removeSubScreenApp(final String packageName) {

		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.removeSubScreenApp(packageName);
			}
		}.invoke();
	}

	@Override
	public int getCurrentMode() {

		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getCurrentMode();
			}
		}.invoke();
	}

	@Override
	public int getWindowDisplayScreen(final IBinder windowToken) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getWindowDisplayScreen(windowToken);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenTouchable() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenTouchable();
			}
		}.invoke();
	}

	@Override
	public int setSubScreenTouchable(final boolean bTouchable) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenTouchable(bTouchable);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenButtonEnable() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenButtonEnable();
			}
		}.invoke();
	}

	@Override
	public int setSubScreenButtonEnable(final boolean bEnable) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenButtonEnable(bEnable);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenFocus() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenFocus();
			}
		}.invoke();
	}

	@Override
	public int setSubScreenFocus(final boolean bHaveFocus) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenFocus(bHaveFocus);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenBrightness() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenBrightness();
			}
		}.invoke();
	}

	@Override
	public int setSubScreenBrightness(final int brightness) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenBrightness(brightness);
			}
		}.invoke();
	}

	@Override
	public int getSubScreenKeepScreenOn() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getSubScreenKeepScreenOn();
			}
		}.invoke();
	}

	@Override
	public int setSubScreenKeepScreenOn(final boolean bKeep) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setSubScreenKeepScreenOn(bKeep);
			}
		}.invoke();
	}

	@Override
	public int registerDataListener(final String strIdentity, final DataListener listener) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				// A new IDataListener is created for each registration, so registering twice sends
				// two distinct callback objects to the service. Received bytes go to the caller's
				// listener, and they are dropped if that listener was null.
				return dsmService.registerDataListener(strIdentity, new IDataListener() {
					@Override
					public void onReceive(byte[] data) {
						if (listener != null) {
							listener.onReceive(data);
						}
					}
				});
			}
		}.invoke();
	}

	@Override
	public int unregisterDataListener(final String strIdentity) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.unregisterDataListener(strIdentity);
			}
		}.invoke();
	}

	@Override
	public int sendData(final String strIdentity, final byte[] data) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.sendData(strIdentity, data);
			}
		}.invoke();
	}

	@Override
	public int setMirrorMainScreenByForce(final boolean mirror) {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.setMirrorMainScreenByForce(mirror);
			}
		}.invoke();
	}

	@Override
	public int getMirrorMainScreenByForce() {
		return new InvokeWrapper() {
			@Override
			protected int onInvoke() throws RemoteException {
				return dsmService.getMirrorMainScreenByForce();
			}
		}.invoke();
	}

	private abstract class InvokeWrapper {

		public final int invoke() {
			// A missing service and a dead binder take the same path: the remote call is skipped
			// and 65281 is returned, so callers can tell "service not reachable" apart from a
			// failed call.
			if (dsmService == null || !dsmService.asBinder().isBinderAlive()) {
				logger.error("/// InvokeWrapper | dsmService is down!!!");
				return 65281;
			}

			// Only RemoteException is caught; it is printed and turned into 65280 below, while any
			// other exception thrown by onInvoke reaches the caller. On success the service's own
			// int result is returned unchanged.
			try {
				return onInvoke();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return 65280;
		}

		/**
		 * Each implementation makes exactly one call on dsmService and returns its result.
		 */
		protected abstract int onInvoke() throws RemoteException;
	};

}
