/*
 * Shows the label print templates stored with labelType 1 as a single-choice list and makes the
 * tapped one the default. onCreateView loads them from LabelPrintTemplateDao into the templates
 * field, which the adapter and its view holder index by position. A tap writes the isDefault flags
 * through the DAO, keeps the pick in AppSettings.goodsLabelTemplate, posts a SettingEvent of the
 * receipt label type and leaves the screen. Each row's radio mark is compared against
 * AppSettings.goodsLabelTemplate when the row is bound.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.ProductSpecFormatter;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.util.List;

public class ReceiptLabelTemplateFragment extends BaseSettingFragment {
    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.tip_tv)
    TextView tipTv;

    private ReceiptLabelTemplateAdapter adapter;
    /**
     * Filled once per onCreateView; adapter positions and click positions index straight into it.
     */
    private List<SdkLabelPrintingTemplate> templates;

    public ReceiptLabelTemplateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is the same one the product label screen inflates; binding must follow
        // inflation at once because the code below uses list and tipTv.
        rootView = inflater.inflate(R.layout.fragment_receipt_label_template, container, false);
        ButterKnife.bind(this, rootView);

        ((SettingActivity) getActivity()).showReturnButton();

        // The where clause keeps only templates with labelType 1. An empty result hides the list
        // and leaves tipTv showing, and no adapter or listener is attached.
        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=1", null);
        if (templates.size() == 0) {
            list.setVisibility(View.GONE);
        } else {
            tipTv.setVisibility(View.GONE);

            adapter = new ReceiptLabelTemplateAdapter();
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SdkLabelPrintingTemplate template = templates.get(position);

                    // Both the new and the previous template go through updateDefault, so the
                    // stored isDefault flags follow the pick, not only the in-memory setting. The
                    // previous one is cleared only when it is another template (another uid).
                    template.setIsDefault(1);
                    LabelPrintTemplateDao.getInstance().updateDefault(template);

                    // Example: if goodsLabelTemplate has uid 3 and uid 8 is tapped, uid 8 is
                    // stored with isDefault 1 and uid 3 with 0; tapping uid 3 again stores only
                    // uid 3, with 1.
                    if (AppSettings.goodsLabelTemplate != null && AppSettings.goodsLabelTemplate.getUid() != template.getUid()) {
                        AppSettings.goodsLabelTemplate.setIsDefault(0);
                        LabelPrintTemplateDao.getInstance().updateDefault(AppSettings.goodsLabelTemplate);
                    }

                    AppSettings.goodsLabelTemplate = template;

                    // The event carries only its type; the new template is reached through
                    // AppSettings.goodsLabelTemplate set just above.
                    SettingEvent mySetting = new SettingEvent();
                    mySetting.setType(SettingEvent.TYPE_RECEIPT_LABEL_PRINT_TEMPLATE);
                    BusProvider.getInstance().post(mySetting);

                    // Closes this screen once the pick is stored and announced.
                    getActivity().onBackPressed();
                }
            });
        }


        return rootView;
    }

    /**
     * Both stay empty because the click handler persists the choice directly.
     */
    @Override
    protected void saveSettings() {

    }

    @Override
    protected void loadSettings() {

    }

    /**
     * Serves rows from the fragment's templates list; getItemId returns the position, so ids hold
     * only while that list is unchanged.
     */
    class ReceiptLabelTemplateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A holder is created when the view has no tag and rebinds only on a position change;
         * because a new holder starts at -1, it always binds.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }

            ReceiptLabelViewHolder dateViewHolder = (ReceiptLabelViewHolder) convertView.getTag();
            if (dateViewHolder == null) {
                dateViewHolder = new ReceiptLabelViewHolder(convertView);
            }

            if (dateViewHolder.position != position) {
                dateViewHolder.bindItem(position);
            }

            return convertView;
        }

        class ReceiptLabelViewHolder {
            TextView valueText;
            RadioButton radioButton;

            /**
             * -1 matches no row, so the first bindItem call always runs.
             */
            private int position = -1;

            ReceiptLabelViewHolder(View convertView) {
                valueText = (TextView) convertView.findViewById(R.id.value_tv);
                radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
            }

            void bindItem(int position) {
                SdkLabelPrintingTemplate sdkTemplate = templates.get(position);

                // Row text is the title, a dash, then the name ProductSpecFormatter gives for the
                // spec type.
                String tempName = sdkTemplate.getTitle() + "-" + ProductSpecFormatter.getSpecTypeName(sdkTemplate.getSpecType());
                valueText.setText(tempName);

                // A row is checked only when its uid equals goodsLabelTemplate's; with no current
                // template every row is unchecked.
                if (AppSettings.goodsLabelTemplate != null) {
                    if (AppSettings.goodsLabelTemplate.getUid() == sdkTemplate.getUid()) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                } else {
                    radioButton.setChecked(false);
                }

                this.position = position;
            }
        }
    }

    /**
     * Unbinding clears list and tipTv through the binder, so they are null after the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
