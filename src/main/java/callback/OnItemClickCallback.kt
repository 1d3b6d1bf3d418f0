package callback

/**
 * A row tap of a video list adapter: the row's position and its item.
 */
interface OnItemClickCallback {
    fun onItemClick(itemposition: Int, itemObject: Any?)
}
