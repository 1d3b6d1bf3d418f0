/*
 * A list row for one website, or an "add website" row when the website is null, with per-kid
 * access checkboxes and an expandable edit area holding name and URL fields and open and delete
 * buttons. Clicks go to an InternetEditListener, and the integer it returns decides whether the
 * typed text is kept, cleared or reported as an error. The static editingName, editingUrl and
 * errorCode are shared by every row, so an edit in progress and its last validation result survive
 * rebinding; setEdit shows them and then resets errorCode. onFinishInflate must run before any
 * setter because it finds the child views, and setKids should come before setWebsite because the
 * checkbox refresh reads the kid list.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.Website;
import com.ralnoro.iwawahome2.enums.InternetAccessMode;
import com.ralnoro.iwawahome2.enums.ToggleState;
import com.ralnoro.iwawahome2.ui.widget.ToastUtils;
import com.ralnoro.iwawahome2.utils.UrlUtils;

import java.util.List;

public class ParentInternetListViewItem extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private List kids;
	private ImageView faviconView;
	private InternetEditListener internetEditListener;
	private Website website;
	
	private View[] kidLayouts;
	private CheckBox[] kidCheckBoxes;
	private ImageView editIcon;
	private View editLayout;
	private EditText nameEdit;
	private EditText urlEdit;
	private Button openButton;
	private Button deleteButton;
	private TextView titleView;

	/**
	 * Four fixed kid columns; index i in these arrays matches the checkbox tag i and kids.get(i).
	 */
	private int[] kidLayoutIds = new int[] { R.id.flyt_kid1, R.id.flyt_kid2, R.id.flyt_kid3, R.id.flyt_kid4 };
	private int[] kidCheckBoxIds = new int[] { R.id.chk_kid1, R.id.chk_kid2, R.id.chk_kid3, R.id.chk_kid4 };

	private static final String TAG = ParentInternetListViewItem.class.getSimpleName();
	/**
	 * These static values are shared by all rows, not held per instance.
	 */
	private static String editingName = null;
	private static String editingUrl = null;
	private static String nameExistError,nameEmptyError,urlEmptyError;
	/**
	 * 0 means no error; setEdit maps 1, 2 and 3 to the empty-name, name-exists and empty-URL
	 * messages.
	 */
	private static int errorCode = 0;
	
	public static void setEditingName(String name) {
		editingName = name;
	}

	public static String getEditingName(){
		return editingName;
	}
	public static void setEditingUrl(String url) {
		editingUrl = url;
	}
	
	public static String getEditingUrl(){
		return editingUrl;
	}
	
	public ParentInternetListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.llyt_website_auth){
			if (internetEditListener != null) {
				String name = nameEdit.getText().toString();
				String url = urlEdit.getText().toString();
				// The listener gets the previously stored edit text and the row position from the
				// parent's tag, which must be an Integer. Only a result of 0 copies the text now
				// in the fields into the shared static values.
				errorCode = internetEditListener.onItemSelected(editingName,editingUrl,(Integer) ((ViewGroup) v.getParent()).getTag());
				Log.d(TAG, "error code: "+errorCode);
				switch(errorCode){
				case 0:
					editingName = name;
					editingUrl = url;
					break;
				}
			}			
		}else if(id == R.id.et_name){
			if(internetEditListener != null){
				String name = nameEdit.getText().toString();
				internetEditListener.onNameClicked(name);
			}
		}else if(id == R.id.et_url){
			if(internetEditListener != null){
				String url = urlEdit.getText().toString();
				internetEditListener.onUrlClicked(url);
			}
		}else if (id == R.id.btn_open) {
			// For an existing website the button opens the typed URL in a VIEW intent. An empty
			// field does nothing, and any exception, such as no activity able to handle the URI,
			// is printed and swallowed.
			if(website != null){
				try {
					String urlStr = urlEdit.getText().toString();
					if(urlStr != null && !("").equals(urlStr)){
						Uri uri = Uri.parse(UrlUtils.formatUrl(urlStr));
						getContext().startActivity(new Intent("android.intent.action.VIEW",uri));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if (internetEditListener != null) {
					// In the add row the stored static values are sent, not the field text. On 0
					// both the statics and the fields are cleared, ready for the next entry.
					errorCode = internetEditListener.onAddWebsite(editingName, editingUrl);
					switch (errorCode) {
					case 0:
						editingName = "";
						editingUrl = "";
						nameEdit.setText("");
						urlEdit.setText("");
						break;
					}
				}
			}
		} else if (id == R.id.btn_delete) {
			if(internetEditListener != null){
				// The same button cancels in the add row and deletes for an existing website.
				if(website == null){
					internetEditListener.onCancelAdd();
				}else{
					internetEditListener.onDeleteWebsite();
				}
			}
		}
	}

	/**
	 * The tag was set in onFinishInflate, so kids must hold at least kidIndex + 1 entries. The
	 * setChecked calls in refreshKidCheckBoxes also reach here when the state changes, writing
	 * back the value just read.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int kidIndex = (Integer) buttonView.getTag();
		if(isChecked){
			website.setKidAccess(((Kid)kids.get(kidIndex)).getId(), ToggleState.ENABLE.toString());
		}else{
			website.setKidAccess(((Kid)kids.get(kidIndex)).getId(), ToggleState.DISABLE.toString());
		}
	}
	
	
	public void setOnInternetEditListener(InternetEditListener listener){
		this.internetEditListener = listener;
	}

	public void setKids(List kids) {
		this.kids = kids;
	}

	public void setWebsite(Website website) {
		this.website = website;
		// A null website switches the row to add mode and hides all four kid columns, since
		// per-kid access needs a website to store it on.
		if (website == null) {
			titleView.setText(R.string.add_website);
			editIcon.setImageResource(R.drawable.ic_expand_add);
			openButton.setBackgroundResource(R.drawable.tianjia);
			// Requests a new measurement because the button's background has changed.
			openButton.requestLayout();
			deleteButton.setBackgroundResource(R.drawable.quxuao);
			deleteButton.requestLayout();
			nameEdit.setText("");
			urlEdit.setText("");
			for (int i = 0; i < 4; i++) {
				kidLayouts[i].setVisibility(View.INVISIBLE);
			}
		} else {
			titleView.setText(website.getName());
			editIcon.setImageResource(R.drawable.ic_expand_edit);
			openButton.setBackgroundResource(R.drawable.dakai);
			openButton.requestLayout();
			deleteButton.setBackgroundResource(R.drawable.shanchu);
			deleteButton.requestLayout();
			nameEdit.setText(website.getName());
			urlEdit.setText(website.getUrl());
			this.refreshKidCheckBoxes();
		}
	}
	
	/**
	 * A kid whose internet mode is FORBID or FULL gets a disabled box with a fixed background, so
	 * per-site access can't be changed for that kid. For any other mode the box shows the
	 * website's stored access, and anything but ENABLE, including null, shows unchecked.
	 */
	private void refreshKidCheckBoxes() {
		if(kids != null){
			for (int i = 0; i < kids.size(); i++) {
				String kidInternet = ((Kid)kids.get(i)).getInternetMode();
				if(kidInternet.equalsIgnoreCase(InternetAccessMode.FORBID.toString())){
					kidCheckBoxes[i].setBackgroundResource(R.drawable.ic_xianzhi00);
					kidCheckBoxes[i].setEnabled(false);
				}else if(kidInternet.equalsIgnoreCase(InternetAccessMode.FULL.toString())){
					kidCheckBoxes[i].setBackgroundResource(R.drawable.ic_xianzhi01);
					kidCheckBoxes[i].setEnabled(false);
				}else{
					if(this.website != null){
						String webpageState = this.website.getKidAccess(((Kid)kids.get(i)).getId());
						if(webpageState != null && webpageState.equalsIgnoreCase(ToggleState.ENABLE.toString())){
							kidCheckBoxes[i].setChecked(true);
						}else{
							kidCheckBoxes[i].setChecked(false);
						}
					}
					kidCheckBoxes[i].setBackgroundResource(R.drawable.checkbox_select);
					kidCheckBoxes[i].setEnabled(true);
				}
				kidLayouts[i].setVisibility(View.VISIBLE);
			}
			// Columns past the number of kids are hidden. For example, with two kids columns 0 and
			// 1 show and columns 2 and 3 are hidden.
			for (int i = kids.size(); i < 4; i++) {
				kidLayouts[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setEdit(boolean edit){
		// Errors from an earlier display are cleared first, so they don't linger when the row
		// collapses.
		nameEdit.setError(null);
		urlEdit.setError(null);
		if (edit) {
			nameEdit.setText(editingName);
			urlEdit.setText(editingUrl);
			switch (errorCode) {
			case 1:
				nameEdit.setError(nameEmptyError);
                ToastUtils.show(getContext(), R.string.the_name_cannot_be_empty, 0);
				break;
			case 2:
				nameEdit.setError(nameExistError);
                ToastUtils.show(getContext(), R.string.webname_exist, 0);
				break;
			case 3:
				urlEdit.setError(urlEmptyError);
                ToastUtils.show(getContext(), R.string.url_cannot_be_empty, 0);
				break;
			}
			// Reset so the error and toast appear only once. Codes other than 1 to 3 show nothing.
			errorCode = 0;
			editIcon.setSelected(true);
			editLayout.setVisibility(View.VISIBLE);
		}else{
			editIcon.setSelected(false);
			editLayout.setVisibility(View.GONE);
		}
	}
	
	public void setFavicon(Bitmap bitmap){
		faviconView.setImageBitmap(bitmap);
	}
	
	public void setFavicon(int resId) {
		faviconView.setImageResource(resId);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview the child views and resources are not set up.
		if (!isInEditMode()) {
			// The messages are cached statically when the first row inflates and reused by later
			// rows.
			if (nameEmptyError == null) {
				nameEmptyError = getResources().getString(R.string.the_name_cannot_be_empty);
			}
			if (nameExistError == null) {
				nameExistError = getResources().getString(R.string.webname_exist);
			}
			if (urlEmptyError == null) {
				urlEmptyError = getResources().getString(R.string.url_cannot_be_empty);
			}
			findViewById(R.id.llyt_website_auth).setOnClickListener(this);
			faviconView = (ImageView) findViewById(R.id.iv_favicon);
			titleView = (TextView) findViewById(R.id.txt_website);

			kidLayouts = new View[4];
			kidCheckBoxes = new CheckBox[4];
			for (int i = 0; i < 4; i++) {
				kidLayouts[i] = findViewById(kidLayoutIds[i]);
				kidCheckBoxes[i] = (CheckBox) findViewById(kidCheckBoxIds[i]);
				kidCheckBoxes[i].setTag(Integer.valueOf(i));
				kidCheckBoxes[i].setOnCheckedChangeListener(this);
			}
			this.editIcon = (ImageView) findViewById(R.id.iv_edit);
			editLayout = findViewById(R.id.llyt_website_edit);
			nameEdit = (EditText) findViewById(R.id.et_name);
			nameEdit.setOnClickListener(this);
			urlEdit = (EditText) findViewById(R.id.et_url);
			urlEdit.setOnClickListener(this);
			openButton = (Button) findViewById(R.id.btn_open);
			openButton.setOnClickListener(this);
			deleteButton = (Button) findViewById(R.id.btn_delete);
			deleteButton.setOnClickListener(this);
		}
	}
	
}
