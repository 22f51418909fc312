/*
 * Presents a grid of thumbnails under two tab buttons: flashes at index 0 and webcams at index 1.
 * A tab click goes to the tab listener, and the tab is highlighted only when that listener returns
 * true. setFlashes() and setWebcams() highlight their matching tab themselves. Each new list
 * replaces the grid's adapter, and tapping a cell hands the matching Video to the selection
 * listener. Both listeners are optional, and clicks are ignored while they are unset.
 */
package com.ixdalio.meteolib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.model.Flash;
import com.ixdalio.meteolib.model.Video;
import com.ixdalio.meteolib.model.Webcam;

import java.util.ArrayList;
import java.util.List;

public class VideosView extends RelativeLayout {
	private GridView gridView;

	/**
	 * This is the same list the adapter shows, so a grid position indexes it directly.
	 */
	private List<Video> videos;
	
	private OnSelectVideoListener listener;
	private OnTabButtonClickListener tabListener;

	public VideosView(Context context) {
		super(context);
		init();
		
	}
	

	public VideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		
		int margin = getResources().getDimensionPixelOffset(R.dimen.videos_margin);
		setPadding(margin, margin, margin, margin);
		
		setBackgroundResource(R.color.videos_background);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToParent true, so the returned root is this view and the button ids
		// are found on it.
		View root = inflater.inflate(R.layout.videos_buttons, this, true);
		
		root.findViewById(R.id.flash_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabListener != null) {
					// The listener decides whether switching is allowed; the highlight changes
					// only when it returns true.
					boolean change = tabListener.onTabButtonClick(0);
					if (change) {
						setSelectedTab(0);
					}
				}
			}
		});
		
		root.findViewById(R.id.webcam_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabListener != null) {
					boolean change = tabListener.onTabButtonClick(1);
					if (change) {
						setSelectedTab(1);
					}
				}
			}
		});
		
		
		gridView = new GridView(getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The grid sits below the inflated button bar and reaches the parent's bottom. Column
		// count and width come from resources, and columns stretch to fill spare width.
		layoutParams.addRule(BELOW, R.id.buttonlayout);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		gridView.setLayoutParams(layoutParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.videos_column_width));
		gridView.setNumColumns(getResources().getInteger(R.integer.videos_column_count));
		gridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_horizontal_spacing));
		gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_vertical_spacing));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (listener != null) {
					// pos matches the index in videos because the adapter was built from the same
					// list.
					listener.onSelectVideo(videos.get(pos));
				}
			}
		});
		addView(gridView);
	}

	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setVideos(List videos) {
		this.videos = videos;
		gridView.setAdapter(new ThumbnailsAdapter(getContext(), videos));
	}
	
	public void setFlashes(List<Flash> flashes) {
		// Copied because a List<Flash> is not assignable to List<Video>; the elements themselves
		// are shared, not copied.
		List<Video> videos = new ArrayList<>();
		for (int i=0; i<flashes.size(); i++) {
			videos.add(flashes.get(i));
		}
		setVideos(videos);
		setSelectedTab(0);
	}
	
	public void setWebcams(List<Webcam> webcams) {
		List<Video> videos = new ArrayList<>();
		for (int i=0; i<webcams.size(); i++) {
			videos.add(webcams.get(i));
		}
		setVideos(videos);
		setSelectedTab(1);
	}
	
	/**
	 * Any index other than 0 or 1 leaves both tabs as they are.
	 */
	public void setSelectedTab(int index) {
		switch(index) {
		case 0:
			((ImageView)findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_on);
			((TextView)findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_on));
			((ImageView)findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_off);
			((TextView)findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_off));
			break;
		case 1:
			((ImageView)findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_off);
			((TextView)findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_off));
			((ImageView)findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_on);
			((TextView)findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_on));
			break;
		}
	}
	
	public void setOnSelectVideoListener(OnSelectVideoListener listener) {
		this.listener = listener;
	}
	
	public void setOnTabButtonClickListener(OnTabButtonClickListener listener) {
		this.tabListener = listener;
	}
	
	public interface OnTabButtonClickListener {
		public boolean onTabButtonClick(int index);
	}
	
	public interface OnSelectVideoListener {
		public void onSelectVideo(Video video);
	}
	
	private static class ThumbnailsAdapter extends BaseAdapter {
		
		private List<Video> videos;
		
		public ThumbnailsAdapter(Context context, List<Video> videos) {
			super();
			this.videos = videos;
		}

		@Override
		public int getCount() {
			// Reads the list given to setVideos(), so that list must not be null.
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, so every field below is overwritten to clear values left
			// from the previous item.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_thumbnail, parent, false);
			}
			
			Video video = videos.get(position);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.thumbnail);
			String file = video.getThumbnailFile();
			if (file != null && !file.equals("")) {
				// Decoded synchronously from the file on each bind; a null or empty path clears
				// the image instead.
				Bitmap bitmap = BitmapFactory.decodeFile(file);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(null);
			}
			
			// video type: TYPE_IMAGE is a picture, TYPE_MOVIE a video
			imageView = (ImageView)convertView.findViewById(R.id.type);
			if (video.getVideoType() == Video.TYPE_IMAGE) {
				imageView.setBackgroundResource(R.drawable.ico_webcam_photo);
			} else if (video.getVideoType() == Video.TYPE_MOVIE) {
				imageView.setBackgroundResource(R.drawable.ico_webcam_video);
			} else {
				Log.e("VideosView", "unsupported video type "+video.getVideoType());
				// Resource 0 removes any type icon left in a recycled cell.
				imageView.setBackgroundResource(0);
			}
			
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			textView.setText(video.getTitle());
			
			return convertView;
		}		
	}

}
