/*
 * Drives TranslateActivity under Robolectric: each test opens the activity, sets the language pair
 * in the shared cache, then types text or holds the talk area. It then waits until the list or the
 * top toast changes. Expected translations follow the server's rule of prefixing the target code,
 * so 早上好 sent to de comes back as "[de] 早上好". The helpers all read the activity field, so open()
 * must run before any of them. The second test also calls ICTrans directly to check the chained
 * Baidu and server hops.
 */
package cn.mivaro.translator.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.bean.translate.TranslateReq;
import cn.mivaro.translator.bean.translate.TranslateResp;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.business.translate.util.Base64;
import cn.mivaro.translator.database.DBDataImpl;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.ic.ICTrans;
import cn.mivaro.translator.util.CacheUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateServerTest extends ServerTestBase {

	private TranslateActivity activity;

	private void open() {
		activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
	}

	/** What LanguageChoiceActivity does: it sets the cached pair in place. */
	@SuppressWarnings("unchecked")
	private static void pick(String from, String to) {
		// The list is changed in place, not replaced, so whoever already holds it sees the new
		// pair. Index 0 is the source and index 1 the target, and a missing cache entry throws
		// NullPointerException here.
		ArrayList<Language> pair = (ArrayList<Language>) CacheUtils.getInstance().getData("selected_language");
		pair.set(0, LanguageList.getLangCode(from));
		pair.set(1, LanguageList.getLangCode(to));
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.translate_page_edittext)).setText(text);
		activity.findViewById(R.id.translate_page_send_btn).performClick();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.translate_page_choice_listview);
	}

	/**
	 * Index 0 is the newest item: after the second send it holds the de translation, not the first
	 * one.
	 */
	private TranslateItem top() {
		return (TranslateItem) list().getAdapter().getItem(0);
	}

	@Test
	public void typedTextIsTranslatedByTheServerShownOnTopAndSaved() throws Exception {
		open();
		pick("zh-CN", "zh-CN");
		send("你好");
		// same language: shown at once, no request
		assertEquals(1, list().getCount());
		assertEquals("你好", top().translationTxt);
		assertEquals("你好", top().sourceTxt);

		pick("zh-CN", "de"); // not a Baidu pair: NewTranslateReq through WHttp
		send("早上好");
		// The server reply arrives asynchronously, so the test polls until a second item has
		// joined the first.
		await(() -> list().getCount() == 2);
		assertEquals("[de] 早上好", top().translationTxt);
		assertEquals("早上好", top().sourceTxt);
		assertEquals(View.GONE, activity.findViewById(R.id.translate_page_top_toast).getVisibility());
		// Runs the tasks still queued on the main looper so the save has happened before the table
		// is read; both items are stored, the same-language one included.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, DBDataImpl.getInstance().select("TB_TranslateItem", null, null, "time desc", TranslateItem.class).size());
	}

	@Test
	public void baiduPairsAndCantoneseChains() throws Exception {
		open(); // zh-CN -> en is in the Baidu list
		send("你好");
		await(() -> list().getCount() == 1);
		assertEquals("[en] 你好", top().translationTxt);
		assertEquals("en", top().translationLang);

		// Cantonese source: Baidu yue->zh, then the translate server zh-CN->en
		ICTrans trans = ICTrans.Creator.newInstance(); // one instance serves both callers below
		TranslateResp resp = translate(trans, "zh-HK", "en", "早晨");
		// The chain: Baidu turns 早晨 into "[zh] 早晨", then the server marks that for en, giving
		// "[en] [zh] 早晨".
		assertEquals("[en] [zh] 早晨", resp.getTrans());
		assertEquals("zh-HK", resp.getItem().getSourceLang());
		// The item keeps its source text Base64-encoded.
		assertEquals("早晨", Base64.decode(resp.getItem().getSourceTxt()));
		// Cantonese target: the translate server, then Baidu zh->yue
		resp = translate(trans, "zh-CN", "zh-HK", "你好");
		// Only the outer Baidu mark and the original text are pinned, so any tag the first hop
		// puts between them passes.
		assertTrue(resp.getTrans(), resp.getTrans().startsWith("[yue] ") && resp.getTrans().endsWith(" 你好"));
		assertEquals("zh-HK", resp.getItem().getTranslationLang());
	}

	private static TranslateResp translate(ICTrans trans, String sl, String tl, String text) throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		TranslateReq req = new TranslateReq();
		req.setSl(sl);
		req.setTl(tl);
		req.setText(text);
		SCRequest<TranslateReq> request = new SCRequest<TranslateReq>(req);
		// A null payload means the result is carried by the SCResponse that notified, so the
		// response is taken from it.
		request.addObserver((o, data) -> got.set(data == null ? ((SCResponse<?>) o).getResponse() : data));
		trans.translate(request);
		await(() -> got.get() != null);
		return (TranslateResp) got.get();
	}

	@Test
	public void serverDownShowsNetworkNotWellThenHidesTheToast() throws Exception {
		serverDown();
		open();
		View toast = activity.findViewById(R.id.translate_page_top_toast);
		TextView text = (TextView) activity.findViewById(R.id.translate_page_translate_toast_txt);
		String notWell = activity.getString(R.string.http_net_not_well);
		send("你好");
		// With the server down the failure text appears asynchronously, so the test waits for it.
		await(() -> notWell.equals(text.getText().toString()));
		assertEquals(View.VISIBLE, toast.getVisibility());
		// Advancing the main looper clock by two seconds runs the delayed hide, after which the
		// toast label is reset to the fail text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, toast.getVisibility());
		assertEquals(activity.getString(R.string.translate_page_translate_fail), text.getText().toString());

		talk("谢谢"); // the speech server is down too
		assertEquals(View.VISIBLE, toast.getVisibility());
		await(() -> notWell.equals(text.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, toast.getVisibility());
		// Neither failure added an item.
		assertEquals(0, list().getCount());
	}

	/** Press and release the talk area; the recording holds the utterance. */
	private void talk(String utterance) throws Exception {
		holdToTalk(activity.findViewById(R.id.translate_page_bottom_talk), utterance);
	}

	@Test
	public void pressToTalkSendsTheRecordingAndTranslatesTheUtterance() throws Exception {
		open();
		talk("谢谢");
		// The toast shows at once on release, before any reply.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.translate_page_top_toast).getVisibility());

		await(() -> list().getCount() == 1);
		assertEquals("[en] 谢谢", top().translationTxt);
		assertEquals("谢谢", top().sourceTxt);
		// No pair was picked, so the source is the zh-CN default.
		assertEquals("zh-CN", top().sourceLang);
	}
}
