/*
 * Animates a filled circle centered in the view that steps outward and fades while listening is
 * on. A Handler tick (message 99) advances count, derives alpha and radius from it and
 * invalidates; onLayout supplies the per-step growth, and onDraw paints the result.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class SprdView extends View {

	private Paint paint;
	private int color; // 背景颜色
	private float baseRadius; //内环半径
	private static final int MAX_COUNT = 15; // 扩散次数
	private float delta; // 增量
	private float radius; // 半径
	private float w;
	private float h;
	private int count;
	private int alpha;
	private boolean isListening;
	private int intervalMilSecond;
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 99) {
				count ++;
				// count cycles 0..15; after a wrap the next tick waits 500 ms instead of the usual
				// interval.
				count = count > MAX_COUNT ? 0 : count;	
				if(isListening) {
					sendEmptyMessageDelayed(99, count==0?500:intervalMilSecond);
				} else {
					// With listening off no tick is queued, so the loop stops until
					// setListening(true) or the window turns visible.
					count = 0;
				}
				// Alpha falls 75, 70, ... to 0 at count 15, so the outermost ring is fully
				// transparent.
				alpha = 75-count*5;
				radius = baseRadius+delta*count;
				invalidate();
			}
		};
	};
	
	public SprdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int vis) {
		super.onWindowVisibilityChanged(vis);
		// Clearing pending ticks first keeps a single loop running.
		handler.removeMessages(99);
		if(vis==View.VISIBLE){
			handler.sendEmptyMessage(99);
		}
	}

	public SprdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView();
	}

	public SprdView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		try {
			paint = new Paint();
			color = 0xFFFFFF00;
			paint.setColor(color);
			alpha = 75;
			intervalMilSecond = 100;
			handler.removeMessages(99);
			handler.sendEmptyMessage(99);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBaseRadius(int radius){
		this.baseRadius = radius;
	}
	
	public void setColor(int color){
		this.color = color;
		paint.setColor(this.color);
	}
	
	public void setListening(boolean running){
		this.isListening = running;
		if(isListening){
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
				canvas.drawCircle(getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F, radius, paint);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		try {
			w = right - left;
			h = bottom - top;
			float base = w < h ? w : h;
			base = base/2;
			base = base - this.baseRadius;
			// Example: 200 by 300 with baseRadius 40 gives base 100 - 40 = 60 and delta 4, so
			// count 15 reaches radius 100, half the shorter side.
			delta = base / MAX_COUNT;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
