package com.ralterel.leting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial of images side by side on a circle seen from above: the slot in the middle is the
 * largest, its neighbours shrink with their distance. setOffset turns the dial by slot spacings
 * (1.0 = one slot to the right), setTarget lets it settle on a slot.
 */
public class DialView extends View {
	private double angleOffset = 30; // degrees between two slots
	private int size = 40; // half the width of the middle image
	private int radius = 200;
	private int visibleNumber = 5;
	private int farDistance = 200; // images this far behind the middle one are not drawn
	private float ratio = 1.0f; // how far the slots sink towards the sides, against the radius

	private Bitmap[] images;
	private int currentIndex;
	private float offset;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setShowStyle(double angleOffset, int size, int radius, int visibleNumber, int farDistance, float ratio) {
		this.angleOffset = angleOffset;
		this.size = size;
		this.radius = radius;
		this.visibleNumber = visibleNumber;
		this.farDistance = farDistance;
		this.ratio = ratio;
		invalidate();
	}

	public void setBitmapList(Bitmap[] bmps, int currentIndex) {
		images = bmps;
		this.currentIndex = currentIndex;
		invalidate();
	}

	public void setOffset(float offset) {
		this.offset = offset;
		invalidate();
	}

	/** fly: go on to the next slot on the side turned to; else settle on the nearest slot. */
	public void setTarget(boolean fly) {
		final int steps = fly ? (int) Math.signum(offset) : Math.round(offset);
		ValueAnimator animator = ValueAnimator.ofFloat(offset, steps).setDuration(100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (images != null) {
					currentIndex = ((currentIndex - steps) % images.length + images.length) % images.length;
				}
				setOffset(0);
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int turned = (int) Math.floor(offset);
		float part = offset - turned;
		for (int i = -visibleNumber / 2 - 1; i <= visibleNumber / 2 + 1; i++) {
			double angle = Math.toRadians((i + part) * angleOffset);
			double depth = radius - radius * Math.cos(angle);
			double half = (farDistance - depth) * size / farDistance;
			if (Math.abs(angle) >= Math.PI / 2 || half <= 0) {
				continue;
			}
			float x = (float) (getWidth() / 2.0 + radius * Math.sin(angle));
			float y = (float) (getHeight() / 2.0 + ratio * depth);
			rect.set((float) (x - half), (float) (y - half), (float) (x + half), (float) (y + half));
			if (images == null || images.length == 0) {
				canvas.drawOval(rect, paint);
			} else {
				int n = images.length;
				canvas.drawBitmap(images[((currentIndex - turned + i) % n + n) % n], null, rect, paint);
			}
		}
	}
}
