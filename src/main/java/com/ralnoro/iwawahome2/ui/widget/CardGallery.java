package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The card carousel of the card kid home: a horizontal gallery of app cards, the selected card in
 * the centre.
 */
public class CardGallery extends Gallery {

	public CardGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
