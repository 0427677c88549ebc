/*
 * Holds the handler message codes and preference names for the splash screen. The two ints must
 * stay different from the literal codes 0, 1 and 2 that NewLoadActivity's handler also uses.
 */
package cn.mivaro.translator.business.load.constant;

/**
 * 欢迎页界面常量
 *
 */
public class Constant {
    //轮播页常量
    public static final int LOADING_PAGE_LOADING_IMAGE_UPDATE_TRUE = 0x3;
    public static final int LOADING_PAGE_LOADING_IMAGE_UPDATE_FALSE = 0x4;

    public static final String LOADING_PIC_TAG = "loading_pic_tag";
    /**
     * Name of the preferences file; the other strings are keys inside it.
     */
    public static final String STORE_WELCOME_IMAGE_URI_TAG = "welcome_img_url_tag";
    public static final String STORE_WELCOME_IMAGE_URI = "welcome_img_url";
    public static final String STORE_WELCOME_IMAGE_LINK = "welcome_img_link";
    public static final String STORE_WELCOME_IMAGE_START_TIME = "welcome_img_start";
    public static final String STORE_WELCOME_IMAGE_END_TIME = "welcome_img_end";

}
