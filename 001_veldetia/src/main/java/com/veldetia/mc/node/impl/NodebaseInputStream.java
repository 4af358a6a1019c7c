/*
 * InputStream over a Nodebase file handle. Each read asks Nodebase for a chunk as a string, takes
 * the real byte count from nb_file_read_bytes, and copies that many bytes into the caller's buffer
 * through ISO-8859-1. End of file means nb_file_eof returns 1; mark, reset and skip throw
 * RuntimeException.
 */
package com.veldetia.mc.node.impl;

import com.veldetia.eventlink.core.Nodebase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NodebaseInputStream extends InputStream {

    private int handle;

    public NodebaseInputStream(final int handle) {

        this.handle = handle;
    }

    @Override
    public int available() {

        if (endOfFileReached()) {
            return 0;
        }

        int fileSize = Nodebase.nb_file_size(handle);
        int position = Nodebase.nb_file_pos(handle);
        // Example: a file size of 1000 and a position of 400 give 600; a position at or past the
        // size returns 0.
        int remaining = fileSize - position;

        if (remaining <= 0) {

            return 0;
        }

        return remaining;
    }

    private boolean endOfFileReached() {

        return Nodebase.nb_file_eof(handle) == 1;
    }

    @Override
    public void close() {

        Nodebase.nb_file_close(handle);
    }

    @Override
    public void mark(int readlimit) {

        throw new RuntimeException("Not supported");
    }

    @Override
    public boolean markSupported() {

        return false;
    }

    @Override
    public int read() {

        byte[] data = new byte[1];

        int retval = 0;

        // A zero-length chunk is retried, so this returns only a byte or -1.
        do {

            retval = read(data);

        } while (retval == 0);

        if (retval == -1) {

            return retval;
        }

        // The mask maps the byte into 0 to 255, so a 0xFF byte returns 255 rather than being
        // confused with -1 for end of file.
        return data[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) {

        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {

        // Once end of file is reported, this returns -1 without calling nb_file_read. Otherwise
        // the returned count can be smaller than len.
        if (Nodebase.nb_file_eof(handle) != 1) {

            String data = Nodebase.nb_file_read(handle, len);
            int bytes = (int) Nodebase.nb_file_read_bytes(handle);

            hack(data, b, off, bytes);

            return bytes;

        } else {

            return -1;
        }
    }

    @Override
    public void reset() {

        throw new RuntimeException("Not supported");
    }

    @Override
    public long skip(final long n) {

        throw new RuntimeException("Not supported");
    }

    private void hack(String data, byte[] buffer, int off, int bytes) {

        // Nodebase hands over one char per byte, so ISO-8859-1 gives back exactly those bytes.
        byte[] stuff = data.getBytes(StandardCharsets.ISO_8859_1);
        // Only the first bytes entries are copied. data must hold at least that many chars and the
        // buffer must have room from off, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(stuff, 0, buffer, off, bytes);
    }
}
