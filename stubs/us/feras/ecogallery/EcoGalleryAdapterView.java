// Stand-in for EcoGallery's EcoGalleryAdapterView (us.feras.ecogallery, not served): the type that EcoGallery's
// selection listener is handed, with that listener interface.
package us.feras.ecogallery;

import android.view.View;
import android.widget.Adapter;

public interface EcoGalleryAdapterView<T extends Adapter> {

	interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}
}
