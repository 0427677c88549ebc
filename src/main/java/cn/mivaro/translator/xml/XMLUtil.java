/*
 * Writes a dom4j document to the given stream as pretty-printed UTF-8 XML, flushing and then
 * closing the writer, which also closes the stream it wraps.
 */
package cn.mivaro.translator.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XMLUtil
{
    public static final void transfer(Document document, OutputStream out) throws IOException
    {
        OutputFormat style = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(new OutputStreamWriter(out, "UTF-8"), style);
        writer.write(document);
        writer.flush();
        writer.close();
    }
}
