/*
 * A list row for one media bucket, showing its name, path and type icon, per-kid access checkboxes
 * and an expandable area with a preview button. A tap on the header sends the row position, read
 * from the parent's tag, to the MediaEditListener, and the preview button hands the bucket to it.
 * Checkbox changes write ENABLE or DISABLE into the bucket's auth status for the kid at that
 * index. The title text is set later by TitleFitPreDrawListener, which reads the package-private
 * bucket and nameView, so onFinishInflate, setKids and then setMediaBucket must run in that order.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;

import app.config.xml.AlbumPaths;
import app.config.xml.StorageVolumes;

import java.io.File;
import java.util.List;

public class ParentMediaManagementListViewItem extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private static final String TAG = ParentMediaManagementListViewItem.class.getSimpleName();
	private List kids;
	MediaBucket bucket;
	private MediaEditListener mediaEditListener;

	private ImageView iconView;
	private View[] kidLayouts;
	private CheckBox[] kidCheckBoxes;
	private ImageView editIcon;
	private View editLayout;
	TextView nameView;
	private TextView pathView;
	private Button previewButton;

	private int[] kidLayoutIds = new int[] { R.id.flyt_kid1, R.id.flyt_kid2, R.id.flyt_kid3, R.id.flyt_kid4 };
	private int[] kidCheckBoxIds = new int[] { R.id.chk_kid1, R.id.chk_kid2, R.id.chk_kid3, R.id.chk_kid4 };

	public ParentMediaManagementListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llyt_media_auth) {
			if (mediaEditListener != null) {
				// The parent view's tag must be an Integer holding the row position.
				int position = (Integer) ((ViewGroup) v.getParent()).getTag();
				mediaEditListener.onItemSelected(position);
			}
		} else if (id == R.id.btn_preview) {
			if (mediaEditListener != null) {
				mediaEditListener.onBucketOpened(bucket);
			}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The setChecked calls in refreshKidStates also land here when the state changes, storing
		// the value just read.
		int kidIndex = (Integer) buttonView.getTag();
		if (isChecked) {
			bucket.addOrAlterAuthStatus(((Kid) kids.get(kidIndex)).getId(), AccessStatus.ENABLE.toString());
		} else {
			bucket.addOrAlterAuthStatus(((Kid) kids.get(kidIndex)).getId(), AccessStatus.DISABLE.toString());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {

			findViewById(R.id.llyt_media_auth).setOnClickListener(this);
			nameView = findViewById(R.id.txt_name);
			iconView = findViewById(R.id.iv_icon);

			kidLayouts = new View[4];
			kidCheckBoxes = new CheckBox[4];
			for (int i = 0; i < 4; i++) {
				kidLayouts[i] = findViewById(kidLayoutIds[i]);
				kidCheckBoxes[i] = (CheckBox) findViewById(kidCheckBoxIds[i]);
				kidCheckBoxes[i].setTag(Integer.valueOf(i));
				kidCheckBoxes[i].setOnCheckedChangeListener(this);
			}
			this.editIcon = findViewById(R.id.iv_edit);
			editLayout = findViewById(R.id.llyt_media_edit);
			pathView = findViewById(R.id.txt_path);
			previewButton = findViewById(R.id.btn_preview);
			previewButton.setOnClickListener(this);
		}
	}

	public void setOnMediaEditListener(MediaEditListener listener) {
		this.mediaEditListener = listener;
	}

	public void setKids(List kids) {
		this.kids = kids;
	}
	
	public void setMediaBucket(MediaBucket bucket) {
		this.bucket = bucket;
		
		// Fitting the name needs the view's measured width, so it is put off until the next
		// pre-draw. The listener removes itself after one pass.
		nameView.getViewTreeObserver().addOnPreDrawListener(new TitleFitPreDrawListener(this));
		
		editIcon.setImageResource(R.drawable.ic_expand_edit);
		
		// The display path is preferred, and the raw path is the fallback.
		if (bucket.getPathShow() != null) {
			pathView.setText(bucket.getPathShow());
		} else {
			pathView.setText(bucket.getPath());
		}
		
		this.refreshKidStates();
	}

	public void setEdit(boolean edit){
		if (edit) {
			editIcon.setSelected(true);
			editLayout.setVisibility(View.VISIBLE);
		} else {
			editIcon.setSelected(false);
			editLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For each kid, up to four, the box shows the bucket's stored status, and anything but ENABLE,
	 * including null, shows unchecked. The box is disabled when the bucket path matches one of
	 * that kid's own album folders on the first volume; the match ignores case and adds a trailing
	 * separator, so the bucket path must end with one. For example, if the path equals that kid's
	 * VIDEOS folder plus the separator, that kid's box is disabled and the icon becomes ic_shipin.
	 */
	private void refreshKidStates(){
		if (kids != null) {
			int[] iconResIds = new int[] { R.drawable.ic_xiangce, R.drawable.ic_shipin, R.drawable.ic_yinyue, R.drawable.ic_tuku };
			String[] iconPaths = new String[] {AlbumPaths.IMAGES, AlbumPaths.VIDEOS, AlbumPaths.AUDIOS, AlbumPaths.PICTURES };
			int defaultIconResId = R.drawable.ic_morenwenjian;
			for (int i = 0; i < kids.size() && i < kidCheckBoxes.length; i++) {
				Kid kid = (Kid) kids.get(i);
				String kidState = bucket.getAuthStatus(kid.getId());
				if (kidState != null && kidState.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
					kidCheckBoxes[i].setChecked(true);
				}else{
					kidCheckBoxes[i].setChecked(false);
				}
				boolean enable = true;
				for (int j = 0; j < iconPaths.length; j++) {
					String kidIconPath = (new StringBuilder(String.valueOf(AlbumPaths.albumDir(StorageVolumes.volumePaths.get(0), kid.getName(), iconPaths[j]).getAbsolutePath()))).append(File.separator).toString();
					if (kidIconPath.equalsIgnoreCase(bucket.getPath())) {
						defaultIconResId = iconResIds[j];
						enable = false;
					}
				}
				kidCheckBoxes[i].setEnabled(enable);
				kidLayouts[i].setVisibility(View.VISIBLE);

			}
			// If no kid folder matched, the shared album folders are checked for the icon only.
			// With no match at all, the default folder icon stays.
			if(defaultIconResId == R.drawable.ic_morenwenjian){
				for(int k = 0; k < iconPaths.length; k++){
					String kidIconPath = (new StringBuilder(String.valueOf(AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), iconPaths[k]).getAbsolutePath()))).append(File.separator).toString();
					if(kidIconPath.equalsIgnoreCase(bucket.getPath())){
						defaultIconResId = iconResIds[k];
					}
				}
			}
			iconView.setImageResource(defaultIconResId);
		}
	}

}
