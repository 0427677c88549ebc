/*
 * Runs the splash screen: it shows the cached welcome image if its stored date range is still
 * valid, and otherwise shows the bundled default drawable. At the same time it asks ICMgr for the
 * current splash info. update() compares the server's image file name with the cached one, and
 * when they differ it starts DownLoadService, whose response shows the new file and stores its
 * path. A timer thread and delayed messages both feed the main-thread handler, which jumps to
 * TranslateActivity once, guarded by theadGo. Tapping the image opens the stored link in a web
 * view instead.
 */
package cn.mivaro.translator.business.load.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.mgr.LoadingPicReq;
import cn.mivaro.translator.bean.mgr.LoadingPicResp;
import cn.mivaro.translator.bean.translate.DownloadFileReq;
import cn.mivaro.translator.bean.translate.DownloadFileResp;
import cn.mivaro.translator.business.Jump.InsuranceWebViewActivity;
import cn.mivaro.translator.business.load.bean.LoadingPicReqInfo;
import cn.mivaro.translator.business.load.constant.Constant;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.ic.ICMgr;
import cn.mivaro.translator.service.DownLoadService;
import cn.mivaro.translator.util.ErrorInfo;
import cn.mivaro.translator.util.ImageManager;
import android.util.Log;
import cn.mivaro.translator.util.MyApp;

import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("HandlerLeak")
public class NewLoadActivity extends Activity implements Observer, View.OnClickListener {

    private ImageView welcomeCenter;

    /**
     * Path of the last downloaded welcome image, read from preferences in initData; update()
     * compares only its file name with the server's.
     */
    private String lastImagUrl;
    /**
     * Set to true once a freshly downloaded image is displayed.
     */
    private boolean isNetBack = false;
    private ICMgr icmgr;
    private ImageView welcomeImgDefault;
    private ImageView welcomeBg;
    private SharedPreferences sp;
    /**
     * Click target for the splash image; it comes from preferences first and may be replaced or
     * set to null by update().
     */
    private String link;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Whole seconds counted by the timer thread; the countdown jumps once this reaches
     * jumpTimeMax, which is 2 seconds by default.
     */
    private int secondCount = 0;
    private int jumpTimeMax = 2;

