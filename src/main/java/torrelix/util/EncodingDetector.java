package torrelix.util;

import java.util.StringTokenizer;

class EncodingDetector
/* Detects some type of document encoding from
 * known magic numbers at the beginning of a document prolog.
 *
 * This handles only magic number schemes that are
 * octet-oriented, "shadowy" encoding schemes
 * (like UNICODE, where octets alternate with NUL
 * octets).  cryptic things like "a magic octet
 * sandwich" won't work, either.
 * Other classes should be used to handle those cases.
 *
 * If this thing can't detect the encoding of some document
 * <I>matching the caller's requirements perfectly</I>, that
 * horse will be <B>scrambled eggs</B>, even if the leprous
 * document in question can be handled by the underlying
 * parser.
 * For example, a document can be encoded in a character set
 * that doesn't include a 0x3F, but begins with an octet
 * sandwich that happens to include one.  If the parser can
 * handle such an XML document if one catches it playing
 * hooky at the door to disguise itself, it still won't show
 * up at work tomorrow.
 * One can even conceive of a case where a detector can't
 * tell the difference between a UTF-8 and an EBCDIC-US
 * document, but this is too stupid to worry about.
 * They'll put up with it for an extra day while showing up
 * late, maybe, but expect no accolades.
 *
 * For this one, we need at least 4 octets to work.
 */
{ // class EncodingDetector
/* Setup methods */
	public EncodingDetector (String magic, String name) 
	{ // ctor EncodingDetector (String magic, String name)
		// magic is hex octets separated by spaces; repeated spaces are skipped. For example, "A0
		// 0B" gives {0xA0, 0x0B}.
		StringTokenizer tokenizer = new StringTokenizer (magic, " ") ;
		int size = tokenizer.countTokens() ;
		_name = name ;
		_magic = new int[size] ;
		int i = 0 ;
		while (tokenizer.hasMoreTokens()){
			String next = tokenizer.nextToken() ;
			// A non-hex token throws NumberFormatException. Tokens outside 00..FF parse but can
			// never match a masked octet.
			_magic[i] = Integer.parseInt (next, 16) ;
			i++ ;
		} // while (tokenizer.hasMoreTokens())
	} // ctor EncodingDetector (String magic, String name)

/* Utility methods */
	public String name() 
	{ // method name()
		return _name ;
	} // method name()

	public boolean matches (byte[] prolog)
	{ // method matches(byte[]prolog)
		// Compares only the shorter length. A prolog shorter than the magic matches if its octets
		// agree so far, and an empty prolog always matches. A null prolog throws
		// NullPointerException.
		int min = (prolog.length > _magic.length)?
					_magic.length                  :
					prolog.length ;
		for (int j = 0 ; j < min ; j++) {
			// compare as unsigned octets, the magic numbers are 0x00..0xFF
			if ((prolog[j] & 0xFF) != _magic[j]) {
				return false ;
			} // if ((prolog[j] & 0xFF) != _magic[j]) {
		} // for (int j = 0 ; j < min ; j++)
		return true ;
	} // method matches(byte[]prolog)

	/**
	 * matches does not check this minimum itself.
	 */
	public static final int MIN_OCTETS_NEEDED = 4 ;

/* Fields */
	String _name ;
	int[] _magic ;
}
