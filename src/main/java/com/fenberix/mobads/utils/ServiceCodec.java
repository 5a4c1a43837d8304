package com.fenberix.mobads.utils;

import com.fenberix.mobads.download.service.ByteStringCodec;

/**
 * 服务编解码器
 * 
 */
public final class ServiceCodec {
	
	/**
	 * 字符串加密
	 */
    public static String encrypt(String value) throws Exception {
        return ByteStringCodec.encode(Base64.encode(value.getBytes()));
    }
    
    /**
     * 字符串解密
     */
    public static String decrypt(String value) throws Exception {
        byte[] data = Base64.decode(ByteStringCodec.decode(value));
        return new String(data);
    }

}
