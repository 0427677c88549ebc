/*
 * Runs the main translation screen, where typed text or captured speech is translated between a
 * source and a target language, put at the top of a history list, stored in the TB_TranslateItem
 * table and read aloud. Typed and dictated text both go through translate. It answers
 * same-language pairs locally, sends pairs on the Baidu support list through ICTrans, and sends
 * any other pair through a WHttp request. Replies arrive in update, as Observer of each SCRequest,
 * or in the WHttp callbacks, and the translation results all end in translateDown. The pair in
 * selectedLang is loaded in initData, shown on resume and saved in onDestroy, and database writes
 * are queued on mHandler through operateItem.
 */
package cn.mivaro.translator.business.translate.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.pub.Module;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.bean.translate.BaiduTranslateReq;
import cn.mivaro.translator.bean.translate.BaiduTranslateResp;
import cn.mivaro.translator.bean.translate.NewTranslateReq;
import cn.mivaro.translator.bean.translate.NewTranslateResp;
import cn.mivaro.translator.bean.translate.SpeechToTextReq;
import cn.mivaro.translator.bean.translate.TextToSpeechResp;
import cn.mivaro.translator.bean.translate.TranslateResp;
import cn.mivaro.translator.business.languagechoice.activity.LanguageChoiceActivity;
import cn.mivaro.translator.business.pub.pubactivity.ActivityWithTitle;
import cn.mivaro.translator.business.setting.activity.AboutUsActivity;
import cn.mivaro.translator.business.translate.adapter.TranslateListAdapter;
import cn.mivaro.translator.business.translate.adapter.TranslateListNewAdapter;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.business.translate.callback.OnTouchListener;
import cn.mivaro.translator.business.translate.constant.Constants;
import cn.mivaro.translator.business.translate.util.Base64;
import cn.mivaro.translator.business.translate.util.JsonParser;
import cn.mivaro.translator.database.DBDataImpl;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.http.WHttp;
import cn.mivaro.translator.ic.ICTrans;
import cn.mivaro.translator.util.CacheUtils;
import cn.mivaro.translator.util.Config;
import cn.mivaro.translator.util.Constant;
import cn.mivaro.translator.util.ErrorInfo;
import cn.mivaro.translator.util.ImageManager;
import cn.mivaro.translator.util.MyApp;
import cn.mivaro.translator.util.SharedPreferenceUtil;
import cn.mivaro.translator.util.StringUtils;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nuance.nmdp.speechkit.Prompt;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as click listener for the title and bottom controls, as OnTouchListener for the
 * press-to-talk button through onTouchDown, onTouchUp and onTouchCancel, and as Observer so that
 * replies to the SCRequest objects it creates reach update.
 */
public class TranslateActivity extends ActivityWithTitle implements View.OnClickListener, OnTouchListener, Observer {

    /**
     * Flags for operateItem; each selects one database action on TB_TranslateItem.
     */
    static final int REMOVE_ITEM = 0;
    static final int REMOVE_ALL = 1;
    static final int INSERT_ITEM = 2;
    static final int UPDATE_ITEM = 3;
    /**
     * Message code for handler; it closes the back-press exit window that onKeyDown opens.
     */
    public static final int EXIT_INVALID = 1;

    /**
     * Values returned by whichRecordToUse and passed to DictationView_Maneger.setDictationView to
     * pick the recording path.
     */
    static final int XUNFEI_RECORD = 1122;
    static final int GOOGLE_RECORD = 2211;
    /**
     * Static, so it outlives one activity instance; its entries are a language code joined
     * directly to a text, and update removes the matching entry when a TextToSpeechResp arrives.
     */
    public static ArrayList<String> textToSpeechList = new ArrayList<>();
    /**
     * While true, the intro image is shown instead of the history list; translateDown clears it
     * and stores the flag on the first result.
     */
    private boolean isFirstUse;
    /**
     * Built at the end of getView with the engine whichRecordToUse picks, and released in
     * onDestroy.
     */
    DictationView_Maneger dictation;
    //application's state
    private boolean isExitApp=false;

    /**
     * Index 0 holds the source language and index 1 the target; setLanguage, translate,
     * checkBaidu, onTouchUp and the swap all read both indices.
     */
    private ArrayList<Language> selectedLang = new ArrayList<>(2);
    /**
     * default value if not selecting in testing
     */
    String[] selectedLanguage = {"zh-CN", "en"};
    private ListView listview = null;
    /**
     * Swapped between TranslateListAdapter and TranslateListNewAdapter by the title style button;
     * both are built over translateItems, and translateDown inserts through whichever is current.
     */
    private ArrayAdapter<TranslateItem> adapter = null;
    FrameLayout translate_page_bottom_container;
    View translate_page_recording, translate_page_float_no_recognize, translate_page_float_recognize, translate_page_top_toast;

    TextView translate_page_from_lang_txt, translate_page_to_lang_txt, translate_page_translate_toast_txt;
    TextView translate_page_xunfeirecordlog_tv;
    ImageView translate_page_nuancerecordlog_iv;

    ImageView translate_page_swap_lang_img;
    ImageView translate_page_ppt;
    /**
     * Intro image bitmap loaded only on first use, and recycled in onDestroy.
     */
    Bitmap translate_page_ppt_bitmap;
    Button translate_page_send_btn;
    EditText translate_page_edittext;
    ImageView translate_page_translating_rotate_icon;
    Animation rotate;
    View translate_page_bottom_input, translate_page_bottom_talk, translate_page_float;
    View translate_page_search_input;
    TextView translate_page_bottom_talk_btn_txt;
    ImageView translate_page_bottom_toTxt_img, translate_page_bottom_torecord_img;
    ImageView translate_page_bottom_mic, translate_page_bottom_mic_shine;
    TextView translate_page_bottom_button_txt;
    TextView translate_page_speech_dst_txt;
    TextView translate_page_float_action_txt;

