package cn.mivaro.translator.InterfaceUtils;

/**
 * 申请权限的回调接口
 */
public interface PermissionListener {

    /**
     * 判断是否有该权限，如果没有权限执行判断
     */
    void hasPermission();

    /**
     * 返回申请权限的结果
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限列表
     * @param grantResults 请求权限的结果
     */
    void requestPermissionsResult(int requestCode,
                                  String[] permissions, int[] grantResults);

    /**
     * 重新申请权限 提示框的逻辑
     *
     * @param hint        提示语
     * @param requestCode 请求码
     */
    void showPermissionRationale(final String hint, final int requestCode);
}
