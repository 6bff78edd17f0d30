/*
 * Represents a moment as a 14-digit string laid out yyyyMMddHHmmss, compares two such moments
 * field by field, and moves one forward by hours, minutes or seconds, carrying into day, month and
 * year. A server time stored by requestSyncTime is not applied at once: the next add call that
 * passes its range check replaces the whole string with it instead of adding. The offset overload
 * of isOlderThan builds a shifted copy of the target string, then reuses the plain field
 * comparison. Every parser here reads fixed character positions, so a string of another length or
 * with non-digits throws from substring or parseInt.
 */
package com.velvalia.match;

public class TXTime {
	
	/**
	 * Selects whether the offset overload of isOlderThan adds or subtracts the offset; any value
	 * other than TYPE_OFFSET_ADD subtracts.
	 */
	public static final int TYPE_OFFSET_ADD = 1;
	public static final int TYPE_OFFSET_DEC = 0;

	// 用来保存时间
	protected String time = "";
	// 时间是否过了一天
	protected boolean isPassedOneDay = false;

	/**
	 * Set by requestSyncTime and cleared by the next dealTimeFormat, which then copies syncTime
	 * into time in place of the increment.
	 */
	private boolean isNeedSync = false;
	private String syncTime = "";

	public TXTime(String time) {
		this.time = time;
	}

	public String toTimeString() {
		return this.time;
	}

	public String toTimeStringFormatted() {
		// Reformats characters 0-3, 4-5, 6-7, 8-9, 10-11 and 12-13 as yyyy.MM.dd-HH:mm:ss; a
		// string shorter than 14 characters throws.
		return new StringBuilder().append(time.substring(0, 4)).append(".")
				.append(time.substring(4, 6)).append(".")
				.append(time.substring(6, 8)).append("-")
				.append(time.substring(8, 10)).append(":")
				.append(time.substring(10, 12)).append(":")
				.append(time.substring(12, 14)).toString();
	}

	/**
	 * 请求更新到服务器时间
	 * 
	 * @param time
	 */
	public void requestSyncTime(String time) {
		// Nothing changes until an addSeconds, addMinutes or addHours call with an in-range count
		// runs; a count of zero leaves the request pending.
		this.isNeedSync = true;
		this.syncTime = time;
	}

	/**
	 * 与target比较，本时间晚于target时返回true
	 * 
	 * @param target
	 * @return
	 */
	public boolean isOlderThan(TXTime target) {
		boolean isOlder = false;
		// Any exception from parsing either string, such as a malformed or short value, is
		// swallowed and the result stays false.
		try {
			isOlder = olderCompare(target);
		} catch (Exception e) {
		}
		return isOlder;
	}

	/**
	 * 将target加上(或减去)offset(与时间同格式)，本时间晚于结果时返回true
	 * 
	 * @param target
	 * @return
	 */
	public boolean isOlderThan(TXTime target, String offset, int offsetType) {
		// Exceptions from parsing target or offset here are not caught, unlike in the one-argument
		// overload, so a malformed offset reaches the caller.
		int year = getYears(target.toTimeString());
		int month = getMonths(target.toTimeString());
		int day = getDays(target.toTimeString());
		int hour = getHours(target.toTimeString());
		int min = getMinutes(target.toTimeString());
		int sec = getSeconds(target.toTimeString());

		int dYear = getYears(offset);
		int dMonth = getMonths(offset);
		int dDay = getDays(offset);
		int dHour = getHours(offset);
		int dMin = getMinutes(offset);
		int dSec = getSeconds(offset);

		int resYear = 0;
		int resMonth = 0;
		int resDay = 0;
		int resHour = 0;
		int resMin = 0;
		int resSec = 0;

		// Each unit carries at most one into the next, so offset units must stay within a single
		// unit's range; for example 50 s plus 15 s gives 05 s and adds one minute.
		if (offsetType == TYPE_OFFSET_ADD) {
			resSec = sec + dSec;
			if (resSec >= 60) {
				resSec -= 60;
				resMin = 1;
			}

			resMin += min + dMin;
			if (resMin >= 60) {
				resMin -= 60;
				resHour = 1;
			}

			resHour += hour + dHour;
			if (resHour >= 24) {
				resHour -= 24;
				resDay = 1;
			}

			resDay += day + dDay;
			// The day overflow is measured against the month reached after adding dMonth, wrapped
			// past 12; February is always taken as 28 days.
			if (resDay > getDaysOfMonth(month + dMonth > 12 ? (month + dMonth - 12)
					: (month + dMonth))) {
				resDay -= getDaysOfMonth(month + dMonth > 12 ? (month + dMonth - 12)
						: (month + dMonth));
				resMonth = 1;
			}

			resMonth += month + dMonth;
			if (resMonth > 12) {
				resMonth -= 12;
				resYear = 1;
			}

			resYear += year + dYear;
		} else {
			// Subtracting borrows one from the next unit when a field goes negative; for example
			// hour 1 minus 3 gives 22 and takes one day.
			resSec = sec - dSec;
			if (resSec < 0) {
				resSec += 60;
				resMin = -1;
			}

			resMin += min - dMin;
			if (resMin < 0) {
				resMin += 60;
				resHour = -1;
			}

			resHour += hour - dHour;
			if (resHour < 0) {
				resHour += 24;
				resDay = -1;
			}

			resDay += day - dDay;
			if (resDay <= 0) {
				// A day that falls to zero or below borrows the length of the month before month
				// minus dMonth, using December (12) when that index is not positive.
				resDay += getDaysOfMonth(month - dMonth - 1 > 0 ? (month
						- dMonth - 1) : 12);
				resMonth = -1;
			}

			resMonth += month - dMonth;
			if (resMonth < 1) {
				resMonth += 12;
				resYear = -1;
			}

			resYear += year - dYear;
		}

		// Month to second are zero-padded to two digits, while the year is appended as computed,
		// so a year outside four digits would shift every later field.
		String ret = new StringBuilder().append(resYear)
				.append(resMonth < 10 ? "0" + resMonth : resMonth)
				.append(resDay < 10 ? "0" + resDay : resDay)
				.append(resHour < 10 ? "0" + resHour : resHour)
				.append(resMin < 10 ? "0" + resMin : resMin)
				.append(resSec < 10 ? "0" + resSec : resSec).toString();
		TXTime targetTime = new TXTime(ret);
		return isOlderThan(targetTime);
	}

