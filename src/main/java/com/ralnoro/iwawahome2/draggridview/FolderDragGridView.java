/*
 * Turns a grid of an open folder's items into a drag surface: a long press lifts a translucent,
 * enlarged snapshot of the item into a window overlay that follows the finger, reorders items with
 * slide animations, auto-scrolls near the edges, and can carry the item out onto the desktop grid.
 * dispatchTouchEvent records the pressed cell, its snapshot and offsets, and schedules
 * longPressRunnable. Once that has fired, onTouchEvent moves the overlay and calls animateReorder.
 * Leaving the grid schedules moveOutOfFolderRunnable, which moves the entry into the desktop
 * adapter's list and hands the overlay geometry to the desktop DragGridView. Later events go to
 * that grid until the finger returns over the folder layout or lifts. State is shared through
 * public fields, the host activity, and ZalvovexHomeApplication's static flags and pendingItems.
 */
package com.ralnoro.iwawahome2.draggridview;

import app.config.xml.ZalvovexHomeApplication;
import app.helper.DragCallbacks;
import app.helper.FolderAnimatorListener;
import app.helper.KidDesktopAdapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FolderDragGridView extends GridView {

    /**
     * Adds, moves and removes the floating drag image. It is fetched once in the constructor.
     */
    public final WindowManager windowManager;
    /**
     * Position of the overlay window. It is rebuilt by showDragImage and updated on every drag
     * move.
     */
    public WindowManager.LayoutParams dragLayoutParams;
    public Bitmap dragBitmap;
    /**
     * Touch-down point in this view's local coordinates. longPressRunnable places the overlay here
     * when the drag starts.
     */
    public int downX;
    public int downY;
    public int touchX;
    public int touchY;
    /**
     * Adapter position the dragged item currently occupies. It is INVALID_POSITION when the press
     * missed every cell, and it is advanced in animateReorder's pre-draw step after each move.
     */
    public int dragPosition;
    public long dragResponseMS = 500;
    public boolean longPressed = false;
    public ImageView dragImageView;
    public DragCallbacks dragAdapter;
    /**
     * Copies of the column settings, stored by the overridden setters for onMeasure and
     * animateReorder.
     */
    public int numColumns;
    public int columnWidth;
    public boolean numColumnsSet;
    public int horizontalSpacing;
    /**
     * Ten percent of the snapshot's width (extraHeight: of its height), added when the snapshot is
     * scaled up. Half of it goes into the drag offsets so the enlarged image stays centred on the
     * same point.
     */
    public int extraWidth;
    public View dragView = null;
    public int extraHeight;
    public boolean dragEnabled = true;
    /**
     * One fifth and four fifths of the grid height, set on each touch-down and compared with
     * scrollOffset by autoScrollRunnable.
     */
    public int scrollTopThreshold;
    public int scrollBottomThreshold;
    public int listSize;
    /**
     * Raw screen coordinate minus local coordinate at touch-down. It converts local touch
     * positions into the screen positions the overlay window needs.
     */
    public int touchOffsetY;
    /**
     * Finger position inside the pressed cell plus half the enlargement, so the overlay keeps its
     * grip point under the finger.
     */
    public int dragOffsetY;
    public int touchOffsetX;
    public int dragOffsetX;
    /**
     * Cleared once the item has moved to the desktop. While false, dispatchTouchEvent forwards
     * events to the desktop grid.
     */
    public boolean insideFolder = true;
    /**
     * Set once a move-out has been scheduled, and cleared on up or cancel, so the move-out is not
     * queued twice.
     */
    public boolean dragging;
    public final Handler handler = new Handler();
    /**
     * Both constructors cast the context to this activity, so inflating the view anywhere else
     * throws ClassCastException.
     */
    public KidDesktopManageMenticonActivity activity;
    /**
     * Finger's vertical position that autoScrollRunnable checks against the two thresholds.
     */
    public int scrollOffset;

    /**
     * Posted with dragResponseMS delay on touch-down. It is removed if the finger leaves the cell
     * or lifts first. When it runs, it hides the pressed cell and raises the overlay at the
     * touch-down point.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            dragView.setVisibility(View.INVISIBLE);
            ZalvovexHomeApplication.flags[0] = true;
            ZalvovexHomeApplication.flags[1] = true;
            showDragImage(dragBitmap, downX, downY);
        }
    };

    public FolderDragGridView(Context context, AttributeSet attrs) {
        // Used by layout inflation. It delegates to the three-argument constructor with default
        // style 0.
        this(context, attrs, 0);
        activity = (KidDesktopManageMenticonActivity)context;
    }

    public FolderDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (KidDesktopManageMenticonActivity)context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // If the visible frame reports no top inset, the status bar dimension is looked up by
        // reflection on the platform's internal resources. Any exception is only printed.
        Rect rect = new Rect();
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        if (rect.top == 0) {
            // 通过反射读取状态栏高度
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                getContext().getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without an explicit setNumColumns call, AUTO_FIT makes onMeasure derive the column count
        // from columnWidth and horizontalSpacing.
        if (!numColumnsSet) {
            numColumns = AUTO_FIT;
        }
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        numColumnsSet = true;
        this.numColumns = numColumns;
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width 1000, columnWidth 330, spacing 20: 1000/330 = 3, but 990 + 40 > 1000, so 2
        // columns. Once set, numColumns is no longer AUTO_FIT, so later measures keep that count.
        if (numColumns == AUTO_FIT) {
            // A column width of zero or less gives a fixed two columns. A width narrower than one
            // column still gives one column.
            if (columnWidth > 0) {
                int widthSize;
                int numFittedColumns;
                widthSize = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0);
                numFittedColumns = widthSize / columnWidth;
                if (numFittedColumns > 0) {
                    while (numFittedColumns != 1) {
                        if (numFittedColumns * columnWidth + (numFittedColumns - 1) * horizontalSpacing <= widthSize) {
                            break;
                        }
                        numFittedColumns--;
                    }
                } else {
                    numFittedColumns = 1;
                }
                numColumns = numFittedColumns;
            } else {
                numColumns = 2;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置响应拖拽的毫秒数，默认是500毫秒
     *
     * @param dragResponseMS
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is installed before the check. An adapter that does not implement
        // DragCallbacks throws IllegalStateException afterwards.
        super.setAdapter(adapter);

        if (adapter instanceof DragCallbacks) {
            dragAdapter = (DragCallbacks) adapter;
        } else {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
        // Points at the last item, which the move handler falls back to when a drag arrives
        // without a touch-down on a cell.
        dragPosition = listSize - 1;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Does bookkeeping before normal dispatch. It skips super only while the drag is being
        // handled by the desktop grid.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                insideFolder = true;

                downX = (int) ev.getX();
                downY = (int) ev.getY();

                // The child index is the adapter position minus the first visible position. When
                // the position is INVALID_POSITION the check below short-circuits before dragView
                // is used.
                dragPosition = pointToPosition(downX, downY);
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());

                // Only presses inside the vp_kid_apps part of a cell start the long-press timer.
                if (dragPosition == AdapterView.INVALID_POSITION || !isTouchInView(ev, dragView.findViewById(R.id.vp_kid_apps))) {
                    break;
                }

                longPressed = false;

                handler.postDelayed(longPressRunnable, dragResponseMS);

                // Screen position of this view's origin. For example, raw Y 500 minus local Y 120
                // gives 380.
                touchOffsetY = (int) (ev.getRawY() - downY);
                touchOffsetX = (int) (ev.getRawX() - downX);
                // For example, a height of 1000 gives thresholds of 200 and 800.
                scrollTopThreshold = getHeight() / 5;
                scrollBottomThreshold = getHeight() * 4 / 5;

                dragView.findViewById(R.id.rl_drag).setDrawingCacheEnabled(true);
                // Copies the rl_drag subview's drawing cache into a bitmap. It is then scaled up,
                // so 200x100 becomes 220x110.
                Bitmap bm = Bitmap.createBitmap(dragView.findViewById(R.id.rl_drag).getDrawingCache());

                extraWidth = (int) (0.10f * bm.getWidth());
                extraHeight = (int) (0.10f * bm.getHeight());

                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() + extraWidth, bm.getHeight() + extraHeight, true);

                dragBitmap = bm;
                // For example, downY 350, cell top 300 and extraHeight 10 give 55, so the image is
                // drawn 55 px above the finger.
                dragOffsetY = downY - dragView.getTop() + extraHeight / 2;
                dragOffsetX = downX - dragView.getLeft() + extraWidth / 2;

                dragView.destroyDrawingCache();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (insideFolder) {
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    // A drag that reached this grid without a touch-down on a cell uses the last
                    // item's child.
                    if (dragView == null) {
                        final View baseDragView = getChildAt(listSize - 1 - getFirstVisiblePosition());
                        dragView = baseDragView;
                    }

                    if (dragView != null) {
                        int dragViewLeft = dragView.getLeft();
                        int dragViewTop = dragView.getTop();

                        // Leaving the cell's local bounds or its on-screen rectangle cancels a
                        // long press that has not fired yet. It has no effect once the drag is
                        // under way.
                        if (x < dragViewLeft || x > dragViewLeft + dragView.getWidth() || y < dragViewTop || y > dragViewTop + dragView.getHeight()) {
                            handler.removeCallbacks(longPressRunnable);
                        }

                        if (!isTouchInView(ev, dragView)) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                    }

                    // A move-out is queued only after the long press has fired, when the drag did
                    // not start on the desktop and the finger is outside this grid. Coming back
                    // within 500 ms cancels it.
                    if (!dragging && longPressed && insideFolder && dragPosition != -1 && !activity.dragFromDesktop && !isTouchInView(ev, this)) {
                        dragging = true;
                        handler.postDelayed(moveOutOfFolderRunnable, 500);
                    } else if (dragging && isTouchInView(ev, this)) {
                        // dragging is not cleared here, so a second exit in the same gesture does
                        // not queue another move-out.
                        handler.removeCallbacks(moveOutOfFolderRunnable);
                    }
                } else {
                    // 拖拽已移到桌面：回到文件夹区域时重新在文件夹内拖拽，否则交给桌面处理
                    if (activity.desktopGridView.getVisibility() != View.VISIBLE && isTouchInView(ev, activity.folderLayout)) {
                        // Resuming the drag in the folder means re-raising this grid's overlay at
                        // the event point and removing the desktop grid's overlay.
                        activity.dragFromDesktop = false;
                        insideFolder = true;
                        dragging = true;
                        handler.removeCallbacks(moveOutOfFolderRunnable);
                        showDragImage(dragBitmap, (int) ev.getX(), (int) ev.getY());
                        activity.desktopGridView.removeDragImage();
                    } else {
                        activity.desktopGridView.onTouchEvent(ev);
                    }

                    // Returning true keeps this grid from handling moves while the item belongs to
                    // the desktop.
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Clears all three pending runnables so none fires after the gesture ends.
                handler.removeCallbacks(moveOutOfFolderRunnable);
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                dragging = false;

                if (!insideFolder) {
                    // After a move-out, the up or cancel event goes to the desktop grid to
                    // complete the drop there. insideFolder is reset for the next gesture.
                    activity.desktopGridView.dispatchTouchEvent(ev);
                    insideFolder = true;

                    return true;
                }

                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. For
     * example, a view at (100,200) sized 50x40 accepts x 100..150 and y 200..240.
     */
    public static boolean isTouchInView(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float X = event.getRawX();
        float Y = event.getRawY();

        return X >= location[0] && X <= (location[0] + view.getWidth()) && Y >= location[1] && Y <= (location[1] + view.getHeight());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Until the long press has produced an overlay, the grid behaves normally. During a drag
        // every event is consumed, so the grid does not scroll by itself.
        if (!longPressed || dragImageView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();

                if (activity.dragFromDesktop) {
                    // When the drag came from the desktop, the touch is shifted by this grid's own
                    // position before reordering. scrollOffset is also reduced by the
                    // kid_applayout_top dimension.
                    int dtouchX = touchX - (int) this.getX();
                    int dtouchY = touchY - (int) this.getY();

                    dragLayoutParams.x = touchX - dragOffsetX + touchOffsetX;
                    dragLayoutParams.y = touchY - dragOffsetY + touchOffsetY;
                    windowManager.updateViewLayout(dragImageView, dragLayoutParams);

                    animateReorder(dtouchX, dtouchY);
                    // Removing before posting keeps at most one auto-scroll run queued per move.
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.post(autoScrollRunnable);

                    Resources resources = activity.getResources();
                    int top = resources.getDimensionPixelSize(R.dimen.kid_applayout_top);
                    scrollOffset = touchY - (int) this.getY() - top;
                } else {
                    // Also adds rl_drag's x inside the cell, matching the placement in
                    // showDragImage.
                    dragLayoutParams.x = touchX - dragOffsetX + touchOffsetX + (int) dragView.findViewById(R.id.rl_drag).getX();
                    dragLayoutParams.y = touchY - dragOffsetY + touchOffsetY;
                    windowManager.updateViewLayout(dragImageView, dragLayoutParams);

                    animateReorder(touchX, touchY);
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.post(autoScrollRunnable);
                    scrollOffset = touchY;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A drop restores the hidden cell and removes the overlay. It then deletes the
                // active kid's drag records and saves ZalvovexHomeApplication.pendingItems under
                // the same kid id.
                removeDragImage();
                longPressed = false;

                activity.getDataManager().deleteKidAppsDrag(activity.getDataManager().getActiveKid().getId());
                activity.getDataManager().saveKidApps(activity.getDataManager().getActiveKid().getId(), ZalvovexHomeApplication.pendingItems);

                break;
            }
        }

        return true;
    }

    /**
     * Builds an application-panel overlay at 55% opacity. It is neither focusable nor touchable,
     * so touches still reach this grid. For example, local x 120, dragOffsetX 40, touchOffsetX 180
     * and rl_drag x 10 give window x 270. dragView must be set.
     */
    public final void showDragImage(Bitmap bitmap, int x, int y) {
        final int offsetX = dragOffsetX;
        final int offsetY = dragOffsetY;

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        dragLayoutParams.x = x - offsetX + touchOffsetX + (int) dragView.findViewById(R.id.rl_drag).getX();
        dragLayoutParams.y = y - offsetY + touchOffsetY;
        dragLayoutParams.alpha = 0.55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);

        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * 让正在拖拽的position的View显示，并从WindowManager中删除拖拽的ImageView
     */
    public final void removeDragImage() {
        // The cell may be scrolled off screen, in which case there is no child to show.
        final View itemView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }

        // Clears the adapter's hidden cell.
        dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);

        // The null check makes repeated calls harmless, since the overlay is removed only once.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Runs 500 ms after the finger leaves the grid during a drag. It takes the entry at
     * dragPosition out of the folder at openFolderPosition and appends a non-folder copy to the
     * end of the desktop list. The copy carries the name, icon, package, main class and entry,
     * with empty folder data.
     */
    public final Runnable moveOutOfFolderRunnable = new Runnable() {
        @Override
        public void run() {
            // 把拖拽的应用从文件夹移到桌面列表末尾
            KidDesktopAdapter adapter = activity.desktopAdapter;
            int position = dragPosition;
            KidDesktopManageMenticonActivity adapterActivity = adapter.host;
            ArrayList<KidHomeAppInfo> appList = adapter.items;
            FolderAppInfo folderAppInfo = appList.get(adapterActivity.openFolderPosition).data.getInfoList().get(position);
            // The folder's entry list loses the item by index. The info list below loses it by
            // object.
            appList.get(adapterActivity.openFolderPosition).getFolderEntry().getmEntry().remove(position);
            KidHomeAppInfo appInfo = new KidHomeAppInfo();
            FolderAppInfoData appInfoData = new FolderAppInfoData(new ArrayList<>());
            appInfo.setAppName(folderAppInfo.getAppName());
            appInfo.setFolder(false);
            appInfo.setAppIconUrl(folderAppInfo.getAppIconUrl());
            appInfo.setAppIcon(folderAppInfo.getAppIcon());
            appInfo.setAppPackageName(folderAppInfo.getAppPackageName());
            appInfo.setAppMainClassName(folderAppInfo.getAppMainClassName());
            appInfo.setmEntry(folderAppInfo.getmEntry());
            FolderEntry folderEntry = new FolderEntry();
            folderEntry.setmEntry(new ArrayList<>());
            appInfo.setFolderEntry(folderEntry);
            appInfoData.setInfoList(new ArrayList<>());
            appInfo.setData(appInfoData);
            appList.add(appInfo);
            List<FolderAppInfo> infoList = appList.get(adapterActivity.openFolderPosition).data.getInfoList();
            infoList.remove(folderAppInfo);
            // An emptied folder is removed from the desktop list. Only a folder that still has
            // items keeps the trimmed name from the edit field.
            if (infoList.size() == 0) {
                appList.remove(adapterActivity.openFolderPosition);
            }
            adapterActivity.desktopGridView.setListSize(appList.size());
            adapter.host.desktopModified = true;
            adapter.notifyDataSetChanged();

            if (infoList.size() != 0) {
                appList.get(activity.openFolderPosition).setAppFolderName(activity.folderNameEdit.getText().toString().trim());
            }
            insideFolder = false;
            activity.desktopAdapter.setHoverPosition(-2, -1);

            // 在桌面的DragGridView中接着显示拖拽的图像
            DragGridView gridView = activity.desktopGridView;
            // After the append, the last desktop position is the moved item.
            gridView.dragPosition = gridView.listSize - 1;
            gridView.useRawPosition = true;
            // Copies this grid's offsets so the desktop overlay keeps the same finger-relative
            // geometry. The window x uses the desktop dragView's rl_drag offset and the last
            // touchX/touchY.
            gridView.dragOffsetX = dragOffsetX;
            gridView.dragOffsetY = dragOffsetY;
            gridView.touchOffsetX = touchOffsetX;
            gridView.touchOffsetY = touchOffsetY;
            gridView.isDrag = true;
            gridView.dragLayoutParams = new WindowManager.LayoutParams();
            gridView.dragLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            gridView.dragLayoutParams.format = PixelFormat.TRANSLUCENT;
            gridView.dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            gridView.dragLayoutParams.x = touchX - dragOffsetX + touchOffsetX + (int) gridView.dragView.findViewById(R.id.rl_drag).getX();
            gridView.dragLayoutParams.y = touchY - dragOffsetY + touchOffsetY;
            gridView.dragLayoutParams.alpha = 0.55f;
            gridView.dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            gridView.dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            gridView.dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            gridView.dragImageView = new ImageView(gridView.getContext());
            gridView.dragImageView.setImageBitmap(dragBitmap);
            gridView.windowManager.addView(gridView.dragImageView, gridView.dragLayoutParams);

            // Drops this grid's overlay and timers, then shows the desktop and hides the folder.
            removeDragImage();
            handler.removeCallbacks(longPressRunnable);
            handler.removeCallbacks(autoScrollRunnable);

            activity.desktopGridView.setVisibility(VISIBLE);
            activity.folderLayout.setVisibility(GONE);
            activity.desktopPanel.setVisibility(VISIBLE);
        }
    };

    public final void animateReorder(final int newX, final int newY) {
        // Does nothing when the finger is over the same cell, over no cell, or when dragEnabled is
        // false. Otherwise the adapter moves the data at once, and the animation waits for the
        // next pre-draw so the children are already laid out in the new order.
        final int newPosition = pointToPosition(newX, newY);
        int oldPosition = dragPosition;

        if (newPosition != oldPosition && newPosition != AdapterView.INVALID_POSITION && dragEnabled) {
            dragAdapter.moveItem(oldPosition, newPosition);
            dragAdapter.setHoverPosition(-1, -1);
            dragAdapter.setHiddenPosition(newPosition);

            final ViewTreeObserver observer = getViewTreeObserver();

            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);

                    Animator animator;
                    AnimatorSet animatorSet;
                    // Moving forward shifts the cells between the old and new positions back one
                    // slot. Each cell therefore starts where its item was before, one cell to the
                    // right. A cell now in the last column starts at the first column of the row
                    // below.
                    boolean moveBack = newPosition > dragPosition;
                    LinkedList<Animator> resultList = new LinkedList<>();

                    if(moveBack) {
                        int nextPos;

                        for(int pos = dragPosition; pos < newPosition; pos = nextPos) {
                            View view = getChildAt(pos - getFirstVisiblePosition());

                            // If any affected cell is off screen, no animation runs and only
                            // dragPosition is updated.
                            if (view == null) {
                                dragPosition = newPosition;

                                return true;
                            }

                            nextPos = pos + 1;

                            // For example, with 3 columns moving from 1 to 4: position 1 starts at
                            // +w, position 2 at -2w/+h, and position 3 at +w.
                            if (nextPos % numColumns == 0) {
                                animator = createSlideAnimator(view, -view.getWidth() * (numColumns - 1), view.getHeight());
                            } else {
                                animator = createSlideAnimator(view, view.getWidth(), 0);
                            }

                            resultList.add(animator);
                        }
                    } else {
                        for(int pos = dragPosition; pos > newPosition; pos--) {
                            View view = getChildAt(pos - getFirstVisiblePosition());
                            if (view == null) {
                                dragPosition = newPosition;

                                return true;
                            }

                            // Moving backward shifts the cells forward one slot. A cell now in the
                            // first column starts at the last column of the row above, and every
                            // other cell starts one cell to the left.
                            if ((pos + numColumns) % numColumns == 0) {
                                animator = createSlideAnimator(view, view.getWidth() * (numColumns - 1), -view.getHeight());
                            } else {
                                animator = createSlideAnimator(view, -view.getWidth(), 0);
                            }

                            resultList.add(animator);
                        }
                    }
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(resultList);
                    animatorSet.setDuration(300);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.addListener(new FolderAnimatorListener(FolderDragGridView.this));
                    animatorSet.start();
                    // Until this pre-draw runs, further moves are compared against the old
                    // position.
                    dragPosition = newPosition;

                    return true;
                }
            });
        }
    }

    /**
     * Animates both translations together from the given offset back to zero. The caller's set
     * supplies the duration and the interpolator.
     */
    public static AnimatorSet createSlideAnimator(final View view, float startX, float startY) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", startX, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", startY, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);

        return animatorSet;
    }


    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int speed = 0;
            // At either end of the list, pending runs are removed first. The threshold checks
            // below then decide whether to post again.
            if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(autoScrollRunnable);
            }
            // Outside the middle band, the runnable reposts itself every 25 ms and scrolls 20 px
            // per step, downward past the bottom threshold and upward above the top one.
            if (scrollOffset > scrollBottomThreshold) {
                handler.postDelayed(autoScrollRunnable, 25);
                speed = 20;
            } else if (scrollOffset < scrollTopThreshold) {
                handler.postDelayed(autoScrollRunnable, 25);
                speed = -20;
            } else {
                handler.removeCallbacks(autoScrollRunnable);
            }
            smoothScrollBy(speed, 10);
        }
    };
}
