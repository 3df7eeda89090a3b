package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obremex.secretlock.R;

/**
 * Lets the user pick the face-down action: 0 close app, 1 open another app, 2 open a website.
 * The "position" argument is the current choice; the pick is passed to the host activity.
 */
public class ActionChoiceDialog extends DialogFragment {

	public interface OnActionSelectedListener {
		void onActionSelected(int choice);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without arguments the first item, close app, is preselected.
		int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.face_down_action_title);
		builder.setSingleChoiceItems(R.array.face_down_actions, position, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((OnActionSelectedListener) getActivity()).onActionSelected(which);
			}
		});
		// Cancel dismisses without passing anything to the host.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
