/*
 * Converts request objects to XML using reflection. The output goes either to an in-memory byte
 * stream for an SCRequest or to a file named after the object's class. Both public entry points
 * build a dom4j document and create the root element. They then pass the object to
 * XMLWrapper.wrap, which walks its declared fields and adds one child element per written field.
 * Values of simple types become CDATA text, @ValueObject types recurse, and arrays become a
 * container element holding one element per item. XMLUtil.transfer writes the finished document.
 */
package cn.mivaro.translator.xml;

import android.text.TextUtils;

import cn.mivaro.translator.annotation.ArrayDesc;
import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.Order;
import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.exception.FieldNotInitException;
import cn.mivaro.translator.exception.UnknownTypeException;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.util.Constant;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SCWrapper
{
    private static final String TAG = SCWrapper.class.getName();
    
    public static ByteArrayOutputStream wrap(SCRequest<?> ndRequest) throws IllegalArgumentException,
        IllegalAccessException, UnknownTypeException, FieldNotInitException, IOException
    {
        Document document = DocumentHelper.createDocument();
        RequestObject requestObject = ndRequest.getRequest().getClass().getAnnotation(RequestObject.class);
        String rootLabel = requestObject.command().replaceFirst("^\\/", "");
        Element neareastRoot = null;
        // A leading slash is stripped first. A command with no further slash becomes a single root
        // element, for example "/login" gives <login>, while "a/b" or "/a/b" gives nested <a><b>.
        if (rootLabel.indexOf("/") <= 0)
        {
            neareastRoot = document.addElement(rootLabel);
        }
        else
        {
            // For "a/b/c" each segment nests under the previous one, so neareastRoot ends at the
            // innermost <c>.
            String[] hierarchy = rootLabel.split("\\/");
            for (String hierarchyRoot : hierarchy)
            {
                if (neareastRoot == null)
                {
                    neareastRoot = document.addElement(hierarchyRoot);
                }
                else
                {
                    neareastRoot = neareastRoot.addElement(hierarchyRoot);
                }
            }
        }
        // The request's fields are written under the deepest element of the command path.
        XMLWrapper.wrap(neareastRoot, ndRequest.getRequest());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLUtil.transfer(document, baos);
        return baos;
    }
    /**
     * Writes obj to the suitcase directory as "<SimpleClassName>.xml", and the root element uses
     * the same simple name. For example, a Profile instance gives Profile.xml with root <Profile>.
     */
    public static void wrap(Object obj) throws IllegalArgumentException,
            IllegalAccessException, UnknownTypeException, FieldNotInitException, IOException
    {
        Document document = DocumentHelper.createDocument();
        Element neareastRoot = document.addElement(obj.getClass().getSimpleName());
        XMLWrapper.wrap(neareastRoot, obj);
        FileOutputStream out = new FileOutputStream(Constant.Path.SUITCASE_ABSOLUTE_PATH + "/" + obj.getClass().getSimpleName() + ".xml");
        XMLUtil.transfer(document, out);

        if(out!=null){
            out.flush();
            out.close();
        }
    }

    private static class XMLWrapper
    {
        /**
         * Recursive step that adds one child to root for each written field. Hidden, static and
         * unset fields add nothing; unset fields only log a warning.
         */
        public static Element wrap(final Element root, Object javaObj)
            throws IllegalArgumentException, IllegalAccessException, UnknownTypeException, FieldNotInitException
        {
            final Field[] fields = javaObj.getClass().getDeclaredFields();

            // Sorting must happen before the loop, because elements are added in array order.
            sortFields(fields, javaObj);
            AccessController.doPrivileged(new PrivilegedAction<Void>()
            {
                public Void run()
                {
                    // Lets field.get below read private fields.
                    AccessibleObject.setAccessible(fields, true);
                    return null;
                }
            });

            for (final Field field : fields)
            {
                FieldProp fp = field.getAnnotation(FieldProp.class);
                // Static fields (constants such as serialVersionUID) are not data.
                if ((fp != null && fp.hide()) || Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                if (!isFieldInit(field, javaObj))
                {
                    Log.w(TAG, "Field Not init: " + javaObj.getClass().getName() + "." + field.getName());
                }
                else
                {
                    Class<?> type = field.getType();
                    if (SCTypeChecker.isSimpleType(type))
                    {
                        Element child = root.addElement(field.getName());
                        // Strips control characters 0x00-0x08, 0x0B, 0x0C, 0x0E-0x1F and 0x7F,
                        // which XML 1.0 text cannot hold, while keeping tab, newline and carriage
                        // return. If nothing remains, the element is left empty.
                        String textValue = String.valueOf(field.get(javaObj)).replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f\\x7f]", "");

                        if (!TextUtils.isEmpty(textValue)){
                            child.addCDATA(textValue);
                        }
                    }
                    else if (SCTypeChecker.isVOType(type, ValueObject.class))
                    {
                        // The nested object is wrapped with its own @Order and field rules, and
                        // its fields are placed under this child.
                        Element child = root.addElement(field.getName());
                        Object obj = field.get(javaObj);
                        wrap(child, obj);
                    }
                    else if (type.isArray())
                    {
                        // The container is named "array" unless @ArrayDesc gives arrName. Items
                        // inside it take ArrayDesc.eleName or else the field name.
                        String arrName = "array";
                        ArrayDesc ad;
                        if ((ad = field.getAnnotation(ArrayDesc.class)) != null)
                        {
                            arrName = ad.arrName();
                        }

                        Element child = root.addElement(arrName);
                        // The length attribute is the item count, so a three-element array gives
                        // length="3".
                        child.addAttribute("length", "" + Array.getLength(field.get(javaObj)));
                        Object arr = field.get(javaObj);
                        convertArrayToXMLArray(child, arr, field);
                    }
                    else
                    {
                        // A field whose type is neither simple, a value object nor an array stops
                        // the whole conversion.
                        throw new UnknownTypeException(type.getName());
                    }
                }
            }
            return null;
        }

        private static void sortFields(Field[] fields, Object javaObj)
        {
            Order order = javaObj.getClass().getAnnotation(Order.class);
            if (order != null && !TextUtils.isEmpty(order.sort()))
            {
                String[] strs = order.sort().split(",");
                final List<String> orderList = Arrays.asList(strs);
                Arrays.sort(fields, new Comparator<Field>()
                {
                    public int compare(Field field1, Field field2)
                    {
                        int field1Order = orderList.indexOf(field1.getName());
                        int field2Order = orderList.indexOf(field2.getName());
                        return field1Order - field2Order;
                    }
                });
            }
        }

        /**
         * A field counts as set when it is non-null and, for primitive byte, short, int, long,
         * float or double, its value differs from that type's MIN_VALUE constant. MIN_VALUE
         * therefore marks a primitive as unset, and such a field is skipped. Primitive fields are
         * boxed by field.get, so only reference fields can fail the null check.
         */
        private static boolean isFieldInit(Field field, Object reqBean) throws IllegalArgumentException, IllegalAccessException
        {
            return field.get(reqBean) != null
                   && !(field.getType().getName().equals(byte.class.getName()) && field.getByte(reqBean) == Byte.MIN_VALUE)
                   && !(field.getType().getName().equals(short.class.getName()) && field.getShort(reqBean) == Short.MIN_VALUE)
                   && !(field.getType().getName().equals(int.class.getName()) && field.getInt(reqBean) == Integer.MIN_VALUE)
                   && !(field.getType().getName().equals(long.class.getName()) && field.getLong(reqBean) == Long.MIN_VALUE)
                   && !(field.getType().getName().equals(float.class.getName()) && field.getFloat(reqBean) == Float.MIN_VALUE)
                   && !(field.getType().getName().equals(double.class.getName()) && field.getDouble(reqBean) == Double.MIN_VALUE);
        }

        /**
         * 转换Array到XML格式
         * @param root
         * @param objs
         * @param field
         * @throws IllegalArgumentException
         * @throws IllegalAccessException
         * @throws UnknownTypeException
         * @throws FieldNotInitException
         */
        private static void convertArrayToXMLArray(Element root, Object objs, Field field) throws IllegalArgumentException,
            IllegalAccessException, UnknownTypeException, FieldNotInitException
        {
            // Each item's element name comes from ArrayDesc.eleName when the annotation is
            // present, otherwise from the field name.
            String eleName = field.getName();
            ArrayDesc ad;
            if ((ad = field.getAnnotation(ArrayDesc.class)) != null)
            {
                eleName = ad.eleName();
            }
            int length = Array.getLength(objs);
            for (int i = 0; i < length; i++)
            {
                Object object = Array.get(objs, i);
                // Each item's runtime class decides how it is written, not the array's component
                // type, so one Object[] can mix simple values and value objects.
                if (SCTypeChecker.isSimpleType(object.getClass()))
                {
                    Element child = root.addElement(eleName);
                    // Uses the same control-character filter as simple fields.
                    String textValue = String.valueOf(object).replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f\\x7f]", "");

                    if (!TextUtils.isEmpty(textValue)){
                        child.addCDATA(textValue);
                    }
                }
                else if (SCTypeChecker.isVOType(object.getClass(), ValueObject.class))
                {
                    Element child = root.addElement(eleName);
                    // Each value-object item is written as its own element, with its fields nested
                    // inside.
                    wrap(child, object);
                }
                else
                {
                    throw new UnknownTypeException(object.getClass().getName());
                }

            }
        }
    }
}
