package app.adapter;

/** A tap on one row of the folder panel's list. */
public interface ItemClickListener {
    void onItemClick(int position);
}
