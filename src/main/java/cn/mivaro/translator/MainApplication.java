/*
 * Application entry point that builds the React Native host and keeps a static handle to itself.
 * The host loads MainReactPackage and BridgePackage, which lets JS call the app's own native
 * modules. onCreate stores the instance that getInstance and getContext return.
 */
package cn.mivaro.translator;

import android.app.Application;
import android.content.Context;

import cn.mivaro.translator.RNBridge.BridgePackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
	private static MainApplication instance;
	// 友盟应用密钥
	private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

	private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
		@Override
		public boolean getUseDeveloperSupport() {
			// False makes React Native run the JS bundle packaged with the app instead of loading
			// it from a development server.
			return false;
		}

		@Override
		protected List<ReactPackage> getPackages() {
			return Arrays.<ReactPackage>asList(
					new MainReactPackage(),
					new BridgePackage()
			);
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Dereferences instance, so it must not be called before onCreate has run.
		return instance.getApplicationContext();
	}

	/**
	 * 友盟统计初始化（JS 调 CommonUtilBridge.initUmeng）
	 */
	public void initUMeng() {
		UMConfigure.init(this, UMENG_APP_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
	}
}
