/*
 * Receives the scrolled view and its position once a scroll finishes.
 */
package cn.mivaro.translator.business.pub.pubcallback;

import android.view.View;

/**
 * 滚动回调
 */
public interface ScrollCallback {

    void scrollFinish(View v,int pos);
}
