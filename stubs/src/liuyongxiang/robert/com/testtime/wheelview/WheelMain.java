/*
 * Stand-in for WheelMain of the "testtime" wheel date picker (liuyongxiang.robert.com.testtime.wheelview),
 * which no registry here serves. Written from its caller (DistributionOfProfitsActivity): drives the date
 * (and time) wheels of the layout it is given and reads the chosen time back.
 */
package liuyongxiang.robert.com.testtime.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

import misarex.touchwaves.com.R;

/**
 * Works on the five android.widget.NumberPicker views of the given layout (show_popup_window):
 * R.id.year, R.id.month, R.id.day, R.id.hour and R.id.mins. The months are shown 1 to 12, the days
 * follow the chosen year and month. Without time selection the hour and minute wheels are hidden.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** The screen height, set by the caller. */
	public int screenheight;

	private final boolean hasSelectTime;
	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;
	private final NumberPicker hour;
	private final NumberPicker mins;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		hour = (NumberPicker) view.findViewById(R.id.hour);
		mins = (NumberPicker) view.findViewById(R.id.mins);
		if (!hasSelectTime) {
			hour.setVisibility(View.GONE);
			mins.setVisibility(View.GONE);
		}
	}

	/** Sets the wheels to the given time; month is 0-based, as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		this.year.setMinValue(START_YEAR);
		this.year.setMaxValue(END_YEAR);
		this.year.setValue(year);
		this.month.setMinValue(1);
		this.month.setMaxValue(12);
		this.month.setValue(month + 1);
		this.day.setMinValue(1);
		updateDays();
		this.day.setValue(day);
		this.hour.setMinValue(0);
		this.hour.setMaxValue(23);
		this.hour.setValue(hour);
		this.mins.setMinValue(0);
		this.mins.setMaxValue(59);
		this.mins.setValue(minute);
		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		this.year.setOnValueChangedListener(monthChange);
		this.month.setOnValueChangedListener(monthChange);
	}

	/** Lets the day wheel run to the last day of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen time as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without time selection. */
	public String getTime() {
		String date = String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d", hour.getValue(), mins.getValue());
	}
}
