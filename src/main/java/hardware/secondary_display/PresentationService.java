/*
 * Keeps a Presentation on the display of MediaRouter's selected live-video route. Creation and
 * every display add, remove or change event run updatePresentation, which dismisses the
 * presentation and shows it again on the current route display. Start commands carrying an int
 * "action_key" either dismiss the presentation or show it and refresh parts of its content.
 * GlobalState.cloudSyncEnabled ends up holding whether the latest show succeeded, and
 * presentationDisplay keeps the display found by the last update for later commands.
 */
package hardware.secondary_display;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PresentationService extends Service {

    private DisplayManager displayManager;
    private Display[] displays;
    private SecondaryDisplayPresentation presentation;
    private Display presentationDisplay = null;

    private DisplayManager.DisplayListener displayListener;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.printLong("PresentationService onCreate");
        // DisplayManager and Presentation need API 17, so on older systems the service stops at
        // once.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            stopSelf();
            return;
        }

        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int displayId) {
                LogUtil2.printLong("displayListener onDisplayAdded = " + displayId);
                updatePresentation(displayId);
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                LogUtil2.printLong("displayListener onDisplayRemoved = " + displayId);
                updatePresentation(displayId);
            }

            @Override
            public void onDisplayChanged(int displayId) {
                LogUtil2.printLong("displayListener onDisplayChanged = " + displayId);
                updatePresentation(displayId);

            }
        };
        // new Handler() binds to this thread's looper, so display callbacks arrive on the
        // service's main thread.
        displayManager.registerDisplayListener(displayListener, new Handler());
        // An id of 0 skips the display-id filter, so this first call always acts on the current
        // route display.
        updatePresentation(0);
    }

    protected void updatePresentation(int displayId) {
        // Get the current route and its presentation display.
        boolean wasEnabled = GlobalState.cloudSyncEnabled;
        GlobalState.cloudSyncEnabled = false;
        // The flag was cleared just above, so it stays false unless a show in this call succeeds
        // or the event is ignored below, which restores the previous value.
        displays = displayManager.getDisplays();
        for (Display display : displays) {
            LogUtil2.printLong("presentationDisplay = " + display);
        }

        LogUtil2.printLong("PresentationService presentationDisplays.len = " + displays.length);

        MediaRouter mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

        // With no route, or no presentation display, nothing further runs: the flag stays false
        // and any shown presentation is left as it is.
        presentationDisplay = route != null ? route.getPresentationDisplay() : null;
        LogUtil2.printLong("presentationDisplay 222 = " + presentationDisplay);

        // Dismiss the current presentation if the display has changed.
        if (presentationDisplay != null) {
            LogUtil2.printLong("PresentationService presentationDisplays = " + displays);
            // Events for other displays are ignored, while id 0 passes through; 0 is also the
            // default display's id.
            if (displayId != 0 && displayId != presentationDisplay.getDisplayId()) {
                GlobalState.cloudSyncEnabled = wasEnabled;
                return;
            }

            // Dismissing first makes showPresentation build a new Presentation for the current
            // display, because it reuses any existing one.
            dismissPresentation();

            // Show a new presentation if the previous one was dismissed.
            if (presentationDisplay.isValid()) {
                // Display.getType() is hidden, so it is read through reflection; type 5 is a virtual display.
                int type = 0;
                try {
                    Method method = presentationDisplay.getClass().getMethod("getType");
                    method.setAccessible(true);
                    // If the lookup or the call fails, type stays 0 and the display is treated as
                    // showable.
                    type = (int) method.invoke(presentationDisplay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil2.printLong("presentationDisplay.type = " + type);
                if (type == 5) {
                    // Clearing presentationDisplay also makes later show commands do nothing until
                    // an update finds a display again; the flag stays false.
                    presentationDisplay = null;
                    return;
                } else {
                    GlobalState.cloudSyncEnabled = showPresentation(presentationDisplay);
                }

                // After a failed show, the unshown presentation is dismissed and cleared, so the
                // next attempt builds a new one.
                if (!GlobalState.cloudSyncEnabled) {
                    dismissPresentation();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil2.printLong("PresentationService onDestroy");

        dismissPresentation();
        // The manager is null when onCreate stopped early below API 17, so there is nothing to
        // unregister then.
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }

        super.onDestroy();
    }

    private boolean showPresentation(Display display) {
        // A presentation is created only when none exists; show commands reuse the current one
        // with the display it was built for.
        if (presentation == null) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            LogUtil2.printLong("副屏 density = " + dm.density
                    + ", densityDpi = " + dm.densityDpi
                    + ", heightPixels = " + dm.heightPixels
                    + ", widthPixels = " + dm.widthPixels
                    + ", scaledDensity = " + dm.scaledDensity
                    + ", xdpi = " + dm.xdpi + ", ydpi = " + dm.ydpi);
            presentation = new SecondaryDisplayPresentation(this, display);
        }
        LogUtil2.showLog("chl", "RamStatic.isHasAlertPermission" + GlobalState.autoPrintEnabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 起副屏窗口来自 Presentation 自己的窗口上下文，类型须保持 TYPE_PRESENTATION，否则 show() 抛异常
        } else if (GlobalState.autoPrintEnabled) {
            // Below Android 11, the window type follows GlobalState.autoPrintEnabled: system alert
            // when true, toast otherwise.
            presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        try {
            // Any exception from show() is logged and becomes a false result, which the callers
            // turn into a dismiss.
            presentation.show();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void dismissPresentation() {
        if (presentation != null) {
            presentation.dismiss();
            // Nulling the field makes the next showPresentation create a new instance.
            presentation = null;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing here.
        if (intent != null) {
            // A missing extra counts as 11; 2 dismisses, and every other value goes to show.
            int action = intent.getIntExtra("action_key", 11);
            LogUtil2.showLog("chl", "onStartCommand?????>>>> " + action);
            if (action == 2) {
                dismissPresentation();
            } else {
                show(action);
            }
        }

        LogUtil2.printLong("PresentationService startId = " + startId);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示副屏
     */
    private void show(int action) {
        // Relies on presentationDisplay from the last updatePresentation; until a display is
        // found, commands are dropped.
        if (presentationDisplay != null) {
            GlobalState.cloudSyncEnabled = showPresentation(presentationDisplay);
            if (!GlobalState.cloudSyncEnabled) {
                dismissPresentation();
            } else {
                // 11 refreshes sale data, 12 pay data, and 13 pay, sale and customer data; any
                // other value only shows the presentation.
                switch (action) {
                    case 11:
                        presentation.refreshSaleEvent();
                        break;
                    case 12:
                        presentation.refreshPayData();
                        break;
                    case 13:
                        presentation.refreshPayData();
                        presentation.refreshSaleEvent();
                        presentation.refreshCustomerEvent();
                        break;
                }
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A started-only service: binding returns no interface.
        return null;
    }

}
