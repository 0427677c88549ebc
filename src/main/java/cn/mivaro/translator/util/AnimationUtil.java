package cn.mivaro.translator.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 动画加载工具类
 */
public class AnimationUtil {
    /**
     * 获取动画
     *
     * @param context 上下文对象
     * @param anim    动画资源id
     * @return 生成的动画
     */
    public static Animation getAnimation(Context context, int anim) {
        // Throws Resources.NotFoundException when anim is not an animation resource.
        return AnimationUtils.loadAnimation(context, anim);
    }
}
