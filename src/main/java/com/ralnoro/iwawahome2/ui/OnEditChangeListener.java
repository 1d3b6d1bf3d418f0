package com.ralnoro.iwawahome2.ui;

/**
 * Told when a row's edit pane is tapped; position is the row's position in the list.
 */
public interface OnEditChangeListener {
    void onEditChange(int position);
}
