// Stand-in for EcoGallery (us.feras.ecogallery, not served): a horizontal gallery, the selected item in the
// centre, on top of android.widget.Gallery; its selection listener gets this gallery.
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

	public EcoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(EcoGallery.this, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(EcoGallery.this);
			}
		});
	}
}
