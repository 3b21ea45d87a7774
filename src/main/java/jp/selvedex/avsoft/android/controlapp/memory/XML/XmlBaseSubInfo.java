/*
 * Reads only the DataVersion number from an XML document by building a DOM tree, and fills no
 * other structure. Configuration, parse and lookup failures all produce the same -1 result.
 */
package jp.selvedex.avsoft.android.controlapp.memory.XML;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlBaseSubInfo
{

    public XmlBaseSubInfo()
    {
    }

    /**
     * Returns the text of the first DataVersion element anywhere under the root, or -1 if the
     * document cannot be parsed or that element is missing, empty or not a number.
     */
    public static int parseDataVersion(byte data[])
    {
        int version = -1;
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document document;
        Element element;
        int parsedVersion;
        factory = DocumentBuilderFactory.newInstance();
        // Comments are left out of the tree, so a comment placed before the number is not taken as
        // the element's first child.
        factory.setIgnoringComments(true);
        try
        {
            // Do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(ParserConfigurationException e) { }
        try
        {
            builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(data));
        }
        catch(ParserConfigurationException e)
        {
            e.printStackTrace();
            document = null;
        }
        catch(SAXException e)
        {
            e.printStackTrace();
            document = null;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            document = null;
        }
        if(document == null || (element = document.getDocumentElement()) == null) {
            return version;
        }
        try
        {
            // parseInt does not trim its input, so whitespace around the number, as in
            // <DataVersion> 5 </DataVersion>, gives -1.
            parsedVersion = Integer.parseInt(element.getElementsByTagName("DataVersion").item(0).getFirstChild().getNodeValue());
        }
        catch(NullPointerException | NumberFormatException exception)
        {
            return version;
        }
        version = parsedVersion;
        return version;
    }
}
