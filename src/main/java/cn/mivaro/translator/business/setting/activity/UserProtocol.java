/*
 * Screen that shows a fixed content layout under a title bar whose text is the setting_about_us
 * string. It has no interactive logic of its own.
 */
package cn.mivaro.translator.business.setting.activity;

import android.os.Bundle;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.pub.pubactivity.ActivityWithTitle;

/**
 * 用户协议
 */
public class UserProtocol extends ActivityWithTitle {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page_about_suitcase_layout);
        initCache();
        initView();

    }

    private void initCache() {


    }


    public void initView() {

        // The same string is passed to the base getView and then also set directly on the title
        // text view.
        super.getView(R.string.setting_about_us);
        suitcase_title_txt_id.setText(R.string.setting_about_us);


    }


}
