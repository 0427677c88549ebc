/*
 * Shows a source text and its translation full screen, taken from the launching Intent's sourcetxt
 * and translationtxt extras. A tap on either text or on the surrounding layout finishes the
 * activity.
 */
package cn.mivaro.translator.business.translate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivaro.translator.R;

public class FullScreenActivity extends Activity implements View.OnClickListener{
	TextView Source,Translation;
	RelativeLayout fs;
	String SourceTxt;
	String TranslationTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate_page_item_fullscreen);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		Source=(TextView) findViewById(R.id.tv_translate_page_fs_source);
		Translation=(TextView) findViewById(R.id.tv_translate_page_fs_translation);
		fs=(RelativeLayout) findViewById(R.id.rl_translate_page_fs);
		Source.setOnClickListener(this);
		Translation.setOnClickListener(this);
		fs.setOnClickListener(this);
	}

	/**
	 * A missing extra gives null, which the TextView shows as empty text.
	 */
	private void initData() {
		SourceTxt=getIntent().getStringExtra("sourcetxt");
		TranslationTxt=getIntent().getStringExtra("translationtxt");
		Source.setText(SourceTxt);
		Translation.setText(TranslationTxt);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