    /**
     * Built during construction on the main thread, so every message below runs on the UI thread.
     * The timer thread and update() only post messages and never touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_TRUE:
                    String imageUrlTest = msg.getData().getString(Constant.LOADING_PIC_TAG);
                    // The value from the splash response is appended to a fixed host prefix to
                    // form the download URL.
                    requestLoadingImage("http://pictures.example" + imageUrlTest);
                    break;
                case Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_FALSE:
                    // Not an update: this forwards to message 2 so the jump happens right away.
                    handler.sendEmptyMessage(2);
                    break;
                //显示图片
                case 0:
                    ImageManager.from(NewLoadActivity.this).displayImage(welcomeCenter, msg.getData().getString("imageUrl"), false);
                    isNetBack = true;
                    welcomeImgDefault.setVisibility(View.GONE);
                    welcomeBg.setVisibility(View.VISIBLE);
                    welcomeCenter.setVisibility(View.VISIBLE);
                    break;
                //跳转界面
                case 1:
                    // secondCount is incremented before each tick is posted. Tick 1 sees 1 < 2 and
                    // does nothing; tick 2 sees 2 >= 2 and jumps.
                    if (secondCount >= jumpTimeMax) {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    // Both the timer and the delayed "no update" messages can post 2, so this flag
                    // makes the jump happen only once. onClick clears it too, so a later 2 does
                    // nothing after the web view has been opened.
                    if (theadGo) {
                        theadGo = false;
                        startActivity(new Intent(NewLoadActivity.this, TranslateActivity.class));
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the timer loop, the handler and onClick; once false, the countdown loop exits and
     * no jump starts.
     */
    private boolean theadGo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initCache opens sp, which initData reads, and initView finds the
        // views that initData fills.
        MyApp.setAppContext(this);
        setContentView(R.layout.loading_page_layout);
        initCache();//初始化数据
        initView();        //初始化控件
        initData();
    }

    //初始化缓存
    private void initCache() {
        sp = getSharedPreferences(Constant.STORE_WELCOME_IMAGE_URI_TAG, MODE_PRIVATE);
        // The network request goes out before the views exist; its answer arrives later through
        // update().
        requestLoadingPicInfo();
        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // An "img" broadcast reruns initData, so the splash can be refreshed from preferences
        // while it is showing.
        intentFilter.addAction("img");
        registerReceiver(receiveBroadCast, intentFilter);
        Log.e("注册广播接收器", "---》");
    }


    //初始化控件
    private void initView() {
        welcomeCenter = (ImageView) findViewById(R.id.loading_page_iv);
        welcomeCenter.setOnClickListener(this);
        welcomeImgDefault = (ImageView) findViewById(R.id.iv_loading_default);
        welcomeBg = (ImageView) findViewById(R.id.iv_loading_bg);
    }

    //初始化新闪屏可用的数据，更换图片、链接（广播更换）
    private void initData() {
        // An empty default means nothing was ever cached, which sends the code to the default
        // drawable below.
        lastImagUrl = sp.getString(Constant.STORE_WELCOME_IMAGE_URI, "");
        Log.e("lastImagUrl--->>", "");
        link = sp.getString(Constant.STORE_WELCOME_IMAGE_LINK, "");
        String starttime = sp.getString(Constant.STORE_WELCOME_IMAGE_START_TIME, "");
        String endtime = sp.getString(Constant.STORE_WELCOME_IMAGE_END_TIME, "");
        //从缓存取出URL，如果有且在有效期内，则正常显示，否则显示默认图片
        if (lastImagUrl != null && !lastImagUrl.equals("") && LoadingPicReqInfo.todayIsValidate(starttime, endtime)) {
            try {
                ImageManager.from(this).displayImage(welcomeCenter, lastImagUrl, false);
                welcomeImgDefault.setVisibility(View.GONE);
                welcomeBg.setVisibility(View.VISIBLE);
                welcomeCenter.setVisibility(View.VISIBLE);
                Log.e("lastImagUrl--->>", "2");
            } catch (Exception e) {
                welcomeCenter.setImageDrawable(getResources().getDrawable(R.drawable.loading_page));
            }
        } else {
            welcomeCenter.setImageDrawable(getResources().getDrawable(R.drawable.loading_page));
        }
        //倒计时跳转界面
        try {
            // A Thread can be started only once. When the broadcast reruns initData, start()
            // throws, and the empty catch keeps the first countdown running alone.
            timeThread.start();
        } catch (Exception e) {
        }
    }

    //只请求闪屏页的相关信息
    private void requestLoadingPicInfo() {
        if (null == icmgr) {
            icmgr = ICMgr.Creator.newInstance();//初始化ICMgr
        }
        LoadingPicReq loadingPicInfoReq = new LoadingPicReq();
        // Request type "1" is sent for every splash request.
        loadingPicInfoReq.setAppType("1");
        SCRequest<LoadingPicReq> ndRequest = new SCRequest<LoadingPicReq>(
                loadingPicInfoReq);
        // Results come back through update(), as an ErrorInfo on failure or as an SCResponse.
        ndRequest.addObserver(this);
        icmgr.requestLoadingPicData(ndRequest);

    }

    /**
     * Asks DownLoadService to download the image into "translator/welcome" on external storage.
     * The file name is the last URL segment, so ".../x/y.png" is saved as "y.png". The response
     * object carries this activity as its observer, so the finished download also reaches
     * update().
     */
    private void requestLoadingImage(String imageUrlTest) {
        //开始下载图片
        android.util.Log.e("imgUrl", imageUrlTest);
        SCResponse<DownloadFileResp> slResp = new SCResponse<>(DownloadFileResp.class);
        slResp.addObserver(this);
        DownloadFileReq req = new DownloadFileReq();
        req.setDownloadURL(imageUrlTest);
        req.setSavedPath(Environment.getExternalStorageDirectory() + "/translator/welcome");
        req.setFileName(imageUrlTest.substring(req.getDownloadURL().lastIndexOf("/") + 1));
        SCRequest<DownloadFileReq> ndRequestDownload = new SCRequest<DownloadFileReq>(req);
        Intent intent = new Intent(this, DownLoadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Resp", slResp);
        bundle.putSerializable("Req", ndRequestDownload);
        intent.putExtras(bundle);
        startService(intent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof ErrorInfo) {
            //获取图片信息失败时，展示原来本地存储的欢迎页，并在三秒后跳转页面
            handler.sendEmptyMessageDelayed(Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_FALSE, 3 * 1000);
        } else {
            if (((SCResponse) observable).getResponse() instanceof LoadingPicResp) {
                try {
                    SCResponse<LoadingPicResp> loadingPicResponse = (SCResponse<LoadingPicResp>) observable;
                    LoadingPicResp picResp = loadingPicResponse.getResponse();
                    // The image at index 2 is used. A list with fewer than three entries throws,
                    // and the catch below turns that into the delayed jump.
                    String imagUrl = picResp.getPicInfos().get(2).getUrl();//取下标为2的图片地址
                    String imageName = imagUrl.substring(imagUrl.lastIndexOf("/") + 1);
                    // Only file names are compared, so a cached ".../welcome/a.jpg" matches a
                    // server URL ending in "/a.jpg", and no download starts.
                    String lastImageName = lastImagUrl.substring(lastImagUrl.lastIndexOf("/") + 1);
                    link = picResp.getLink();
                    if (picResp.isValidate()) {//判断启动页是否有效，无效则清除缓存的链接和有效期
                        // Link and dates are stored even when the image is unchanged, so
                        // initData's date check on the next start uses the server's latest range.
                        sp.edit().putString(Constant.STORE_WELCOME_IMAGE_LINK, link).commit();
                        sp.edit().putString(Constant.STORE_WELCOME_IMAGE_START_TIME, picResp.getValstarttime()).commit();
                        sp.edit().putString(Constant.STORE_WELCOME_IMAGE_END_TIME, picResp.getValendtime()).commit();
                        if (lastImageName.equals(imageName)) {//判断是不是最新图片
                            // The image is unchanged, so the screen leaves after 3 seconds with no
                            // download.
                            handler.sendEmptyMessageDelayed(Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_FALSE, 3 * 1000);
                        } else {//发送消息，更新图片
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constant.LOADING_PIC_TAG, imagUrl);
                            msg.setData(bundle);
                            msg.what = Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_TRUE;
                            // The image is new, so the download starts through the handler;
                            // leaving the screen now depends on the timer alone.
                            handler.sendMessage(msg);
                        }
                    } else {
                        // An invalid splash clears the link and dates, so a tap now opens nothing
                        // and the next start fails the date check and shows the default image.
                        link = null;
                        // No jump message is posted on this branch, so leaving the screen depends
                        // on the timer thread.
                        sp.edit().remove(Constant.STORE_WELCOME_IMAGE_LINK).commit();
                        sp.edit().remove(Constant.STORE_WELCOME_IMAGE_START_TIME).commit();
                        sp.edit().remove(Constant.STORE_WELCOME_IMAGE_END_TIME).commit();
                    }
                } catch (Exception e) {
                    // A null field or a missing list entry falls here and leads to the same
                    // delayed jump as a network error.
                    handler.sendEmptyMessageDelayed(Constant.LOADING_PAGE_LOADING_IMAGE_UPDATE_FALSE, 3 * 1000);
                }
            } else if (((SCResponse) observable).getResponse() instanceof DownloadFileResp) {
                DownloadFileResp resp = (DownloadFileResp) ((SCResponse) observable).getResponse();//得到图片下载信息，返回本地路径
                String localPicture = resp.getLocalPath();
                Log.e("imgUrl---Not Null", "");
                // An empty or null local path is ignored: the image stays as it is and nothing is
                // stored.
                if (localPicture != null && !"".equals(localPicture)) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", localPicture);
                    Log.e("imageUrl--->>>", localPicture);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    // The stored path is shown on the next start only if the stored dates make it
                    // valid at that time.
                    sp.edit().putString(Constant.STORE_WELCOME_IMAGE_URI, localPicture).commit();
                }
            }
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.e("注销广播接收器", "---》");
            // Wrapped in try because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
        }
    }

    //倒计时
    Thread timeThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The loop ends when a jump or a tap clears theadGo, or after jumpTimeMax ticks. An
            // interrupted sleep still counts as a second.
            while (theadGo && secondCount < jumpTimeMax) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                secondCount++;
                handler.sendEmptyMessage(1);
            }
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_iv:
                // A tap does nothing without a link. With one, it stops the countdown, opens the
                // web view and closes the splash screen.
                if (link != null && !"".equals(link)) {
                    theadGo = false;
                    Intent intent = new Intent(this, InsuranceWebViewActivity.class);
                    intent.putExtra("loading_page_key", "loading_page_key");
                    intent.putExtra(InsuranceWebViewActivity.WEBVIEW_URL_KEY, link);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 在这里实现广播接收器
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("收到广播", "---》");
            // Runs on the main thread, so initData may update views directly.
            initData();
        }
    }
}
