/*
 * Lets the user edit a remark, with a notice showing the characters used and 250 minus that count,
 * and hands the trimmed text back to the caller as the activity result. The incoming "remark"
 * extra pre-fills the field, and a text watcher keeps the notice current. finish is overridden, so
 * closing, committing or pressing back all return the current text.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import me.grantland.widget.AutofitTextView;

public class PopupFlowInRemarkActivity extends BaseActivity {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.commit_tv)
    TextView commitTv;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flow_in_remark);
        ButterKnife.bind(this);
        registerBus();

        String remark = getIntent().getStringExtra("remark");
        int len = 0;
        // Null or whitespace-only input is not copied in, so the count starts at 0; for "ab", len
        // is 2 and the notice shows 2 and 248.
        if (!StringUtils.isBlank(remark)) {
            len = remark.length();
            remarkEt.setText(remark);
            if (remark.length() > 0) {
                // Puts the cursor at the end of the pre-filled text.
                remarkEt.setSelection(remark.length());
            }
        }
        noticeTv.setText(getString(R.string.comm_remark_notice, len, 250 - len));

        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after each edit from the full text length; for example, 40 characters
                // shows 40 and 210.
                noticeTv.setText(getString(R.string.comm_remark_notice, s.length(), 250 - s.length()));
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.commit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.commit_tv:
                // Both buttons only call finish; the overridden finish returns the text either
                // way.
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the screen closes.
        KeyboardUtil.hideSoftKeyboard(remarkEt);

        Intent data = new Intent();
        data.putExtra("remark", remarkEt.getText().toString().trim());
        // The result code is RESULT_CANCELED on every path, and the fragment's onActivityResult
        // does not check it, so the remark travels in the extra alone; " note " comes back as
        // "note".
        setResult(Activity.RESULT_CANCELED, data);

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
