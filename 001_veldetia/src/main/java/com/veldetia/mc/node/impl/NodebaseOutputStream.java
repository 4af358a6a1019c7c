/*
 * OutputStream writing to a file opened on a Nodebase output link. Bytes become an ISO-8859-1
 * string, one char per byte, which is handed to nb_file_write together with its length. A negative
 * status from open, write or close becomes an IOException carrying the code; flush does nothing,
 * so each write call goes straight to Nodebase.
 */
package com.veldetia.mc.node.impl;

import com.veldetia.eventlink.core.Nodebase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class NodebaseOutputStream extends OutputStream {

    private int _handle;

    public NodebaseOutputStream(final String link)
        throws IOException {

        _handle = Nodebase.nb_file_open_output(link);
        // A negative handle means the open failed, and throwing here means no stream is ever
        // constructed holding that handle.
        if (_handle < 0) {
            throw new IOException("Unable to open file in output link. Code: " + _handle);
        }
    }

    @Override
    public void close()
        throws IOException {

        int status = Nodebase.nb_file_close(_handle);
        if (status < 0) {
            throw new IOException("Unable to close file in output link. Code: " + status);
        }

    }

    @Override
    public void flush()
        throws IOException {

    }

    @Override
    public void write(byte[] b)
        throws IOException {

        // The string covers the whole array, so its length equals b.length.
        String data = kludgeData(b, 0, b.length);
        int status = Nodebase.nb_file_write(_handle, data, data.length());
        if (status < 0) {
            throw new IOException("Unable to write data to output link. Code: " + status);
        }

    }

    @Override
    public void write(byte[] b, int off, int len)
        throws IOException {

        String data = kludgeData(b, off, len);
        int status = Nodebase.nb_file_write(_handle, data, data.length());
        if (status < 0) {
            throw new IOException("Unable to write data to output link. Code: " + status);
        }
    }

    @Override
    public void write(int b)
        throws IOException {

        // For any b from 0 to 255, this builds the same one-char string that kludgeData would
        // build for that byte.
        String data = "" + (char) b;
        int status = Nodebase.nb_file_write(_handle, data, data.length());
        if (status < 0) {
            throw new IOException("Unable to write data to output link. Code: " + status);
        }

    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so the string length equals len; for
     * example, the bytes 0x00 and 0xFF give a two-char string.
     */
    private String kludgeData(byte[] data, int off, int len) {

        // One char per byte, as Nodebase takes it, so the length passed is the byte count.
        String str = new String(data, off, len, StandardCharsets.ISO_8859_1);
        return str;
    }

}
