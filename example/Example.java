import java.io.FileInputStream;
import java.io.Reader;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.xml.sax.SAXException;

import torrelix.util.Soapkit;
import torrelix.util.XMLInputStreamReader;

/**
 * Reads the XML file named on the command line into the body of a new SOAP message and prints
 * the message; a file that is not XML prints the parse error.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        try (Reader reader = new XMLInputStreamReader(new FileInputStream(args[0]))) {
            Soapkit.toSOAPBodyElement(message.getSOAPBody(), reader);
        } catch (SAXException sx) {
            System.out.println("parse error: " + sx.getMessage());
            return;
        } // try
        message.writeTo(System.out);
        System.out.println();
    }
}
