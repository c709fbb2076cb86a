package torrelix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * XMLInputStreamReader extracts the encoding from the prolog 
 * of an xml data stream and returns a reader (using the XML specified 
 * encoding.) If the encoding is undetectable, it returns the default 
 * encoding.
 */
public class XMLInputStreamReader extends Reader
{
  /**
   * Create a reader on the stream input.  XMLInputStreamReader will
   * extract the encoding from the contents of the input stream, if it exists.
   * @param input
   * @throws IOException passes through any exception happening during reading
   * @throws UnsupportedEncodingException if the detected encoding is unsupported
   */
  public XMLInputStreamReader (InputStream input) 
    throws UnsupportedEncodingException, IOException
  {
    // The detection call replaces _input with a pushback wrapper, so the reader must be built on
    // _input after the call and not on the constructor argument, or the peeked bytes would be
    // lost.
    _input = input;
    String encoding = detectEncoding();
    _reader = new InputStreamReader (_input, encoding);
  }


  /**
   * @return the encoding specified by the XML stream (or the default if not specified).
   * @throws IOException
   */
  String detectEncoding() throws IOException
  {
    // read in the first 128 bytes of the stream
    int bytesWanted=128;
    byte[] prolog = new byte [bytesWanted];
    // The pushback buffer must be at least as large as the peek window, or unread would overflow;
    // this lets the reader later see the stream from its first byte.
    PushbackInputStream pis = new PushbackInputStream (_input, bytesWanted);
    _input = pis;
    int bytesRead = pis.read (prolog, 0, bytesWanted);
    // An empty stream returns -1 here, so bytes are pushed back only when some were read.
    if (bytesRead > 0) {
      pis.unread (prolog, 0, bytesRead);
    }

    // PROCESS THROUGH THE CASES:
    // too few bytes to hold an xml prolog
    if (bytesRead < EncodingDetector.MIN_OCTETS_NEEDED) {
      return DEFAULT_ENCODING;  // doesn't make sense to declare XML prolog is so few bytes
    }

    // detect encoding
    EncodingDetector encodingType = null;
    for (int i=0; i<_encodings.length; i++) {
      // Order matters: the four-byte signatures come before two-byte ones with the same leading
      // bytes, such as "ff fe 00 00" before "ff fe".
      if (_encodings[i].matches (prolog)) {
        encodingType = _encodings[i];
        break;
      }
    }
    if (encodingType == null) {
      return DEFAULT_ENCODING;  // didn't find a recognizable XML prolog
    }

    // continue detection using encoding family of XML prolog
    String encodingFamily = encodingType.name();
    String encoding = null;

    // The window grows by 128 bytes per pass until an encoding is found, a declaration closes
    // without one, or the stream ends inside the window.
    while (true) {
      // a) convert to String
      String prologString = new String (prolog, encodingFamily);

      // b) find encoding
      encoding = detectEncoding (prologString);
  
      // c) special case handling
      if (encoding != null) {
        return encoding;  
      }

      // A complete declaration with no encoding attribute means reading further cannot find one.
      if (hasXMLDecl (prologString)) {
        return DEFAULT_ENCODING; 
      }

      // stop reading if we reached the end of the stream
      if (bytesRead < bytesWanted) {
        // no xml prolog or malformed xml prolog, no encoding specified, return the default encoding
        return DEFAULT_ENCODING;
      }

      // d) advance read window
      bytesWanted += 128;
      // The new wrapper sits on the previous one, so the read first takes back the bytes already
      // pushed back, then continues from the underlying stream.
      pis = new PushbackInputStream (_input, bytesWanted);
      _input = pis;
      prolog = new byte [bytesWanted];
      bytesRead = pis.read (prolog, 0, bytesWanted);
      // Pushing the larger window back keeps every byte available to the final reader.
      pis.unread (prolog, 0, bytesRead);
    }
  }


  /**
   * @param prolog - portion of the xml prolog
   * @return null if there is no detected encoding in the prolog, 
   *         a non-null string containing the detected encoding otherwise
   */
  public static String detectEncoding (String prolog)
  {
    _logger.debug ("Enter: detectEncoding: " + prolog);

    String current = prolog;  // current string being processed
    String previous = prolog;  // previous version of string being processed

    // remove xml begin
    previous = current;
    // replaceFirst returns an equal string when nothing matched, so equality is the no-match test.
    current = P_XML_BEGIN.matcher (previous).replaceFirst ("");
    if (current.equals (previous)) {
      _logger.debug ("Exit: detectEncoding (no xml begin)");
      return null;
    }

    // remove up to encoding begin
    previous = current;
    current = P_ENC_BEGIN.matcher (previous).replaceFirst ("");
    if (! current.equals (previous)) {   // if encoding begin found
      // The opening quote was consumed above; the lazy group stops at the first quote. Example:
      // "<?xml version='1.0' encoding='ISO-8859-1'?>" leaves "ISO-8859-1'?>", giving "ISO-8859-1".
      Matcher m = P_ENC_END.matcher (current);
      boolean matchFound =m.lookingAt();
      if (matchFound) {
        String encoding = m.group (1);
        _logger.debug ("Exit: detectEncoding (found " + encoding + ")");
        return encoding;
      }
    }
    _logger.debug ("Exit: detectEncoding (no encoding found)");
    return null;
  }


