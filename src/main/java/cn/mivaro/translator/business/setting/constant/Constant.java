/*
 * Compile-time constants for the settings area: a submit type code, a contact number, integer
 * result codes for feedback and for sharing to three targets, and key names for passing a share
 * title, image path and text. It also holds a default share image resource id, product, platform
 * and channel names, and nested groups for a SharedPreferences key and share content. The feedback
 * codes 0 and 1 and the share codes 2 to 10 are all distinct, so one handler can switch on any of
 * them. Each share target uses the same order: success, then failure, then cancel.
 */
package cn.mivaro.translator.business.setting.constant;

import cn.mivaro.translator.R;

/**
 * 其他配置中的常量类
 */
public class Constant {

	// 提交类型
	public static final String SUBMIT_TYPE = "1001";

	// 联系我们电话
	public static final String CELL_NUM = "400-000-0000";

	// 意见反馈 失败
	public static final int FEEDBACK_FAIL = 0;
	// 意见反馈 成功
	public static final int FEEDBACK_SUCC = 1;

	// 分享至新浪微博失败
	public static final int SHARE_SINA_WEIBO_FAIL = 3;
	// 分享至新浪微博成功
	public static final int SHARE_SINA_WEIBO_SUCC = 2;
	// 分享至新浪微博取消
	public static final int SHARE_SINA_WEIBO_CANCEL = 4;

	// 分享至微信成功
	public static final int SHARE_WEIXIN_SUCC = 5;
	// 分享至微信失败
	public static final int SHARE_WEIXIN_FAIL = 6;
	// 分享至微信取消
	public static final int SHARE_WEIXIN_CANCEL = 7;

	// 分享至朋友圈成功
	public static final int SHARE_PENGYOU_SUCC = 8;
	// 分享至朋友圈失败
	public static final int SHARE_PENGYOU_FAIL = 9;
	// 分享至朋友圈取消
	public static final int SHARE_PENGYOU_CANCEL = 10;

	
	//默认分享图片
	public static final int DEFUALT_IMAGE_INT = R.drawable.about_us_page_icon;

	// 分享到第三方之前的title
	public static final String SHARE_TITLE_KEY = "sharetitle";
	// 分享到第三方的imagePath
	public static final String SHARE_IMAGEPATH_KEY = "imagePath";
	
	// 分享到第三方图片路径名
	public static final int SHARE_DEFAULT_IMAPATH_INT = R.drawable.about_us_page_icon;
	// 分享到第三方图片路径名
	public static final String SHARE_DEFAULT_IMAPATH_S = "R.drawable.about_us_page_xyz_icon";
	// 分享到第三方的text
	public static final String SHARE_TEXT_KEY = "text";

	// 产品名称
	public static final String PRODUCT_NAME = "xyz_voice";
	// 平台名称
	public static final String PLATFORM_NAME = "android";
	// 产品渠道
	public static final String PRODUCT_CHANNEL = "self";

	/**
	 * Groups SharedPreferences key names; CLICKED_UPDATE names the flag stored when the user
	 * confirms a version update.
	 */
	public static final class SP_KEY {
		// 版本更新点击确定的SharedPreferences的key名
		public static final String CLICKED_UPDATE = "clicked_update";
	}

	// 分享
	public static final class SHARE {
		// 分享内容
		public static final String SHARE_TEXT = "最好用的旅行工具—旅行箱3.0重磅来袭。http://m.example-travel.example/special/suitcase/update.html";
		// 分享图片
		public static final String SHARE_ICON = "R.drawable.setting_page_update_share";
		// 分享跳转链接
		public static final String SHARE_URL = "http://m.example-travel.example/special/suitcase/update.html";
	}
}
