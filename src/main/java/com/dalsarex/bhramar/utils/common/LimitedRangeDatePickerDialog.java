/*
 * onDateChanged turns the picked date and each bound into one integer and compares them; when a
 * bound is crossed it moves the picker back to that bound and returns without calling super.
 */
package com.dalsarex.bhramar.utils.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A DatePickerDialog that keeps the picked date between minDate and maxDate. A null bound means
 * no limit on that side.
 */
public class LimitedRangeDatePickerDialog extends DatePickerDialog {

	private Calendar minDate;
	private Calendar maxDate;

	public LimitedRangeDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.minDate = minDate;
		this.maxDate = maxDate;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Month stays 0-based as Calendar uses it; because month and day are below 100, the number
		// orders by year, then month, then day, the same way dayOf does.
		int picked = year * 10000 + month * 100 + day;
		if (minDate != null && picked < dayOf(minDate)) {
			view.updateDate(minDate.get(Calendar.YEAR),
					minDate.get(Calendar.MONTH),
					minDate.get(Calendar.DAY_OF_MONTH));
			return;
		}
		if (maxDate != null && picked > dayOf(maxDate)) {
			view.updateDate(maxDate.get(Calendar.YEAR),
					maxDate.get(Calendar.MONTH),
					maxDate.get(Calendar.DAY_OF_MONTH));
			return;
		}
		super.onDateChanged(view, year, month, day);
	}

	private static int dayOf(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}
}
