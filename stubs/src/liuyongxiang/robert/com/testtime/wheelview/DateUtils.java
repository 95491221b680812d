/*
 * Stand-in for DateUtils of the "testtime" wheel date picker (liuyongxiang.robert.com.testtime.wheelview),
 * which no registry here serves. Written from its caller (DistributionOfProfitsActivity): the date parsing
 * and formatting it needs for the times WheelMain.getTime() gives ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd").
 */
package liuyongxiang.robert.com.testtime.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The current month as "yyyy-MM". */
	public static String currentMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/** Parses the start of date with the SimpleDateFormat pattern (text after it, such as a time of day, is ignored). */
	public static Date parseDate(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** The date at the start of date, written again in pattern: formateStringH("2016-5-3 14:20", "yyyy-MM-dd") is "2016-05-03". */
	public static String formateStringH(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(parseDate(date, pattern));
	}
}
