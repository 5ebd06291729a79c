/*
 * Draws a vertical wheel of thumbnails, with each visible slot at an angle on a circle. A slot's
 * height comes from the sine of its angle, and its size shrinks as it turns away from the front. A
 * drag passes setOffset a fraction of one slot step, which places every slot again and redraws.
 * setTarget then animates to a whole step in ten handler steps 10 ms apart, and at the end it
 * shifts Current_Index and resets the offset to zero. Without bitmaps, numbered red circles are
 * drawn instead.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DiscView extends View {
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FLY:
					startFly();
					break;
			}
		}
	};
	private static final int MSG_FLY = 199;

	private static final int FLY_MAX_NUM = 10;

	private Paint paint1;
	private Paint paint2;

	private RectF[] rectFs;

	/**
	 * Angles are stored as fractions of 180 degrees and multiplied by π later; the defaults are
	 * seven slots 30 degrees apart, from -90 to +90.
	 */
	private double[] angles;
	private double[] centers;

	private int flyCount;

	private int Radius_Circle;
	private int Resolution_Size;
	private int Far_Distance;

	private boolean isUserRadius;
	private boolean isUserBitmap;

	private Bitmap[] images;
	private Rect[] imagesRect;

	private double lastDelta; // -1 ~ +1 之间
	private double flyDelta;
	private double angleOffset;

	private int Current_Index;

	private double targetDelta;
	private int visibleNumber;

	public DiscView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDialView();
	}

	public DiscView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initDialView();
	}

	public DiscView(Context context) {
		super(context);
		initDialView();
	}

	private void initDialView() {
		paint1 = new Paint();
		paint1.setColor(Color.RED);
		paint1.setAntiAlias(true);
		paint2 = new Paint();
		paint2.setColor(Color.BLUE);
		paint2.setTextSize(36);

		isUserRadius = false;
		isUserBitmap = false;
		angles = new double[] { -0.5, -0.3333333432f, -0.1666666658f, 0.00f, 0.1666666716f,
				0.3333333432f, 0.50f};
		angleOffset = 30;
		centers = new double[7];
		rectFs = new RectF[7];
	}

	/**
	 * Bad values are only logged, not rejected. Angles are spread evenly around zero: angleOffset
	 * 30 and visibleNumber 5 give -60 to 60 degrees, stored as -1/3 to 1/3. isUserRadius stops
	 * onLayout from replacing these sizes.
	 */
	public void setShowStyle(double angleOffset, int Resolution_Size, int Radius_Circle,
			int visibleNumber, int Far_Distance) {
		if (angleOffset <= 0 || angleOffset > 90 || Resolution_Size <= 0 || Radius_Circle <= 0
				|| visibleNumber <= 0 || Far_Distance <= 0) {
			Log.e("zhao111", "parameter error");
		}
		try {
			isUserRadius = true;

			this.angleOffset = angleOffset;
			this.Resolution_Size = Resolution_Size;
			this.Radius_Circle = Radius_Circle;
			this.visibleNumber = visibleNumber;
			this.Far_Distance = Far_Distance;

			angles = new double[this.visibleNumber];
			double start_Angle = -angleOffset * (this.visibleNumber - 1) / 2;
			for (int i = 0; i < this.visibleNumber; i++) {
				angles[i] = (start_Angle + i * angleOffset) / 180;
			}
			centers = new double[this.visibleNumber];
			rectFs = new RectF[this.visibleNumber];
		} catch (Exception e) {
			Log.e("zhao111", "setShowStyle:" + e.getLocalizedMessage());
		}
	}

	/**
	 * currentIndex is the image in the middle slot; a null or empty array falls back to drawing
	 * circles.
	 */
	public void setBitmapList(Bitmap[] bmps, int currentIndex) {
		if (bmps != null && bmps.length > 0) {
			isUserBitmap = true;
			Current_Index = currentIndex;
			images = new Bitmap[bmps.length];
			for (int i = 0; i < bmps.length; i++) {
				images[i] = bmps[i].copy(Bitmap.Config.ARGB_8888, false);
			}

			imagesRect = new Rect[bmps.length];
			for (int i = 0; i < bmps.length; i++) {
				imagesRect[i] = new Rect(0, 0, images[i].getWidth(), images[i].getHeight());
			}
		} else {
			isUserBitmap = false;
			images = null;
			imagesRect = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (!isUserBitmap) {
				for (int i = 0; i < angles.length; i++) {
					canvas.drawArc(rectFs[i], 0, 360, true, paint1);
					canvas.drawText("" + i, rectFs[i].left, rectFs[i].top, paint2);
				}
			} else {
				for (int i = 0; i < angles.length; i++) {
					// Java's % keeps the sign, so the length is added before wrapping. With index
					// 0, 7 slots and 3 images, slot 1 gives (0-3+1)%3 = -2, then +3 → 1.
					int ii = ((Current_Index - angles.length / 2 + i) % images.length + images.length)
							% images.length;
					// Slots lying wholly above or below the view are skipped.
					if (rectFs[i].bottom > 0 && rectFs[i].top < getHeight()) {
						canvas.drawBitmap(images[ii], imagesRect[ii], rectFs[i], paint1);
					}
				}
			}
		} catch (Exception e) {
			Log.e("zhao111", e.toString());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("zhao111", "----onLayout:" + changed + left + top + right + bottom);
		if (!isUserRadius) {
			// Defaults when setShowStyle was not called: a 700 px width gives radius 280 and
			// half-size 50; images shrink to nothing at the sides, 90 degrees away.
			Radius_Circle = 2 * (right - left) / 5; // 缩略图移动轨迹所在圆半径
			Resolution_Size = (right - left) / 14; // 缩略图最大尺寸
			Far_Distance = Radius_Circle;
		}
		// The slots are placed once the size is known, so the disc shows before the first drag.
		setOffset(lastDelta);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("zhao111", "----onMeasure:" + widthMeasureSpec + heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i("zhao111", "----onSizeChanged:" + w + h + oldw + oldh);
	}

	/**
	 * The centre is height/2 + R·sin of the angle, and R(1−cos) is the depth from the front, which
	 * shrinks the half-size linearly to zero at Far_Distance. At width 700, a slot at 30 degrees
	 * sits 140 px below the middle, with a half-size of about 43.
	 */
	private void measureLocations(double angleDelta) {
		for (int i = 0; i < angles.length; i++) {
			centers[i] = getHeight() / 2.0f + Radius_Circle
					* Math.sin((double) ((angles[i] + angleDelta) * Math.PI));
			double length = Radius_Circle - Radius_Circle
					* Math.cos((double) ((angles[i] + angleDelta) * Math.PI));
			double xsize = (Far_Distance - length) * Resolution_Size / Far_Distance;
			if (xsize <= 0) {
				xsize = 0;
			}
			rectFs[i] = new RectF();
			rectFs[i].left = (float) (getWidth() / 2.0f - xsize);
			rectFs[i].top = (float) (centers[i] - xsize);
			rectFs[i].right = (float) (getWidth() / 2.0f + xsize);
			rectFs[i].bottom = (float) (centers[i] + xsize);
		}

		invalidate();
	}

	public void setOffset(double delta) {
		lastDelta = delta;
		// delta is in slot steps: angleOffset 30 and delta 0.5 turn the wheel 15 degrees, which is
		// 1/12 of a half-turn.
		double angleDelta = angleOffset * delta / 180;
		measureLocations(angleDelta);
	}

	/**
	 * targetDelta is the index change, and the wheel moves the opposite way to reach it: from 0.7
	 * it heads towards +1 in steps of 0.03, then Current_Index drops by one. Without fly, offsets
	 * above -0.6 up to 0.6 snap back to 0.
	 */
	public void setTarget(boolean fly) {
		if (fly) {
			if (lastDelta > 0) {
				targetDelta = -1;
				flyDelta = (1 - lastDelta) / FLY_MAX_NUM;
			} else if (lastDelta < 0) {
				targetDelta = 1;
				flyDelta = -(lastDelta + 1) / FLY_MAX_NUM;
			}
		} else {
			if (lastDelta > 0.6) {
				targetDelta = -1;
				flyDelta = (1 - lastDelta) / FLY_MAX_NUM;
			} else if (lastDelta > -0.6) {
				targetDelta = 0;
				flyDelta = -lastDelta / FLY_MAX_NUM;
			} else if (lastDelta <= -0.6) {
				targetDelta = 1;
				flyDelta = -(lastDelta + 1) / FLY_MAX_NUM;
			}
		}

		// A fly still stepping gives way to this one, so only one chain moves the disc.
		handler.removeMessages(MSG_FLY);
		flyCount = 0;
		startFly();
	}

	/**
	 * Steps 1 to 9 redraw at lastDelta + k·flyDelta and leave lastDelta unchanged. The tenth step
	 * applies targetDelta and needs images to be set, since the wrap uses images.length.
	 */
	private void startFly() {
		flyCount += 1;
		if (flyCount < FLY_MAX_NUM) {
			measureLocations((lastDelta + (flyCount * flyDelta)) * angleOffset / 180);
			handler.sendEmptyMessageDelayed(MSG_FLY, 10);
		} else {
			Current_Index = Current_Index + (int) (targetDelta);
			// Wraps to a non-negative index: index 0 moving by -1 over 5 images gives (−1+5)%5 =
			// 4.
			Current_Index = (Current_Index + images.length) % images.length;
			measureLocations(0);
			flyCount = 0;
			lastDelta = 0;
		}
	}
}
