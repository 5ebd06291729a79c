/*
 * Runs a voice-command screen. Mic taps and key presses step a small status machine that starts,
 * stops or cancels a SpeechRecognizer bound to the Baidu recognition service, and the
 * RecognitionListener callbacks move the same status field forward. onResults pulls the semantic
 * form out of the service's raw JSON and, based on domain and intent, starts a music search, dials
 * or offers contacts, or opens navigation. When no semantic slot is found, the raw text goes to
 * entity analysis on a worker thread, and formatResult posts to the handler, which repeats a
 * similar dispatch on the UI thread. Failures show a retry hint and play a spoken prompt.
 */
package com.ralterel.leting.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.ralterel.leting.callphone.Contact;
import com.ralterel.leting.callphone.ContactManager;
import com.ralterel.leting.callphone.SameSearchAdapter;
import com.ralterel.leting.lemap.NaviActivity;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeRequest;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.util.LogUtil;
import com.ralterel.leting.util.MP3Utils;
import com.ralterel.leting.util.NotificationMonitor;
import com.ralterel.leting.util.PinYinUtil;
import com.ralterel.leting.view.MicView;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the recognizer's listener, so every recognition event for this screen
 * arrives on this instance and shares its fields. It extends BaseActivity, whose notification hook
 * is overridden at the end.
 */
public class VoiceRecognitionActivity extends BaseActivity implements RecognitionListener {

    /**
     * Used only as the tag for the debug log written by print.
     */
    private static final String TAG = "Sdk2Api";

    private static final int EVENT_ERROR = 11;
    private static final int EVENT_CALL = 99;

    /**
     * Created in onCreate and destroyed in onDestroy. Every start, stop and cancel goes through
     * this one instance.
     */
    private SpeechRecognizer speechRecognizer;
    private TextView txtResult;
    private TextView txtLog;
    private TextView tvHint;
    private TextView tvHintContent;
    private LinearLayout explain;

    /**
     * Its animation is driven only through setListening and setProgress, and every status change
     * resets progress to 0.
     */
    private MicView btn;
    private Button setting;
    private TextView statusView;
    private View progressbar;
    /**
     * A raw list rebuilt on each sayAgain call, holding the names of the clips to play.
     */
    private ArrayList mList;

    /**
     * Written by both recStatus and the listener callbacks. recStatus reads it to decide whether a
     * tap starts, cancels or stops the session.
     */
    private int status = STATUS_None;

    /**
     * Stays -1 until onEndOfSpeech stamps it, and start resets it to -1 for each session. If
     * results arrive with no end-of-speech stamp, end2finish becomes the current time plus one,
     * which is far above 60 s, so the "waited" suffix is left off.
     */
    private long speechEndTime = -1;

    public static final int STATUS_None = 0;
    /**
     * Set right after startListening and kept until onReadyForSpeech. A tap in this state cancels
     * instead of starting again.
     */
    public static final int STATUS_WaitingReady = 2;
    public static final int STATUS_Ready = 3;
    public static final int STATUS_Speaking = 4;
    public static final int STATUS_Recognition = 5;
    /**
     * Request code for the startActivityForResult path. onActivityResult does not check it.
     */
    private static final int REQUEST_UI = 1;
    /**
     * Milliseconds from end of speech to results. It is computed in onResults and read again by
     * the handler when it redraws the result line.
     */
    private long end2finish;

    /**
     * Shown only when a spoken name matches more than one contact. The back key, mic tap and
     * DPAD_CENTER all branch on its visibility.
     */
    private ListView con_list;

    /**
     * Static, so it holds whichever activity last called actionSearchRoute, across instances of
     * this screen. If the screen was started another way it stays null and back only finishes.
     */
    private static Activity mActivity;

    private ImageView close;
    /**
     * All local contacts, reloaded on each call result that carries a name.
     */
    private ArrayList<Contact> contactList;
    private SameSearchAdapter mContactAdapter;

    /**
     * The subset of contacts whose converted name contains the spoken name. Its size picks between
     * the retry hint, a direct call and the chooser.
     */
    private ArrayList<Contact> conList;

