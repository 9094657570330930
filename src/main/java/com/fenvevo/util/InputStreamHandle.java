package com.fenvevo.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers from a stream.
 */
public class InputStreamHandle {

    /**
     * Reads 8 bytes, big-endian, as DataInputStream.readLong does; EOFException at the end of
     * the stream.
     */
    public static long readLong(InputStream in) throws IOException {
        return new DataInputStream(in).readLong();
    }
}
