/*
 * Stand-in for JudgeDate of the "testtime" wheel date picker (liuyongxiang.robert.com.testtime.wheelview),
 * which no registry here serves. Written from its caller (DistributionOfProfitsActivity): tells whether a
 * string is a date in a given pattern.
 */
package liuyongxiang.robert.com.testtime.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** Whether date parses, strictly (no rolled-over fields), with the SimpleDateFormat pattern. */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
