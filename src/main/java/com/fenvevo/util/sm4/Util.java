package com.fenvevo.util.sm4;

/**
 * 4-byte int codec of the SM4 block-length prefix, big-endian.
 */
public class Util {

    public static byte[] intToBytes(int n) {
        return new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    public static int byteToInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
