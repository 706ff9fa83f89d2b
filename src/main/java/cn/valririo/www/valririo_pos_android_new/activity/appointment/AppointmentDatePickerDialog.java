/*
 * Shows an AlertDialog where the user picks an appointment date plus a start hour and an end hour,
 * then reports the choice back through a listener. The constructor takes the begin and end strings
 * and splits the date part of the begin string. show() builds a fresh picker view, narrows the
 * NumberPickers inside each picker, seeds the pickers from those strings and attaches the confirm
 * and cancel buttons. On confirm the pickers are written back into beginDateTime and endDateTime
 * before the listener runs, so the getters return the new choice. On cancel the strings stay as
 * they were.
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

/**
 * 预约日期选择框
 */
public class AppointmentDatePickerDialog {
    private Context mContext;
    private DatePicker datePicker; // 日期
    private TimePicker startTimePicker; // 开始时间
    private TimePicker endTimePicker; // 结束时间
    private AlertDialog.Builder dialogBuilder;
    private AppointmentDialogListener listener;
    /**
     * Read as a date, a space, then the hour up to the first colon. After a confirm it holds the
     * chosen value in "yyyy-MM-dd HH:mm" form.
     */
    private String beginDateTime;
    private String endDateTime;
    /**
     * Year, month and day text taken from beginDateTime before its first space and split on '-'.
     * The month here is 1-based.
     */
    private String[] dateArr;

    /**
     * onConfirm fires only after saveDateTimeFromPickers has run, so the getters already hold the
     * new strings. onCancel fires with them untouched.
     */
    public interface AppointmentDialogListener {
        void onConfirm();

        void onCancel();
    }

    public AppointmentDatePickerDialog(Context mContext, String startTime, String endTime, AppointmentDialogListener listener) {
        this.mContext = mContext;
        this.beginDateTime = startTime;
        this.endDateTime = endTime;
        this.listener = listener;

        // A startTime with no space makes indexOf return -1, and substring(0, -1) then throws, so
        // a malformed string fails here in the constructor rather than in show().
        String date = beginDateTime.substring(0, beginDateTime.indexOf(' '));
        dateArr = date.split("-");
    }

    private View createPickerView() {
        View dateTimePickerView = LayoutInflater.from(mContext).inflate(R.layout.datepicker_layout, null);
        startTimePicker = dateTimePickerView.findViewById(R.id.start_time_picker);
        endTimePicker = dateTimePickerView.findViewById(R.id.end_time_picker);
        datePicker = dateTimePickerView.findViewById(R.id.date_picker);

        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        // 修改样式布局
        applyLayoutToPickers(startTimePicker);
        applyLayoutToPickers(endTimePicker);
        applyLayoutToPickers(datePicker);

        LogUtil2.printLong("initPicker....." + beginDateTime + "........." + endDateTime);
        // DatePicker months are 0-based, so a month text of "05" is passed as 4.
        datePicker.updateDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));
        // The hour is the text between the first space and the first colon, so " 09:30" yields 9.
        // Minutes are forced to 0, which drops the minutes from the incoming strings.
        startTimePicker.setCurrentHour(Integer.parseInt(beginDateTime.substring(beginDateTime.indexOf(' ') + 1, beginDateTime.indexOf(':'))));
        startTimePicker.setCurrentMinute(0);

        // The end hour is parsed the same way, from endDateTime.
        endTimePicker.setCurrentHour(Integer.parseInt(endDateTime.substring(endDateTime.indexOf(' ') + 1, endDateTime.indexOf(':'))));
        endTimePicker.setCurrentMinute(0);

        return dateTimePickerView;
    }

    private void setupDialogButtons(View dateTimePickerView) {
        // 设置对话框按钮及监听
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving must come before onConfirm so that a listener calling getBeginDateTime or
                // getEndDateTime sees the picked values.
                saveDateTimeFromPickers();
                listener.onConfirm();
                dialog.dismiss();
            }
        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setView(dateTimePickerView);
    }

    public void show() {
        View dateTimePickerView = createPickerView();
        // dialogBuilder has to be assigned before setupDialogButtons, because that method adds the
        // buttons and the view to this field.
        dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle("");

        setupDialogButtons(dateTimePickerView);

        // Each call inflates a new view and replaces the three picker fields, so a later save
        // reads from the most recently shown dialog.
        dialogBuilder.show();
    }

    /**
     * 修改时间选择器样式
     */
    private void applyPickerLayout(NumberPicker mNumberPicker) {
        // 设置布局参数，设置左右margin
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LinearLayout.LayoutParams takes raw pixel values, so each picker is 120 px wide with 10
        // px on each side, whatever the screen density.
        llp.setMargins(10, 0, 10, 0);
        mNumberPicker.setLayoutParams(llp);
    }

    /**
     * 为选择器内的NumberPicker设置布局
     */
    private void applyLayoutToPickers(FrameLayout timePicker) {
        // TimePicker and DatePicker both extend FrameLayout, so all three pickers can be passed
        // here.
        List<NumberPicker> pickers = findNumberPickers(timePicker);
        for (NumberPicker picker : pickers) {
            applyPickerLayout(picker);
        }
    }

    /**
     * 递归查找NumberPicker，子LinearLayout中找到时直接返回该结果
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        // Direct NumberPicker children are collected. When a LinearLayout child contains any
        // picker at some depth, that nested list is returned at once, and pickers gathered earlier
        // at this level or in later siblings are left out. Other child types, including
        // non-LinearLayout ViewGroups, are not searched.
        List<NumberPicker> npList = new ArrayList<>();
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        // Empty for a null group or for a group with no matching children.
        return npList;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    // 获取DatePicker中的时间
    private boolean saveDateTimeFromPickers() {
        // The calendar starts from the current moment, so seconds and milliseconds carry over, but
        // the "yyyy-MM-dd HH:mm" pattern drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        calendar.set(Calendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, startTimePicker.getCurrentMinute());
        Date beginDate = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        beginDateTime = df.format(beginDate.getTime());

        // The end time reuses the same calendar, so it always shares the picked date. Nothing
        // compares the two times, so an end hour earlier than the start hour gives an end string
        // earlier than the begin string.
        calendar.set(Calendar.HOUR_OF_DAY, endTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, endTimePicker.getCurrentMinute());
        beginDate = calendar.getTime();
        endDateTime = df.format(beginDate.getTime());

        LogUtil2.printLong("getDatePickerValue...." + beginDateTime + "......" + endDateTime);
        return true;
    }
}
