/*
 * Draws a spinning wheel of twelve item bitmaps spaced 30 degrees apart on a ring around a center
 * bitmap, turning slowly by itself, following finger drags, coasting after release and zooming the
 * canvas onto the item nearest the bottom of the ring. Touch events go through handleTouch, which
 * converts finger angle changes into rotateBy calls and feeds a SpeedTracker whose speed starts a
 * deceleration loop on release. All timed behaviour runs as messages on one Handler sharing the
 * item angles, velocity, scale and zoom flags. onDraw draws nothing until initBitmap supplies
 * bitmaps, and both zoom listeners must be set before zooming because the zoom steps call them
 * directly.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.KidHomePageWheelActivity;
import com.ralnoro.iwawahome2.utils.BitmapUtils;

/**
 * 转盘
 * 
 */
@SuppressLint({ "ResourceAsColor", "NewApi", "WrongCall" })
public class RoundSpinView extends ImageView {
	// One ring item: its bitmap, its angle in degrees (kept in [0, 360) by rotateBy) and the
	// screen center x/y that updatePositions derives from that angle.
	class SpinItem {
		Bitmap bitmap;
		boolean visible = true;
		float x;
		float y;
		float angle;
	}

	// Half the side of each item's drawn square in pixels, set in onMeasure; hitTestGondola also
	// uses it as the tap radius.
	private int gondolaSize;
	private int gondolaRadius; // factor for the radius of the circle the
								// gondolas ride on

	private int gondolaAngleStep;

	private boolean[] flags;
	private SpinItem[] gondolas;

	
	private PaintFlagsDrawFilter drawFilter;
	private Paint paint = new Paint();
	private OnSingleTapListener spinListener;
	private OnBigEndListener bigListener;
	private OnBigProcessListener bigProcessListener;
	// Pixels by which the center bitmap is drawn above the view's middle.
	private int verticalOffset;
	int[] bgResIds = new int[] { R.drawable.gondolas_bg_01,
			R.drawable.gondolas_bg_02, R.drawable.gondolas_bg_03,
			R.drawable.gondolas_bg_04, R.drawable.gondolas_bg_05 };
	Bitmap centerBitmap;
	int screenWidth;
	int screenHeight;
	int centerWidth;
	int centerHeight;
	public int centerX = 0; 
	public int centerY = 0;
	// Radius in pixels of the circle the item centers sit on, computed in onMeasure.
	private int ringRadius = 0;
	// Finger angle at the previous touch event; each move rotates by the change since then and
	// replaces it.
	private float touchStartAngle;
	// Item that the zoom-in steps turn toward angle 90 (straight below the center, since screen y
	// grows downward) and zoom onto.
	private SpinItem selectedGondola;
	// Canvas zoom factor, stepped by 0.05 between 1 and 4.55 by handler messages 15 and 14.
	private float scale = 1;
	private Boolean zoomingIn = false;
	private Boolean zoomingOut = false;
	public Boolean zoomed = false;
	
	// For auto deceleration
	double lastMoveTime = (double) 0;
	float friction = 0.001f; // The ratio of speed deceleration divided by time
	// difference
	double velocity = (double) 0; // Rotated speed
	// Time of the last deceleration step; message 991 measures elapsed milliseconds from it.
	double lastDecelTime = (double) 0;
	private GestureDetector gestureDetector;
	// Keyed by message code: 0 fling step, 220 idle rotation, 15 and 14 zoom-in and zoom-out
	// steps, 991 deceleration, 992 stop deceleration.
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			double timeSpent;
			timeSpent = (System.currentTimeMillis() - lastDecelTime);

