/*
 * Parses a reply string into a DOM and reads the first ResultCode and ResultDesc elements. The
 * code is returned and the description is stored in the instance. A reply that is not well-formed
 * XML throws out of IMSresponce to its caller.
 */
package welrerio;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Responce {

    final static Logger logger = Logger.getLogger(Responce.class);

    public String rtnudrdesc = "";

    // Returns the reply's ResultCode and keeps its ResultDesc in rtnudrdesc; "" where an element is missing
    public String IMSresponce(String reply) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
        String code = text(doc, "ResultCode");
        rtnudrdesc = text(doc, "ResultDesc");
        logger.info("IMSresponce : ResultCode " + code + " ResultDesc " + rtnudrdesc);
        return code;
    }

    static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        // Only the first matching element counts, and getTextContent joins the text of all its
        // descendants; an absent tag yields "" rather than null.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
