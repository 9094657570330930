package com.fenvevo.bkrs.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands out exactly length bytes of the wrapped stream, then end of stream, so that a reader over
 * it decodes one LOB and stops there. Reads no further than asked; close closes the wrapped
 * stream.
 */
public class InputStreamForByteToChar extends InputStream {

    private final InputStream in;

    /** bytes still to hand out */
    private int remaining;

    public InputStreamForByteToChar(int length, InputStream in) {
        this.remaining = length;
        this.in = in;
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
