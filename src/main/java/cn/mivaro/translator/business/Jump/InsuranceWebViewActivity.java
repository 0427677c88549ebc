/*
 * Shows a web page from the URL passed in the starting intent, with finish, refresh, forward and
 * back buttons and a loading overlay. onCreate reads the extras, then binds the views, then sets
 * cookies and WebView settings and loads the URL; initView has to run before initData because
 * initData uses webView. The WebViewClient keeps every link inside this WebView. It hides the page
 * and spins the refresh button while a page loads, and on finish it shows the page again and
 * updates the navigation icons. The back key and the finish button follow the same exit rule,
 * which depends on the page_coming extra.
 */
package cn.mivaro.translator.business.Jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;

import java.util.ArrayList;
import java.util.List;

public class InsuranceWebViewActivity extends Activity implements View.OnClickListener {

	private String url ;
	private WebView webView ;
	private Button finishBt ;
	private ImageButton refreshBt ,goFowardBt ,goBackBt;
	private int urlIndex = -1 ;
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Callers put the URL to load in the intent extras under this key.
	 */
	public final static String WEBVIEW_URL_KEY = "webviewUrlKey";
	private Animation operatingAnim;
	private RelativeLayout rl;
	/** 正在加载页面(加载计划)的布局 */
	View loading_father_layout;
	ImageView loadingSun; // 旋转太阳
	public String page_coming;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_webview_page_layout);
		initCache();
		initView();
		initData();
	}

	private void initCache() {
		// The intent must carry extras, since getExtras() is dereferenced directly here.
		url = getIntent().getExtras().getString(WEBVIEW_URL_KEY);
		try {
			// If the key is absent, page_coming becomes null, and an exception sets it to "";
			// either way the exit rule then just calls finish().
			page_coming = getIntent().getExtras().getString("loading_page_key");
		} catch (Exception e) {
			page_coming = "";
		}		
	}

	private void initView() {
		
		webView = (WebView) findViewById(R.id.insurance_webview_page_webview);

		finishBt = (Button) findViewById(R.id.insurance_webview_finish);
		refreshBt = (ImageButton) findViewById(R.id.insurance_webview_refresh);
		goFowardBt = (ImageButton) findViewById(R.id.insurance_webview_go_foward);
		goBackBt = (ImageButton) findViewById(R.id.insurance_webview_go_back);

		finishBt.setOnClickListener(this);
		refreshBt.setOnClickListener(this);
		goFowardBt.setOnClickListener(this);
		goBackBt.setOnClickListener(this);
		
		loading_father_layout = findViewById(R.id.loading_father_layout);
		loadingSun = (ImageView) findViewById(R.id.loading_sun);
		rl = (RelativeLayout) findViewById(R.id.finishbutton_parent_rl);
	}

	private void initData() {
		// Both cookies are set and synced before loadUrl so that the first request to that host
		// can carry them.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie("http://m.insurance.example", "uid=YOUR_PARTNER_UID");
		cookieManager.setCookie("http://m.insurance.example", "sid=YOUR_PARTNER_SID");
		CookieSyncManager.getInstance().sync();

		// GBK is used to decode pages that declare no charset of their own.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		loadUrl(url);
		
		// This is loaded after loadUrl, which is why the client callbacks check operatingAnim for
		// null; the linear interpolator keeps the spin at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.insurance_recommand_webview_refresh_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

	}
	
	private void loadUrl(String url){
		webView.loadUrl(url);
	}

	/**
	 * Maps the active network to a code: -1 when there is no active network or its type is neither
	 * mobile nor Wi-Fi, 1 for mobile whose extra info is "cmnet" in any case (for example
	 * "CMNET"), 2 for any other mobile, and 3 for Wi-Fi.
	 */
	private int checkNetworkInfo() {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
					netType = 1; // CMNET
				} else {
					netType = 2; // CMWAP
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 3; // WIFI
			}
		}
		return netType;
	}

	private WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loadUrl(url);
			// Returning true after loading the URL here keeps followed links in this WebView
			// instead of handing them to another app.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			if (operatingAnim != null) {
				refreshBt.startAnimation(operatingAnim);
            }
			
			// Without a network the overlay is not shown, so the screen stays blank until
			// onPageFinished makes the WebView visible again.
			webView.setVisibility(View.GONE);
			if (checkNetworkInfo() == -1) {
			} else {
				// The visibility check keeps a second onPageStarted, such as on a redirect, from
				// restarting the spinning sun.
				if (loading_father_layout.getVisibility() == View.GONE) {
					loading_father_layout.setVisibility(View.VISIBLE);
					Animation rotate = AnimationUtils.loadAnimation(InsuranceWebViewActivity.this,
							R.anim.translate_page_rotate);
					loadingSun.startAnimation(rotate);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			if (operatingAnim != null) {
				if(operatingAnim.hasStarted()){
					refreshBt.clearAnimation();
				}
			}
			
			// Back and forward history changes after each navigation, so the icons are refreshed
			// once the page has finished.
			changeBtBg();
			webView.setVisibility(View.VISIBLE);
			if (loading_father_layout != null
					&& loading_father_layout.getVisibility() == View.VISIBLE) {
				loading_father_layout.setVisibility(View.GONE);
			}
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 后退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened with page_coming set to "loading_page_key", leaving opens
			// TranslateActivity first; the key is consumed by returning true.
			if ("loading_page_key".equals(page_coming)) {
				Intent intent = new Intent(this, TranslateActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insurance_webview_finish:
			if ("loading_page_key".equals(page_coming)) {
				Intent intent = new Intent(this, TranslateActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.insurance_webview_refresh:
			webView.reload();
			break;
		case R.id.insurance_webview_go_foward:
			goFowardOrBack(1);
			break;
		case R.id.insurance_webview_go_back:
			goFowardOrBack(0);
			break;
		default:
			break;
		}
	}

	/**
	 * @param direction 0:go back  1:go foward
	 */
	private void goFowardOrBack(int direction){
		switch (direction) {
		case 0:
			if(webView.canGoBack()){
				webView.goBack();
			}
			break;
		case 1:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据前进后退按钮是否可用来改变图标 背景
	 */
	private void changeBtBg(){
		// The active icon is shown when a move is possible and the "_default" icon when it is not.
		if(webView.canGoForward()){
			goFowardBt.setImageDrawable(getResources().getDrawable(R.mipmap.insurance_webview_go_foward));
		}else{
			goFowardBt.setImageDrawable(getResources().getDrawable(R.mipmap.insurance_webview_go_foward_default));
		}
		if(webView.canGoBack()){
			goBackBt.setImageDrawable(getResources().getDrawable(R.mipmap.insurance_webview_go_back));
		}else{
			goBackBt.setImageDrawable(getResources().getDrawable(R.mipmap.insurance_webview_go_back_default));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
