/*
 * Lists all languages and stores the tapped one as either the source or the target language, then
 * closes. The "translate_language" extra holds the id of the translate-page button that opened
 * this screen: the source-language id writes slot 0 and the target-language id writes slot 1 of
 * the cached "selected_language" list. The change is made in place in that cached list, and the
 * adapter uses the same extra to mark the current choice.
 */
package cn.mivaro.translator.business.languagechoice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.business.languagechoice.adapter.LanguageChoiceListAdapter;
import cn.mivaro.translator.business.pub.pubactivity.ActivityWithTitle;
import cn.mivaro.translator.util.CacheUtils;
import cn.mivaro.translator.util.ImageManager;

import java.util.ArrayList;

public class LanguageChoiceActivity extends ActivityWithTitle implements AdapterView.OnItemClickListener {

	private ListView listview = null;
	private ArrayAdapter<Language> adapter = null;
	private ArrayList<Language> languages;
	ImageManager imManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.languagechoice_page);
		// LanguageList.init() runs before getView reads the cached language list.
		LanguageList.init();
		imManager = ImageManager.from(this);
		getView();
	}

	private void getView() {
		getView(R.string.languagechoice_page_tile);
		languages = (ArrayList<Language>) CacheUtils.getInstance().getData("total_languages");
		listview = (ListView) findViewById(R.id.languagechoice_listview);
		// The default of 0 matches neither button id, so in that case the adapter marks no row.
		adapter = new LanguageChoiceListAdapter(this, languages, getIntent().getIntExtra("translate_language", 0));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getIntent() != null) {
			// An id that matches neither case leaves the selection unchanged, but the activity
			// still finishes.
			int from = getIntent().getIntExtra("translate_language", 0);
			ArrayList<Language> selected = (ArrayList<Language>) CacheUtils.getInstance().getData("selected_language");
			switch (from) {
			case R.id.translate_page_from_lang:
				selected.set(0, (Language) parent.getItemAtPosition(position));
				break;
			case R.id.translate_page_to_lang:
				selected.set(1, (Language) parent.getItemAtPosition(position));
				break;
			}

			finish();
		}

	}

}
