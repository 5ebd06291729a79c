/*
 * Test screen for two custom rotary views, a DialView and a DiscView, each loaded with nine copies
 * of the same bitmap. The dial's offset can come from three sources: the seek bar, a
 * self-rescheduling Handler loop, or horizontal drags on the gesture view. Vertical drags drive
 * the disc. Lifting a finger calls setTarget(false) on both views, and a fling calls
 * setTarget(true) on the view for that axis. Button 1 starts the loop after 2000 ms, while button
 * 2 and onDestroy stop it by removing the pending message.
 */
package com.ralterel.leting.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;

import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.view.DialView;
import com.ralterel.leting.view.DiscView;
import com.ralterel.leting.view.LeGestureListener;
import com.ralterel.leting.view.LeGestureView;
import com.letv.ralterel.cheji.R;

public class AnimTestActivity extends BaseActivity implements OnClickListener{
	private DialView dialView;
	private DiscView discView;
	private Button btn1,btn2;
	private SeekBar seekBar;
	
	private LeGestureView mLeGestureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_view);

		dialView = (DialView) findViewById(R.id.dialView);
		dialView.setOnClickListener(this);

		discView = (DiscView) findViewById(R.id.discView);
		discView.setOnClickListener(this);

		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);

		// Nine ids, all the same icon; the array length must match the loop bound of 9 below.
		int[] bmpIds = {R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,
				R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1};
		Bitmap[] bmps = new Bitmap[9];

		for (int i=0; i<9; i++) {
			bmps[i] = BitmapFactory.decodeResource(getResources(), bmpIds[i]);
		}
		dialView.setShowStyle(22.5, 40, 282, 7, 200, 1.0f);

		dialView.setBitmapList(bmps, 0);
		
		int[] bmpIds2 = {R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1,
				R.mipmap.icon1,R.mipmap.icon1,R.mipmap.icon1};
		Bitmap[] bmps2 = new Bitmap[9];

		for (int i=0; i<9; i++) {
			bmps2[i] = BitmapFactory.decodeResource(getResources(), bmpIds2[i]);
		}

		discView.setShowStyle(60.0, 150, 390, 3, 260);
		discView.setBitmapList(bmps2, 0);

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// A maximum of 360 makes progress / 360.0f run from 0 to 1; for example, progress 90 gives
		// offset 0.25.
		seekBar.setMax(360);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags move the dial, so the setProgress call above does not feed back
				// into it.
				if (fromUser) {
					dialView.setOffset(progress / 360.0f);
				}

			}
		});
		
		mLeGestureView = (LeGestureView) findViewById(R.id.pager);
		mLeGestureView.setOnGestureClickListener(new LeGestureListener() {

			@Override
			public void onUp(MotionEvent event) {
				// Lifting a finger ends any drag, so both views get setTarget(false) whichever one
				// was moving.
				dialView.setTarget(false);
				discView.setTarget(false);
			}

			@Override
			public void onMove(int direction, float delta) {
				// right and left drive the dial, all others the disc
				if (direction == LeGestureView.RIGHT || direction == LeGestureView.LEFT) {
					// The delta is scaled by 1/400, e.g. a delta of 200 gives an offset of 0.5.
					// Any direction other than right or left moves the disc.
					dialView.setOffset(delta/400);
				}
				else {
					// For example, a delta of 200 gives the disc an offset of 0.5, the same scale
					// the dial uses.
					discView.setOffset(delta/400);
				}
			}

			@Override
			public void onFling(int orientation, MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Horizontal flings go to the dial and vertical ones to the disc; any other
				// orientation value is ignored, unlike onMove, which sends every non-horizontal
				// direction to the disc.
				switch (orientation) {
				case LeGestureView.RIGHT:
				case LeGestureView.LEFT:
					dialView.setTarget(true);
					break;
				case LeGestureView.UP:
				case LeGestureView.DOWN:
					discView.setTarget(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onDown(MotionEvent event) {

			}

			@Override
			public void onClick(MotionEvent event) {
				System.out.println("devuser....11111111111");
			}

			@Override
			public void onDoubleClick(MotionEvent event) {

			}

			@Override
			public void onLongClick(MotionEvent event) {

			}

			@Override
			public void notifyDataSetChanged() {

			}

			@Override
			public void onDoubleFingerFling(int orientation, MotionEvent event) {
				
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * animateView runs on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 99 is the only message this screen uses; it drives the animation loop.
			case 99:
				animateView();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each step sets offset count/8 and then schedules the next step, so the loop runs until
	 * message 99 is removed. Steps 0 to 7 give offsets 0, 0.125 … 0.875, 10 ms apart. After the
	 * step where count reaches 8 the next one waits 1000 ms, so the view pauses before offset 1.0.
	 */
	private void animateView() {
		dialView.setOffset(count / 8.0f);
		count++;
		if (count%8==0) {
			handler.sendEmptyMessageDelayed(99, 1000);
		}
		else {
			handler.sendEmptyMessageDelayed(99, 10);
		}
	}

	/**
	 * count is never reset, so pressing button 1 again continues from the last value and offsets
	 * keep rising past 1 (2.0 at count 16).
	 */
	private int count = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			handler.sendEmptyMessageDelayed(99, 2000);
			break;
		case R.id.button2:
			// Removing the pending message stops the loop, because each step only schedules the
			// next one.
			handler.removeMessages(99);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any queued step so the loop cannot touch the views after the activity is
		// destroyed.
		handler.removeMessages(99);
		super.onDestroy();
	}
}
