/*
 * Runs a calling screen with three tabs: a dial keypad, a list of recent calls and an alphabetised
 * contact list. onCreate looks up the views first, then initData loads both lists from
 * ContactManager, attaches their adapters and sets the selection, click and text listeners;
 * clicking the recent or contact tab runs initData again. Typed keys build the number in callnum,
 * and its text watcher filters contacts by that number into an expandable result list. Each
 * dialing path goes through callPhone: the call button, a click on a row of any list, or DPAD
 * center on a row selected last. Selecting a row reads its name or number aloud and stores the
 * number in selectNum.
 */
package com.ralterel.leting.callphone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.ui.VoiceRecognitionActivity;
import com.ralterel.leting.util.DensityUtils;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class CallActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cap on typed characters: each digit, * and # key appends only while callnum holds fewer than
	 * 11, so the number never exceeds 11 characters.
	 */
	private final static int MAXLENGTH = 11;

	private LinearLayout titleLayout, keypad_list;

	private RelativeLayout contact_page, recent_page, contact_list,
			searchLayout;
	private TextView recent;
	private TextView contact;
	private TextView keypad;
	private ListView recent_list;

	private CallLogAdapter mCallLogAdapter;

	private TextView contact_null_text, recent_null_text;

	private TextView num1, num2, num3, num4, num5, num6, num7, num8, num9, num0,
			numl, numr;
	private TextView callnum;

	private TextView title, toastView;

	private Button delnum;
	private ImageButton call;
	private ImageView open, iv_Back;

	/**
	 * True while the search result list is expanded to full height; only the open button flips it.
	 */
	private boolean isOpen = false;

	// number of the currently selected list item, dialed on DPAD center
	private String selectNum;

	private ArrayList<Contact> callLogList;
	private ArrayList<Contact> contactList;
	private LinearLayout contact_null, recent_null;

	private ListView contactsListView;
	private QuickAlphabeticBar quickAlphabeticBar;
	private ContactAdapter mContactAdapter;
	/**
	 * Maps each sort-key letter, or "#" for other keys, to the list index of the first contact
	 * with that key.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private ListView result;

	/**
	 * Last collapsed height of searchLayout, saved before expanding so collapsing can restore it.
	 */
	private int listHeight;

	private ImageView mic,micleft;

	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		initView();
		initData();
		keyType = 1;
	}

	/**
	 * Reloads both lists from ContactManager and replaces their adapters and item listeners each
	 * time it runs. It must follow initView, because every view it touches is looked up there.
	 */
	private void initData() {
		// The lists are built again below, so no row of theirs is selected any more.
		selectNum = null;
		ContactManager contactManager = ContactManager
				.getInstance(getApplicationContext());
		contactList = contactManager.getLocalContacts();
		callLogList = contactManager.getRecentContacts();

		// An empty contact list shows the contact_null placeholder in place of the whole contact
		// page. For recent calls, only recent_list is swapped with its placeholder.
		if (contactList.size() > 0) {
			contact_null.setVisibility(View.GONE);
			contact_page.setVisibility(View.VISIBLE);
		} else {
			contact_null.setVisibility(View.VISIBLE);
			contact_page.setVisibility(View.GONE);
		}

		if (callLogList.size() > 0) {
			recent_null.setVisibility(View.GONE);
			recent_list.setVisibility(View.VISIBLE);
		} else {
			recent_null.setVisibility(View.VISIBLE);
			recent_list.setVisibility(View.GONE);
		}

		for (int i = 0; i < callLogList.size(); i++) {

		}

		mCallLogAdapter = new CallLogAdapter(getApplicationContext(),
				callLogList);
		// An adapter is attached only when there are rows. With an empty list the list view is
		// hidden by the visibility switch above anyway.
		if (callLogList.size() > 0) {
			recent_list.setAdapter(mCallLogAdapter);
		}

		mContactAdapter = new ContactAdapter(this, contactList);
		if (contactList.size() > 0) {
			contactsListView.setAdapter(mContactAdapter);
		}

		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Shows the sort key of the topmost visible contact in the title, which works as a
				// section header while scrolling. It is skipped when there are no contacts.
				if (contactList.size() > 0) {
					title.setText(((Contact) mContactAdapter
							.getItem(firstVisibleItem)).getSortKey());
				}

			}
		});

		recent_list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						String ttsText = "";
						// A name that is non-empty after trimming is spoken; otherwise the number
						// is spoken, so a caller with no saved name is read out as digits.
						if (((Contact) mCallLogAdapter.getItem(position))
								.getName() != null
								&& !""
										.equals(((Contact) mCallLogAdapter
												.getItem(position)).getName()
												.toString().trim())) {
							ttsText = ((Contact) mCallLogAdapter
									.getItem(position)).getName().toString()
									.trim();
						} else {
							ttsText = ((Contact) mCallLogAdapter
									.getItem(position)).getNumber().toString()
									.trim();
						}

						// The speech controller may be null, so speaking is skipped in that case
						// and only the number is stored.
						if (ttsHandlerController != null) {
							ttsHandlerController.startSpeak(new String[] { ttsText });
						}

						// Kept for the DPAD center handler, which dials the row selected last until
						// the tab changes.
						selectNum = ((Contact) mCallLogAdapter
								.getItem(position)).getNumber().toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		contactsListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String ttsText = "";
						if (((Contact) mContactAdapter.getItem(position))
								.getName() != null
								&& !""
										.equals(((Contact) mContactAdapter
												.getItem(position)).getName()
												.toString().trim())) {
							ttsText = ((Contact) mContactAdapter
									.getItem(position)).getName().toString()
									.trim();
						} else {
							ttsText = ((Contact) mContactAdapter
									.getItem(position)).getNumber().toString()
									.trim();
						}

						if (ttsHandlerController != null) {
							ttsHandlerController.startSpeak(new String[] { ttsText });
						}

						// The same rule as the recent list: the last selected contact's number is
						// what DPAD center dials.
						selectNum = ((Contact) mContactAdapter
								.getItem(position)).getNumber().toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		recent_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A click dials at once, whereas selection only speaks the row and
						// remembers it.
						callPhone(((Contact) mCallLogAdapter.getItem(position))
								.getNumber().toString());
					}
				});

		contactsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						callPhone(((Contact) mContactAdapter.getItem(position))
								.getNumber().toString());
					}
				});

		callnum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// callnum changes only through setText, which reports the whole new text as
				// inserted, so count is the new length: 0 only once every digit is deleted.
				if (count != 0) {
					delnum.setVisibility(View.VISIBLE);
				} else {
					delnum.setVisibility(View.GONE);
				}
				// Searches with the full text, * and # included. Each change builds a new
				// SearchAdapter and click listener for the result list. Empty text would match
				// every contact with a number, but count 0 hides the results anyway.
				final ArrayList<Contact> contacts = search(s + "");
				if (contacts.size() > 0 && count != 0) {
					final SearchAdapter searchAdapter = new SearchAdapter(
							getApplicationContext(), contacts);
					result.setAdapter(searchAdapter);
					result.setDividerHeight(0);
					searchLayout.setVisibility(View.VISIBLE);
					result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							callPhone(((Contact) searchAdapter
									.getItem(position)).getNumber().toString());
						}
					});
				} else {
					// INVISIBLE, not GONE, so the space of the result area stays reserved in the
					// layout.
					searchLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setContactsShowBar(toastView);
	}

	/**
	 * Returns contacts whose number contains num anywhere, in contactList order. For example,
	 * "138" matches both "13812345678" and "02113899". Contacts with a null number are skipped,
	 * and a contact equal, by Contact's equals, to one already added is left out.
	 */
	private ArrayList<Contact> search(String num) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (Contact contact : contactList) {
			if (contact.getNumber() != null) {
				if (contact.getNumber().contains(num)) {
					if (!contacts.contains(contact)) {
						contacts.add(contact);
					}
				}
			}
		}
		return contacts;
	}

	/**
	 * Connects the alphabet bar to the contact list and the toast view and gives it the letter
	 * index. Its height is the screen height minus 90 dp converted to pixels; if 90 dp is 180 px,
	 * a 1080 px screen gives a 900 px bar.
	 */
	private void setContactsShowBar(TextView toastView) {
		quickAlphabeticBar.init(toastView);
		quickAlphabeticBar.setListView(contactsListView);
		alphaIndexer = getContactAlphaIndexer(contactList);
		quickAlphabeticBar.setAlphaIndexer(alphaIndexer);
		quickAlphabeticBar.setHeight(getScreenHeight(CallActivity.this)
				- DensityUtils.dp2px(getApplicationContext(), 90));
		quickAlphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Walks the list in order and keeps only the first index for each key. For sort keys A, A, B,
	 * 1 the result is {A:0, B:2, #:3}. Keys made of anything other than ASCII letters all fall
	 * under "#". Case counts, so "a" and "A" are separate keys. A null list yields an empty map.
	 */
	private HashMap<String, Integer> getContactAlphaIndexer(
			ArrayList<Contact> list) {
		ArrayList<Contact> mList;
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Contact>();
		}
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		for (Integer i = 0; i < mList.size(); i++) {
			String key = list.get(i).getSortKey();
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (!pattern.matcher(key).matches()) {
				key = "#";
			}
			if (!indexer.containsKey(key)) {
				indexer.put(key, i);
			}
		}
		return indexer;
	}


	/**
	 * Casts the context to Activity, so the caller must pass an Activity. Returns the default
	 * display's height in pixels.
	 */
	public int getScreenHeight(Context mContext) {

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.heightPixels;

	}

	/**
	 * Looks up every view, applies the shared typeface to the text views and registers this
	 * activity as the click listener for the tabs, the keypad keys, delete, call, open, both mic
	 * icons and back.
	 */
	private void initView() {
		keypad = (TextView) findViewById(R.id.keypad);
		recent = (TextView) findViewById(R.id.recent);
		contact = (TextView) findViewById(R.id.contact);
		
		keypad.setTypeface(LeApplication.typeFace);
		recent.setTypeface(LeApplication.typeFace);
		contact.setTypeface(LeApplication.typeFace);
		
		tvTitle=(TextView) findViewById(R.id.tvTitle1);
		tvTitle.setTypeface(LeApplication.typeFace);

		keypad_list = (LinearLayout) findViewById(R.id.keypad_list);
		recent_list = (ListView) findViewById(R.id.recent_list);
		contact_list = (RelativeLayout) findViewById(R.id.contact_list);

		keypad.setOnClickListener(this);
		recent.setOnClickListener(this);
		contact.setOnClickListener(this);

		recent_page = (RelativeLayout) findViewById(R.id.recent_page);
		contact_page = (RelativeLayout) findViewById(R.id.contact_page);

		recent_null = (LinearLayout) findViewById(R.id.calllog_null);
		contact_null = (LinearLayout) findViewById(R.id.contact_null);

		recent_null_text = (TextView) findViewById(R.id.calllog_null_text);
		recent_null_text.setTypeface(LeApplication.typeFace);
		contact_null_text = (TextView) findViewById(R.id.contact_null_text);
		contact_null_text.setTypeface(LeApplication.typeFace);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		// This id comes from com.letv.auto.keypad.R rather than this app's R class.
		title = (TextView) findViewById(com.letv.auto.keypad.R.id.title);
		contactsListView = (ListView) findViewById(R.id.contacts_list_view);
		quickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		toastView = (TextView) findViewById(R.id.section_toast_text);
		toastView.setTypeface(LeApplication.typeFace);
		// keypad

		num0 = (TextView) findViewById(R.id.num0);
		num1 = (TextView) findViewById(R.id.num1);
		num2 = (TextView) findViewById(R.id.num2);
		num3 = (TextView) findViewById(R.id.num3);
		num4 = (TextView) findViewById(R.id.num4);
		num5 = (TextView) findViewById(R.id.num5);
		num6 = (TextView) findViewById(R.id.num6);
		num7 = (TextView) findViewById(R.id.num7);
		num8 = (TextView) findViewById(R.id.num8);
		num9 = (TextView) findViewById(R.id.num9);

		numl = (TextView) findViewById(R.id.numl);
		numr = (TextView) findViewById(R.id.numr);

		callnum = (TextView) findViewById(R.id.callnum);
		mic = (ImageView) findViewById(R.id.mic);
		iv_Back = (ImageView)findViewById(R.id.ivBack);

		num0.setOnClickListener(this);
		num1.setOnClickListener(this);
		num2.setOnClickListener(this);
		num3.setOnClickListener(this);
		num4.setOnClickListener(this);
		num5.setOnClickListener(this);
		num6.setOnClickListener(this);
		num7.setOnClickListener(this);
		num8.setOnClickListener(this);
		num9.setOnClickListener(this);

		numl.setOnClickListener(this);
		numr.setOnClickListener(this);

		delnum = (Button) findViewById(R.id.delnum);
		delnum.setOnClickListener(this);
		delnum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Clears the whole number. Returning false leaves the long press unconsumed, so a
				// normal click may still follow; delnum's click handler does nothing once the text
				// is empty.
				callnum.setText("");
				return false;
			}
		});
		call = (ImageButton) findViewById(R.id.call);
		call.setOnClickListener(this);
		result = (ListView) findViewById(R.id.searchResult);
		open = (ImageView) findViewById(R.id.open);
		open.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		micleft = (ImageView)findViewById(R.id.micleft);
		micleft.setOnClickListener(this);
		
		mic.setOnClickListener(this);
		iv_Back.setOnClickListener(this);
	}

	/**
	 * Appends through setText, which fires callnum's text watcher, so every key press refreshes
	 * the search results.
	 */
	private void input(String key) {
		String num = callnum.getText().toString();
		callnum.setText(num + key);
	}

	/**
	 * Drops the last character. The text must not be empty, because substring(0, -1) throws; the
	 * delnum handler checks this first.
	 */
	private void delete() {
		String num = callnum.getText().toString();
		callnum.setText(num.substring(0, num.length() - 1));
	}

	/**
	 * Pauses speech before the call starts. ACTION_CALL places the call directly, without the
	 * dialer confirming it, and needs the CALL_PHONE permission.
	 */
	private void callPhone(String phoneNumber) {
		ttsHandlerController.onPause();
		Intent intentPhone = new Intent(
				Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNumber));
		startActivity(intentPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mic:
		case R.id.micleft:
			// Opens voice recognition and finishes this screen, so returning does not land back
			// here.
			VoiceRecognitionActivity.actionSearchRoute(this);
			ttsHandlerController.onPause();
			finish();
			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.keypad:

			// The selected tab gets #334a75 and the other two get #232936. The mic icon is hidden
			// only on the keypad tab.
			keypad.setBackgroundColor(Color.parseColor("#334a75"));
			recent.setBackgroundColor(Color.parseColor("#232936"));
			contact.setBackgroundColor(Color.parseColor("#232936"));

			keypad_list.setVisibility(View.VISIBLE);
			recent_page.setVisibility(View.GONE);
			contact_list.setVisibility(View.GONE);
			mic.setVisibility(View.GONE);
			// Cleared so that DPAD center cannot dial a row from a list that is now hidden. The
			// recent and contact tabs clear it through initData.
			selectNum = null;

			break;
		case R.id.recent:

			keypad.setBackgroundColor(Color.parseColor("#232936"));
			recent.setBackgroundColor(Color.parseColor("#334a75"));
			contact.setBackgroundColor(Color.parseColor("#232936"));

			keypad_list.setVisibility(View.GONE);
			recent_page.setVisibility(View.VISIBLE);
			contact_list.setVisibility(View.GONE);
			mic.setVisibility(View.VISIBLE);
			// Reloads the data so the lists reflect any calls or contacts added since the last
			// load.
			initData();

			break;
		case R.id.contact:

			keypad.setBackgroundColor(Color.parseColor("#232936"));
			recent.setBackgroundColor(Color.parseColor("#232936"));
			contact.setBackgroundColor(Color.parseColor("#334a75"));

			keypad_list.setVisibility(View.GONE);
			recent_page.setVisibility(View.GONE);
			contact_list.setVisibility(View.VISIBLE);
			mic.setVisibility(View.VISIBLE);
			initData();

			break;
		case R.id.delnum:
			if (callnum.getText().length() > 0) {
				delete();
			}
			break;
		case R.id.num1:
			// Each key appends one character only while the number is shorter than MAXLENGTH; numr
			// appends "*" and numl appends "#".
			if (callnum.getText().length() < MAXLENGTH) {
				input("1");
			}
			break;
		case R.id.num2:
			if (callnum.getText().length() < MAXLENGTH) {
				input("2");
			}
			break;
		case R.id.num3:
			if (callnum.getText().length() < MAXLENGTH) {
				input("3");
			}
			break;
		case R.id.num4:
			if (callnum.getText().length() < MAXLENGTH) {
				input("4");
			}
			break;
		case R.id.num5:
			if (callnum.getText().length() < MAXLENGTH) {
				input("5");
			}
			break;
		case R.id.num6:
			if (callnum.getText().length() < MAXLENGTH) {
				input("6");
			}
			break;
		case R.id.num7:
			if (callnum.getText().length() < MAXLENGTH) {
				input("7");
			}
			break;
		case R.id.num8:
			if (callnum.getText().length() < MAXLENGTH) {
				input("8");
			}
			break;
		case R.id.num9:
			if (callnum.getText().length() < MAXLENGTH) {
				input("9");
			}
			break;
		case R.id.numr:
			if (callnum.getText().length() < MAXLENGTH) {
				input("*");
			}
			break;
		case R.id.num0:
			if (callnum.getText().length() < MAXLENGTH) {
				input("0");
			}
			break;
		case R.id.numl:
			if (callnum.getText().length() < MAXLENGTH) {
				input("#");
			}
			break;
		case R.id.call:
			// The call button does nothing while the number is empty.
			if (callnum.getText().toString().length() > 0) {
				callPhone(callnum.getText().toString());
			}
			break;

		case R.id.open:

			// Toggles the search results between full height and their saved collapsed height.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchLayout
					.getLayoutParams();
			// The current height is saved only while it is not MATCH_PARENT. This way collapsing
			// restores the size from before expanding, not the expanded size.
			if (layoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
				listHeight = layoutParams.height;
			}
			if (!isOpen) {

				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				searchLayout.setLayoutParams(layoutParams);
				open.setImageResource(R.drawable.closenum);
				isOpen = true;
			} else {
				layoutParams.height = listHeight;
				searchLayout.setLayoutParams(layoutParams);
				open.setImageResource(R.drawable.morenum);
				isOpen = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back starts MainActivity explicitly and finishes this screen, instead of returning to
		// whatever screen came before it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:

			// DPAD center dials the number of the row last selected in the list shown. The key is
			// still passed to super afterwards.
			if (selectNum != null && !"".equals(selectNum.trim())) {
				callPhone(selectNum);
			}
			break;
		default:
			break;
		}
		// The key is never consumed here, so the default handling also runs after a possible call.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches tabs by index: 0 is contacts, 1 is the keypad and 2 is recent calls. Unlike the tab
	 * clicks, it does not reload the lists. Any other index only clears selectNum.
	 */
	private void movePosition(int curIndex) {
		selectNum = null;
		switch (curIndex) {
		case 0:

			keypad.setBackgroundColor(Color.parseColor("#232936"));
			recent.setBackgroundColor(Color.parseColor("#232936"));
			contact.setBackgroundColor(Color.parseColor("#334a75"));

			keypad_list.setVisibility(View.GONE);
			recent_page.setVisibility(View.GONE);
			contact_list.setVisibility(View.VISIBLE);
			mic.setVisibility(View.VISIBLE);

			break;
		case 1:

			keypad.setBackgroundColor(Color.parseColor("#334a75"));
			recent.setBackgroundColor(Color.parseColor("#232936"));
			contact.setBackgroundColor(Color.parseColor("#232936"));

			keypad_list.setVisibility(View.VISIBLE);
			recent_page.setVisibility(View.GONE);
			contact_list.setVisibility(View.GONE);
			mic.setVisibility(View.GONE);

			break;
		case 2:

			keypad.setBackgroundColor(Color.parseColor("#232936"));
			recent.setBackgroundColor(Color.parseColor("#334a75"));
			contact.setBackgroundColor(Color.parseColor("#232936"));

			keypad_list.setVisibility(View.GONE);
			recent_page.setVisibility(View.VISIBLE);
			contact_list.setVisibility(View.GONE);
			mic.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	@Override
	 @TargetApi(Build.VERSION_CODES.KITKAT)
	public void showCreateNotification() {
		if (NotificationMonitor.mPostedNotification != null) {

			String packageName = NotificationMonitor.mPostedNotification
					.getPackageName().trim();
			if ("com.tencent.mm".equals(packageName)) {

				String showName = NotificationMonitor.mPostedNotification
						.getNotification().extras.getString("android.title")
						+ ":"
						+ dealMessage(""
								+ NotificationMonitor.mPostedNotification
										.getNotification().extras
										.getCharSequence("android.text"))
						+ "\n" + "\n";

				ttsHandlerController.startSpeak(new String[] { dealMessage(""
						+ NotificationMonitor.mPostedNotification
								.getNotification().extras
								.getCharSequence("android.text")) });

				// Banner settings: a 700 ms animation, 8000 ms on screen, a 200 px high view, and
				// text of up to five lines centred on a translucent dark background.
				Configuration cfg = new Configuration.Builder()
						.setAnimDuration(700).setDispalyDuration(8000)
						.setBackgroundColor("#cc2a2a2a").setTextColor("#ffffff")
						.setTextPadding(15).setViewHeight(200).setTextLines(5)
						.setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER)
						.build();

				NiftyNotificationView.build(this, showName, Effects.slideIn,
						R.id.mLyout, cfg)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						}).show();

			}

		}
	}
}
