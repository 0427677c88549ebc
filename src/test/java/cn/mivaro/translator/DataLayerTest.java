/*
 * Exercises the data layer under Robolectric. It covers the history table through DBDataImpl
 * insert, select, update and delete, JSON parsing into response beans, XML wrapping of a request,
 * a schema upgrade, the error path of an unreachable server, Base64, and the splash date check.
 * Each test starts from the fresh context, database and caches that AppTestBase sets up.
 */
package cn.mivaro.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.bean.pub.Module;
import cn.mivaro.translator.bean.translate.BaiduTranslateResp;
import cn.mivaro.translator.bean.translate.TranslateReq;
import cn.mivaro.translator.bean.translate.TranslateResp;
import cn.mivaro.translator.business.load.bean.LoadingPicReqInfo;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.business.translate.util.Base64;
import cn.mivaro.translator.database.DBDataImpl;
import cn.mivaro.translator.database.DBHelper;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.ic.ICTrans;
import cn.mivaro.translator.json.SCJsonParser;
import cn.mivaro.translator.util.ErrorInfo;
import cn.mivaro.translator.xml.SCWrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestBase {

	/**
	 * Builds a history row whose translation is its source prefixed with [en], so an assertion can
	 * tell which row's text came back.
	 */
	private static TranslateItem item(String key, String src) {
		TranslateItem item = new TranslateItem();
		item.key = key;
		item.sourceTxt = src;
		item.sourceLang = "zh-CN";
		item.translationTxt = "[en] " + src;
		item.translationLang = "en";
		return item;
	}

	private static ArrayList<Module> history() {
		// Selects every history row, newest time first.
		return DBDataImpl.getInstance().select("TB_TranslateItem", null, null, "time desc", TranslateItem.class);
	}

	@Test
	public void historyTableInsertSelectUpdateDelete() throws Exception {
		DBDataImpl db = DBDataImpl.getInstance();
		db.insert("TB_TranslateItem", item("k1", "你好"));
		Thread.sleep(1100); // time is stamped to the second
		db.insert("TB_TranslateItem", item("k2", "再见"));

		ArrayList<Module> list = history();
		assertEquals(2, list.size());
		// k2 was stamped more than a second after k1, so time desc puts it at index 0.
		assertEquals("k2", ((TranslateItem) list.get(0)).key);
		assertEquals("[en] 你好", ((TranslateItem) list.get(1)).translationTxt);

		ContentValues values = new ContentValues();
		values.put("translationTxt", "hello");
		db.update("TB_TranslateItem", values, "key='k1'", null);
		// k1 stays at index 1 after the update, because its time is unchanged and k2 is still
		// newer.
		assertEquals("hello", ((TranslateItem) history().get(1)).translationTxt);

		db.delete("TB_TranslateItem", "key='k2'", null);
		list = history();
		assertEquals(1, list.size());
		assertEquals("k1", ((TranslateItem) list.get(0)).key);

		// A null where clause deletes every remaining row.
		db.delete("TB_TranslateItem", null, null);
		assertTrue(history().isEmpty());
	}

	@Test
	public void jsonParserFillsReplyBeanAndItsList() throws Exception {
		// The response class is given up front so the parser knows which bean to fill; the
		// trans_result array becomes a list of result beans.
		SCResponse<BaiduTranslateResp> resp = new SCResponse<BaiduTranslateResp>(BaiduTranslateResp.class);
		SCJsonParser.parse(resp, "{\"from\":\"zh\",\"to\":\"yue\",\"trans_result\":[{\"src\":\"你好\",\"dst\":\"[yue] 你好\"}]}");
		assertEquals("yue", resp.getResponse().getTo());
		assertEquals(1, resp.getResponse().getTrans_result().size());
		assertEquals("[yue] 你好", resp.getResponse().getTrans_result().get(0).getDst());

		// item has no FieldProp: its key is still read by the field's name
		SCResponse<TranslateResp> tr = new SCResponse<TranslateResp>(TranslateResp.class);
		SCJsonParser.parse(tr, "{\"trans\":\"[en] 你好\",\"item\":{\"sourceTxt\":\"你好\"}}");
		assertEquals("[en] 你好", tr.getResponse().getTrans());
		assertEquals("你好", tr.getResponse().getItem().sourceTxt);
	}

	/**
	 * The command /trans/req has a leading slash, so each path segment becomes a nested element
	 * around the fields, as the test below asserts.
	 */
	@RequestObject(command = "/trans/req", requestType = "post")
	public static class PathReq {
		private String text = "你好";
	}

	@Test
	public void commandPathWithLeadingSlashNestsElements() throws Exception {
		// All whitespace is removed, so the match does not depend on how the XML is indented.
		String xml = SCWrapper.wrap(new SCRequest<PathReq>(new PathReq())).toString("UTF-8").replaceAll("\\s", "");
		assertTrue(xml, xml.contains("<trans><req><text><![CDATA[你好]]></text></req></trans>"));
	}

	/** An upgrade over a history table of an older schema: the table is rebuilt with every column. */
	private static void assertUpgradeRebuilds() {
		// A new in-memory database, not the app's own file, holds the old schema with only id, key
		// and time.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table TB_TranslateItem(id Integer primary key autoincrement, key text, time text)");
		// The versions 1 and 2 only trigger onUpgrade; the check afterwards is that the rebuilt
		// table has the sourceTxt column.
		DBHelper.getInstance().onUpgrade(db, 1, 2);
		Cursor c = db.rawQuery("select * from TB_TranslateItem", null);
		assertTrue(c.getColumnIndex("sourceTxt") >= 0);
		c.close();
		db.close();
	}

	@Test
	public void upgradeRebuildsTheHistoryTable() throws Exception {
		DBHelper.getInstance().getWritableDatabase(); // onCreate queues the tables
		assertUpgradeRebuilds();
	}

	@Test
	public void unreachableServerReachesObserversAsErrorInfo() throws Exception {
		// Capacity one keeps only the first notification; a second add to the full queue would
		// throw.
		final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(1);
		TranslateReq req = new TranslateReq();
		req.setSl("zh-CN");
		req.setTl("en");
		req.setText("你好");
		SCRequest<TranslateReq> request = new SCRequest<TranslateReq>(req);
		// A null payload is recorded as loaded, so a success can be told apart from an empty poll.
		request.addObserver((o, data) -> got.add(data == null ? "loaded" : data));

		ICTrans.Creator.newInstance().translate(request); // nothing listens on the servers' port

		Object data = null; // observers are notified on the main looper
		// Up to 400 rounds of 50 ms each, about 20 seconds, alternating looper idling with polling
		// the queue.
		for (int i = 0; i < 400 && data == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			data = got.poll(50, TimeUnit.MILLISECONDS);
		}
		assertTrue("observer got " + data, data instanceof ErrorInfo);
		// The expected text is the http_net_interrupt string resource.
		assertEquals(app().getString(R.string.http_net_interrupt), ((ErrorInfo) data).getDescripe());
	}

	@Test
	public void base64RoundTripMatchesStandardEncoding() {
		// Covers the empty string, one, two and three ASCII bytes for each padding case, and
		// multibyte UTF-8 text.
		for (String text : new String[]{"", "a", "ab", "abc", "你好，世界", "Hello, 世界!?"}) {
			String encoded = Base64.encode(text);
			// The expected value is the JDK's standard encoding of the UTF-8 bytes, and decoding
			// must give back the original text.
			assertEquals(java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)), encoded);
			assertEquals(text, Base64.decode(encoded));
		}
	}

	@Test
	public void splashDatesAreCheckedAgainstToday() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// One day in milliseconds, 86,400,000.
		long day = 24L * 3600 * 1000;
		String today = f.format(new Date());
		String yesterday = f.format(new Date(System.currentTimeMillis() - day));
		String tomorrow = f.format(new Date(System.currentTimeMillis() + day));
		// Both ends of the range count as valid: yesterday to tomorrow and today to today pass, a
		// range wholly in the future or past fails, and empty strings give false.
		assertTrue(LoadingPicReqInfo.todayIsValidate(yesterday, tomorrow));
		assertTrue(LoadingPicReqInfo.todayIsValidate(today, today));
		assertFalse(LoadingPicReqInfo.todayIsValidate(tomorrow, tomorrow));
		assertFalse(LoadingPicReqInfo.todayIsValidate(yesterday, yesterday));
		assertFalse(LoadingPicReqInfo.todayIsValidate("", ""));
	}
}
