/*
 * Holds one entry (its timestamp, location, text and attached media file names) and formats,
 * shares or deletes them. Coordinates are kept as longs scaled by LatLongFactor, and two negative
 * sentinels mark a missing or user-disabled location. Media names are stored as one "|"-joined
 * string: the constructor splits it through SetMetaDataPaths, and GetMetaDataPaths joins it back.
 * The share methods build send intents from the formatted date, the content and media URIs made by
 * Shared.
 */
package com.veldarel.pn.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.veldarel.pn.R;
import com.veldarel.pn.utils.Shared;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class EntryElement
{
	public int id;
	/**
	 * Milliseconds since the epoch, passed directly to Date.
	 */
	public long time;
	/**
	 * Degrees times LatLongFactor; for example, 12.3456 degrees is stored as 123456.
	 */
	public long location_lat;
	public long location_long;
	public String location_text;
	public String content;
	public List<String> mediaFileNames;
	
	/**
	 * Marks that no location was obtained.
	 */
	public static final long InvalidLatLong_LONG = -10000000;
	/**
	 * Marks that the user turned location off; as a double, -20000000 / 10000.0 gives -2000.0,
	 * which matches DisableLatLong_DOUBLE.
	 */
	public static final long DisableLatLong_LONG = -20000000;
	public static final double DisableLatLong_DOUBLE = -2000.0d;
	
	public static final double LatLongFactor = 10000.0;
	private static String mSeperator = "|";
	
	/**
	 * Shares the one media file at index, with the date and content as text. The MIME type is
	 * audio or video when Shared classes the URI that way, and image otherwise.
	 */
	public void ShareSingleItem(Context context, int index)
	{
		Intent intent = new Intent();
		String textToShare = GetTotalTimeString(context) + "\n" + this.content;
		String fileName = this.mediaFileNames.get(index);
		Uri uri = Uri.parse(Shared.GetUriStringForFileName(fileName));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if(Shared.IsAudioUri(context, uri.toString()))
		{
			intent.setType("audio/*");
		}
		else if(Shared.IsVideoUri(context, uri.toString()))
		{
			intent.setType("video/*");
		}
		else
		{
			intent.setType("image/*");
		}
		
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, textToShare);			
		context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.chooseToShare)));
	}
	
	public void ShareAll(Context context)
	{		
		Intent intent = new Intent();
		String textToShare = GetTotalTimeString(context) + "\n" + this.content;
		
		if(mediaFileNames.size() > 0)
		{
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> list = new ArrayList<Uri>();
			for(String fileName : this.mediaFileNames)
			{				
				String uriString = Shared.GetUriStringForFileName(fileName);
				if(!Shared.IsAudioUri(context, uriString) && !Shared.IsVideoUri(context, uriString))
				{
					list.add(Uri.parse(uriString));
				}
			}	
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		}
		else
		{
			intent.setType("text/plain");
			intent.setAction(Intent.ACTION_SEND);
		}
		intent.putExtra(Intent.EXTRA_TEXT, textToShare);			
		context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.chooseToShare)));
	}
	
	/**
	 * Deletes index 0 again and again until DeleteMetaAtIndex returns false, which happens once
	 * the list is empty or null.
	 */
	public void DeleteMetaAll()
	{
		while(DeleteMetaAtIndex(0));
	}
	
	public boolean DeleteMetaAtIndex(int index)
	{
		boolean bSuccess = false;
		// Returns false and changes nothing when the list is null or the index is past its end.
		// Otherwise it deletes the file from the media directory, removes the name and returns
		// true whatever File.delete reports.
		if(mediaFileNames != null && mediaFileNames.size() > index)
		{
			String fileName = mediaFileNames.get(index);
			File file = new File(Shared.metaData + "/" + fileName);
	        file.delete();
	        mediaFileNames.remove(index);
			bSuccess = true;
		}
		return bSuccess;
	}
	
	public double getLat()
	{
		// For example, 123456 / 10000.0 gives 12.3456.
		return this.location_lat / LatLongFactor;
	}
	
	public double getLong()
	{
		return this.location_long / LatLongFactor;
	}
	
	public boolean HasValidLocation()
	{
		// A non-empty location_text counts as a location even when both coordinates are sentinels.
		return HasValidLatLong() || this.location_text.length() != 0;
	}
	
	public boolean IsLocationDisabledByUser()
	{
		return (this.location_lat == DisableLatLong_LONG || this.location_long == DisableLatLong_LONG)
				? true
				: false;
	}
	
	public boolean HasValidLatLong()
	{			
		// If either coordinate equals either sentinel, the pair is invalid.
		return (this.location_lat == InvalidLatLong_LONG ||
				this.location_long == InvalidLatLong_LONG ||
				this.location_lat == DisableLatLong_LONG ||
				this.location_long == DisableLatLong_LONG)
				? false
				: true;
	}
	
	public String GetMetaDataPaths()
	{
		// For example, the names a.jpg and b.3gp give "a.jpg|b.3gp", and an empty list gives "".
		String value = "";
		for(String str : mediaFileNames)
		{
			if(value.length() != 0)
			{
				value += mSeperator; 
			}
			value += str;
		}
		return value;
	}

	private void SetMetaDataPaths(String paths)
	{
		// The empty check stops "" from adding one empty name. Pattern.quote is needed because
		// split takes a regex, in which a bare "|" matches the empty string.
		if(paths.length() != 0)
		{
			String[] results = paths.split(Pattern.quote(mSeperator)); 
			for(String str : results)
			{
				mediaFileNames.add(str); 	
			}
		}
	}

	public EntryElement(int id, long time, long location_lat, long location_long, String location_text, String content, String metadataPaths)
	{
		this.id = id;		
		this.time = time;
		this.location_lat = location_lat;
		this.location_long = location_long;
		this.location_text = location_text;
		this.content = content;
		// The list must exist before SetMetaDataPaths adds names to it.
		mediaFileNames = new LinkedList<String>();
		SetMetaDataPaths(metadataPaths);
	}
	
	public String GetMonthString(Context context)
	{
		return GetFormatString(context, "MMM");
	}
	
	public String GetDayString(Context context)
	{
		return GetFormatString(context, "dd");
	}
	
	public String GetYearString(Context context)
	{
		return GetFormatString(context, "yyyy");
	}
	
	public String GetDayOfWeekString(Context context)
	{
		return GetFormatString(context, "EEE");
	}
	
	public String GetTimeOfDayString(Context context)
	{
		Date resultDate = new Date(time);		
		return DateFormat.getTimeFormat(context).format(resultDate);		
	}
	
	public String GetFormatString(Context context, String formatString)
	{
		// Uses the locale from the context's configuration, so month and weekday names follow the
		// app's language.
		Locale currentLocale = context.getResources().getConfiguration().locale;
		Date resultDate = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(formatString, currentLocale);
		return sdf.format(resultDate);
	}
	
	public String GetTotalTimeString(Context context)
	{
		Locale currentLocale = context.getResources().getConfiguration().locale;
		Date resultDate = new Date(time);
		// The pattern ends in a space so the device's time format, 12- or 24-hour, follows
		// directly after the weekday.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, EEE ", currentLocale);		
		return sdf.format(resultDate) + DateFormat.getTimeFormat(context).format(resultDate);
	}
	
	public String GetLocationString()
	{
		// Gives the text followed by the unscaled coordinates in brackets; for example, "Park"
		// with 123456 and -654321 gives "Park(12.3456,-65.4321)".
		return this.location_text + "(" + String.valueOf(this.location_lat/LatLongFactor) +
										"," +
										String.valueOf(this.location_long/LatLongFactor) +
										")";
	}
	
	
}
