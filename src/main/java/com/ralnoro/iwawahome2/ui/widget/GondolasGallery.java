package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import us.feras.ecogallery.EcoGallery;

/**
 * The gondola gallery of the wheel kid home: the wheel's 12 gondolas in a row, shown once the
 * wheel zooms in.
 */
public class GondolasGallery extends EcoGallery {

	public GondolasGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
