/*
 * Shows a payment-success screen that plays the pay_success sound and closes itself after 1500 ms,
 * or sooner on a tap. A Handler field carries the delayed close: creation schedules it, pause
 * cancels it and resume schedules it again. Destroy cancels it and nulls the handler, which turns
 * later finish calls into no-ops. Closing passes RESULT_OK to deliverResult and then asks the host
 * activity to go back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;

public class SelfSaleSuccessFragment extends BaseFragment {

    @Bind(R.id.content_rl)
    RelativeLayout contentRl;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;

    /**
     * Takes no arguments, so the screen is created without any data passed in.
     */
    public static SelfSaleSuccessFragment newInstance() {
        SelfSaleSuccessFragment fragment = new SelfSaleSuccessFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_selfsale_success, container, false);
        ButterKnife.bind(this, rootView);
        // Message 666 triggers the auto-close after 1500 ms. onPause removes it and onResume
        // sends it again, so a screen paused first still closes by itself.
        handler.sendEmptyMessageDelayed(666, 1500);
        SoundPlayer.playShort(getActivity(), "audio/pay_success.mp3");
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(666);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so on first show the message is already queued and
        // hasMessages stops a second one. After a pause at, say, 1000 ms, the timer restarts at a
        // full 1500 ms.
        if (handler != null && !handler.hasMessages(666)) {
            handler.sendEmptyMessageDelayed(666, 1500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeMessages(666);
        }
    }

    private void finish() {
        // A null handler means onDestroy has already run, so no result is delivered and no back
        // press is sent from a destroyed fragment.
        if (handler != null) {
            deliverResult(Activity.RESULT_OK, null);
            getActivity().onBackPressed();
        }
    }

    /**
     * Any message it receives closes the screen, whatever its what value. The field is set when
     * the fragment is constructed, before onCreateView first uses it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.content_rl, R.id.content_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.content_rl:
                finish();
                break;
            case R.id.content_ll:
                finish();
                break;
        }
    }
}
