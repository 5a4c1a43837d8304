/*
 * Turns a string into text by running it through Base64.encode twice, once directly and once
 * inside StringCodec.encode; decrypt removes the two layers in reverse order.
 */
package com.fenberix.mobads.utils;

/**
 * 服务编解码器
 * 
 */
public final class ServiceCodec {
	
	/**
	 * 字符串加密
	 */
    public static String encrypt(String value) throws Exception {
        return StringCodec.encode(Base64.encode(value.getBytes()));
    }
    
    /**
     * 字符串解密
     */
    public static String decrypt(String value) throws Exception {
        byte[] data = Base64.decode(StringCodec.decode(value));
        return new String(data);
    }

}
