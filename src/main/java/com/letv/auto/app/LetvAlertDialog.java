/*
 * An AlertDialog shown as a full-width sheet at the bottom of the screen, with the Letv light
 * dialog theme. Its Builder only records a message, a custom view and up to two button texts with
 * their listeners. create then applies only the parts that were set to a new dialog. Window
 * placement is set in show, so every show lays the dialog out the same way.
 */
package com.letv.auto.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.letv.auto.res.R;

/**
 * An alert dialog in the Letv style: shown at the bottom, full width, with a message or a view
 * and up to two buttons.
 */
public class LetvAlertDialog extends AlertDialog {

	protected LetvAlertDialog(Context context) {
		// Touching outside the dialog does not dismiss it; only the buttons, or a cancel such as
		// back, close it.
		super(context, R.style.Theme_Letv_Light_Dialog);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		final Window window = getWindow();
		// The window's own attribute object is changed in place and passed back before super.show,
		// so the first layout is already full width and bottom-aligned.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(params);
		super.show();
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			// The resource is resolved immediately through the builder's context, so the text is
			// fixed when this is called, not when create runs.
			return setMessage(mContext.getText(messageId));
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		/**
		 * Only non-null parts are applied, and a later setter call replaces an earlier one; a
		 * message and a view may both be set.
		 */
		public LetvAlertDialog create() {
			LetvAlertDialog dialog = new LetvAlertDialog(mContext);
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			if (mPositiveText != null) {
				// The listener may be null; an AlertDialog button still dismisses the dialog when
				// clicked.
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			return dialog;
		}
	}
}
