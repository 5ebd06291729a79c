/*
 * Runs the sign-in screen. The user and password fields decide whether the sign-in button is
 * enabled. A tap on it, or the keyboard's done action, reads both fields, checks them and the
 * network, then asks LetvApiManager.userLogin to log in. The login callback never touches views:
 * it posts message codes to NativeHandler, created on the main thread in onCreate, which shows or
 * hides the loading dialog, shows timed tips, and closes the screen on success. A failed reply
 * leads to up to three retries with the saved credentials unless the loading dialog was cancelled,
 * so isSigninDialogCancelled and mRetrySignInTime are state shared by the callback and the
 * handler.
 */
package com.letv.auto.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.auto.account.AccountApplication;
import com.letv.auto.account.R;
import com.letv.auto.account.net.LetvApiManager;
import com.letv.auto.account.utils.AccountUtils;
import com.letv.auto.account.utils.DevicesInfoUtils;
import com.letv.auto.app.LetvActionBarActivity;
import com.letv.auto.res.utils.LogHelper;
import com.letv.util.LetvClickAgent;

public class AccountActivity extends LetvActionBarActivity {

    private static final LogHelper sLogger = LogHelper.getLogger(AccountActivity.class
            .getSimpleName());
    /**
     * Created in initHandler from onCreate, so it binds to the main looper; every UI change after
     * a sign-in attempt runs through it, and onDestroy clears its queue.
     */
    private Handler mHandler;
    private EditText mEditUser;
    private EditText mEditPass;
    private TextView mTextPrompt;

    /**
     * Message codes for NativeHandler; request-side code only sends these, and the handler maps
     * each one to a UI step.
     */
    private static final int ACCOUNT_EMPTY = 1;
    private static final int PSWD_EMPTY = 2;
    private static final int SIGN_IN_FAILED = 3;
    private static final int SIGN_IN_PROMPT_HIDE = 4;
    private static final int SIGN_IN_ING = 5;
    private static final int DISMISS_DIALOG = 6;
    private static final int NO_NETWORK = 7;
    private static final int SIGN_IN_SUCCESS = 8;
    private static final int RETRY_SIGN_IN = 9;

    /**
     * Delay in milliseconds before a shown tip is hidden by its SIGN_IN_PROMPT_HIDE message.
     */
    private static int PROMPT_SHOWING_TIME = 1000;
    /**
     * Loading dialog shown while a request is in flight; built once in onCreate and reused for
     * every attempt.
     */
    private Dialog mSignInDialog;

    /**
     * Retries made for the current login; incremented by the handler before each retry and reset
     * to 0 on success or on giving up.
     */
    private int mRetrySignInTime = 0;
    /**
     * Credentials captured at the last sign-in attempt, so retries resend the same values even if
     * the fields change meanwhile.
     */
    private String mUser;
    private String mPW;
    /**
     * Set when the loading dialog is cancelled or the activity is destroyed, and cleared at the
     * start of each request; while set, a failed reply starts no retry.
     */
    private boolean isSigninDialogCancelled = false;

