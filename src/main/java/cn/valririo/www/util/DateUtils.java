/*
 * Static helpers that format the current time, a Date, a Calendar or epoch millis into strings.
 * They also parse date strings back into Date, millis or seconds, and work out gaps and offsets in
 * minutes, hours and days. Most methods build a fresh SimpleDateFormat per call in the default
 * locale and time zone; only getThreeDaysBefore and formatDateTime use the shared static format.
 * Parse failures are mostly caught and turned into null, 0, "" or false, but daysBetween,
 * daysBetweenDateTimeCeil and daysFromToday pass ParseException on to the caller. Several
 * day-offset methods delegate to getDateTimeAfterDays.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.config2.R;

public class DateUtils {

    /**
     * 默认输出的日期格式
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取当前时间
     */
    public static Date getDateTime() {
        return new Date(System.currentTimeMillis());
    }

    public static String getNowDateTimeString() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static String formatMinute(Calendar calendar) {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formator.format(calendar.getTime());
    }

    public static String formatDay(Calendar calendar) {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
        return formator.format(calendar.getTime());
    }


    public static String getTodayCompact() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String dateStr = df.format(new Date(System.currentTimeMillis()));

        // The compact date is logged before it is returned, so each call writes one log line.
        LogUtil2.printLong("getDateStr2....." + dateStr);
        return dateStr;
    }

    /**
     * 获取当前的日期
     */
    public static String getToday() {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前的时间
     */
    public static String getNowTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static String getNowTimeCompact() {
        return new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis()));
    }


    public static String getNowMillisString() {
        // SSS adds milliseconds, giving a 17-digit string such as 20240301093005123 for
        // 09:30:05.123 on 2024-03-01.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static String getNowCompactString() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 日期变为字符串
     */
    public static String formatDate(Date date, String style) {
        // This pattern is the fallback when style matches no key below, including the empty string
        // that formatDefault passes. Keys are compared case-sensitively with equals on style, so a
        // null style throws NullPointerException.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (style.equals("SHORT")) {
            // SHORT, MEDIUM and FULL use locale-dependent date-only instances, so the time of day
            // is dropped from the output.
            format = DateFormat.getDateInstance(DateFormat.SHORT);
            return format.format(date);
        }
        if (style.equals("MEDIUM")) {
            format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            return format.format(date);
        }
        if (style.equals("FULL")) {
            format = DateFormat.getDateInstance(DateFormat.FULL);
            return format.format(date);
        }
        if (style.equals("DOT")) {
            format = new SimpleDateFormat("yyyy.MM.dd");
            return format.format(date);
        }
        if (style.equals("MD")) {
            format = new SimpleDateFormat("MM月dd日");
            return format.format(date);
        }
        if (style.equals("MDHM")) {
            format = new SimpleDateFormat("MM-dd HH:mm");
            return format.format(date);
        }
        if (style.equals("FLOW_TITLE")) {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return format.format(date);
        }
        return format.format(date);
    }

    /**
     * 转这个时间，格式是yyyy-MM-dd HH:mm:ss
     */
    public static String formatDefault(Date d) {
        // The empty style matches none of the keys in formatDate, so control falls through to the
        // yyyy-MM-dd HH:mm:ss fallback.
        return formatDate(d, "");
    }

    public static Date parseDateTime(String str) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            // On a parse failure date stays null and null is returned; formatMonthDay and
            // formatMonthDayTime rely on this to return an empty string.
            e.printStackTrace();
        }
        return date;
    }

    public static long parseToUnixSeconds(String str) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable input yields 0, the same value the epoch itself would give, so callers
        // cannot tell the two apart.
        return date == null ? 0 : date.getTime() / 1000;
    }

    public static String formatDateMillis(long millis) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(millis));
    }

    /**
     * 计算今天后days天的日期，返回格式yyyy-MM-dd
     */
    public static String getDateAfterDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries into the month and year, e.g. Jan 30 plus 3 gives Feb 2
        // in a non-leap year; a negative days goes backwards.
        now.add(Calendar.DAY_OF_MONTH, days);
        return format.format(new Date(now.getTimeInMillis()));
    }

    /**
     * 计算今天后days天的日期，返回格式yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeAfterDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, days);
        return format.format(new Date(now.getTimeInMillis()));
    }

    /**
     * 把一个时间字符串（yyyy-MM-dd HH:mm:ss）转化成MM.dd格式的字符串
     */
    public static String formatMonthDay(String datetime) {
        Date date = parseDateTime(datetime);
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        return format.format(date);
    }

    public static String formatMonthDayTime(String datetime) {
        Date date = parseDateTime(datetime);
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 计算从某个时间到现在的分钟数
     */
    public static int minutesSince(String time) {
        // A blank time returns 0, the same result as a parse failure or a time less than a minute
        // ago.
        if (StringUtils.isBlank(time)) {
            return 0;
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long t1 = format.parse(time).getTime();
            long t2 = System.currentTimeMillis();
            // The division truncates toward zero: 90 seconds ago gives 1, and a time in the future
            // gives a negative count.
            return (int) ((t2 - t1) / 1000 / 60);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 计算前后两个日期的天数差
     */
    public static int daysBetween(String day1, String day2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(day1));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(day2));
        long time2 = cal.getTimeInMillis();
        // The millisecond gap is divided by 86,400,000 and truncated; "2024-03-01" to "2024-03-05"
        // gives 4, and the reversed order gives -4.
        long betweenDays = (time2 - time1) / (1000 * 3600 * 24);
        return (int) betweenDays;
    }

    public static int daysBetweenDateTimeCeil(String time1, String time2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(time1));
        long t1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(time2));
        long t2 = cal.getTimeInMillis();

        // 严格计算，不足一天的余数也算一天
        long diff = t2 - t1;
        // The quotient truncates, and a positive remainder bumps it up by one, so 25 hours gives 1
        // then 2. A negative gap leaves a negative remainder and no bump, so -25 hours gives -1,
        // which is still the ceiling.
        long betweenDays = diff / (1000 * 3600 * 24);
        long offset = diff % (1000 * 3600 * 24);
        if (offset > 0) {
            betweenDays++;
        }
        return (int) betweenDays;
    }

    /**
     * 计算某一天距离今天的天数，只精确到日期，不计算时间
     */
    public static int daysFromToday(String day) throws ParseException {
        // Today is the first argument, so a future day gives a positive count and a past day gives
        // a negative one.
        return daysBetween(getToday(), day);
    }

    /**
     * 计算两个时间的分钟差
     */
    public static int minutesBetween(String t1, String t2) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long millis1 = format.parse(t1).getTime();
            long millis2 = format.parse(t2).getTime();
            // The result is t1 minus t2, so it is positive when t1 is later, e.g. t1 at 10:30 and
            // t2 at 10:00 give 30. Any parse failure returns 0.
            return (int) ((millis1 - millis2) / 1000 / 60);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 计算时间与当前时间的小时差值是否大于12小时
     */
    public static boolean isOverTwelveHours(String datetime) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tdate = null;
        try {
            tdate = format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unparseable datetime counts as within twelve hours and returns false.
        if (tdate == null) {
            return false;
        }
        Long timeDiff = System.currentTimeMillis() - tdate.getTime();
        // The absolute value is taken so that times in the past and in the future are treated
        // alike.
        if (timeDiff < 0) {
            timeDiff = -timeDiff;
        }
        // Whole hours are truncated, so a gap of 12 hours 59 minutes gives 12 and returns false;
        // at least 13 full hours are needed for true.
        Long hour = timeDiff / (60 * 60 * 1000);

        if (hour > 12) {
            return true;
        }

        return false;
    }

    /**
     * 获取宠物年龄描述
     */
    public static String getPetAgeText(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String petAge = "";
        try {
            Date birthdayDate = sdf.parse(birthday);
            Calendar now = Calendar.getInstance();
            Calendar birthDay = Calendar.getInstance();

            birthDay.setTime(birthdayDate);
            // A birthday that is not before the current moment leaves petAge empty, and the empty
            // string is returned.
            if (now.after(birthDay)) {

                int yearNow = now.get(Calendar.YEAR);
                int monthNow = now.get(Calendar.MONTH);
                int dayNow = now.get(Calendar.DAY_OF_MONTH);

                birthDay.setTime(birthdayDate);

                int yearBirth = birthDay.get(Calendar.YEAR);
                int monthBirth = birthDay.get(Calendar.MONTH);
                int dayBirth = birthDay.get(Calendar.DAY_OF_MONTH);

                int age = yearNow - yearBirth;
                int monthAge = 0;
                // Years are borrowed when the current month is before the birth month, or is the
                // same month with an earlier day. For example, born 2022-05-20 and now 2024-03-10
                // gives age 1 and monthAge 2-4+12=10, and born 2023-03-20 with now 2024-03-10
                // gives 0 years and 11 months. Days are not otherwise compared, so born 2024-05-20
                // with now 2024-06-10 counts as 1 month.
                if (monthNow <= monthBirth) {
                    if (monthNow == monthBirth) {
                        if (dayNow < dayBirth) {
                            age--;
                            monthAge = 11;
                        }
                    } else {
                        age--;
                        monthAge = monthNow - monthBirth + 12;
                    }
                } else {
                    monthAge = monthNow - monthBirth;
                }
                // Zero years and zero months means the same month of the same year, so the text is
                // the day difference followed by the day label from resources.
                if (age == 0 && monthAge == 0) {
                    int day = dayNow - dayBirth;
                    petAge = day + PosApplication.getInstance().getString(R.string.customer_pet_day);
                } else if (age == 0) {
                    petAge = monthAge + PosApplication.getInstance().getString(R.string.customer_pet_month);
                } else if (monthAge == 0) {
                    petAge = age + PosApplication.getInstance().getString(R.string.customer_pet_year);
                } else {
                    petAge = age + PosApplication.getInstance().getString(R.string.customer_pet_year) + monthAge + PosApplication.getInstance().getString(R.string.customer_pet_month);
                }
            }
            return petAge;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 取所给时间的前三天的时间(String , String)
     */
    public static String getThreeDaysBefore(String time) {
        String lastTime = null;
        try {
            // Exactly 72 hours of milliseconds are subtracted on the shared format, rather than
            // three calendar days. A parse failure leaves lastTime null.
            long lastDate = format.parse(time).getTime() - 1000L * 3600 * 24 * 3;
            Date date = new Date(lastDate);
            lastTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lastTime;
    }

    /**
     * 指定日期增加指定时间
     *
     * @param originTime    原始时间
     * @param originPattern 原始时间格式
     * @param type          需要增加的时间类型， 天Calendar.DATE 时Calendar.HOUR 分Calendar.MINUTE
     * @param num           增加的值 可有负数(减)
     */
    public static String addToDate(String originTime, String originPattern, int type, int num) {
        String lastTime = null;
        try {
            Calendar calendar = new GregorianCalendar();
            // The same pattern parses the input and formats the output, so the result keeps the
            // caller's format. type may be any Calendar field constant, and a failed parse returns
            // null.
            SimpleDateFormat dateFormat = new SimpleDateFormat(originPattern);
            Date date = dateFormat.parse(originTime);
            calendar.setTime(date);
            calendar.add(type, num);
            lastTime = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lastTime;
    }

    public static String addDaysToDate(String originTime, int addDays) {
        // Example: "2024-02-28" with 2 passes through Feb 29 of the leap year and gives
        // "2024-03-01".
        return addToDate(originTime, "yyyy-MM-dd", Calendar.DATE, addDays);
    }

    /**
     * 格式化时间 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long timestamp) {
        return format.format(new Date(timestamp));
    }

    public static ArrayList<String> getFutureDates(int days) {
        ArrayList<String> futureDates = new ArrayList<>();

        // i starts at 0, so the first entry is today and the list holds days entries; zero or a
        // negative days gives an empty list.
        for (int i = 0; i < days; i++) {
            String futureDate = getFutureDate(i);
            futureDates.add(futureDate);
        }

        return futureDates;
    }

    /**
     * 未来的日期，下标 0 代表今天
     */
    public static String getFutureDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_YEAR past the year's length relies on the default lenient Calendar to
        // roll into the next year, e.g. Dec 30 plus 5 becomes Jan 4.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + days);
        Date date = calendar.getTime();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = df.format(date);

        LogUtil2.printLong("getFetureDate...." + dateStr);
        return dateStr;
    }

    public static long parseDateToMillis(String dateStr) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = df.parse(dateStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure returns 0 instead of throwing.
        return 0;
    }

    public static String formatDuration(int duration) {
        String unit = PosApplication.getInstance().getString(R.string.minute);

        // duration is in minutes. Multiples of 1440 become days and other multiples of 60 become
        // hours, so 2880 gives "2天", 120 gives "2小时" and 90 gives 90 with the minute label from
        // resources. Zero is divisible by 1440 and so gives "0天".
        if (duration % (60 * 24) == 0) {
            duration = duration / (60 * 24);
            unit = "天";
        } else if (duration % 60 == 0) {
            duration = duration / 60;
            unit = "小时";
        }

        return duration + unit;
    }

    public static boolean compare(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            //开始时间
            Date d1 = df.parse(date1);
            //结束时间
            Date d2 = df.parse(date2);
            // A negative gap means date1 is earlier. Equal times give false, and a parse failure
            // falls through to return true.
            long diff = d1.getTime() - d2.getTime();
            //负数代表d1<d2
            return diff < 0;
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * @param day 从当前时间往前推days天的日期
     */
    public static String getDateTimeDaysAgo(int day) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting from DAY_OF_YEAR relies on lenient rollover into the previous year when day
        // exceeds the current day of the year. The current time of day is kept.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - day);
        Date date = calendar.getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = df.format(date);

        return dateStr;
    }

    public static long parseDateTimeToUnixSeconds(String datetime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Catching Exception rather than only ParseException means a null datetime, which
            // throws NullPointerException, also ends up as 0.
            Date d = formatter.parse(datetime);
            return d.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将GMT时间转换为CST时间
     *
     * @param gmtTime GMT格式
     */
    public static String convertGmtToCst(String gmtTime) {
        String cstTime = null;
        if (gmtTime == null) {
            return null;
        }

        // Locale.US lets English weekday and month names parse whatever the device locale is. The
        // quoted 'GMT' is literal text, so the parsed fields are read in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date gmtDate = null;
        try {
            gmtDate = format.parse(gmtTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(gmtDate);
            // The parse and the format both use the default zone, so the output is the input's
            // wall-clock time plus eight hours, e.g. "Fri, 01 Mar 2024 02:00:00 GMT" gives
            // "2024-03-01 10:00:00". A parse failure returns null.
            calendar.add(Calendar.HOUR_OF_DAY, 8);
            cstTime = format2.format(calendar.getTime());
            LogUtil2.printLong("xyz---->getCstTime = " + cstTime);
        } catch (ParseException e) {
            LogUtil2.printLong("xyz---->getCstTime = " + e.toString());
            e.printStackTrace();
        }

        return cstTime;
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 今天加 days 天的日期，yyyy-MM-dd（days 为负即往前）
     */
    public static String getDateStrByDayOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Only the date part of the shifted calendar is formatted; the time of day is dropped.
        return getDateStr(calendar);
    }

    public static String getDateStr(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * 现在加 days 天的时间，yyyy-MM-dd HH:mm:ss（days 为负即往前）
     */
    public static String getDatetimeNearStr(int days) {
        // days is passed on unchanged, so a positive value gives a future time and a negative
        // value a past one.
        return getDateTimeAfterDays(days);
    }

    /**
     * 按天分目录用的日期，yyyyMMdd
     */
    public static String getDateFolder() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /**
     * 文件名用的时间戳，yyyyMMddHHmmssSSS
     */
    public static String getTimeStampName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /**
     * 现在加 days 天的时间（days 为负即往前），同 getDateTimeAfterDays
     */
    public static String getDateTimeByDayOffset(int days) {
        return getDateTimeAfterDays(days);
    }

    /**
     * 调用处传入的是带符号的偏移（-30 即 30 天前），同 getDateTimeByDayOffset
     */
    public static String getDateTimeBeforeDays(int days) {
        // The argument is added unchanged, so callers must pass a negative number to go back; a
        // positive one gives a future time.
        return getDateTimeAfterDays(days);
    }
}
