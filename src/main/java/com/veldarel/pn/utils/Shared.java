package com.veldarel.pn.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.mobfox.sdk.BannerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldarel.pn.common.PinoteGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Shared {

	/**
	 * The folder of every entry's media files, on shared storage so that the camera app can write
	 * a photo straight into it.
	 */
	public static String metaData = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.veldarel.pn/metaData";

	public static String GetUriStringForFileName(String fileName) {
		// fileName is relative to metaData, as the names stored in an entry are.
		return Uri.fromFile(new File(metaData, fileName)).toString();
	}

	private static String GetMimeType(Context context, Uri uri) {
		// Content URIs are typed by their provider; every other URI is typed by its extension.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return context.getContentResolver().getType(uri);
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// Lower-casing lets "A.JPG" match "jpg". A name with no extension yields a null type, and
		// both Is*Uri checks then return false.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension.toLowerCase());
	}

	/**
	 * A 3GPP file counts as audio as well as video: RecordAudioActivity records into one.
	 */
	public static boolean IsAudioUri(Context context, String uriString) {
		String type = GetMimeType(context, Uri.parse(uriString));
		return type != null
				&& (type.startsWith("audio/") || type.equals("video/3gpp"));
	}

	public static boolean IsVideoUri(Context context, String uriString) {
		String type = GetMimeType(context, Uri.parse(uriString));
		return type != null && type.startsWith("video/");
	}

	public static String GetFileExtension(Context context, Uri uri) {
		// Null when the type or its extension is unknown.
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(
				GetMimeType(context, uri));
	}

	/**
	 * Copies uri into toPath off the UI thread, then hands the bytes copied (0 when the copy
	 * failed) to the callback on the UI thread. A captured video or audio clip is a temporary
	 * copy (isUseTmpCache), so it is deleted once copied.
	 */
	public static void AsyncCopy(final Context context, final Uri uri,
			final String toPath, final boolean isUseTmpCache,
			final OnLongResultInterface callback) {
		// The task is started here, so AsyncCopy is called on the UI thread, as AsyncTask
		// requires.
		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				long length = 0;
				ContentResolver resolver = context.getContentResolver();
				try {
					InputStream in = resolver.openInputStream(uri);
					OutputStream out = new FileOutputStream(toPath);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
						length += read;
					}
					in.close();
					out.close();
					// The source is removed only after the whole copy finished without an
					// exception.
					if (isUseTmpCache) {
						if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
							// A content URI is deleted through its provider; a file URI is deleted
							// as a file.
							resolver.delete(uri, null, null);
						} else {
							new File(uri.getPath()).delete();
						}
					}
				} catch (Exception e) {
					// An exception while removing the temporary source still returns the full
					// length copied.
					e.printStackTrace();
				}
				return length;
			}

			@Override
			protected void onPostExecute(Long length) {
				callback.callBackFun(length);
			}
		}.execute();
	}

	public static DisplayImageOptions GetNewDisplayImageOptions() {
		// EXIF orientation is applied, so photos are shown upright.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Puts a banner of the size that PinoteGlobal.InitDisplayMatrix worked out into the slot.
	 */
	public static void LoadMobFoxAds(Activity activity, View adSlot) {
		// The activity's Application is a PinoteGlobal; any other class throws ClassCastException
		// here.
		PinoteGlobal global = (PinoteGlobal) activity.getApplication();
		BannerView banner = new BannerView(activity);
		((ViewGroup) adSlot).addView(banner, new ViewGroup.LayoutParams(
				global.mAdWidth, global.mAdHeight));
	}
}