			switch (msg.what) {
			case 0:
				float flingVelocity = Float.parseFloat(msg.obj.toString());
				// Example: a fling velocity of 1000 turns the ring by about 13.3 degrees, then a
				// new runnable carries 1000 / 1.0666 ≈ 937.6; the chain stops once the value falls
				// below 200, after about 25 steps.
				rotateBy(flingVelocity / 75);
				Log.e("TAG", "velocity/75 = "+flingVelocity / 75);
				FlingRunnable flingRunnable = new FlingRunnable(flingVelocity / 1.0666f);
				Thread thread = new Thread(flingRunnable);
				thread.start();
				break;
			case 220:
				if (autoRotate && !zoomed) {
					// rotateBy subtracts, so every angle grows by 0.25 every 10 ms; the loop stops
					// when autoRotate is cleared or the view is zoomed and is restarted by
					// initBitmap, touch release and zoom-out.
					rotateBy(-0.25);
					handler.sendEmptyMessageDelayed(220, 10);
				}
				break;
			case 15:
				if (selectedGondola != null) {
					// Snaps the selected item toward 90 one whole degree per step: the angle is
					// truncated, then rotateBy(1) lowers angles between 90 and 270 and
					// rotateBy(-1) raises the rest.
					if (selectedGondola.angle >= 91 || selectedGondola.angle <= 89) {
						int a = (int) selectedGondola.angle;
						selectedGondola.angle = a;
						if (selectedGondola.angle > 90 && selectedGondola.angle < 270)
							rotateBy(1);
						else
							rotateBy(-1);
					}
				}
				// Scaling only advances while the item is within 30 degrees of 90; outside that
				// window the step only turns the ring, and applyZoom reposts the step on each
				// redraw.
				if (selectedGondola.angle < 90 + 30 && selectedGondola.angle > 90 - 30) {
					if (scale < 4.55f && !zoomed) {
						scale += .05f;
						if (scale > 4.55f)
							scale = 4.55f;
						bigProcessListener.onBigProcess(true);
						invalidate();
					} else {
						// Reaching 4.55 ends the zoom-in: the flags stop onDraw from scheduling
						// further steps and the listener is told once.
						zoomed = true;
						zoomingIn = false;
						scale = 4.55f;
						bigListener.onBigEnd(true);
					}
				} 
				break;
			case 14:
				// Shrinks by 0.05 per redraw until scale reaches 1, then clears the zoom state and
				// restarts idle rotation.
				if (scale > 1 && zoomed) {
					scale -= .05f;
					if (scale <= 1)
						scale = 1;
					bigProcessListener.onBigProcess(false);
					postInvalidate();
				} else {
					zoomed = false;
					zoomingOut = false;
					scale = 1;
					bigListener.onBigEnd(false);
					handler.sendEmptyMessage(220);
				}
				break;
			case 991:
				if (clockwise) {
					// Clockwise velocity is positive and friction pulls it toward zero; once it
					// crosses zero the loop ends without a final rotation or reschedule.
					velocity = velocity - friction * timeSpent;
					if (velocity <= 0){
						break;
					}
					handler.sendEmptyMessageDelayed(991, 20);
				} else {
					velocity = velocity + friction * timeSpent;
					if (velocity >= 0){
						break;
					}
					handler.sendEmptyMessageDelayed(991, 20);
				}

				// Turns by the distance covered in the elapsed time, v·t + f·t²/2, truncated to
				// whole degrees. Example: v 0.98, f 0.001, t 20 gives 19.6 + 0.2, so every angle
				// grows by 19.
				rotateBy(-(int) (velocity * timeSpent + friction * timeSpent
						* timeSpent / 2));
				lastDecelTime = System.currentTimeMillis();
				break;
			case 992:
				// Cancels any pending deceleration step and drops the coasting speed.
				velocity = 0;
				handler.removeMessages(991);
				break;
			}
		}

	};
	// Cleared by a touch down, which stops idle rotation, and set again on touch up.
	private Boolean autoRotate = true;
	// Number of move events in the current drag; the first one plays the cheer sound, and touch up
	// resets it.
	int moveCount = 0;

	public RoundSpinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getWidthHeight(context);
		speedTracker = new SpeedTracker();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);// 抗锯齿
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		PathEffect effects = new DashPathEffect(new float[] { 1, 1, 1, 1 }, 1);
		paint.setPathEffect(effects);
		flags = new boolean[] { false, false, false, false, false };
		gestureDetector = new GestureDetector(getContext(),
				new TapGestureListener());
		// Ring offset and radius are chosen by screen height, then overridden below for 800-pixel
		// screens at 200 dpi.
		if (screenHeight == 720) {
			verticalOffset = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_height_720);
			gondolaRadius = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_radius_720);
		} else {
			verticalOffset = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_height);
			gondolaRadius = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_radius);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		if ((screenHeight == 800||screenWidth == 800) && densityDpi == 200) {
			verticalOffset = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_height_800);
			gondolaRadius = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_radius_800);
		} else if (screenHeight != 720) {
			verticalOffset = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_height);
			gondolaRadius = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_radius);
		}
		initGondolas();
	}

	public void initBitmap(Bitmap[] bitmap) {
		centerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gondolas_center);
		if (screenHeight == 720) {
			int dimensionPixelSize = getResources().getDimensionPixelSize(
					R.dimen.theme_gondolas_size_720);
			centerBitmap = BitmapUtils.getBitmapThumbnail(centerBitmap,
					dimensionPixelSize, dimensionPixelSize);
		}
		centerWidth = centerBitmap.getWidth();
		centerHeight = centerBitmap.getHeight();
		// A 600-pixel height is trimmed to 550, which changes the size onMeasure reports from then
		// on.
		if (screenHeight == 600)
			screenHeight = screenHeight - 50;

		// Expects at least twelve bitmaps, one per item in array order.
		for (int i = 0; i < 12; i++) {
			gondolas[i].bitmap = bitmap[i];
		}

		// Starts idle rotation once bitmaps exist.
		handler.sendEmptyMessage(220);

	}

	public void recycledBitmap() {
		BitmapUtils.recycledBitmap(centerBitmap);
		for (int i = 0; i < gondolas.length; i++) {
			BitmapUtils.recycledBitmap(gondolas[i].bitmap);
		}
		// Stops idle rotation so no more redraws touch the recycled bitmaps.
		handler.removeMessages(220);
	}

	// 设置缩放对应的图标
	public int setSelectScaleGondolas(boolean isZoomIn) {
		int scaleGondolas = 0;
		for (int i = 0; i < gondolas.length; i++) {
			// Picks the first item in index order within 30 degrees of the bottom and returns its
			// index, or 0 when none qualifies.
			if (Math.abs(90 - gondolas[i].angle) < 30) {
				setScaleGondolas(isZoomIn, i);
				scaleGondolas = i;
				break;
			}
		}
		return scaleGondolas;
	}

	// 设置缩放
	public void setScaleGondolas(boolean isZoomIn, int i) {
		SpinItem gondola = gondolas[i];
		if (isZoomIn) {
			// Zooming in stops idle rotation; the redraw below makes applyZoom post the first zoom
			// step.
			handler.removeMessages(220);
			zoomingIn = true;
			zoomingOut = false;
			if (gondola.angle != 90)
				selectedGondola = gondola;
			else
				selectedGondola = gondola;
		} else {
			zoomingOut = true;
			zoomingIn = false;
		}
		invalidate();
	}

	public void setPositionOr90(int position){
		// Makes the item's angle exactly 90: angle 150 gives rotateBy(60), and angle 30 gives
		// rotateBy(-60).
		rotateBy(gondolas[position].angle-90);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always reports the landscape screen size from getWidthHeight, whatever the parent
		// offers.
		setMeasuredDimension(screenWidth, screenHeight);
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// Integer division: a 400-pixel center bitmap gives 8 × gondolaRadius, and before
		// initBitmap centerWidth is 0 so the radius is 0.
		ringRadius = centerWidth / 50 * gondolaRadius;
		// Example: a 720-pixel height gives centerY 360 and a half size of 65.
		gondolaSize = (int) (centerY / 5.5);
		updatePositions();
	}

	public int getCircle() {
		return screenHeight / 2;
	}

	private void initGondolas() {
		gondolas = new SpinItem[12];
		gondolaAngleStep = 30;

		// Angles start at 270 and step by 30, wrapping at 360: 270, 300, 330, 0, 30 … 240.
		int a = 270;
		for (int i = 0; i < 12; i++) {
			SpinItem gondola = new SpinItem();

			// fix angle
			if (a >= 360)
				a -= 360;
			else if (a < 0)
				a += 360;

			gondola.angle = a;
			a += gondolaAngleStep;

			gondolas[i] = gondola;
		}
	}

	private void updatePositions() {

		for (int i = 0; i < 12; i++) {
			SpinItem gondola = gondolas[i];
			// Standard polar-to-screen conversion; because screen y grows downward, angle 90 lies
			// directly below the center.
			gondola.x = centerX + (float) (ringRadius * Math.cos(Math.toRadians(gondola.angle)));
			gondola.y = centerY + (float) (ringRadius * Math.sin(Math.toRadians(gondola.angle)));
		}
	}

	private int angleAt(float x, float y) {
		double angle;
		x -= centerX;
		y -= centerY;

		// Maps the atan of |y/x| into the right quadrant so the result runs 0..359 degrees,
		// measured with y pointing down.
		if (x != 0) {
			float tan = Math.abs(y / x);
			if (x > 0) {
				if (y >= 0)
					angle = Math.atan(tan);
				else
					angle = Math.PI * 2 - Math.atan(tan);
			} else {
				if (y >= 0)
					angle = Math.PI - Math.atan(tan);
				else
					angle = Math.PI + Math.atan(tan);
			}
		} else {
			// Straight above the center this returns -90 rather than 270.
			if (y > 0)
				angle = Math.PI / 2;
			else
				angle = Math.PI / -2;
		}
		return (int) ((angle * 180) / Math.PI);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are swallowed without rotating while a zoom animation runs, and always reported
		// handled.
		if (!zoomingIn && !zoomingOut) {
			handleTouch(ev);
			gestureDetector.onTouchEvent(ev);
			return true;
		}
		return true;
	}

	SpeedTracker speedTracker;
	boolean clockwise;

	private void handleTouch(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			autoRotate = false;
			int xRaw = (int) event.getX();
			int yRaw = (int) event.getY();
			touchStartAngle = angleAt(xRaw, yRaw);
			speedTracker.reset();
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (moveCount == 0) {
				((KidHomePageWheelActivity) getContext()).playSound(R.raw.wav_wheel_cheer);
			}
			moveCount++;
			xRaw = (int) event.getX();
			yRaw = (int) event.getY();

			// Gets the current rotation angle
			float touchNowAngle = angleAt(xRaw, yRaw);
			float offset = touchNowAngle - touchStartAngle;
			// Unwraps a crossing of the 0/360 seam: moving from 359 to 1 gives -358, corrected to
			// +2.
			if (offset < -270) {
				offset = 360 + offset;
			} else if (offset > 270) {
				offset = offset - 360;
			}
			lastMoveTime = System.currentTimeMillis();
			speedTracker.add(offset, lastMoveTime);
			// Adds the finger's angle change to every item so the ring follows the finger.
			rotateBy(touchStartAngle - touchNowAngle);
			touchStartAngle = touchNowAngle;
			// Raises friction during the drag so a deceleration still running from an earlier
			// release dies out faster.
			friction = 0.0050000004f;
			break;

		case MotionEvent.ACTION_UP:
			xRaw = (int) event.getX();
			yRaw = (int) event.getY();
			friction = 0.001f;
			double totalTimeDiff = System.currentTimeMillis() - lastMoveTime;
			angleAt(xRaw, yRaw);
			// Adds the drag speed to any leftover coasting speed, clamped to ±2 degrees per
			// millisecond, and its sign sets the direction.
			velocity += speedTracker.getSpeed();
			if (velocity > 0) {
				velocity = Math.min(2.0d, velocity);
			} else {
				velocity = Math.max(-2.0d, velocity);
			}
			if (velocity > 0){
				clockwise = true;
			}else{
				clockwise = false;
			}
			lastDecelTime = System.currentTimeMillis();
			handler.sendEmptyMessage(991);
			autoRotate = true;
			handler.sendEmptyMessage(220);
			moveCount = 0;
			break;
		}

	}

	

	/**
	 * Rotates all gondolas back by the given angle
	 * 
	 * @param angle
	 */
	private void rotateBy(double angle) {
		for (int i = 0; i < 12; i++) {
			// Keeps angles in [0, 360) with one wrap, which holds as long as a single call turns
			// by less than 360 degrees.
			gondolas[i].angle -= angle;
			if (gondolas[i].angle < 0)
				gondolas[i].angle += 360;
			else if (gondolas[i].angle >= 360)
				gondolas[i].angle -= 360;
		}
		updatePositions();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (null == centerBitmap)
			return;
		// 缩放
		applyZoom(canvas);

		// 绘制中圆
		Matrix matrix = new Matrix();
		// Turns the center bitmap with item 0 so it spins with the ring; the pivot uses width for
		// both axes.
		matrix.preRotate((gondolas[0].angle - 0), centerWidth / 2,
				centerWidth / 2);

		matrix.postTranslate((getWidth() - centerWidth) / 2,
				(getHeight() - centerWidth) / 2 - verticalOffset);
		canvas.drawBitmap(centerBitmap, matrix, paint);
		for (int i = 0; i < 12; i++) {
			if (gondolas[i].visible) {
				drawGondola(canvas, gondolas[i].bitmap, gondolas[i].x,
						gondolas[i].y, i);
			}
		}
	}

	private void applyZoom(Canvas canvas) {
		// Zoom pivot sits horizontally centered and just below the bottom edge (103.5% of the
		// height).
		float offsetY = getHeight() / 1000f * 1035.0f;
		float offsetX = getWidth() / 2;
		if (zoomingIn || zoomingOut) {
			if (zoomingIn && !zoomed) {
				// Each redraw during an animation posts the next step 15 ms later, and that step's
				// invalidate leads to the next redraw.
				handler.sendEmptyMessageDelayed(15, 15);
			} else if (zoomingOut && zoomed) {
				handler.sendEmptyMessageDelayed(14, 15);
			}
			canvas.scale(scale, scale, offsetX, offsetY);
		}
	}

	/**
	 * The gondola drawn around the center picture
	 * 
	 * @param canvas
	 * @param bitmap
	 * @param x
	 * @param y
	 */
	private void drawGondola(Canvas canvas, Bitmap bitmap, float x, float y,
			float index) {
		Rect rect = new Rect();
		// The bitmap is stretched into a square twice gondolaSize wide centered on the item's
		// position.
		rect.left = (int) (x - gondolaSize);
		rect.right = (int) (x + gondolaSize);
		rect.top = (int) (y - gondolaSize);
		rect.bottom = (int) (y + gondolaSize);
		canvas.save();
		canvas.setDrawFilter(drawFilter);// 抗锯齿使用
		canvas.drawBitmap(bitmap, null, rect, paint);
		canvas.restore();
	}

	private int hitTestGondola(int x, int y) {
		for (int i = 0; i < 12; i++) {
			int gx, gy;
			gx = (int) gondolas[i].x;
			gy = (int) gondolas[i].y;

			int dx = x - gx;
			int dy = y - gy;
			// Circular hit test; when circles overlap, the lowest index wins, and -1 means no item
			// was hit.
			if (dx * dx + dy * dy < gondolaSize * gondolaSize) {
				return i;
			}
		}
		return -1;
	}

	public void setOnRoundSpinViewListener(OnSingleTapListener listener) {
		spinListener = listener;
	}

	public void setOnRoundBigListener(OnBigEndListener listener) {
		bigListener = listener;
	}
	public void setOnRoundBigProcessListener(OnBigProcessListener listener) {
		bigProcessListener = listener;
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int index = hitTestGondola((int) e.getX(), (int) e.getY());
			if (index != -1) {
				if (spinListener != null)
					spinListener.onSingleTapUp(index);
				return true;
			}
			return false;
		}
	}

	public interface OnSingleTapListener {
		void onSingleTapUp(int index);
	}

	public interface OnBigEndListener {
		void onBigEnd(Boolean isZoomIn);
	}
	public interface OnBigProcessListener {
		void onBigProcess(Boolean isZoomIn);
	}

	public void getWidthHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Reads the full display size, including the navigation bar when the activity asks for the
		// real size on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Point outPoint = new Point();
			// 虚拟导航栏处理
			KidHomePageWheelActivity kids = (KidHomePageWheelActivity) context;
			boolean f = KidHomePageWheelActivity.useRealScreenSize;
			if (f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
				wm.getDefaultDisplay().getRealSize(outPoint);
			} else {
				wm.getDefaultDisplay().getSize(outPoint);
			}
			screenHeight = outPoint.y;
			screenWidth = outPoint.x;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}
		// Swaps values so width is always the longer side.
		if (screenWidth < screenHeight) {
			int i = screenWidth;
			screenWidth = screenHeight;
			screenHeight = i;
		}
	}

	// 获取状态栏高度
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
			// Reads the platform's internal status bar dimension through reflection and returns -1
			// if any step fails.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	/**
	 * 追踪一个轨迹上的点，记录每个点的角度偏移和时间，用于计算速度
	 * 
	 * 通过变量count记录点的数量，最多保存15个
	 * 
	 */
	static class SpeedTracker {
		final static int ARRAY_SIZE = 15;
		int count;
		double[][] history = new double[ARRAY_SIZE][2];

		public void add(double velocityX, double timeMillis) {
			// 每次更新记录的时候，将点往后推一位
			for (int i = ARRAY_SIZE - 1; i > 0; i--) {
				history[i][0] = history[i - 1][0];
				history[i][1] = history[i - 1][1];
			}
			history[0][0] = velocityX;
			history[0][1] = timeMillis;
			count++;
		}

		public double getSpeed() {
			if (count == 0) {
				// 点的数量为0，则无法计算
				return 0.0d;
			}
			// count keeps growing past fifteen, so it is capped to the slots that actually hold
			// samples.
			int count = Math.min(this.count, ARRAY_SIZE);
			int i = count - 1;
			// Time span from the oldest kept sample to the newest one.
			double timeDiffMillis = history[0][1] - history[i][1];
			if (timeDiffMillis == 0.0d) {
				// 获取到点的开始与结束的时间差为0，则不计算
				return 0.0d;
			}
			double sumX = 0.0f;
			// Sums the angle offsets in the first fourteen slots; slots never filled since reset
			// are zero.
			for (i = 0; i < ARRAY_SIZE - 1; i++) {
				// 累加各点的角度偏移
				sumX += history[i][0];
			}
			// 最终速度
			double speed = sumX / timeDiffMillis;
			if (speed > 0) {
				speed = Math.min(speed, 2.0d);
			} else {
				speed = Math.max(speed, -2.0d);
			}
			return speed;
		}

		public void reset() {
			count = 0;
			for (int i = ARRAY_SIZE - 1; i >= 0; i--) {
				history[i][0] = 0.0d;
				history[i][1] = 0.0d;
			}
		}
	}
	private class FlingRunnable implements Runnable {

		public FlingRunnable(float velocityX){
			this.velocity = velocityX;
		}
		private float velocity;

		@Override
		public void run() {
			// Posts a fling step only while the speed is at least 200, which ends the fling chain.
			if (Math.abs(velocity) >= 200) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = velocity;
				handler.sendMessage(msg);
			}
		}
	}

}
