/*
 * Grid adapter that shows one page of an entry's media list: the window starts at mStartIndex, set
 * by NewEditActivity, and holds at most mItemsPerPage files. Item ids are absolute indices into
 * mElement.mediaFileNames, which is how clicks reach the right file. Each cell is a fixed-size,
 * center-cropped image; video and audio also get a translucent play overlay, and non-audio files
 * are loaded through the shared ImageLoader instance.
 */
package com.veldarel.pn;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.utils.Shared;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewEditListViewAdapter extends BaseAdapter {

	public static final int ViewType_Photo = 0;
	
	private EntryElement mElement;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private Context mContext;
	private int mViewType;
	/**
	 * First list index shown, kept at page times items per page by the activity.
	 */
	private int mStartIndex;
	private int mItemsPerPage;
	private int mImageWidth;
	private int mImageHeight;
	
	public void SetStartIndex(int index) {
		mStartIndex = index;
	}
	
	public NewEditListViewAdapter(EntryElement ele, Context context,
			int viewType, int itemsPerPage, int imageWidth, int imageHeight) {
		super();
		mElement = ele;
		mContext = context;
		mViewType = viewType;
		mStartIndex = 0;
		mItemsPerPage = itemsPerPage;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		mInflater = LayoutInflater.from(context);
		mOptions = Shared.GetNewDisplayImageOptions();
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		if (mViewType == ViewType_Photo) {
			// With 10 files, start 9 and 9 per page this gives min(1, 9) = 1. The caller must keep
			// the start at or below the list size, or the count goes negative.
			return Math.min(mElement.mediaFileNames.size()  - mStartIndex, mItemsPerPage);
		}
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {	
		// Adds the page offset so the activity's click handlers get the index in the full list.
		return mStartIndex + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid, null);
			holder = new ViewHolder();
			
			holder.imageContent = (ImageView) convertView.findViewById(R.id.imageContent);
			holder.playButton = (ImageView) convertView.findViewById(R.id.playButton);
			convertView.setTag(holder);
	    }
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sizes are set on every bind, so recycled cells always match the configured cell size.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageHeight));
		holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		String content = mElement.mediaFileNames.get(mStartIndex + position);			
		String location = Shared.GetUriStringForFileName(content);

		boolean isVideo = Shared.IsVideoUri(mContext, location);
		boolean isAudio = Shared.IsAudioUri(mContext, location);
		
		if (isVideo || isAudio) {			
			holder.playButton.setVisibility(View.VISIBLE);
			AlphaAnimation buttonSwing;
			holder.playButton.setLayoutParams(new FrameLayout.LayoutParams(mImageWidth/3, mImageHeight/3, Gravity.CENTER));
			// A zero-length animation from 0.4 to 0.4 with fill-after leaves the centered play
			// icon, a third of the cell in size, at a constant 40% opacity.
			buttonSwing = new AlphaAnimation(0.4f, 0.4f);
	        buttonSwing.setDuration(0);
	        buttonSwing.setFillAfter(true);
        	holder.playButton.startAnimation(buttonSwing);

        }
		else {
			holder.playButton.setVisibility(View.GONE);
		}
		
		// Audio files get a fixed icon and are never passed to the image loader; a load still
		// pending for a recycled cell is cancelled so that it can't replace the icon.
		if (isAudio) { // default load
			mImageLoader.cancelDisplayTask(holder.imageContent);
			holder.imageContent.setImageResource(R.drawable.audio);
		}
		else {
			mImageLoader.displayImage(location, holder.imageContent, mOptions);
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView playButton;
		ImageView imageContent;
	}

}
