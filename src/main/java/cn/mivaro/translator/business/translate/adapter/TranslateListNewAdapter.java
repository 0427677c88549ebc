/*
 * Shows saved TranslateItem records in rows inflated from translate_page_listview_item_new, with
 * decoded source and translation text and three icons: speak, delete and full screen. getView tags
 * every icon with the row position, and onClick and Delete use that tag to find the item. Speaking
 * follows the same rule as TranslateListAdapter: the Xunfei player when a voice code and player
 * exist, otherwise the shared TtsView on TranslateActivity. Delete runs only after the user
 * confirms in a dialog. It removes the record from the TB_TranslateItem table by key and then from
 * the adapter's list. Full screen opens FullScreenActivity with the decoded texts as the
 * "sourcetxt" and "translationtxt" extras.
 */
package cn.mivaro.translator.business.translate.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.business.translate.activity.FullScreenActivity;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.business.translate.activity.TtsView;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.database.DBDataImpl;
import cn.mivaro.translator.util.ImageManager;
import android.util.Log;
import cn.mivaro.translator.util.StringUtils;

import java.net.URLDecoder;
import java.util.List;

/**
 * 新的自定义Adapter
 */
public class TranslateListNewAdapter extends ArrayAdapter<TranslateItem> implements View.OnClickListener{

	/**
	 * Item bound by the latest getView call; it is meaningful only inside that call.
	 */
	private TranslateItem translateItem;
	private ImageManager imManager;
	/**
	 * Holder of the most recently bound row, replaced on each getView.
	 */
	private ViewHolder holder;

	public TranslateListNewAdapter(Context context, List<TranslateItem> objects) {
		// Resource id 0 because getView inflates the row layout itself.
		super(context, 0, objects);
		this.imManager = ImageManager.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断空指针
		if (convertView == null) {
			// The holder is stored as the row's tag so a recycled row and
			// getSpeakImageButtonFromConvertView can get it back.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.translate_page_listview_item_new, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 实例化控件
		holder.translate_page_item_source_txt = (TextView) convertView.findViewById(R.id.translate_page_item_source_txt);
		holder.translate_page_item_translation_txt = (TextView) convertView.findViewById(R.id.translate_page_item_translation_txt);
		holder.translate_page_item_loudspeaker = (ImageView) convertView.findViewById(R.id.translate_page_item_loudspeaker);
		imManager.displayImage(holder.translate_page_item_loudspeaker, R.drawable.translate_page_loudspeak_normal, false);
		
		// The delete and full-screen icons are looked up and reset on every bind, the same way as
		// the speaker icon.
		holder.translate_page_item_delete = (ImageView) convertView.findViewById(R.id.translate_page_item_delete);
		imManager.displayImage(holder.translate_page_item_delete, R.drawable.translate_page_delete, false);
		holder.translate_page_item_fullscreen = (ImageView) convertView.findViewById(R.id.translate_page_item_fullscreen);
		imManager.displayImage(holder.translate_page_item_fullscreen, R.drawable.translate_page_fullscreen, false);
		
		holder.translate_page_item_loudspeaker.setOnClickListener(this);
		holder.translate_page_item_delete.setOnClickListener(this);
		holder.translate_page_item_fullscreen.setOnClickListener(this);
		
		// All three icons carry the current row position, refreshed on every bind because recycled
		// rows move; onClick and Delete depend on it to pick the right item.
		holder.translate_page_item_loudspeaker.setTag(Integer.valueOf(position));
		holder.translate_page_item_delete.setTag(Integer.valueOf(position));
		holder.translate_page_item_fullscreen.setTag(Integer.valueOf(position));
		
		// 获取bean
		translateItem = getItem(position);
		// 将bean中数据拿出，赋值控件
		try {
			// "caf%C3%A9" decodes to "café"; if decoding throws, the catch shows the stored text
			// unchanged.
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
		// Returns null instead of throwing when the view, its tag or the holder type does not
		// match.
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
		// 删除按钮
		ImageView translate_page_item_delete;
		// 全屏按钮
		ImageView translate_page_item_fullscreen;
	}

	/**
	 * The database row goes first, then the list entry; the item is looked up by the tag again
	 * before remove, because remove shifts later positions. A key of O'Neil becomes the condition
	 * key='O''Neil'.
	 */
	protected void Delete(View v){
		// 单引号转义，避免拼接条件被改写
		DBDataImpl.getInstance(). delete("TB_TranslateItem", 
				"key='" +String.valueOf(getItem(((Integer) v.getTag()).intValue()).key).replace("'", "''")+"'",
				null);
		// ArrayAdapter.remove notifies the list by default, so the row disappears without an
		// explicit refresh.
		remove(getItem(((Integer) v.getTag()).intValue()));
	
	
	}
	@Override
	public void onClick(View v) {
		// Only the delete branch uses the builder.
		AlertDialog.Builder builder;
		switch (v.getId()) {
		case R.id.translate_page_item_loudspeaker:
			ImageView speek = (ImageView) v;
			Language language = LanguageList.getLangCode(getItem(((Integer) v.getTag()).intValue()).getTranslationLang());
			
			// Xunfei playback only when a voice code is present and the shared player exists;
			// otherwise the TtsView path below.
			if(!StringUtils.isNull(language.getXunfeiLangCodeVoice()) && TranslateActivity.xunfeiPlayer!=null){
				Log.e("xunfei-----lang->>", language.getLanguageName());
				TranslateActivity.xunfeiPlayer.start(speek,getItem(((Integer) v.getTag()).intValue()).getTranslationTxt(),language.getXunfeiLangCodeVoice());
			}else{
				if (TranslateActivity.tts == null) {
					// The TtsView is created lazily and shared statically; the context must be a
					// TranslateActivity for the cast.
					TranslateActivity.tts = new TtsView((TranslateActivity) getContext());
				}
				TranslateActivity.tts.setImageView(speek);
				TranslateActivity.tts.speakString(getItem(((Integer) v.getTag()).intValue()).getTranslationTxt(), getItem(((Integer) v.getTag()).intValue()).getTranslationLang());
			}

			break;
		case R.id.translate_page_item_delete:
			// Nothing is deleted until "是" is pressed; "否" only closes the dialog.
			builder = new AlertDialog.Builder(getContext());
			builder.setMessage("确定要删除该条记录吗")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// v's position tag is read when the user confirms, not when the dialog opened.
	            	Delete(v);
                    
	            }
	        })
	        .setNegativeButton("否", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
			AlertDialog ad = builder.create();
			ad.show();

			break;
		case R.id.translate_page_item_fullscreen:
			Intent intent = new Intent(this.getContext(), FullScreenActivity.class);
			try {
				// The extras carry decoded text; if either decode throws, the catch sends both raw
				// values instead.
				intent.putExtra("sourcetxt", URLDecoder.decode(getItem(((Integer) v.getTag()).intValue()).getSourceTxt(), "UTF-8"));
				intent.putExtra("translationtxt", URLDecoder.decode(getItem(((Integer) v.getTag()).intValue()).getTranslationTxt(), "UTF-8"));
				
			} catch (Exception e) {
				intent.putExtra("sourcetxt", getItem(((Integer) v.getTag()).intValue()).getSourceTxt());
				intent.putExtra("translationtxt", getItem(((Integer) v.getTag()).intValue()).getTranslationTxt());
			}
			
			// Started from the adapter's context, which is the activity that built it.
			this.getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}
}
