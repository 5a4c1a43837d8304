/*
 * Shows one ad from a server response as a banner at the bottom of the layout, in one of three
 * forms: text only, a full-width picture, or an icon beside a title and description. It also
 * reports when the ad is shown, clicked and downloaded. showAd reads the ad's material and draws
 * at once from a cached picture file, or it starts an ImageDownloadTask whose result comes back
 * through onStatusChanged. That callback posts to the handler, which decodes the file, draws it
 * and sends the same show reports that showAd sends. A click clears the banner, tells the
 * listener, and then opens a web dialog or starts an app download, depending on the interaction
 * type.
 */
package com.fenberix.mobads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberix.mobads.BannerAd;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.dialog.AdWebDialog;
import com.fenberix.mobads.download.DownloadEventListener;
import com.fenberix.mobads.download.ImageDownloadTask;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;
import com.fenberix.mobads.protocols.bd.AdsMsg;
import com.fenberix.mobads.protocols.bd.MaterialMeta;
import com.fenberix.mobads.utils.ActivityUtils;
import com.fenberix.mobads.utils.DownloadUtil;
import com.fenberix.mobads.utils.FileUtils;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.utils.SharedPrefs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Banner ad view.
 */
public final class BannerAdView extends RelativeLayout implements View.OnClickListener,DownloadEventListener {

	private static final String TAG = "AdView";
	/**
	 * Static, so every banner instance shares it; each computeBannerHeight call overwrites it.
	 */
	private static int bannerHeight;
	private Context context;
	private AdsShowListener listener;
	private AdsMsg adsMsg;
	/**
	 * Filled from the material's app size on each download click and passed to DownloadUtil.
	 */
	private int appSize;
	private int position;//位置
	private boolean autoDownload;

	private List<Ad> ads;
	private Ad ad;
	private MaterialMeta material;
	private String iconUrl;
	private String imageUrl;
	private String description;
	private String clickUrl;
	private int interactionType;
	private static int TYPE_TEXT=1;
	private static int TYPE_IMAGE=2;
	private static int TYPE_ICON=3;

	private MobadsResponse response;
	private static int sequence;
	private int retryCount;//重试计数
	private static AdWebDialog dialog;
	/**
	 * Its cancelRefresh is called on every click, before the listener hears of it.
	 */
	private BannerAd clickCallback;

