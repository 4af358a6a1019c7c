/*
 * Skips or copies a given number of bytes from one input stream through a reused 4096-byte buffer.
 */
package com.veldetia.eventlink.core.common.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHandler {

    private InputStream in;
    private byte[] buf;

    public StreamHandler(InputStream in) {
        this.buf = new byte[4096];
        this.in = in;
    }

    public void skip(long bytes) throws IOException {
        long skipped = in.skip(bytes);
        // Bytes that skip leaves out are read and dropped until the count or the stream ends;
        // 10000 asked, 2000 skipped reads 4096, then 3904.
        for (long toSkip = bytes - skipped, n; (n = in.read(buf, 0, (int) (toSkip > buf.length ? buf.length : toSkip))) > 0; toSkip -= n);
    }

    public void copy(OutputStream out, long bytes) throws IOException {
        // Copying 5000 reads 4096, 904, then 0, which ends the loop; end of stream ends it early.
        for (int n; (n = in.read(buf, 0, (int) (bytes > buf.length ? buf.length : bytes))) > 0; bytes -= n) {
            out.write(buf, 0, n);
        }
    }
}
