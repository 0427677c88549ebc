/*
 * Holds the currency-rate response as one String field per currency code, each marked with
 * FieldProp at its defaults, with a plain getter and setter for each. The overriding parseJson
 * parses its input as a JSON object, reads the USD entry as a nested object and the CNY entry as a
 * string, and writes both to the Android log. It assigns none of the fields itself, so the getters
 * return only what the setters or other code have stored.
 */
package cn.mivaro.translator.bean.exrate;

import android.util.Log;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ResponseObject element keeps its default here, so parseSelf is false, unlike
 * UpdateCheckResp, and server is "OSE".
 */
@ResponseObject
public class ExrateResp extends RespBase {
	/**
	 * 美元
	 * */
	private @FieldProp String USD;
	
	/**
	 * 离岸人民币
	 * */
	private @FieldProp String CNY;
	
	/**
	 * 港币
	 * */
	private @FieldProp String HKD;
	
	/**
	 * 台币
	 * */
	private @FieldProp String TWD;
	
	/**
	 * 日元
	 * 
	 * */
	private @FieldProp String JPY;
	/**
	 * 澳币
	 * */
	private @FieldProp String AUD;
	
	/**
	 * 加元
	 * */
	private @FieldProp String CAD;
	
	/**
	 * 英镑
	 * */
	private @FieldProp String GBP;
	
	/**
	 * 泰铢
	 * */
	private @FieldProp String THB;
	
	/**
	 * 韩元
	 * */
	private @FieldProp String KRW;
	
	/**
	 * 菲律宾比索
	 * */
	private @FieldProp String PHP;
	
	/**
	 * 瑞士法郎
	 * */
	private @FieldProp String CHF;
	
	/**
	 * 新加坡元
	 * */
	private @FieldProp String SGD;
	
	/**
	 * 马来西亚元
	 * */
	private @FieldProp String MYR;
	
	/**
	 * 新西兰元
	 * */
	private @FieldProp String NZD;
	
	/**
	 * 俄罗斯卢布
	 * */
	private @FieldProp String RUB;
	
	/**
	 * 土耳其里拉
	 * */
	private @FieldProp String TRY;
	
	/**
	 * 印度卢比
	 * */
	private @FieldProp String INR;
	
	/**
	 * 匈牙利福林
	 * */
	private @FieldProp String HUF;
	
	/**
	 * 瑞典克郎
	 * */
	private @FieldProp String SEK;
	
	/**
	 * 墨西哥比塞塔
	 * 
	 * */
	private @FieldProp String MXN;
	
	/**
	 * 丹麦克郎
	 * */
	private @FieldProp String DKK;
	
	/**
	 * 巴西雷阿尔
	 * */
	private @FieldProp String BRL;
	
	/**
	 * 挪威克郎
	 * */
	private @FieldProp String NOK;
	
	/**
	 * 尼泊尔卢比
	 * */
	private @FieldProp String NPR;
	
	/**
	 * 印尼盾
	 * */
	private @FieldProp String IDR;
	
	/**
	 * 卡塔尔里亚尔
	 * */
	private @FieldProp String QAR;
	
	/**
	 * 阿联酋迪拉姆
	 * */
	private @FieldProp String AED;
	
	/**
	 * 越南盾
	 * */
	private @FieldProp String VND;
	
	/**
	 * 南非兰特
	 * */
	private @FieldProp String ZAR;
	
	/**
	 * 乌克兰格里夫纳
	 * */
	private @FieldProp String UAH;
	
	/**
	 * 缅甸元
	 * */
	private @FieldProp String MMK;
	
	/**
	 * 蒙古图格里克
	 * */
	private @FieldProp String MNT;
	
	/**
	 * 马尔代夫拉菲亚
	 * */
	private @FieldProp String MVR;
	
	/**
	 * 斐济元
	 * */
	private @FieldProp String FJD;
	
	/**
	 * 斯里兰卡卢比
	 * */
	private @FieldProp String LKR;
	
	/**
	 * 不丹努尔特鲁姆
	 * */
	private @FieldProp String BTN;
	
