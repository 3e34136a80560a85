/*
 * Extends the library's frame chooser so that starting an edit first asks for a playback speed.
 * startEditOrWarn opens a speed dialog whose seek bar and OK button are handled by
 * SpeedSeekListener and SpeedConfirmListener, each given this activity. createEditorTask then
 * passes the chosen time range, source details and the speed field to SlowMotionEditorTask.
 */
package com.mobile.bizo.slowmotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.videolibrary.EditorTask;
import com.mobile.bizo.videolibrary.FrameChooser;

import java.io.File;
import java.util.Locale;

public class SlowMotionFrameChooser extends FrameChooser {
    /**
     * Dialog id used with showDialog. Both dialog callbacks match on it, and any other id goes to
     * the superclass.
     */
    private static final int DIALOG_SPEED = 101231;
    protected TextView currentValueView;
    private SeekBar seekBar;

    /**
     * Starts at normal speed and is read only when createEditorTask builds the task.
     */
    protected float speed = 1.0f;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        if(id == DIALOG_SPEED) {
        	View view = LayoutInflater.from(this).inflate(R.layout.speed_dialog, null);
        	
        	((TextView)view.findViewById(R.id.min_value)).setText(formatSpeed(0.2f));
        	((TextView)view.findViewById(R.id.max_value)).setText(formatSpeed(5.0f));
        	currentValueView = (TextView)view.findViewById(R.id.current_value);
        	
        	seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        	// A maximum of 1000 gives the slider 1001 steps. Turning a position into a speed is
        	// left to SpeedSeekListener.
        	seekBar.setMax(1000);
        	seekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));
        	
        	dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.speed_dialog_title)
	        .setMessage(R.string.speed_dialog_message)
	        .setView(view)
	        .setPositiveButton(android.R.string.ok, new SpeedConfirmListener(this))
	        .setNegativeButton(android.R.string.cancel, null)
	        .create();
        } else {
        	dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    	if(id == DIALOG_SPEED) {
    		// Runs before every showing of the dialog, not only the first, so the bar is reset to
    		// 1000 / 100 = 10 each time it opens.
    		seekBar.setProgress(seekBar.getMax() / 100);
    	}
    	super.onPrepareDialog(id, dialog, args);
    }
    
    protected static String formatSpeed(float speed) {
    	// Locale.US keeps a dot as the decimal separator on any device locale, with two decimals,
    	// e.g. 1.0f gives "1.00".
    	return String.format(Locale.US, "%.2f", speed);
    }
    
	@Override
	protected final void startEditOrWarn() {
		// Instead of starting the edit directly, asks for the speed first.
		showDialog(DIALOG_SPEED);
	}

	@Override
	protected final EditorTask createEditorTask() {
		// Uses whatever value speed holds at this moment.
		return new SlowMotionEditorTask(this, 
				new File(sourcePath), startTimeMs, endTimeMs, durationMs, sourceResolution, sourceRotation, speed);
	}
}
