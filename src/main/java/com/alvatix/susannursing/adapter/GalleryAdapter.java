package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvatix.susannursing.R;
import com.luminous.pick.CustomGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the chosen images, then an "add" cell that opens the picker; the picked paths come back
 * to the activity's onActivityResult (request 200, extra "all_path").
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<CustomGallery> data;

	public GalleryAdapter(Context context, ImageLoader imageLoader, Activity activity, ArrayList<CustomGallery> data) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.data = data;
	}

	// The add cell always opens the multiple picker and the grid shows no pick marks, so there is nothing to switch.
	public void setMultiplePick(boolean isMultiplePick) {
	}

	// The callers pass the same list the adapter was built on, so it is only added when it is another one.
	public void addAll(ArrayList<CustomGallery> files) {
		if (files != data) {
			data.addAll(files);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (80 * context.getResources().getDisplayMetrics().density)));
		}
		imageLoader.cancelDisplayTask(img);
		if (position == data.size()) {
			img.setImageResource(R.drawable.add_pic);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivityForResult(new Intent("luminous.ACTION_MULTIPLE_PICK"), 200);
				}
			});
		} else {
			img.setOnClickListener(null);
			imageLoader.displayImage("file://" + data.get(position).sdcardPath, img);
		}
		return img;
	}
}
