/*
 * Shows a dialog-style fragment that summarises network and printer problems held in
 * GlobalState.deviceEvents, with two blinking warning icons. onCreateView binds the views,
 * registers on the event bus, starts the animations and builds the first message. After that, each
 * DeviceEvent posted on the bus rebuilds the message on the UI thread while the fragment is
 * resumed. The close and OK buttons both leave through the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.KitchenNetPrinter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public class ConnectStateFragment extends BaseFragment {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.device_error_iv)
    ImageView deviceErrorIv;
    @Bind(R.id.disconnect_iv)
    ImageView disconnectIv;


    public ConnectStateFragment() {
        animType = 1;
    }

    public static ConnectStateFragment newInstance() {
        ConnectStateFragment fragment = new ConnectStateFragment();
        return fragment;
    }

    /**
     * Both icons fade from opaque to transparent and back forever. The network icon uses a 500 ms
     * half cycle and the device icon 1000 ms, so they blink out of step.
     */
    private void startDisconnectAnimations() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        disconnectIv.startAnimation(alphaAnimation);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(1000);
        alphaAnimation2.setFillAfter(true);
        alphaAnimation2.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation2.setRepeatCount(AlphaAnimation.INFINITE);
        deviceErrorIv.startAnimation(alphaAnimation2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_connect_state, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        startDisconnectAnimations();

        updateStatusMessage();

        return rootView;
    }


    /**
     * Rebuilds msgTv from the whole event list, not only the latest event. Each faulty entry adds
     * its text plus ", ", and if no entry does, net_ok is shown. For example, a network event of
     * type 5 followed by a printer of type 4 gives the net_lan text, then the printer name with
     * printer_part_disable.
     */
    private void updateStatusMessage() {
        StringBuilder sb = new StringBuilder(64);

        boolean ok = true;
        int count = GlobalState.deviceEvents.size();
        for (int i = 0; i < count; i++) {
            DeviceEvent e = GlobalState.deviceEvents.get(i);

            // device 5 is the network, device 0 a printer
            int df = e.getDevice();
            if (df == 5) {
                int ds = e.getType();
                // Type 5 adds the LAN text and keeps scanning. Type 3 adds the error text and
                // breaks, so later events in the list are not reported.
                if (ds == 5) {
                    sb.append(getString(R.string.net_lan));
                    sb.append(", ");

                    ok = false;
                } else if (ds == 3) {
                    sb.append(getString(R.string.net_error));
                    sb.append(", ");

                    ok = false;
                    break;
                }
            } else if (df == 0) {
                int ds = e.getType();
                // A printer event of type 1 counts as fine. Any other type names the printer, and
                // type 4 also appends the printer_part_disable text.
                if (ds != 1) {
                    String showName = e.getShowName();
                    if (KitchenNetPrinter.NAME.equals(showName)) {
                        // Kitchen network printers share one show name, so the index is appended
                        // to tell them apart.
                        showName += e.getIndex();
                    }

                    sb.append(showName);

                    String info = null;
                    if (ds == 4) {
                        info = getString(R.string.printer_part_disable);
                    }
                    if (info != null) {
                        sb.append(info);
                    }
                    sb.append(", ");

                    ok = false;
                }
            }
        }
        LogUtil2.printLong("sb = " + sb);

        if (ok) {
            msgTv.setText(R.string.net_ok);
        } else {
            // drop the trailing ", "
            if (sb.length() > 0) {
                // Every path that clears ok also appends ", ", so the last two characters here are
                // always that separator.
                sb.delete(sb.length() - 2, sb.length());
            }
            msgTv.setText(sb.toString());
        }
    }


    @com.squareup.otto.Subscribe
    public void onDeviceChange(DeviceEvent event) {
        // Otto delivers on the posting thread, so the update is moved to the UI thread. The event
        // argument is unused because the full list is reread, and isResumed skips updates while
        // the fragment is not in the foreground.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed)
                    updateStatusMessage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.close_ib, R.id.ok_btn})
    public void onClick() {
        getActivity().onBackPressed();
    }
}
