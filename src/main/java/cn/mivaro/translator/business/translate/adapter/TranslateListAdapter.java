/*
 * Shows a list of TranslateItem records, one row per item inflated from
 * translate_page_listview_item, with URL-decoded source and translation text and a loudspeaker
 * icon that reads the translation aloud. getView stores a ViewHolder as each row's tag and the row
 * position as the icon's tag; onClick reads that position back to find the item. Playback goes to
 * the static xunfeiPlayer on TranslateActivity when the translation language has a voice code and
 * the player exists. Otherwise it goes to the TtsView in TranslateActivity.tts, which is created
 * on first use from the adapter's context. getSpeakImageButtonFromConvertView lets other code
 * reach a row's speaker icon through that tag.
 */
package cn.mivaro.translator.business.translate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.business.translate.activity.TtsView;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.util.ImageManager;
import android.util.Log;
import cn.mivaro.translator.util.StringUtils;

import java.net.URLDecoder;
import java.util.List;

/**
 * 翻译页面的自定义Adapter
 */
public class TranslateListAdapter extends ArrayAdapter<TranslateItem> implements View.OnClickListener{

	/**
	 * Item bound by the latest getView call; it is overwritten on every bind, so it is only
	 * meaningful inside that call.
	 */
	private TranslateItem translateItem;
	private ImageManager imManager;
	/**
	 * Holder of the row most recently bound, reassigned on every getView.
	 */
	private ViewHolder holder;

	public TranslateListAdapter(Context context, List<TranslateItem> objects) {
		// Resource id 0 because getView inflates its own layout instead of letting ArrayAdapter do
		// it.
		super(context, 0, objects);
		this.imManager = ImageManager.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断空指针
		if (convertView == null) {
			// A new row gets a fresh holder stored as its tag, so recycled rows and
			// getSpeakImageButtonFromConvertView can find it again.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.translate_page_listview_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 实例化控件
		holder.translate_page_item_source_txt = (TextView) convertView.findViewById(R.id.translate_page_item_source_txt);
		// The lookups run for recycled rows too, so the holder fields always point into this
		// convertView.
		holder.translate_page_item_translation_txt = (TextView) convertView.findViewById(R.id.translate_page_item_translation_txt);
		holder.translate_page_item_loudspeaker = (ImageView) convertView.findViewById(R.id.translate_page_item_loudspeaker);
		imManager.displayImage(holder.translate_page_item_loudspeaker, R.drawable.translate_page_loudspeak_normal, false);
		holder.translate_page_item_loudspeaker.setOnClickListener(this);
		// The position tag is refreshed on every bind because a recycled row can show a different
		// item; onClick uses it as the index into getItem.
		holder.translate_page_item_loudspeaker.setTag(Integer.valueOf(position));
		
		// 获取bean
		translateItem = getItem(position);
		// 将bean中数据拿出，赋值控件
		try {
			// Stored text is URL-encoded, so "Hello%20world" or "Hello+world" displays as "Hello
			// world"; any exception, such as from a malformed escape like "%zz", falls through to
			// the raw text below.
			holder.translate_page_item_source_txt.setText(URLDecoder.decode(translateItem.getSourceTxt(), "UTF-8"));
			holder.translate_page_item_translation_txt.setText(URLDecoder.decode(translateItem.getTranslationTxt(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			holder.translate_page_item_source_txt.setText(translateItem.getSourceTxt());
			holder.translate_page_item_translation_txt.setText(translateItem.getTranslationTxt());
		}
		
		// 返回
		return convertView;
	}

	/**
	 * 得到语音图标组件
	 * @param convertView
	 * @return ImageView
	 */
	public static ImageView getSpeakImageButtonFromConvertView(View convertView) {
		ImageView imageView  =  null;
		// A missing view, a null tag or a tag that is not a ViewHolder makes this return null
		// instead of throwing.
		try {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			imageView = holder.translate_page_item_loudspeaker;
		} catch (Exception e) {
			imageView = null;
		}
		return imageView;
		
	}

	/**
	 * 翻译页面展示内容的界面风格组件
	 */
	private class ViewHolder {
		// 原文输入内容
		TextView translate_page_item_source_txt;
		// 原文输入内容对应的翻译内容
		TextView translate_page_item_translation_txt;
		// 语音按钮扬声器图片
		ImageView translate_page_item_loudspeaker;
	}

	@Override
	public void onClick(View v) {
		// Only the loudspeaker id is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.translate_page_item_loudspeaker:
			ImageView speek = (ImageView) v;
			Language language = LanguageList.getLangCode(getItem(((Integer) v.getTag()).intValue()).getTranslationLang());
			
			// The Xunfei player is used only when StringUtils.isNull rejects neither check,
			// meaning a voice code is present and the shared player exists.
			if(!StringUtils.isNull(language.getXunfeiLangCodeVoice()) && TranslateActivity.xunfeiPlayer!=null){
				Log.e("xunfei-----lang->>", language.getLanguageName());
				TranslateActivity.xunfeiPlayer.start(speek,getItem(((Integer) v.getTag()).intValue()).getTranslationTxt(),language.getXunfeiLangCodeVoice());
			}else{
				if (TranslateActivity.tts == null) {
					// The TtsView is created once and kept in a static field; the cast requires
					// this adapter's context to be a TranslateActivity.
					TranslateActivity.tts = new TtsView((TranslateActivity) getContext());
				}
				TranslateActivity.tts.setImageView(speek);
				TranslateActivity.tts.speakString(getItem(((Integer) v.getTag()).intValue()).getTranslationTxt(), getItem(((Integer) v.getTag()).intValue()).getTranslationLang());
			}

			break;

		default:
			break;
		}
		
	}
}
