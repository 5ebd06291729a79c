/*
 * Shows the current car's plate, engine and frame numbers, and lets the user switch to another car
 * of the account or remove one. Tapping the title opens or closes a drop-down list of the
 * account's cars. Picking a car makes it current, stores the choice through AccountTask, and then
 * rebuilds the three detail rows. Removing a car goes through a dialog that asks for the account
 * password: the password is checked by logging in again, then the car is removed on the server,
 * then locally, and then the current car is moved on. Both lists copy the static state held by
 * CarInfo (the current car and the account's cars), and onResume refreshes the screen from it.
 */
package com.letv.auto.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.auto.account.AccountApplication;
import com.letv.auto.account.R;
import com.letv.auto.account.adapters.AccountCarAdapter;
import com.letv.auto.account.adapters.AccountCarAdapter.OnRemoveCarListener;
import com.letv.auto.account.adapters.CarInfoAdapter;
import com.letv.auto.account.model.AccountTask;
import com.letv.auto.account.model.AccountTask.OnGetAccountListener;
import com.letv.auto.account.model.AccountTask.OnTaskFinishListener;
import com.letv.auto.account.model.CarInfo;
import com.letv.auto.account.model.CarInfo.InfoType;
import com.letv.auto.account.model.CarInfoItem;
import com.letv.auto.account.model.CarTypeLoader;
import com.letv.auto.account.model.CarTypeLoader.CarTypeLoadListener;
import com.letv.auto.account.net.LetvApiManager;
import com.letv.auto.account.net.LetvApiManager.LoginCallback;
import com.letv.auto.account.net.LetvApiManager.RemoveCarCallback;
import com.letv.auto.account.utils.AccountUtils;
import com.letv.auto.account.utils.StringUtils;
import com.letv.auto.app.LetvActionBarActivity;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.auto.app.LetvAlertDialog.Builder;
import com.letv.auto.res.net.RequestBuilder;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆信息 页面
 */
public class CarInfoActivity extends LetvActionBarActivity implements OnItemClickListener {
  private static final LogHelper sLogger = LogHelper.getLogger(CarInfoActivity.class
      .getSimpleName());