  /**
   * @param prolog - portion of the xml prolog
   * @return true if the xml declaration was found in the given block of data
   */
  public static boolean hasXMLDecl (String prolog)
  {
    // lookingAt anchors at the start but allows any content after the declaration.
    Matcher m = P_XML.matcher (prolog);
    return m.lookingAt();
  }


  // PATTERNS FOR PARSING THE XML PROLOG
  // If there is an XML prolog, there are any combination of these characters: whitespace, = " ' ? 
  // plus the stuff in between the quotes
  // use PS_ prefix for parsing construction

  // attributes
  // PS for Parsing String
  // P_ for Pattern
  static final String PS_QT = "(\"|')";          // parsing string for a single or double quote
  static final String PS_WS = "\\s*";            // 0 - length whitespace
  static final String PS_EQ = "\\s*=\\s*";          // may have whitespace between equal sign and field name
  static final String PS_VER_BEGIN = "\\s*version";
  static final String PS_VER_VALUE = "([a-zA-Z0-9_.:]|-)+";    // the quoted version name, limited to permitted xml tag/attribute name characters
  static final String PS_VER = PS_WS + "version" + PS_EQ + PS_QT + PS_VER_VALUE + PS_QT;
  static final String PS_ENC_BEGIN = "\\s*encoding" + PS_EQ;
  static final String PS_ENC_VALUE = "[A-Za-z]([A-Za-z0-9._]|-)*";  // stricter than XML, to avoid matching extraneous = 
  static final String PS_ENC = PS_ENC_BEGIN + PS_QT + PS_ENC_VALUE + PS_QT;
  static final String PS_STANDALONE = PS_WS + "standalone" + PS_EQ + PS_QT + "(yes|no)" + PS_QT;
  // prolog begin, end and all previous combined
  static final String PS_XML_BEGIN = ".?<\\?xml" + PS_VER;
  static final String PS_XML_END = PS_WS + "\\?>";
  /**
   * Encoding and standalone are optional but only accepted in that order; PS_XML_BEGIN allows one
   * leading character before the declaration.
   */
  static final String PS_XML = PS_XML_BEGIN + "(" + PS_ENC + ")?" + "(" + PS_STANDALONE + ")?" + PS_XML_END;  
  // the above PS constants are used to parse an existing string to determine the encoding  

  /** pattern for matching beginning (through the version) of an xml prolog */
  private static final Pattern P_XML_BEGIN = Pattern.compile ("^" + PS_XML_BEGIN);
  /** pattern for matching beginning up to the encoding */
  private static final Pattern P_ENC_BEGIN = Pattern.compile ("^" + PS_ENC_BEGIN + PS_QT);
  /** pattern for matching the encoding up to its closing quote */
  private static final Pattern P_ENC_END = Pattern.compile ("(.*?)" + PS_QT);
  /** pattern for matching the xml prolog */
  static final Pattern P_XML = Pattern.compile (PS_XML);


  // member variables and constants
  InputStream _input;       // where the initial bytes go
  InputStreamReader _reader;  // where the rest of the bytes go
  static Logger _logger = Logger.getLogger (XMLInputStreamReader.class);

  static final String DEFAULT_ENCODING = "utf-8";



  //////////////////////////////////////////
  // delegating unimplemented Reader methods
  //////////////////////////////////////////
  
  @Override
  public int read (char[] buf, int off, int len) throws IOException
  {
    return _reader.read (buf, off, len);
  }


  @Override
  public void close() throws IOException
  {
    _reader.close();
  }



  // leading byte signatures and the encoding family each one indicates
  final static EncodingDetector[] _encodings =
  {
    new EncodingDetector ("00 00 fe ff", "UCS-4"),
    new EncodingDetector ("ff fe 00 00", "UCS-4"),
    new EncodingDetector ("00 00 ff fe", "UCS-4"),
    new EncodingDetector ("fe ff 00 00", "UCS-4"),
    new EncodingDetector ("00 3c 00 3f", "UTF-16BE"),
    new EncodingDetector ("fe ff", "UTF-16BE"),
    new EncodingDetector ("3c 00 3f 00", "UTF-16LE"),
    new EncodingDetector ("ff fe", "UTF-16LE"),
    new EncodingDetector ("3c 3f 78 6d", "UTF-8"),
    new EncodingDetector ("ef bb bf", "UTF-8"),      // UTF-8 signature
    new EncodingDetector ("4c 6f a7 94", "ebcdic-cp-us"),
  };
}
