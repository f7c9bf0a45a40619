/*
 * Application-wide state that creates the media directory at startup and holds values shared
 * between screens, such as a current entry, screen size and ad area size.
 */
package com.veldarel.pn.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.util.DisplayMetrics;
import android.view.Display;

import com.veldarel.pn.utils.Shared;

import java.io.File;

public class PinoteGlobal extends Application
{
	public EntryElement mSharedElement;
	public BroadcastReceiver lftBroadcastReceiver;
	
	public int mScreenWidth;
	public int mScreenHeight;
		
	public int mAdHeight;
	public int mAdWidth;
	
	public void onCreate()
	{		
		super.onCreate();		
		
		// mkdirs also creates any missing parent folders; the recorder and the entry delete code
		// use this directory.
		File newdir = new File(Shared.metaData);
		newdir.mkdirs();
		
	}
	
	public void InitDisplayMatrix(Activity act)
	{
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		
		// Converts a 320 by 50 dp ad area to pixels; for example, density 2.0 gives 640 by 100.
		// These fields stay 0 until this method runs.
		mAdHeight = Math.round(50*metrics.density);
		mAdWidth = Math.round(320*metrics.density);
		
		
		
	}
}
