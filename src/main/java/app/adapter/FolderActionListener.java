package app.adapter;

/**
 * Told when a folder action (move, new folder, rename, icon, delete) has been saved; the int is
 * the position the action was made on.
 */
public interface FolderActionListener {
    void onFolderChanged(int position);
}
