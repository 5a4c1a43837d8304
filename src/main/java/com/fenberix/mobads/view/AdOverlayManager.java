/*
 * Shows one ad response at a time in one of three overlay window slots and removes it again on a
 * tap, a close button or a timer. The slots are a bottom banner, a centered box and a full-screen
 * view, chosen by the type string "1", "2" or "3". show builds a fresh RelativeLayout for the slot
 * and fills it with buildTextLayout, buildImageView or buildIconLayout according to the creative
 * type. It adds that layout to the WindowManager with one shared LayoutParams, then notifies the
 * listener and reports the show. Images come from a cache file named by the MD5 of their URL; on a
 * miss a download task starts, and onStatusChanged hands the finished path to imageHandler, which
 * fills imageView later. The slot layouts, the WindowManager and the bottom flag are static, so
 * all instances share them and the static remove methods can clear ads from anywhere.
 */
package com.fenberix.mobads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.download.DownloadEventListener;
import com.fenberix.mobads.download.ImageDownloadTask;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;
import com.fenberix.mobads.protocols.bd.MaterialMeta;
import com.fenberix.mobads.utils.ActivityUtils;
import com.fenberix.mobads.utils.DownloadUtil;
import com.fenberix.mobads.utils.FileUtils;
import com.fenberix.mobads.utils.ScreenUtils;

import java.io.File;

/**
 * One instance is the click listener of every view it builds and the download listener of every
 * ImageDownloadTask it starts, so all taps and download results come back here.
 */
public class AdOverlayManager  implements View.OnClickListener,DownloadEventListener{

	/**组件ID*/
	private static final int ID_CENTER_AD = 10000; // 中间
	/**
	 * Each pair is the content ID and the close-button ID of one slot. onClick switches on these
	 * values to decide which slot to remove and whether the tap counts as an ad click, so they
	 * must stay distinct.
	 */
	private static final int ID_CENTER_CLOSE = 10001;
	private static final int ID_BOTTOM_AD = 10002; // 底部
	private static final int ID_BOTTOM_CLOSE = 10003;
	private static final int ID_FULLSCREEN_AD = 10004; // 全屏
	private static final int ID_FULLSCREEN_CLOSE = 10005;

	/**
	 * Codes for the two handlers below; onStatusChanged posts the two image codes and show posts
	 * the auto-dismiss code.
	 */
	private static final int MSG_IMAGE_LOADED = 10006; // 图片加载完毕
	private static final int MSG_IMAGE_FAILED = 10007; // 图片加载失败
	private static final int MSG_AUTO_DISMISS = 10008; // 启动定时器

	private static String TAG = AdOverlayManager.class.getSimpleName();

	/** 广告控件 */
	private ImageView iconImage;
	/**
	 * Holds the image view of the most recent image creative. imageHandler checks this view's tag,
	 * so a download finishing after a newer image ad was built is matched against the newer ad's
	 * URL.
	 */
	private ImageView imageView;
	/**
	 * Static and set again by every constructor, so the static remove methods use whichever
	 * manager was created last.
	 */
	private static WindowManager windowManager;
	/**
	 * Shared by all three slots. Each show branch rewrites gravity, width and height just before
	 * its addView, so a slot is sized by the values set right before it is added.
	 */
	private WindowManager.LayoutParams layoutParams;
	private Context context;
	//当前广告类型
	private String currentAdsType ;
	/** 控件 */
	private static RelativeLayout centerLayout;
	/**
	 * A slot layout is replaced by a new one on each show of that slot, and the remove methods set
	 * it back to null once it has left the window manager.
	 */
	private static RelativeLayout fullScreenLayout;
	private static RelativeLayout bottomLayout;

	/**
	 * Passed unchanged to the show, click and download reports.
	 */
	private int adStyle;
	/**
	 * When false, a tap on an app-download ad is reported as a click but starts no download.
	 */
	private boolean allowDownload;
	/**
	 * True only after the bottom layout has been added to the window manager; removeBottomAd
	 * relies on this flag rather than on the view's parent.
	 */
	private static boolean bottomAdAdded=false;

	/**
	 * Overwritten by every show, so callbacks for an ad that is still visible go to the listener
	 * of the latest show.
	 */
	private AdsShowListener adsShowListener;

	/**
	 * Set when the full-screen ad body is tapped and cleared by each full-screen show; the timer
	 * skips removal while it is set.
	 */
	private boolean dismissed = false;

