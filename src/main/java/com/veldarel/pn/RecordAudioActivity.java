/*
 * Records microphone audio into the shared media directory from a dialog with start, stop, save
 * and cancel buttons, and passes the saved file name to callbacks. SetDisplay builds the dialog
 * and wires the buttons. StartRecord and StopRecord share the recorder and path fields and switch
 * which buttons are enabled, so only the next sensible step can be pressed. Save hands over the
 * name and cancel deletes the file.
 */
package com.veldarel.pn;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;

import com.veldarel.pn.utils.OnDialogStringResultInterface;
import com.veldarel.pn.utils.Shared;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordAudioActivity extends AlertDialog
{
	public static final int mMainActivity = 0;
	public static final int mNewEditActivity = 1;
	
	/**
	 * Set only while a recording runs; StopRecord uses null to tell that there is nothing to stop.
	 */
	MediaRecorder mRecorder;
	private String mFileName;
	private String mVoicePath;
	
	Button mRecordStart;
	Button mRecordStop;
	Button mRecordSave;
	Button mRecordCancel;
	Chronometer mChronometer;
	
	private void StartRecord()
	{
		// MediaRecorder needs the source set before the format, and the output file and encoder
		// after it, all before prepare. The file name is the current time in milliseconds plus
		// ".3gp". mFileName keeps just the name for the callbacks, and mVoicePath keeps the full
		// path for deleting the file.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mFileName = System.currentTimeMillis() + ".3gp";
		mVoicePath = Shared.metaData + "/" + mFileName;
		mRecorder.setOutputFile(mVoicePath);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		
		try
		{
			mRecorder.prepare();
		} catch (IOException e)
		{
			Log.e("Error", "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
		
		mRecorder.start();
		// The chronometer restarts from zero for each recording.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();		
		mRecordStop.setEnabled(true);
		mRecordStart.setEnabled(false);		
	}
	
	private void StopRecord()
	{
		// Does nothing when no recording runs, so save and cancel can call it in any state. Save
		// becomes enabled only after a recording has finished.
		if(mRecorder != null)
		{
			mRecorder.stop();
	        mRecorder.release();
	        mRecorder = null;
	        mChronometer.stop();
	        mRecordStop.setEnabled(false);
	        mRecordStart.setEnabled(true);
	        mRecordSave.setEnabled(true);
		}
	}
	
	protected RecordAudioActivity(Context context)
	{
		super(context);		
	}
	
	public void SetDisplay(final List<OnDialogStringResultInterface> callBacks, int activityType)
	{		
		final View layout = this.getLayoutInflater().inflate(R.layout.dialog_record_audio, null);
		this.setView(layout);
		// The back key and taps outside are blocked, so the dialog can be closed only through save
		// or cancel, and both of these stop the recorder first.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.9f;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		this.setTitle(this.getContext().getString(R.string.takeAudio));
		this.setIcon(R.drawable.ic_launcher);
		
		mChronometer = (Chronometer) layout.findViewById(R.id.chronometer1);
		mRecordStart = (Button) layout.findViewById(R.id.recordStart);
		mRecordStart.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				StartRecord();
			}
		});
		mRecordStop = (Button) layout.findViewById(R.id.recordStop);
		mRecordStop.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				StopRecord();
			}
		});
		// At first only start, cancel and the chronometer are active; stop becomes enabled after
		// start, and save after stop.
		mRecordStop.setEnabled(false);
		mRecordStart.setEnabled(true);
		mRecordSave = (Button) layout.findViewById(R.id.recordSave);
		mRecordSave.setEnabled(false);
		mRecordSave.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				StopRecord();
				RecordAudioActivity.this.dismiss();
				// Each callback gets the bare file name without the directory, because the
				// recording always lives in the shared media directory.
				if(callBacks.size() > 0)
				{
					for(OnDialogStringResultInterface call : callBacks)
					{
						call.callBackFun(mFileName);
					}
				}
			}
		});
		mRecordCancel = (Button) layout.findViewById(R.id.recordCancel);
		mRecordCancel.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				StopRecord();
				// mVoicePath stays null until the first start, so cancelling before any recording
				// has no file to delete.
				if(mVoicePath != null)
				{
					File del = new File(mVoicePath);
			        del.delete();
				}
				RecordAudioActivity.this.dismiss();
			}
		});
		this.show();
	}
}
