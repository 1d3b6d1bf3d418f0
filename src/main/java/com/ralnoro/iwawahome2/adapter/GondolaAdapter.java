package com.ralnoro.iwawahome2.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The gondola gallery's items: the 12 gondola pictures repeated without end, so the gallery can be
 * turned either way. A tap and a long press report the gallery position.
 */
public class GondolaAdapter extends BaseAdapter {
	private final Activity activity;
	private final Bitmap[] gondolas;
	private GondolaItemListener listener;

	public GondolaAdapter(Activity activity, Bitmap[] gondolas) {
		this.activity = activity;
		this.gondolas = gondolas;
	}

	public void setOnGondolaItemListener(GondolaItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return gondolas[position % gondolas.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setAdjustViewBounds(true);
		view.setImageBitmap(gondolas[position % gondolas.length]);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onSelect(position);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) listener.onlong(position);
				return true;
			}
		});
		return view;
	}

	public interface GondolaItemListener {
		void onSelect(int position);

		void onlong(int position);
	}
}
