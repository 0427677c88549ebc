/*
 * Builds the rows of the language list: the name, a flag image and a check mark on the language
 * whose code equals the current selection. The constructor reads the code once from slot 0 or 1 of
 * the cached "selected_language" list, depending on the button id passed in from. getView reuses
 * recycled rows through a ViewHolder kept in the view tag and finds each flag drawable by name
 * through reflection.
 */
package cn.mivaro.translator.business.languagechoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.util.CacheUtils;
import cn.mivaro.translator.util.ImageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LanguageChoiceListAdapter extends ArrayAdapter<Language> {
	/**
	 * Shared across calls and overwritten by each getView, so holder and language are only
	 * meaningful within a single call.
	 */
	private ViewHolder holder;
	private Language language;
	private String selectedLangCode = "";
	private ImageManager imManager;

	private class ViewHolder {
		TextView languagechoice_page_flag_txt;
		ImageView languagechoice_page_flag_img, languagechoice_page_selected_mark;
	}

	public LanguageChoiceListAdapter(Context context, List<Language> objects, int from) {
		// The resource id 0 is never used for inflation because getView inflates its own row
		// layout.
		super(context, 0, objects);
		imManager = ImageManager.from(context);
		ArrayList<Language> languages = (ArrayList<Language>) CacheUtils.getInstance().getData("selected_language");
		// Any other id leaves selectedLangCode at its initial value.
		switch (from) {
		case R.id.translate_page_from_lang:
			selectedLangCode = languages.get(0).getLangCode();
			break;
		case R.id.translate_page_to_lang:
			selectedLangCode = languages.get(1).getLangCode();
			break;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is given, and its holder is stored as
		// the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.languagechoice_page_listview_item, null);
			holder.languagechoice_page_flag_txt = (TextView) convertView.findViewById(R.id.languagechoice_page_flag_txt);
			holder.languagechoice_page_flag_img = (ImageView) convertView.findViewById(R.id.languagechoice_page_flag_img);
			holder.languagechoice_page_selected_mark = (ImageView) convertView.findViewById(R.id.languagechoice_page_selected_mark);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		language = getItem(position);

		if (language.getLangCode().equals(selectedLangCode)) {
			holder.languagechoice_page_selected_mark.setVisibility(View.VISIBLE);

			imManager.displayImage(holder.languagechoice_page_selected_mark, R.drawable.citychoice_page_selected_mark, false);
		} else {
			// Hiding the mark here is needed because a recycled row may still show the mark from
			// another language.
			holder.languagechoice_page_selected_mark.setVisibility(View.GONE);
		}
		holder.languagechoice_page_flag_txt.setText(language.getLanguageName());
		try {
			// The icon name is looked up as a field of R.drawable; a name with no matching
			// drawable throws and the row's flag is cleared, so a recycled row shows no old flag.
			Field drawableField = R.drawable.class.getField(language.getIcon());
			// For a static field the object argument is ignored, so this reads the resource id
			// itself.
			int drawableId = drawableField.getInt(R.drawable.class);
			imManager.displayImage(holder.languagechoice_page_flag_img, drawableId, false);

		} catch (Exception e) {
			holder.languagechoice_page_flag_img.setImageDrawable(null);
		}
		return convertView;
	}

}
