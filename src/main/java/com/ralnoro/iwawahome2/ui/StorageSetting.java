/*
 * Lists storage locations with a label and formatted free and total sizes, measured with StatFs. A
 * tap marks that path as selected, refreshes the adapter and tells the listener. setStorages has
 * to be called after inflation, because it uses the adapter and message view wired up in
 * onFinishInflate. It builds the size lists in the same order as the paths, so one position lines
 * up across all three lists.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageSetting extends RelativeLayout implements
        AdapterView.OnItemClickListener {

    private StorageAdapter storageAdapter;
    private ListView storageList;
    String selectedStorage;
    private StorageListener storageListener;

    List storagePaths;
    HashMap storageLabels;
    List availableSizes;
    List totalSizes;
    
    private TextView messageView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row position indexes storagePaths directly, so the adapter's rows have to follow the
        // same order.
        selectedStorage = (String) storagePaths.get(position);
        storageAdapter.notifyDataSetChanged();

        if (storageListener != null) {
            storageListener.onStorageChanged(selectedStorage);
        }
    }

    public StorageSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            storageAdapter = new StorageAdapter(this);
            storageList = (ListView) findViewById(R.id.lv_storages);
            storageList.setAdapter(storageAdapter);
            storageList.setOnItemClickListener(this);
            
            messageView = (TextView) findViewById(R.id.txt_message);

        }
    }

    public void setOnStorageChangedListener(StorageListener listener) {
        this.storageListener = listener;
    }

    @SuppressLint("NewApi")
    public void setStorages(String currentStorage, List paths,
            HashMap labels) {

        // currentStorage is kept as given, even when it is not one of the paths.
        selectedStorage = currentStorage;
        this.storagePaths = paths;
        this.storageLabels = labels;

        availableSizes = new ArrayList();
        totalSizes = new ArrayList();

        for (String path : (List<String>) storagePaths) {
            StatFs fs = new StatFs(path);

            long avSize;
            long totalSize;

            // Before API 18 the size is blocks times block size, widened to long first. For
            // example 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is past the int
            // range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                avSize = ((long) fs.getAvailableBlocks())
                        * ((long) fs.getBlockSize());

                // Casting the block count to long promotes the whole product to long.
                totalSize = ((long) fs.getBlockCount()) * fs.getBlockSize();
            } else {
                avSize = fs.getAvailableBytes();
                totalSize = fs.getTotalBytes();
            }

            // The sizes are stored as readable text rather than raw byte counts.
            availableSizes.add(Formatter.formatFileSize(getContext(), avSize));
            totalSizes.add(Formatter.formatFileSize(getContext(), totalSize));
        }

        storageAdapter.notifyDataSetChanged();
        // The message is shown only on API 19 and later, and only when more than one storage is
        // listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && storagePaths.size() > 1) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

}
