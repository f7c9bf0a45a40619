/*
 * Feeds the entry ListView in MainActivity. It holds a list of EntryElement set from outside and
 * builds each row from a recycled layout, filling in the date parts, the optional location, the
 * content text and a thumbnail of the entry's first media file. Callers replace the list with
 * SetData and must call notifyDataSetChanged themselves. GetData returns the held list object
 * itself, so sorting that list in place also reorders what the adapter shows.
 */
package com.veldarel.pn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.utils.Shared;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class MainEntryListViewAdapter extends BaseAdapter {

	/**
	 * Row backgrounds alternate between these two colours according to whether the position is
	 * even or odd.
	 */
	public static int[] mColors = new int[] { Color.rgb(0xB8, 0xCC, 0xE4),
			Color.rgb(0xDB, 0xE5, 0xF1) };

	public static int[] mTouchColors = new int[] { Color.rgb(8, 237, 3),
			Color.rgb(253, 244, 8) };

	/**
	 * Starts empty, so getCount returns 0 before the first SetData.
	 */
	private List<EntryElement> mData = new LinkedList<EntryElement>();
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;

	public MainEntryListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mOptions = Shared.GetNewDisplayImageOptions();
	}

	public List<EntryElement> GetData() {
		return mData;
	}

	public void SetData(List<EntryElement> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an entry when the list is
		// re-sorted.
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row can skip findViewById.
	 */
	static class ViewHolder {
		TextView time_month;
		TextView time_day;
		TextView time_year;
		TextView time_dayofweek;
		TextView time_timeofday;
		TextView location;
		TextView content;

		ImageView thumbNail;

		ImageView pin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are looked up only after a fresh inflate; a recycled convertView brings its holder
		// back from the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_list_main, null);
			holder = new ViewHolder();
			holder.time_month = (TextView) convertView
					.findViewById(R.id.time_month);
			holder.time_day = (TextView) convertView
					.findViewById(R.id.time_day);
			holder.time_year = (TextView) convertView
					.findViewById(R.id.time_year);
			holder.time_dayofweek = (TextView) convertView
					.findViewById(R.id.time_dayofweek);
			holder.time_timeofday = (TextView) convertView
					.findViewById(R.id.time_timeofday);

			holder.location = (TextView) convertView
					.findViewById(R.id.item_location);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.thumbNail = (ImageView) convertView
					.findViewById(R.id.thumbNail);
			holder.pin = (ImageView) convertView.findViewById(R.id.locationPin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Alternate the row background colors
		convertView.setBackgroundColor(mColors[position % mColors.length]);

		Context context = mInflater.getContext();

		EntryElement entryElement = mData.get(position);

		holder.time_month.setText(entryElement.GetMonthString(context));
		holder.time_day.setText(entryElement.GetDayString(context));

		holder.time_year.setText(entryElement.GetYearString(context));
		holder.time_dayofweek.setText(entryElement.GetDayOfWeekString(context));
		holder.time_timeofday.setText(entryElement.GetTimeOfDayString(context));

		// The pin and the location text use GONE rather than INVISIBLE, so rows without a location
		// leave no empty space for them.
		if (entryElement.HasValidLocation()) {
			holder.pin.setVisibility(View.VISIBLE);
			holder.location.setVisibility(View.VISIBLE);
			holder.location.setText(entryElement.GetLocationString());
		} else {
			holder.pin.setVisibility(View.GONE);
			holder.location.setVisibility(View.GONE);
		}
		holder.content.setText(entryElement.content);

		if (entryElement.mediaFileNames.size() == 0) {
			// no thumbnail
			holder.thumbNail.setVisibility(View.GONE);
		} else {
			holder.thumbNail.setVisibility(View.VISIBLE);
			String fileName = entryElement.mediaFileNames.get(0);
			String uri_string = Shared.GetUriStringForFileName(fileName);
			boolean isAudio = Shared.IsAudioUri(mInflater.getContext(),
					uri_string);
			if (isAudio) {
				// Cancelling any pending load for this recycled view keeps an image from an
				// earlier row from later replacing the audio icon.
				ImageLoader.getInstance().cancelDisplayTask(holder.thumbNail);
				holder.thumbNail.setImageResource(R.drawable.audio);
			} else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader
						.displayImage(uri_string, holder.thumbNail, mOptions);
			}
		}

		return convertView;
	}
}
