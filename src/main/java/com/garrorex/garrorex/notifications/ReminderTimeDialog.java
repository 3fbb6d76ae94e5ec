/*
 * Dialog that lets the user pick one of several reminder times for a notification. newInstance
 * packs the id, the options and the title into arguments, and onCreate copies them into fields.
 * onCreateView adds one radio button per option, labelled by FormatTime, whose view id is the
 * option's index. OK stores the chosen option through setReminder and reopens the list, or shows a
 * toast if nothing is checked. Cancel only closes the dialog.
 */
package com.garrorex.garrorex.notifications;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.text.DecimalFormat;

public class ReminderTimeDialog extends DialogFragment {

	/**
	 * Argument keys that newInstance writes and onCreate reads; the two must match.
	 */
	public static final String MSGID = "com.garrorex.garrorex.remindertime.msgid";
	public static final String OPTIONS = "com.garrorex.garrorex.remindertime.options";
	public static final String TITLE = "com.garrorex.garrorex.remindertime.title";

	private RadioGroup radioGroup;
	private Button btnOk;
	private Button btnCancel;
	private Dialog dialog;

	public long _msgId;
	public int[] _options;
	public String _title;

	/**
	 * Create the dialog through this factory, because onCreate reads all three values from the
	 * arguments bundle.
	 */
	public static ReminderTimeDialog newInstance(long msgId, int[] options,
			String title) {
		Bundle args = new Bundle();
		args.putLong(MSGID, msgId);
		args.putIntArray(OPTIONS, options);
		args.putString(TITLE, title);
		ReminderTimeDialog fragment = new ReminderTimeDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_msgId = getArguments().getLong(MSGID);
		_options = getArguments().getIntArray(OPTIONS);
		_title = getArguments().getString(TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(R.layout.reminder_time_dialog, null);
		dialog = getDialog();
		dialog.setTitle(_title);

		// API level 10 and below get a white layout background.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.dialogLayout);
			dialogLayout.setBackgroundColor(0xFFFFFFFF); // White
		}

		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		for (int idx = 0; idx < _options.length; idx++) {
			RadioButton rb = new RadioButton(getActivity());
			rb.setText(FormatTime(_options[idx]));
			// The radio id equals the option index, so the checked id maps straight back into
			// _options. For example, checking the second button gives id 1, which reads
			// _options[1].
			rb.setId(idx);
			LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			radioGroup.addView(rb, idx, layoutParams);
		}
		btnOk = (Button) view.findViewById(R.id.btnOk);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedId = radioGroup.getCheckedRadioButtonId();

				// -1 is the RadioGroup value for no selection.
				if (selectedId == -1) {
					Toast.makeText(getActivity(),
							"Please select a reminder time.", Toast.LENGTH_SHORT)
							.show();
				} else {
					NotificationsOpenHelper db = NotificationsOpenHelper
							.getInstance(getActivity());
					db.setReminder(_msgId, _options[selectedId], false);
					dialog.dismiss();

					// Return to the Notification Activity
					Intent i = new Intent(getActivity(),
							NotificationsActivity.class);
					startActivity(i);
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		return view;
	}

	/**
	 * Turns an hour count into a label. Examples: 5 gives "5 Hours", 168 gives "1 Week", 336 gives
	 * "2 Weeks", 48 gives "2 Days", and 200 gives "8 Days", since hours beyond whole days are
	 * dropped when the value spans a week but is not a whole number of weeks.
	 */
	private String FormatTime(int time) {
		String s = Integer.toString(time);
		String s2 = "";
		int hours = 0;
		int days = 0;
		int weeks = 0;
		// Any value under 24, including zero or a negative number, prints as plain hours; for
		// example, 0 gives "0 Hours".
		if (time < 24) {
			s = s + " Hours";
		} else {
			hours = time % 24;
			days = time / 24;
			weeks = time / 168;

			if (weeks > 0) {
				if (time % 168 == 0) {
					if (weeks == 1) {
						s = "1 Week";
					} else {
						s = Integer.toString(weeks) + " Weeks";
					}
				} else {
					s = Integer.toString(days) + " Days";
				}
			} else if (days > 0) {
				if (time % 24 == 0) {
					if (days == 1) {
						s = "1 Day";
					} else {
						s = Integer.toString(days) + " Days";
					}
				} else {
					double dayPart = hours / 24.0;
					// ".##" prints no leading zero, so the fraction joins straight onto the whole
					// days. For example, 36 gives 12/24 = 0.5, printed as ".5", so the result is
					// "1.5 Days"; 30 gives "1.25 Days".
					DecimalFormat df = new DecimalFormat(".##"); // up to two decimal digits
					s2 = df.format(dayPart);
					s = Integer.toString(days) + s2 + " Days";
				}
			} else {
				s += " Hours";
			}
		}

		return s;
	}

}
