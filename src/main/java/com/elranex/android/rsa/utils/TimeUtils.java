package com.elranex.android.rsa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	/**
	 * Date and time to the minute, e.g. 2026-12-12 08:30.
	 */
	public static String changeLongToString(long time) {
		// A new formatter for each call, since SimpleDateFormat is not thread-safe. It uses the
		// device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Now plus the given hours, minutes and seconds, in milliseconds.
	 */
	public static long addTime(int hours, int minutes, int seconds) {
		// The 60L keeps the math in long. E.g. addTime(1, 30, 0) is now + 5,400,000 ms.
		return System.currentTimeMillis() + ((hours * 60L + minutes) * 60L + seconds) * 1000L;
	}
}