  private Button mBtnAddCar;
  private ListView mCarInfoList;
  private ListView mAccountCarList;
  private LinearLayout mAccountCarLayout;
  private CarInfoAdapter mCarInfoAdapter;
  private AccountCarAdapter mAccountCarAdapter;
  /**
   * Backing list of mCarInfoAdapter; loadCarInfo refills it in place with clear/addAll, so the
   * adapter keeps the same list object.
   */
  private List<CarInfoItem> mCarInfoItems = new ArrayList<CarInfoItem>();
  /**
   * Copy of CarInfo.getAccountCars() taken each time the drop-down opens; the removal dialog and
   * the height calculation also read it, so they see the list as it was when the drop-down was
   * last shown.
   */
  private List<CarInfo> mAccountCarItems = new ArrayList<CarInfo>();
  /**
   * Used to defer work to a later pass of the main loop: the list height after a data change, and
   * login retries.
   */
  private Handler mHandler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.carinfo_layout);
    setupViews();
  }

  private void setupViews() {
    setTitleView();
    setupListViews();
  }

  private void setTitleView() {
    getTitleView().setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // isShown is true only when the layout and all its ancestors are visible, so each tap on
        // the title flips the drop-down.
        if (mAccountCarLayout.isShown()) {
          hideAccountCarLayout();
        } else {
          showAccountCarLayout();
        }
      }
    });
  }

  /**
   * Both lists share this activity as their item click listener; onItemClick tells them apart by
   * comparing the parent view.
   */
  private void setupListViews() {
    mCarInfoList = (ListView) findViewById(R.id.carinfo_list);
    mCarInfoAdapter = new CarInfoAdapter(this, mCarInfoItems);
    mCarInfoList.setAdapter(mCarInfoAdapter);
    mCarInfoList.setOnItemClickListener(this);

    mAccountCarLayout = (LinearLayout) findViewById(R.id.account_car_layout);
    mAccountCarList = (ListView) findViewById(R.id.account_car_list);
    mAccountCarAdapter = new AccountCarAdapter(this, mAccountCarItems);
    mAccountCarAdapter.setOnRemoveCarListener(new OnRemoveCarListener() {

      @Override
      public void onRemoveCar(CarInfo item) {
        // The drop-down is closed first, so after the dialog it does not still show the car that
        // was just removed.
        hideAccountCarLayout();
        showRemovalDialog(item);
      }
    });
    mAccountCarList.setAdapter(mAccountCarAdapter);
    mAccountCarList.setOnItemClickListener(this);

    mBtnAddCar = (Button) findViewById(R.id.btn_add_car);
    mBtnAddCar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        // Set only here; the launch in updateAccountCarsAfterRemoval sends no extras.
        intent.putExtra("extra_from_carlist", true);
        intent.setClass(CarInfoActivity.this, CarTypeActivity.class);
        startActivity(intent);
      }
    });
  }

  private void showRemovalDialog(final CarInfo carInfo) {
    // A new builder, and with it a new dialog, is made for each removal, so the busy flag and the
    // retry counter always start fresh.
    new CarRemovalDialogBuilder(CarInfoActivity.this).build(carInfo).showDialog();
  }

  private class CarRemovalDialogBuilder {
    /**
     * The counter is raised before it is compared with '>', so up to four logins are tried. A
     * failure sets it to 1, 2, 3 and retries each time; the fourth failure makes it 4 > 3 and
     * stops.
     */
    private static final int LOGIN_RETRY_MAX_TIMES = 3;

    private View mContentView;
    private View mProgressView;
    private View mRemovalView;
    private TextView mTextView;
    private EditText mEditText;
    private ImageView mBtnClear;
    private LetvAlertDialog mDialog;
    private Context mContext;
    private CarInfo mCarInfo;
    /**
     * Web id of the car that becomes current once the removal succeeds. Null means the current car
     * is left alone.
     */
    private String mCurrentCarIdAfterRemoval;
    /**
     * Set while a removal is running so repeated taps on the delete button start nothing new. It
     * is cleared by hideDialog or when the retries run out.
     */
    private boolean mIsRemoving = false;
    private int mLoginRetryTimes = 0;

    public CarRemovalDialogBuilder(Context context) {
      mContext = context;
      setupViews();
    }

    private void setupViews() {
      mContentView = View.inflate(mContext, R.layout.remove_car_dialog, null);
      mRemovalView = mContentView.findViewById(R.id.removal_layout);
      mProgressView = mContentView.findViewById(R.id.progress_layout);
      mTextView = (TextView) mContentView.findViewById(R.id.text);
      mEditText = (EditText) mContentView.findViewById(R.id.content);
      mBtnClear = (ImageView) mContentView.findViewById(R.id.btn_clear);

      // Keeps the clear icon and the delete button's colour in step with the password field. The
      // icon shows only when there is text, and the button is red only then.
      mEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mBtnClear.setVisibility(View.INVISIBLE);
          } else {
            mBtnClear.setVisibility(View.VISIBLE);
          }
          // While the constructor runs, mDialog is still null, so this call has no effect until
          // build has made the dialog.
          setDeletionButtonBackground();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      });

      mBtnClear.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Setting empty text fires the watcher again, which hides the icon and turns the button
          // gray.
          mEditText.setText("");
        }
      });
    }

    /**
     * build must run before showDialog. It sets the message from the car's type text and makes the
     * dialog. The delete button gets no listener here; showDialog attaches one to the button
     * itself.
     */
    public CarRemovalDialogBuilder build(CarInfo carInfo) {
      mCarInfo = carInfo;
      mTextView.setText(String.format(mContext.getString(R.string.text_remove_car), mCarInfo.getCarType().getTypeText()));
      mDialog = new Builder(mContext).setView(mContentView)
          .setPositiveButton(R.string.text_btn_delete, null)
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .create();
      return this;
    }

    private void setDeletionButtonBackground() {
      if (mDialog != null) {
        Button positiveBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveBtn.setBackgroundResource(TextUtils.isEmpty(mEditText.getText().toString()) ? R.drawable.letv_default_btn_gray
            : R.drawable.letv_default_btn_red);
      }
    }

    /**
     * The button is fetched only after show(), and the click listener is set straight on it, so
     * taps go to the checks below.
     */
    public void showDialog() {
      if (mDialog != null) {
        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            new OnClickListener() {

              @Override
              public void onClick(View v) {
                if (mIsRemoving) { // if removal is started, ignore other clicks
                  return;
                }
                // An empty password does nothing; the button is gray in that state.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                  return;
                }
                // The progress view replaces the form before the first request starts.
                showProgress(true);
                removeCar();
              }
            });
      }
      // Sets the first colour from the current text. The view is newly inflated, so the text
      // starts empty and the button gray.
      setDeletionButtonBackground();
    }

    public void hideDialog() {
      if (mDialog != null) {
        mDialog.dismiss();
        // Resetting the flag here means every path that closes the dialog also releases the guard.
        mIsRemoving = false;
      }
    }

    /**
     * The next current car is worked out before anything is removed, because that step reads
     * mAccountCarItems and the current car, both of which change later.
     */
    private void removeCar() {
      mIsRemoving = true;
      getCurrentCarIdAfterRemoval();
      mLoginRetryTimes = 0;
      verifyPassword();
    }

    /**
     * Fetches the stored account on the thread pool, then logs in with that account name and the
     * typed password. A successful login records the returned user info and token and goes on to
     * remove the car. A failed login retries with the same password until the limit is reached,
     * then turns the form back on.
     */
    private void verifyPassword() {
      AccountTask.buildGetAccountTask(mContext, new OnGetAccountListener() {

        @Override
        public void onGetAccount(final AccountBean bean) {
          // Signed out meanwhile: there is no account to verify, so the removal ends.
          if (bean == null) {
            hideDialog();
            return;
          }
          String account = bean.getmAccount();
          String password = mEditText.getText().toString();
          LetvApiManager.userLogin(mContext, AccountApplication.getInstance().getRequestQueue(),
              account, password, new LoginCallback() {
                @Override
                public void onLoginFinished(boolean success, int errorCode, String token, String userId,
                    String userInfo) {
                  // Raised on every answer, success or failure, before the limit is checked.
                  mLoginRetryTimes++;
                  if (success) {
                    AccountUtils.recordUserInfo(mContext, userInfo, bean.getmAccount(), token);
                    doRemoveCar(bean);
                  } else {
                    if (mLoginRetryTimes > LOGIN_RETRY_MAX_TIMES) {
                      Toast.makeText(mContext, R.string.toast_verify_passwd_failed, Toast.LENGTH_SHORT).show();
                      showProgress(false);
                      mLoginRetryTimes = 0;
                      mIsRemoving = false;
                    } else {
                      // Posting the retry runs it in a later pass of the main loop rather than
                      // from inside this callback.
                      mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                          verifyPassword();
                        }
                      });
                    }
                  }
                }
              });
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server to remove the car by its web id using the account token. On ERROR_CODE_OK
     * the local removal task runs, and the cleanup follows only after that task has finished. On
     * any other code, a toast is shown and the dialog closes.
     */
    private void doRemoveCar(final AccountBean bean) {
      LetvApiManager.removeCar(mContext, AccountApplication.getInstance().getRequestQueue(),
          bean.getmToken(), mCarInfo.getBean().getmWebId(), new RemoveCarCallback() {
            @Override
            public void onCarRemoved(int errorCode) {
              if (errorCode == RequestBuilder.ERROR_CODE_OK) {
                AccountTask
                    .buildRemoveCarTask(mContext, mCarInfo.getBean(), new OnTaskFinishListener() {

                      @Override
                      public void onTaskFinished() {
                        // Order matters: the car must leave the static list before
                        // updateAccountCarsAfterRemoval checks how many cars are left.
                        hideDialog();
                        removeCarFromCache();
                        updateAccountCarsAfterRemoval(mCurrentCarIdAfterRemoval);
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              } else {
                Toast.makeText(mContext, R.string.toast_remove_car_failed, Toast.LENGTH_SHORT).show();
                hideDialog();
              }
            }
          });
    }

    /**
     * Picks the car after the removed one in the drop-down order, wrapping to the first. With cars
     * [A, B, C] and B current, removing B gives C, and removing C gives A. If the removed car is
     * not the current one, or it is the only car, the result stays null.
     */
    private void getCurrentCarIdAfterRemoval() {
      mCurrentCarIdAfterRemoval = null;
      // Only removing the current car needs a successor.
      if (!TextUtils.equals(mCarInfo.getBean().getmWebId(), CarInfo.getCurrentCar().getBean().getmWebId())) {
        return;
      }
      if (mAccountCarItems.size() <= 1) {
        return;
      }
      for (int i = 0; i < mAccountCarItems.size(); i++) {
        if (TextUtils.equals(mAccountCarItems.get(i).getBean().getmWebId(), mCarInfo.getBean().getmWebId())) {
          if (i == mAccountCarItems.size() - 1) {
            mCurrentCarIdAfterRemoval = mAccountCarItems.get(0).getBean().getmWebId();
          } else {
            mCurrentCarIdAfterRemoval = mAccountCarItems.get(i + 1).getBean().getmWebId();
          }
          return;
        }
      }
    }

    /**
     * Finds the cached entry by web id rather than by object, since the dialog's CarInfo came from
     * the copied adapter list.
     */
    private void removeCarFromCache() {
      CarInfo removalCarInfo = null;
      for (CarInfo carInfo : CarInfo.getAccountCars()) {
        if (TextUtils.equals(carInfo.getBean().getmWebId(), mCarInfo.getBean().getmWebId())) {
          removalCarInfo = carInfo;
          break;
        }
      }
      CarInfo.getAccountCars().remove(removalCarInfo);
    }

    /**
     * When the form comes back, the button is red: removal only starts with a non-empty password,
     * and the text is not cleared.
     */
    private void showProgress(boolean show) {
      if (show) {
        mProgressView.setVisibility(View.VISIBLE);
        mRemovalView.setVisibility(View.GONE);
        Button positiveBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveBtn.setBackgroundResource(R.drawable.letv_default_btn_gray);
      } else {
        mProgressView.setVisibility(View.GONE);
        mRemovalView.setVisibility(View.VISIBLE);
        Button positiveBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveBtn.setBackgroundResource(R.drawable.letv_default_btn_red);
      }
    }

  }

  /**
   * There are three outcomes. No cars left: open CarTypeActivity and close this screen. A
   * successor id: make that car current, or fall back to the first car if it is no longer in the
   * list, then refresh the title and rows. Null id: nothing changes, because the current car was
   * not the one removed.
   */
  private void updateAccountCarsAfterRemoval(String currentCarIdAfterRemoval) {
    if (CarInfo.getAccountCars().size() == 0) {
      Intent intent = new Intent();
      intent.setClass(this, CarTypeActivity.class);
      startActivity(intent);
      finish();
    } else if (!TextUtils.isEmpty(currentCarIdAfterRemoval)) {
      boolean found = false;
      for (CarInfo carInfo : CarInfo.getAccountCars()) {
        if (carInfo.getBean().getmWebId().equals(currentCarIdAfterRemoval)) {
          setCurrentCar(carInfo);
          found = true;
          break;
        }
      }
      if (!found) {
        setCurrentCar(CarInfo.getAccountCars().get(0));
      }
      setTitle(CarInfo.getCurrentCar().getCarType().getTypeText());
      loadCarInfo();
    }
  }

  /**
   * Updates the in-memory current car, then writes its bean to the app database.
   */
  private void setCurrentCar(CarInfo currentCar) {
    CarInfo.setCurrentCar(currentCar);
    AccountUtils.updateCarInfoInAppDb(this, CarInfo.getCurrentCar().getBean());
  }

  /**
   * Copies the account cars again on each opening. The height is set in a posted runnable, after
   * the adapter change has been handed to the list.
   */
  private void showAccountCarLayout() {
    mAccountCarLayout.setVisibility(View.VISIBLE);
    getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_arrow_up, 0);
    getTitleView().setCompoundDrawablePadding(10);
    mAccountCarItems.clear();
    mAccountCarItems.addAll(CarInfo.getAccountCars());
    mAccountCarAdapter.notifyDataSetChanged();
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        setCarInfoListViewHeightBasedOnChildren();
      }
    });
    startAccountCarLayoutAnimation();
  }

  private void startAccountCarLayoutAnimation() {
    View target = findViewById(R.id.account_car_content);
    // Slides the content down from one full height above its place (-1 of its own height) to 0,
    // over 400 ms.
    Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0F);
    Interpolator interpolator = new AccelerateDecelerateInterpolator();
    animation.setInterpolator(interpolator);
    animation.setDuration(400);
    target.setAnimation(animation);
    animation.start();
  }

  private void hideAccountCarLayout() {
    mAccountCarLayout.setVisibility(View.GONE);
    getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_arrow_down, 0);
    getTitleView().setCompoundDrawablePadding(10);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the screen each time it comes back, so edits made on other screens show up.
    // loadCarType rebuilds the rows again once the car type arrives.
    setTitle(CarInfo.getCurrentCar().getCarType().getTypeText());
    hideAccountCarLayout();
    loadCarInfo();
    loadCarType();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (mAccountCarLayout.isShown()) {
      hideAccountCarLayout();
    } else {
      super.onBackPressed();
    }
  }

  private void loadCarInfo() {
    List<CarInfoItem> items = new ArrayList<CarInfoItem>();
    // Rows are always plate, engine, frame, in that order. The plate is shown in upper case and
    // the other two in lower case.
    items.add(new CarInfoItem(InfoType.TYPE_CAR_NUMBER, StringUtils.extractValidString(CarInfo.getCurrentCar().getBean().getmCarNum()).toUpperCase()));
    items.add(new CarInfoItem(InfoType.TYPE_CAR_ENGINE, StringUtils.extractValidString(CarInfo.getCurrentCar().getBean().getmMotorNum()).toLowerCase()));
    items.add(new CarInfoItem(InfoType.TYPE_CAR_FRAME, StringUtils.extractValidString(CarInfo.getCurrentCar().getBean().getmFrameNum()).toLowerCase()));
    mCarInfoItems.clear();
    mCarInfoItems.addAll(items);
    mCarInfoAdapter.notifyDataSetChanged();
  }

  /**
   * The height is the item count times the item height plus the dividers between items, capped at
   * the maximum. For example, 3 items of 60 px with 1 px dividers give 180 + 2 = 182 px if the cap
   * allows it.
   */
  private void setCarInfoListViewHeightBasedOnChildren() {
    int targetHeight = getResources().getDimensionPixelSize(R.dimen.account_car_list_max_height);
    int totalHeight = getResources().getDimensionPixelSize(R.dimen.account_car_list_item_height) * mAccountCarItems.size();
    totalHeight = totalHeight + (mAccountCarList.getDividerHeight() * (mAccountCarItems.size() - 1));

    ViewGroup.LayoutParams layoutParameters = mAccountCarList.getLayoutParams();
    layoutParameters.height = totalHeight <= targetHeight ? totalHeight : targetHeight;
    mAccountCarList.setLayoutParams(layoutParameters);
  }

  private void loadCarType() {
    CarTypeLoader.loadCarType(this, new CarTypeLoadListener() {

      @Override
      public void onCarTypeLoaded(String typeId, String typeInfo) {
        loadCarInfo();
      }
    });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent == mCarInfoList) {
      CarInfoItem item = (CarInfoItem) mCarInfoList.getItemAtPosition(position);
      // The row's type ordinal tells CarFillActivity which field to edit.
      CarFillActivity.startCarFillActivity(this, item.mItemType.ordinal());
    } else if (parent == mAccountCarList) {
      final CarInfo item = (CarInfo) mAccountCarList.getItemAtPosition(position);
      // The in-memory current car changes at once. The title and rows update only after the
      // account lookup and the set-current-car task finish, and nothing further happens if no
      // account is returned.
      CarInfo.setCurrentCar(item);
      AccountTask.buildGetAccountTask(CarInfoActivity.this, new OnGetAccountListener() {

        @Override
        public void onGetAccount(AccountBean accountBean) {
          sLogger.d("onGetAccount called, accountBean:" + accountBean);
          if (accountBean != null) {
            AccountTask.buildSetCurrentCarTask(CarInfoActivity.this, item.getBean(), accountBean.getUID(), new OnTaskFinishListener() {

              @Override
              public void onTaskFinished() {
                setTitle(CarInfo.getCurrentCar().getCarType().getTypeText());
                hideAccountCarLayout();
                loadCarInfo();
              }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }
}
