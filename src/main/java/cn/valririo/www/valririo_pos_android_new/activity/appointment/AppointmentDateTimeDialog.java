/*
 * Shows a modal date-and-time picker seeded from a "yyyy-MM-dd HH:mm..." string and writes the
 * chosen value back in "yyyy-MM-dd HH:mm:ss" form. The constructor splits off the date part.
 * show() inflates the pickers and fills them from the string, then builds the AlertDialog and
 * attaches the buttons. OK formats the picker values into dateTime before calling onConfirm, so
 * the listener can read the new value through getDateTime(); Cancel leaves dateTime untouched.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppointmentDateTimeDialog {

    private Context mContext;
    private String dateTime;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private AlertDialog.Builder dialogBuilder;
    private OnDateTimeConfirmListener listener;
    /**
     * Year, month and day text taken from the part of dateTime before the first space;
     * buildContentView parses each as an integer.
     */
    private String[] dateParts;

    public AppointmentDateTimeDialog(Context context, String dateTime, OnDateTimeConfirmListener listener) {
        mContext = context;
        this.dateTime = dateTime;
        this.listener = listener;
        // A string with no space makes indexOf return -1 and substring throw, so the input must
        // hold a date and a time separated by a space.
        dateParts = this.dateTime.substring(0, this.dateTime.indexOf(' ')).split("-");
    }


    private View buildContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_datepicker_single, null);
        timePicker = contentView.findViewById(R.id.start_time_picker);
        datePicker = contentView.findViewById(R.id.date_picker);
        timePicker.setIs24HourView(true);
        styleNumberPickers(timePicker);
        styleNumberPickers(datePicker);
        //初始化日期和时间
        LogUtil2.printLong("dbg....." + dateTime + ".........");
        // The month text is 1-based but DatePicker months are 0-based, so "03" becomes 2.
        datePicker.updateDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
        // Hour is the text between the first space and the first colon; for a time of "09:30:00"
        // this parses 9.
        timePicker.setCurrentHour(Integer.parseInt(dateTime.substring(dateTime.indexOf(' ') + 1, dateTime.indexOf(':'))));
        // Minute is the second colon-separated piece, "30" in the same example; the date part uses
        // dashes, so no colon there shifts the index.
        timePicker.setCurrentMinute(Integer.parseInt(dateTime.split(":")[1]));
        return contentView;
    }

    private void setupButtons(View contentView) {
        // saveDateTime must update dateTime before onConfirm runs so the listener sees the picked
        // value.
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDateTime();
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(contentView);
    }

    /**
     * 调整
     */
    private void styleNumberPicker(NumberPicker numberPicker) {
        // Fixed 120-pixel width with 10-pixel side margins, giving every wheel the same width
        // whatever its content.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 0, 10, 0);
        numberPicker.setLayoutParams(p);
    }

    /**
     * Style all number pickers to adjust size
     */
    private void styleNumberPickers(FrameLayout frameLayout) {
        // Walks the picker's view tree to find its wheels; if none are found the list is empty and
        // nothing is resized.
        List<NumberPicker> pickers = findNumberPickerHelp(frameLayout);
        for (NumberPicker picker : pickers) {
            styleNumberPicker(picker);
        }
    }


    // Collects direct NumberPicker children; the first nested LinearLayout holding pickers wins.
    private List<NumberPicker> findNumberPickerHelp(ViewGroup viewGroup) {
        List<NumberPicker> result = new ArrayList<NumberPicker>();
        // A null group yields an empty list rather than an exception.
        if (viewGroup == null) {
            return result;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof NumberPicker) {
                result.add((NumberPicker) child);
            } else if (child instanceof LinearLayout) {
                List<NumberPicker> list = findNumberPickerHelp((ViewGroup) child);
                if (list.size() > 0) {
                    return list;
                }
            }
        }
        return result;
    }

    public String getDateTime() {
        return dateTime;
    }

    private boolean saveDateTime() {
        // Starts from the current instant, so only the fields set below are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // Seconds and milliseconds are zeroed so the "ss" field is always "00".
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date temp = calendar.getTime();
        // Zero-padded pattern: hour 9 and minute 5 produce "09:05:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTime = format.format(temp.getTime());
        LogUtil2.printLong("getDatePickerValue...." + dateTime + "......");
        // Always true; the OK handler ignores the result.
        return true;
    }

    /**
     * dateTime is parsed into the pickers here and dialogBuilder is created here, so setupButtons
     * cannot run before show.
     */
    public void show() {
        View contentView = buildContentView();
        dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle("");
        setupButtons(contentView);
        dialogBuilder.show();
    }

    /**
     * onConfirm fires after dateTime is overwritten; onCancel fires with dateTime still holding
     * the constructor value.
     */
    public interface OnDateTimeConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
