/*
 * A base activity for screens with the shared title bar. A subclass calls getView after
 * setContentView to bind the bar's views, set its background and make the back icon finish the
 * activity; the setCustomTitle overloads then change the text.
 */
package cn.mivaro.translator.business.pub.pubactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.util.ImageManager;

public class ActivityWithTitle extends Activity {

    /*
     * 顶部标题
     */
    protected RelativeLayout suitcase_title;

    /**
     *
     * 返回 图标
     */
    public ImageView suitcase_title_back;

    /**
     * 标题文本 图标
     */
    public TextView suitcase_title_txt_id;

    /**
     * 右边点击图标
     */
    public ImageView suitcase_title_right_action;

    /**
     * 右边点击图标
     */
    public ImageView suitcase_title_second_right_action;

    /**
     * 标题下拉图标
     */
    public ImageView suitcase_title_down_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化标题
     */
    public void getView(int titleResId) {

        // The lookups return null unless the current layout includes the bar, and
        // setOnClickListener below would then throw NullPointerException.
        suitcase_title = (RelativeLayout) findViewById(R.id.suitcase_title);
        ImageManager.from(this).setBackground(suitcase_title,
                R.drawable.nav_bg, false);
        // 返回图标
        suitcase_title_back = (ImageView) findViewById(R.id.suitcase_title_back);
        suitcase_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon only closes this activity and does nothing else.
                finish();
            }
        });

        // 标题文字
        suitcase_title_txt_id = (TextView) findViewById(R.id.suitcase_title_txt_id);
        // titleResId must be a string resource ID; TextView.setText(int) throws for an unknown ID.
        suitcase_title_txt_id.setText(titleResId);

        // 右边的第二个点击图标
        suitcase_title_second_right_action = (ImageView) findViewById(R.id.suitcase_title_second_right_action);
        // 右边的点击图标
        suitcase_title_right_action = (ImageView) findViewById(R.id.suitcase_title_right_action);

        // 标题下拉图标
        suitcase_title_down_arrow = (ImageView) findViewById(R.id.suitcase_title_down_arrow);

    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setCustomTitle(String title) {
        // Before getView runs, the field is null and both overloads quietly do nothing.
        if (suitcase_title_txt_id != null) {
            if (title != null && !"".equals(title.trim())) {
                // The text is trimmed, so "  Home " shows as "Home", and null or blank input
                // clears the title to "".
                suitcase_title_txt_id.setText(title.trim());
            } else {
                suitcase_title_txt_id.setText("");
            }
        }
    }

    /**
     * 设置标题
     *
     * @param titleResId
     */
    public void setCustomTitle(int titleResId) {
        if (suitcase_title_txt_id != null) {

            suitcase_title_txt_id.setText(titleResId);

        }
    }


}