	/**
	 * 老挝基普
	 * */
	private @FieldProp String LAK;
	
	/**
	 * 立陶宛立特
	 * */
	private @FieldProp String LTL;
	
	/**
	 * 阿根廷比索
	 * */
	private @FieldProp String ARS;
	
	/**
	 * 埃及镑
	 * */
	private @FieldProp String EGP;
	
	/**
	 * 肯尼亚先令
	 * */
	private @FieldProp String KES;
	
	/**
	 * 摩洛哥迪拉姆
	 * */
	private @FieldProp String MAD;
	
	/**
	 * 以色列谢客尔
	 * */
	private @FieldProp String ILS;
	
	/**
	 * 以色列新谢客尔
	 * */
	private @FieldProp String NIS;
	
	/**
	 * 澳门元
	 * */
	private @FieldProp String MOP;
	
	/**
	 * 欧元
	 * */
	private @FieldProp String EUR;

	/**
	 * Returns the stored text as it is, or null if nothing has set it; no conversion to a number
	 * happens here.
	 */
	public String getUSD() {
		return USD;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare USD
	 * on the left is the field and no this qualifier is needed; every setter below follows the
	 * same pattern.
	 */
	public void setUSD(String uSD) {
		USD = uSD;
	}

	public String getCNY() {
		return CNY;
	}

	/**
	 * Stores the text unchanged: setCNY("7.1") keeps the string "7.1", so callers must parse it
	 * before doing arithmetic; null is accepted as well.
	 */
	public void setCNY(String cNY) {
		CNY = cNY;
	}

	public String getHKD() {
		return HKD;
	}

	public void setHKD(String hKD) {
		HKD = hKD;
	}

	public String getJPY() {
		return JPY;
	}

	public void setJPY(String jPY) {
		JPY = jPY;
	}

	public String getTWD() {
		return TWD;
	}

	public void setTWD(String tWD) {
		TWD = tWD;
	}

	public String getAUD() {
		return AUD;
	}

	public void setAUD(String aUD) {
		AUD = aUD;
	}

	public String getCAD() {
		return CAD;
	}

	public void setCAD(String cAD) {
		CAD = cAD;
	}

	public String getGBP() {
		return GBP;
	}

	public void setGBP(String gBP) {
		GBP = gBP;
	}

	public String getTHB() {
		return THB;
	}

	public void setTHB(String tHB) {
		THB = tHB;
	}

	public String getKRW() {
		return KRW;
	}

	public void setKRW(String kRW) {
		KRW = kRW;
	}

	public String getPHP() {
		return PHP;
	}

	public void setPHP(String pHP) {
		PHP = pHP;
	}

	public String getCHF() {
		return CHF;
	}

	public void setCHF(String cHF) {
		CHF = cHF;
	}

	public String getSGD() {
		return SGD;
	}

	public void setSGD(String sGD) {
		SGD = sGD;
	}

	public String getMYR() {
		return MYR;
	}

	public void setMYR(String mYR) {
		MYR = mYR;
	}

	public String getNZD() {
		return NZD;
	}

	public void setNZD(String nZD) {
		NZD = nZD;
	}

	public String getRUB() {
		return RUB;
	}

	public void setRUB(String rUB) {
		RUB = rUB;
	}

	public String getTRY() {
		return TRY;
	}

	public void setTRY(String tRY) {
		TRY = tRY;
	}

	public String getINR() {
		return INR;
	}

	public void setINR(String iNR) {
		INR = iNR;
	}

	public String getHUF() {
		return HUF;
	}

	public void setHUF(String hUF) {
		HUF = hUF;
	}

	public String getSEK() {
		return SEK;
	}

	public void setSEK(String sEK) {
		SEK = sEK;
	}

	public String getMXN() {
		return MXN;
	}

	public void setMXN(String mXN) {
		MXN = mXN;
	}

	public String getDKK() {
		return DKK;
	}

	public void setDKK(String dKK) {
		DKK = dKK;
	}

	public String getBRL() {
		return BRL;
	}

	public void setBRL(String bRL) {
		BRL = bRL;
	}

	public String getNOK() {
		return NOK;
	}

	public void setNOK(String nOK) {
		NOK = nOK;
	}

	public String getNPR() {
		return NPR;
	}

	public void setNPR(String nPR) {
		NPR = nPR;
	}

	public String getIDR() {
		return IDR;
	}

	public void setIDR(String iDR) {
		IDR = iDR;
	}

	public String getQAR() {
		return QAR;
	}

	public void setQAR(String qAR) {
		QAR = qAR;
	}

	public String getAED() {
		return AED;
	}

	public void setAED(String aED) {
		AED = aED;
	}

	public String getVND() {
		return VND;
	}

	public void setVND(String vND) {
		VND = vND;
	}

	public String getZAR() {
		return ZAR;
	}

	public void setZAR(String zAR) {
		ZAR = zAR;
	}

	public String getUAH() {
		return UAH;
	}

	public void setUAH(String uAH) {
		UAH = uAH;
	}

	public String getMMK() {
		return MMK;
	}

	public void setMMK(String mMK) {
		MMK = mMK;
	}

	public String getMNT() {
		return MNT;
	}

	public void setMNT(String mNT) {
		MNT = mNT;
	}

	public String getMVR() {
		return MVR;
	}

	public void setMVR(String mVR) {
		MVR = mVR;
	}

	public String getFJD() {
		return FJD;
	}

	public void setFJD(String fJD) {
		FJD = fJD;
	}

	public String getLKR() {
		return LKR;
	}

	public void setLKR(String lKR) {
		LKR = lKR;
	}

	public String getBTN() {
		return BTN;
	}

	public void setBTN(String bTN) {
		BTN = bTN;
	}

	public String getLAK() {
		return LAK;
	}

	public void setLAK(String lAK) {
		LAK = lAK;
	}

	public String getLTL() {
		return LTL;
	}

	public void setLTL(String lTL) {
		LTL = lTL;
	}

	public String getARS() {
		return ARS;
	}

	public void setARS(String aRS) {
		ARS = aRS;
	}

	public String getEGP() {
		return EGP;
	}

	public void setEGP(String eGP) {
		EGP = eGP;
	}

	public String getKES() {
		return KES;
	}

	public void setKES(String kES) {
		KES = kES;
	}

	public String getMAD() {
		return MAD;
	}

	public void setMAD(String mAD) {
		MAD = mAD;
	}

	public String getILS() {
		return ILS;
	}

	public void setILS(String iLS) {
		ILS = iLS;
	}

	/**
	 * NIS and ILS are separate fields; setting one leaves the other as it was.
	 */
	public String getNIS() {
		return NIS;
	}

	public void setNIS(String nIS) {
		NIS = nIS;
	}

	public String getMOP() {
		return MOP;
	}

	public void setMOP(String mOP) {
		MOP = mOP;
	}

	public String getEUR() {
		return EUR;
	}

	public void setEUR(String eUR) {
		EUR = eUR;
	}

	/**
	 * Overrides RespBase.parseJson; it returns nothing and only reads and logs two entries, so the
	 * caller gets no parsed result from it.
	 */
	@Override
	public void parseJson(String jsonStr) {
		// One try block covers every step, so the first JSONException ends the method quietly: if
		// reading USD fails, CNY is never read or logged, and no exception reaches the caller.
		try {
			// Throws JSONException unless jsonStr is the text of a JSON object; a top-level array
			// such as [1] fails here.
			JSONObject obj = new JSONObject(jsonStr);
			// Needs USD to map to a nested object: {"USD":{"rate":"1"}} passes, while {"USD":"1"}
			// or a missing USD key throws JSONException and skips the rest.
			JSONObject usd = obj.getJSONObject("USD");
			// Logs the nested object's JSON text at warning level under tag My2.
			Log.w("My2", usd.toString());
			// getString turns a non-string value into text, so {"CNY":7.1} yields "7.1"; a missing
			// CNY key throws JSONException.
			String cnyS = obj.getString("CNY");
			// Logs the CNY text at info level under tag My3.
			Log.i("My3", cnyS);
		} catch (JSONException e) {
		}
	}
}
