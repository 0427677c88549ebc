/*
 * Builds and sends annotated request objects over HttpURLConnection on a worker from ThreadUtils,
 * and feeds the reply into the SCResponse set through setResponse. The RequestObject annotation on
 * the request class supplies host, path, method, timeout, body style and whether a signed suffix
 * is appended, while FieldProp on fields controls which become query parameters. Each send
 * registers its SCRequest in a foreground or background list so the static cancel methods can flag
 * and disconnect it, and removes it when done. setResponse must be called before sending, since
 * parsing, notifyLoaded and notifyError all go through mSLResponse.
 */
package cn.mivaro.translator.http;

import android.text.TextUtils;

import cn.mivaro.translator.R;
import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.ReqBase;
import cn.mivaro.translator.exception.FieldNotInitException;
import cn.mivaro.translator.exception.UnknownTypeException;
import cn.mivaro.translator.json.SCJsonParser;
import android.util.Base64;
import cn.mivaro.translator.util.Config;
import android.util.Log;
import cn.mivaro.translator.util.MyApp;
import cn.mivaro.translator.util.ThreadUtils;
import cn.mivaro.translator.xml.SCWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import org.dom4j.DocumentException;
import org.json.JSONException;

/**
 * 用来处理请求
 *
 */
public class HttpHandler {

	public static String multipartBoundary;
	public static final String LINE_FEED = "\r\n";
	public static final String CHARSET_ENCODING = "UTF-8";
	public static final String UID = "YOUR_UID";
	public static final String SID = "API_APP_AND";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final String TAG = HttpHandler.class.getName();
	/**
	 * In-flight requests, split by the background flag of sendRequest; guarded by the
	 * HttpHandler.class monitor, which the static synchronized cancel methods also hold.
	 */
	private static final LinkedList<SCRequest<?>> cancelableList = new LinkedList<SCRequest<?>>();
	private static final LinkedList<SCRequest<?>> backgroundList = new LinkedList<SCRequest<?>>();
	/**
	 * Boundary alphabet of 64 characters: dash, underscore, ten digits and both letter cases.
	 */
	private static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	public static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static String urlEnd = "";
	/**
	 * Reused across getSuffixNew calls; each call clears it before appending.
	 */
	private StringBuffer suffix = new StringBuffer();