	/**
	 * Stores the callbacks and applies the default layout; nothing is drawn until showAd is
	 * called.
	 */
	public BannerAdView(final Context context, AdsShowListener listener,boolean autoDownload,BannerAd iBannerAd) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.autoDownload = autoDownload;
		this.clickCallback=iBannerAd;
		applyDefaultLayout();
	}

	/**
	 * Leaves listener, clickCallback and context unset, which is why onClick checks the first two
	 * for null.
	 */
	private BannerAdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	private void applyDefaultLayout() {
		// Full width, height set by the child the show methods add.
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/** 显示广告
	 * @param response
	 * @param position
	 */
	public void showAd(MobadsResponse response,int position) {
		// Kept for every later show, click and download report for this ad.
		this.position=position;
		// A non-zero result reports the server's message and leaves the current views unchanged.
		if (response.getResult() != 0) {
			listener.onAdFailed(response.getAds_msg());
		}else{
			this.response=response;
			// Only the response's single ad is read, and its material supplies every value that
			// rendering and click handling use.
			ad=response.getAds();
			material=ad.getMaterial_meta();
			iconUrl = material.getIcon_src();
			imageUrl = material.getImage_src();
			description=material.getDescription();
			try {
				// Only the web dialog uses the decoded URL; the download paths read the raw
				// getClick_url. If decoding throws, clickUrl keeps its previous value.
				clickUrl=URLDecoder.decode(material.getClick_url(), "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			interactionType=material.getInteraction_type();

			Bitmap bitmap = null;
			// Creative types: 1 text, 2 image, 3 icon with title and description. Any other value
			// renders nothing and reports nothing.
			switch (material.getCreative_type()) {
			case 1://文字 直接显示
				showTextBanner(material.getTitle(), description);
				break;
			case 2://图片
				// The cache file is md5(imageUrl) under pic_path; the download task writes to the
				// same path and the handler decodes from it.
				String path = FenberixAdsConstants.pic_path+ File.separator+FileUtils.md5(imageUrl);
				try {
					// decodeFile returns null rather than throwing when the file is missing, so a
					// cache miss falls through to the download check.
					bitmap = BitmapFactory.decodeFile(path);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onAdFailed("广告加载失败：BitmapFactory");
				}
				// retryCount caps outstanding downloads at 3. The handler decrements it on the UI
				// thread once per download result, whatever the status.
				if(bitmap==null&&(imageUrl!=null&&imageUrl.length()>0) && retryCount<3){
					try {
						retryCount++;
						new ImageDownloadTask("1", imageUrl, path, BannerAdView.this, 0, TYPE_IMAGE).start();
					} catch (Exception e) {
						listener.onAdFailed("广告加载失败：BitmapFactory");
						e.printStackTrace();
					}
				}
				// With no cached picture and three downloads already outstanding, or with an empty
				// URL, the method returns without drawing or reporting anything.
				if(bitmap!=null){
					showImage(bitmap);
				}else{
					return;// Shown and reported by the handler once the picture arrives.
				}
				break;
			case 3://icon
				// Same cache scheme as the image case, keyed by the icon URL instead.
				String path1 = FenberixAdsConstants.pic_path+ File.separator+FileUtils.md5(iconUrl);
				try {
					bitmap = BitmapFactory.decodeFile(path1);
				} catch (Exception e) {
					listener.onAdFailed("广告加载失败：BitmapFactory");
					e.printStackTrace();
				}
				if(bitmap==null&&(iconUrl!=null&&iconUrl.length()>0) && retryCount<3){
					try {
						retryCount++;
						new ImageDownloadTask("2", iconUrl, path1, BannerAdView.this, 0, TYPE_ICON).start();
					} catch (Exception e) {
						listener.onAdFailed("图片缓存失败");
						e.printStackTrace();
					}
				}
				if(bitmap!=null){
					showImageWithText(bitmap, material.getTitle(), description);
				}else{
					return;// Shown and reported by the handler once the icon arrives.
				}
				break;
			default:
				return;
			}

			// Reached once the ad is on screen. A picture still downloading is shown and reported
			// by the handler.
			listener.onAdPresent();
			if (response != null) {
				AdHttpManager.sendWinNotice(context,material);
				AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(), position);
			}
		}
	}
	/**计算banner条高度
	 * @return
	 */
	private int computeBannerHeight() {
		// Uses one ninth of the width in portrait and one ninth of the height in landscape. For
		// example, a portrait screen 1080 px wide gives 120 px; integer division drops any
		// remainder.
		int screenHeight=ScreenUtils.getScreenHeight(getContext());
		int screenWidth=ScreenUtils.getScreenWidth(getContext());
		if(ScreenUtils.isLandscape(context)){
			bannerHeight=screenHeight/9;
		}else{
			bannerHeight=screenWidth/9;
		}
		return bannerHeight;
	}

	/**计算banner条上显示的文字大小
	 * @param context
	 * @return
	 */
	public static int computeTextSize(Context context) {
		// Picks the size only on an exact pixel match: the width in landscape, the height in
		// portrait. For example, a value of 1080 gives 6, 1440 gives 5, and any size not listed,
		// such as 1920, keeps 8. Callers pass the result through dpToPx before setTextSize.
		int textSize=8;
		int bannerWidth=ScreenUtils.getScreenWidth(context);
		int bannerheight=ScreenUtils.getScreenHeight(context);
		if(ScreenUtils.isLandscape(context)){
			if(bannerWidth==320||bannerWidth==480||bannerWidth==720){
				textSize=8;
			}else if(bannerWidth==1080){
				textSize=6;
			}else if(bannerWidth==1440){
				textSize=5;
			}
		}else{
			if(bannerheight==320||bannerheight==480||bannerheight==720){
				textSize=8;
			}else if(bannerheight==1080){
				textSize=6;
			}else if(bannerheight==1440){
				textSize=5;
			}
		}
		return textSize;
	}
	
	/** 显示文字
	 * @param title
	 * @param description
	 */
	private void showTextBanner(String title, String description) {
		// Each renderer clears this view first, so a new banner replaces the old one instead of
		// stacking on it.
		this.removeAllViews();
		container = new RelativeLayout(getContext());
		// Full width, one banner height tall, pinned to the bottom of this layout.
		RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.setBackgroundColor(-16);
		// Id 98 sends clicks on the banner into the ad-click branch of onClick.
		container.setId(98);
		container.setOnClickListener(this);

		RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.setMargins(20, ScreenUtils.dpToPx(getContext(), 10.0F), 20, ScreenUtils.dpToPx(getContext(), 5.0F));
		TextView adText = new TextView(getContext());
		adText.setSingleLine();
		adText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		adText.setTextSize(ScreenUtils.dpToPx(this.getContext(), computeTextSize(context)));
		adText.setText(title);
		// Id 100 is the anchor for the description's BELOW rule.
		adText.setId(100);
		container.addView(adText,titleParams);

		RelativeLayout.LayoutParams contentParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.BELOW,100);
		contentParams.setMargins(20, ScreenUtils.dpToPx(getContext(), 5.0F), 20, ScreenUtils.dpToPx(getContext(), 5.0F));
		TextView abstract_tv = new TextView(getContext());
		// The description is drawn two units smaller than the title before conversion.
		abstract_tv.setTextSize(ScreenUtils.dpToPx(this.getContext(), computeTextSize(context)-2));
		abstract_tv.setText(description);
		abstract_tv.setSingleLine();
		abstract_tv.setId(102);
		container.addView(abstract_tv,contentParams);

		this.addView(container,containerParams);
		// Each renderer sets the same shared-preferences flag once its banner is on screen.
		SharedPrefs.saveBoolean(getContext(), "banner_handler_isover",true);
	}
	
	/** show images banner.
	 * @param bitmap
	 */
	public void showImage(Bitmap bitmap) {
		this.removeAllViews();
		// The picture is stretched with FIT_XY to full width by one banner height, so its aspect
		// ratio is not kept.
		RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView imageView=new ImageView(getContext());
		imageView.setId(98);
		imageView.setOnClickListener(this);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(imageView,imageParams);
		SharedPrefs.saveBoolean(getContext(), "banner_handler_isover",true);
	}
	
	/**
	 * Holds the layout built by the last text or icon render; each of those renderers replaces it.
	 */
	private RelativeLayout container;
	/** show image+title+content banner.
	 * @param bitmap
	 * @param title
	 * @param description
	 */
	public void showImageWithText(Bitmap bitmap,String title,String description) {
		this.removeAllViews();
		container=new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.setBackgroundColor(-16);
		container.setId(98);
		container.setOnClickListener(this);

		// A square icon whose side equals the banner height, for example 120 by 120 px on a 1080
		// px-wide portrait screen.
		RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(computeBannerHeight(), computeBannerHeight());
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView image = new ImageView(getContext());
		// Id 103 anchors the title and description to the right of the icon.
		image.setId(103);
		image.setImageBitmap(bitmap);
		container.addView(image,imageParams);

		RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF,103);
		titleParams.setMargins(20, ScreenUtils.dpToPx(getContext(), 10.0F), 20, ScreenUtils.dpToPx(getContext(), 5.0F));
		TextView adText = new TextView(getContext());
		adText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		adText.setTextSize(ScreenUtils.dpToPx(this.getContext(), computeTextSize(context)));
		adText.setSingleLine();
		adText.setText(title);
		adText.setId(100);
		container.addView(adText,titleParams);

		RelativeLayout.LayoutParams contentParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.BELOW,100);
		contentParams.addRule(RelativeLayout.RIGHT_OF,103);
		contentParams.setMargins(15, ScreenUtils.dpToPx(getContext(), 5.0F), 15, ScreenUtils.dpToPx(getContext(), 5.0F));
		TextView abstract_tv = new TextView(getContext());
		abstract_tv.setTextSize(ScreenUtils.dpToPx(this.getContext(), computeTextSize(context)-2));
		abstract_tv.setText(description);
		abstract_tv.setSingleLine();
		abstract_tv.setId(102);
		container.addView(abstract_tv,contentParams);

		this.addView(container,containerParams);
		SharedPrefs.saveBoolean(getContext(), "banner_handler_isover",true);
	}

	@Override
	public void onClick(View v) {
		// The banner is removed and the listener gets both onAdClick and onAdDismissed, whatever
		// view was clicked.
		this.removeAllViews();
		if(clickCallback!=null){
			clickCallback.cancelRefresh();
		}
		if(listener!=null){
			listener.onAdClick();
			listener.onAdDismissed();
		}

		switch (v.getId()) {
		case 99:
			Toast.makeText(this.getContext(), "click close", Toast.LENGTH_SHORT).show();
			break;
			case 98:
				// The click is reported only for id 98, before the interaction type is acted on.
				if (response != null) {
					AdHttpManager.reportClick(context, response.getRequest_id(), ad.getAdslot_id(), position);
				}
				switch (interactionType) {
				case 1:
					// With no current Activity, interaction type 1 shows nothing. The dialog is
					// kept in a static field so dismissDialog can close and release it.
					Activity currentActivity=ActivityUtils.getCurrentActivity();
					if(currentActivity!=null){
						dialog = new AdWebDialog(currentActivity,clickUrl,this.listener);
						dialog.show();
					}
					break;
				case 2:
					// When true, the download starts at once; otherwise a confirmation dialog runs
					// the same steps when the user confirms.
					if (autoDownload) {
						try {
							// If the app size is missing or not a number, appSize is 0.
							appSize = Integer.parseInt(material.getApp_size());
						} catch (Exception e) {
							appSize = 0;
							e.printStackTrace();
						}
						String name = material.getTitle();
						String pkName = material.getApp_package();
						// The raw, undecoded click URL serves as the download link.
						String link=material.getClick_url();
						if (response != null) {
							AdHttpManager.reportDownload(context, response.getRequest_id(), ad.getAdslot_id(), position);
						}
						DownloadUtil download=new DownloadUtil(link, name, pkName,appSize,context);
						download.startDownload();
					} else {
						new AlertDialog.Builder(getContext()).setTitle("下载").setMessage("确认下载" + material.getTitle())
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Runs when the user confirms, so it reads the material as it
									// is at that moment.
									appSize = Integer.parseInt(material.getApp_size());
								} catch (Exception e) {
									appSize = 0;
									e.printStackTrace();
								}
								String name = material.getTitle();
								String pkName = material.getApp_package();
								String link=material.getClick_url();
								if (response != null) {
									AdHttpManager.reportDownload(context, response.getRequest_id(), ad.getAdslot_id(), position);
								}
								DownloadUtil download=new DownloadUtil(link, name, pkName,appSize,context);
								download.startDownload();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
					break;
				default:
					break;
			}
			break;
		}
	}

	@Override
	public void onStatusChanged(int status,String value,String path, int defaultPopId) {//图片下载结果回调
		// Runs on whatever thread the download task reports from, and posts to the handler so that
		// drawing happens on the handler's thread. Statuses other than -1 and 1 post nothing, so
		// retryCount is not decremented for them.
		switch (status) {
		case -1:
			// A failed download's file is deleted, so the next showAd finds a cache miss instead
			// of a broken file.
			FileUtils.deleteFile(path);
			Message obtainMessage = handler.obtainMessage(1);
			obtainMessage.obj=path;
			obtainMessage.sendToTarget();
			break;
		case 1:
			Message obtainMessage1 = handler.obtainMessage(0);
			// value is the tag that showAd gave the task: "1" for the image, "2" for the icon.
			obtainMessage1.arg1=Integer.parseInt(value);//1:image  2:icon
			obtainMessage1.obj=path;
			obtainMessage1.sendToTarget();
			break;

		default:
			break;
		}
	}
	@Override
	public void onError() {

	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Decremented for every message, success or failure, which frees a slot for the next
			// showAd download.
			retryCount--;
			switch (msg.what) {
			case 0:
				String path = (String) msg.obj;
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// arg1 1 draws the full-width picture; any other value draws the icon layout
					// with the stored title and description.
					if(msg.arg1==1){
						showImage(bitmap);
					}else{
						showImageWithText(bitmap,material.getTitle(),description);
					}
					listener.onAdPresent();
					if (response != null) {
						AdHttpManager.sendWinNotice(context,material);
						AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(), position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// A failed download reaches the listener with an empty message.
				listener.onAdFailed("");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static, so it closes the last web dialog opened by any banner; clearing the field makes a
	 * second call do nothing.
	 */
	public static void dismissDialog() {
		if(dialog!=null){
			dialog.closeDialog();
			dialog = null;
		}
		
	}
}
