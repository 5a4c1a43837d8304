/*
 * Interface for receiving an ad request's outcome code and response text.
 */
package com.fenberix.mobads.http;

/**
 * 广告请求的回调函数
 *
 */
public interface AdCallback {

	public void onResult(int result, String ads);

}