    InputMethodManager imm = null;
    ImageManager imManager;
    /**
     * Reused by translateDown to stamp each new item before it is stored.
     */
    Time time = new Time();

    /**
     * Static and created again in each onCreate; xunfeiPlayer is released in onDestroy, and
     * translateDown creates tts again if it is null.
     */
    public static TtsViewUtil xunfeiPlayer;
    public static TtsView tts;
    /**
     * Translation history, newest first; initData takes it from CacheUtils when cached, otherwise
     * it loads it from the database and caches it.
     */
    private ArrayList<TranslateItem> translateItems;
    // 语音听写对象
    public SpeechRecognizer mIat;

    // 语音听写UI
    public RecognizerDialog iatDialog;
    public SpeechKit speechKit;
    /**
     * Replaced with a new instance before each iFlytek recording, so its text buffer starts empty.
     */
    MyRecognizerListener myRecognizerListener;

    /**
     * ErrorCode.SUCCESS means the iFlytek engine started. Only then is the record button enabled.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Both mIat and iatDialog report through this listener, so a successful init of either
            // one enables the record image.
            if (code == ErrorCode.SUCCESS) {
                findViewById(R.id.translate_page_bottom_torecord_img).setEnabled(true);
            }

        }
    };
    /**
     * Listener for iatDialog; each recognized result is translated at once, and recognition errors
     * are ignored.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        // Every callback, partial or last, is parsed and sent to translate; MyRecognizerListener
        // instead collects parts until the last one.
        public void onResult(RecognizerResult results, boolean isLast) {
            // 语音识别回调
            String text = JsonParser.parseIatResult(results.getResultString());
            translate(text);

        }

        /**
         * 识别回调错误
         */
        public void onError(com.iflytek.cloud.SpeechError error) {
        }

    };

    /**
     * Created in onTouchDown, then stopped, released and set back to null in onTouchUp or
     * onTouchCancel; null means no recording is running.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Handles the request that translate sends when checkBaidu rejects the pair; each outcome goes
     * to translateDown, with null arguments on error or failure so the fail message is shown.
     */
    private WHttp<NewTranslateResp> translateResp = new WHttp<NewTranslateResp>() {
        @Override
        public Class<NewTranslateResp> getType() {
            return NewTranslateResp.class;
        }

        /**
         * when normal http goes error
         */
        @Override
        public void onError() {
            Log.e("translate"," error");
            translateDown(null, null);
        }

        /**
         * when normal http request fails
         */
        @Override
        public void onFailure(NewTranslateResp resp) {
            Log.e("translate"," failure");
            translateDown(null, null);
        }

        @Override
        public void onSuccess(NewTranslateResp resp) {
            // Copies the four fields of the response body into a new item; translationLang is also
            // passed as the speech language, so translateDown picks the voice by it.
            TranslateItem item = new TranslateItem();
            item.sourceLang = resp.getResponse().getSl();
            item.translationLang = resp.getResponse().getTl();
            item.sourceTxt = resp.getResponse().getsText();
            item.translationTxt = resp.getResponse().gettText();

            translate_page_top_toast.setVisibility(View.GONE);
            translateDown(item, item.translationLang);
            Log.e("translate"," sucess");
        }
    };


    /**
     * Bound to the looper of the thread that builds the activity; code 1 is sent two seconds after
     * a failure and code 2 two seconds after recognizeComplete.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Hides the toast but leaves the fail text in it; translate and onTouchUp test
                    // for that text to redraw and restart the spinner that the failure path
                    // stopped.
                    translate_page_top_toast.setVisibility(View.GONE);
                    translate_page_translate_toast_txt.setText(R.string.translate_page_translate_fail);
                    break;
                case 2:
                    // Closes the speech float once the recognized text has been shown.
                    translate_page_float.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only clears the exit flag that onKeyDown sets, three seconds after the first back press.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case EXIT_INVALID:
                    isExitApp = false;
                    break;
            }
        }
    };
    /**
     * The layout must be set before getView looks up views, and initData must run before getView
     * because the adapter and the intro choice depend on translateItems and isFirstUse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translate_page);

        MyApp.setAppContext(this);
        imManager = ImageManager.from(this);

        // Prepares LanguageList before update and translateDown look up languages through
        // LanguageList.getLangCode.
        LanguageList.init();

        initData();
        getView();


        // Players are created after the views, so results arriving later can bind them to a row's
        // speak button.
        xunfeiPlayer = new TtsViewUtil(this);
        tts = new TtsView(this);
    }

    /**
     * select previous translated language or get by default
     */
    private void initData() {
        //1. initialize the nuance engine
        speechKit = SpeechKit.initialize(getApplication().getApplicationContext(), "YOUR_SPEECHKIT_APP_ID", "cbf.nmdp.nuancemobility.net",
                443, false, MyApp.SpeechKitApplicationKey);
        // Connects the Nuance kit right after initializing it; onDestroy releases it.
        speechKit.connect();
        // Sets a beep and a 100 ms vibration as the first two default recognizer prompts; the last
        // two stay null.
        Prompt beep = speechKit.defineAudioPrompt(R.raw.beep);
        speechKit.setDefaultRecognizerPrompts(beep, Prompt.vibration(100), null, null);

        // A missing preference counts as first use; stored history turns it off further down.
        isFirstUse = SharedPreferenceUtil.getBoolean("isFirstUseTran", true);
        // Stored as "sourceCode,targetCode". A value without a comma replaces only the source, so
        // a stored "ja" leaves the target at "en".
        String langs = SharedPreferenceUtil.getString("selected_language", "");//return last Pair language, [from,to]
        //2. start to set the user selected language
        if (!"".equals(langs)) {
            // For example "en,zh-CN" splits into {"en", "zh-CN"} and replaces the whole array.
            if (langs.contains(",")) {
                selectedLanguage = langs.split(",");
            } else {
                selectedLanguage[0] = langs;
            }
        }
        // Any stored "zh-TW" is changed to "zh-HK" before the lookup, so the pair is matched under
        // "zh-HK".
        for (int i = 0; i < selectedLanguage.length; i++) {
            if ("zh-TW".equals(selectedLanguage[i])) {
                selectedLanguage[i] = "zh-HK";
            }
        }
        @SuppressWarnings("unchecked")
        ArrayList<Language> totalLangList = (ArrayList<Language>) CacheUtils.getInstance().getData("total_languages");
        // Defaults apply only when no pair was stored; a stored pair keeps the values set above.
        if ("".equals(langs)) {// 没有保存的语言对时才用默认值
            selectedLanguage[0] = "zh-CN";//the default value
            selectedLanguage[1] = "en";
        }
        // Each code is matched in order against the total language list and stops at the first
        // hit; a code not in the list adds nothing, so selectedLang can end up shorter than the
        // array.
        for (String langItem : selectedLanguage) {
            for (Language lang : totalLangList) {
                if (langItem.equals(lang.getLangCode())) {
                    selectedLang.add(lang);
                    break;
                }
            }
        }
        // Publishes selectedLang to CacheUtils under "selected_language".
        CacheUtils.getInstance().addData("selected_language", selectedLang);
        //3. get the recorded translated record
        if (CacheUtils.getInstance().getData("translate_Items") != null) {
            translateItems = (ArrayList<TranslateItem>) CacheUtils.getInstance().getData("translate_Items");

        } else {
            ArrayList<Module> modules = DBDataImpl.getInstance().select("TB_TranslateItem", null, null, "time desc", TranslateItem.class);
            //convert list for ArrayList
            translateItems = new ArrayList<TranslateItem>();
            for (int i = 0, size = modules.size(); i < size; i++) {
                translateItems.add((TranslateItem) modules.get(i));
            }
            // Any stored history turns the intro off, even if the preference still reports first
            // use.
            isFirstUse = translateItems.size() > 0 ? false : isFirstUse;
            CacheUtils.getInstance().addData("translate_Items", translateItems);
        }

    }

    /**
     * draw the whole component
     */
    private void getView() {
        getView(R.string.app_name);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        suitcase_title_txt_id.setText(R.string.app_name);
        // The back button gets no listener and shows the app icon instead.
        suitcase_title_back.setOnClickListener(null);
        suitcase_title_back.setImageResource(R.drawable.title_icon);
        suitcase_title_second_right_action.setOnClickListener(this);
        suitcase_title_second_right_action.setVisibility(View.VISIBLE);
        suitcase_title_second_right_action.setImageResource(R.drawable.translate_setting_button_bg);

        suitcase_title_right_action.setImageResource(R.drawable.translate_style2_button_bg);
        suitcase_title_right_action.setOnClickListener(this);

        //swap language display
        translate_page_swap_lang_img = (ImageView) findViewById(R.id.translate_page_swap_lang_img);
        imManager.displayImage(translate_page_swap_lang_img, R.drawable.translate_page_swap_lang_img, false);
        translate_page_from_lang_txt = (TextView) findViewById(R.id.translate_page_from_lang_txt);
        translate_page_to_lang_txt = (TextView) findViewById(R.id.translate_page_to_lang_txt);
        translate_page_ppt = (ImageView) findViewById(R.id.translate_page_ppt);


        listview = (ListView) findViewById(R.id.translate_page_choice_listview);
        // Starts with TranslateListAdapter, the style for which the context menu is registered.
        adapter = new TranslateListAdapter(TranslateActivity.this, translateItems);
        listview.setAdapter(adapter);
        registerForContextMenu(listview);

        // First use shows the intro image and keeps its bitmap so onDestroy can recycle it;
        // otherwise the history list is shown.
        if (isFirstUse) {
            translate_page_ppt_bitmap = imManager.getBitmapByResource(R.drawable.translate_page_ppt);
            translate_page_ppt.setImageBitmap(translate_page_ppt_bitmap);
            translate_page_ppt.setVisibility(View.VISIBLE);
        } else {
            translate_page_ppt.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
        //bottom language translate to voice
        translate_page_bottom_toTxt_img = (ImageView) findViewById(R.id.translate_page_bottom_toTxt_img);
        imManager.displayImage(translate_page_bottom_toTxt_img, R.drawable.translate_page_bottom_totxt_img, false);
        //bottom voice translate to language
        translate_page_bottom_torecord_img = (ImageView) findViewById(R.id.translate_page_bottom_torecord_img);
        imManager.displayImage(translate_page_bottom_torecord_img, R.drawable.translate_page_bottom_torecord_img, false);

        translate_page_search_input = findViewById(R.id.translate_page_search_input);
        imManager.setBackground(translate_page_search_input, R.drawable.translate_page_bottom_input_bg, false);
        translate_page_bottom_input = findViewById(R.id.translate_page_bottom_input);
        translate_page_bottom_talk = findViewById(R.id.translate_page_bottom_talk);

        translate_page_bottom_container = (FrameLayout) findViewById(R.id.translate_page_bottom_container);
        translate_page_recording = findViewById(R.id.translate_page_recording);
        translate_page_bottom_talk_btn_txt = (TextView) findViewById(R.id.translate_page_bottom_talk_btn_txt);
        translate_page_translating_rotate_icon = (ImageView) findViewById(R.id.translate_page_translating_rotate_icon);

        imManager.displayImage(translate_page_translating_rotate_icon, R.drawable.translate_page_translating_icon, false);
        // The spinner runs from the start; update and translateDown clear it on failure, and
        // translate or onTouchUp restart it.
        rotate = AnimationUtils.loadAnimation(this, R.drawable.translate_page_rotate);
        translate_page_translating_rotate_icon.startAnimation(rotate);

        translate_page_send_btn = (Button) findViewById(R.id.translate_page_send_btn);
        imManager.setBackground(translate_page_send_btn, R.drawable.translate_page_bottom_send_btn_gray, false);
        translate_page_edittext = (EditText) findViewById(R.id.translate_page_edittext);
        // The send button's look follows the text: the active background when the trimmed text is
        // not empty, gray otherwise; onClick checks the text again on send.
        translate_page_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString() != null && !"".equals(s.toString().trim())) {
                    translate_page_send_btn.setBackgroundResource(R.drawable.translate_page_bottom_send_btn_bg);
                } else {
                    imManager.setBackground(translate_page_send_btn, R.drawable.translate_page_bottom_send_btn_gray, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        translate_page_top_toast = findViewById(R.id.translate_page_top_toast);
        translate_page_translate_toast_txt = (TextView) findViewById(R.id.translate_page_translate_toast_txt);

        /* init nuance translate*/
        translate_page_float = findViewById(R.id.translate_page_float);
        translate_page_bottom_button_txt = (TextView) findViewById(R.id.translate_page_bottom_button_txt);
        translate_page_bottom_button_txt.setOnClickListener(this);
        translate_page_float_recognize = findViewById(R.id.translate_page_float_recognize);
        translate_page_bottom_mic_shine = (ImageView) findViewById(R.id.translate_page_bottom_mic_shine);
        translate_page_bottom_mic = (ImageView) findViewById(R.id.translate_page_bottom_mic);
        translate_page_speech_dst_txt = (TextView) findViewById(R.id.translate_page_speech_dst_txt);
        translate_page_float_action_txt = (TextView) findViewById(R.id.translate_page_float_action_txt);
        translate_page_float_no_recognize = findViewById(R.id.translate_page_float_no_recognize);
        translate_page_xunfeirecordlog_tv = (TextView) findViewById(R.id.translate_page_xunfeirecordlog_tv);
        translate_page_nuancerecordlog_iv = (ImageView) findViewById(R.id.translate_page_nuancerecordlog_iv);

        // The recognizer and the dialog share mInitListener, so the record image is enabled by
        // whichever init succeeds.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        iatDialog = new RecognizerDialog(this, mInitListener);
        myRecognizerListener = new MyRecognizerListener();

        // Must follow the lookup of translate_page_from_lang_txt, because whichRecordToUse reads
        // that label to choose the engine.
        dictation = new DictationView_Maneger(this, myRecognizerListener, whichRecordToUse());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * display the concrete translate type, ensure whether they are proper
	 */
    private void setLanguage() {
        // Called on every resume and after a swap, so a pair changed elsewhere or swapped here is
        // shown.
        translate_page_from_lang_txt.setText(selectedLang.get(0).getLanguageName());
        translate_page_to_lang_txt.setText(selectedLang.get(1).getLanguageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLanguage();

        translate_page_bottom_torecord_img.setVisibility(View.VISIBLE);
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dictation and xunfeiPlayer are released before the pair is saved and the bitmap and kit
        // are freed.
        dictation.onDestroy();
        xunfeiPlayer.onDestroy();


        // Saved only when exactly two languages are held, in the "sourceCode,targetCode" form that
        // initData splits.
        if (selectedLang != null && selectedLang.size() == 2) {
            SharedPreferenceUtil.saveString("selected_language", selectedLang.get(0).getLangCode() + "," + selectedLang.get(1).getLangCode());
        }
        if (translate_page_ppt_bitmap != null) {
            translate_page_ppt_bitmap.recycle();
            translate_page_ppt_bitmap = null;
        }

        if (speechKit != null) {
            speechKit.release();
            speechKit = null;
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Four items; onContextItemSelected matches by title text, and any title that matches none
        // of the first three opens the full-screen view.
        menu.add(R.string.translate_page_delete_single);
        menu.add(R.string.translate_page_delete_all);
        menu.add(R.string.translate_page_copy);
        menu.add("全屏查看");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the position of the long-pressed row and indexes translateItems
        // directly.
        if (getString(R.string.translate_page_delete_single).equals(item.getTitle().toString())) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The delete is queued with the item's key before adapter.remove takes the row out of
            // the list shown.
            operateItem(REMOVE_ITEM, translateItems.get(info.position));
            adapter.remove(translateItems.get(info.position));
        } else if (getString(R.string.translate_page_delete_all).equals(item.getTitle().toString())) {
            // The list is cleared and redrawn first; the delete of all rows runs later through
            // mHandler.
            translateItems.clear();
            adapter.notifyDataSetChanged();
            operateItem(REMOVE_ALL, null);
        } else if ("复制".equals(item.getTitle().toString())) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(translateItems.get(info.position).sourceTxt + "\n" + translateItems.get(info.position).translationTxt);
        } else {
            Intent intent = new Intent(TranslateActivity.this, FullScreenActivity.class);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                // Both texts are URL-decoded as UTF-8 for the full-screen view; if decoding
                // throws, the raw texts are passed.
                intent.putExtra("sourcetxt", URLDecoder.decode(translateItems.get(info.position).getSourceTxt(), "UTF-8"));
                intent.putExtra("translationtxt", URLDecoder.decode(translateItems.get(info.position).getTranslationTxt(), "UTF-8"));
            } catch (Exception e) {
                intent.putExtra("sourcetxt", translateItems.get(info.position).getSourceTxt());
                intent.putExtra("translationtxt", translateItems.get(info.position).getTranslationTxt());
            }
            startActivity(intent);
        }
        return true;
    }

    /**
     * The work is posted to mHandler, so it runs later on that handler's looper, after the caller
     * returns. REMOVE_ITEM and UPDATE_ITEM find the row by item.key, and REMOVE_ALL ignores item,
     * which may be null.
     */
    public void operateItem(final int flag, final TranslateItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case REMOVE_ITEM:
                        DBDataImpl.getInstance().delete("TB_TranslateItem", "key='" + item.key + "'", null);
                        break;
                    case REMOVE_ALL:
                        DBDataImpl.getInstance().delete("TB_TranslateItem", null, null);
                        break;
                    case INSERT_ITEM:
                        // INSERT_ITEM sets the key on the item itself before inserting, so a later
                        // delete or update of that in-memory item uses the same key; the same
                        // texts saved with the same time string produce the same key.
                        item.key = Config.toMd5(item.sourceTxt + item.translationTxt + item.time);
                        DBDataImpl.getInstance().insert("TB_TranslateItem", item);
                        break;
                    case UPDATE_ITEM:
                        ContentValues values = new ContentValues();
                        // Only audioPath is written; other fields of the row stay as inserted.
                        values.put("audioPath", item.audioPath);
                        DBDataImpl.getInstance().update("TB_TranslateItem", values, "key='" + item.key + "'", null);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps an app code to iFlytek settings: "en" gives en_us, "zh-CN" gives zh_cn with mandarin,
     * "zh-HK" gives zh_cn with cantonese; any other code leaves the previous settings in place.
     */
    @SuppressLint("SdCardPath")
    public void setParam(String langCode) {
        if (langCode.equals("en")) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else if (langCode.equals("zh-CN")) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        } else if (langCode.equals("zh-HK")) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, "cantonese");
        }

    }

    /**
     * Returns XUNFEI_RECORD when the trimmed source label equals, ignoring case, one of three
     * fixed names, and GOOGLE_RECORD otherwise; it reads the label text, not the language code.
     */
    private int whichRecordToUse() {
        int returnValue;
        if ((translate_page_from_lang_txt.getText().toString().trim().equalsIgnoreCase("简体中文"))
                || (translate_page_from_lang_txt.getText().toString().trim().equalsIgnoreCase("英语"))
                || (translate_page_from_lang_txt.getText().toString().trim().equalsIgnoreCase("粤语"))) {
            returnValue = XUNFEI_RECORD;
        } else {
            returnValue = GOOGLE_RECORD;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each press builds a new adapter of the other style over translateItems and changes
            // the icon; the context menu is only registered while TranslateListAdapter is in use.
            case R.id.suitcase_title_right_action:
                if (adapter instanceof TranslateListAdapter) {
                    suitcase_title_right_action.setImageResource(R.drawable.translate_style_button_bg);
                    adapter = new TranslateListNewAdapter(TranslateActivity.this, translateItems);
                    unregisterForContextMenu(listview);
                } else {
                    suitcase_title_right_action.setImageResource(R.drawable.translate_style2_button_bg);
                    adapter = new TranslateListAdapter(TranslateActivity.this, translateItems);
                    registerForContextMenu(listview);
                }
                listview.setAdapter(adapter);
                break;
            case R.id.suitcase_title_second_right_action:
                startActivity(new Intent(this, AboutUsActivity.class));

                break;
            case R.id.translate_page_from_lang://jump to next language choice page
            case R.id.translate_page_to_lang:
                // The clicked view id goes along under "translate_language"; the selected pair
                // shows on return because onResume calls setLanguage.
                startActivity(new Intent(TranslateActivity.this, LanguageChoiceActivity.class).putExtra("translate_language", v.getId()));
                translate_page_bottom_torecord_img.setVisibility(View.VISIBLE);
                break;
            case R.id.translate_page_swap_lang://swap from and to language in pair
                // Swap on a two-entry list: [A, B] becomes [B, A, B] after the add, and removing
                // the last entry leaves [B, A].
                selectedLang.add(0, selectedLang.get(1));
                selectedLang.remove(selectedLang.size() - 1);
                setLanguage();
                break;
            case R.id.translate_page_bottom_toTxt_img:
            case R.id.translate_page_bottom_torecord_img:
                // Both mic images clear the box and hide the keyboard, then choose the engine from
                // the current source label.
                translate_page_edittext.setText("");
                /*to close the ext input*/
                imm.hideSoftInputFromWindow(translate_page_edittext.getWindowToken(), 0);

                if (whichRecordToUse() == GOOGLE_RECORD) {
                    dictation.setDictationView(GOOGLE_RECORD);
                    startRecord();
                    dictation.onClick(v);
                } else if (whichRecordToUse() == XUNFEI_RECORD) {
                    dictation.setDictationView(XUNFEI_RECORD);
					myRecognizerListener = new MyRecognizerListener();//generate new listener
					dictation.setListener(myRecognizerListener);
					// The recognizer language follows the source code, so it must be set before
					// dictation starts.
					setParam(selectedLang.get(0).getLangCode());
                    // The float is put into its listening state before dictation.onClick starts
                    // capture.
                    startRecord();
                    dictation.onClick(v);
                }
                break;
            case R.id.translate_page_send_btn:
                // Empty or whitespace-only text does nothing.
                if (translate_page_edittext.getText() == null || "".equals(translate_page_edittext.getText().toString().trim())) {

                } else {

                    // The trimmed text is sent, then the box is cleared and the keyboard hidden.
                    translate(translate_page_edittext.getText().toString().trim());
                    translate_page_edittext.setText("");
                    /*to close the ext input*/
                    imm.hideSoftInputFromWindow(translate_page_edittext.getWindowToken(), 0);
                }
                break;
            // Closing stops the recording and hides the float in one step.
            case R.id.translate_page_bottom_float_close:
                stopRecord();
                translate_page_float.setVisibility(View.GONE);
                break;
            case R.id.translate_page_bottom_button_txt:
                // While the listening state is shown (the no-recognize view is hidden) the button
                // stops recording; in the error state from recognizeError it starts again.
                if (translate_page_float_no_recognize.getVisibility() == View.GONE) {
                    stopRecord();
                } else {
                    startRecord();
                    dictation.onClick(v);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Puts the float into the listening state; the shine background is cast to AnimationDrawable
     * and started, so that resource must be an animation drawable.
     */
    protected void startRecord() {
        translate_page_float.setVisibility(View.VISIBLE);
        translate_page_float_no_recognize.setVisibility(View.GONE);
        translate_page_float_recognize.setVisibility(View.VISIBLE);
        translate_page_float_action_txt.setText(R.string.translate_page_bottom_button_listening);
        translate_page_bottom_mic.setVisibility(View.VISIBLE);
        translate_page_bottom_mic_shine.setVisibility(View.VISIBLE);
        translate_page_speech_dst_txt.setVisibility(View.GONE);
        translate_page_bottom_button_txt.setEnabled(true);
        translate_page_bottom_button_txt.setText(R.string.translate_page_bottom_button_finish);
        translate_page_bottom_mic_shine.setBackgroundResource(R.drawable.translate_page_bottom_gif);
        ((AnimationDrawable) translate_page_bottom_mic_shine.getBackground()).start();
    }

    /**
     * Switches to the recognizing state and disables the float button; recognizeError or
     * startRecord enables it again. MyRecognizerListener.onEndOfSpeech also calls this.
     */
    protected void stopRecord() {
        dictation.stopRecording();
        translate_page_bottom_mic_shine.setBackgroundResource(R.drawable.translate_page_bottom_gif2);
        translate_page_float_action_txt.setText(R.string.translate_page_bottom_button_recognizing);
        translate_page_bottom_button_txt.setEnabled(false);
    }

    /**
     * shows the "not recognized" state and lets the user speak again
     */
    protected void recognizeError() {
        translate_page_float_recognize.setVisibility(View.GONE);
        translate_page_float_no_recognize.setVisibility(View.VISIBLE);
        translate_page_bottom_mic.setVisibility(View.GONE);
        translate_page_bottom_mic_shine.setVisibility(View.GONE);
        translate_page_bottom_button_txt.setEnabled(true);
        translate_page_bottom_button_txt.setText(R.string.translate_page_bottom_button_speak_again);
    }

    /**
     * shows the recognized text and hides the float after a short delay
     *
     * @param dst the recognized text
     */
    protected void recognizeComplete(String dst) {
        translate_page_speech_dst_txt.setVisibility(View.VISIBLE);
        translate_page_speech_dst_txt.setText(dst);
        translate_page_bottom_mic.setVisibility(View.GONE);
        translate_page_bottom_mic_shine.setVisibility(View.GONE);
        // Message 2 hides the float 2000 ms after the text is shown.
        mHandler.sendEmptyMessageDelayed(2, 2000);
    }

    @Override
    public void onTouchDown() {
        // onTouchUp checks for this label before resetting it.
        translate_page_bottom_talk_btn_txt.setText(R.string.translate_page_bottom_talk_end);
        translate_page_recording.setVisibility(View.VISIBLE);
        ((AnimationDrawable) translate_page_recording.getBackground()).start();
        // Records AMR-NB from the mic to Constant.Path.RECORD_PATH. A failure in prepare or start
        // is logged, and the recorder is released and cleared so touch up does not stop it.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(Constant.Path.RECORD_PATH);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onTouchUp() {
        // The label is reset only if it still shows the end text set in onTouchDown.
        if (translate_page_bottom_talk_btn_txt.getText().toString().equals(getString(R.string.translate_page_bottom_talk_end))) {
            translate_page_bottom_talk_btn_txt.setText(R.string.translate_page_bottom_press_talk);
        }
        translate_page_recording.setVisibility(View.GONE);
        ((AnimationDrawable) translate_page_recording.getBackground()).stop();

        // After a failure the spinner shows the fail icon and is stopped, so it is redrawn and
        // restarted before the next request.
        if (getString(R.string.translate_page_translate_fail).equals(translate_page_translate_toast_txt.getText().toString())) {
            imManager.displayImage(translate_page_translating_rotate_icon, R.drawable.translate_page_translating_icon, false);
            translate_page_translating_rotate_icon.startAnimation(rotate);
        }

        translate_page_translate_toast_txt.setText(R.string.translate_page_translating);
        translate_page_top_toast.setVisibility(View.VISIBLE);

        // Stop and release run only if onTouchDown left a running recorder.
        if (mRecorder != null) {
            try {
                // stop() throws when nothing was recorded yet, e.g. on a very short press.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }

        // Only the source language code is set on the request; the reply reaches update because
        // this activity observes the request.
        SpeechToTextReq stt = new SpeechToTextReq();
        stt.setLang(selectedLang.get(0).getLangCode());
        SCRequest<SpeechToTextReq> req = new SCRequest<SpeechToTextReq>(stt);
        req.addObserver(this);
        ICTrans.Creator.newInstance().speechToText(req);
    }

    @Override
    public void onTouchCancel() {
        // Same recorder cleanup as onTouchUp, but no toast is shown and no request is sent.
        translate_page_bottom_talk_btn_txt.setText(R.string.translate_page_bottom_press_talk);
        translate_page_recording.setVisibility(View.GONE);
        ((AnimationDrawable) translate_page_recording.getBackground()).stop();
        if (mRecorder != null) {
            try {
                // stop() throws when nothing was recorded yet, e.g. on a very short press.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * True only when both languages have Baidu codes and "from-to" appears in the support list;
     * codes x and y give "x-y", and "y-x" needs its own entry.
     */
    public boolean checkBaidu() {
        if (selectedLang.get(0).isHaveBaiduLangCode() && selectedLang.get(1).isHaveBaiduLangCode()) {
            String transOrient = selectedLang.get(0).getBaiduLangCode() + "-" + selectedLang.get(1).getBaiduLangCode();
            int length = Constants.Data.translate_page_baidu_support_orient.length;
            for (int i = 0; i < length; i++) {
                if (Constants.Data.translate_page_baidu_support_orient[i].equals(transOrient)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 翻译输入的文本
     */
    public void translate(String result) {


        //语言代码一致时
        if (selectedLang.get(0).getLangCode().equals(selectedLang.get(1).getLangCode())) {

            // A same-language pair sends no request: a TranslateResp is built here with the source
            // text Base64-encoded and the input as its translation, and given to update with null
            // data, where the source is decoded back.
            final SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);
            TranslateItem item = new TranslateItem();
            item.setSourceLang(selectedLang.get(0).getLangCode());
            item.setSourceTxt(Base64.encode(result));

            item.setTranslationLang(selectedLang.get(0).getLangCode());
            slResp.getResponse().setItem(item);
            slResp.getResponse().setTrans(result);
            update(slResp, null);

        } else {
            // A previous failure stopped the spinner and showed the fail icon, so both are
            // restored before the new request.
            if (getString(R.string.translate_page_translate_fail).equals(translate_page_translate_toast_txt.getText().toString())) {
                imManager.displayImage(translate_page_translating_rotate_icon, R.drawable.translate_page_translating_icon, false);
                translate_page_translating_rotate_icon.startAnimation(rotate);
            }

            translate_page_translate_toast_txt.setText(R.string.translate_page_translating_txt);
            translate_page_top_toast.setVisibility(View.VISIBLE);

            if (checkBaidu()) {
                //use BaiduTranslate
                BaiduTranslateReq tran = new BaiduTranslateReq();
                // The query is URL-encoded as UTF-8; if encoding throws, q stays unset.
                try {
                    tran.setQ(URLEncoder.encode(result, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tran.setFrom(selectedLang.get(0).getBaiduLangCode());
                tran.setTo(selectedLang.get(1).getBaiduLangCode());
                SCRequest<BaiduTranslateReq> req = new SCRequest<BaiduTranslateReq>(tran);
                req.addObserver(this);
                // The Baidu reply is delivered to update, since this activity observes the
                // request.
                ICTrans.Creator.newInstance().baiduTranslate(req);
            } else {
                //use normal Translate
                NewTranslateReq translateReq = new NewTranslateReq();
                translateReq.setSl(selectedLang.get(0).getLangCode());
                translateReq.setTl(selectedLang.get(1).getLangCode());
                translateReq.setsText(result);
                // The reply comes back through the WHttp callbacks of translateResp.
                translateResp.get(translateReq);
            }

        }
    }

    /**
     * translate pop up is present
     */
    public boolean floatExist() {
        // True while the speech float is visible.
        return translate_page_float.getVisibility() == View.VISIBLE;
    }

    /**
     * Reverse lookup from a Baidu code to the app code in total_languages; the first match wins,
     * and null is returned when none matches, which makes translateDown use the item's own
     * language.
     */
    public String getSpeechLangCode(String baiduLangCode) {
        @SuppressWarnings("unchecked")
        ArrayList<Language> totalLangList = (ArrayList<Language>) CacheUtils.getInstance().getData("total_languages");
        int size = totalLangList.size();
        for (int i = 0; i < size; i++) {
            if (baiduLangCode.equals(totalLangList.get(i).getBaiduLangCode())) {
                return totalLangList.get(i).getLangCode();
            }
        }
        return null;
    }

    /**
     * invoked after getting translation from server
     */
    @Override
    public void update(Observable observable, Object data) {
        // A text-to-speech reply first removes its "langCode + text" entry from textToSpeechList,
        // before the error check runs.
        if (((SCResponse<?>) observable).getResponse() instanceof TextToSpeechResp) {
            TextToSpeechResp resp = (TextToSpeechResp) ((SCResponse<?>) observable).getResponse();
            // The item's translation language is resolved through LanguageList, and that code
            // forms the list key.
            String tl = LanguageList.getLangCode(resp.getItem().getTranslationLang()).getLangCode();
            if (textToSpeechList.contains(tl + resp.getItem().getTranslationTxt())) {
                textToSpeechList.remove(tl + resp.getItem().getTranslationTxt());
            }
        }
        // On ErrorInfo, a network interrupt or network error shows the poor-network text and any
        // other error shows the fail text; message 1 hides the toast 2 s later.
        if (data instanceof ErrorInfo) {//http failure
            translate_page_translating_rotate_icon.clearAnimation();
            imManager.displayImage(translate_page_translating_rotate_icon, R.drawable.translate_page_translate_fail, false);
            if (getString(R.string.http_net_interrupt).equals(((ErrorInfo) data).getDescripe()) || getString(R.string.http_net_error).equals(((ErrorInfo) data).getDescripe())) {
                translate_page_translate_toast_txt.setText(R.string.http_net_not_well);
            } else {
                translate_page_translate_toast_txt.setText(R.string.translate_page_translate_fail);
            }
            mHandler.sendEmptyMessageDelayed(1, 2000);
        } else {
            TranslateItem item = null;
            String speechLangCode = null;
            // Baidu and same-language replies end in translateDown; item stays null if the Baidu
            // result list is empty or its first entry lacks dst, and translateDown then shows the
            // failure.
            if (((SCResponse<?>) observable).getResponse() instanceof BaiduTranslateResp || ((SCResponse<?>) observable).getResponse() instanceof TranslateResp) {
                if (((SCResponse<?>) observable).getResponse() instanceof BaiduTranslateResp) {//Baidu result
                    BaiduTranslateResp resp = (BaiduTranslateResp) ((SCResponse<?>) observable).getResponse();
                    if (resp.getTrans_result() != null && resp.getTrans_result().size() >= 1) {
                        if (resp.getTrans_result().get(0) != null && resp.getTrans_result().get(0).getDst() != null) {
                            translate_page_top_toast.setVisibility(View.GONE);
                            item = new TranslateItem();
                            item.sourceLang = resp.getFrom();
                            item.sourceTxt = resp.getTrans_result().get(0).getSrc();
                            item.translationLang = resp.getTo();
                            item.translationTxt = resp.getTrans_result().get(0).getDst();
                            // The Baidu target code is converted back to an app code so
                            // translateDown can choose a voice.
                            speechLangCode = getSpeechLangCode(item.translationLang);
                        }
                    }
                }
                // The item was built in translate; here it gets its translation, and its source is
                // Base64-decoded back to the input text.
                if (((SCResponse<?>) observable).getResponse() instanceof TranslateResp) {//same-language result
                    TranslateResp bean = (TranslateResp) ((SCResponse<?>) observable).getResponse();
                    translate_page_top_toast.setVisibility(View.GONE);
                    item = bean.getItem();
                    if (item != null) {
                        item.translationTxt = bean.getTrans();
                        item.sourceTxt = Base64.decode(item.sourceTxt);
                    }
                }
                translateDown(item, speechLangCode);
            }
            if (((SCResponse<?>) observable).getResponse() instanceof TextToSpeechResp) {//text to speech result
                TextToSpeechResp resp = (TextToSpeechResp) ((SCResponse<?>) observable).getResponse();

                // With an audio path, the clip is played on the first visible row's speak button
                // if the player is idle, and the path is stored through UPDATE_ITEM either way.
                if (!StringUtils.isNull(resp.getItem().getAudioPath())) {
                    if (xunfeiPlayer.isFinish()) {
                        xunfeiPlayer.play(adapter instanceof TranslateListAdapter ? TranslateListAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0))
                                : TranslateListNewAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0)), resp.getItem().getAudioPath());
                    }

                    operateItem(TranslateActivity.UPDATE_ITEM, (resp.getItem()));
                }
            }
        }
    }

    /**
     * shows the translation result, saves it and reads it aloud
     */
    public void translateDown(TranslateItem item, String speechLangCode) {
        // Success needs an item with non-empty translation text; otherwise the fail branch below
        // runs.
        if (item != null && !StringUtils.isNull(item.getTranslationTxt())) {
            time.setToNow();
            // Year, month, day, hour, minute and second are joined without separators or padding;
            // operateItem feeds this string into the item key.
            item.time = "" + time.year + time.month + time.monthDay + time.hour + time.minute + time.second;
            // Inserted at position 0 so the newest is first, then the list scrolls to the top and
            // the insert is queued for the database.
            adapter.insert(item, 0);
            listview.setSelection(0);
            operateItem(INSERT_ITEM, item);
            // The first result ends the intro: the flag is stored, the image hidden and the list
            // shown.
            if (isFirstUse) {
                SharedPreferenceUtil.saveBoolean("isFirstUseTran", false);
                translate_page_ppt.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                isFirstUse = false;
            }
            // The voice language is speechLangCode when given, else the item's translation
            // language.
            Language language = LanguageList.getLangCode(speechLangCode == null ? item.getTranslationLang() : speechLangCode);
            // The iFlytek player speaks when the language has an iFlytek voice code and the player
            // is idle; otherwise TtsView speaks. Either way the speak button comes from the row at
            // child 0, read by the helper for the current adapter type.
            if (!StringUtils.isNull(language.getXunfeiLangCodeVoice()) && xunfeiPlayer != null && xunfeiPlayer.isFinish()) {//讯飞语言库可以播放
                if (adapter instanceof TranslateListAdapter) {
                    xunfeiPlayer.start(TranslateListAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0)),
                            item.getTranslationTxt(), language.getXunfeiLangCodeVoice());

                } else {
                    xunfeiPlayer.start(TranslateListNewAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0)),
                            item.getTranslationTxt(), language.getXunfeiLangCodeVoice());

                }
            } else {
                if (tts == null) {
                    tts = new TtsView(this);
                }
                if (adapter instanceof TranslateListAdapter) {
                    tts.setImageView(TranslateListAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0)));

                } else {
                    tts.setImageView(TranslateListNewAdapter.getSpeakImageButtonFromConvertView(listview.getChildAt(0)));

                }
                tts.speakString(item.getTranslationTxt(), item.getTranslationLang());
            }
        } else {//tranlsation error step starts
            // Failure path: the spinner stops, shows the fail icon and text, and message 1 hides
            // the toast after 2000 ms.
            translate_page_translating_rotate_icon.clearAnimation();
            imManager.displayImage(translate_page_translating_rotate_icon, R.drawable.translate_page_translate_fail, false);
            translate_page_translate_toast_txt.setText(R.string.translate_page_translate_fail);
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * 讯飞听写结果回调
     */
    class MyRecognizerListener implements RecognizerListener {
        /**
         * Collects the partial results of one recording.
         */
        StringBuffer sb = new StringBuffer();

        public MyRecognizerListener() {
            // Empties the buffer; a new instance is made for each iFlytek recording.
            sb.delete(0, sb.length());
        }

        public void onBeginOfSpeech() {

        }

        /**
         * End of speech moves the float into the recognizing state.
         */
        public void onEndOfSpeech() {
            stopRecord();
        }

        /**
         * A recognition error switches the float to its speak-again state.
         */
        public void onError(SpeechError error) {
            recognizeError();
        }

        /**
         * Parts are appended in order, and only the last callback hands the full text to
         * dictation.setResult.
         */
        public void onResult(RecognizerResult results, boolean isLast) {
            sb.append(JsonParser.parseIatResult(results.getResultString()));
            if (isLast) {
                dictation.setResult(sb.toString());//从讯飞得到的返回值
            }
        }

        public void onVolumeChanged(int volume, byte[] data) {

        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    }

    /**
     * The first back press shows a toast and sets isExitApp, which handler clears after 3000 ms; a
     * second press within that time, and any other key, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.isExitApp) {
            Toast.makeText(this, getString(R.string.main_page_exit_toast), Toast.LENGTH_SHORT).show();
            this.isExitApp = true;
            handler.sendEmptyMessageDelayed(EXIT_INVALID, 3000);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }



}
