/*
 * Integer request codes sent with permission requests and matched against results; the five values
 * are distinct, 0x64 (100) apart.
 */
package cn.mivaro.translator.PermissionModule;

/**
 * 权限的请求码
 */

 public class PermissionCode {
    /**
     * 权限的申请
     */
    public static final int FIRST_PERMISSIONS = 0x0;//首次权限结果
    public static final int PERMISSION_CAMERA = 0x0064;//相机权限
    public static final int PERMISSION_AUDIO=0x00c8;//录音权限
    public static final int PERMISSION_STORAGE = 0x012c; //存储权限
    public static final int PERMISSION_PHONE_STATE = 0x0190; //电话状态
}
