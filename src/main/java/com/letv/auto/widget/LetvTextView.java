/*
 * Settings row with a title, a text value and an optional image value, filled from XML attributes,
 * that forwards clicks to an OnSelectListener. The constructor keeps the attribute values in
 * temporary fields and inflates the layout; onFinishInflate binds the children and applies those
 * values, so setters depend on that having run.
 */
package com.letv.auto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.auto.res.R;

public class LetvTextView extends LinearLayout implements View.OnClickListener{
	private TextView mTitle;
	private TextView mContent;
	private ImageView mContentImg;
	/**
	 * The temporary fields hold attribute values until the child views exist in onFinishInflate.
	 */
	private String mTempContent;
	private Drawable mTempContentImg;
	private String mTempTitle;
	private LetvTextView.OnSelectListener mListener;

	/**
	 * This is the only constructor, so the row is always built with an AttributeSet.
	 */
	public LetvTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetvTextView);
		mTempTitle = typedArray.getString(R.styleable.LetvTextView_textTitle);
		mTempContent = typedArray.getString(R.styleable.LetvTextView_textContent);
		mTempContentImg = typedArray.getDrawable(R.styleable.LetvTextView_textContentImg);
		typedArray.recycle();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.letv_text_view, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitle = (TextView) findViewById(R.id.tv_title);
		mContent = (TextView) findViewById(R.id.tv_content);
		mContentImg = (ImageView) findViewById(R.id.tv_content_img);
		// Both the inner row and this view send clicks to onClick, and the listener gets whichever
		// view was clicked.
		findViewById(R.id.id_text_view).setOnClickListener(this);
		mTitle.setText(mTempTitle);
		mContent.setText(mTempContent);
		mContentImg.setImageDrawable(mTempContentImg);
		setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if (mListener != null) {
			mListener.viewClick(view);
		}
	}

	public interface OnSelectListener {
		public void viewClick(View view);
	}

	public void setOnViewClickListener(OnSelectListener listener) {
		this.mListener = listener;
	}

	public void setContent(String content) {
		// Non-empty text hides the image and shows the text. Empty or null text makes the text
		// INVISIBLE, keeping its space and old content, and leaves the image as it was.
		if (!TextUtils.isEmpty(content)) {
			mContentImg.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(content);
		} else {
			mContent.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setContentColor(int color) {
		mContent.setTextColor(color);
	}

	public void setContentImg(Drawable drawable) {
		// Shows the image without hiding the text, so both can be visible until setContent is next
		// called with text.
		mContentImg.setVisibility(View.VISIBLE);
		mContentImg.setImageDrawable(drawable);
	}

}
