package com.letv.auto.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.auto.res.R;

import java.lang.ref.WeakReference;

/**
 * Bottom-anchored, full-width progress dialog with an optional message and up to two buttons. Text
 * and button setup must come before the first show(), because onCreate reads them only once.
 */
public class LetvProgressDialog extends Dialog {

	private View mProgress;
	private TextView mMessageView;
	private CharSequence mMessage;
	private CharSequence mButtonPositiveText;
	private CharSequence mButtonNegativeText;
	private Drawable mIndeterminateDrawable;
	private boolean mIndeterminate;
	private Button mButtonPositive;
	private Button mButtonNegative;
	private Message mButtonPositiveMessage;
	private Message mButtonNegativeMessage;

	public LetvProgressDialog(Context context) {
		super(context, R.style.Theme_Letv_Light_Dialog);
		setCanceledOnTouchOutside(false);
		this.setIndeterminate(true);
	}

	/**
	 * Display an indeterminate, non-cancellable progress dialog.
	 */
	public static LetvProgressDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, true);
	}

	/**
	 * Display a non-cancellable progress dialog.
	 */
	public static LetvProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		return show(context, title, message, true, false, null);
	}

	/**
	 * Display modal indeterminate progress dialog
	 */
	public static LetvProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, true, cancelable, null);
	}

	/**
	 * Create and display a LetvProgressDialog for an application that is
	 * loading data.
	 */
	public static LetvProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener onCancelListener) {
		LetvProgressDialog dialog = new LetvProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(onCancelListener);
		dialog.show();
		return dialog;
	}

	@Override
	public void show() {
		// Widen up
		final Window window = getWindow();
		// The bottom gravity and full width are applied before the window is shown.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(params);
		
		super.show();
		
		// Widen up!!!
		params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or requesting the feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout comes from the theme attribute letvProgressLayout, defaulting to
		// letv_progress_dialog. It must contain android.R.id.button1 and button2, because
		// setupButtons uses them unchecked.
		TypedArray tp = getContext().obtainStyledAttributes(null,
				R.styleable.LetvProgressView, R.attr.letvProgressLayout, 0);
		View view = inflater.inflate(tp.getResourceId(
				R.styleable.LetvProgress_letvProgressLayout,
				R.layout.letv_progress_dialog), null);
		setContentView(view);
		bindViews(view);
		tp.recycle();
		// Must follow bindViews so that a message set before creation reaches the message view.
		setupContent();
		setupButtons();
	}

	private void bindViews(View view) {
		mProgress = view.findViewById(android.R.id.progress);
		mMessageView = (TextView) view.findViewById(android.R.id.message);
		mButtonPositive = (Button) view.findViewById(android.R.id.button1);
		mButtonNegative = (Button) view.findViewById(android.R.id.button2);
	}

	private void setupContent() {
		setMessage(mMessage);
	}

	/**
	 * Always returns true. A null or empty text hides the button, but its click handler is
	 * attached either way.
	 */
	private boolean setupButtons() {
		mButtonPositive.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButtonPositiveText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mButtonPositiveText);
			mButtonPositive.setVisibility(View.VISIBLE);
		}

		mButtonNegative.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButtonNegativeText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			mButtonNegative.setText(mButtonNegativeText);
			mButtonNegative.setVisibility(View.VISIBLE);
		}

		return true;
	}

	/**
	 * Set the message to display.
	 */
	public void setMessage(CharSequence message) {
		// Before onCreate the message is held and applied by setupContent. After that it goes
		// straight to the view, and mMessage is not updated.
		if (mMessageView != null) {
			mMessageView.setText(message);
		} else {
			mMessage = message;
		}
	}

	/**
	 * @see ProgressBar#setIndeterminateDrawable(Drawable)
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (mProgress != null && mProgress instanceof ProgressBar) {
			((ProgressBar) mProgress).setIndeterminateDrawable(d);
		}
	}

	/**
	 * @see ProgressBar#setIndeterminate(boolean)
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (mProgress != null && mProgress instanceof ProgressBar) {
			((ProgressBar) mProgress).setIndeterminate(indeterminate);
		}
	}

	/**
	 * Message.obtain copies the stored message, so the same template is sent again on every click.
	 * A message built from a listener targets mHandler, so it runs before the dismiss queued after
	 * it.
	 */
	private final View.OnClickListener mButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Message m = null;
			if (v == mButtonPositive && mButtonPositiveMessage != null) {
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v == mButtonNegative && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are
			// executed
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
					LetvProgressDialog.this).sendToTarget();
		}
	};

	/**
	 * Holds the dialog weakly, so mDialog.get() may return null once the dialog is collected. A
	 * listener arrives in msg.obj with what set to the button id. The dismiss message carries the
	 * dialog itself in obj.
	 */
	private static final class ButtonHandler extends Handler {
		// Button clicks have Message.what as the DialogInterface.BUTTON_* constant
		private static final int MSG_DISMISS_DIALOG = 1;

		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}

	/**
	 * Handler() binds to the Looper of the constructing thread, so the dialog must be constructed
	 * on a thread that has one.
	 */
	private Handler mHandler = new ButtonHandler(this);

	private void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, Message msg) {

		// An explicit message takes priority over a listener. Both null leaves the button with no
		// action beyond dismissing.
		if (msg == null && listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {

		case DialogInterface.BUTTON_POSITIVE:
			mButtonPositiveText = text;
			mButtonPositiveMessage = msg;
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			mButtonNegativeText = text;
			mButtonNegativeMessage = msg;
			break;

		// Only BUTTON_POSITIVE and BUTTON_NEGATIVE are accepted.
		default:
			throw new IllegalArgumentException("Button does not exist");
		}

	}

	/**
	 * @param whichButton
	 *            Which button to return.
	 */
	public Button getButton(int whichButton) {
		// Returns null before onCreate has bound the views, and for any other id.
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			return mButtonPositive;

		case DialogInterface.BUTTON_NEGATIVE:
			return mButtonNegative;

		default:
			return null;
		}
	}

	/**
	 * Sets a message to be sent when a button is pressed.
	 * 
	 * @param whichButton
	 *            Which button to set the message for, can be one of
	 *            {@link DialogInterface#BUTTON_POSITIVE} or
	 *            {@link DialogInterface#BUTTON_NEGATIVE}
	 * @param text
	 *            The text to display in the button.
	 * @param msg
	 *            The {@link Message} to be sent when clicked.
	 */
	public void setButton(int whichButton, CharSequence text, Message msg) {
		setButton(whichButton, text, null, msg);
	}

	/**
	 * Sets a listener to be invoked when a button is pressed.
	 * 
	 * @param whichButton
	 *            Which button to set the listener on, can be one of
	 *            {@link DialogInterface#BUTTON_POSITIVE} or
	 *            {@link DialogInterface#BUTTON_NEGATIVE}
	 * @param text
	 *            The text to display in the button.
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(whichButton, text, listener, null);
	}

	/**
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 * 
	 * @param text
	 *            The text to display in the positive button
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener, null);
	}

	/**
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 * 
	 * @param textId
	 *            The resource id of the text to display in the positive button
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(textId),
				listener, null);
	}

	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 * 
	 * @param textId
	 *            The resource id of the text to display in the negative button
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(textId),
				listener, null);
	}

	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 * 
	 * @param text
	 *            The text to display in the negative button
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener, null);
	}

}
