package com.weldanor.chiesi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** The date of time (epoch ms) as "yyyy-MM-dd". */
	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" to epoch ms; 0 when the text does not parse. */
	public static long StringToLong(String time) {
		try {
			return time == null ? 0
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
