/*
 * Shows a short text banner inside a ViewGroup of an Activity. build stores the text, effect,
 * target group id and Configuration. show makes a TextView styled from the Configuration, adds it
 * at the group's full width and starts the enter effect. After the enter time plus display time it
 * runs the leave effect, whose end removes the banner. Each show call adds a new banner.
 */
package com.ralterel.leting.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text banner shown at the top of a ViewGroup of the screen: it enters with its Effects, stays
 * for the display duration of its Configuration, leaves and is removed.
 */
public class NiftyNotificationView {
	private final Activity activity;
	private final CharSequence text;
	private final Effects effect;
	private final int viewGroupId;
	private final Configuration cfg;
	private View.OnClickListener listener;

	private NiftyNotificationView(Activity activity, CharSequence text, Effects effect, int viewGroupId, Configuration cfg) {
		this.activity = activity;
		this.text = text;
		this.effect = effect;
		this.viewGroupId = viewGroupId;
		this.cfg = cfg;
	}

	public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect, int viewGroupId, Configuration cfg) {
		return new NiftyNotificationView(activity, text, effect, viewGroupId, cfg);
	}

	public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		// The group must be in the activity's current layout; otherwise findViewById returns null
		// and addView below throws.
		final ViewGroup group = (ViewGroup) activity.findViewById(viewGroupId);
		final TextView banner = new TextView(activity);
		banner.setText(text);
		banner.setBackgroundColor(Color.parseColor(cfg.backgroundColor));
		banner.setTextColor(Color.parseColor(cfg.textColor));
		banner.setPadding(cfg.textPadding, cfg.textPadding, cfg.textPadding, cfg.textPadding);
		banner.setMaxLines(cfg.textLines);
		banner.setGravity(cfg.textGravity);
		banner.setOnClickListener(listener);
		// Layout params are set before effect.in, which reads their height for the starting
		// offset.
		group.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cfg.viewHeight));
		effect.in(banner, cfg.animDuration);
		// The delay counts from the start of the enter animation, so the banner stays fully shown
		// for displayDuration.
		banner.postDelayed(new Runnable() {
			@Override
			public void run() {
				effect.out(banner, cfg.animDuration, new Runnable() {
					@Override
					public void run() {
						group.removeView(banner);
					}
				});
			}
		}, cfg.animDuration + cfg.displayDuration);
	}
}
