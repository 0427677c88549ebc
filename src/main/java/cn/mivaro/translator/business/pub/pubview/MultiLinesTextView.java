/*
 * TextView that scrolls its text vertically when the text is taller than the view. Each setText
 * cancels any running scroll and posts a check that compares line height times line count with the
 * measured height. If the text is taller, the check starts a tick that scrolls 10 pixels every
 * second and, once the bottom is reached, jumps back to the top and repeats. onScrollChanged keeps
 * the current vertical offset in vert for that bottom test.
 */
package cn.mivaro.translator.business.pub.pubview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.mivaro.translator.R;

import java.io.IOException;

/**
 * 多行文本，如果超出界面滚
 */
public class MultiLinesTextView extends TextView {

    int vert;
    int actualHeight;
    int translate_page_speech_dst_textsize;

    private final Runnable mCalcTick = new Runnable() {

        @Override
        public void run() {
            // The check does nothing when the view is gone, not yet measured or blank. It is not
            // reposted, so only the next setText retries it.
            if (getVisibility() != View.GONE && getMeasuredWidth() != 0 && getText()!=null
                    && getText().toString()!=null && !"".equals(getText().toString().trim())) {
                actualHeight = getLineHeight() * getLineCount();
                if (actualHeight > getMeasuredHeight()) {
                    post(mScrollTick);
                    removeCallbacks(mCalcTick);
                }
            }
        }
    };
    private final Runnable mScrollTick = new Runnable() {
        @Override
        public void run() {

            // Example: 5 lines of 40 px give actualHeight 200. In a 120 px view the bottom is
            // reached at vert 80, after 8 ticks, and the next tick resets the offset to 0.
            if (vert + getMeasuredHeight() >= actualHeight) {
                scrollTo(getScrollX(), 0);
            } else {
                scrollBy(0, 10);
            }
            postDelayed(this, 1000);
        }
    };

    /**
     * This constructor posts no check of its own, so scrolling can only start after a later
     * setText.
     */
    public MultiLinesTextView(Context context) throws IOException {
        super(context);

    }

    public MultiLinesTextView(Context context, AttributeSet attrs) throws IOException{
        super(context, attrs);
        translate_page_speech_dst_textsize = (int) context.getResources().getDimension(R.dimen.translate_page_speech_dst_textsize);
        post(mCalcTick);
    }

    public MultiLinesTextView(Context context, AttributeSet attrs,
			int defStyle) throws IOException{
		super(context, attrs, defStyle);
        translate_page_speech_dst_textsize = (int) context.getResources().getDimension(R.dimen.translate_page_speech_dst_textsize);
        post(mCalcTick);
	}


	@Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        this.vert = vert;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        removeCallbacks(mScrollTick);
        post(mCalcTick);
    }

}
