/*
 * Supplies one ImageView per bitmap in the images array, scaling every view by one shared factor.
 * getItem and getItemId both return the position itself.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Shows one bitmap per card.
 */
public final class GalleryImageAdapter extends BaseAdapter {

  public Bitmap[] images;
  public Context context;
  public LayoutInflater inflater;

  public float scale ;

  public GalleryImageAdapter(Context context, Bitmap[] images, float scale) {
    this.context = context;
    this.images = images;
    this.scale = scale;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return images.length;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position,View convertView,ViewGroup parent){
    // A new view is inflated on every call and convertView is not reused. The view returned is the
    // ImageView found inside the layout, not the inflated root.
    View view = inflater.inflate(R.layout.gallery_card_apps, null);
    ImageView img = view.findViewById(R.id.gallery_card_item_image);

    img.setScaleX(scale);
    img.setScaleY(scale);
    // At any scale other than 1.0 the bitmap is set as a background drawable, which stretches to
    // the view bounds, instead of as the image content.
    if(scale !=1.0f){
      img.setBackgroundDrawable(new BitmapDrawable(context.getResources(),images[position]));
    }else{
      img.setImageBitmap(images[position]);

    }
    return img;
  }

}
