/*
 * Turns XML server responses, or XML files saved in a fixed local directory, into annotated Java
 * objects by reflection. parse reads the stream with external entities turned off, logs the
 * document, then picks a path from the ResponseObject annotation on the response object. For the
 * OSE server it first copies the root's resultCode and a message into fields, and for both servers
 * it hands the root to XMLParser. XMLParser walks the object's declared fields, matches each to a
 * child element by name or FieldProp key, converts text through makeTypeSafeValue and recurses
 * into ValueObject types and arrays.
 */
package cn.mivaro.translator.xml;

import android.text.TextUtils;

import cn.mivaro.translator.annotation.ArrayDesc;
import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.exception.UnknownTypeException;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.util.Config;
import cn.mivaro.translator.util.Constant;
import cn.mivaro.translator.util.Log;
import cn.mivaro.translator.util.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPathException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SCParser {

	private static final String TAG = SCParser.class.getName();

	private static final Pattern xmlFormatPattern = Pattern
			.compile("<[^<>]+\\s*>");

	/**
	 * One Matcher is shared by all callers, and a Matcher keeps state, so matchXMLFormat locks on
	 * it before reset and find.
	 */
	private static final Matcher matcher = xmlFormatPattern.matcher("");

	/**
	 * Decrypts with a key derived from the current token. On any failure it returns an empty root
	 * element, so a later XML parse still has a document.
	 */
	private static String doDecypt(String encryptStr) {
		String skey = Config.encryptPassword(MyApp.fxToken);
		String decrypted;
		try {
			decrypted = Config.Decrypt(encryptStr, skey);
		} catch (Exception e) {
			e.printStackTrace();
			decrypted = "<root></root>";
		}
		return decrypted;
	}

	private static boolean matchXMLFormat(String str) {
		synchronized (matcher) {
			matcher.reset(str);
			return matcher.find();
		}
	}

	/**
	 * 创建禁用外部实体的SAXReader
	 */
	private static SAXReader newSafeReader() {
		SAXReader reader = new SAXReader();
		// Each feature is switched off where the underlying SAX parser supports it; disableFeature
		// skips an unsupported one rather than failing the read.
		disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return reader;
	}

	private static void disableFeature(SAXReader reader, String feature) {
		try {
			reader.setFeature(feature, false);
		} catch (SAXException e) {
			// 解析器不支持该特性时忽略
		}
	}

	public static void parse(final SCResponse<?> slRespObj, InputStream is)
			throws IOException, IllegalArgumentException,
			IllegalAccessException, InstantiationException, UnknownTypeException,
			SecurityException, NoSuchFieldException, DocumentException {
		SAXReader reader = newSafeReader();
		Document doc = reader.read(is);

		if (doc != null) {
			doc.normalize();
			Element root = doc.getRootElement();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			XMLUtil.transfer(doc, bout);
			// The normalized document is serialized only to log the full response text.
			Log.i(TAG,"===respXml:"+bout.toString());
			// The response class must carry ResponseObject. Its server value selects the branch,
			// and needFetchKeyName decides whether fields are matched by their own names or by
			// FieldProp keys.
			ResponseObject resp = slRespObj.getResponse().getClass()
					.getAnnotation(ResponseObject.class);

			boolean fetchKeyname = resp.needFetchKeyName();
			ParseDelegate delegate = null;
			boolean delegateFlag = false;

			// A response whose server is neither value is read, but the response object is left
			// unchanged.
			if (resp.server().equals("AAS")) {
				XMLParser.parse(slRespObj.getResponse(), root, fetchKeyname);

			} else if (resp.server().equals("OSE")) {
				// The resultCode attribute must be a decimal integer. A missing attribute or
				// non-numeric text makes parseInt throw NumberFormatException before any field is
				// set.
				int rc = Integer
						.parseInt(root.attributeValue("resultCode"));
				String strDesc = root.attributeValue("desc");

				// The response class must declare its own int field named resultCode, because
				// setInt writes it. getDeclaredField does not find inherited fields.
				final Field rcField = slRespObj.getResponse().getClass()
						.getDeclaredField("resultCode");
				final Field descField = getDecsField(slRespObj.getResponse()
						.getClass());

				// Both fields may be private, so access is enabled before the reflective writes
				// below.
				AccessController
						.doPrivileged(new PrivilegedAction<Void>() {
							@Override
							public Void run() {
								rcField.setAccessible(true);
								if (descField != null) {
									descField.setAccessible(true);
								}
								return null;
							}
						});

				rcField.setInt(slRespObj.getResponse(), rc);

				if (!TextUtils.isEmpty(strDesc) && descField != null) {
					descField.set(slRespObj.getResponse(), strDesc);
				}

				// convertRC returns non-empty text for every code. So whenever a desc or
				// description field exists, the table message replaces the desc attribute copied
				// just above; for example, resultCode 200000401 ends with the
				// authentication-failure text whatever desc held.
				String errorMsg = convertRC(rc);

				if (!TextUtils.isEmpty(errorMsg) && descField != null) {
					descField.set(slRespObj.getResponse(), errorMsg);
				}

				// Generic field mapping runs afterwards. If the root has a child element named
				// like resultCode or desc, its text overwrites the values set above.
				XMLParser.parse(slRespObj.getResponse(),
						root, fetchKeyname);
			}
			
			if (delegateFlag) {
				delegate.parsed(slRespObj);
			}
		}
	}
	
	/**
	 * 从本地文件读取xml并解析到对象
	 * @param obj
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws UnknownTypeException
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws DocumentException
	 */
	public static void parse(Object obj)
			throws IOException, IllegalArgumentException,
			IllegalAccessException, InstantiationException, UnknownTypeException,
			SecurityException, NoSuchFieldException, DocumentException {
		// The file is named after the object's simple class name; for example, an object of class
		// Foo is loaded from Foo.xml in the suitcase directory. A missing file throws
		// FileNotFoundException.
		FileInputStream is = new FileInputStream(Constant.Path.SUITCASE_ABSOLUTE_PATH + "/" + obj.getClass().getSimpleName() + ".xml");
		SAXReader reader = newSafeReader();
		Document doc;
		// The stream is closed in finally, so a parse error does not leave the file open.
		try {
			doc = reader.read(is);
		} finally {
			is.close();
		}

		if (doc != null) {
			doc.normalize();
			Element root = doc.getRootElement();

			// Local files match fields by their own names, never by FieldProp keys.
			XMLParser.parse(obj, root, false);
			
		}
	}

	/**
	 * Maps a server result code to a Chinese message. Any code outside the table, such as 1,
	 * yields the unknown-error text, so the result is never null.
	 */
	private static String convertRC(int rc) {
		String msg = null;

		switch (rc) {
		case 0:
			msg = "成功";
			break;
		case 200000206:
			msg = "部分成功";
			break;
		case 200000400:
			msg = "消息语法错误或者消息参数错误";
			break;
		case 200000401:
			msg = "IP鉴权失败或者用户鉴权失败";
			break;
		case 200000402:
			msg = "消息内容超大";
			break;
		case 200000403:
			msg = "应用会话超时或者不存在";
			break;
		case 200000500:
			msg = "服务器操作失败";
			break;
		case 200000501:
			msg = "系统服务不可用；（比如：NDMC/NDSC异常）";
			break;
		case 200000502:
			msg = "数据库异常";
			break;
		case 200000503:
			msg = "系统过载";
			break;
		default:
			msg = "未知错误";
			break;
		}

		return msg;
	}

	/**
	 * Looks for a field declared directly on the class named desc, then one named description. It
	 * returns null when neither exists, and the caller then skips the message writes.
	 */
	private static Field getDecsField(final Class<? extends Object> clazz) {
		Field desc = null;

		boolean found = false;
		try {
			desc = clazz.getDeclaredField("desc");
			found = true;
		} catch (Exception e) {

		}
		if (!found) {
			try {
				desc = clazz.getDeclaredField("description");
			} catch (Exception e) {

			}
		}

		return desc;
	}

	private interface ParseDelegate {
		public void parsed(SCResponse<?> responseObject);
	}

	/**
	 * Converts element text to the field's type and boxes the result; for example, type int with
	 * "42" gives Integer 42. Types not listed, including String, get the text unchanged. Bad
	 * number text throws NumberFormatException, an empty string for a char type throws from
	 * charAt, and Date uses the legacy string-parsing constructor.
	 */
	private static final Object makeTypeSafeValue(Class<?> type, String s)
			throws NumberFormatException, IllegalArgumentException {
		Object value = s;

		if (int.class == type || Integer.class == type) {
			value = Integer.parseInt(s);
		} else if (long.class == type || Long.class == type) {
			value = Long.parseLong(s);
		} else if (short.class == type || Short.class == type) {
			value = Short.parseShort(s);
		} else if (char.class == type || Character.class == type) {
			value = s.charAt(0);
		} else if (byte.class == type || Byte.class == type) {
			value = Byte.valueOf(s);
		} else if (float.class == type || Float.class == type) {
			value = Float.parseFloat(s);
		} else if (double.class == type || Double.class == type) {
			value = Double.parseDouble(s);
		} else if (boolean.class == type || Boolean.class == type) {
			value = Boolean.valueOf(s);
		} else if (Date.class == type) {
			value = new Date(s);
		}

		return value;
	}

	private static class XMLParser {

		public static void parse(Object obj, Element root, boolean fetchKeyname)
				throws IllegalArgumentException, IllegalAccessException,
				InstantiationException, UnknownTypeException, XPathException {
			// Only fields declared on the object's own class are filled, so superclass fields are
			// ignored. All of them are made accessible at once so private fields can be set.
			final Field[] fields = obj.getClass().getDeclaredFields();
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					AccessibleObject.setAccessible(fields, true);
					return null;
				}
			});

			Element item = null;
			for (Field field : fields) {
				Class<?> type = field.getType();
				String keyname;
				FieldProp fp = field.getAnnotation(FieldProp.class);
				if(fp != null && fp.hide()){//跳过标记为hide的字段
					Log.i(TAG, "===jdoe-debug-filed " + field.getName() + " is hide!");
					continue;
				}

				// When fetchKeyname is true, every non-hidden field must carry FieldProp, because
				// its keyName is read without a null check.
				if (!fetchKeyname) {
					keyname = field.getName();
				} else {
					keyname = field.getAnnotation(FieldProp.class).keyName();
				}

				// Matches only direct children of root, ignoring case, and takes the first; deeper
				// elements with the same name are not found.
				item = getElementsByTagName(root, keyname);

				// Arrays go on even without a matching element, because their items are looked up
				// from root by path, not through item.
				if (item == null && !field.getType().isArray()) {
					Log.i(TAG, "===jdoe-debug-field " + field.getName() + " is not found in the response!");
					continue;
				}

				if (SCTypeChecker.isSimpleType(type)) {
					// Only the first child node's text is used. An element with no children leaves
					// the field at its current value.
					if (item.nodeCount() > 0) {
						String nodeValue = item.node(0).getText();
						field.set(obj, makeTypeSafeValue(type, nodeValue));
					}
				} else if (SCTypeChecker.isVOType(type, ValueObject.class)) {
					// ValueObject fields need a no-argument constructor, and the matched element
					// becomes the root for the nested object's own fields.
					Object subObj = type.newInstance();
					parse(subObj, item, fetchKeyname);
					field.set(obj, subObj);
				} else if (type.isArray()) {
					ArrayDesc arrayDesc = field.getAnnotation(ArrayDesc.class);

					// Without ArrayDesc, items are read from root/array/<field or key name>;
					// ArrayDesc supplies both path parts instead.
					String arrName = "array";
					String eleName = keyname;

					if (arrayDesc != null) {
						arrName = arrayDesc.arrName();
						eleName = arrayDesc.eleName();
					}

					Element[] arrayElements = getArrayELements(root, arrName,
							eleName);

					// When no items match, the field keeps its current value rather than getting
					// an empty array.
					if (arrayElements.length != 0) {

						Object arr = parseXMLArrayToArray(
								type.getComponentType(),
								arrayElements, fetchKeyname);
						field.set(obj, arr);
					}
				} else {
					// A field type that is neither simple, ValueObject nor array stops the whole
					// parse, and fields handled earlier stay set.
					throw new UnknownTypeException(type.getName());
				}
			}
		}

		private static Element getElementsByTagName(Element root, String name) {
			@SuppressWarnings("unchecked")
			Iterator<Node> iter = root.nodeIterator();
			/**
			 * 返回第一个名称相同（忽略大小写）的元素子节点
			 * */
			Node node = null;
			while (iter.hasNext()) {
				node = iter.next();
				if (Node.ELEMENT_NODE == node.getNodeType() && name.equalsIgnoreCase(node.getName())) {
					return (Element) node;
				}
			}
			return null;//如果没有找到，返回null

		}

		@SuppressWarnings({ "unchecked" })
		private static Element[] getArrayELements(
				final Element root, final String arrName, final String eleName)
				throws XPathException {
			Element[] empty = new Element[0];
			// An element with no child nodes cannot contain the path, so the XPath query is
			// skipped.
			if (root.nodeCount() == 0) {
				return empty;
			}

			// The path is relative to root; for example, arrName list and eleName item select
			// root/list/item. Matches may come from several list elements, but only the parent of
			// the first match is checked for a length attribute.
			List<Node> nodeList = (List<Node>) root.selectNodes(arrName + "/"
					+ eleName);

			if (nodeList == null || nodeList.isEmpty()) {
				return empty;
			}

			Node arrayNode = nodeList.get(0).getParent();

			// The optional length attribute can only shorten the result. With 5 matches,
			// length="3" gives 3 and length="9" stays 5, while non-digit text such as "-1" is
			// ignored.
			String attrLenghtValue = ((Element) arrayNode)
					.attributeValue("length");
			int tmpLength = nodeList.size();

			int arrayLen = tmpLength;

			if (!TextUtils.isEmpty(attrLenghtValue)) {
				if (attrLenghtValue.trim().matches("^\\d+$")) {
					tmpLength = Integer.parseInt(attrLenghtValue.trim());
				}

				if (tmpLength < arrayLen) {
					arrayLen = tmpLength;
				}
			}

			// Each non-element match is dropped and the count reduced by one, so list size stays
			// at least arrayLen and the subList bound below stays valid.
			for (Iterator<Node> iter = nodeList.iterator(); iter.hasNext();) {
				Node node = iter.next();

				if (Node.ELEMENT_NODE != node.getNodeType()) {
					iter.remove();
					arrayLen--;
				}
			}

			// toArray with the zero-length array allocates a new Element array of the needed size.
			return nodeList.subList(0, arrayLen).toArray(empty);
		}

		private static Object parseXMLArrayToArray(Class<?> componentType,
				Element[] elements, boolean fetchKeyname)
				throws IllegalArgumentException, IllegalAccessException,
				InstantiationException, UnknownTypeException {
			// The result has one slot per element, typed by the component, so a primitive
			// component type gives a primitive array.
			int length = elements == null ? 0 : elements.length;
			Object arr = Array.newInstance(componentType, length);

			if (SCTypeChecker.isSimpleType(componentType)) {
				// Filling stops at the first element with no child nodes, and that slot and all
				// after it keep the default value. For example, with three elements where the
				// second is empty, an int array becomes {v, 0, 0}.
				for (int i = 0; i < length; ++i) {
					if (elements[i].nodeCount() > 0) {
						Array.set(
								arr,
								i,
								makeTypeSafeValue(componentType,
										elements[i].node(0).getText()));
						Log.i(TAG, "===jdoe-debug-jsonArr.get(i): "
								+ String.valueOf(makeTypeSafeValue(componentType,
										elements[i].node(0).getText())));
					} else {
						break;
					}
				}
			} else if (SCTypeChecker.isVOType(componentType,
					ValueObject.class)) {
				for (int i = 0; i < length; ++i) {
					if (elements[i].nodeCount() > 0) {
						// Each element is built like a ValueObject field, by no-argument
						// constructor and recursion with the element as root. An empty element
						// ends the loop and leaves null in the remaining slots.
						Object object = componentType.newInstance();
						parse(object, elements[i], fetchKeyname);

						Array.set(arr, i, object);
					} else {
						break;
					}
				}
			} else {
				// Arrays of arrays or other unsupported component types throw even when elements
				// is empty, because the type check follows the allocation.
				throw new UnknownTypeException(componentType.getName());
			}

			return arr;
		}
	}

}
