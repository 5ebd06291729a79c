/*
 * Draws a microphone graphic with a level bar and, while listening, a circle that grows and fades
 * behind it. A Handler message with code 99 advances a tick counter every 75 ms, derives radius
 * and alpha from it, and invalidates the view. The message reschedules itself only while
 * listening; setListening and the window becoming visible restart it. setBitmap supplies the
 * images, setProgress crops the bar from the progress image, and onLayout centres the background
 * and places the bar.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MicView extends View {
	
	private Paint paint;
	/**
	 * Radius added per tick, computed in onLayout.
	 */
	private float delta;
	private float radius;
	private int alpha;
	/**
	 * Tick counter that runs up to MAX_COUNT and is reset after passing it.
	 */
	private int count;
	private float w,h;
	private int intervalMilSecond;
	private boolean isListening;
	
	private Bitmap bgBitmap;
	private Bitmap progressBitmap;
	private Bitmap barBitmap;
	private float barX,barY;
	private float bgX,bgY;
	private static final int MAX_COUNT = 20;
	
	public MicView(Context context) {
		super(context);
		initView();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Removing pending 99 messages before sending a new one keeps a single chain of ticks.
		handler.removeMessages(99);
		if (visibility == View.VISIBLE) {
			handler.sendEmptyMessage(99);
		}
	}

	public MicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MicView(Context context, AttributeSet attrs) {
		// initView runs twice here; the second call clears the pending message, so there is
		// still only one chain.
		this(context, attrs, 0);
		initView();
	}
	
	private void initView() {
		try {
			paint = new Paint();
			paint.setColor(0xffffff00);
			alpha = 50;
			intervalMilSecond = 75;
			handler.removeMessages(99);
			handler.sendEmptyMessage(99);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBitmap(Bitmap bg,Bitmap progress) {
		try {
			bgBitmap = Bitmap.createBitmap(bg);
			progressBitmap = Bitmap.createBitmap(progress);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: progress 30 with a 200 px image inverts to 70, so rows 140 to 199 are kept and the
	 * bar is 60 px tall. At 0 the crop height is zero, which createBitmap rejects; the exception
	 * is caught and the previous bar stays.
	 */
	public void setProgress(int progress) {
		if (progress <= 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		progress = 100 - progress;
		try {
			final int pHeight = progressBitmap.getHeight();
			progress = progress * pHeight / 100;
			barBitmap = Bitmap.createBitmap(progressBitmap, 0, progress, progressBitmap.getWidth(), progressBitmap.getHeight() - progress);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListening(boolean running) {
		isListening = running;
		if (isListening) {
			handler.removeMessages(99);
			handler.sendEmptyMessage(99);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (radius > 0 && isListening) {
				paint.setAlpha(alpha);
				canvas.drawCircle(getMeasuredWidth()/2.0f, getMeasuredHeight()/2.0f, radius, paint);
			}
			if (bgBitmap != null) {
				paint.setAlpha(255);
				canvas.drawBitmap(bgBitmap, bgX, bgY, paint);
			}
			if (barBitmap != null && isListening) {
				paint.setAlpha(255);
				// The bar's bottom edge sits at barY, so a taller bar grows upward.
				canvas.drawBitmap(barBitmap, barX, barY-barBitmap.getHeight(), paint);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		try {
			w = right - left;
			h = bottom - top;

			// Example: a 200 by 300 view gives delta 5, so the circle reaches radius 100, half the
			// smaller side, at tick 20.
			delta = (w<h?w:h) / 2.0f / MAX_COUNT;
			if (bgBitmap != null) {
				bgX = (w-bgBitmap.getWidth())/2.0f;
				bgY = (h-bgBitmap.getHeight())/2.0f;
				
				if (progressBitmap != null) {
					// position of the level bar relative to the background image
					barX = bgX + bgBitmap.getWidth()*0.4301676f - 2;
					barY = bgY + bgBitmap.getHeight()*0.5977654f + 3;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created as a field initializer, so it exists before the constructor bodies call initView. A
	 * Handler built without a Looper binds to the creating thread's looper.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				count ++;
				// Alpha holds at 50 for ticks 1 to 9, then falls by 5 per tick to 0 at tick 20;
				// tick 21 resets count to 0, so the next draw has radius 0 and no circle.
				if (count < 10) {
					alpha = 50;
				}else if (count <= MAX_COUNT) {
					alpha = 50 - 5 * (count-10);
				}else {
					count = 0;
				}
				// Rescheduled only while listening; once isListening is false, the chain stops
				// after this tick.
				if (isListening) {
					sendEmptyMessageDelayed(99, intervalMilSecond);
				}
				radius = delta * count;
				invalidate();
			}
		}
	};
	
}
