/*
 * Shows a caller-supplied list of appointments and reports the tapped one to a listener.
 * newInstance stores the list in the arguments, and onCreateView reads it back and feeds it to an
 * inner BaseAdapter. Each row renders the customer's name, phone and completion state. Tapping a
 * row or the close button calls the activity's onBackPressed; a row tap then hands the appointment
 * to the listener, which must be set through setOnAppointmentSelectListener before any tap.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import java.io.Serializable;
import java.util.List;

public class PopupAppointmentSelector extends BaseFragment implements AdapterView.OnItemClickListener {

    private OnAppointmentSelectListener appointmentSelectListener;

    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.close_btn)
    ImageButton closeBtn;
    private List<Appointment> appointments;
    private AppointmentAdapter appointmentAdapter;

    public PopupAppointmentSelector() {
        // Sets BaseFragment's animType to 1 for every instance.
        animType = 1;
    }

    public void setOnAppointmentSelectListener(OnAppointmentSelectListener listener) {
        this.appointmentSelectListener = listener;
    }

    public static PopupAppointmentSelector newInstance(List<Appointment> list) {
        PopupAppointmentSelector fragment = new PopupAppointmentSelector();
        Bundle bundle = new Bundle();
        // The cast requires the list passed in to be a Serializable implementation such as
        // ArrayList; otherwise a ClassCastException is thrown here.
        bundle.putSerializable("appointments", (Serializable) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_appointment_selector, container, false);
        ButterKnife.bind(this, rootView);
        // The list comes from the arguments, so it is available again when the view is recreated.
        // It must be read before the adapter is attached, because getCount reads it.
        appointments = (List<Appointment>) getArguments().getSerializable("appointments");
        listView.setOnItemClickListener(this);
        appointmentAdapter = new AppointmentAdapter();
        listView.setAdapter(appointmentAdapter);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        getActivity().onBackPressed();
        // The popup is dismissed first, and the listener then receives appointments.get(i). The
        // row index maps straight to the list because the adapter serves that same list.
        appointmentSelectListener.onAppointmentSelected(appointments.get(i));
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }

    class AppointmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the argument list exactly, so an empty list shows no rows.
            return appointments.size();
        }

        @Override
        public Object getItem(int position) {
            return appointments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when no recycled view is offered.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_apointment, null);
            }

            // The holder lives in the view's tag. A freshly inflated view has none, so a new
            // holder is created and finds the two TextViews once.
            AppointmentViewHolder viewHolder = (AppointmentViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new AppointmentViewHolder(convertView);
            }

            // The holder remembers the row it last showed, starting at -1, so a new holder always
            // binds. A recycled view is rebound only when it moves to another position; for
            // example, a view last showing row 3 and asked for row 3 again is returned untouched.
            if (viewHolder.position != position) {
                viewHolder.bindView(position);
                // This is the only place the tag is set, so a holder is attached to its view after
                // its first bind.
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        class AppointmentViewHolder {
            TextView customerTv;
            TextView stateTv;
            int position = -1;

            AppointmentViewHolder(View convertView) {
                customerTv = (TextView) convertView.findViewById(R.id.customer_tv);
                stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            }

            void bindView(int position) {
                LogUtil2.printLong("bindView position = " + position);
                Appointment appointment = appointments.get(position);
                // The name and phone share one TextView, on two lines.
                customerTv.setText(appointment.getCustomerName() + "\n" + appointment.getCustomerTel());
                // A status of 1 shows the completed label; any other value shows unfinished.
                stateTv.setText(appointment.getStatus() == 1 ? getActivity().getString(R.string.state_completed) : getActivity().getString(R.string.state_unfinished));
                this.position = position;
            }
        }
    }

    public interface OnAppointmentSelectListener {
        void onAppointmentSelected(Appointment appointment);
    }

    @OnClick(R.id.close_btn)
    public void onViewClicked() {
        // Close only dismisses the popup and never calls the listener.
        getActivity().onBackPressed();
    }
}
