package com.mobile.bizo.slowmotion;

import android.content.DialogInterface;

/** Takes the speed shown in the dialog and starts the editing. */
final class SpeedConfirmListener implements DialogInterface.OnClickListener {
	private final SlowMotionFrameChooser frameChooser;

	SpeedConfirmListener(SlowMotionFrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The speed is read back from the shown text, so formatSpeed's output must parse with
		// Float.parseFloat; otherwise this throws NumberFormatException.
		frameChooser.speed = Float.parseFloat(frameChooser.currentValueView.getText().toString());
		frameChooser.beginEditing();
	}
}
