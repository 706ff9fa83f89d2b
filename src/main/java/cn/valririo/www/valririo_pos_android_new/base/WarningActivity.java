/*
 * Shows a confirmation screen with a title, a message and up to two buttons, set up from intent
 * extras. It reports the choice as the activity result: OK gives RESULT_OK, while cancel and the
 * back key give RESULT_CANCELED.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WarningActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;


    private String msg;
    /**
     * Type 1 hides the cancel button and type 2 relabels both buttons from extras; any other value
     * keeps the layout's labels.
     */
    private int showType;
    private String cancelText;
    private String okText;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the cancel result before finishing, so the caller sees the same outcome as the
        // cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil2.printLong("DDDDDD BBBB");

            setResult(Activity.RESULT_CANCELED);
            finish();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // Missing keys fall back to an empty message and type 0.
        msg = bundle.getString("msg", "");
        showType = bundle.getInt("show_type", 0);

        // Button texts are read only for type 2, the only type that uses them; absent keys give
        // empty labels.
        if (showType == 2) {
            cancelText = bundle.getString("cancel_text", "");
            okText = bundle.getString("ok_text", "");
        }

        titleTv.getPaint().setFakeBoldText(true);

        if (showType == 1) {
            cancelBtn.setVisibility(View.GONE);
        } else if (showType == 2) {
            okBtn.setText(okText);
            cancelBtn.setText(cancelText);
        }

        msgTv.setText(msg);
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.ok_btn:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.cancel_btn:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
