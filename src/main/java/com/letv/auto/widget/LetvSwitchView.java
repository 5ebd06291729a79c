/*
 * Settings row with a title, an optional icon, an on/off summary and a SwitchButton, configured
 * from XML attributes. The constructor reads the attributes and inflates the layout into itself;
 * onFinishInflate then binds the children, wires listeners and shows the initial state, so setters
 * that touch child views depend on that having run. mChecked is the source of truth: a row click
 * and a switch toggle both route into setChecked, which refreshes the summary and switch and
 * notifies the listener only when the value actually changes.
 */
package com.letv.auto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.letv.auto.res.R;

/**
 * Simple Letv Switch View
 */
public class LetvSwitchView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final boolean VERBOSE = false;
	public static final String TAG = "LetvSwitchView";

	private CharSequence mTitle;
	private CharSequence mSummaryOn;
	private CharSequence mSummaryOff;
	boolean mChecked;
	private boolean mClickItemFlag;
	private LetvSwitchView.OnSwitchChangeListener mListener;
	private TextView mTitleView;
	private TextView mSummaryView;
	private ImageView mIconView;
	private int mIconRes;
	private SwitchButton mSwitch;
	/**
	 * When true, the switch is hidden and row clicks leave the state unchanged.
	 */
	private boolean mHideSwitch;
	public LetvSwitchView(Context context) {
		this(context, null);
	}

	public LetvSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetvSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetvSwitchView);
		mTitle = typedArray.getString(R.styleable.LetvSwitchView_switchTitle);
		// A result of 0 means no icon attribute was given, and the icon view is later hidden.
		mIconRes = typedArray.getResourceId(R.styleable.LetvSwitchView_switchIcon, 0);
		mSummaryOff = typedArray.getString(R.styleable.LetvSwitchView_summaryOff);
		mSummaryOn = typedArray.getString(R.styleable.LetvSwitchView_summaryOn);
		mHideSwitch = typedArray.getBoolean(R.styleable.LetvSwitchView_hindSwitch, false);
		// Recycled only after every attribute has been read; reading it afterwards is not allowed.
		typedArray.recycle();
		LayoutInflater.from(context).inflate(R.layout.letv_switch_view, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleView = (TextView) findViewById(R.id.title);
		mSummaryView = (TextView) findViewById(R.id.summary);
		mIconView = (ImageView) findViewById(R.id.icon);
		mSwitch = (SwitchButton) findViewById(R.id.id_switch);
		// Wired before updateValues runs, so the initial mSwitch.setChecked call re-enters
		// onCheckedChanged with the same value, and the equality guard in setChecked stops it
		// there.
		mSwitch.setOnCheckedChangeListener(this);
		findViewById(R.id.id_ll_switch).setOnClickListener(this);
		mTitleView.setText(mTitle);
		if(mIconRes == 0){
			mIconView.setVisibility(View.GONE);
		}else{
			mIconView.setImageResource(mIconRes);
		}
		if(mHideSwitch) {
			mSwitch.setVisibility(GONE);
		}
		updateValues();
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		mListener = listener;
	}

	public LetvSwitchView.OnSwitchChangeListener getOnSwitchChangeListener() {
		return mListener;
	}

	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	public void setChecked(boolean checked, boolean isSlideButton) {
		// This guard breaks the loop in which updateValues sets the switch, the switch fires
		// onCheckedChanged, and that calls setChecked again with the same value.
		if (this.mChecked != checked) {
			this.mChecked = checked;
			if (isSlideButton) {
				slideButton();
			} else {
				updateValues();
			}

			if(mListener != null) {
				// The listener receives the inner SwitchButton, not this row.
				mListener.onSwitchChange(mSwitch, checked);
			}
		}
	}

	public boolean isChecked() {
		return this.mChecked;
	}

	public void setTitle(CharSequence title) {
		this.mTitle = title;
		mTitleView.setText(mTitle);
		// Also re-applies the summary and switch state, though only the title changed.
		updateValues();
	}

	public void setSummaryOn(CharSequence summary) {
		this.mSummaryOn = summary;
		// The summary is refreshed only when it is the one currently shown; the off summary is
		// handled the same way below.
		if (isChecked()) {
			updateValues();
		}
	}

	public void setSummaryOn(int summaryResId) {
		setSummaryOn(getContext().getString(summaryResId));
	}

	public void setSummaryOff(CharSequence summary) {
		this.mSummaryOff = summary;
		if (!isChecked()) {
			updateValues();
		}
	}

	public void setSummaryOff(int summaryResId) {
		setSummaryOff(getContext().getString(summaryResId));
	}

	public void onClick(View view){
		if(!mHideSwitch){
			// Row clicks animate the switch through slideButton instead of snapping it.
			setChecked(!isChecked(), true);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setChecked(isChecked);
	}

	private void updateValues() {
		if (isChecked()) {
			mSummaryView.setText(mSummaryOn);
			mSwitch.setChecked(isChecked());
		} else {
			mSummaryView.setText(mSummaryOff);
			mSwitch.setChecked(isChecked());
		}
		// The summary is shown only when both texts are set; if either is null it is hidden, even
		// in the state whose text exists.
		if(mSummaryOn != null && mSummaryOff != null) {
			mSummaryView.setVisibility(View.VISIBLE);
		}else {
			mSummaryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors updateValues, but moves the switch with slideToChecked instead of setChecked.
	 */
	private void slideButton() {
		if (isChecked()) {
			mSummaryView.setText(mSummaryOn);
			mSwitch.slideToChecked(isChecked());
		} else {
			mSummaryView.setText(mSummaryOff);
			mSwitch.slideToChecked(isChecked());
		}
		if(mSummaryOn != null && mSummaryOff != null) {
			mSummaryView.setVisibility(View.VISIBLE);
		}else {
			mSummaryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Interface definition for a callback to be invoked when the checked state
	 * is changed.
	 */
	public interface OnSwitchChangeListener {
		/**
		 * Called when the checked state of the switch has changed.
		 *
		 * @param switchView
		 *            The switch button whose state has changed.
		 * @param isChecked
		 *            The new checked state of switchView.
		 */
		void onSwitchChange(View switchView, boolean isChecked);
	}

}
