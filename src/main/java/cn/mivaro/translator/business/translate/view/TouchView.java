/*
 * Frame layout that reports touch gestures to its hosting context, which must implement the
 * package's touch callback. A press and a release are reported directly, and a move that leaves
 * the view's bounds, widened by the system touch slop, reports a cancel. Each event then goes on
 * to the default FrameLayout handling.
 */
package cn.mivaro.translator.business.translate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * @desc 覆盖层FrameLayout 可监听手指移动事件
 */
public class TouchView extends FrameLayout {
    // 全限定名：避免与继承自 View 的 OnTouchListener 冲突
    private cn.mivaro.translator.business.translate.callback.OnTouchListener onTouch;

    public TouchView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context implements the callback, so the
        // view must be built from such a context.
        onTouch = (cn.mivaro.translator.business.translate.callback.OnTouchListener) context;
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onTouch = (cn.mivaro.translator.business.translate.callback.OnTouchListener) context;
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onTouch = (cn.mivaro.translator.business.translate.callback.OnTouchListener) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouch.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
                onTouch.onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop widens the bounds so small jitter near the edge doesn't cancel: with
                // slop 16 and width 200, x from -16 up to just below 216 counts as inside.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!isPointInView(event.getX(), event.getY(), touchSlop)) {
                    // Fires on every move event while outside, so one gesture can report many
                    // cancels.
                    onTouch.onTouchCancel();
                }
                break;
            default:
                break;
        }

        // Move and up events reach this view only if this returns true on down, which the base
        // View does when the view is clickable or long-clickable.
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are local to the view; width is right minus left and height is bottom minus top.
     */
    private boolean isPointInView(float localX, float localY, float slop) {
        return localX >= -slop && localY >= -slop && localX < ((getRight() - getLeft()) + slop)
                && localY < ((getBottom() - getTop()) + slop);
    }

}
