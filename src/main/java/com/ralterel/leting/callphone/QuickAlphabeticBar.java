/*
 * A vertical A-Z index drawn as 27 evenly spaced rows, with "#" last to match the contact sort
 * order. A touch maps its y position to a row. While the finger is down, the toast view shows that
 * letter and the list jumps to the position that alphaIndexer gives for it. The caller must supply
 * the toast view, the list and the index map, and the bar skips any of them that is missing.
 */
package com.ralterel.leting.callphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The contacts tab's A-Z bar: touching a letter shows it in the toast view and moves the list to
 * the first contact of that letter.
 */
public class QuickAlphabeticBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView toastView;
    private ListView listView;
    /**
     * Maps each letter to the list position of its first contact; letters missing from the map do
     * not move the list.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Zero means the bar's own height is used.
     */
    private int height;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void init(TextView toastView) {
        this.toastView = toastView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /** The height the letters are spread over, in pixels. */
    public void setHeight(int height) {
        this.height = height;
        invalidate();
    }

    private float rowHeight() {
        // Example: a height of 540 gives 540 / 27 = 20 pixels per letter.
        return (float) (height > 0 ? height : getHeight()) / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        paint.setTextSize(row * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // The text size is 80% of a row and the baseline sits 0.8 of the way down each row, so
            // the letters stay inside their own rows.
            canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        // Example: y = 250 with 20-pixel rows gives index 12, "M". Out-of-range indexes are
        // clamped on the next line, so touches above or below the bar select "A" or "#".
        int index = row > 0 ? (int) (event.getY() / row) : 0;
        String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
        // Lifting the finger only hides the toast; the list stays where the last move put it.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (toastView != null) {
                toastView.setVisibility(View.GONE);
            }
            return true;
        }
        if (toastView != null) {
            toastView.setText(letter);
            toastView.setVisibility(View.VISIBLE);
        }
        if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(letter)) {
            listView.setSelection(alphaIndexer.get(letter));
        }
        // The touch is always consumed so that the bar keeps receiving the move events of the same
        // gesture.
        return true;
    }
}
