/*
 * Decides whether a date falls within a promotion's time window, given as an excluded-date list
 * plus a six-field expression of integer lists. matchesTimeRule checks the exclusions first and
 * then the expression. matchesTimeExpression parses the expression into a TimeExpression and
 * compares second, minute, hour, day of month, month and day of week from a Calendar in the
 * default time zone. It stops at the first field that does not match.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.discount3.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class TimeRuleMatcher {

	private static class TimeExpression {
		private String seconds, minutes, hours, daysOfMonth, months, daysOfWeek;
		/**
		 * The number after '|' in the expression, or 0 when there is none; only 1 changes how the
		 * hour field is matched.
		 */
		private int halfHourMode;

		protected boolean matchSecond(int second) {
			return matchField(second, seconds);
		}

		protected boolean matchMinute(int minute) {
			return matchField(minute, minutes);
		}

		protected boolean matchHour(int hour) {
			return matchField(hour, hours);
		}

		protected boolean matchDayOfMonth(int day) {
			return matchField(day, daysOfMonth);
		}

		protected boolean matchMonth(int month) {
			return matchField(month, months);
		}

		protected boolean matchDayOfWeek(int dayOfWeek) {
			return matchField(dayOfWeek, daysOfWeek);
		}

		/**
		 * A field matches on '?' or '*'; otherwise it matches when the value equals one of its
		 * comma-separated integers. Ranges and steps are not parsed, and an entry that is not an
		 * integer makes Integer.valueOf throw NumberFormatException.
		 */
		protected boolean matchField(int field, String text) {
			if ("?".equals(text))
				return true;
			if ("*".equals(text))
				return true;
			String[] fields = text.split(",");
			for (String fld : fields) {
				if (field == Integer.valueOf(fld))
					return true;
			}
			return false;
		}
	}

	private static class TimeExpressionException extends RuntimeException {

		private static final long serialVersionUID = 4931769980672027319L;

		public TimeExpressionException(String message) {
			super(message);
		}

	}

	/**
	 * 日期落在排除日期列表中时不匹配；时间表达式为空时视为匹配，否则按时间表达式判断。
	 */
	public static boolean matchesTimeRule(Date date, String timeExpression, String excludedDates) {

		// Exclusions win: an excluded date never matches, even when the expression is empty.
		if (matchesDateList(date, excludedDates)) {
			return false;
		}
		if (timeExpression == null || "".equals(timeExpression.trim())) {
			return true;
		}

		return matchesTimeExpression(date, timeExpression.trim());

	}

	/**
	 * <p>
	 * 判断指定的时间dateTime与日期列表是否匹配。
	 * </p>
	 * 
	 * <p>
	 * 日期列表由一个或多个日期组成，多个日期之间以逗号（,）分隔开（多个连续的逗号视为一个逗号，
	 * 每个日期两端的空白字符将被忽略）。
	 * </p>
	 * 
	 * @param dateTime
	 *            待进行判断的日期
	 * @param dateList
	 *            日期列表
	 * @return 如果dateTime与日期列表中的某个日期匹配则返回<code>true</code>，否则返回<code>false</code>
	 */
	public static boolean matchesDateList(Date dateTime, String dateList) {
		if (dateList == null) {
			return false;
		}

		dateList = dateList.trim();
		if ("".equals(dateList)) {
			return false;
		}

		if (dateTime == null) {
			throw new IllegalArgumentException("argumet dateTime is null");
		}

		// The comparison is textual, so list entries must be written in the format
		// DateUtils.formatDate produces.
		String textDateTime = DateUtils.formatDate(dateTime);

		// Splits on runs of commas, so "a,,b" yields the two entries a and b.
		String[] dates = dateList.split(",{1,}");
		for (String getDate : dates) {
			if (getDate == null) {
				continue;
			}
			if (textDateTime.equals(getDate.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * 判断指定的日期dateTime与时间表达式conExpression是否匹配。
	 * </p>
	 * 
	 * <p>
	 * 时间表达式至少由6个以空格分开的字段组成，依次为：<i>【秒】【分钟】【小时】【日期】【月份】【星期】</i>，
	 * 字段数不足6个将导致 TimeExpressionException 异常。表达式末尾可以附加“|数字”，
	 * 该数字为1时【小时】域按半小时序号比较：(60 * 小时 + 分钟) / 30。
	 * </p>
	 * 
	 * 每个字段的取值可以有如下形式：
	 * <ul>
	 * <li>逗号分隔的整数取值，例如【11,12,13】【1,30,59】</li>
	 * <li>?号或*号，表示这个字段的任意取值均匹配</li>
	 * </ul>
	 * 
	 * 【月份】与【星期】按 {@link Calendar} 的取值比较（月份从0开始，星期日为1）。
	 * 
	 * @param dateTime
	 *            接受日期检查的时间
	 * @param conExpression
	 *            时间配置表达式
	 * 
	 * @return 如果dateTime与时间表达式conExpression匹配则返回<code>true</code>，否则返回<code>false</code>
	 */
	public static boolean matchesTimeExpression(Date dateTime, String conExpression) {
		if (dateTime == null) {
			throw new IllegalArgumentException("argumet dateTime is null");
		}
		if (conExpression == null) {
			throw new IllegalArgumentException("argumet conExpression is null");
		}

		conExpression = conExpression.trim();
		if ("".equals(conExpression)) {
			throw new IllegalArgumentException("argumet conExpression is empty");
		}
		return matchesParsedExpression(dateTime, parseTimeExpression(conExpression));
	}

	private static boolean matchesParsedExpression(Date dateTime, TimeExpression timeExpr) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTime);

		if (!timeExpr.matchSecond(cal.get(Calendar.SECOND))) {
			return false;
		}
		if (!timeExpr.matchMinute(cal.get(Calendar.MINUTE))) {
			return false;
		}
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (timeExpr.halfHourMode == 1) {
			// In half-hour mode the hour field holds the index of the half hour within the day,
			// from 0 to 47. For example, 13:45 gives (780 + 45) / 30 = 27.
			hour = (60 * hour + cal.get(Calendar.MINUTE)) / 30;
		}
		if (!timeExpr.matchHour(hour)) {
			return false;
		}
		if (!timeExpr.matchDayOfMonth(cal.get(Calendar.DATE))) {
			return false;
		}
		if (!timeExpr.matchMonth(cal.get(Calendar.MONTH))) {
			return false;
		}
		if (!timeExpr.matchDayOfWeek(cal.get(Calendar.DAY_OF_WEEK))) {
			return false;
		}

		return true;
	}

	private static TimeExpression parseTimeExpression(String expression) {
		int halfHourMode;
		if (!expression.contains("|")) {
			halfHourMode = 0;
		} else {
			// Only the first '|' counts. Everything after it must parse as an int or
			// Integer.parseInt throws, and the text before it is the field list.
			int bit = expression.indexOf('|');

			halfHourMode = Integer.parseInt(expression.substring(bit + 1));
			expression = expression.substring(0, bit);
		}

		// Splits on single spaces, so two adjacent spaces give an empty field, which fails to
		// parse as an integer when matched. Fields after the sixth are ignored.
		String[] fields = expression.split(" ");
		if (fields.length < 6) {
			throw new TimeExpressionException("时间表达式有误 :" + expression);
		}

		TimeExpression timeExpression = new TimeExpression();
		timeExpression.halfHourMode = halfHourMode;
		timeExpression.seconds = fields[0];
		timeExpression.minutes = fields[1];
		timeExpression.hours = fields[2];
		timeExpression.daysOfMonth = fields[3];
		timeExpression.months = fields[4];
		timeExpression.daysOfWeek = fields[5];

		int fieldLength = fields.length;

		return timeExpression;
	}
}
