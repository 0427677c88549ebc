/*
 * Callbacks for a finger pressing, lifting, or sliding off the overlay.
 */
package cn.mivaro.translator.business.translate.callback;

/**
 * @desc 覆盖层点击事件
 */
public interface OnTouchListener {

	void onTouchDown();

	void onTouchUp();

	void onTouchCancel();
}
