package torrelix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/** a class to prettify XML using XSLT.
 *
 */
public class PrettyXML {
    static Logger _logger = Logger.getLogger (PrettyXML.class);

    static Transformer _transformer = null;
    static String _errorMsg = "";
    static String _cssContents = "";

    static {
        // Runs once per class load. Missing resources or failures are logged, not thrown, leaving
        // _transformer null or _cssContents empty.
        InputStream stylesheet =
            PrettyXML.class.getResourceAsStream(PrettyXML.XSLT_STYLESHEET);
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // An empty value allows no protocol for external DTDs. A factory that rejects the
        // attribute is logged and used anyway.
        try {
            // keep the transformed documents from pulling in external DTDs
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException iax) {
            _logger.error("", iax);
        } //catch
        if (stylesheet == null){
            _errorMsg = "could not load resource " + PrettyXML.XSLT_STYLESHEET;
            _logger.error(_errorMsg);
        } else {
            Source xslSource = new StreamSource(stylesheet);
            try (stylesheet) {
                _transformer =
                    tFactory.newTransformer(xslSource);
            } catch (TransformerConfigurationException tcx) {
                _logger.error("", tcx);
            } catch (IOException ix) {
                _logger.error("", ix);
            } //catch
        } // if
        InputStream cssStylesheet =
            PrettyXML.class.getResourceAsStream(PrettyXML.CSS_STYLESHEET);
        if (cssStylesheet == null){
            // If both resources are missing, _errorMsg keeps only this CSS message.
            _errorMsg = "could not load resource " + PrettyXML.CSS_STYLESHEET;
            _logger.error(_errorMsg);
        } else {
            try {
                // Decodes the CSS with the platform default charset.
                Reader cssReader = new InputStreamReader(cssStylesheet);
                _cssContents = MultiReader.toString (cssReader);
            } catch (IOException ix) {
                _logger.error("", ix);
            } //catch
        } //if
    } //static block
    /**
     * Evaluated at each construction, after the static block has run.
     */
    boolean _hasError = (_transformer == null);

    public static void writeFancily (Reader reader, Writer writer)
            throws IOException {
        // The whole input is buffered first so the plain fallback can still show it if the
        // transform fails.
        String contents = MultiReader.toString (reader);
        if (_transformer == null) {
            writer.write(formatError(_errorMsg));
            writer.write(toSimpleHTML(contents));
        } else {
            try {
                Reader copy = new StringReader(contents);
                // The one shared Transformer is not thread-safe, so callers take turns with it.
                synchronized (_transformer) {
                    _transformer.transform(new StreamSource(copy),
                                 new StreamResult(writer));
                } // synchronized
            } catch (TransformerException tx) {
                _logger.error (tx);
                writer.write(formatError(tx.getMessage()));
                writer.write("<hr>\n");
                writer.write(toSimpleHTML(contents));
            } //catch
        } // if
    } // public static void writeFancily (Reader reader, Writer writer)
      //     throws IOException

    public static void writeBoringly (Reader reader, Writer writer)
            throws IOException {
        String contents = MultiReader.toString (reader);
        writer.write(toSimpleHTML(contents));
    } // public static void writeBoringly (Reader reader, Writer writer)
      //    throws IOException

    public static String getFancyCSS () {
        return _cssContents;
    } // public static String getFancyCSS ()

    public static String formatError (String error) {
        return "<font color=\"red\">\nError " +
               error +
               "\n" +
               "</font><br>\n"
               ;
    } // public static String formatError (String error)

    public static String toSimpleHTML (String string) {
        String output = string;
        // "&" must be replaced first, or the "&" in "&lt;" and "&gt;" would be escaped again;
        // "a<b&c" gives "a&lt;b&amp;c". Each newline becomes "<br>" plus the newline.
        output = output.replaceAll("&","&amp;");
        output = output.replaceAll("<","&lt;");
        output = output.replaceAll(">","&gt;");
        output = output.replaceAll("\n","<br>\n");
        return output;
    } // public static String toSimpleHTML (String string)

    static final int COPY_BUFFER_SIZE = 1024;
    static final String STYLESHEET_ROOT = "/torrelix/util/xmlverbatim";
    static final String XSLT_STYLESHEET = STYLESHEET_ROOT + ".xsl";
    static final String CSS_STYLESHEET = STYLESHEET_ROOT + ".css";

} // public class PrettyXML
