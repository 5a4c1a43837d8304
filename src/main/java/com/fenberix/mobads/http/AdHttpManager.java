/*
 * Sends encrypted JSON to the ad server and hands results back. The three ad-request entry points
 * differ only in the slot size they compute from the screen. Each passes through requestAds, which
 * rebuilds parameters via FenberixMobsAdsInit, encrypts the JSON with ServiceCodec, posts it and
 * decrypts the reply before calling the AdCallback. Report methods post a MobadsReportReq the same
 * way, with no callback. All calls share one static AsyncHttpClient, so retry and timeout settings
 * made by one call stay in force for later ones.
 */
package com.fenberix.mobads.http;

import android.content.Context;
import android.content.res.Configuration;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.libs.FenberixMobsAdsInit;
import com.fenberix.mobads.protocols.AuthReq;
import com.fenberix.mobads.protocols.MobadsReportReq;
import com.fenberix.mobads.protocols.MobadsRequest;
import com.fenberix.mobads.protocols.bd.MaterialMeta;
import com.fenberix.mobads.utils.FileUtils;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.utils.ServiceCodec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 与服务器进行广告等相关数据交互 
 *
 */
public class AdHttpManager {

	private static final String TAG = AdHttpManager.class.getSimpleName();
	private static int retryCount = 0;
	private static int lastStatus = -1;
	private static AuthReq authRequest;
	private static int mode = 1;
	/** httpclient */
	private static AsyncHttpClient httpclient = new AsyncHttpClient();
	/**
	 * 发送广告请求
	 */
	private static void requestAds(final Context context, final String requestid, final AdCallback callback,int w,int h,int requestType) {
		// The class lock keeps setup from interleaving with the other senders that reconfigure the
		// shared client. The post is asynchronous, so the lock is released before any reply
		// arrives.
		synchronized (AdHttpManager.class) {
			try {
				// Resets limits that uploadReport may have raised: 3 retries with 15 s between
				// them and a 25000 ms timeout.
				httpclient.setMaxConnections(40);
				httpclient.setMaxRetriesAndTimeout(3,15*1000);
				httpclient.setTimeout(25000);
				// Running init on every request rebuilds the template, so each request gets a new
				// transaction id. Any exception from here on, including OS version parsing,
				// reaches the catch that reports -1.
				FenberixMobsAdsInit.getInstance().init(context,FenberixAdsConstants.APPID);
				String url = AdHttpManager.getRequestUrl();
				MobadsRequest mobsreq = FenberixMobsAdsInit.getInstance().getMobAdsReqParams(requestid,w, h,requestType);
				String json = JsonUtils.toStringJson(mobsreq);
				String encode_json = ServiceCodec.encrypt(json);
				StringEntity entity = new StringEntity(encode_json,"utf-8");
				httpclient.post(context,url,entity,"application/json", new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						String decode_content = null;
						try {
							decode_content = ServiceCodec.decrypt(content);
							// Code 0 carries the decrypted body. If the callback itself throws
							// after decryption, decode_content is already set and no failure
							// callback follows.
							callback.onResult(0, decode_content);
						} catch (Exception e) {
							e.printStackTrace();
							// 内容无法解密：按请求失败回调
							if (decode_content == null) {
								onFailure(statusCode, e, content);
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						try {
							if(content!=null){
								// 失败内容无法解密时照样回调
								try {
									String decode_content = ServiceCodec.decrypt(content);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Code 1 carries the error's localized message, or null when no
							// Throwable was given. The decrypted failure body is not passed on.
							callback.onResult(1, error == null ? null : error.getLocalizedMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (error != null) {
							error.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				// Code -1 means nothing was sent, for example because parameter building or
				// encryption threw.
				callback.onResult(-1, e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Posts an encrypted AuthReq built from the context to the auth endpoint. Replies are
	 * decrypted into a local only and nothing is returned. Unlike the other senders, this runs
	 * without the class lock.
	 */
	public static void uploadAuthInfo(final Context context){
		try {
			authRequest = AuthReq.initAuthReq(context);
			httpclient.setMaxConnections(40);
			httpclient.setMaxRetriesAndTimeout(3,15*1000);
			String json = JsonUtils.toStringJson(authRequest);
			String encode_json = ServiceCodec.encrypt(json);
			StringEntity entity = new StringEntity(encode_json,"utf-8");
			httpclient.post(context,getAuthUrl(),entity,"application/json", new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						content = ServiceCodec.decrypt(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					try {
						content = ServiceCodec.decrypt(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onFailure(statusCode, error, content);
				} 
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 上传广告统计报告到服务器
	 */
	private static void uploadReport(final Context context,
			MobadsReportReq report,int requestType) {
		// A null report is dropped without a call. Otherwise the request type is stamped on before
		// serializing.
		if (report == null)
			return;
		synchronized (AdHttpManager.class) {
			try {
				report.setRequestType(requestType);
				// Raises the shared client to 5 retries, 30 s apart. This persists until another
				// sender sets the limits again.
				httpclient.setMaxRetriesAndTimeout(5, 30*1000);
				String url = getReportUrl();
				String json = JsonUtils.toStringJson(report);
				String encode_json = ServiceCodec.encrypt(json);
				StringEntity entity = new StringEntity(encode_json,"utf-8");
				httpclient.post(context,url,entity,"application/json", new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
					}
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						super.onFailure(statusCode, error, content);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 发送 win notice，失败时重试一次
	 */
	public static void sendWinNotice(final Context context, final MaterialMeta meta) {
		// GETs the ad's win notice URL and stores the body in win.tif under the app files
		// directory. A null meta or URL returns before anything is sent.
		synchronized (AdHttpManager.class) {
			if (meta == null) {
				return;
			}
			final String winNoticeUrl = meta.getWin_notice_url();
			if (winNoticeUrl == null) {
				return;
			}
			long t = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
			// Taken once at call time with minute precision, so failure logs show when the notice
			// was sent, not when it failed.
			final String time = formatter.format(new Date(t));
			try {
				httpclient.setMaxRetriesAndTimeout(5, 30*1000);
				httpclient.setMaxConnections(40);
				httpclient.setMaxRetriesAndTimeout(3,15*1000);
				httpclient.setTimeout(15000);
				httpclient.get(context,winNoticeUrl, new FileAsyncHttpResponseHandler(new File(context.getFilesDir() + "/win.tif")){
					// 每个 win notice 自己的重试标记
					private boolean winNoticeInProgress = true;

					@Override
					public void onSuccess(int statusCode, Header[] headers,File file) {
						super.onSuccess(statusCode, headers,file);
					}
					
					@Override 
					public void onFailure(int statusCode, Throwable error,String content) { 
						// On this handler's first failure, one more GET is sent with a plain
						// handler whose own failures are neither retried nor logged. Clearing the
						// flag stops later failures here from sending again.
						if(winNoticeInProgress){
							//再次请求
							httpclient.get(context,winNoticeUrl, new FileAsyncHttpResponseHandler(new File(context.getFilesDir() + "/win.tif")) {});
							winNoticeInProgress=false;
						}
						// Every failure of this handler is appended to win_error_log, whether or
						// not a retry was sent.
						String log = "出现失败:"+time+" statusCode:"+statusCode+"--"+meta.getWin_notice_url()+"--"+meta.getTitle();
						FileUtils.writeLog("win_error_log",log);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				FileUtils.writeLog("win_error_log","出现异常:"+time+meta.getWin_notice_url()+"--"+meta.getTitle()+e.getMessage());
			}
		}
	}

	@SuppressWarnings("unused")
	private static void doNothing() {

	}

	private static String getRequestUrl() {
		return "http://adserver.example:9010/get";
	}

	private static String getReportUrl() {
		return "http://adserver.example:9010/report";
	}
	
	private static String getAuthUrl() {
		return "http://adserver.example:9010/auth";
	}

	public static void reportClick(Context context,String requestid, String adid,int requestType) {
		MobadsReportReq report = new MobadsReportReq();
		report.setRequestId(requestid);
		report.setAdId(adid);
		// The report methods differ only in this status string. Each builds a fresh report and
		// goes through uploadReport.
		report.setStatus("CLICK");
		uploadReport(context, report,requestType);
	}

	public static void reportShow(Context context,String requestid, String adid,int requestType) {
		MobadsReportReq report = new MobadsReportReq();
		report.setRequestId(requestid);
		report.setAdId(adid);
		report.setStatus("SHOW");
		uploadReport(context, report,requestType);
	}

	public static void reportDownload(Context context,String requestid, String adid,int requestType) {
		MobadsReportReq report = new MobadsReportReq();
		report.setRequestId(requestid);
		report.setAdId(adid);
		report.setStatus("DOWNLOAD");
		uploadReport(context, report,requestType);
	}

	public static void requestAdsDefaultSize(Context context,String requestid, AdCallback callback,int requestType) {
			// Asks for a full-screen slot. The size is only used when custom sizes are enabled;
			// see getMobAdsReqParams.
			requestAds(context, requestid, callback, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context),requestType);
	}
	private static int getAdHeight(Context context){
		// Portrait gets half the height and landscape four fifths. For example, 1920 gives 960 and
		// 1080 gives 864 (4320 / 5), multiplying first so integer division loses less.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ScreenUtils.getScreenHeight(context) /2 ;
		} else {
			return ScreenUtils.getScreenHeight(context) * 4 /5 ;
		}
	}
	
	public static void requestAdsSmall(Context context,String requestid, AdCallback callback,int requestType){
		// One ninth of the screen height, rounded down; for example, 1920 gives 213.
		requestAds(context, requestid, callback, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) /9,requestType);
	}
	
	public static void requestAdsAdaptive(Context context,String requestid, AdCallback callback,int requestType){
		requestAds(context, requestid, callback, ScreenUtils.getScreenWidth(context), getAdHeight(context),requestType);
	}
}
