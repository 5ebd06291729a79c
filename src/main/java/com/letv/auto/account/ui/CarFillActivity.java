/*
 * Lets the user edit one field of the current car (plate number, engine number or frame number)
 * and send the change to the server. The field is chosen by an int extra holding a
 * CarInfo.InfoType ordinal. onCreate picks the layout and title, and setupViews wires the shared
 * text field, its clear button and a display-only case mapping. For plates it also builds a
 * province picker dialog backed by a grid adapter over a shared list. The update menu item
 * compares the edited value with the stored car bean and calls LetvApiManager.addCar only when it
 * differs. onAddFinished then either writes the value into the bean, starts an update task and
 * closes, or shows a failure toast.
 */
package com.letv.auto.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.auto.account.AccountApplication;
import com.letv.auto.account.R;
import com.letv.auto.account.model.AccountTask;
import com.letv.auto.account.model.CarInfo;
import com.letv.auto.account.net.LetvApiManager;
import com.letv.auto.account.utils.AccountUtils;
import com.letv.auto.account.utils.StringUtils;
import com.letv.auto.app.LetvActionBarActivity;
import com.letv.auto.app.LetvProgressDialog;
import com.letv.auto.res.net.RequestBuilder;
import com.letv.auto.res.utils.DevicesInfoUtils;
import com.letv.auto.res.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarFillActivity extends LetvActionBarActivity implements LetvApiManager.AddCarCallback {
    /**
     * Intent key for the field type; its value must be the ordinal of TYPE_CAR_NUMBER,
     * TYPE_CAR_ENGINE or TYPE_CAR_FRAME.
     */
    public static final String EXTRA_FILL_TYPE = "type";
    private static final LogHelper sLogger = LogHelper.getLogger(CarFillActivity.class
            .getSimpleName());

    /**
     * Both alphabets have 26 letters in matching order, so index i of one maps to index i of the
     * other in the replacement tables below.
     */
    private static final String sUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String sLower = "abcdefghijklmnopqrstuvwxyz";
    /**
     * InfoType ordinal read once in onCreate; every type-specific branch in the class compares
     * against it.
     */
    private int mActionType;
    private TextView mProvinceView;
    private EditText mContentView;
    private GridView mProvinceList;
    private ProvinceAdapter mProvinceAdapter;
    private ProvinceDialog mProvinceDialog;
    private ImageView mBtnClear;

    /**
     * Backing list shared with ProvinceAdapter; it is refilled from mProvinceArray each time the
     * picker opens.
     */
    private List<String> mProvinces = new ArrayList<String>();
    /**
     * Loaded only for the plate type; onResume and showProvinceLayout read it only in that branch.
     */
    private String[] mProvinceArray = null;
    private Handler mHandler = new Handler();

    private LetvProgressDialog mProgressDlg;
    /**
     * Posted 300 ms after a request starts, so quick replies never flash the progress dialog.
     * onAddFinished and onDestroy remove it so it cannot appear after the reply or the screen.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mProgressDlg.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 matches no ordinal, so an intent without the extra reaches the throw
        // below.
        mActionType = getIntent().getIntExtra(EXTRA_FILL_TYPE, -1);
        if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
            setContentView(R.layout.carinfo_number);
            setTitle(R.string.title_car_number);
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_ENGINE.ordinal()) {
            setContentView(R.layout.carinfo_frame);
            setTitle(R.string.title_car_engine);
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_FRAME.ordinal()) {
            setContentView(R.layout.carinfo_frame);
            setTitle(R.string.title_car_frame);
        } else {
            throw new IllegalArgumentException();
        }
        setupViews();
    }

    private void setupViews() {
        setupEditViews();

        // Only plates get the province views; engine and frame share the carinfo_frame layout and
        // are prefilled from the current car bean instead.
        if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
            mProvinceArray = getResources().getStringArray(R.array.provinces);
            mProvinceView = (TextView) findViewById(R.id.province);
            findViewById(R.id.btn_province).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sLogger.d("click province view!!!");
                    // Guards against reopening the picker while it is already on screen.
                    if (!mProvinceDialog.isShowing()) {
                        showProvinceLayout();
                        AccountUtils.hideInputMethod(CarFillActivity.this, mContentView);
                    }
                }
            });

            // Creating the dialog does not build its views; ProvinceDialog.onCreate runs on the
            // first show, and that is when mProvinceList and mProvinceAdapter get assigned.
            mProvinceDialog = new ProvinceDialog(this);
            mProvinceDialog.getWindow().setWindowAnimations(R.style.noTitleDialogWindowAnim);
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_ENGINE.ordinal()) {
            updateClearBtn();
            updateContentView(CarInfo.getCurrentCar().getBean().getmMotorNum());
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_FRAME.ordinal()) {
            updateClearBtn();
            updateContentView(CarInfo.getCurrentCar().getBean().getmFrameNum());
        }

        mProgressDlg = new LetvProgressDialog(this);
        mProgressDlg.setMessage(getString(R.string.title_updating_carinfo));

        // The keyboard request is posted to run 300 ms later rather than being made inline.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AccountUtils.showInputMethod(CarFillActivity.this, mContentView);
            }
        }, 300);
    }

    private void setupEditViews() {
        mContentView = (EditText) findViewById(R.id.content);
        mContentView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button in sync with every change, including text set by code
                // through setText.
                updateClearBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBtnClear = (ImageView) findViewById(R.id.btn_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContentView.setText("");
                mBtnClear.setVisibility(View.INVISIBLE);
            }
        });

        updateClearBtn();
        formatContentText();
    }

    private void updateContentView(String text) {
        // After the text is replaced, the caret is moved to the end of the field.
        mContentView.setText(DevicesInfoUtils.formatTextViewString(StringUtils.extractValidString(text)));
        mContentView.setSelection(mContentView.getEditableText().length());
    }

    private void updateClearBtn() {
        if (TextUtils.isEmpty(mContentView.getText().toString())) {
            mBtnClear.setVisibility(View.INVISIBLE);
        } else {
            mBtnClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A transformation method changes only what is drawn, not the Editable. For plates, typing a12
     * displays A12, yet getText still returns a12, which is what updateCarInfo sends. Engine and
     * frame fields do the reverse mapping, drawing capitals as lowercase.
     */
    private void formatContentText() {
        if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
            mContentView.setTransformationMethod(new ReplacementTransformationMethod() {

                @Override
                protected char[] getOriginal() {
                    return sLower.toCharArray();
                }

                @Override
                protected char[] getReplacement() {
                    return sUpper.toCharArray();
                }
            });
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_ENGINE.ordinal()
                || mActionType == CarInfo.InfoType.TYPE_CAR_FRAME.ordinal()) {
            mContentView.setTransformationMethod(new ReplacementTransformationMethod() {

                @Override
                protected char[] getOriginal() {
                    return sUpper.toCharArray();
                }

                @Override
                protected char[] getReplacement() {
                    return sLower.toCharArray();
                }
            });
        }
    }

    /**
     * Full-width picker for the plate's province; its mContentView is the inflated root view and
     * hides the activity's EditText of the same name inside this class.
     */
    private class ProvinceDialog extends Dialog {
        private View mContentView;

        public ProvinceDialog(Context context) {
            super(context, R.style.letv_no_title_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setupViews();
        }

        private void setupViews() {
            mContentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.carinfo_province, null, false);
            // Every touch on the root is consumed. A release above the grid's top closes the
            // dialog: with gridTop 400, an up at y 120 dismisses and an up at y 500 leaves it
            // open.
            mContentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consume = true;
                    int gridTop = mContentView.findViewById(R.id.province_list).getTop();

                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < gridTop) {
                            dismiss();
                        }
                    }
                    return consume;
                }
            });
            mProvinceList = (GridView) mContentView.findViewById(R.id.province_list);
            // Wraps the activity's shared mProvinces list, so clearing and refilling that list in
            // showProvinceLayout changes what the grid shows.
            mProvinceAdapter = new ProvinceAdapter(getContext(), mProvinces);
            mProvinceList.setAdapter(mProvinceAdapter);

            setContentView(mContentView);
        }

        @Override
        public void show() {
            // Width is set to fill the screen and height to wrap before showing. After super.show
            // the current attributes are read back and the full width is applied again through
            // setAttributes.
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            onWindowAttributesChanged(lp);

            super.show();

            lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates province_item itself.
     */
    private class ProvinceAdapter extends ArrayAdapter<String> {
        private class ViewHolder {
            public TextView mBtnView;
        }

        private Context mContext;

        public ProvinceAdapter(Context context, List<String> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String province = getItem(position);

            ViewHolder vh;
            View resultView;
            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView != null) {
                resultView = convertView;
                vh = (ViewHolder) resultView.getTag();
            } else {

                resultView = LayoutInflater.from(getContext()).inflate(
                        R.layout.province_item, parent, false);

                vh = new ViewHolder();
                vh.mBtnView = (TextView) resultView.findViewById(R.id.province_name);
                resultView.setTag(vh);
            }

            vh.mBtnView.setText(province);
            // The listener is replaced on every bind so a recycled row reports its current
            // province, not the one it was first built for.
            vh.mBtnView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideProvinceLayout(province);
                }
            });
            return resultView;
        }
    }

    /**
     * The order matters: show() is what first runs ProvinceDialog.onCreate and creates
     * mProvinceAdapter, so the notify call below must come after it.
     */
    private void showProvinceLayout() {
        sLogger.d("showProvinceLayout called");
        mProvinceDialog.show();
        mProvinces.clear();
        mProvinces.addAll(Arrays.asList(mProvinceArray));
        mProvinceAdapter.notifyDataSetChanged();
    }

    private void hideProvinceLayout(String province) {
        // Dismisses the picker and shows the chosen province; the stored car is untouched until
        // the update action.
        mProvinceDialog.dismiss();
        mProvinceView.setText(province);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the field and province are reset from the stored plate each
        // time. Provinces are tried in array order and the first prefix match wins. A stored value
        // made of one entry followed by A1234 puts that entry in the province view and A1234 in
        // the field. If no entry matches, neither view changes; an empty plate defaults to the
        // first province.
        if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
            String carNumber = StringUtils.extractValidString(CarInfo.getCurrentCar().getBean().getmCarNum());
            if (!TextUtils.isEmpty(carNumber)) {
                for (String province : mProvinceArray) {
                    if (carNumber.startsWith(province)) {
                        String suffix = carNumber.substring(province.length());
                        mContentView.setText(suffix);
                        mContentView.setSelection(suffix.length());
                        mProvinceView.setText(province);
                        break;
                    }
                }
            } else {
                mProvinceView.setText(mProvinceArray[0]);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        AccountUtils.hideInputMethod(this, mContentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fill_carinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_update) {
            updateCarInfo();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Starts from all three stored values and replaces only the edited one, so the request carries
     * the other two unchanged. For example, with a stored engine abc and field text abc, no
     * request is sent and the screen just closes. A null stored value never equals the field text,
     * so it always triggers a request.
     */
    private void updateCarInfo() {
        boolean needUpdate = false;
        String number = CarInfo.getCurrentCar().getBean().getmCarNum();
        String engine = CarInfo.getCurrentCar().getBean().getmMotorNum();
        String frame = CarInfo.getCurrentCar().getBean().getmFrameNum();
        if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
            // The plate is rebuilt as the province label followed by the raw field text.
            number = mProvinceView.getText().toString() + mContentView.getText();
            if (!number.equals(CarInfo.getCurrentCar().getBean().getmCarNum())) {
                needUpdate = true;
            }
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_ENGINE.ordinal()) {
            engine = mContentView.getText().toString();
            if (!engine.equals(CarInfo.getCurrentCar().getBean().getmMotorNum())) {
                needUpdate = true;
            }
        } else if (mActionType == CarInfo.InfoType.TYPE_CAR_FRAME.ordinal()) {
            frame = mContentView.getText().toString();
            if (!frame.equals(CarInfo.getCurrentCar().getBean().getmFrameNum())) {
                needUpdate = true;
            }
        }

        if (needUpdate) {
            // Sends web id, plate, frame, engine and model name together; this activity is the
            // callback, so the reply arrives in onAddFinished.
            LetvApiManager.addCar(this, AccountApplication.getInstance().getRequestQueue(),
                    CarInfo.getCurrentCar().getBean().getmWebId(), number, frame, engine,
                    CarInfo.getCurrentCar().getBean().getmModelName(), this);
            AccountUtils.hideInputMethod(this, mContentView);
            // The progress dialog appears only if no reply has come within 300 ms.
            mHandler.postDelayed(mRunnable, 300);
        } else {
            finish();
        }
    }

    @Override
    public void onAddFinished(int errorCode, String data) {
        sLogger.d("=======" + "onAddFinished called, errorCode:" + errorCode + ", data:" + data);

        // On success the value is read again from the views, written into the shared current car
        // bean, and handed to AccountTask.buildUpdateCarTask on the thread pool before the screen
        // closes.
        if (errorCode == RequestBuilder.ERROR_CODE_OK) {
            if (mActionType == CarInfo.InfoType.TYPE_CAR_NUMBER.ordinal()) {
                String number = mProvinceView.getText().toString() + mContentView.getText();
                CarInfo.getCurrentCar().getBean().setmCarNum(number);
                AccountTask.buildUpdateCarTask(this, CarInfo.getCurrentCar().getBean()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (mActionType == CarInfo.InfoType.TYPE_CAR_ENGINE.ordinal()) {
                String motorNum = mContentView.getText().toString();
                CarInfo.getCurrentCar().getBean().setmMotorNum(motorNum);
                AccountTask.buildUpdateCarTask(this, CarInfo.getCurrentCar().getBean()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (mActionType == CarInfo.InfoType.TYPE_CAR_FRAME.ordinal()) {
                String frameNum = mContentView.getText().toString();
                CarInfo.getCurrentCar().getBean().setmFrameNum(frameNum);
                AccountTask.buildUpdateCarTask(this, CarInfo.getCurrentCar().getBean()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
            finish();
        } else {
            // On failure the screen stays open with the user's text so the update can be retried.
            Toast.makeText(this, getString(R.string.toast_update_carinfo_failed), Toast.LENGTH_SHORT)
                    .show();
        }
        // Runs for both outcomes: it hides a dialog already shown and cancels the pending one, so
        // a reply within 300 ms never displays it.
        mProgressDlg.dismiss();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * type must be one of the three InfoType ordinals accepted by onCreate; any other value makes
     * the started activity throw.
     */
    public static void startCarFillActivity(Context context, int type){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FILL_TYPE, type);
        intent.setClass(context, CarFillActivity.class);
        context.startActivity(intent);
    }
}
