/*
 * Turns a five-column grid of desktop items into a drag surface: a long press lifts an item, and
 * the user can then reorder it or drop it onto another item to merge them. dispatchTouchEvent
 * records the pressed cell, snapshots it into an enlarged bitmap and posts dragStartRunnable. When
 * that fires, the cell is hidden and startDrag shows the bitmap as a translucent overlay window.
 * onTouchEvent then moves the overlay and calls updateHover, which either marks a merge target or
 * moves the item through DragCallbacks and runs animateReorder, while autoScrollRunnable scrolls
 * near the edges. The owning activity shares the flags that block or cancel gestures, and it can
 * take the drag over into its folder grid.
 */
package com.ralnoro.iwawahome2.draggridview;

import app.config.xml.ZalvovexHomeApplication;
import app.helper.DragCallbacks;
import app.helper.DragGridAnimListener;
import app.helper.FolderGridAdapter;
import app.helper.KidDesktopAdapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ralnoro.zalvovex.iwawahome.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
    /**
     * Delay in milliseconds between the press and the start of the drag; a move out of the pressed
     * cell before then cancels the drag.
     */
    public long dragResponseMS = 500;

    /**
     * Position of the touch point inside the enlarged drag bitmap, set on press, so the overlay
     * keeps that point under the finger.
     */
    public int dragOffsetY;

    public int dragOffsetX;

    /**
     * The grid's on-screen origin, worked out as raw minus local touch coordinates, and added to
     * local coordinates to place the overlay window.
     */
    public int touchOffsetY;

    public int touchOffsetX;

    /**
     * 正在拖动
     */
    public boolean isDrag = false;

    /** What refreshDragState last read from isDrag (the desktop cells' taps check it). */
    public boolean isDragging;

    /** True while no reorder animation runs (DragGridAnimListener). */
    public boolean animationFinished = true;

    public void refreshDragState() {
        isDragging = isDrag;
    }

    /**
     * Used to add, move and remove the overlay window that holds the drag bitmap.
     */
    public final WindowManager windowManager;

    public WindowManager.LayoutParams dragLayoutParams;

    /**
     * Press point in grid-local coordinates, used as the first overlay position when the drag
     * starts.
     */
    public int downY;

    public int downX;

    /**
     * Latest touch point during a drag; autoScrollRunnable reads touchY to decide whether to
     * scroll.
     */
    public int touchY;

    public int touchX;

    public Bitmap dragBitmap;

    public ImageView dragImageView;

    /**
     * Ten percent of the snapshot's size, added to enlarge the drag bitmap; half of it is added to
     * the drag offsets to centre the larger image.
     */
    public int extraBitmapHeight;
    public int extraBitmapWidth;

    /**
     * 自动滚动的上下边界
     */
    public int scrollTopThreshold;

    public int scrollBottomThreshold;

    /**
     * The child view pressed on ACTION_DOWN; it is made invisible while its bitmap is dragged.
     */
    public View dragView = null;

    /**
     * Fixed column count; animateReorder uses it to find row ends, and dragStartRunnable treats
     * positions below it as the first row.
     */
    public final int numColumns = 5;

    /**
     * 该容器内的项目是否可以拖动
     */
    public boolean isDragEnabled = true;

    public int listSize;

    /**
     * Created with the view, so the long-press and auto-scroll runnables run on the thread that
     * built it.
     */
    public final Handler handler = new Handler();

    /**
     * The constructors cast the context to this activity, so the view can only be inflated inside
     * it; its flags and adapters are read and written all through the drag.
     */
    public KidDesktopManageMenticonActivity activity;

    /**
     * Every move, merge, hover and hidden-cell change goes through this callback, which is the
     * adapter itself.
     */
    public DragCallbacks dragCallbacks;

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        activity = (KidDesktopManageMenticonActivity) context;
    }

    /**
     * 长按响应时间
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public void setListSize(int size) {
        listSize = size;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // super.setAdapter has already run at this point, so an adapter without DragCallbacks is
        // installed and then rejected with an exception.
        if (adapter instanceof DragCallbacks) {
            dragCallbacks = (DragCallbacks) adapter;
        } else {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }

    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (KidDesktopManageMenticonActivity) context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A zero top in the visible frame is taken to mean the status bar height is not yet known,
        // so the code tries to read it from the platform's internal dimension resource.
        if (frame.top == 0) {
            // look up the status bar height through reflection
            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Presses within 500 ms of the last drop, or while the activity is animating, are
            // consumed here, so they never reach the grid as clicks or scrolls.
            if (System.currentTimeMillis() - lastDropTime < 500) {
                return true;
            }
            if (activity.isAnimating) {
                // an animation is still running
                return true;
            }
            // Each new gesture starts with the drag not started and not cancelled.
            isDrag = false;
            activity.isDragCancelled = false;
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            invalidate();
            dragPosition = pointToPosition(downX, downY);
            // A press between cells, or outside all cells, gets normal GridView handling with no
            // drag set up.
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.dispatchTouchEvent(ev);
            }
            int firstPos = getFirstVisiblePosition();
            // getChildAt takes an index among visible children, so the adapter position is offset
            // by the first visible position.
            int position = dragPosition - firstPos;
            dragView = getChildAt(position);
            // the touch must lie inside the bounds of the child view
            int[] location = new int[2];
            dragView.getLocationOnScreen(location);
            float screenX = ev.getRawX();
            float screenY = ev.getRawY();
            // Compares raw screen coordinates against the child's on-screen rectangle, so a press
            // only counts when it lands inside the cell itself.
            boolean onP = screenX >= location[0] && screenX <= location[0] + dragView.getWidth();
            boolean onV = screenY >= location[1] && screenY <= location[1] + dragView.getHeight();
            if (!onP || !onV) {
                // touch not in a valid position.
                return super.dispatchTouchEvent(ev);
            }
            dragView.findViewById(R.id.rl_drag).setDrawingCacheEnabled(true);
            // Schedules the drag start as a long press; the MOVE and UP handling below removes it
            // if the finger leaves the cell or lifts too early.
            handler.postDelayed(dragStartRunnable, dragResponseMS);
            // Raw minus local is the grid's screen offset; for example local y 300 with raw y 420
            // gives 120.
            touchOffsetY = (int) (ev.getRawY() - downY);
            touchOffsetX = (int) (ev.getRawX() - downX);
            // change 5 to other number can change the responding area of auto
            // scroll.
            scrollTopThreshold = getHeight() / 5;
            scrollBottomThreshold = getHeight() * 4 / 5;
            // Only the rl_drag sub-view is captured, so the bitmap covers the item's content and
            // not the whole cell.
            Bitmap temp = Bitmap.createBitmap(dragView.findViewById(R.id.rl_drag).getDrawingCache());
            // create a drag bitmap.
            extraBitmapWidth = (int) (temp.getWidth() * 0.1f);
            extraBitmapHeight = (int) (temp.getHeight() * 0.1f);
            int width = temp.getWidth() + extraBitmapWidth;
            int height = temp.getHeight() + extraBitmapHeight;
            dragBitmap = Bitmap.createScaledBitmap(temp, width, height, true);
            // This keeps the touch point at the same spot on the enlarged shadow as it had on the
            // item. It is measured from the child's top-left corner, plus half the extra bitmap
            // size.
            dragOffsetY = (downY - dragView.getTop()) + extraBitmapHeight / 2;
            // Subtracts rl_drag's left inside the cell because the bitmap starts at that sub-view,
            // not at the cell edge.
            dragOffsetX = (downX - dragView.getLeft()) + extraBitmapWidth / 2
                    - dragView.findViewById(R.id.rl_drag).getLeft();
            // The snapshot has already been copied into the bitmaps above, so the caches can be
            // dropped.
            dragView.findViewById(R.id.rl_drag).destroyDrawingCache();
            dragView.destroyDrawingCache();
            break;
        case MotionEvent.ACTION_MOVE:
            // if press time less than dragResponseMS, do normal move.
            int y = (int) ev.getY();
            int x = (int) ev.getX();
            // While the activity reports a drag toward a folder, every move is forwarded to the
            // folder grid and consumed here, so this grid's onTouchEvent no longer sees it.
            if (activity.isDraggingToFolder) {
                // Happens once per gesture: this grid's overlay is removed, and a new overlay with
                // the same bitmap and offsets is opened for the folder grid.
                if (folderDragReady) {
                    removeDragImage();
                    // hand the drag shadow over to the folder grid
                    FolderDragGridView newFolderDragGridView = activity.folderGridView;
                    newFolderDragGridView.dragging = true;
                    newFolderDragGridView.dragOffsetX = dragOffsetX;
                    newFolderDragGridView.dragOffsetY = dragOffsetY;
                    newFolderDragGridView.touchOffsetX = touchOffsetX;
                    newFolderDragGridView.touchOffsetY = touchOffsetY;

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    newFolderDragGridView.dragLayoutParams = params;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    // Uses the same formula as startDrag, without extraHeight, so the shadow stays
                    // where it was when it changes owner.
                    params.x = x - newFolderDragGridView.dragOffsetX + newFolderDragGridView.touchOffsetX;
                    params.y = y - newFolderDragGridView.dragOffsetY + newFolderDragGridView.touchOffsetY;
                    params.alpha = 0.55f;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    newFolderDragGridView.dragImageView = new ImageView(newFolderDragGridView.getContext());
                    newFolderDragGridView.dragImageView.setImageBitmap(dragBitmap);
                    newFolderDragGridView.windowManager.addView(newFolderDragGridView.dragImageView,
                            newFolderDragGridView.dragLayoutParams);
                    // Cleared until UP or CANCEL; that is how the end of the gesture knows the
                    // folder grid owns the drag.
                    folderDragReady = false;
                }
                activity.folderGridView.dispatchTouchEvent(ev);
                return true;
            }
            // Before the long press fires, leaving the pressed cell's bounds, measured in
            // grid-local coordinates like x and y, cancels the drag start.
            if (null != dragView) {
                int dragViewL = dragView.getLeft();
                int dragViewT = dragView.getTop();
                // moved out of the pressed item: cancel the pending drag start
                if (x >= dragViewL && x <= dragViewL + dragView.getWidth() && y >= dragViewT
                        && y <= dragViewT + dragView.getHeight()) {

                } else {
                    handler.removeCallbacks(dragStartRunnable);
                }
            } else {
                // no dragging
                handler.removeCallbacks(dragStartRunnable);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            activity.isDraggingToFolder = false;
            // When the folder grid took the drag, it also receives the UP or CANCEL, and this grid
            // skips its own drop handling by consuming the event.
            if (!folderDragReady) {
                activity.folderGridView.dispatchTouchEvent(ev);
                folderDragReady = true;
                return true;
            }
            FolderGridAdapter folderAdapter = activity.desktopAdapter.folderAdapter;
            if (folderAdapter != null) {
                folderAdapter.isDragging = false;
                folderAdapter.notifyDataSetChanged();
            }
            // Both runnables are removed so that neither a late drag start nor auto-scrolling
            // survives the gesture.
            handler.removeCallbacks(dragStartRunnable);
            handler.removeCallbacks(autoScrollRunnable);
            // isDragStart is still true only if the drag started but no move reached onTouchEvent;
            // that case, like an activity cancel, needs the overlay and adapter state cleared
            // here.
            if (isDragStart || activity.isDragCancelled) {
                removeDragImage();
                isDragStart = false;
                KidDesktopAdapter desktopAdapter = activity.desktopAdapter;
                desktopAdapter.dragPosition = -1;
                desktopAdapter.hiddenPosition = -1;
                desktopAdapter.hoverPosition = -1;
                desktopAdapter.notifyDataSetChanged();
            }
            break;
        }
        // Events not consumed above fall through to the normal dispatch, which calls onTouchEvent
        // below.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fires after dragResponseMS if the press stayed inside the cell: it sets isDrag so
     * onTouchEvent takes over, hides the real cell, tells the adapter which position is dragged,
     * and opens the overlay.
     */
    public final Runnable dragStartRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true;
            dragView.setVisibility(View.INVISIBLE);
            activity.desktopAdapter.dragPosition = dragPosition;
            activity.desktopAdapter.notifyDataSetChanged();
            ZalvovexHomeApplication.flags[0] = true;
            ZalvovexHomeApplication.flags[1] = true;
            isDragStart = true;
            extraHeight = 0;
            // Items in the first row (positions 0 to 4 with five columns) get the
            // kid_applayout_top dimension added to the overlay's vertical position; every drag
            // adds the folder difference value.
            if (dragPosition < 5) {
                extraHeight = activity.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top);
            }
            extraHeight += activity.getResources().getDimensionPixelSize(R.dimen.kid_app_folder_difference_value);
            startDrag(dragBitmap, downX, downY);
            useRawPosition = false;
        }

    };

    /**
     * Vertical correction added to the overlay in startDrag and in the local-coordinate move
     * branch; it is set when the drag starts.
     */
    public int extraHeight;

    /**
     * Set by updateHover when the item should move onto the hovered position itself.
     */
    public boolean shiftMain;

    /**
     * Set by updateHover when the item should move next to the hovered position, with edgeOffset
     * (+1 or -1) picking the side.
     */
    public boolean shiftEdge;

    public int edgeOffset;

    /**
     * Time of the last drop in onTouchEvent; ACTION_DOWN ignores presses within 500 ms of it.
     */
    public long lastDropTime;

    /**
     * Adapter position of the dragged item; updateHover changes it after each reorder so later
     * hovers measure from the item's new slot.
     */
    public int dragPosition;

    /**
     * True from the moment the drag starts until the first drag move.
     */
    public boolean isDragStart = false;

    /**
     * Opens the drag bitmap as its own panel window above the activity: translucent, not focusable
     * and not touchable, so touches still reach the grid underneath.
     */
    private void startDrag(Bitmap bm, final int x, final int y) {
        // show the drag shadow as a new top level ImageView.
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Converts the grid-local press point to screen space (touchOffset), then backs off by the
        // grip offset so the bitmap is drawn around the finger.
        dragLayoutParams.x = x - dragOffsetX + touchOffsetX;
        dragLayoutParams.y = y - dragOffsetY + touchOffsetY + extraHeight;
        dragLayoutParams.alpha = 0.55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(activity);
        dragImageView.setImageBitmap(bm);

        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * Chooses between placing and hit-testing with raw screen coordinates or with grid-local ones;
     * dragStartRunnable resets it to local.
     */
    public boolean useRawPosition = false;

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // Once a drag is live, every event is consumed here and the normal GridView scrolling and
        // click handling is bypassed.
        if (isDrag && dragImageView != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                isDragStart = false;
                if (useRawPosition) {
                    touchX = (int) ev.getRawX();
                    touchY = (int) ev.getRawY();

                    final int x = touchX;
                    final int relativeX = (int) (ev.getX());
                    final int relativeY = (int) (ev.getY());

                    // In this branch the overlay is placed from local coordinates plus rl_drag's x
                    // inside the cell, without touchOffsetX or extraHeight changes to y, while the
                    // hover test uses raw coordinates.
                    dragLayoutParams.x = relativeX - dragOffsetX + touchOffsetX
                            + (int) dragView.findViewById(R.id.rl_drag).getX();
                    dragLayoutParams.y = relativeY - dragOffsetY + touchOffsetY;
                    windowManager.updateViewLayout(dragImageView, dragLayoutParams);
                    updateHover(x, touchY);
                    // Removing before posting keeps a single auto-scroll chain running instead of
                    // adding a new one on every move.
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.post(autoScrollRunnable);
                } else {
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                    final int x = touchX;
                    final int y = touchY;
                    dragLayoutParams.x = x - dragOffsetX + touchOffsetX;
                    dragLayoutParams.y = y - dragOffsetY + touchOffsetY + extraHeight;
                    windowManager.updateViewLayout(dragImageView, dragLayoutParams);
                    updateHover(x, y);
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.post(autoScrollRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Passes -2 as the hover position before the overlay is taken down.
                dragCallbacks.setHoverPosition(-2, -1);
                removeDragImage();
                isDrag = false;
                int upX = (int) ev.getX();
                int upY = (int) ev.getY();
                int position;
                if (useRawPosition) {
                    position = pointToPosition((int) ev.getRawX(), (int) ev.getRawY());
                } else {
                    position = pointToPosition(upX, upY);
                }
                // A merge needs valid positions, a last hover that ended in the middle third of a
                // cell (canMerge), no cancel, and a target other than the dragged item; any other
                // drop leaves the item where the reorder put it.
                if (position != -1 && dragPosition != -1
                        && canMerge && !activity.isDragCancelled && (dragPosition != position)) {
                    activity.isAnimating = true;
                    // The merge is requested before the dragged entry is removed at its old
                    // position.
                    dragCallbacks.mergeIntoFolder(dragPosition, position);
                    dragCallbacks.removeItem(dragPosition);
                }
                activity.desktopAdapter.dragPosition = -1;
                // Persists the result for the active kid: the drag record is deleted, then the
                // application's pendingItems list is saved.
                activity.getDataManager().deleteKidAppsDrag(activity.getDataManager().getActiveKid().getId());
                activity.getDataManager().saveKidApps(activity.getDataManager().getActiveKid().getId(),
                        ZalvovexHomeApplication.pendingItems);
                activity.isAnimating = false;
                lastDropTime = System.currentTimeMillis();
                break;
            // Cleans up like a drop but merges nothing and saves nothing.
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(dragStartRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                dragCallbacks.setHoverPosition(-2, -1);
                removeDragImage();
                isDrag = false;
                isDragStart = false;
                activity.desktopAdapter.dragPosition = -1;
                break;
            default:
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Repeats every 25 ms while touchY stays in the top or bottom fifth, scrolling 20 px per step
     * over 10 ms; in the middle band it stops and scrolls by 0. Example: height 1000, touchY 850,
     * so 850 > 800 and the grid scrolls down.
     */
    public final Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            int offset = 0;
            // keep scrolling while the touch stays near the top or bottom edge
            if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(autoScrollRunnable);
            }
            if (touchY > scrollBottomThreshold) {
                handler.postDelayed(autoScrollRunnable, 25);
                offset = 20;
            } else if (touchY < scrollTopThreshold) {
                handler.postDelayed(autoScrollRunnable, 25);
                offset = -20;
            } else {
                handler.removeCallbacks(autoScrollRunnable);
                offset = 0;
            }
            smoothScrollBy(offset, 10);
        }
    };

    public boolean folderDragReady = true;

    public boolean canMerge;

    /**
     * Decides what hovering at (x, y) means: the middle third of another cell offers a merge, and
     * the outer thirds reorder the dragged item before or after that cell.
     */
    public final void updateHover(int x, int y) {
        final int tempPosition = pointToPosition(x, y);
        // Off every cell, folder callbacks are cancelled and the invalid position is reported as
        // the hover.
        if (tempPosition == AdapterView.INVALID_POSITION) {
            // no longer over a drop target: cancel the hover
            activity.desktopAdapter.cancelFolderCallbacks();
            dragCallbacks.setHoverPosition(tempPosition, dragPosition);
        }
        if (tempPosition == dragPosition || tempPosition == AdapterView.INVALID_POSITION || !isDragEnabled) {
            return;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        View view;

        view = getChildAt(tempPosition - firstVisiblePosition);

        if (view != null) {
            tempX = view.getX();
            view.getY();
            int width = view.getWidth();

            // Example: a cell at x 180 with width 90 has triggers at 210 and 240; x 225 lies in
            // the middle third and offers a merge.
            int triggerWidth = width / 3;

            int leftTrigger = (int) tempX + triggerWidth, rightTrigger = (int) tempX + triggerWidth * 2;

            if (x >= leftTrigger && x <= rightTrigger) {
                // hovering over the middle of an item: offer a merge instead of reordering
                dragCallbacks.setHoverPosition(tempPosition, dragPosition);
                canMerge = true;
                return;
            } else {
                activity.desktopAdapter.cancelFolderCallbacks();
            }

            canMerge = false;
            // Dragging backward (from a later position): the left third takes the target's own
            // slot and the right third lands just after it. Example: from 7 over 3, the right
            // third moves the item to 4.
            if (dragPosition > tempPosition) {
                if (x < leftTrigger) {
                    shiftMain = true;
                } else {
                    shiftMain = false;
                }

                if (x > rightTrigger) {
                    edgeOffset = 1;
                    shiftEdge = true;
                } else {
                    shiftEdge = false;
                }
            } else if (dragPosition < tempPosition) {
                if (x > rightTrigger) {
                    shiftMain = true;
                } else {
                    shiftMain = false;
                }

                if (x < leftTrigger) {
                    edgeOffset = -1;
                    shiftEdge = true;
                } else {
                    shiftEdge = false;
                }
            }
        }

        if (shiftMain) {

            // isAnimating blocks new presses in dispatchTouchEvent until the pre-draw listener
            // below clears it.
            activity.isAnimating = true;
            dragCallbacks.moveItem(dragPosition, tempPosition);

            dragCallbacks.setHiddenPosition(tempPosition);

            final ViewTreeObserver observer = getViewTreeObserver();
            // The listener removes itself so it runs only once, on the next draw after moveItem.
            // Returning false when a position is -1 cancels that frame's draw, as pre-draw
            // listeners do.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    if (dragPosition != -1 && tempPosition != -1) {
                        animateReorder(DragGridView.this, dragPosition, tempPosition);
                        activity.desktopAdapter.cancelFolderCallbacks();
                        dragPosition = tempPosition;
                        activity.isAnimating = false;
                        return true;
                    }
                    activity.isAnimating = false;
                    return false;
                }
            });
        }

        if (shiftEdge) {
            // Same as the branch above, but the destination is the slot beside the target given by
            // edgeOffset.
            dragCallbacks.moveItem(dragPosition, tempPosition + edgeOffset);

            dragCallbacks.setHiddenPosition(tempPosition + edgeOffset);

            activity.isAnimating = true;
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    if (dragPosition != -1 && tempPosition != -1) {
                        animateReorder(DragGridView.this, dragPosition, tempPosition + edgeOffset);
                        activity.desktopAdapter.cancelFolderCallbacks();
                        dragPosition = tempPosition + edgeOffset;
                        activity.isAnimating = false;
                        return true;
                    }
                    activity.isAnimating = false;
                    return false;
                }
            });
        }
    }

    public float tempX;

    /**
     * Animates the cells between the old and new slot so each appears to slide in from where its
     * item was before the move. The items are already in their new slots, and each animation
     * starts at the old offset and ends at zero. If any cell in the range is off screen, no
     * animation runs at all.
     */
    public static void animateReorder(DragGridView gridView, int oldPosition, int newPosition) {
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        int columns = gridView.numColumns;
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                if (view == null) {
                    return;
                }
                // Moving forward, each cell now shows the item from the next slot, so it starts
                // one cell to the right. At the end of a row that item came from the start of the
                // next row. Example with 5 columns and pos 4: it starts 4 widths left and one
                // height down.
                if ((pos + 1) % columns == 0) {
                    resultList.add(createSlideAnimator(view, -view.getWidth() * (columns - 1), view.getHeight()));
                } else {
                    resultList.add(createSlideAnimator(view, view.getWidth(), 0));
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                if (view == null) {
                    return;
                }
                // Moving backward, each cell shows the item from the slot before, so it starts one
                // cell left. The first cell of a row (pos divisible by 5) gets its item from the
                // previous row's end, so it starts 4 widths right and one height up.
                if ((pos + columns) % columns == 0) {
                    resultList.add(createSlideAnimator(view, view.getWidth() * (columns - 1), -view.getHeight()));
                } else {
                    resultList.add(createSlideAnimator(view, -view.getWidth(), 0));
                }
            }
        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // All slides play together for 300 ms, and the listener passed the grid is notified of the
        // set's lifecycle.
        resultSet.addListener(new DragGridAnimListener(gridView));
        resultSet.start();
    }

    /**
     * Ends the visual drag: it shows the dragged cell again or, if it is scrolled off screen,
     * resets the adapter's drag, hidden and hover positions instead. dragImageView is nulled after
     * removal, so a second call does not remove the window twice.
     */
    public final void removeDragImage() {
        View view = this.getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            // the dragged item is not on screen: reset the adapter state
            KidDesktopAdapter adapter = activity.desktopAdapter;
            adapter.dragPosition = -1;
            adapter.hiddenPosition = -1;
            adapter.hoverPosition = -1;
            adapter.notifyDataSetChanged();
        }
        dragCallbacks.setHiddenPosition(-1);
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Animates both translations from the given offset back to 0 together, so the view ends at its
     * laid-out position.
     */
    public static AnimatorSet createSlideAnimator(View view, float offsetx, float offsety) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", offsetx, 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", offsety, 0);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animatorX, animatorY);
        return animSetXY;
    }

}
