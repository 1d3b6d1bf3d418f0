/*
 * Callbacks a drag grid invokes on its adapter to reorder, hide, highlight, remove or fold items.
 */
package app.helper;

public interface DragCallbacks {
    void moveItem(int oldPosition, int newPosition);
    void setHiddenPosition(int position);
    void setHoverPosition(int position, int dragIndex);
    void removeItem(int position);
    void mergeIntoFolder(int position, int dragPosition);
}
