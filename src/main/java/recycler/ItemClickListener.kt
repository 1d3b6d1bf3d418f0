package recycler

import callback.OnItemClickCallback

/**
 * The screens' name for a row tap; the adapters call it as OnItemClickCallback.
 */
interface ItemClickListener : OnItemClickCallback
