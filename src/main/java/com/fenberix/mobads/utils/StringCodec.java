/*
 * Wraps Base64 for strings: encode turns the string's default-charset bytes into Base64 text, and
 * decode turns that text back into bytes and builds a string with the same default charset, so the
 * pair round-trips when the charset matches.
 */
package com.fenberix.mobads.utils;

/**
 * 字符串编码和解码
 * 
 */
public final class StringCodec {
    
    /**
     * 编码字符串
     */
    public static String encode(String string) throws Exception {
        return Base64.encode(string.getBytes());
    }

    /**
     * 编码字节数组
     */
    private static String encodeBytes(byte[] in_bytes) {
        return Base64.encode(in_bytes);
    }
    
    /**
     * 解码字符串
     */
    public static String decode(String string) throws Exception {
        byte[] decoded_string = decodeBytes(string);
        return new String(decoded_string);
    }

    /**
     * 解码为字节数组
     */
    private static byte[] decodeBytes(String s) {
        return Base64.decode(s);
    }
}
