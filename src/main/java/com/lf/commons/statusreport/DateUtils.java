package com.lf.commons.statusreport;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 	Calendar-day arithmetic in the default time zone.
 */
public class DateUtils {

	/**
	 * 	@param	from	The first date.
	 * 	@param	to		The second date.
	 * 	@return	The calendar days from the day of from to the day of to (negative when to is
	 * 			earlier); the time of day does not count.
	 */
	public static int daysBetween(Date from, Date to) {
		// Dates become calendar days first: 23:59 and 00:01 of the next day are 1 day apart, not
		// 0.
		return (int) ChronoUnit.DAYS.between(day(from), day(to));
	}

	/**
	 * 	@param	date	The date.
	 * 	@return	The start (midnight) of its day.
	 */
	public static Date truncateToDay(Date date) {
		return Date.from(day(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate day(Date date) {
		// This uses the default time zone, so the same Date can fall on different days on systems
		// with different zones.
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
