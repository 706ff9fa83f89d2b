/*
 * Wraps a date picker and a 24-hour time picker in an AlertDialog so the user can pick a date and
 * a time to the minute. The constructor parses the start value into year, month, day, hour and
 * minute fields. When no start value is given, it parses the current time formatted by
 * DateUtils.formatMinute instead. show() then inflates the pickers, seeds them from those fields
 * and builds the dialog. OK formats the pickers back through the same formatter and hands the
 * string to the listener, while Cancel only notifies it. Each show() inflates new pickers and
 * creates a new builder.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.util.DateUtils;
import cn.valririo.www.log.LogUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public final class DateTimePickerDialog {

    /**
     * Created in show() just before setupButtons runs, which adds both buttons to it and so needs
     * it non-null.
     */
    private AlertDialog.Builder alertBuilder;

    private final Context context;

    /**
     * Both pickers are assigned in createContentView and read again when OK builds the result.
     */
    private DatePicker datePicker;

    private TimePicker timePicker;

    /**
     * Start value with a date part and a time part separated by a space; replaced by the current
     * time when null or empty.
     */
    private String dateTime;

    private int year;

    /**
     * Zero-based, as DatePicker expects, so it is one less than the month written in dateTime.
     */
    private int month;

    private int day;

    private int hour;

    private int minute;

    private final DateTimePickerListener listener;

    /**
     * The literal field numbers are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and
     * SECOND. Seconds are zeroed so the result carries minute precision. getMonth() is already
     * zero-based, so no adjustment is needed.
     */
    private final String buildDateTimeString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, this.datePicker.getYear());
        calendar.set(2, this.datePicker.getMonth());
        calendar.set(5, this.datePicker.getDayOfMonth());
        calendar.set(11, this.timePicker.getCurrentHour().intValue());
        calendar.set(12, this.timePicker.getCurrentMinute().intValue());
        calendar.set(13, 0);
        String returnString = DateUtils.formatMinute(calendar);
        return returnString;
    }


    /**
     * DatePicker and TimePicker both extend FrameLayout, which is why createContentView can pass
     * them here.
     */
    private final void styleNumberPickers(FrameLayout ll) {
        for (NumberPicker numberPicker : this.findNumberPickers(ll)) {
            this.styleNumberPicker(numberPicker);
        }

    }

    /**
     * Sets each picker column to 120 px wide with wrap-content height (-2) and 10 px side margins,
     * replacing any layout params it had. param and params are the same object, so the margins set
     * through the cast reach the view.
     */
    private final void styleNumberPicker(NumberPicker numberPicker) {
        ViewGroup.LayoutParams param = (ViewGroup.LayoutParams) (new LinearLayout.LayoutParams(120, -2));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) param;
        params.setMargins(10, 0, 10, 0);
        numberPicker.setLayoutParams(param);
    }

    // Returns the first non-empty list found in a nested LinearLayout, otherwise the direct NumberPicker children
    private final List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List npList = (List) (new ArrayList());
        List child = (List) null;
        if (viewGroup == null) {
            return npList;
        } else {
            int i = 0;

            for (int childCount = viewGroup.getChildCount(); i < childCount; ++i) {
                View curChild = viewGroup.getChildAt(i);
                if (curChild instanceof NumberPicker) {
                    npList.add(curChild);
                } else if (curChild instanceof LinearLayout) {
                    // If a nested LinearLayout holds pickers, its list is returned at once,
                    // dropping any direct NumberPickers collected at this level before it. Empty
                    // nested layouts are skipped and the loop goes on.
                    child = this.findNumberPickers((ViewGroup) curChild);
                    if (!((Collection) child).isEmpty()) {
                        return child;
                    }
                }
            }

            return npList;
        }
    }

    /**
     * Must run after createContentView, since OK reads the pickers that call assigns.
     */
    private final void setupButtons(View rootView) {
        this.alertBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The listener is called without a null check, so the constructor must receive a
                // non-null one; the dialog is already dismissed when onDateTimeSelected runs.
                DateTimePickerDialog.this.getListener().onDateTimeSelected(readDateTime(DateTimePickerDialog.this));
            }
        }));

        this.alertBuilder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                DateTimePickerDialog.this.getListener().onDateTimeCancelled();
            }
        }));

        this.alertBuilder.setView(rootView);
    }

    private final View createContentView() {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_date_time_picker, (ViewGroup) null);
        this.datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        this.timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);

        // 24-hour mode lets the hour field take 0 to 23 directly, matching the parsed hour.
        this.timePicker.setIs24HourView(true);

        this.styleNumberPickers((FrameLayout) this.datePicker);

        this.styleNumberPickers((FrameLayout) this.timePicker);

        // updateDate takes the zero-based month stored by the constructor.
        this.datePicker.updateDate(this.year, this.month, this.day);

        this.timePicker.setCurrentHour(this.hour);

        this.timePicker.setCurrentMinute(this.minute);
        return rootView;
    }

    public final void show() {
        View rootView = this.createContentView();
        this.alertBuilder = new AlertDialog.Builder(this.context);

        this.alertBuilder.setTitle((CharSequence) "");
        this.setupButtons(rootView);

        this.alertBuilder.show();
    }

    public final DateTimePickerListener getListener() {
        return this.listener;
    }


    public DateTimePickerDialog(Context context, String dateTime,
            DateTimePickerListener listener) {
        super();
        this.context = context;
        this.dateTime = dateTime;
        this.listener = listener;
        // 設置默認時間
        this.year = 1991;
        this.day = 1;
        // The fallback uses the same formatter as the OK button, so the parse below sees one
        // format either way.
        if (TextUtils.isEmpty((CharSequence) this.dateTime)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 使用系统目前的时间
            String time = DateUtils.formatMinute(calendar);
            this.dateTime = time;
            LogUtil2.logError("", "dateTime ==" + this.dateTime);
        }


        // The parse needs a space between date and time, '-' inside the date and ':' inside the
        // time. A missing part throws IndexOutOfBoundsException and non-numeric text throws
        // NumberFormatException. Anything after the minute, such as seconds, is ignored. For
        // example, month text "03" gives month 2, and time "14:05" gives hour 14 and minute 5.
        List dateTimePartArr = kotlin.text.StringsKt.split((CharSequence) this.dateTime,
                new char[] {' '}, false, 0);
        List datePartArr = kotlin.text.StringsKt.split(
                (CharSequence) ((String) dateTimePartArr.get(0)), new char[] {'-'}, false, 0);
        this.year = Integer.parseInt((String) datePartArr.get(0));
        this.month = Integer.parseInt((String) datePartArr.get(1)) - 1;

        this.day = Integer.parseInt((String) datePartArr.get(2));

        List timePartArr = kotlin.text.StringsKt.split(
                (CharSequence) ((String) dateTimePartArr.get(1)), new char[] {':'}, false, 0);
        this.hour = Integer.parseInt((String) timePartArr.get(0));
        this.minute = Integer.parseInt((String) timePartArr.get(1));
    }

    /**
     * Static entry used by the OK listener; returns the current picker values as a formatted
     * string.
     */
    public static final String readDateTime(DateTimePickerDialog dateTimePickerDialog) {
        return dateTimePickerDialog.buildDateTimeString();
    }

    /**
     * Receives the outcome; each button press calls exactly one of these methods.
     */
    public interface DateTimePickerListener {
        void onDateTimeSelected(String dateTime);

        void onDateTimeCancelled();
    }
}
