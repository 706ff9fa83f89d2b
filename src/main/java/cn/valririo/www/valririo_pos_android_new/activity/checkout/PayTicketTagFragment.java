/*
 * Form for attaching a remark, an optional mark number and a set of ticket tags to the current
 * sale. onCreateView reads the inputType argument and the enabled tags from UserTicketTagDao, then
 * builds one toggleable tag view per tag inside a PredicateLayout. Toggled tags are tracked as
 * uids in selectedUids. On OK, the typed remark and the selected tag names are joined with
 * semicolons and passed, with the mark number and the uid list, to the TagCallback set through
 * setResultCallback. Cancel and close both go through the activity's onBackPressed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.UserTicketTagDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.PredicateLayout;

import com.andreabaccega.widget.FormEditText;

import java.util.ArrayList;
import java.util.List;

public class PayTicketTagFragment extends BaseFragment {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.tag_pl)
    PredicateLayout tagPl;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.mark_no_et)
    FormEditText markNoEt;
    @Bind(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @Bind(R.id.remark_dv)
    View remarkDv;

    /**
     * Receiver of the confirmed values; while it is null, the OK button does nothing.
     */
    private TagCallback callback;
    private List<SyncUserTicketTag> tags = new ArrayList<>();
    /**
     * Uids of tags toggled on, in the order they were picked; that order sets the order of tag
     * names in the remark.
     */
    private List<Long> selectedUids = new ArrayList<>();
    /**
     * Value 1 shows only the remark input, and any other value also shows the mark-number row.
     * loadTags overwrites it from the arguments.
     */
    private int inputType = 1;

    public void setResultCallback(TagCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_ticket_tag, container, false);
        ButterKnife.bind(this, rootView);

        // Must run before initViews, which reads inputType and builds one view per loaded tag.
        loadTags();
        initViews();

        return rootView;
    }

    /**
     * Passing inputType through the arguments Bundle lets it survive when the system re-creates
     * the fragment.
     */
    public static PayTicketTagFragment newInstance(int inputType) {
        PayTicketTagFragment payTicketTagFragment = new PayTicketTagFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("inputType", inputType);
        payTicketTagFragment.setArguments(bundle);
        return payTicketTagFragment;
    }

    private void loadTags() {
        Bundle args = getArguments();
        if (args != null) {
            inputType = args.getInt("inputType");
        }

        // Only tags with enable=1 are shown, capped at the first 20 in query order.
        tags = UserTicketTagDao.getInstance().queryUserTicketTags("enable=?", new String[]{"1"});
        if (tags.size() > 20) {
            tags = tags.subList(0, 20);
        }
    }

    private void initViews() {
        // The remark rejects surrogate characters and is limited to 128 chars.
        remarkEt.setFilters(new InputFilter[]{surrogateFilter, new InputFilter.LengthFilter(128)});

        // Prefills with the remark already held in the shared checkout context.
        if (GlobalState.checkoutContext.sellingData.remark != null) {
            remarkEt.setText(GlobalState.checkoutContext.sellingData.remark);
        }

        // Type 1 hides the mark-number row and its divider and opens the keyboard on the remark.
        // Otherwise the keyboard opens on the mark number.
        if (inputType == 1) {
            titleTv.setText(getString(R.string.pay_ticket_tag_remark));
            markNoLl.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(remarkEt);
        } else {
            titleTv.setText(getString(R.string.pay_ticket_tag_markno_remark));
            KeyboardUtil.showKeyboard(markNoEt);
        }

        // selectedUids lives on the fragment, not the view, so when the view is rebuilt this loop
        // re-marks the tags picked earlier.
        tagPl.removeAllViews();
        for (final SyncUserTicketTag tag : tags) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.adapter_tag, null);
            final TextView tagTv = (TextView) view.findViewById(R.id.tag_tv);
            tagTv.setText(tag.getName());

            for (Long selectedUid : selectedUids) {
                if (selectedUid == tag.getUid()) {
                    tagTv.setSelected(true);
                    break;
                }
            }

            // Tapping a tag toggles it: its uid is removed if present or appended if not, and
            // setSelected mirrors the state on the label.
            tagTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = -1;
                    for (int i = 0; i < selectedUids.size(); i++) {
                        if (selectedUids.get(i) == tag.getUid()) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        // remove(int) removes by position here, not by value, which is why the
                        // index is found first.
                        selectedUids.remove(index);
                        tagTv.setSelected(false);
                    } else {
                        selectedUids.add(tag.getUid());
                        tagTv.setSelected(true);
                    }
                }
            });

            tagPl.addView(view);
        }
    }


    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (callback != null) {
                    // markNo stays null when the field fails its validation, and confirm still
                    // goes ahead with null.
                    String markNo = null;

                    if (markNoEt.testValidity()) {
                        markNo = markNoEt.getText().toString();
                        // A literal "0" is the one value that blocks confirm: the error is shown
                        // and the callback is skipped.
                        if (markNo.equals("0")) {
                            markNoEt.setError(ViewUtils.getString(R.string.mark_no_can_not_zero));
                            return;
                        }
                    }

                    // Typed remark first, then ';' plus each selected tag name in pick order. For
                    // example, an empty remark with tags A then B builds ";A;B", trimmed below to
                    // "A;B", while the remark "hot" gives "hot;A;B".
                    StringBuilder sb = new StringBuilder(remarkEt.getText().toString());

                    for (Long uid : selectedUids) {
                        for (SyncUserTicketTag tag : tags) {
                            if (tag.getUid() == uid) {
                                sb.append(";");
                                sb.append(tag.getName());
                                break;
                            }
                        }
                    }

                    String remark = sb.toString();
                    if (!TextUtils.isEmpty(remark)) {
                        // Drops the leading ';' left when the typed remark is empty; a remark
                        // typed with its own leading ';' loses that character too.
                        if (remark.startsWith(";")) {
                            remark = remark.substring(1, remark.length());
                        }
                    }

                    // Hands over the fragment's own selectedUids list object, not a copy.
                    callback.onConfirm(markNo, remark, selectedUids);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        KeyboardUtil.hideKeyboard(remarkEt);
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtil.hideKeyboard(remarkEt);
        return false;
    }

    // Rejects input containing surrogate characters (e.g. emoji)
    public static InputFilter surrogateFilter = new InputFilter() {
        // Returning "" discards the whole inserted chunk if any char in it is a surrogate half, so
        // a pasted string with one emoji is rejected entirely. Returning null accepts the input
        // unchanged.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Implemented by the host to receive the mark number (null when it fails validation), the
     * combined remark string and the selected tag uids.
     */
    public interface TagCallback {
        void onConfirm(String markNo, String remark, List<Long> remarkUids);
    }
}
