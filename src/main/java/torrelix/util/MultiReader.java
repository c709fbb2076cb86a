/*
 * A Reader that drains its source into memory on the first read or copy request, then serves reads
 * from a StringReader over that buffer, so the same content can be read again through getCopy,
 * getCopyAsString, or close followed by reopen.
 */
package torrelix.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.log4j.Logger;

public class MultiReader
    extends Reader
{
    public MultiReader(Reader reader) {
        _reader = reader;
        _isClosed = false;
        _isUntouched = true;
    }
    public static String toString(Reader reader)
        throws IOException
    {
        return new MultiReader(reader).getCopyAsString();
    }
    public boolean isClosed() {
        return _isClosed;
    }
    public void reopen()
        throws IOException
    {
        // Only a closed stream may be reopened; the new reader starts again at the first buffered
        // character.
        if (!_isClosed)
        {
            throw new IOException("stream not closed yet");
        }
        _isClosed = false;
        _reader = getCopy();
    }

    public Reader getCopy()
        throws IOException
    {
        return new StringReader(getCopyAsString());
    }

    public synchronized String getCopyAsString()
        throws IOException
    {
        if (_isUntouched){
           copyReader();
        } //if
        return _buffer.toString();
    }

    private void copyReader()
        throws IOException
    {
        char[] c = new char[COPY_BUFFER_SIZE];
        // Reads in 1024-char chunks until read returns 0 or -1; 2500 chars take three reads of
        // 1024, 1024 and 452.
        int chars = _reader.read(c, 0 , COPY_BUFFER_SIZE);
        _buffer = new StringBuffer();
        while (chars > 0)
        {
            _buffer.append(c, 0, chars);
            chars = _reader.read(c, 0 , COPY_BUFFER_SIZE);
        } //while
        _reader.close();
        _isClosed = true;
        // _isUntouched must be false before reopen, because reopen calls getCopyAsString, which
        // would otherwise copy again from the already closed source.
        _isUntouched = false;
        reopen();
    } //method copyReader

    // start Reader
    public void close() throws IOException {
        _reader.close();
        _isClosed = true;
    }

    public int read(char[] cbuf, int off, int len)
        throws IOException
    {
        if (_isUntouched){
           copyReader();
        } //if
        return _reader.read(cbuf, off, len);
    }

    static Logger _logger = Logger.getLogger (MultiReader.class);
    private StringBuffer _buffer = new StringBuffer();
    private Reader _reader;
    private boolean _isClosed;
    private boolean _isUntouched;
    static final int COPY_BUFFER_SIZE = 1024;
} //class MultiReader
