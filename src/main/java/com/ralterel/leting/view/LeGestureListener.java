package com.ralterel.leting.view;

import android.view.MotionEvent;

/**
 * Gestures seen by LeGestureView. Orientations: 10 = to the right, 11 = to the left, 12 = up,
 * 13 = down.
 */
public interface LeGestureListener {
    void onDoubleFingerFling(int orientation, MotionEvent e1);

    void onFling(int orientation, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    void onDoubleClick(MotionEvent e);

    void onDown(MotionEvent event);

    /** A drag in progress: its orientation and the distance moved since the finger went down. */
    void onMove(int direct, float move);

    void onUp(MotionEvent event);

    void notifyDataSetChanged();

    /** A single tap (not the first of a double tap). */
    void onClick(MotionEvent e);

    void onLongClick(MotionEvent e);
}