    private View.OnClickListener signInClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            sendSignInInfo();
        }
    };
    private View.OnClickListener signUpClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sign-up is always launched with type 0 from this screen.
            sendSignUpInfo(0);
        }
    };
    private View.OnClickListener removePwdInClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mEditPass.setText("");
        }
    };

    private View.OnClickListener removeUserInClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mEditUser.setText("");
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the password keyboard signs in only when a password is typed; an empty user
            // name is still caught by sendSignInInfo.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!TextUtils.isEmpty(mEditPass.getText())) {
                    findViewById(R.id.btn_sign_in).setEnabled(true);
                    sendSignInInfo();
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    };

    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs after each change to either field: the button is enabled only when both fields
            // hold text, and each clear icon shows only while its own field is non-empty.
            if (TextUtils.isEmpty(mEditPass.getText())
                    || TextUtils.isEmpty(mEditUser.getText())) {
                findViewById(R.id.btn_sign_in).setEnabled(false);
            } else {
                findViewById(R.id.btn_sign_in).setEnabled(true);
            }
            if (!TextUtils.isEmpty(mEditUser.getText())) {
                findViewById(R.id.iv_edit_user).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_edit_user).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mEditPass.getText())) {
                findViewById(R.id.iv_edit_password).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_edit_password).setVisibility(View.GONE);
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus restores the dark text color on both fields, undoing the red that a
            // failed sign-in sets.
            if (hasFocus) {
                mEditUser.setTextColor(getResources().getColor(R.color.kcolourdark));
                mEditPass.setTextColor(getResources().getColor(R.color.kcolourdark));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle(getResources().getString(R.string.action_bar_title_log_in));

        initHandler();
        initSignInView();
        initSignInDialog();
    }

    private void initHandler() {
        mHandler = new NativeHandler();
    }

    @Override
    protected void onDestroy() {
        // A reply still on its way starts no retry, and nothing waits to act on this screen.
        isSigninDialogCancelled = true;
        // Drops pending tip-hide, dialog and retry messages so none run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        mSignInDialog.dismiss();
        super.onDestroy();
    }

    private void initSignInView() {
        mEditUser = (EditText) findViewById(R.id.edit_user);
        mEditPass = (EditText) findViewById(R.id.edit_password);
        // Combining the text class with the password variation makes the field mask what is typed.
        mEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        // Starts disabled because both fields start empty; the text watcher enables it later.
        findViewById(R.id.btn_sign_in).setEnabled(false);
        mTextPrompt = (TextView) findViewById(R.id.text_prompt);
        findViewById(R.id.btn_sign_in).setOnClickListener(signInClick);
        findViewById(R.id.iv_edit_user).setOnClickListener(removeUserInClick);
        findViewById(R.id.iv_edit_password).setOnClickListener(removePwdInClick);
        findViewById(R.id.btn_signup).setOnClickListener(signUpClick);
        setEditListener();
    }

    private void initSignInDialog() {
        View signInView = View.inflate(this, R.layout.sign_in_loading_view,
                null);

        mSignInDialog = new Dialog(this, R.style.dialog_sign_in_loading);
        // Back can cancel the dialog, touching outside cannot; a cancel only sets the flag, so a
        // request already sent still finishes and its success is still handled.
        mSignInDialog.setCancelable(true);
        mSignInDialog.setCanceledOnTouchOutside(false);
        mSignInDialog.setContentView(signInView);
        mSignInDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isSigninDialogCancelled = true;
            }
        });
    }

    private void setEditListener() {
        mEditUser.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditPass.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditUser.addTextChangedListener(mEditTextWatcher);
        mEditPass.addTextChangedListener(mEditTextWatcher);
        mEditPass.setOnEditorActionListener(mEditorActionListener);
    }

    private void sendSignInInfo() {
        mUser = mEditUser.getText().toString();
        mPW = mEditPass.getText().toString();

        // The user name is checked first, so with both fields empty only the account tip appears.
        if (TextUtils.isEmpty(mUser)) {
            mHandler.sendEmptyMessage(ACCOUNT_EMPTY);
        } else if (TextUtils.isEmpty(mPW)) {
            mHandler.sendEmptyMessage(PSWD_EMPTY);
        } else {
            // The keyboard is hidden only when a request is about to be made, not for the
            // empty-field tips.
            hideSoftKeypad();
            doSignInRequest(mUser, mPW);
        }
    }

    private void doSignInRequest(final String username, final String passwd) {
        // Also runs for each retry, so losing the network mid-retry ends in the no-network tip and
        // a dismissed dialog.
        if (!DevicesInfoUtils.isNetworkConnected(this)) {
            mHandler.sendEmptyMessage(NO_NETWORK);
        } else {
            sLogger.v("usename=" + username);
            // Cleared for every attempt so a dialog cancelled during an earlier tap does not stop
            // retries for this one.
            isSigninDialogCancelled = false;
            // SIGN_IN_ING, and so the dialog, follows only when userLogin returns true; on false
            // nothing is posted. On a retry the dialog is already showing and show is called
            // again.
            if (LetvApiManager.userLogin(this,
                    AccountApplication.getInstance().getRequestQueue(),
                    username, passwd, new LetvApiManager.LoginCallback() {

                        @Override
                        public void onLoginFinished(boolean isLoginned,
                                int errorCode, String token, String uid,
                                String bean) {
                            // A login counts only with a non-empty bean: the user info is
                            // recorded, the retry count reset and SIGN_IN_SUCCESS posted; with an
                            // empty bean no message is sent.
                            if (isLoginned) {
                                if (!TextUtils.isEmpty(bean)) {
                                    AccountUtils.recordUserInfo(
                                            AccountActivity.this, bean, mUser, token);
                                    mRetrySignInTime = 0;
                                    mHandler.sendEmptyMessage(SIGN_IN_SUCCESS);
                                    LetvClickAgent.onEvent(AccountActivity.this, "signSuccess");
                                }
                            } else {
                                // Trace: a failure at count 0 posts a retry that makes it 1;
                                // failures at 1 and 2 do the same, and the failure at 3 posts
                                // SIGN_IN_FAILED, so one tap makes at most four requests.
                                if (mRetrySignInTime >= 3) {
                                    mRetrySignInTime = 0;
                                    mHandler.sendEmptyMessage(SIGN_IN_FAILED);
                                    LetvClickAgent.onEvent(AccountActivity.this, "signFail");
                                } else if (!isSigninDialogCancelled) {
                                    mHandler.sendEmptyMessage(RETRY_SIGN_IN);
                                }
                            }
                        }
                    })) {
                mHandler.sendEmptyMessage(SIGN_IN_ING);
            }
        }
    }

    private void sendSignUpInfo(int type) {
        launchSignUpActivity(type);
    }

    private void launchSignUpActivity(int launchType) {
        // Without a network nothing is started and no tip is shown.
        if (DevicesInfoUtils.isNetworkConnected(this)) {
            Intent intent = new Intent();
            intent.putExtra("signup_type", launchType);
            // TODO 把登录填写的字段传递过去

            intent.setClass(this, SignUpActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 收起软件盘
     */
    private void hideSoftKeypad() {
        // The focused view is checked first because the window token is taken from it.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Inner, non-static handler so it can reach the activity's views and fields; every case runs
     * on the main thread.
     */
    class NativeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACCOUNT_EMPTY:
                    handleAccountEmptyEvent();
                    break;
                case PSWD_EMPTY:
                    handlePasswordEmptyEvent();
                    break;
                case SIGN_IN_FAILED:
                    // Dismissal is posted rather than done here, so it runs after this message,
                    // once the tip below is already showing.
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    handleSignInFailedEvent();
                    break;
                case NO_NETWORK:
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    handleNetWorkErrorEvent();
                    break;
                case SIGN_IN_SUCCESS:
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    handleSignInSuccessEvent();
                    break;
                case SIGN_IN_PROMPT_HIDE:
                    handleSignInWarningHideEvent();
                    break;
                case SIGN_IN_ING:
                    showSignInProgress();
                    break;
                case DISMISS_DIALOG:
                    dismissDialog();
                    break;
                case RETRY_SIGN_IN:
                    // The count rises here on the main thread, and the next failed reply compares
                    // it against 3.
                    mRetrySignInTime++;
                    sLogger.v("RETRY_SIGN_IN mRetrySignInTime="
                            + mRetrySignInTime);
                    doSignInRequest(mUser, mPW);
                    break;
            }
        }

        private void handleSignInWarningHideEvent() {
            mTextPrompt.setVisibility(View.GONE);
        }

        /**
         * Once any tip is shown the second title stays hidden; nothing here shows it again.
         */
        private void hideSecondTitleForever() {
            findViewById(R.id.second_title).setVisibility(View.GONE);
        }

        private void handlePasswordEmptyEvent() {
            showTips(mTextPrompt, R.string.warning_pswd_null,
                    SIGN_IN_PROMPT_HIDE);
        }

        private void handleAccountEmptyEvent() {
            showTips(mTextPrompt, R.string.warning_email_null,
                    SIGN_IN_PROMPT_HIDE);
        }

        protected void handleSignInFailedEvent() {
            showTips(mTextPrompt, R.string.warning_sign_in_failed,
                    SIGN_IN_PROMPT_HIDE);
            // Both fields stay red until one of them gains focus again.
            mEditUser.setTextColor(getResources().getColor(R.color.kcolourred));
            mEditPass.setTextColor(getResources().getColor(R.color.kcolourred));
        }

        protected void handleNetWorkErrorEvent() {
            showTips(mTextPrompt, R.string.warning_sign_in_no_web,
                    SIGN_IN_PROMPT_HIDE);
        }

        private void handleSignInSuccessEvent() {
            // Built on the application context, as onBackPressed next closes this activity.
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.tips_sign_in_successful),
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        /**
         * Every tip hides the second title for good and schedules its own hide message
         * PROMPT_SHOWING_TIME (1000 ms) later.
         */
        private void showTips(TextView view, int resId, int what) {
            hideSecondTitleForever();
            view.setText(resId);
            view.setVisibility(View.VISIBLE);
            // Tips shown less than PROMPT_SHOWING_TIME apart share one view, so the first hide
            // message also hides the later tip: tips at 0 and 500 ms both vanish at 1000 ms.
            mHandler.sendEmptyMessageDelayed(what, PROMPT_SHOWING_TIME);
        }

        private void showSignInProgress() {
            // Showing a dialog for a finishing activity can fail to attach its window, so that
            // case is skipped.
            if (!isFinishing()) {
                mSignInDialog.show();
            }
        }

        private void dismissDialog() {
            mSignInDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button acts the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
