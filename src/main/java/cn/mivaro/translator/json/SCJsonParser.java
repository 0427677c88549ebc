/*
 * Fills annotated bean objects from JSON by reflection. The response entry points read the
 * annotation on the response class. A streamed body is either handed to RespBase.parseStream or
 * read fully into a string. The string is then either passed to RespBase.parseJson or unwrapped
 * from a "result"/"response" envelope. parseAssets does the same for an asset file, using the
 * bean's ValueObject annotation. The nested JSonParser walks the bean's declared fields, takes
 * each JSON key from the field name or from FieldProp.keyName, and recurses into nested beans,
 * arrays and lists. Scalar values go through makeTypeSafeValue.
 */
package cn.mivaro.translator.json;

import android.content.res.Resources;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.bean.pub.RespBase;
import cn.mivaro.translator.exception.UnknownTypeException;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.util.MyApp;
import cn.mivaro.translator.util.StringUtils;
import cn.mivaro.translator.xml.SCTypeChecker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCJsonParser {

    /**
     * 请求响应参数json解析
     * @param slRespObj 响应对象
     * @param is  响应字节流
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnknownTypeException
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws JSONException
     */
    public static void parse(SCResponse<?> slRespObj, InputStream is) throws IOException,
            IllegalArgumentException, IllegalAccessException,
            InstantiationException, UnknownTypeException, SecurityException,
            NoSuchFieldException, JSONException {
        // The response object's class must carry @ResponseObject: getAnnotation returns null
        // otherwise, and the next line then throws NullPointerException.
        ResponseObject resp = slRespObj.getResponse().getClass().getAnnotation(ResponseObject.class);
        boolean parseStream = resp.parseStream();
        if (!parseStream) {
            // 非流解析则先将数据全部读入内存再解析
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the whole body in 8 KB chunks until read returns -1, so memory use grows with
            // the response size.
            byte[] buf = new byte[8192];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset, not a
            // charset taken from the response.
            String str = baos.toString();
            baos.close();
            // Hands the text to the String overload, so the parseSelf flag and the result/response
            // envelope rules apply to buffered bodies too. Neither branch closes is; the caller
            // still owns the stream.
            parse(slRespObj, str);
            return;
        }
        ((RespBase) slRespObj.getResponse()).parseStream(is);
        return;
    }

    /**
     * 将从assets 文件夹中读取内容 封装成JSONObject对象，再调用parse方法解析
     * @param obj 要解析的实体对象
     * @param assetName assets目录下文件名
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnknownTypeException
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws JSONException
     */
    public static void parseAssets(Object obj, String assetName)
            throws IOException, IllegalArgumentException,
            IllegalAccessException, InstantiationException,
            UnknownTypeException, SecurityException, NoSuchFieldException,
            JSONException {
        InputStream in = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        // 从assets 文件夹中读取
        try {
            in = MyApp.context.getResources().getAssets().open(assetName);
            // Uses the default charset. Each line is trimmed and appended without a newline, so
            // "{\n  \"a\": 1\n}" becomes "{\"a\": 1}"; whitespace at line ends inside string
            // values is lost as well.
            br = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = br.readLine()) != null)
                sb.append(line.trim());
        } catch (Resources.NotFoundException e) {
            try {
                if (in != null)
                    in.close();
                if (br != null)
                    br.close();
            } catch (IOException exp) {
            }
            in = null;
            br = null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (br != null)
                    br.close();
                in = null;
                br = null;
            } catch (IOException exp) {
            }
        }
        // obj's class must carry @ValueObject; its needFetchKeyName decides whether JSON keys come
        // from field names or from FieldProp.keyName.
        ValueObject value = obj.getClass().getAnnotation(ValueObject.class);
        boolean fetchKeyname = value.needFetchKeyName();
        // 去掉开头的BOM
        if (sb.length() > 1 && sb.charAt(0) == '\ufeff') {
            sb = sb.deleteCharAt(0);
        }
        JSonParser.parse(obj, new JSONObject(sb.toString()), fetchKeyname);
    }

    public static void parse(SCResponse<?> slRespObj, String str)
            throws IOException, IllegalArgumentException,
            IllegalAccessException, InstantiationException,
            UnknownTypeException, SecurityException, NoSuchFieldException,
            JSONException {
        ResponseObject resp = slRespObj.getResponse().getClass()
                .getAnnotation(ResponseObject.class);
        // With parseSelf the RespBase subclass receives the raw text and does all the work; no
        // envelope check and no reflection happen.
        boolean parseSelf = resp.parseSelf();
        if (parseSelf) {
            ((RespBase) slRespObj.getResponse()).parseJson(str);
            return;
        }
        JSONObject jsonObj = new JSONObject(str);
        // Envelope handling applies only when the top level has "result" and xyzPattern is false.
        // For {"result":0,"response":{"a":1}} the fields are filled from {"a":1}. For
        // {"result":3,...} the method returns silently and the response object is left untouched.
        // A missing "response" or a non-numeric "result" throws JSONException.
        if (jsonObj.has("result") && !resp.xyzPattern()) {
            if (jsonObj.getInt("result") != 0)
                return;
            jsonObj = jsonObj.getJSONObject("response");
        }
        boolean fetchKeyname = resp.needFetchKeyName();
        // Without the envelope, or with xyzPattern set, the whole top-level object is mapped onto
        // the response.
        JSonParser.parse(slRespObj.getResponse(), jsonObj, fetchKeyname);
    }

    /**
     * Json解析器
     *
     */
    private static class JSonParser {

        /**
         * 将JSONObject中的值按字段赋给实体对象
         * @param obj
         * @param json
         * @param fetchKeyname
         * @throws IllegalArgumentException
         * @throws IllegalAccessException
         * @throws InstantiationException
         * @throws UnknownTypeException
         * @throws JSONException
         */
        public static void parse(Object obj, JSONObject json,
                                 boolean fetchKeyname) throws IllegalArgumentException,
                IllegalAccessException, InstantiationException,
                UnknownTypeException, JSONException {
            // 获取到实体类的所有属性Field，即字段
            final Field[] fields = obj.getClass().getDeclaredFields();
            // Makes every declared field writable, including private ones, before any assignment.
            // Only the runtime class's own fields are listed, so fields inherited from a
            // superclass are never filled.
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    AccessibleObject.setAccessible(fields, true);
                    return null;
                }
            });
            // 逐个赋值
            for (Field field : fields) {
                // type drives the dispatch below, except that a FieldProp type of "list" is
                // checked first, whatever the declared type.
                Class<?> type = field.getType();
                FieldProp fp = field.getAnnotation(FieldProp.class);
                // Hidden fields are skipped even if the JSON has a matching key.
                if (fp != null && fp.hide()) {
                    continue;
                }
                String keyName; // json 的字段名
                // With fetchKeyname true, every field that is not hidden must carry FieldProp,
                // otherwise the annotation lookup returns null and the keyName call throws
                // NullPointerException.
                if (!fetchKeyname) {
                    // 字段名
                    keyName = field.getName();
                } else {
                    // 注解名
                    keyName = field.getAnnotation(FieldProp.class).keyName();
                }

                // Keys absent from the JSON leave the field at its current value, such as a
                // default set in the bean's constructor.
                if (json.has(keyName)) {
				/*
				 * 通过反射，取出JSONObject对应key名的值，并为实体类值赋值。 之后会递归地为实体类所引用的对象赋值。
				 */
                    String fType = fp == null ? "" : fp.type();
                    // A "list" field must be declared with a concrete type argument such as
                    // List<Foo>. The casts that follow fail for a raw List or for a wildcard or
                    // nested generic argument. An empty JSON array leaves the field unchanged.
                    if ("list".equals(fType)) {
                        JSONArray jList = json.getJSONArray(keyName);
                        if (jList != null && jList.length() != 0) {
                            Type listType = field.getGenericType();
                            // The first type argument becomes the element class; List<Integer>
                            // yields Integer.class, so the elements are converted as scalars.
                            Type genericType = ((ParameterizedType) listType)
                                    .getActualTypeArguments()[0];
                            Object list = parseJSONArrayToList(
                                    (Class<?>) genericType, jList, fetchKeyname);
                            field.set(obj, list);
                        }
				/*
				 * 是否是简单类 isSimpleType主要是判断八种基本类型和包装类型及Date
				 */
                    } else if (SCTypeChecker.isSimpleType(type)) {
                        field.set(obj, SCJsonParser.makeTypeSafeValue(type,
                                json.get(keyName).toString()));
                    } else if (SCTypeChecker.isVOType(type, ValueObject.class)) {
                        // Nested beans are created through their no-argument constructor and
                        // filled recursively with the same key-name mode. The JSON value must be
                        // an object, otherwise getJSONObject throws.
                        Object subObj = type.newInstance();
                        parse(subObj, json.getJSONObject(keyName),
                                fetchKeyname);
                        field.set(obj, subObj);
                    } else if (type.isArray()) {
                        JSONArray jList = json.getJSONArray(keyName);
                        if (jList != null && jList.length() != 0) {
                            // Array fields are rebuilt with the component type of the declared
                            // array; an empty JSON array leaves the field unchanged.
                            Object arr = parseJSONArrayToArray(
                                    type.getComponentType(), jList, fetchKeyname);
                            field.set(obj, arr);
                        }
                    } else {
                        // Any other declared type, such as a Map, aborts the whole parse, leaving
                        // the bean partly filled with the fields handled so far.
                        throw new UnknownTypeException(type.getName());
                    }
                }
            }
        }

        /**
         * 转换成数组
         * @param type
         * @param jsonArray
         * @param fetchKeyname
         * @return
         * @throws IllegalArgumentException
         * @throws IllegalAccessException
         * @throws InstantiationException
         * @throws UnknownTypeException
         * @throws ArrayIndexOutOfBoundsException
         * @throws JSONException
         */
        private static Object parseJSONArrayToArray(Class<?> type,
                                                    JSONArray jsonArray, boolean fetchKeyname)
                throws IllegalArgumentException, IllegalAccessException,
                InstantiationException, UnknownTypeException,
                ArrayIndexOutOfBoundsException, JSONException {
            int length = jsonArray.length();
            // Array.newInstance also handles primitive component types, so for int[] the Integers
            // from makeTypeSafeValue are unboxed by Array.set. For example, [1,"2"] becomes {1,
            // 2}.
            Object arr = Array.newInstance(type, length);
            // 是否是简单类 isSimpleType主要是判断八种基本类型和包装类型及Date
            if (SCTypeChecker.isSimpleType(type)) {
                for (int i = 0; i < length; ++i) {
                    Array.set(arr, i, SCJsonParser.makeTypeSafeValue(type,
                            jsonArray.get(i).toString()));
                }
            } else if (SCTypeChecker.isVOType(type, ValueObject.class)) {
                for (int i = 0; i < length; ++i) {
                    // Each element must be a JSON object; a fresh bean is filled for it and stored
                    // at the same index.
                    Object object = type.newInstance();
                    parse(object, jsonArray.getJSONObject(i), fetchKeyname);
                    Array.set(arr, i, object);
                }
            } else {
                // Unsupported element types, such as nested arrays, raise UnknownTypeException
                // before anything is assigned to the field.
                throw new UnknownTypeException(type.getName());
            }
            return arr;
        }

        /**
         * 转为集合
         * @param type
         * @param jsonArray
         * @param fetchKeyname
         * @return
         * @throws IllegalArgumentException
         * @throws IllegalAccessException
         * @throws InstantiationException
         * @throws UnknownTypeException
         * @throws ArrayIndexOutOfBoundsException
         * @throws JSONException
         */
        private static Object parseJSONArrayToList(Class<?> type,
                                                   JSONArray jsonArray, boolean fetchKeyname)
                throws IllegalArgumentException, IllegalAccessException,
                InstantiationException, UnknownTypeException,
                ArrayIndexOutOfBoundsException, JSONException {
            int length = jsonArray.length();
            // Returns an ArrayList in JSON order; the caller assigns it to the field without
            // further checks on the element type.
            List<Object> list = new ArrayList<Object>();
            // 是否是简单类 isSimpleType主要是判断八种基本类型和包装类型及Date
            if (SCTypeChecker.isSimpleType(type)) {
                for (int i = 0; i < length; ++i) {
                    list.add(SCJsonParser.makeTypeSafeValue(type, jsonArray
                            .get(i).toString()));
                }
            } else if (SCTypeChecker.isVOType(type, ValueObject.class)) {
                for (int i = 0; i < length; ++i) {
                    // Each JSON object element becomes a newly constructed bean, filled
                    // recursively before it is added.
                    Object object = type.newInstance();
                    parse(object, jsonArray.getJSONObject(i), fetchKeyname);
                    list.add(object);
                }
            } else {
                throw new UnknownTypeException(type.getName());
            }
            return list;
        }
    }

    /**
     * 将字符转换为相应的基本数据类型
     * @param type
     * @param value
     * @return
     * @throws NumberFormatException
     * @throws IllegalArgumentException
     */
    private static final Object makeTypeSafeValue(Class<?> type, String value)
            throws NumberFormatException, IllegalArgumentException {
        // Tests type against int, float, boolean, long, short, char, byte, double and Date in that
        // order; any other type returns value unchanged as a String. Where StringUtils.isNull
        // reports the value, numbers fall back to "0" and booleans to "false". char takes the
        // first character, or '\0' for an empty string. Boolean.valueOf gives true only for "true"
        // in any case. Bad numbers throw NumberFormatException, and Date uses the lenient
        // Date(String) parser, which throws IllegalArgumentException. For example, long with "123"
        // gives 123L.
        return (int.class == type || Integer.class == type) ? Integer
                .valueOf(Integer.parseInt(StringUtils.isNull(value) ? "0"
                        : value))
                : (
                float.class == type
                        || Float.class == type ? Float.valueOf(Float
                        .parseFloat(StringUtils.isNull(value) ? "0"
                                : value))
                        :
                        (
                                boolean.class == type || Boolean.class == type ? Boolean
                                        .valueOf(StringUtils.isNull(value) ? "false"
                                                : value)
                                        : (
                                        long.class == type
                                                || Long.class == type ? Long
                                                .valueOf(Long
                                                        .parseLong(StringUtils
                                                                .isNull(value) ? "0"
                                                                : value))
                                                : (
                                                short.class == type
                                                        || Short.class == type ? Short
                                                        .valueOf(Short
                                                                .parseShort(StringUtils
                                                                        .isNull(value) ? "0"
                                                                        : value))
                                                        :
                                                        (
                                                                char.class == type
                                                                        || Character.class == type ? Character
                                                                        .valueOf(value.length() == 0 ? '\0'
                                                                                : value.charAt(0))
                                                                        :
                                                                        (
                                                                                byte.class == type || Byte.class == type ? Byte
                                                                                        .valueOf(StringUtils
                                                                                                .isNull(value) ? "0"
                                                                                                : value)
                                                                                        :
                                                                                        (
                                                                                                double.class == type
                                                                                                        || Double.class == type ? Double
                                                                                                        .valueOf(Double
                                                                                                                .parseDouble(StringUtils
                                                                                                                        .isNull(value) ? "0"
                                                                                                                        : value))
                                                                                                        :
                                                                                                        (
                                                                                                                Date.class == type ? new Date(
                                                                                                                        value)
                                                                                                                        : value))))))));
    }
}
