package com.obsatro.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date dialog set to today. Callers override onDateSet to take the picked date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Calendar months run 0 to 11, as DatePickerDialog expects, so no offset is needed.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Does nothing here. The month arrives 0-based, so January is 0.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	}
}
