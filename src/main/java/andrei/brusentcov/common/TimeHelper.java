/*
 * Wraps the system clock and Calendar, and finds the next wall-clock time for an hour and minute.
 */
package andrei.brusentcov.common;

import java.util.Calendar;

public class TimeHelper {

	public static long GetCurrentTime() {
		return System.currentTimeMillis();
	}

	public static Calendar GetCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * The next hour:minute in milliseconds: today while it is still ahead, else tomorrow.
	 */
	public static long GetClosestTime(int hour, int minute) {
		Calendar now = GetCalendar();
		Calendar result = (Calendar) now.clone();
		result.set(Calendar.HOUR_OF_DAY, hour);
		result.set(Calendar.MINUTE, minute);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		// A time not after now moves a day on: at 10:31:20, asking for 10:31 gives tomorrow and
		// 10:45 gives today.
		if (!result.after(now))
			result.add(Calendar.DAY_OF_MONTH, 1);
		return result.getTimeInMillis();
	}
}
