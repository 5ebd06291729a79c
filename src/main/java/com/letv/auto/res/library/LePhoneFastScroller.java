/*
 * Turns touches on an alphabet strip into list jumps. The vertical touch position picks one of the
 * ALPHABET letters, a per-letter table maps that letter to a section of the list adapter's
 * SectionIndexer, and the list scrolls to that section's first position. While a finger is down,
 * an optional preview TextView fades in showing the letter, and a list view tagged with the
 * letter's string is recoloured. setListView must come after the list has its adapter, because it
 * reads the sections at once; onSectionsChanged makes the next touch rebuild the table.
 */
package com.letv.auto.res.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Represents a fast scroller, which shows an alphabet list and a preview text.
 */
public class LePhoneFastScroller extends ImageView {

	public LePhoneFastScroller(Context context) {
		super(context);
	}

	public LePhoneFastScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LePhoneFastScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	private static final String TAG = "LePhoneFastScroller";

	private static final boolean DEBUG = true;

	private static final long DURATION_FADE_IN = 150L;
	private static final long DURATION_FADE_OUT = 300L;

	/**
	 * 27 letters: the strip's height is split into this many equal bands, top to bottom.
	 */
	public static char[] ALPHABET = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
			'#'};

	private StickyListHeadersListView mList;
	private TextView mPreview;

	private AnimatorSet mPreviewAnimation;
	private boolean mShowingPreview;
	/**
	 * For each ALPHABET slot, the index into the adapter's sections array, or -1 when no section
	 * has that letter.
	 */
	private int[] mAlphabetIndex;
	private SectionIndexer mSectionIndexer;
	/**
	 * The view currently shown in the selected colour, restored by clearLetter on the next down or
	 * move event.
	 */
	private TextView mLetterView;
	private int mLetterDefaultColor;
	private int mLetterSelectedColor;



	public final void setListView(StickyListHeadersListView list) {
		mList = list;
		getSectionsFromIndexer();
	}

	/**
	 * The preview starts fully transparent but VISIBLE, so only its alpha is animated afterwards.
	 */
	public final void setPreviewTextView(TextView textView) {
		mPreview = textView;
	    mPreview.setAlpha(0f);
		mPreview.setVisibility(VISIBLE);
		mShowingPreview = false;
	}

	public final void setLetterViewColor(int letterDefaultColor, int letterSelectedColor){
		mLetterDefaultColor = letterDefaultColor;
		mLetterSelectedColor = letterSelectedColor;
	}
	
	/**
	 * Dropping the indexer makes the next ACTION_DOWN or ACTION_MOVE call getSectionsFromIndexer
	 * again and rebuild mAlphabetIndex.
	 */
	public void onSectionsChanged() {
		if (DEBUG) {
			Log.d(TAG, "onSectionsChanged()");
		}

		mSectionIndexer = null;
	}

	/**
	 * The adapter's getSections() must return a Character[]; any other array type fails the cast.
	 * Example: sections ['A','C','#'] give slot 0 = 0, slot 2 = 1, slot 26 = 2 and -1 everywhere
	 * else. If two sections share a letter, the later index wins.
	 */
	private void getSectionsFromIndexer() {
		if (DEBUG) {
			Log.d(TAG, "getSectionsFromIndexer(), ENTER");
		}

		mSectionIndexer = null;

		Adapter adapter = mList.getAdapter();
		if (adapter instanceof SectionIndexer) {
			mSectionIndexer = (SectionIndexer) adapter;
			Character[] sections = (Character[])mSectionIndexer.getSections();
			if (DEBUG) {
				Log.d(TAG, "sections[]=" + Arrays.toString(sections));
			}
			// The array is allocated before fillAlphabetIndex, which skips a null array, so every
			// slot starts at -1 rather than 0.
			mAlphabetIndex = new int[ALPHABET.length];
			fillAlphabetIndex();
			int sectionLen = sections.length;
			for(int index = 0; index < sectionLen; index++){
				char charSection = sections[index];
				int charIndex = findAlphabetIndex(charSection);
				if(charIndex != -1){
					mAlphabetIndex[charIndex] = index;
				}
			}
			if(DEBUG){
				Log.d(TAG, "mAlphabetIndex[]="+Arrays.toString(mAlphabetIndex));
			}
		} else {
			mAlphabetIndex = null;
		}
	}

	private void fillAlphabetIndex(){
		if(mAlphabetIndex!=null){
			for(int index=0,size=mAlphabetIndex.length;index<size;index++){
				mAlphabetIndex[index] = -1;
			}
		}
	}

	/**
	 * Linear search over ALPHABET; returns -1 for characters outside it, such as lower-case
	 * letters.
	 */
	private int findAlphabetIndex(char searchChar){
		int index = -1;
		for(int i=0,len=ALPHABET.length;i<len;i++ ){
			if(ALPHABET[i] == searchChar){
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (DEBUG) {
			Log.d(TAG, "onTouchEvent(), me=" + me);
		}

		float y = me.getY();
		// calc item selected
		final int selectedIndex = constrain((int) (y / getHeight() * ALPHABET.length), 0, ALPHABET.length - 1);
		if (DEBUG) {
			Log.d(TAG, "selectedIndex = " + selectedIndex + ", char="
					+ ALPHABET[selectedIndex]);
		}

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The previous highlight is reset first, so at most one letter view is coloured at a
			// time.
			clearLetter();
			if (mSectionIndexer == null) {
				getSectionsFromIndexer();
			}
			if (mSectionIndexer != null) {
				// A letter with no section leaves the preview and the list as they are.
				int exactSection = mAlphabetIndex[selectedIndex];
				if(exactSection != -1){
					String szText = String.valueOf(ALPHABET[selectedIndex]);
					updatePreview(szText);
					int position = mSectionIndexer.getPositionForSection(exactSection);
					if(position != -1){
						// findViewWithTag only searches views currently attached to the list, so
						// the header for this letter is recoloured only when it is on screen.
						View sectionTextView = mList.findViewWithTag(String.valueOf(ALPHABET[selectedIndex]));
						if(sectionTextView instanceof TextView){
							mLetterView = (TextView)sectionTextView;
							mLetterView.setTextColor(mLetterSelectedColor);
						}
						mList.setSelection(position);
					}

				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updatePreview(null);
			break;
		}

		// Every event is consumed, so ACTION_UP and ACTION_CANCEL also reach this view and hide
		// the preview.
		return true;
	}

	/**
	 * A null text hides the preview. mShowingPreview keeps repeated move events from restarting
	 * the same fade.
	 */
	private void updatePreview(String text) {
		if (mPreview != null) {
			if (text != null) {
				mPreview.setText(text);
				if (!mShowingPreview) {
					transitionToVisible();
				}
			} else {
				if (mShowingPreview) {
					transitionToHidden();
				}
			}
		}
	}

	private void clearLetter(){
		if(mLetterView!=null){
			mLetterView.setTextColor(mLetterDefaultColor);
			mLetterView = null;
		}
	}
	private void transitionToVisible() {
		// Cancelling the running fade stops a fade-out and this fade-in from animating alpha at
		// the same time; the fade starts from the current alpha.
		if (mPreviewAnimation != null) {
			mPreviewAnimation.cancel();
		}

		Animator fadeIn = ObjectAnimator.ofFloat(mPreview, View.ALPHA, 1f).setDuration(DURATION_FADE_IN);
		mPreviewAnimation = new AnimatorSet();
		mPreviewAnimation.play(fadeIn);
		mPreviewAnimation.start();

		mShowingPreview = true;
	}

	private void transitionToHidden() {
		if (mPreviewAnimation != null) {
			mPreviewAnimation.cancel();
		}

		Animator fadeOut = ObjectAnimator.ofFloat(mPreview, View.ALPHA, 0f).setDuration(DURATION_FADE_OUT);
		mPreviewAnimation = new AnimatorSet();
		mPreviewAnimation.play(fadeOut);
		mPreviewAnimation.start();

		mShowingPreview = false;
	}

	/**
	 * Clamps amount into [low, high]; for example constrain(30, 0, 26) returns 26.
	 */
	public static int constrain(int amount, int low, int high) {
		return amount < low ? low : (amount > high ? high : amount);
	}
}
