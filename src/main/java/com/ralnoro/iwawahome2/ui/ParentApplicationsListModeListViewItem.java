/*
 * List row view for one app: icon, name, category badge, and an edit pane with category radio
 * buttons, launch and uninstall buttons and up to four per-kid access checkboxes. onFinishInflate
 * builds maps from each AppCategory.CATEGORIES key to a display name and a background, adds one
 * radio button per name, and wires the listeners. The owner must call setKids before setAppEntry,
 * because setAppEntry loops over kids. Checkbox and radio changes write straight into the bound
 * AppEntry. A tap on the auth area reports the row's tag to the OnEditChangeListener, and the
 * launch and uninstall buttons call the ParentApplicationActivity context.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.AppCategory;

import java.util.HashMap;
import java.util.List;

public class ParentApplicationsListModeListViewItem extends LinearLayout implements View.OnClickListener,
         CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = ParentApplicationsListModeListViewItem.class.getSimpleName();

    private ImageView appIcon;
    private TextView appName;
    private ImageView editIcon;
    private View editPane;
    private Button launchButton;
    private Button uninstallButton;
    private RadioGroup categoryGroup;
    private TextView categoryText;
    private HashMap categoryNames;
    private HashMap categoryBackgrounds;
    private int[] kidRowIds = new int[]{R.id.rlyt_kid1, R.id.rlyt_kid2, R.id.rlyt_kid3, R.id.rlyt_kid4};
    private int[] kidCheckIds = new int[]{R.id.chk_kid1, R.id.chk_kid2, R.id.chk_kid3, R.id.chk_kid4};
    private View[] kidRows;
    private CheckBox[] kidChecks;

    private OnEditChangeListener editListener;
    private AppEntry appEntry;
    private List kids;

    public ParentApplicationsListModeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llyt_app_auth) {
            if (editListener != null) {
                // The row's tag is cast to Integer, so the owner must tag each row with its list
                // position.
                editListener.onEditChange((Integer)getTag());
            }
        } else if (id == R.id.btn_launch) {
            ((ParentApplicationActivity)getContext()).launchApp(appEntry.getEntry());
        } else if (id == R.id.btn_uninstall) {
            ((ParentApplicationActivity)getContext()).uninstallApp(appEntry.getPackageName());
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The tags are set to 0 to 3 in onFinishInflate, so checkbox i always refers to
        // kids.get(i).
        int index = (Integer)compoundButton.getTag();
        if (checked) {
            appEntry.setKidState(((Kid)kids.get(index)).getId(), AccessStatus.ENABLE.toString());
        } else {
            appEntry.setKidState(((Kid)kids.get(index)).getId(), AccessStatus.DISABLE.toString());
        }
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // checkedId is the radio button's id, and addCategoryButtons sets that id to the category
        // index. For example, id 2 selects CATEGORIES[2].
        String newCategory = AppCategory.CATEGORIES[checkedId];
        appEntry.setCategory(newCategory);
        categoryText.setText((CharSequence)categoryNames.get(newCategory));
        categoryText.setBackgroundResource((Integer) categoryBackgrounds.get(newCategory));
    }

    public void setOnEditChangeListener(OnEditChangeListener listener) {
        editListener = listener;
    }

    public void setKids(List kids) {
        this.kids = kids;
        // Rows for missing kids are hidden. With 2 kids, rows 2 and 3 become INVISIBLE, which
        // keeps their space in the layout. With 4 or more kids the loop does not run.
        for (int childIndex = kids.size(); childIndex < 4; childIndex++) {
            kidRows[childIndex].setVisibility(View.INVISIBLE);
        }
    }

    public void setAppEntry(AppEntry appEntry) {
        this.appEntry = appEntry;
        appIcon.setImageDrawable(appEntry.getIcon());
        appName.setText(appEntry.getLabel());
        // The name and background come from the maps that onFinishInflate built for each category
        // key.
        categoryText.setText((CharSequence)categoryNames.get(appEntry.getCategory()));
        categoryText.setBackgroundResource((Integer) categoryBackgrounds.get(appEntry.getCategory()));

        // Each bind starts with the row collapsed: the edit icon is unselected here and the pane
        // is hidden below.
        editIcon.setSelected(false);
        for (int i =0; i < kids.size() && i < kidChecks.length; i++) {
            String auth = appEntry.getKidState(((Kid)kids.get(i)).getId());
            if (auth != null && auth.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
                // The checkbox listeners stay attached while binding. A state change made here
                // therefore calls onCheckedChanged and writes the shown state back to the entry.
                // For example, if a box that was checked is unchecked for a null state, that kid's
                // state is written as DISABLE.
                kidChecks[i].setChecked(true);
            }else{
                kidChecks[i].setChecked(false);
            }
        }
        editPane.setVisibility(View.GONE);

        // Detach the listener while restoring the category so the entry is not rewritten
        categoryGroup.setOnCheckedChangeListener(null);
        // indexOf gives the index that addCategoryButtons used as the radio button id.
        categoryGroup.check(AppCategory.indexOf(appEntry.getCategory()));
        categoryGroup.setOnCheckedChangeListener(this);
        // Uninstall is disabled for system apps and enabled for all others.
        if (appEntry.isSystemApp()) {
            uninstallButton.setEnabled(false);
        } else {
            uninstallButton.setEnabled(true);
        }
    }

    public void setEdit(boolean edit) {
        if (edit) {
            editIcon.setSelected(true);
            editPane.setVisibility(View.VISIBLE);
        } else {
            editIcon.setSelected(false);
            editPane.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, resource lookups and wiring are skipped.
        if (isInEditMode()) {
            return;
        }

        findViewById(R.id.llyt_app_auth).setOnClickListener(this);

        categoryNames = new HashMap<String, String>();
        String[] categories = AppCategory.CATEGORIES;
        String[] categoryNameArray = getResources().getStringArray(R.array.app_category_show_names);
        // The name array is indexed up to the length of CATEGORIES, so it must have at least that
        // many entries, in the same order.
        for (int i = 0; i < categories.length; i++) {
            categoryNames.put(categories[i], categoryNameArray[i]);
        }

        categoryBackgrounds = new HashMap<String, Integer>();
        TypedArray categoryBackgroundArray = getResources().obtainTypedArray(R.array.app_category_show_name_backgrounds);
        for (int i = 0; i < categories.length; i++) {
            // getResourceId falls back to 0 when an item is not a resource reference.
            categoryBackgrounds.put(categories[i], categoryBackgroundArray.getResourceId(i, 0));
        }
        // The TypedArray is recycled once all values have been read, as that API requires.
        categoryBackgroundArray.recycle();

        appIcon = findViewById(R.id.iv_app_icon);
        appName = findViewById(R.id.txt_app_name);
        categoryText = findViewById(R.id.txt_app_category);
        editIcon = findViewById(R.id.iv_edit);

        editPane = findViewById(R.id.edit_pane);
        categoryGroup = findViewById(R.id.rgrp_category);
        // The number of radio buttons equals the length of the name array, not of CATEGORIES.
        addCategoryButtons(categoryNameArray);
        launchButton = findViewById(R.id.btn_launch);
        launchButton.setOnClickListener(this);
        uninstallButton = findViewById(R.id.btn_uninstall);
        uninstallButton.setOnClickListener(this);
        // Four slots always exist, matching kidRowIds and kidCheckIds, and each checkbox is tagged
        // with its slot index.
        kidRows = new View[4];
        kidChecks = new CheckBox[4];
        for (int i = 0; i < 4; i++) {
            kidRows[i] = findViewById(kidRowIds[i]);
            kidChecks[i] = (CheckBox)findViewById(kidCheckIds[i]);
            kidChecks[i].setTag(i);
            kidChecks[i].setOnCheckedChangeListener(this);
        }
    }

    // Radio button ids are the category indexes
    private void addCategoryButtons(String[] categoryNames) {
        for (int i = 0; i < categoryNames.length; i++) {
            RadioButton b = (RadioButton)inflate(getContext(), R.layout.app_category_radio_button, null);
            // The ids run from 0 to n-1 so that they match the category indexes. A weight of 1
            // shares the group's width evenly.
            b.setId(i);
            b.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));
            b.setText(categoryNames[i]);
            categoryGroup.addView(b);
        }
    }
}
