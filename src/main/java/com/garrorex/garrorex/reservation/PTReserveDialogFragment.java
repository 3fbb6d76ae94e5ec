/*
 * Shows one trainer's profile in an alert dialog and, on "Select Trainer", returns that trainer to
 * whoever opened it. newInstance puts the trainer in the arguments, and onCreateDialog reads it
 * back. It then fills the trainer item layout in its expanded form, hides sections that have no
 * text, and wires the two buttons. Which delivery route is taken depends on whether a target
 * fragment was set before the dialog was shown.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.App;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

/**
 * Shows a trainer's profile with a button to book with that trainer. The chosen trainer goes back
 * to the target fragment (TRAINER_REQUEST / TRAINER_RESULT) or, without a target, as the
 * "trainer_request" fragment result under "trainer_key".
 */
public class PTReserveDialogFragment extends DialogFragment {
	public static final String TRAINER = "com.garrorex.garrorex.reservation.trainer";
	private TrainerBioWithPhoto trainer;

	public static PTReserveDialogFragment newInstance(TrainerBioWithPhoto trainer) {
		Bundle args = new Bundle();
		args.putSerializable(TRAINER, trainer);
		PTReserveDialogFragment f = new PTReserveDialogFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The trainer has to be in the arguments, so the dialog must come from newInstance.
		trainer = (TrainerBioWithPhoto) getArguments().getSerializable(TRAINER);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.search_fragment_traineritem, null);
		ImageView photo = (ImageView) view.findViewById(R.id.imageView_trainerPicture);
		TextView name = (TextView) view.findViewById(R.id.textView_trainerName);
		TextView title = (TextView) view.findViewById(R.id.textView_trainerTitle);
		TextView certHeader = (TextView) view.findViewById(R.id.textView_certHeader);
		TextView certText = (TextView) view.findViewById(R.id.textView_certText);
		TextView bioHeader = (TextView) view.findViewById(R.id.textView_bioHeader);
		TextView bioText = (TextView) view.findViewById(R.id.textView_bioText);
		// Puts the item layout into its expanded form: the bio-present view is hidden and the
		// extended bio block is shown.
		view.findViewById(R.id.textView_trainerBioPresent).setVisibility(View.GONE);
		view.findViewById(R.id.linearLayout_extendBio).setVisibility(View.VISIBLE);

		// Photo bytes go through Lib.getCroppedBitmap. Without a photo, the non_profile drawable
		// is shown instead.
		if (trainer.Photo != null) {
			photo.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.Photo));
		} else {
			photo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.non_profile));
		}
		name.setText(trainer.Name);
		title.setText(trainer.Title);

		// Null or empty certificates hide both the header and the text, so no empty heading
		// appears. Hobbies get the same treatment under the bio header.
		if (trainer.Certificates != null && trainer.Certificates.length() > 0) {
			certText.setText(trainer.Certificates);
		} else {
			certHeader.setVisibility(View.GONE);
			certText.setVisibility(View.GONE);
		}
		if (trainer.Hobbies != null && trainer.Hobbies.length() > 0) {
			bioText.setText(trainer.Hobbies);
		} else {
			bioHeader.setVisibility(View.GONE);
			bioText.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setPositiveButton("Select Trainer", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The event is tracked before delivery on either route.
				App.TrackScreenEvent("Reserve_PT_SelectTrainer");
				// With a target, the trainer is handed over at once by calling the target's
				// onActivityResult directly, with the target request code and the TRAINER_OBJECT
				// extra. Otherwise it goes through the parent fragment manager to a listener
				// registered for "trainer_request".
				if (getTargetFragment() != null) {
					Intent i = new Intent();
					i.putExtra(PTReserveStepOneFragment.TRAINER_OBJECT, trainer);
					getTargetFragment().onActivityResult(getTargetRequestCode(), PTReserveStepOneFragment.TRAINER_RESULT, i);
				} else {
					Bundle result = new Bundle();
					result.putSerializable("trainer_key", trainer);
					getParentFragmentManager().setFragmentResult("trainer_request", result);
				}
				// Dismissing comes after delivery, so the result is sent while the dialog is still
				// attached.
				dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		return builder.create();
	}
}
