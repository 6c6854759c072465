package f.b.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Stand-in for a SOAP client library's envelope (no registry serves the library). Version 110 is
 * SOAP 1.1, the one the app uses. b is the body sent, a the body received; with n (.NET style)
 * the body's child elements are in the method's namespace.
 */
public class l {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public boolean n;
    public Object b;
    public Object a;

    public l(int version) {
        this.version = version;
    }

    /** The envelope with body b as XML text. */
    public String write() throws IOException {
        j body = (j) b;
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.setPrefix(n ? "" : "m", body.namespace);
        xml.startTag(body.namespace, body.name);
        String childNamespace = n ? body.namespace : "";
        for (int i = 0; i < body.b(); i++) {
            xml.startTag(childNamespace, body.names.get(i)).text(String.valueOf(body.a(i)))
                    .endTag(childNamespace, body.names.get(i));
        }
        xml.endTag(body.namespace, body.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        return out.toString();
    }

    /** Reads a reply into a: the body's first element as nested j objects; a SOAP fault throws. */
    public void read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser xml = Xml.newPullParser();
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xml.setInput(in, null);
        while (!(xml.next() == XmlPullParser.START_TAG && xml.getName().equals("Body"))) {
            if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no SOAP body");
            }
        }
        xml.nextTag();
        if (xml.getName().equals("Fault")) {
            Object fault = readElement(xml);
            throw new IOException("SOAP fault: " + ((j) fault).b("faultstring"));
        }
        a = readElement(xml);
    }

    /** The element at the parser: a j when it has child elements, else its text. */
    public static Object readElement(XmlPullParser xml) throws IOException, XmlPullParserException {
        j element = null;
        String namespace = xml.getNamespace();
        String name = xml.getName();
        StringBuilder text = new StringBuilder();
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                if (element == null) {
                    element = new j(namespace, name);
                }
                String childName = xml.getName();
                element.b(childName, readElement(xml));
            } else if (xml.getEventType() == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        return element != null ? element : text.toString();
    }
}
