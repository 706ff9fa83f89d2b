/*
 * Shows one SdkMessage as a title, a fixed type label, a creation time and a body. newInstance
 * stores the message in the fragment's arguments, onCreateView reads it back and fills the views,
 * and setMessage swaps in another message and refreshes the same views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkMessage;

public class MessageSystemFragment extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.type_tv)
    TextView typeTv;
    @Bind(R.id.crate_time_tv)
    TextView crateTimeTv;
    @Bind(R.id.content_tv)
    TextView contentTv;

    private SdkMessage sdkMessage;

    public static MessageSystemFragment newInstance(SdkMessage sdkMessage) {
        MessageSystemFragment messageSystemFragment = new MessageSystemFragment();
        Bundle bundle = new Bundle();
        // The message is stored in the arguments under "message", which the framework keeps when
        // it recreates the fragment, so the message survives recreation.
        bundle.putSerializable("message", sdkMessage);
        messageSystemFragment.setArguments(bundle);
        return messageSystemFragment;
    }

    public void setMessage(SdkMessage sdkMessage) {
        this.sdkMessage = sdkMessage;
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_system, null, false);
        ButterKnife.bind(this, rootView);
        // Each view creation reloads the message from the arguments. A message set only through
        // setMessage is therefore replaced by the one given to newInstance when the view is
        // rebuilt.
        sdkMessage = (SdkMessage) getArguments().getSerializable("message");
        updateViews();
        return rootView;
    }

    private void updateViews() {
        // With no message, the views keep the text from the layout.
        if (sdkMessage != null) {
            titleTv.setText(sdkMessage.getTitle());
            // The type label is always the same string resource, whatever the message.
            typeTv.setText(R.string.message_system_store);
            crateTimeTv.setText(sdkMessage.getCreatedDatetime());
            contentTv.setText(sdkMessage.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