	// month为1~12
	private int getDaysOfMonth(int month) {
		// February is always 28 days, because there is no leap-year handling.
		int[] daysOfMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
				30, 31 };
		// month must be 1 to 12; any other value throws ArrayIndexOutOfBoundsException.
		return daysOfMonth[month - 1];
	}

	/**
	 * 比较时间
	 * 
	 * @param target
	 * @return
	 */
	private boolean olderCompare(TXTime target) {
		boolean result = true;

		// The isPassedOneDay flag decides first; only when both flags match are year, month, day,
		// hour, minute and second compared in turn, and equal times return false.
		if (this.isPassedOneDay && !target.isPassedOneDay) {
			result = true;
		} else if (!this.isPassedOneDay && target.isPassedOneDay) {
			result = false;
		} else {
			if (getYears() > target.getYears()) {
				result = true;
			} else if (getYears() < target.getYears()) {
				result = false;
			} else if (getMonths() > target.getMonths()) {
				result = true;
			} else if (getMonths() < target.getMonths()) {
				result = false;
			} else if (getDays() > target.getDays()) {
				result = true;
			} else if (getDays() < target.getDays()) {
				result = false;
			} else if (getHours() > target.getHours()) {
				result = true;
			} else if (getHours() < target.getHours()) {
				result = false;
			} else if (getMinutes() > target.getMinutes()) {
				result = true;
			} else if (getMinutes() < target.getMinutes()) {
				result = false;
			} else if (getSeconds() > target.getSeconds()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 增加时间(时分秒)
	 */
	public synchronized void addTime(TXTime addTime) {
		// Only the last six characters of addTime are read, as HHmmss, so its date part is
		// ignored; a component of zero makes that add call do nothing.
		int sec = Integer.parseInt(addTime.toTimeString().substring(
				addTime.toTimeString().length() - 2,
				addTime.toTimeString().length()));
		int min = Integer.parseInt(addTime.toTimeString().substring(
				addTime.toTimeString().length() - 4,
				addTime.toTimeString().length() - 2));
		int hour = Integer.parseInt(addTime.toTimeString().substring(
				addTime.toTimeString().length() - 6,
				addTime.toTimeString().length() - 4));

		// Each component goes through its own add call, so a pending sync is consumed by the first
		// non-zero one and the remaining components are added on top of the synced time; for
		// example with 00:01:30 and a pending sync, seconds apply the sync and the minute is then
		// added to it.
		addSeconds(sec);
		addMinutes(min);
		addHours(hour);
	}

	/**
	 * 增加时间(秒)
	 */
	public synchronized void addSeconds(int count) {
		// Only 1 to 59 is accepted; zero, negative or larger counts change nothing and do not
		// apply a pending sync.
		if (count > 0 && count < 60) {
			dealTimeFormat(0, 0, count);
		}
	}

	/**
	 * 增加时间(分钟)
	 */
	public synchronized void addMinutes(int count) {
		if (count > 0 && count < 60) {
			dealTimeFormat(0, count, 0);
		}
	}

	/**
	 * 增加时间(小时)
	 */
	public synchronized void addHours(int count) {
		// Only 1 to 23 is accepted, so a whole day cannot be added in one call.
		if (count > 0 && count < 24) {
			dealTimeFormat(count, 0, 0);
		}
	}

	/**
	 * Each public add passes a single unit below its own limit, so one carry step per field is
	 * enough; for example 23:59:50 plus 15 s gives 05 s, minute 60 wraps to 0, hour 24 wraps to 0
	 * and the day advances.
	 */
	private void dealTimeFormat(int hourAdd, int minAdd, int secAdd) {
		// 将时间格式化
		// 秒
		if (isNeedSync) {
			isNeedSync = false;
			time = this.syncTime;
		} else {
			int hour = getHours();
			int min = getMinutes();
			int sec = getSeconds();
			int day = getDays();
			int month = getMonths();
			int year = getYears();

			hour += hourAdd;
			min += minAdd;
			sec += secAdd;

			if (sec >= 60) {
				sec -= 60;

				// 分钟递增
				min += 1;
			}

			// 分
			if (min >= 60) {
				min -= 60;

				// 小时增加一
				hour += 1;
			}

			// 小时
			if (hour >= 24) {
				hour -= 24;

				// The flag is consumed a few lines below in the same call, where it is cleared
				// after the day is incremented.
				this.isPassedOneDay = true;
			}

			boolean isPassedOneMonth = false;
			boolean isPassedOneYear = false;
			// 天
			if (this.isPassedOneDay) {
				day += 1;
				this.isPassedOneDay = false;
				// A day past the month length resets to 1 and advances the month; month 13 then
				// resets to 1 and advances the year.
				if (day > getDaysOfMonth(month)) {
					isPassedOneMonth = true;
					day = 1;
				}
			}

			// 月
			if (isPassedOneMonth) {
				month += 1;
				if (month > 12) {
					month = 1;
					isPassedOneYear = true;
				}
			}

			// 年
			if (isPassedOneYear) {
				year += 1;
			}

			time = new StringBuilder().append(year)
					.append(month < 10 ? ("0" + month) : month)
					.append(day < 10 ? ("0" + day) : day)
					.append(hour < 10 ? ("0" + hour) : hour)
					.append(min < 10 ? ("0" + min) : min)
					.append(sec < 10 ? ("0" + sec) : sec).toString();
		}
	}

	/**
	 * Hour, minute and second are read from the end of the string, while year, month and day are
	 * read from the start; for a 14-character string both sets of positions agree.
	 */
	private int getSeconds() {
		String secondString = time.substring(time.length() - 2, time.length());
		return Integer.parseInt(secondString);
	}

	private int getMinutes() {
		String minuteString = time.substring(time.length() - 4,
				time.length() - 2);
		return Integer.parseInt(minuteString);
	}

	private int getHours() {
		String hourString = time.substring(time.length() - 6,
				time.length() - 4);
		return Integer.parseInt(hourString);
	}

	private int getYears() {
		String yearString = time.substring(0, 4);
		return Integer.parseInt(yearString);
	}

	private int getMonths() {
		String monthString = time.substring(4, 6);
		return Integer.parseInt(monthString);
	}

	private int getDays() {
		String dayString = time.substring(6, 8);
		return Integer.parseInt(dayString);
	}

	/**
	 * The string overloads parse the same positions from any value in the time layout, and the
	 * offset overload of isOlderThan uses them on its offset.
	 */
	private int getSeconds(String target) {
		String secondString = target.substring(target.length() - 2,
				target.length());
		return Integer.parseInt(secondString);
	}

	private int getMinutes(String target) {
		String minuteString = target.substring(target.length() - 4,
				target.length() - 2);
		return Integer.parseInt(minuteString);
	}

	private int getHours(String target) {
		String hourString = target.substring(target.length() - 6,
				target.length() - 4);
		return Integer.parseInt(hourString);
	}

	private int getYears(String target) {
		String yearString = target.substring(0, 4);
		return Integer.parseInt(yearString);
	}

	private int getMonths(String target) {
		String monthString = target.substring(4, 6);
		return Integer.parseInt(monthString);
	}

	private int getDays(String target) {
		String dayString = target.substring(6, 8);
		return Integer.parseInt(dayString);
	}
}