	/**
	 * Suffix length is nextInt(9)+12, so 12 to 20 random characters; a roll of 3 gives 15
	 * characters after the fixed prefix.
	 */
	private static String generateMultipartBoundary() {
		Random rand = new Random();
		int count = rand.nextInt(9) + 12;
		char[] buffer = new char[count];
		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
		}
		return "===AndroidFormBoundary" + new String(buffer);
	}

	public String getSuffix() {
		return "";
	}

	/**
	 * 请求合法性参数
	 * 
	 * @return 例如: ?uid=UID&ts=TS&sig=SIGN
	 */
	public String getSuffixNew(boolean hasParam) {
		// Clears the reused buffer, then appends uid, the current millisecond timestamp and an MD5
		// signature over a fixed string plus that same timestamp, so the signature changes every
		// millisecond. hasParam picks the joiner: after "/a?x=1" the suffix starts with '&', after
		// "/a" with '?'.
		suffix.delete(0, suffix.length());
		long mts = System.currentTimeMillis();
		suffix.append(hasParam ? "&" : "?").append("uid=").append("YOUR_UID")
				.append("&ts=").append(mts).append("&sig=")
				.append(Config.toMd5("YOUR_UID:::YOUR_SIGN_SECRET:::" + mts));
		return suffix.toString();
	}

	private SCResponse<?> mSLResponse;

	/**
	 * static synchronized locks HttpHandler.class, the monitor sendRequest holds when adding and
	 * removing, so neither list changes during these loops.
	 */
	public static synchronized void cancelAllRequests() {
		int i;
		for (i = 0; i < cancelableList.size(); i++) {
			SCRequest<?> request = cancelableList.get(i);
			// The flag is set before disconnect so the worker, whether getResponseCode returns or
			// throws, skips parsing and the error notice.
			request.setCancel(true);
			request.disconnect();
		}
		for (i = 0; i < backgroundList.size(); i++) {
			SCRequest<?> request = backgroundList.get(i);
			request.setCancel(true);
			request.disconnect();
		}
	}

	/**
	 * 取消已经发起前台请求
	 */
	public static synchronized void cancelForegroundRequests() {
		for (int i = 0; i < cancelableList.size(); i++) {
			SCRequest<?> request = cancelableList.get(i);
			request.setCancel(true);
			request.disconnect();
		}
	}

	public void sendBackgroundRequest(SCRequest<?> slRequest) {
		sendRequest(slRequest, true);
	}

	public void sendRequest(SCRequest<?> slRequest) {
		sendRequest(slRequest, false);
	}

	public SCResponse<?> getResponse() {
		return mSLResponse;
	}

	/**
	 * The field is assigned before the check, so a response whose object lacks ResponseObject
	 * stays stored even though this throws.
	 */
	public void setResponse(SCResponse<?> slResp) {
		mSLResponse = slResp;

		// Check the type of the response object whether is error
		if (mSLResponse.getResponse().getClass()
				.getAnnotation(ResponseObject.class) == null) {
			throw new RuntimeException("Wrong response object type: "
					+ mSLResponse.getResponse().getClass().getName());
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param slRequest
	 *            请求
	 * @param background
	 *            线程是否在后台处理
	 */

	private void sendRequest(final SCRequest<?> slRequest,
			final boolean background) {

		ThreadUtils.execute(new Runnable() {

			@Override
			public void run() {
				// Stays empty unless an exception is caught; a non-empty value triggers
				// notifyError after cleanup.
				String notifyMsg = "";

				HttpURLConnection con = null;
				InputStream is = null;
				OutputStream os = null;

				try {
					if (slRequest == null)
						throw new RuntimeException("The SLRequest object is null");

					// Resets a cancel flag left over from an earlier send of the same SCRequest.
					slRequest.setCancel(false);

					// 两个列表由界面线程和请求线程共用，只在 HttpHandler.class 锁内读写
					synchronized (HttpHandler.class) {
						if (background) {
							backgroundList.add(slRequest);
						} else {
							cancelableList.add(slRequest);
						}
					}

					Thread.sleep(50);

					// Check the type of the request object
					if (!slRequest.getRequest().getClass()
							.isAnnotationPresent(RequestObject.class)) {
						throw new RuntimeException(
								"Wrong request object type: "
										+ slRequest.getRequest().getClass()
												.getName());
					}

					RequestObject an = slRequest.getRequest().getClass()
							.getAnnotation(RequestObject.class);
					// Only one trailing slash is stripped and path gains a leading slash if
					// missing, so hwUrl "host/" with hwPath "api" joins as "host/api".
					String url = an.hwUrl();

					// Strip the trailing slash of the host
					if (url.length() > 0 && url.endsWith("/"))
						url = url.substring(0, url.length() - 1);

					// Add the path
					String path = an.hwPath();
					if (!path.startsWith("/"))
						path = "/" + path;

					// getRequest appends "?name=value&..." or nothing, which then decides whether
					// the signed suffix starts with '&' or '?'.
					path += getRequest(slRequest);

					// add suffix
					path += slRequest.getRequest().getClass()
							.getAnnotation(RequestObject.class).hasSuffix() ? getSuffixNew(path.indexOf('?') != -1)
							: "";

					String requestType = slRequest
							.getRequest().getClass()
							.getAnnotation(RequestObject.class).requestType();

					// File requests skip the connection code: ReqBase.doPost performs the exchange
					// and its returned string is parsed; finally still removes the request from
					// its list.
					if ("file".equals(requestType)) {
						String result = ((ReqBase) slRequest.getRequest())
								.doPost(url + path);
						parseHttpResponse(result);
						return;
					}

					// Get the URL and connect
					con = (HttpURLConnection) new URL(url + path)
							.openConnection();
					Log.e("HTTPHandler", url + path);

					// Set the overtime
					int timeout = slRequest.getRequest()
							.getClass().getAnnotation(RequestObject.class)
							.timeout();
					// Only the connect timeout is taken from the annotation.
					con.setConnectTimeout(timeout);
					slRequest.setConnection(con);
					slRequest.startTimeOutCount();

					if ("post".equals(requestType)) {
						boolean translate = slRequest
								.getRequest().getClass()
								.getAnnotation(RequestObject.class)
								.translate();
						// translate posts raw audio/amr at rate 8000; other posts are
						// form-urlencoded, and postRequest supplies the body in both cases.
						if (translate) {
							con.addRequestProperty("User-Agent", "Mozilla/5.0");
							con.addRequestProperty("Content-Type",
									"audio/amr;rate=8000");
						} else {
							con.addRequestProperty("charset", "UTF-8");
							con.addRequestProperty("Content-Type",
									"application/x-www-form-urlencoded");
						}
						con.addRequestProperty("Connection", "Keep-Alive");
						con.setRequestMethod("POST");
						con.setDoOutput(true);
					} else {
						con.addRequestProperty("User-Agent", "Mozilla/5.0");
						con.addRequestProperty("Connection", "Keep-Alive");
						con.setRequestMethod("GET");
					}

					con.setDoInput(true);
					con.connect();

					// The body is written after connect and before getResponseCode, which
					// completes the exchange and waits for the status.
					if ("post".equals(requestType)) {
						// Make request body
						os = con.getOutputStream();
						postRequest(os, slRequest);
					}

					int rc = con.getResponseCode();

					// Check for HTTP status
					if (slRequest.isCancel()) {
						Log.i(TAG, "The request has been canceled!");
					} else {
						// Any status other than 200, including other 2xx codes, becomes an
						// IOException and so the generic network-interrupt message.
						if (rc == HttpURLConnection.HTTP_OK) {
							is = con.getInputStream();
							parseHttpResponse(is);
						} else {
							throw new IOException("Response code is " + rc
									+ " not 200!");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Every failure, from a missing annotation to a parse error, collapses into
					// this one string resource.
					notifyMsg = MyApp.context
							.getString(R.string.http_net_interrupt);
				}

				finally {

					// Runs even on the early return for file requests, so the lists only ever hold
					// requests still in flight.
					synchronized (HttpHandler.class) {
						if (background) {
							backgroundList.remove(slRequest);
						} else {
							cancelableList.remove(slRequest);
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Ignore
						}
					}

					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							// Ignore
						}
					}

					if (con != null) {
						con.disconnect();
					}
				}
				// Runs after finally, so the error is reported only once resources are released
				// and only when the request was not canceled.
				if (!slRequest.isCancel() && !TextUtils.isEmpty(notifyMsg))
					mSLResponse.notifyError(notifyMsg);
			}
		});
	}

	private void postRequest(OutputStream outputStream, SCRequest<?> ndRequest)
			throws IllegalArgumentException, IllegalAccessException,
			UnknownTypeException, FieldNotInitException, IOException {

		// outputStream lets the request object write its own body; otherwise SCWrapper serialises
		// the SCRequest and the bytes are written, flushed and the stream closed here.
		boolean outStream = ndRequest.getRequest().getClass()
				.getAnnotation(RequestObject.class).outputStream();

		if (outStream) {
			((ReqBase) ndRequest.getRequest()).outputStream(outputStream);
		} else {

			ByteArrayOutputStream baos = SCWrapper.wrap(ndRequest);
			Log.i(TAG, "---request: "
					+ ndRequest.getRequest().getClass().getName() + "\n"
					+ "===reqXml:" + baos.toString());
			byte[] bytes = baos.toByteArray();
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
		}
	}

	/**
	 * Returns "" unless havePara; otherwise builds the query from the declared fields of the
	 * request class only, skipping fields whose FieldProp has para false and fields whose value is
	 * null or blank after trim.
	 */
	private String getRequest(SCRequest<?> ndRequest)
			throws IllegalArgumentException, IllegalAccessException,
			UnsupportedEncodingException {
		String s = "";
		final RequestObject an = ndRequest.getRequest().getClass()
				.getAnnotation(RequestObject.class);
		if (an.havePara()) {
			StringBuffer sb = new StringBuffer("?");

			// Make the params
			final Field[] fields = ndRequest.getRequest().getClass()
					.getDeclaredFields();

			// Private fields must be made accessible before field.get; doing the whole array at
			// once covers every loop pass.
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					AccessibleObject.setAccessible(fields, true);
					return null;
				}
			});

			for (Field field : fields) {
				FieldProp fp = field.getAnnotation(FieldProp.class);
				if (fp != null && !fp.para())
					continue;

				if (field.get(ndRequest.getRequest()) != null
						&& !"".equals(field.get(ndRequest.getRequest())
								.toString().trim())) {
					// A FieldProp with hasPrefix puts its prefix before the field name, so prefix
					// "q_" on a field named word gives "q_word=...".
					sb.append((fp != null && fp.hasPrefix()) ? fp.prefix() : "")
							.append(field.getName()).toString();
					sb.append("=")
							.append(field.get(ndRequest.getRequest())
									.toString()).append("&");
				}
			}

			// Removes the trailing '&', or the lone '?' when no field qualified: city="bj",
			// page=2, note=" " give "?city=bj&page=2", and all-blank fields give "".
			sb.deleteCharAt(sb.length() - 1);
			s = sb.toString();
		}
		return s;
	}

	/**
	 * SCJsonParser fills mSLResponse from the stream before listeners hear it loaded; a pending
	 * logout flag then wipes the stored tokens, login id, user name and registry, and is reset so
	 * the wipe happens once.
	 */
	private void parseHttpResponse(InputStream is)
			throws IllegalStateException, IOException,
			IllegalArgumentException, IllegalAccessException,
			InstantiationException, UnknownTypeException, FieldNotInitException,
			ClassNotFoundException, SecurityException, NoSuchFieldException,
			DocumentException, JSONException {
		SCJsonParser.parse(mSLResponse, is);

		mSLResponse.notifyLoaded();

		if (MyApp.isLogout) {
			MyApp.rcsToken = "";
			MyApp.fxToken = "";
			MyApp.loginid = "";
			MyApp.userName = "";
			if (MyApp.registry != null) {
				MyApp.registry.clear();
			}
			MyApp.isLogout = false;
		}
	}

	/**
	 * Same steps as the stream overload, used for file requests whose reply arrives as a string.
	 */
	private void parseHttpResponse(String str) throws IllegalStateException,
			IOException, IllegalArgumentException, IllegalAccessException,
			InstantiationException, UnknownTypeException, FieldNotInitException,
			ClassNotFoundException, SecurityException, NoSuchFieldException,
			DocumentException, JSONException {
		SCJsonParser.parse(mSLResponse, str);
		mSLResponse.notifyLoaded();

		if (MyApp.isLogout) {
			MyApp.rcsToken = "";
			MyApp.fxToken = "";
			MyApp.loginid = "";
			MyApp.userName = "";
			if (MyApp.registry != null) {
				MyApp.registry.clear();
			}
			MyApp.isLogout = false;
		}
	}

	/**
	 * 设置请求的 Authorization 头
	 * 
	 * @param connection
	 *            HttpURLConnection
	 * @param accessName
	 *            accessName
	 * @param userName
	 *            用户名
	 * @param token
	 *            token
	 * @param tokenType
	 *            仅当为 1 时写入凭据
	 */
	public static void makeAuthInfo(HttpURLConnection connection,
			String accessName, String userName, String token, int tokenType) {
		// All three credentials must be non-empty even when tokenType is not 1.
		if (TextUtils.isEmpty(accessName) || TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException(
					"accessName、userName、token cannot be empty");
		}
		String base64Str = "";
		// For tokenType 1 the value is the Base64 of "accessName:userName:token:1" without line
		// breaks; any other type leaves it empty, so the header is just "Basic ".
		if (1 == tokenType) {
			base64Str = accessName.concat(":" + userName)
					.concat(":" + token).concat(":" + String.valueOf(tokenType));
			try {
				base64Str = Base64.encodeToString(base64Str.getBytes("UTF-8"),
						Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				base64Str = Base64.encodeToString(base64Str.getBytes(),
						Base64.NO_WRAP);
			}
		}
		connection.setRequestProperty("Authorization", "Basic ".concat(base64Str));
	}
}
