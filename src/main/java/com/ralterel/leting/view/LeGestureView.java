/*
 * Swallows every touch, so the children never get one, and reports it two ways. onTouchEvent
 * itself sends down, each move, and up or cancel to the listener. It then passes the same event to
 * a GestureDetector, whose callbacks report taps, double taps, long presses and flings. Both paths
 * share one orientation rule and make no listener call while no listener is set.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that takes every touch over its children and reports it as gestures to its
 * LeGestureListener: taps, double taps, long presses, drags and flings (one or two fingers).
 */
public class LeGestureView extends FrameLayout {
    public static final int RIGHT = 10, LEFT = 11, UP = 12, DOWN = 13;

    private LeGestureListener listener;
    private final GestureDetector detector;
    private float downX, downY;

    public LeGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onClick(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleClick(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.onLongClick(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Without the start event no direction can be worked out, so such a fling is
                // dropped.
                if (listener != null && e1 != null) {
                    int orientation = orientation(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                    // Pointers are counted on the last event, and that last event, not the start
                    // one, is what gets passed on.
                    if (e2.getPointerCount() > 1) {
                        listener.onDoubleFingerFling(orientation, e2);
                    } else {
                        listener.onFling(orientation, e1, e2, vx, vy);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The larger axis wins and a tie goes to horizontal: dx 5, dy -40 gives UP, since screen y
     * grows downward; dx 30, dy -30 gives RIGHT.
     */
    private static int orientation(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx > 0 ? RIGHT : LEFT;
        }
        return dy < 0 ? UP : DOWN;
    }

    public void setOnGestureClickListener(LeGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    listener.onDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    // Measured from the down point and signed along the larger axis: a down at
                    // (100,100) followed by a move to (40,120) gives LEFT and -60.
                    listener.onMove(orientation(dx, dy), Math.abs(dx) >= Math.abs(dy) ? dx : dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onUp(event);
                    break;
            }
        }
        // Every event reaches the detector after the listener's own calls, and it is consumed so
        // that the rest of the gesture keeps arriving here.
        detector.onTouchEvent(event);
        return true;
    }
}