	// 定时消失handler
	private Handler autoDismissHandler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			// Fires 5000 ms after a full-screen show. show clears pending messages first, so a
			// timer left over from an earlier full-screen ad cannot close a newer one.
			switch(msg.what){
				case MSG_AUTO_DISMISS:
					if(!dismissed){
						removeFullScreenAd();
					}
					break;
				default:
					break;
			}
		}

	};

	// 图片异步加载完毕
	private Handler imageHandler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_IMAGE_LOADED:
					// The cache path written by the download task, as passed in by
					// onStatusChanged.
					String imagePath = (String)msg.obj;
					try {
						// decodeFile returns null for an unreadable file, which leaves the view
						// empty. Only the picture of the ad in imageView goes there, not an icon
						// or another slot's image.
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						// The expected path is built the same way as in loadOrDownloadBitmap, the
						// MD5 of the image URL under pic_path. A path that does not match, such as
						// an icon download, is ignored; any exception from the tag cast or the
						// lookup is only logged.
						if(null != imageView && imagePath.equals(FenberixAdsConstants.pic_path + File.separator
								+ FileUtils.md5(((MobadsResponse) imageView.getTag()).getAds().getMaterial_meta().getImage_src()))){
							imageView.setImageBitmap(bitmap);
							// currentAdsType holds the slot type while an image creative waits for
							// its picture and goes back to empty once the picture is applied.
							currentAdsType = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A failed download changes nothing here; the image view stays empty.
				case MSG_IMAGE_FAILED:
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 显示广告
	 */
	public final void show(final String type, final AdsShowListener adsShowListener, final boolean allowDownload, final int adStyle, final MobadsResponse response) {
		// Locks on the class rather than the instance because the slot layouts and the window
		// manager are static and shared by all instances.
		synchronized (AdOverlayManager.class) {
			// A null or empty type does nothing, not even a listener callback.
			if (!TextUtils.isEmpty(type)) {
				// Set once a slot's view is really added to the window manager.
				boolean shown = false;
				// Stored for the later click, which reads allowDownload and adStyle from these
				// fields rather than from the response.
				this.allowDownload = allowDownload;
				this.adStyle = adStyle;
				this.adsShowListener = adsShowListener;
				if (type.equals("1")) {
						removeBottomAd();//为了解决上一个新广告显示前刷新底部广告（先移除底部广告，再showBottom 就达到替换底部广告的问题）
						// Bottom banner: full width, with its height from getBannerHeight.
						layoutParams.gravity = Gravity.BOTTOM;
						layoutParams.width = LayoutParams.MATCH_PARENT;
						layoutParams.height = getBannerHeight();
						// Empties the previous bottom layout before the field is pointed at a new
						// one.
						if (null != bottomLayout && null != windowManager) {
							bottomLayout.removeAllViews();
						}
						bottomLayout = new RelativeLayout(context);
						Ad ad = response.getAds();
						Bitmap bitmap = null;
						ViewGroup view = null;
						MaterialMeta materialMeta = ad.getMaterial_meta();
						// Creative type 1 is text, 2 is an image and 3 is an icon with text. Any
						// other value leaves view null, so nothing is added and shown stays false,
						// but onAdReady is still called.
						switch (materialMeta.getCreative_type()) {
						case 1:// 文字
							view = buildTextLayout(response, "1");
							break;
						case 2:// 图片
							currentAdsType = "1";
							// On a cache miss this returns null and starts a download, so the
							// image view is added empty and filled later by imageHandler.
							bitmap = loadOrDownloadBitmap(materialMeta.getImage_src());
							view = buildImageView(response, "1", bitmap);
							break;
						case 3:// 图文
							String icon_src = materialMeta.getIcon_src();
							// Icon path: on a cache miss it starts the download, blocks this
							// thread for one second while holding the class lock, then reads the
							// cache again. If the file is still missing, the icon slot is built
							// with no picture.
							bitmap = loadCachedBitmap(icon_src);
							if (null != bitmap) {
								view = buildIconLayout(response, "1", bitmap);
							} else {
								loadOrDownloadBitmap(icon_src);
								sleepOneSecond();
								bitmap = loadCachedBitmap(icon_src);
								view = buildIconLayout(response, "1", bitmap);
							}
							break;
						default:
							break;
						}
				 
						// Called before addView, whether or not a view was built.
						adsShowListener.onAdReady();
				 
						if (null != view) {
							// Adds the slot layout itself, because every build method returns the
							// slot container, not the inner view.
							windowManager.addView(view, layoutParams);
							bottomAdAdded=true;
							shown = true;
						}
				 
				}
				// 2 中间
				else if (type.equals("2")) {
					// Removes any center ad already on screen before centerLayout is replaced,
					// since afterwards the old layout can no longer be reached.
					removeCenterAd();
					centerLayout = new RelativeLayout(context);
					layoutParams.gravity = Gravity.CENTER;
					// Full width in portrait; in landscape the width is set to the value of
					// ScreenUtils.getScreenHeight.
					layoutParams.width = ScreenUtils.isPortrait(context) ? LayoutParams.MATCH_PARENT : ScreenUtils.getScreenHeight(context);
					// computeHeight("2") gives half the screen height in portrait and three
					// quarters of it in landscape.
					layoutParams.height=computeHeight("2");
					Ad ad = response.getAds();
					Bitmap bitmap = null;

					String url = null;
					ViewGroup view = null;
					MaterialMeta materialMeta = ad.getMaterial_meta();
					switch (materialMeta.getCreative_type()) {
					case 1: // 文本
						view = buildTextLayout(response, "2");
						break;
					case 2: // 图片
						currentAdsType= "2";
						 
					 
						bitmap = loadOrDownloadBitmap(materialMeta.getImage_src());
						view = buildImageView(response, "2", bitmap);
						break;
					case 3: // 图文
						url = materialMeta.getIcon_src();
						bitmap = loadCachedBitmap(url);
						if (null != bitmap) {
							view = buildIconLayout(response, "2", bitmap);
						} else {
							loadOrDownloadBitmap(url);
							sleepOneSecond();
							bitmap = loadCachedBitmap(url);
							view = buildIconLayout(response, "2", bitmap);
						}
						break;
					default:
						break;
					}
					// 添加一个关闭按钮
					ImageButton closeButton = new ImageButton(context);
					closeButton.setOnClickListener(this);
					closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					closeButton.setBackgroundColor(Color.TRANSPARENT);
					RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					if(type.equals("2")){
						closeButton.setId(ID_CENTER_CLOSE);
						centerLayout.addView(closeButton, buttonParams);
					}else if(type.equals("3")){
						closeButton.setId(ID_FULLSCREEN_CLOSE);
						fullScreenLayout.addView(closeButton, buttonParams);
					}else if(type.equals("1")){
						closeButton.setId(ID_BOTTOM_CLOSE);
						bottomLayout.addView(closeButton, buttonParams);
					}
					adsShowListener.onAdReady();
					if (null != view) {
						windowManager.addView(view, layoutParams);
						shown = true;
					}
				}
				// 3 全屏
				else if (type.equals("3")) {
					// Takes off any full-screen ad still showing and cancels its timer, and resets
					// dismissed so the new timer can act.
					removeFullScreenAd();
					autoDismissHandler.removeMessages(MSG_AUTO_DISMISS); // 定时关闭
					dismissed = false;
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.width = LayoutParams.MATCH_PARENT;
					layoutParams.height = LayoutParams.MATCH_PARENT;
					fullScreenLayout = new RelativeLayout(context);
					Ad ad = response.getAds();
					Bitmap bitmap = null;
					String url = null;
					ViewGroup view = null;
					MaterialMeta materialMeta = ad.getMaterial_meta();
					switch (materialMeta.getCreative_type()) {
					case 1: // 文本
						view = buildTextLayout(response, "3");
						break;
					case 2: // 图片
						currentAdsType = "3";
						bitmap = loadOrDownloadBitmap(materialMeta.getImage_src());
						view = buildImageView(response, "3", bitmap);
						break;
					case 3: // 图文
						url = materialMeta.getIcon_src();
						bitmap = loadCachedBitmap(url);
						if (null != bitmap) {
							view = buildIconLayout(response, "3", bitmap);
						} else {
							loadOrDownloadBitmap(url);
							sleepOneSecond();
							bitmap = loadCachedBitmap(url);
							view = buildIconLayout(response, "3", bitmap);
						}
						break;
					default:
						break;
					}
		
					adsShowListener.onAdReady();
					if (null != view) {
						windowManager.addView(view, layoutParams);
						shown = true;
					}
					// Scheduled even when no view was added; the handler's removeFullScreenAd then
					// finds nothing to remove.
					autoDismissHandler.sendEmptyMessageDelayed(MSG_AUTO_DISMISS, 5000);
				}
				// The win notice and show report are sent once per show, only when a view was added.
				if (shown) {
					adsShowListener.onAdPresent();
					if (null != response) {
						// 上报show
						AdHttpManager.sendWinNotice(context, response.getAds().getMaterial_meta());
						AdHttpManager.reportShow(context, response.getRequest_id(), response.getAds().getAdslot_id(), adStyle);
					}
				}
			}
		}
	}

	 
	/**
	 * Keeps the given context for building views. The WindowManager comes from the application
	 * context and is written to the static field, replacing any earlier instance's value.
	 */
	public AdOverlayManager(Context context) {
		super();
		this.context = context;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// A system alert window is drawn above other applications and needs the system overlay
		// permission to be added.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable, so key input keeps going to the focused window underneath the overlay.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.format = PixelFormat.RGBA_8888;
	}

	/**
	 * 底部
	 * 
	 * @param response
	 */
	private void showBottom(MobadsResponse response) {
		 // Builds and adds the bottom banner the same way as the type "1" branch of show, but it
		 // does not remove an earlier bottom ad first and sends no show report.
		 layoutParams.gravity = Gravity.BOTTOM;
		 layoutParams.width = LayoutParams.MATCH_PARENT;
		 layoutParams.height = getBannerHeight();
		 if(null != bottomLayout && null != windowManager){
		 bottomLayout.removeAllViews();
		 }
		 bottomLayout = new RelativeLayout(context);
		 Ad ad = response.getAds();
		 Bitmap bitmap = null;
		 String url = null;
		 ViewGroup view = null;
		 MaterialMeta materialMeta = ad.getMaterial_meta();
		 switch (materialMeta.getCreative_type()) {
		 case 1:// 文字
		 view = buildTextLayout(response,"1");
		 break;
		 case 2:// 图片
			currentAdsType = "1";
		 bitmap =  loadOrDownloadBitmap(materialMeta.getImage_src());
		 view = buildImageView(response,"1",bitmap);
		 break;
		 case 3:// 图文
		 url = materialMeta.getIcon_src();
		 bitmap = loadCachedBitmap(url);
		

		if (null != bitmap) {
					view = buildIconLayout(response, "1", bitmap);
				} else {
					loadOrDownloadBitmap(url);
					sleepOneSecond();
					bitmap = loadCachedBitmap(url);
					view = buildIconLayout(response, "1", bitmap);
				}

		 break;
		 default:
		 break;
		 }
		 
		 adsShowListener.onAdReady();
		 
		 if (null != view) {
		 windowManager.addView(view, layoutParams);
		 bottomAdAdded=true;
		 }

	}
 
	/**
	 * 加载缓存的图片
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap loadCachedBitmap(String url) {
		// Only reads the cache. A missing file makes decodeFile return null without an exception,
		// so the listener hears nothing and the caller simply gets null.
		String fileName = FileUtils.md5(url);
		String filePath = FenberixAdsConstants.pic_path + File.separator + fileName;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			adsShowListener.onAdFailed("图片失败：BitmapFactory");
		}
		return bitmap;
	}

	/**
	 * 检查缓存，若存在则直接返回，否则开启下载线程
	 * 
	 * @param url
	 */
	private Bitmap loadOrDownloadBitmap(String url) {
		// Same cache lookup as loadCachedBitmap, with a download started on a miss.
		String fileName = FileUtils.md5(url);
		String filePath = FenberixAdsConstants.pic_path + File.separator + fileName;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			adsShowListener.onAdFailed("图片失败：BitmapFactory");
		}

		// A download starts only on a cache miss with a non-empty URL. The method returns null in
		// either case, so the caller always builds its view without the picture first.
		if (bitmap == null && !TextUtils.isEmpty(url)) {
			try {
				//开始下载图片image
				ImageDownloadTask task = new ImageDownloadTask("", url, filePath, this, 0, 0);
				task.start();

			} catch (Exception e) {
				e.printStackTrace();
				adsShowListener.onAdFailed("图片缓存失败");
			}
		}
		return bitmap;
	}

	/**
	 * 全屏
	 * 
	 * @param response
	 */
	private void showFullScreen(MobadsResponse response) {
		// Full-screen build as in the type "3" branch of show, but without removing the old ad,
		// without the timer and without reports.
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		fullScreenLayout = new RelativeLayout(context);
		Ad ad  = response.getAds();
		
		Bitmap bitmap = null;
		String url = null;
		ViewGroup view = null;
		
		MaterialMeta materialMeta = ad.getMaterial_meta();
		switch (materialMeta.getCreative_type()) {
		case 1://文本
			view = buildTextLayout(response,"3");
			break;
		case 2://图片
			currentAdsType = "3";
			bitmap =  loadOrDownloadBitmap(materialMeta.getImage_src());
			view = buildImageView(response, "3", bitmap);
			break;
		case 3://图文
			url = materialMeta.getIcon_src();
			bitmap = loadCachedBitmap(url);
			if(null != bitmap){
				view = buildIconLayout(response, "3", bitmap);
			}else{
				loadOrDownloadBitmap(url);
				sleepOneSecond();
				bitmap = loadCachedBitmap(url);
				view = buildIconLayout(response, "3", bitmap);
			}
			break;
		default:
			break;
		}

		adsShowListener.onAdReady();
		if (null != view) {
			windowManager.addView(view, layoutParams);
		}
	}

	/**
	 * 中间
	 * 
	 * @param response
	 */
	private void showCenter(MobadsResponse response) {
		// Center build as in the type "2" branch of show, with addCloseButton instead of the
		// inline button code and without first removing the old center ad.
		centerLayout = new RelativeLayout(context);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = ScreenUtils.isPortrait(context) ? LayoutParams.MATCH_PARENT : ScreenUtils.getScreenHeight(context);

		layoutParams.height=computeHeight("2");
		
		Ad ad = response.getAds();
		
		Bitmap bitmap =null;
		
		String url = null;
		ViewGroup view = null;
		MaterialMeta materialMeta = ad.getMaterial_meta();
		
		
		switch (materialMeta.getCreative_type()) {
		case 1: // 文本
			view = buildTextLayout(response,"2");
			break;
		case 2: // 图片
			currentAdsType = "2";
			bitmap = loadOrDownloadBitmap(materialMeta.getImage_src());
			view = buildImageView(response,"2",bitmap);
			break;
		case 3: // 图文
			url = materialMeta.getIcon_src();
			bitmap = loadCachedBitmap(url);
			if(null != bitmap){
				view = buildIconLayout(response, "2", bitmap);
			}else{
				loadOrDownloadBitmap(url);
				sleepOneSecond();
				bitmap = loadCachedBitmap(url);
				view = buildIconLayout(response, "2", bitmap);
			}
			break;
		default:
			break;
		}
		// 添加一个关闭按钮
		addCloseButton("2");
		adsShowListener.onAdReady();
		if (null != view) {
				windowManager.addView(view, layoutParams);
				
		}
	}
	/**
	 * Blocks the calling thread for 1000 ms; an interrupt ends the wait early and is only logged.
	 */
	private static void sleepOneSecond() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs the chosen slot's layout to be non-null. A value other than "1", "2" or "3" creates
	 * the button but attaches it nowhere.
	 */
	private void addCloseButton(String gravity) {
		ImageButton closeButton = new ImageButton(context);
		closeButton.setOnClickListener(this);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (gravity.equals("2")) {
			closeButton.setId(ID_CENTER_CLOSE);
			centerLayout.addView(closeButton, buttonParams);
		} else if (gravity.equals("3")) {
			closeButton.setId(ID_FULLSCREEN_CLOSE);
			fullScreenLayout.addView(closeButton, buttonParams);
		} else if (gravity.equals("1")) {
			closeButton.setId(ID_BOTTOM_CLOSE);
			bottomLayout.addView(closeButton, buttonParams);
		}
	}

	/**
	 * 图文
	 * 
	 * @param response
	 * @param gravity
	 * @param bitmap
	 * @return
	 */
	private ViewGroup buildIconLayout(MobadsResponse response, String gravity, Bitmap bitmap) {
		// The ids 110, 103, 100 and 102 given to the inner views are the anchors for the BELOW and
		// RIGHT_OF rules below, so changing one means changing the rules that name it.
		Ad ad  = response.getAds();
		MaterialMeta materialMeta = ad.getMaterial_meta();
		final String mTitle = materialMeta.getTitle();
		final String mDesc = materialMeta.getDescription();


		RelativeLayout layout = new RelativeLayout(context);

		// This local variable hides the window LayoutParams field; in this method it is the child
		// params used when adding to the slot layout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setBackgroundColor(0xfffffff0);
		layout.setOnClickListener(this);
		layout.setTag(response);
		LinearLayout titleLayout =new LinearLayout(context);
		// Title row: 120 dp high, with a 100 dp wide icon padded inside it and the title filling
		// the rest.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 120));
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setId(110);
		layout.addView(titleLayout);
		LinearLayout.LayoutParams iconImageParam = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 100), LayoutParams.MATCH_PARENT);
		// The iconImage field is replaced on each call and keeps only the latest icon view.
		iconImage = new ImageView(context);
		iconImage.setPadding(ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 20),  ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 20));
		iconImage.setId(103);
		iconImageParam.gravity=Gravity.CENTER_VERTICAL;
		iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		if (null != bitmap) {
			iconImage.setImageBitmap(bitmap);
		}
		titleLayout.addView(iconImage, iconImageParam);

		LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParam.setMargins(ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 10));

		TextView titleTextView = new TextView(context);
		titleLayoutParam.gravity=Gravity.CENTER_VERTICAL;
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleTextView.setTextSize(ScreenUtils.dpToPx(context, 8));
		titleTextView.setText(mTitle);
		titleTextView.setId(100);
		titleLayout.addView(titleTextView, titleLayoutParam);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Puts the description under the title row by the row's id, 110.
		descParams.addRule(RelativeLayout.BELOW,110);
		descParams.setMargins(45, 45, 45, 45);
		TextView descTextView = new TextView(context);
		descTextView.setTextSize(ScreenUtils.dpToPx(context, 6));
		descTextView.setText(mDesc);
		descTextView.setId(102);
		layout.addView(descTextView, descParams);

		RelativeLayout.LayoutParams layoutParams_bt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_bt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_bt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams_bt.setMargins(45, 15, 45, ScreenUtils.dpToPx(context, 15));
		Button button_bt = new Button(context);
		// Not clickable, so it does not take the tap; the touch falls through to the card, whose
		// listener handles it as an ad click.
		button_bt.setClickable(false); //是否可点击
		button_bt.setText("关注详情");
		button_bt.setBackgroundColor(0xff00fa9a);
		layout.addView(button_bt, layoutParams_bt);

		ViewGroup view = null;
		if (gravity.equals("2")) {
			
			centerLayout.removeAllViews();
			layout.setId(ID_CENTER_AD);
			centerLayout.addView(layout, layoutParams);
			view = centerLayout;
			
		} else if (gravity.equals("3")) {
			
			fullScreenLayout.removeAllViews();
			layout.setId(ID_FULLSCREEN_AD);
			fullScreenLayout.addView(layout, layoutParams);
			view = fullScreenLayout;
			
		} else if (gravity.equals("1")) {
			// The bottom slot gets a compact row: a square icon as tall as the banner on the left,
			// and single-line title and description to its right. This row carries the click
			// listener, the response tag and ID_BOTTOM_AD.
			bottomLayout.removeAllViews();

			RelativeLayout mRelativeLayout=new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams_mRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getBannerHeight());
			layoutParams_mRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mRelativeLayout.setBackgroundColor(0xfffffff0);
			mRelativeLayout.setId(ID_BOTTOM_AD);
			mRelativeLayout.setOnClickListener(this);
			mRelativeLayout.setTag(response);

			RelativeLayout.LayoutParams layoutParams_mIcon = new RelativeLayout.LayoutParams(getBannerHeight(), getBannerHeight());
			layoutParams_mIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ImageView mIconImageView=new ImageView(context);
			mIconImageView.setId(103);
			if (null != bitmap) {
				mIconImageView.setImageBitmap(bitmap);
			}
			mRelativeLayout.addView(mIconImageView, layoutParams_mIcon);

			RelativeLayout.LayoutParams layoutParams_titleTv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams_titleTv.addRule(RelativeLayout.RIGHT_OF,103);
			layoutParams_titleTv.setMargins(20, ScreenUtils.dpToPx(context, 10),  20, ScreenUtils.dpToPx(context, 5));
			TextView mTitleTv=new TextView(context);
			mTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Title size comes from BannerAdView.computeTextSize, and the description below uses
			// that value minus 2.
			mTitleTv.setTextSize(ScreenUtils.dpToPx(context, BannerAdView.computeTextSize(context)));
			mTitleTv.setSingleLine();
			mTitleTv.setText(mTitle);
			mTitleTv.setId(100);
			mRelativeLayout.addView(mTitleTv, layoutParams_titleTv);

			RelativeLayout.LayoutParams layoutParams_desc = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams_desc.addRule(RelativeLayout.BELOW,100);
			layoutParams_desc.addRule(RelativeLayout.RIGHT_OF,103);
			layoutParams_desc.setMargins(15, ScreenUtils.dpToPx(context, 5), 15, ScreenUtils.dpToPx(context, 5));
			TextView mDescTv=new TextView(context);
			mDescTv.setTextSize(ScreenUtils.dpToPx(context, BannerAdView.computeTextSize(context)-2));
			mDescTv.setText(mDesc);
			mDescTv.setSingleLine();
			mDescTv.setId(102);
			mRelativeLayout.addView(mDescTv, layoutParams_desc);
			// Uses the local MATCH_PARENT child params from the top of this method, not the window
			// params.
			bottomLayout.addView(mRelativeLayout, layoutParams);
			view = bottomLayout;
		}
		return view;
	}

	/**
	 * 构建ImageView 点击时直接关闭广告、跳转
	 * 
	 * @param response
	 * @param gravity
	 * @param bitmap
	 * @return
	 */
	private ViewGroup buildImageView(MobadsResponse response, String gravity, Bitmap bitmap) {
		// Replaces the imageView field. Its tag lets onClick find the response and lets
		// imageHandler check the downloaded path against the ad's image URL.
		imageView = new ImageView(context);
		imageView.setOnClickListener(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setTag(response);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		}

		ViewGroup view = null;
		if (gravity.equals("2")) {
			centerLayout.removeAllViews();
			imageView.setId(ID_CENTER_AD);
			centerLayout.addView(imageView, layoutParams);
			view = centerLayout;
		} else if (gravity.equals("3")) {
			fullScreenLayout.removeAllViews();
			imageView.setId(ID_FULLSCREEN_AD);
			fullScreenLayout.addView(imageView, layoutParams);
			view = fullScreenLayout;
		} else if (gravity.equals("1")) {
			bottomLayout.removeAllViews();
			imageView.setId(ID_BOTTOM_AD);
			bottomLayout.addView(imageView, layoutParams);
			view = bottomLayout;
		}
		return view;
	}

	/**
	 * Text creative. Only the center and full-screen slots get the decorative button. The bottom
	 * slot uses single-line text sized by BannerAdView.computeTextSize, with the description 2 units smaller.
	 */
	private ViewGroup buildTextLayout(MobadsResponse response, String gravity) {
		Ad ad  = response.getAds();
		MaterialMeta materialMeta = ad.getMaterial_meta();
		final String desc = materialMeta.getDescription();

		final String title = materialMeta.getTitle();
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layout.setBackgroundColor(0xfffffff0);
		layout.setOnClickListener(this);
		layout.setTag(response);

		RelativeLayout.LayoutParams layoutParams_tv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams_tv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView titleTv = new TextView(context);
		titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleTv.setTextColor(Color.BLACK);
		titleTv.setText(title);
		titleTv.setId(100);
		layout.addView(titleTv, layoutParams_tv);

		RelativeLayout.LayoutParams layoutParams_desc = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams_desc.addRule(RelativeLayout.BELOW,100);
		TextView descTv = new TextView(context);
		descTv.setTextColor(Color.BLACK);
		descTv.setText(desc);
		descTv.setId(102);
		layout.addView(descTv, layoutParams_desc);

		RelativeLayout.LayoutParams layoutParams_bt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_bt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_bt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams_bt.setMargins(45, 15, 45, ScreenUtils.dpToPx(context, 15));
		Button button_bt = new Button(context);
		button_bt.setClickable(false);
		button_bt.setText("关注详情");
		button_bt.setBackgroundColor(0xff00fa9a);
		ViewGroup view = null;
		if (gravity.equals("2")) {
			centerLayout.removeAllViews();
			layout.setId(ID_CENTER_AD);
			// These margins and sizes are set after the views were added. Each view keeps the same
			// LayoutParams object, so the new values take effect at the next layout pass.
			layoutParams_desc.setMargins(45, 15, 45, 15);
			titleTv.setTextSize(ScreenUtils.dpToPx(context, 8));
			layoutParams_tv.setMargins(45, ScreenUtils.dpToPx(context, 20), 45, ScreenUtils.dpToPx(context, 20));
			descTv.setTextSize(ScreenUtils.dpToPx(context, 6));
			layout.addView(button_bt,layoutParams_bt);
			centerLayout.addView(layout, layoutParams);
			view = centerLayout;
		} else if (gravity.equals("3")) {
			fullScreenLayout.removeAllViews();
			layout.setId(ID_FULLSCREEN_AD);
			layoutParams_desc.setMargins(45, 15, 45, 15);
			titleTv.setTextSize(ScreenUtils.dpToPx(context, 8));
			layoutParams_tv.setMargins(45, ScreenUtils.dpToPx(context, 20), 45, ScreenUtils.dpToPx(context, 20));
			descTv.setTextSize(ScreenUtils.dpToPx(context, 6));
			layout.addView(button_bt,layoutParams_bt);
			fullScreenLayout.addView(layout, layoutParams);
			view = fullScreenLayout;
		} else if (gravity.equals("1")) {
			bottomLayout.removeAllViews();
			layout.setId(ID_BOTTOM_AD);
			layoutParams_tv.setMargins(20, ScreenUtils.dpToPx(context, 10),  20, ScreenUtils.dpToPx(context, 5));
			titleTv.setTextSize(ScreenUtils.dpToPx(context, BannerAdView.computeTextSize(context)));
			titleTv.setSingleLine();
			layoutParams_desc.setMargins(20, ScreenUtils.dpToPx(context, 5),  20, ScreenUtils.dpToPx(context, 5));
			descTv.setSingleLine();
			descTv.setTextSize(ScreenUtils.dpToPx(context, BannerAdView.computeTextSize(context)-2));
			bottomLayout.addView(layout, layoutParams);
			view = bottomLayout;
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// Close buttons carry no tag, so response is null for them. It is passed on only for the
		// ad-body ids, whose views all have the response as their tag.
		MobadsResponse response = (MobadsResponse) view.getTag();

		if (adsShowListener != null) {
			// Called for every tap handled here, close buttons included, and before the slot is
			// removed.
			adsShowListener.onAdDismissed();
		}
		switch (view.getId()) {
			case ID_CENTER_AD:

				removeCenterAd();
				handleClick(response);
				break;
			case ID_CENTER_CLOSE:

				removeCenterAd();

				break;
			case ID_BOTTOM_AD:

				removeBottomAd();
				handleClick(response);
				break;
			case ID_BOTTOM_CLOSE:

				removeBottomAd();
				break;
			case ID_FULLSCREEN_AD:

				// Setting dismissed keeps the pending timer from acting on this ad.
				dismissed = true;
				removeFullScreenAd();
				handleClick(response);
				break;
			case ID_FULLSCREEN_CLOSE:

				// The close button does not cancel the timer; when it fires, fullScreenLayout is
				// already null and removeFullScreenAd does nothing.
				removeFullScreenAd();
				break;
			default:
				break;
		}
	}

	/**
	 * Always notifies onAdClick, then does the rest only when both context and response are
	 * present. It reports the click, and then interaction type 1 opens the click URL while type 2
	 * downloads the app. Other types get only the report.
	 */
	private void handleClick(MobadsResponse response) {

		if (adsShowListener != null) {
			adsShowListener.onAdClick();
		}
		if (null != context) {
			if (null != response) {
				Ad ad = response.getAds();
				AdHttpManager.reportClick(context, response.getRequest_id(), response.getAds().getAdslot_id(), adStyle);
				MaterialMeta material_meta = ad.getMaterial_meta();
				int interactionType = material_meta.getInteraction_type();
				if (interactionType == 1) {
					String targetUrl = material_meta.getClick_url();
					if (!TextUtils.isEmpty(targetUrl)) {
						ActivityUtils.startUrlView(context, targetUrl);
					}
				} else if (interactionType == 2) {
					// An empty or unparsable app size leaves 0, so the download still starts.
					int appSize = 0;
					String as = material_meta.getApp_size();
					if (!TextUtils.isEmpty(as)) {
						try {
							appSize = Integer.parseInt(as);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String title = material_meta.getTitle();
					String pkg = material_meta.getApp_package();
					// A missing package name is passed on as an empty string.
					if (TextUtils.isEmpty(pkg)) {
						pkg = "";
					}
					String appUrl = material_meta.getClick_url();
					// Needs both a click URL and allowDownload from the latest show; the download
					// report is sent just before the download starts.
					if (!TextUtils.isEmpty(appUrl) && allowDownload) {
						AdHttpManager.reportDownload(context, response.getRequest_id(), ad.getAdslot_id(), adStyle);
						DownloadUtil downloadUtil = new DownloadUtil(appUrl, title, pkg, appSize, context);
						downloadUtil.startDownload();
					}
				}
			}
		}
	}

	/**
	 * One ninth of the screen height in portrait and of the screen width otherwise, using integer
	 * division: a portrait screen 1920 pixels tall gives 1920 / 9 = 213.
	 */
	private int getBannerHeight(){
		int screenHeight = ScreenUtils.getScreenHeight(context);
		int screenWidth = ScreenUtils.getScreenWidth(context);
		int bannerHeight ;

		if(ScreenUtils.isPortrait(context)){
			bannerHeight = screenHeight / 9;
		}else{
			bannerHeight = screenWidth / 9;
		}
		return bannerHeight;
	}

	/**
	 * Gives a height only for the center slot "2"; any other value returns 0. For example,
	 * portrait with a screen height of 1920 gives 960, and landscape with 1080 gives 1080 * 3 / 4
	 * = 810. Multiplying before dividing keeps the fraction exact for multiples of 4.
	 */
	private int computeHeight(String gravity) {
		int height = 0;
		if (ScreenUtils.isPortrait(context)) {
			if (gravity.equals("1")) {
			} else if (gravity.equals("2")) {
				height = ScreenUtils.getScreenHeight(context) / 2;
			}
		} else {
			if (gravity.equals("1")) {
			} else if (gravity.equals("2")) {
				height = ScreenUtils.getScreenHeight(context) * 3 / 4;
			}
		}
		return height;

	 
	}

	/**
	 * removeViewImmediate detaches the view synchronously. Nulling the field makes repeated calls
	 * no-ops. A layout that never reached the window manager has no parent and is left alone,
	 * since removeViewImmediate would throw IllegalArgumentException for it.
	 */
	private static void removeCenterAd() {
		if (null != windowManager && null != centerLayout && null != centerLayout.getParent()) {
			windowManager.removeViewImmediate(centerLayout);
			centerLayout = null;
		}
	}

	/**
	 * Removes only when bottomAdAdded is set. A bottom layout that was built but never added is
	 * kept, and a later show replaces it.
	 */
	private static void removeBottomAd() {
		if (null != windowManager && null != bottomLayout) {
			if(bottomAdAdded){
			// The children are detached before the layout itself leaves the window manager.
			bottomLayout.removeAllViews();
			windowManager.removeViewImmediate(bottomLayout);
			bottomLayout = null;
			bottomAdAdded=false;
			}
		}
	}

	/**
	 * Public and static, so code without an instance can clear the full-screen ad; the
	 * auto-dismiss timer uses it too.
	 */
	public static void removeFullScreenAd() {
		if (null != windowManager && null != fullScreenLayout && null != fullScreenLayout.getParent()) {
			windowManager.removeViewImmediate(fullScreenLayout);
			fullScreenLayout = null;
		}
	}

	/**
	 * Clears all three slots in turn, each skipping silently if it has nothing to remove.
	 */
	public static void dismissAll(){
		removeBottomAd();
		removeCenterAd();
		removeFullScreenAd();
		// Resets the flag even when removeBottomAd found no layout to remove.
		bottomAdAdded=false;
	}


	/**
	 * 下载事件监听
	 */
	@Override
	public final void onError() {
	}

	/**
	 * May be called on the download task's thread. Posting to imageHandler moves the decoding and
	 * setImageBitmap onto the handler's looper thread.
	 */
	@Override
	public final void onStatusChanged(int event, String url, String fullPath, int totalSize) {
		switch (event) {
			case 1: // 下载成功
				Message lMsg = imageHandler.obtainMessage(MSG_IMAGE_LOADED);
				lMsg.obj = fullPath;
				lMsg.sendToTarget();
				break;
			case -1: // 下载失败
				// The failed file is deleted so a later cache lookup does not decode a partial
				// download.
				FileUtils.deleteFile(fullPath);
				Message failureMsg = imageHandler.obtainMessage(MSG_IMAGE_FAILED);
				failureMsg.obj = fullPath;
				failureMsg.sendToTarget();
				break;
			default:
				break;
		}
	}


}
