package com.ralnoro.iwawahome2.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The entries ("package/class") of one desktop folder. It is stored Java-serialized in the
 * kid_apps_drag table, so the serialVersionUID is fixed and the list set here must be
 * serializable (an ArrayList, as callers pass).
 */
public class FolderEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> mEntry;

    public List<String> getmEntry() {
        return mEntry;
    }

    public void setmEntry(List<String> entry) {
        mEntry = entry;
    }
}
