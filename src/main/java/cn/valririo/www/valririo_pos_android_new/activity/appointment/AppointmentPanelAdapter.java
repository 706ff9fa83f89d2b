/*
 * Renders a grid of appointment slots with one row per guider and sixteen cells per row, and turns
 * cell taps into navigation. The base PanelListAdapter obtains the row adapter through
 * createAdapter, which returns SlotGridAdapter over the guider list. Each cell's index 0-15 is the
 * key into its guider's appointmentsByType map. That lookup drives both the cell's look in
 * bindSlot and SlotClickListener's choice of action. The context is cast to Activity for dimension
 * lookups and to MainActivity for opening fragments, so the adapter must be built with a
 * MainActivity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.mo.Appointment;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary.CheckableLinearLayout;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary.PanelListAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary.PanelListLayout;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkGuider;

import java.util.List;
import java.util.Map;

public class AppointmentPanelAdapter extends PanelListAdapter {

    /**
     * Outer list read by SlotClickListener at tap time; SlotGridAdapter keeps its own reference,
     * taken when createAdapter runs.
     */
    private List<AppointmentGuiderData> guiderItems;

    private Context context;
    /**
     * Date handed to the detail fragment when a free slot is tapped.
     */
    private String date;

    /**
     * Row layout inflated in getView and cast to CheckableLinearLayout.
     */
    private int resourceId;

    private OnAppointmentSelectListener clickListener;

    /**
     * Replaces the values SlotClickListener reads; a grid adapter already created still draws from
     * the list it was given.
     */
    public void updateData(String date, List<AppointmentGuiderData> guiderItems) {
        this.date = date;
        this.guiderItems = guiderItems;
    }

    public AppointmentPanelAdapter(Context context, String date, PanelListLayout panel,
                                   ListView listView, List<AppointmentGuiderData> guiderItems,
                                   int resourceId, OnAppointmentSelectListener listener) {
        super(context, panel, listView);
        this.context = context;
        this.date = date;
        this.guiderItems = guiderItems;
        this.resourceId = resourceId;
        this.clickListener = listener;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new SlotGridAdapter(context, resourceId, guiderItems);
    }

    public interface OnAppointmentSelectListener {
        void onAppointmentSelected(Appointment appointment, SdkGuider sdkGuider);
    }

    /**
     * Holds only the row (guider) and slot indexes, so each tap looks the appointment list up
     * afresh.
     */
    class SlotClickListener implements View.OnClickListener {

        final int guiderIndex;
        final int slotIndex;

        public SlotClickListener(int guiderIndex, int slotIndex) {
            this.guiderIndex = guiderIndex;
            this.slotIndex = slotIndex;
        }

        @Override
        public void onClick(View v) {
            // A null or empty list means a free slot, exactly one goes straight to the listener,
            // and more than one opens a chooser fragment.
            List<Appointment> appointmentList = guiderItems.get(guiderIndex).getAppointmentsByType().get(slotIndex);
            if (appointmentList != null && appointmentList.size() > 0) {
                if (appointmentList.size() == 1) {
                    if (clickListener != null) {
                        clickListener.onAppointmentSelected(appointmentList.get(0), guiderItems.get(guiderIndex).getSdkGuider());
                    }
                } else {
                    // The chooser forwards the picked appointment together with this row's guider.
                    PopupAppointmentSelector selector = PopupAppointmentSelector.newInstance(appointmentList);
                    selector.setOnAppointmentSelectListener(new PopupAppointmentSelector.OnAppointmentSelectListener() {
                        @Override
                        public void onAppointmentSelected(Appointment appointment) {
                            if (clickListener != null) {
                                clickListener.onAppointmentSelected(appointment, guiderItems.get(guiderIndex).getSdkGuider());
                            }
                        }
                    });
                    ((MainActivity) context).addFragment(selector);
                }
            } else {
                // A free slot opens a detail fragment for the guider, the stored date and the hour
                // entry at the same index in hourSlots, so hourSlots needs at least 16 entries.
                AppointmentDetialFragment detial = AppointmentDetialFragment.newInstanceForSlot(guiderItems.get(guiderIndex).getSdkGuider(),
                        date, AppointmentFragment.hourSlots[slotIndex]);
                ((MainActivity) context).addFragment(detial);
            }
        }
    }

    /**
     * Row adapter: super is given no items, so getCount is overridden to report one row per guider
     * and getView treats position as the guider index.
     */
    private class SlotGridAdapter extends ArrayAdapter {

        private int itemLayoutId;
        private List<AppointmentGuiderData> guiderItems;

        public SlotGridAdapter(Context context, int resource, List<AppointmentGuiderData> guiderItems) {
            super(context, resource);
            this.itemLayoutId = resource;
            this.guiderItems = guiderItems;
        }

        @Override
        public int getCount() {
            Log.d("tmp", "getCount: ");
            return guiderItems.size();
        }

        @Override
        public View getView(final int guiderIndex, View convertView, ViewGroup parent) {

            Map<Integer, List<Appointment>> appointmentsByType = guiderItems.get(guiderIndex).getAppointmentsByType();

            CheckableLinearLayout slotLayout = null;
            SlotViewHolder slotViewHolder = null;
            // New rows get a holder that adds the sixteen cells; recycled rows reuse the holder
            // from the tag, and the loop below rebinds every cell so nothing from the previous
            // guider remains.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                slotLayout = (CheckableLinearLayout) layoutInflater.inflate(itemLayoutId, parent, false);
                slotViewHolder = new SlotViewHolder(guiderIndex, slotLayout);
                slotLayout.setTag(slotViewHolder);
            } else {
                slotLayout = (CheckableLinearLayout) convertView;
                slotViewHolder = (SlotViewHolder) slotLayout.getTag();
            }

            for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
                TextView textView = (TextView) slotViewHolder.slotLayout.getChildAt(slotIdx);
                String key = bindSlot(textView, appointmentsByType, slotIdx);
                textView.setText(key);
                // A fresh listener on each bind replaces the one left from the row's previous
                // guider.
                textView.setOnClickListener(new SlotClickListener(guiderIndex, slotIdx));
            }

            return slotLayout;
        }

        /**
         * Sets the cell's background and trailing icon and returns its text; every branch sets
         * both, because a recycled cell may still carry another slot's look.
         */
        String bindSlot(TextView textView, Map<Integer, List<Appointment>> appointmentsByType, int slotIdx) {
            String key = "";
            List<Appointment> list = appointmentsByType.get(slotIdx);
            if (list == null) {
                // display blank
                if ((slotIdx % 2) > 0) {
                    textView.setBackgroundResource(R.drawable.bg_guider_available_gray);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_guider_available);
                }
                textView.setCompoundDrawables(null, null, null, null);
            } else if (list.size() == 1) {
                Appointment appointment = list.get(0);
                // Status 1 gets the completed look; any other status counts as occupied.
                if (appointment.getStatus() == 1) {
                    textView.setBackgroundResource(R.drawable.bg_guider_complete);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_complete);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark),
                            ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark));
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_guider_occupied);
                    //有备注就显示备注
                    if (!TextUtils.isEmpty(appointment.getRemarks())) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.remark);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark),
                                ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark));
                        textView.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        textView.setCompoundDrawables(null, null, null, null);
                    }
                }
                // Two lines of text, which the holder's setMaxLines(3) leaves room for.
                key = appointment.getCustomerName() + "\n" + appointment.getCustomerTel();
            } else {
                // A non-null but empty list also lands here, showing a count of 0.
                textView.setBackgroundResource(R.drawable.bg_guider_multiterm);
                Drawable drawable = context.getResources().getDrawable(R.drawable.more);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark),
                        ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_remark));
                textView.setCompoundDrawables(null, null, drawable, null);
                // The list size fills the string resource's format argument, so three appointments
                // show that message with 3.
                key = context.getString(R.string.multiple_messages, list.size());
            }
            return key;
        }

        /**
         * Owns the sixteen generated cells of one row so getView can reach them by child index.
         */
        private class SlotViewHolder {
            public CheckableLinearLayout slotLayout;

            /**
             * View.generateViewId needs API 17, which this annotation declares.
             */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            SlotViewHolder(int guiderIndex, CheckableLinearLayout slotLayout) {
                if (this.slotLayout != null) {
                    this.slotLayout.removeAllViews();
                }
                // Cells are appended in slot order, matching the slot index used by getView,
                // bindSlot and SlotClickListener.
                for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
                    TextView textView = new TextView(context);
                    textView.setWidth(ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_width));
                    textView.setHeight(ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_height));
                    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    textView.setMaxLines(3);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setPadding(ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_height_padding), 0,
                            ViewUtils.dimensionToPixelSize((Activity) context, R.dimen.item_height_padding), 0);
                    // each slot cell gets its own generated view id
                    textView.setId(View.generateViewId());
                    slotLayout.addView(textView);
                }
                this.slotLayout = slotLayout;
            }
        }

    }

}
