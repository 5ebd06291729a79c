/*
 * Runs a Bluetooth keypad search screen. It starts a scan as soon as it is created, and a
 * broadcast receiver drives what happens next: a found device is connected, a completed scan
 * re-enables the search button, and a confirmed connection saves the device, records the keypad
 * state and finishes with RESULT_OK. The foreground flag set in onResume and cleared in onPause
 * gates most broadcasts. It also overrides showCreateNotification to speak and display the text of
 * one kind of posted notification.
 */
package com.ralterel.leting.lebtn;

import android.annotation.TargetApi;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.auto.LetvSettings;
import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.ralterel.cheji.R;

public class AddKeyPadActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddKeyPadActivity.class.getSimpleName();
    private Button mSearchButton;
    private ProgressBar mProgressBar;
    private ImageView mKeyImage;
    private static final int KEYPAD_CONN_TIMEOUT = 10000;

    private RelativeLayout mMiddle;
    private TextView mNotScanKey;


    /**
     * changeUI acts only on SCANNING_STATE and SCANNED_NOT_FOUND_STATE; any other value leaves the
     * views as they are.
     */
    private static final int SCANNING_STATE = 1;
    private static final int SCANNED_NOT_FOUND_STATE = 2;
    private static final int SCANNING_FOUND_STATE = 3;
    private static final int SCANNED_FOUND_STATE = 4;
    
    /**
     * True from onResume until onPause, so the receiver can ignore connection and scan-found
     * events while the screen is not in front.
     */
    private boolean mCurrentActivityFlag;
    private KeyEventManager mKeyEventManager;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_keypad);
        // If this returns null, scanDevice tries once more with the application context, but
        // onClick never retries.
        mKeyEventManager = KeyEventManager.getKeyEventManager(this);
        initView();
        keyType = 2;
    }
    
    private void initView() {
    	mMiddle = (RelativeLayout) findViewById(R.id.rl_middle);
    	mKeyImage = (ImageView) findViewById(R.id.iv_keypad);
    	mProgressBar = (ProgressBar) findViewById(R.id.pb_scan);
    	mNotScanKey = (TextView) findViewById(R.id.tv_key_not_found);
    	mSearchButton = (Button) findViewById(R.id.button_search);
        mSearchButton.setOnClickListener(this);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("添加乐键");
        tvTitle.setTypeface(LeApplication.typeFace);
        // The scanning state disables the search button before the first scan begins, so a second
        // scan cannot be started while one is running.
        changeUI(SCANNING_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.letv.auto.keypad.action.SCAN_COMPLETE");
        filter.addAction("com.letv.auto.keypad.action.SCAN_FOUND");
        // The receiver is registered before scanDevice so no result of the first scan is missed.
        // Only senders holding the named permission can deliver to it, and onDestroy unregisters
        // it to match this registration.
        registerReceiver(mKeypadStateReceiver, filter, "com.letv.ralterel.cheji.permission.KEYPAD_STATE", null);
        scanDevice();
        ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

	private void scanDevice() {
        // This lazy lookup lets a scan still start if the lookup in onCreate gave null. If both
        // give null, no scan starts and the button stays disabled.
        if(mKeyEventManager == null) {
            mKeyEventManager = KeyEventManager.getKeyEventManager(getApplicationContext());
        }
		if (mKeyEventManager != null) {
			mKeyEventManager.scanDevice(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCurrentActivityFlag = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mCurrentActivityFlag = false;
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKeypadStateReceiver);
	}

	/**
	 * Both handled states keep the keypad image and middle area shown. Only the progress bar, the
	 * not-found text and the button's label and enabled state change between them.
	 */
	private void changeUI(int status) {
		if (status == SCANNING_STATE) {
			mKeyImage.setVisibility(View.VISIBLE);
			mMiddle.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mNotScanKey.setVisibility(View.GONE);
			mSearchButton.setText("搜索中···");
			mSearchButton.setEnabled(false);
			
		} else if (status == SCANNED_NOT_FOUND_STATE) {
			mKeyImage.setVisibility(View.VISIBLE);
			mMiddle.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mNotScanKey.setVisibility(View.VISIBLE);
			mSearchButton.setEnabled(true);
			mSearchButton.setText("重新扫描");
		}
	}
    
    @Override
    public void onClick(View v) {
		// The UI is switched back to scanning first, which disables the button until the next
		// SCAN_COMPLETE re-enables it.
		if ((v.getId() == R.id.button_search) && (null != mKeyEventManager)) {
			changeUI(SCANNING_STATE);
			mKeyEventManager.scanDevice(true);
		}
	}
    
	private BroadcastReceiver mKeypadStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// events are only handled while this screen is in the foreground, but for the end of a
			// scan, which gives back the search button
			if (!mCurrentActivityFlag && !"com.letv.auto.keypad.action.SCAN_COMPLETE".equals(intent.getAction())) {
				return;
			}
			Log.i("lejian", intent.getAction());
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			if (action.equals("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED")) {
				// Only the connected and disconnected states are handled; intermediate states such
				// as connecting are ignored.
				int newState = extras.getInt(BluetoothProfile.EXTRA_STATE);
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					BluetoothDevice device = extras
							.getParcelable(BluetoothDevice.EXTRA_DEVICE);
					// The received broadcast intent, with this extra added, is reused as the
					// activity result, so the caller also gets the device and state extras.
					intent.putExtra("keypad_conn_result", "已连接");
					if (mKeyEventManager != null) {
						mKeyEventManager.setAutoConnectDevice(device);
					}
					AddKeyPadActivity.this.setResult(RESULT_OK, intent);
					// Saving the device for auto-connect and persisting the keypad state both
					// happen before finish(), so they are in place when the caller resumes.
					LetvSettings.setKeypadState(AddKeyPadActivity.this, true);
					finish();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"配对失败,请重试", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}else if(action.equals("com.letv.auto.keypad.action.SCAN_FOUND")){
				// Each found device is connected at once, with no check on which device it is. The
				// connection outcome comes back later as CONNECTION_STATE_CHANGED.
				final BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mKeyEventManager.connect(device);    
                    }
                });
			} else if(action.equals("com.letv.auto.keypad.action.SCAN_COMPLETE")){
				// This is handled even in the background, so the screen shows the rescan state
				// when it returns to the front.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					    changeUI(SCANNED_NOT_FOUND_STATE);    
					}
				});
				
			} 
			
	};
};
    
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void showCreateNotification() {

        // The method acts only when a posted notification exists and its trimmed package name
        // equals this exact string. Otherwise it does nothing.
        if (NotificationMonitor.mPostedNotification != null && "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())){
            // The displayed text is the title, a colon, the processed body and two newlines. For a
            // title "A" and a body that dealMessage returns as "hi", it shows "A:hi" and a blank
            // line.
            String mContent = NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE) +
                ":" + dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)) + "\n\n";
            
            // Only the processed body, without the title, is passed to speech, as a one-element
            // array.
            String[] str = new String[1];
            str[0] = dealMessage(""+ NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            
            ttsHandlerController.startSpeak(str);
          
            // The view slides in over 700 ms, stays for 8000 ms, and shows up to 5 centred lines
            // in a 200-pixel-high bar.
            Configuration cfg = new Configuration.Builder()
            .setAnimDuration(700)
            .setDispalyDuration(8000)
            .setBackgroundColor("#cc2a2a2a")
            .setTextColor("#ffffff")
            .setTextPadding(15)
            .setViewHeight(200)
            .setTextLines(5)
            .setTextGravity(Gravity.CENTER)
            .build();
            final NiftyNotificationView mTmsgNotificationView = NiftyNotificationView.build(this,
                    mContent,
                    Effects.slideIn,
                    R.id.mLyout,
                    cfg);
            // The click listener is empty, so tapping the view does nothing beyond what the
            // notification view itself handles.
            mTmsgNotificationView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            })
            .show();
        };
	};
    
}