    /**
     * The first back press while the chooser is showing closes it and at once runs recStatus
     * again. Otherwise back returns to the launching screen.
     */
    @Override
    public void onBackPressed() {


        if (con_list.getVisibility() == View.VISIBLE) {
            con_list.setVisibility(View.GONE);
            LogUtil.i("BDVoice", "gone");
            recStatus();
        } else {
            if (mActivity != null) {
                // Relaunches the launcher's class with a flag, so that screen can tell it was
                // reached from here.
                Intent intent =new Intent(getApplicationContext(),mActivity.getClass());
                intent.putExtra("comeFromVR",true);
                startActivity(intent);
                LogUtil.i("BDVoice", "back");
            }
            finish();
        }
    }

    /**
     * The cast needs the context to be an Activity; any other Context throws ClassCastException.
     * The caller is remembered for onBackPressed.
     */
    public static void actionSearchRoute(Context context) {
        Intent i = new Intent(context, VoiceRecognitionActivity.class);
        mActivity = (Activity)context;
        mActivity.startActivity(i);

    }

    /**
     * Wires the views, binds the recognizer and starts a first session right away through
     * recStatus, so the screen is listening as soon as it opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk2_api);
        txtResult = (TextView) findViewById(R.id.txtResult);
        txtLog = (TextView) findViewById(R.id.txtLog);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvHintContent = (TextView) findViewById(R.id.tv_hint_content);
        txtLog.setTypeface(LeApplication.typeFace);
        tvHint.setTypeface(LeApplication.typeFace);
        tvHintContent.setTypeface(LeApplication.typeFace);
        btn = (MicView) findViewById(R.id.btn);

        setting = (Button) findViewById(R.id.setting);
        explain = (LinearLayout) findViewById(R.id.explain);
        statusView = (TextView) findViewById(R.id.status);
        statusView.setTypeface(LeApplication.typeFace);
        con_list = (ListView) findViewById(R.id.con_list);

        con_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // Dials the tapped contact at once. ACTION_CALL needs the CALL_PHONE permission,
                // unlike the dial screen.
                LogUtil.i("BDVoice", ((Contact) mContactAdapter.getItem(position)).getNumber().toString());
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((Contact) mContactAdapter.getItem(position)).getNumber().toString()));
                con_list.setVisibility(View.GONE);
                print(((Contact) mContactAdapter.getItem(position)).getNumber().toString());
                progressbar.setVisibility(View.GONE);
                startActivity(intent);

            }


        });
        con_list.setOnItemSelectedListener(new ListView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) {
                // Tracks the focused row so DPAD_CENTER can call it. The value persists after the
                // list is hidden, until a new list is shown.
                selectNum = ((Contact) mContactAdapter.getItem(position)).getNumber().toString();

            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        progressbar = findViewById(R.id.progressbar);
        close = (ImageView) findViewById(R.id.close);
        // Binds to the Baidu service component explicitly rather than the system default
        // recognizer.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, new ComponentName(this, VoiceRecognitionService.class));

        // decodeResource returns immutable bitmaps, so mutable ARGB_8888 copies are handed to
        // MicView for its normal and progress images.
        Bitmap bitNormal = BitmapFactory.decodeResource(getResources(), R.mipmap.stt_mic).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitBackground = BitmapFactory.decodeResource(getResources(), R.mipmap.stt_progress).copy(Bitmap.Config.ARGB_8888, true);
        btn.setBitmap(bitNormal, bitBackground);

        // The listener must be set before the first recStatus call, or the first session's
        // callbacks would be lost.
        speechRecognizer.setRecognitionListener(this);
        initTextView();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An implicit intent by action string, resolved by whichever activity declares
                // that action.
                Intent intent = new Intent("com.ralterel.leting.bdvoice.setting");
                startActivity(intent);
            }
        });



        // Both branches end in recStatus. A visible chooser is only hidden first, so a tap both
        // dismisses it and toggles recognition.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (con_list.getVisibility() == View.VISIBLE) {
                    con_list.setVisibility(View.GONE);
                    recStatus();
                } else {
                    recStatus();
                }
            }
        });
        // Starts or toggles recognition as soon as the screen is created.
        recStatus();
        keyType = 3;

    }

    @Override
    protected void onResume() {
        // Pairs with the "103" broadcast sent in onDestroy. Both use the same action with the
        // value in the searchresult extra.
        sendVoiceBroadcast("102");
        super.onResume();

    }

    /**
     * The single entry point for mic taps, back and center keys. With api on: in None a tap starts
     * and shows the cancel label; a second tap before onReadyForSpeech hits WaitingReady and
     * cancels; a tap after onBeginningOfSpeech hits Speaking and stops, and results then arrive
     * through onResults.
     */
    private void recStatus() {
        // Taps and keys are ignored while the status shows the in-progress label, until a listener
        // callback such as onBeginningOfSpeech, onError or onResults replaces it. No callback comes
        // after a cancel, so the waiting and ready cancels set the ready label.
        if (!statusView.getText().equals("识别中···")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference defaults to false. When it is off, every accepted tap starts a new
            // session without looking at status.
            boolean api = sp.getBoolean("api", false);
            // Every accepted tap clears the log, shows the hint panel and hides the progress bar
            // before any state change.
            initTextView();

            if (api) {
                switch (status) {
                    case STATUS_None:
                        start();
                        statusView.setText("取消");
                        status = STATUS_WaitingReady;
                        break;
                    case STATUS_WaitingReady:
                        cancel();
                        status = STATUS_None;
                        statusView.setText("准备就绪");
                        btn.setListening(false);
                        btn.setProgress(0);
                        break;
                    case STATUS_Ready:
                        cancel();
                        status = STATUS_None;
                        statusView.setText("准备就绪");
                        btn.setListening(false);
                        btn.setProgress(0);
                        break;
                    case STATUS_Speaking:
                        // stopListening ends capture but recognition still finishes, so onResults
                        // or onError follows. Status moves to Recognition before onEndOfSpeech
                        // would set it.
                        stop();
                        status = STATUS_Recognition;
                        statusView.setText("识别中···");
                        btn.setListening(true);
                        btn.setProgress(0);
                        break;
                    case STATUS_Recognition:
                        cancel();
                        status = STATUS_None;
                        statusView.setText("识别中···");
                        btn.setListening(false);
                        btn.setProgress(0);
                        break;
                }
            } else {// set all the params into start intent and startActivityForResult.
                start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BUTTON_2 always hides the chooser and toggles. DPAD_CENTER calls the focused contact
        // while the chooser is shown, and otherwise toggles. Every key still reaches
        // super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_2:
                con_list.setVisibility(View.GONE);
                recStatus();

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (con_list.getVisibility() == View.VISIBLE) {
                    // selectNum is null until a row takes focus, and onResults resets it when a
                    // new chooser opens. A center press before any row is focused does nothing.
                    if (selectNum != null && !"".equals(selectNum.trim())) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectNum));
                        con_list.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);

                        startActivity(intent);
                    }
                } else {
                    recStatus();
                }

                break;
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Sends an app-wide broadcast on a fixed action, carrying the given code in the searchresult
     * extra.
     */
    private void sendVoiceBroadcast(String extraType) {
        Intent intent = new Intent();
        intent.setAction("com.ralterel.leting");
        intent.putExtra("searchresult", extraType);
        sendBroadcast(intent);
    }

    /**
     * Resets the screen between sessions: empty log, hint panel visible, progress hidden.
     */
    private void initTextView() {
        txtLog.setText("");
        explain.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        // Releases the recognition service. The recognizer can't be used after this.
        speechRecognizer.destroy();
        sendVoiceBroadcast("103");
        LogUtil.i("backMusic", "111111111111");
        super.onDestroy();
    }

    /**
     * Treats any OK result as a recognizer result bundle and passes it to onResults. data is
     * assumed non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle results = data.getExtras();
            onResults(results);
        }

    }

    /**
     * Fills the parameters every session needs. The sound extras are raw resource ids passed as
     * ints. NLU is enabled, and onResults expects a merged_res.semantic_form object inside
     * origin_result.
     */
    public void bindParams(Intent intent) {
        // public params
        intent.putExtra("pid", 801);
        intent.putExtra("url", "http://vse.baidu.com/echo.fcgi");
        intent.putExtra("auth", false);
        intent.putExtra("decoder-server.ptc", 306);
        intent.putExtra("sound_start", R.raw.start);
        intent.putExtra("sound_end", R.raw.end);
        intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
        intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
        intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
        intent.putExtra("nlu", "enable");

    }

    /**
     * Clears the log, builds the start intent and begins listening. It also arms MicView's
     * listening animation.
     */
    private void start() {
        txtLog.setText("");
        Intent intent = new Intent();
        bindParams(intent);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is an empty string, so with no saved value an empty args extra is still put.
        String args = sp.getString("args", "");
        if (args != null) {
            intent.putExtra("args", args);
        }
        boolean api = true;
        if (api) {
            // Clears the previous session's end stamp so end2finish is measured only for this
            // session.
            speechEndTime = -1;
            speechRecognizer.startListening(intent);
        } else {
            intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
            startActivityForResult(intent, REQUEST_UI);
        }
        btn.setListening(true);
        btn.setProgress(0);
        txtResult.setText("");
    }

    /**
     * Leaves status alone; recStatus sets it after calling this.
     */
    private void stop() {
        speechRecognizer.stopListening();
        btn.setListening(false);
        btn.setProgress(0);

    }

    /**
     * Sets status to None itself, as well as the callers, so a cancel always returns the machine
     * to its start.
     */
    private void cancel() {
        speechRecognizer.cancel();
        status = STATUS_None;
        btn.setListening(false);
        btn.setProgress(0);
    }

    // ------------recognition listener start-------------------------
    @Override
    public void onReadyForSpeech(Bundle params) {
        // Moves WaitingReady to Ready. A tap now cancels.
        status = STATUS_Ready;
        btn.setListening(true);
        btn.setProgress(0);

    }

    @Override
    public void onBeginningOfSpeech() {
        // From here a tap stops capture instead of cancelling, and the listening label replaces
        // the cancel label.
        status = STATUS_Speaking;
        statusView.setText("聆听中···");

    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Scales the level by 0.01 and truncates. For example, 50 dB gives 0.5, which becomes 0,
        // so progress moves only once the level reaches 100.
        btn.setProgress((int) (rmsdB * 0.01));

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        // Stamps the end of speech for the latency shown with the result.
        speechEndTime = System.currentTimeMillis();
        status = STATUS_Recognition;
        statusView.setText("识别中···");
        btn.setListening(false);
        btn.setProgress(0);
    }

    /**
     * Every listed code except busy shows the retry label and plays the spoken prompt. Busy shows
     * the in-progress label with no prompt. Any code not listed leaves the builder empty, so print
     * shows a blank line and the status label keeps its text.
     */
    @Override
    public void onError(int error) {
        LogUtil.i("BDVoice", error + "");
        explain.setVisibility(View.GONE);
        // Resets status so the next accepted tap starts a new session.
        status = STATUS_None;
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("识别中");
                statusView.setText("识别中···");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("没听清, 请点击麦克重试");
                statusView.setText("请点击麦克重试");
                sayAgain();
                break;
        }


        print(sb.toString());
        btn.setListening(false);
        btn.setProgress(0);
    }

    /**
     * Holds the raw origin_result first, then is reused for the extracted search text passed to
     * print and DataUtil.
     */
    private String json_res = "";
    /**
     * Not cleared between results, so a response without raw_text reuses the text from an earlier
     * one.
     */
    private String rawText = "";
    /**
     * Number of the contact row that last took focus, used by DPAD_CENTER.
     */
    private String selectNum;

    /**
     * Parses origin_result through result, then the json_res string, merged_res, semantic_form,
     * and the first results entry with its domain, intent and object. It then acts on the domain
     * after the status label is reset.
     */
    @Override
    public void onResults(Bundle results) {
        String domainStr = "";
        String intentStr = "";
        String callName = "";
        String composer = "";
        String artist = "";
        String musicName = "";
        String arrival = "";
        String callNum = "";
        explain.setVisibility(View.GONE);
        // For example, end at 1000 and results at 1750 give 750, shown as "(waited 750ms)".
        end2finish = System.currentTimeMillis() - speechEndTime;
        status = STATUS_None;
        try {
            // Read before the JSON parsing, so the result line can show the best guess even when
            // parsing fails.
            nbest = results.getStringArrayList("results_recognition");
            json_res = results.getString("origin_result");
            LogUtil.i("BDVoice", json_res);

            // Starts as an empty object, so when a result has no object the isNull checks below
            // all return true and the slots stay empty.
            JSONObject json = new JSONObject();
            JSONObject content = new JSONObject(json_res);
            content = content.getJSONObject("result");

            // The json_res value is a string holding more JSON, so it is parsed a second time.
            String res = content.getString("json_res").toString();

            Log.i("BDVoice", res);
            content = new JSONObject(res);
            content = content.getJSONObject("merged_res");
            res = content.toString();

            Log.i("BDVoice", res);
            content = content.getJSONObject("semantic_form");
            res = content.toString();
            Log.i("BDVoice", res);
            if (!content.isNull("raw_text")) {
                rawText = content.getString("raw_text");
                Log.i("BDVoice", rawText.toString());
            }
            Log.i("BDVoice", content.isNull("results") + "");
            if (!content.isNull("results")) {
                JSONArray jsonArr = content.optJSONArray("results");
                Log.i("BDVoice", jsonArr.length() + "");
                if (jsonArr.length() > 0) {
                    // Only the first semantic result is used; any others are ignored.
                    content = content.optJSONArray("results").optJSONObject(0);

                    Log.i("BDVoice", content.toString());
                    // Cleared so that domains or intents not handled below leave it empty, which
                    // sends the raw text to entity analysis.
                    json_res = "";
                    if (!content.isNull("domain")) {
                        //返回类型
                        domainStr = content.getString("domain");
                        Log.i("BDVoice", domainStr);
                    }
                    if (!content.isNull("intent")) {
                        intentStr = content.getString("intent");

                        Log.i("BDVoice", intentStr);

                    }

                    if (domainStr.equals("music")) {


                        if (intentStr.equals("search") || intentStr.equals("play")) {
                            //音乐播放

                            if (!content.isNull("object")) {
                                json = content.optJSONObject("object");

                                Log.i("BDVoice", json.toString());
                            }
                            // Later keys overwrite earlier ones, so name wins over song. For
                            // example, singer "A", no byartist and song "B" give "A  B", with two
                            // spaces where the artist is empty.
                            if (!json.isNull("singer")) {
                                //搜索歌曲
                                composer = json.getString("singer");
                            }
                            if (!json.isNull("byartist")) {
                                //搜索歌曲
                                artist = json.optJSONArray("byartist").getString(0);
                            }

                            if (!json.isNull("song")) {
                                //搜索歌曲
                                musicName = json.getString("song");

                            }
                            if (!json.isNull("name")) {
                                //搜索歌曲
                                musicName = json.getString("name");

                            }
                            json_res = composer + " " + artist + " " + musicName;
                            LogUtil.i("BDVoice", json_res);
                        }
                    } else if (domainStr.equals("contact") || domainStr.equals("telephone")) {

                        if (intentStr.equals("call")) {
                            if (!content.isNull("object")) {
                                json = content.optJSONObject("object");

                                Log.i("BDVoice", json.toString());
                            }

                            if (!json.isNull("name")) {
                                callName = json.getString("name");
                            }
                            if (!json.isNull("phone_number")) {
                                callNum = json.getString("phone_number");
                            }
                            // When both are present, number overrides phone_number.
                            if (!json.isNull("number")) {
                                callNum = json.getString("number");
                            }
                            // A name alone gives "name " with a trailing space. That is not blank
                            // after trim, so it is printed rather than sent for entity analysis.
                            json_res = callName + " " + callNum;
                        }

                    } else if (domainStr.equals("map")) {
                        if (intentStr.equals("route") || intentStr.equals("poi") || intentStr.equals("nearby")) {
                            if (!content.isNull("object")) {
                                json = content.optJSONObject("object");

                                Log.i("BDVoice", json.toString());
                            }
                            // Each key present overrides the one before, so the last present in
                            // the order arrival, location, poi_type, keywords, centre is the one
                            // kept in arrival.
                            if (!json.isNull("arrival")) {
                                arrival = json.getString("arrival");
                                json_res = arrival;
                            }

                            if (!json.isNull("location")) {
                                arrival = json.getString("location");
                                json_res = arrival;
                            }
                            if (!json.isNull("poi_type")) {
                                arrival = json.getString("poi_type");
                                json_res = arrival;
                            }
                            if (!json.isNull("keywords")) {
                                arrival = json.getString("keywords");
                                json_res = arrival;
                            }
                            if (!json.isNull("centre")) {
                                arrival = json.getString("centre");
                                json_res = arrival;
                            }
                            LogUtil.i("BDVoice", json_res);
                        }

                    }
                } else {
                    json_res = "";
                }
            } else {
                json_res = "";
            }

            // A music result with no slots leaves "  ", which trims to empty. That case goes to
            // entity analysis, and the music search below still runs with the raw text.
            if (json_res != null && !"".equals(json_res.trim())) {
                print(json_res);
            } else {
                // There is no usable semantic slot, so the recognized raw text goes to the
                // BosonNLP entity analysis. The network call runs off the UI thread, and
                // formatResult reports back through the handler.
                json_res = rawText;
                final String bsnJson = json_res;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request body is a JSON array holding the one text.
                        String body = new JSONArray().put(bsnJson).toString();
                        try {
                            String server_url = "http://api.bosonnlp.com/ner/analysis";
                            String result = LeRequest.requestForBSN(server_url, body);
                            Log.e("bsn", result);
                            // Runs on the worker thread. formatResult only sets fields and sends a
                            // message, and all UI work happens in the handler.
                            formatResult(result);
                        } catch (Exception e) {
                            // Any failure here is only logged; the handler gets no message.
                            Log.e("bsn", "error");
                        }
                    }
                }).start();
            }
        } catch (JSONException e) {
            // On a JSON failure the raw text is printed instead. domainStr keeps whatever was read
            // before the failure, or "".
            json_res = rawText;
            print(json_res);
            e.printStackTrace();
        }


        statusView.setText("准备就绪");

        String strEnd2Finish = "";
        // The wait suffix is only added under 60 s, which filters out the inflated value left when
        // no end-of-speech stamp was set.
        if (end2finish < 60 * 1000) {
            strEnd2Finish = "(waited " + end2finish + "ms)";
        }
        txtResult.setText(nbest.get(0) + strEnd2Finish);
        // Each branch below that stays on this screen hides the progress bar again. The branches
        // that leave the screen, and the music search, keep it showing.
        progressbar.setVisibility(View.VISIBLE);
        if (domainStr.equals("music")) {


            if (intentStr.equals("search") || intentStr.equals("play")) {
                //音乐播放
                DataUtil.getSearchListByVoice(handler, json_res, "YOUR_APP_ID");

            }
        } else if (domainStr.equals("contact") || domainStr.equals("telephone")) {

            if (intentStr.equals("call")) {
                // A spoken number dials at once. If a name was also heard, the name lookup below
                // still runs.
                if (!"".equals(callNum)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNum));
                    progressbar.setVisibility(View.GONE);
                    startActivity(intent);
                }
                if (!"".equals(callName)) {
                    // Matches by substring on the converted form, so one spoken name can match
                    // several contacts whose names contain it.
                    String callPinYin = PinYinUtil.getPinYin(callName);
                    contactList = ContactManager.getInstance(this.getApplicationContext()).getLocalContacts();
                    conList = new ArrayList<>();
                    conList.clear();
                    for (Contact con : contactList) {
                        LogUtil.i("BDVoice", con.getName());
                        if (PinYinUtil.getPinYin(con.getName()).contains(callPinYin)) {
                            conList.add(con);
                        }
                    }
                    LogUtil.i("BDVoice", conList.size() + "");
                    // No match shows the retry hint, one match dials at once, and more than one
                    // opens the chooser.
                    if (conList.size() <= 0) {
                        print("没有此联系人, 请点击麦克重试");
                        statusView.setText("请点击麦克重试");
                        progressbar.setVisibility(View.GONE);
                    } else if (conList.size() == 1) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + conList.get(0).getNumber()));
                        progressbar.setVisibility(View.GONE);
                        startActivity(intent);
                    } else {
                        mContactAdapter = new SameSearchAdapter(this, conList);
                        // Cleared so a center press can't dial a number left from an earlier
                        // chooser.
                        selectNum = null;
                        // Checks the full contact list. That list is non-empty here because
                        // conList holds at least two of its entries.
                        if (contactList.size() > 0) {
                            con_list.setAdapter(mContactAdapter);
                            con_list.setVisibility(View.VISIBLE);
                        }
                        progressbar.setVisibility(View.GONE);
                        print("请选择联系人");
                        btn.setListening(false);
                        btn.setProgress(0);
                    }
                }
            }
        } else if (domainStr.equals("map")) {
            // Route and poi send the place as searchresult, while nearby uses search_around. The
            // screen finishes so back doesn't return here.
            if (intentStr.equals("route") || intentStr.equals("poi")) {
                if (!"".equals(arrival)) {
                    Intent intent = new Intent(this, NaviActivity.class);
                    intent.putExtra("searchresult", arrival);
                    startActivity(intent);
                    this.finish();
                }

            }
            if (intentStr.equals("nearby")) {

                if (!"".equals(arrival)) {
                    Intent intent = new Intent(this, NaviActivity.class);
                    intent.putExtra("search_around", arrival);
                    startActivity(intent);
                    this.finish();
                }

            }
        } else {
            // Other domains do nothing beyond showing the result line.
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a field because the handler rereads the first entry when it redraws the result line.
     */
    private ArrayList<String> nbest;

    @Override
    public void onPartialResults(Bundle partialResults) {
        // A local that shadows the field. Partial guesses only update the result line and never
        // reach the handler.
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {

            txtResult.setText(nbest.get(0));
        }
    }

    /**
     * No recognizer events are handled.
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
        switch (eventType) {
            default:
                break;
        }
    }

    // ------------recognition listener end-------------------------

    // Reads the first named entity (type and words) from the BosonNLP response
    private void formatResult(String result) {
        // The response holds one element per input text. Each entity is [start, end, type] over
        // the word array, with end exclusive. For example, [2, 4, "location"] joins word 2 and
        // word 3.
        String resultWord = "";
        try {
            JSONArray json = null;
            JSONObject content = null;
            json = new JSONArray(result);
            content = json.getJSONObject(0);
            Log.i("bsn", content.toString());
            if (!content.isNull("entity")) {
                JSONArray jsEntity = content.optJSONArray("entity");
                Log.i("bsn", jsEntity.toString());
                if (jsEntity.length() > 0) {
                    JSONArray entities = jsEntity.getJSONArray(0);
                    Log.i("bsn", entities.toString());
                    String intent = entities.getString(2);
                    Log.i("bsn", intent);
                    // Set before the words are read. A response with no entities leaves both
                    // fields with their values from an earlier call.
                    bsnIntent = intent;

                    int start = entities.getInt(0);
                    int end = entities.getInt(1);

                    if (!content.isNull("word")) {
                        JSONArray jsWord = content.optJSONArray("word");
                        if (jsWord.length() > 0) {
                            for (int i = start; i < end; i++) {
                                resultWord += jsWord.getString(i);
                            }
                            Log.i("bsn", resultWord);
                            bsnWord = resultWord;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.i("bsn", "error");
            e.printStackTrace();
        }
        Log.i("bsn", bsnIntent + "-----" + bsnWord);

        // Sent on every path, including a JSON failure, so the handler always reacts to each
        // analysis.
        handler.sendEmptyMessage(0);
    }

    /**
     * Written by formatResult on the worker thread and read in the handler's case 0.
     */
    private String bsnIntent;
    private String bsnWord;

    /**
     * Created during activity construction on the main thread, so messages are handled there. Case
     * 0 comes from formatResult, and MSG_VOICE_SEARCH from DataUtil after a music search.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    statusView.setText("准备就绪");
                    String strEnd2Finish = "";
                    if (end2finish < 60 * 1000) {
                        strEnd2Finish = "(waited " + end2finish + "ms)";
                    }
                    // Assumes nbest was filled by the onResults call that started this analysis.
                    txtResult.setText(nbest.get(0) + strEnd2Finish);
                    progressbar.setVisibility(View.VISIBLE);
                    print(bsnWord);
                    if (bsnIntent != null && !"".equals(bsnIntent)) {
                        // A person name is searched as music, a location or product name opens
                        // navigation, and any other type or an empty one gets the retry prompt.
                        if (bsnIntent.equals("person_name")) {
                            DataUtil.getSearchListByVoice(handler, bsnWord, "YOUR_APP_ID");
                        } else if (bsnIntent.equals("location") || bsnIntent.equals("product_name")) {

                            if (!"".equals(bsnWord)) {
                                Intent intent = new Intent(VoiceRecognitionActivity.this, NaviActivity.class);
                                intent.putExtra("searchresult", bsnWord);
                                startActivity(intent);
                                VoiceRecognitionActivity.this.finish();
                            }

                        } else {
                            print("没听清, 请您点击麦克重试");
                            progressbar.setVisibility(View.GONE);
                            sayAgain();
                        }
                    } else {
                        print("没听清,请您点击麦克重试");
                        progressbar.setVisibility(View.GONE);
                        sayAgain();
                    }

                    break;
                case DataUtil.MSG_VOICE_SEARCH:
                    // Opens the player with "102" and finishes, so back skips this screen.
                    Intent intent = new Intent(VoiceRecognitionActivity.this, PlayerTestActivity.class);
                    intent.putExtra("searchresult", "102");
                    startActivity(intent);
                    VoiceRecognitionActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    private MP3Utils mp3Utils;

    /**
     * Plays the retry prompt through the shared MP3Utils instance. The list is rebuilt on each
     * call, so only that one clip is queued.
     */
    private void sayAgain() {
        mp3Utils = MP3Utils.getInstance(getApplicationContext());
        mList = new ArrayList();
        mList.clear();
        mList.add("again.mp3");
        mp3Utils.playMp3(mList);
    }

    /**
     * Replaces the log text rather than appending, then scrolls far down so the end is visible.
     * txtLog's parent must be a ScrollView or the cast fails.
     */
    private void print(String msg) {
        txtLog.setText("");
        txtLog.setText(msg + "\n");
        ScrollView sv = (ScrollView) txtLog.getParent();
        sv.smoothScrollTo(0, 1000000);
        Log.d(TAG, "----" + msg);
    }

    /**
     * Reads the last notification stored by NotificationMonitor and acts only when it comes from
     * one fixed package. It speaks the text through the inherited TTS controller and shows a
     * banner of title and text.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void showCreateNotification() {

        if (NotificationMonitor.mPostedNotification != null && "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
            String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title") + ":"
                    + dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")) + "\n\n";
            ttsHandlerController.startSpeak(new String[]{
                    dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text"))
            });

            // The banner slides in over 700 ms and stays 8000 ms, with five text lines in a
            // 200-pixel view.
            final Configuration cfg = new Configuration.Builder()
                    .setAnimDuration(700)
                    .setDispalyDuration(8000)
                    .setBackgroundColor("#cc2a2a2a")
                    .setTextColor("#ffffff")
                    .setTextPadding(15)
                    .setViewHeight(200)
                    .setTextLines(5)
                    .setTextGravity(Gravity.CENTER)
                    .build();

            // Attached to the R.id.mLyout container in this screen's layout.
            NiftyNotificationView.build(this, result, Effects.slideIn, R.id.mLyout, cfg)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show(); // helper to display the notification view

        }
    }


}
