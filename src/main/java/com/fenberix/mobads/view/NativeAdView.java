/*
 * Renders one ad from a server response inside a full-size RelativeLayout, with the layout chosen
 * by creative type: text only, a stretched image, or an icon with title and description. Images
 * are read from a cache file named by the MD5 of their URL. When the file is missing, a download
 * task is started with this view as its listener, and the result comes back as a handler Message
 * that builds the layout later. Whichever path draws the ad also sends the win notice and show
 * report and calls onAdPresent. A tap on the root view (id 98) reports the click and then opens a
 * web dialog or starts an app download. The last web dialog is kept in a static field so
 * dismissDialog can close it from anywhere.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.mobads.SplashAd;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.dialog.AdWebDialog;
import com.fenberix.mobads.download.ImageDownloadTask;
import com.fenberix.mobads.download.DownloadEventListener;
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

/**
 * Serves as the click target of its own content and as the listener for image downloads; each
 * layout call replaces whatever was shown before.
 */
public final class NativeAdView extends RelativeLayout
  implements View.OnClickListener, DownloadEventListener
{
  private Context context;
  private MobadsResponse response;
  private String iconUrl;
  private String imageUrl;
  private String description;
  private String clickUrl;
  private Ad ad;
  private AdsMsg adsMsg;
  private MaterialMeta materialMeta;
  /**
   * 1 opens clickUrl in a web dialog and 2 downloads the app; any other value only records and
   * reports the click.
   */
  private int interactionType;
  /**
   * Slot position passed unchanged to every show, click and download report.
   */
  private int position;
  private static int TYPE_TEXT = 1;
  private static int TYPE_IMAGE = 2;
  private static int TYPE_ICON = 3;
  /**
   * Raised before each download starts in showAd and lowered by each message the handler receives,
   * so at most three downloads are started while earlier ones have not yet returned a result.
   */
  private int retryCount;
  private AdsShowListener listener;
  /**
   * When true, a click on a download ad starts at once; when false, a confirmation dialog is shown
   * first.
   */
  private boolean directDownload;

  @SuppressLint({"HandlerLeak"})
  private Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      retryCount --;
      switch (msg.what) {
      case 0:
    	  String path = (String)msg.obj;
          try {
        	  Bitmap bitmap = BitmapFactory.decodeFile(path);
        	  // arg1 carries the numeric value reported with the download: 1 selects the full
        	  // image, and anything else selects icon plus text.
        	  if(msg.arg1 == 1){
        		  showImage(bitmap);
        	  }else{
        		  showImageWithText(bitmap, materialMeta.getTitle(), description);
        	  }
        	  // The win notice and show report, once the downloaded picture is shown.
        	  if(response != null){
        		  AdHttpManager.sendWinNotice(context, materialMeta);
        		  AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(), position);
        	  }
        	  listener.onAdPresent();
          } catch (Exception e) {
            e.printStackTrace();
          }
        break;
      case 1:	//图片加载失败
    	  listener.onAdFailed("");
        break;
      }
    }
  };
  /**
   * Static, so dismissDialog can close the dialog opened by whichever instance was clicked last.
   */
  private static AdWebDialog currentDialog;
	/**
	 * Filled from the material's app size on a download click, and 0 when that value is missing or
	 * not an integer.
	 */
	int appSize = 0;

  private NativeAdView(Context ctx, AttributeSet attrs)
  {
    super(ctx, attrs);
  }

  /**
   * The listener receives every present, fail, click and dismiss callback, so it must not be null.
   */
  public NativeAdView(Context context, AdsShowListener listener, boolean directDownload)
  {
    super(context);
    this.listener = listener;
    this.directDownload = directDownload;
    this.context = context;
    initLayout();
  }

  private void initLayout()
  {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    setLayoutParams(layoutParams);
  }

  /**
   * Reads the ad fields from a successful response and draws the ad synchronously when the content
   * is text or its picture is already cached. Otherwise it starts a download and returns early,
   * leaving the handler to draw and report.
   */
  public final void showAd(MobadsResponse response, int position)
  {
    this.position = position;
    // A result of 0 means success; any other result is passed to onAdFailed with the server
    // message.
    if(response.getResult() == 0){
    	this.response = response;
    	ad = this.response.getAds();
    	materialMeta = ad.getMaterial_meta();
    	iconUrl = materialMeta.getIcon_src();
    	imageUrl = materialMeta.getImage_src();
    	description = materialMeta.getDescription();	//广告描述
    	clickUrl = materialMeta.getClick_url();	//点击地址
    	interactionType = materialMeta.getInteraction_type();
    	
    	switch(materialMeta.getCreative_type()){
	    	case 1:	//纯文本
	    		String title = materialMeta.getTitle();
	    	    showTextLayout(title, description);
	    	    break;
	    	case 2:	//图片
	    	    // The same path is handed to the download task, so the handler later decodes
	    	    // exactly the file the task writes.
	    	    String image_out = FenberixAdsConstants.pic_path + File.separator + FileUtils.md5(imageUrl);
	    	    Bitmap bitmap_ = null;
	    	    try{
	    	    	bitmap_ = BitmapFactory.decodeFile(image_out);
	    	    }catch(Exception e){
	    	    	e.printStackTrace();
	    	    	listener.onAdFailed("广告加载失败：bitmapFactory");
	    	    }
	    	    // With an empty URL or three pending downloads, no download starts and the early
	    	    // return below leaves the listener uncalled.
	    	    if(bitmap_ == null){
	    	    	if(imageUrl != null && imageUrl.length() > 0){
		    	    	if(retryCount < 3){
		    	    		retryCount ++;
		    	    		try {
								// "1" lines up with the handler's arg1 == 1 test, which selects
								// showImage.
								new ImageDownloadTask("1", imageUrl, image_out, this, 0, TYPE_IMAGE).start();
							} catch (Exception e) {
								listener.onAdFailed("广告加载失败：ImageDownloadThread");
								e.printStackTrace();
							}
		    	    	}
	    	    	}
	    	    }
	    	    if(bitmap_ != null){
	    	    	showImage(bitmap_);
	    	    }else{
	    	    	return;	// Shown and reported by the handler once the picture arrives.
	    	    }
	    	    break;
	    	case 3:	//icon+文
	    	    String icon_out = FenberixAdsConstants.pic_path + File.separator + FileUtils.md5(iconUrl);
	    	    Bitmap bitmap = null;
	    	    try{
	    	    	bitmap = BitmapFactory.decodeFile(icon_out);
	    	    }catch(Exception e){
	    	    	listener.onAdFailed("广告加载失败：bitmapFactory");
	    	    	e.printStackTrace();
	    	    }
	    	    if(bitmap == null){
	    	    	if(iconUrl != null && iconUrl.length() > 0){
		    	    	if(retryCount < 3){
		    	    		retryCount ++;
		    	    		try {
								// "2" fails the arg1 == 1 test, so the handler calls
								// showImageWithText.
								new ImageDownloadTask("2", iconUrl, icon_out, this, 0, TYPE_ICON).start();
							} catch (Exception e) {
								e.printStackTrace();
								listener.onAdFailed("广告加载失败：ImageDownloadThread");
							}
		    	    	}
	    	    	}
	    	    }
	    	    
	    	    if(bitmap != null){
	    	    	showImageWithText(bitmap, materialMeta.getTitle(), description);
	    	    }else{
	    	    	return;	// Shown and reported by the handler once the icon arrives.
	    	    }
	    	    break;
	    	default:	// no view for this type: nothing to report
	    		return;
    	}
    	//中标回调通知
    	if(response != null){
    		AdHttpManager.sendWinNotice(context, materialMeta);
    		AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(), position);
    	}
    	listener.onAdPresent();
    }else{
    	listener.onAdFailed(response.getAds_msg());
    }
  }

  /**
   * Builds a tappable white card with a bold title, the description below it, and a bottom button.
   */
  private void showTextLayout(String title, String description) {
	  removeAllViews();
	  RelativeLayout textLayout = new RelativeLayout(getContext());
	  RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      textLayout.setBackgroundColor(0xfffffff0);
      // 98 is the id onClick acts on, and all three layouts give their tappable root this id.
      textLayout.setId(98);
      textLayout.setOnClickListener(this);
      
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      titleParams.setMargins(45, ScreenUtils.dpToPx(context,20),45,ScreenUtils.dpToPx(context,20));
      TextView titleLabel = new TextView(getContext());
      titleLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      titleLabel.setTextSize(ScreenUtils.dpToPx(context,8));
      titleLabel.setText(title);
      titleLabel.setId(100);
      textLayout.addView(titleLabel, titleParams);
      
      RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Places the description under the title by the id 100 set above.
      descParams.addRule(RelativeLayout.BELOW, 100);
      descParams.setMargins(45,45,45,45);
      TextView descLabel = new TextView(getContext());
      descLabel.setTextSize(ScreenUtils.dpToPx(context,6));
      descLabel.setText(description);
      descLabel.setId(102);
      textLayout.addView(descLabel, descParams);
      
      // 关注详情
      RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      buttonParams.setMargins(45,15,45,ScreenUtils.dpToPx(context,35));
      
      Button ginfo = new Button(getContext());
      // The button is not clickable, so taps on it are not consumed and reach the card's click
      // listener.
      ginfo.setClickable(false);
      ginfo.setText("关注详情");
      ginfo.setTextSize(ScreenUtils.dpToPx(getContext(),8));
      ginfo.setBackgroundColor(0xff00fa9a);
      textLayout.addView(ginfo, buttonParams);
      addView(textLayout, textLayoutParams);
  }
  /**
   * FIT_XY stretches the bitmap to fill the whole view, without keeping its aspect ratio.
   */
  public final void showImage(Bitmap image)
  {
	  removeAllViews();
	  RelativeLayout.LayoutParams LP_imageView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	  ImageView imageView = new ImageView(getContext());
	  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	  imageView.setImageBitmap(image);
	  imageView.setOnClickListener(this);
	  imageView.setId(98);
	  addView(imageView, LP_imageView);
  }
  
  /**
   * Builds the icon-plus-text card; the title is anchored to the icon's id 103 and the description
   * to the title's id 100.
   */
  public final void showImageWithText(Bitmap bitmap, String title, String description){
	  removeAllViews();
	  RelativeLayout infLayout = new RelativeLayout(getContext());
	  RelativeLayout.LayoutParams infLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	  infLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	  infLayout.setBackgroundColor(0xfffffff0);
	  infLayout.setId(98);
	  infLayout.setOnClickListener(this);
	  //icon
	  RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(),80), ScreenUtils.dpToPx(getContext(),80));
	  iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  iconParams.setMargins(45, ScreenUtils.dpToPx(getContext(),10),0,ScreenUtils.dpToPx(getContext(),10));
	  ImageView iconView = new ImageView(getContext());
	  iconView.setId(103);
	  iconView.setImageBitmap(bitmap);
	  infLayout.addView(iconView, iconParams);
	  //title
	  RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.RIGHT_OF, 103);
      titleParams.setMargins(45,45,45,45);
      TextView titleLabel = new TextView(getContext());
      titleLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      titleLabel.setTextSize(ScreenUtils.dpToPx(context,8));
      titleLabel.setText(title);
      titleLabel.setId(100);
      infLayout.addView(titleLabel, titleParams);
      
      //描述
      RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      descParams.addRule(RelativeLayout.BELOW, 100);
      descParams.setMargins(45,ScreenUtils.dpToPx(getContext(),20),45,15);
      TextView descLabel = new TextView(getContext());
      descLabel.setTextSize(ScreenUtils.dpToPx(context,6));
      descLabel.setText(description);
      descLabel.setId(102);
      infLayout.addView(descLabel, descParams);
      
      // 关注详情
      RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      buttonParams.setMargins(45,15,45,ScreenUtils.dpToPx(context,35));
      Button ginfo = new Button(getContext());
      ginfo.setClickable(false);
      ginfo.setText("关注详情");
      ginfo.setTextSize(ScreenUtils.dpToPx(getContext(),8));
      ginfo.setBackgroundColor(0xff00fa9a);
      infLayout.addView(ginfo, buttonParams);
      addView(infLayout, infLayoutParams);
  }

  @Override
  public final void onClick(View view)
  {
    // Only id 98 is handled, and the steps run in order: save the clicked flag, report the click,
    // fire onAdClick and onAdDismissed, and then act on the interaction type.
    switch(view.getId())
    {
    case 98:
    	SharedPrefs.saveBoolean(context,FenberixAdsConstants.SPALSH_URL_IS_CLICKED, true);
    	if(response != null){
    		AdHttpManager.reportClick(context, response.getRequest_id(), ad.getAdslot_id(), position);
    	}
    	listener.onAdClick();
    	listener.onAdDismissed();
    	switch(interactionType){
	    	case 1://跳转网页
	    		// Without a current activity the dialog is skipped, although the click has already
	    		// been reported.
	    		Activity currentActivity = ActivityUtils.getCurrentActivity();  
	            if (currentActivity != null) {  
	            	currentDialog = new AdWebDialog(currentActivity, clickUrl,listener);  
	            	currentDialog.show(); 
	            }  
	    		break;
	    	case 2://下载
	    		// Closes the splash ad before the download starts or its confirmation dialog
	    		// appears.
	    		SplashAd.dismiss();
	    		try{
	    			appSize = Integer.parseInt(materialMeta.getApp_size());
	    		}catch(Exception e){
	    			appSize = 0;
	    			e.printStackTrace();
	    		}
	    		// Copied into final locals so the anonymous dialog listener can capture them.
	    		final String title = materialMeta.getTitle();
	    		final String appPackage = materialMeta.getApp_package();
	    		final String clickUrl = materialMeta.getClick_url();
	    		// The direct path reports the download before starting it; the confirmed path
	    		// starts the download first and then reports it.
	    		if(directDownload){
	    			if(response != null){
	    				AdHttpManager.reportDownload(context, response.getRequest_id(), ad.getAdslot_id(), position);
	    			}
	    			new DownloadUtil(clickUrl, title,appPackage,appSize, context).startDownload();
	    		}else{
			    	new AlertDialog.Builder(getContext()).setTitle("下载") 
	    	            .setMessage("确认下载"+materialMeta.getTitle()) 
	    	            .setPositiveButton("确认",  
	    	                new DialogInterface.OnClickListener() { 
	    	                    public void onClick(DialogInterface dialog,int which) {
	    	                    	new DownloadUtil(clickUrl, title,appPackage,appSize, context).startDownload();
	    	                    	if(response != null){
	    	        					AdHttpManager.reportDownload(context, response.getRequest_id(), ad.getAdslot_id(), position);
	    	        				}
	    	                    } 
	    	                }) 
	    	            .setNegativeButton("取消",  
	    	            		new DialogInterface.OnClickListener() { 
		    	                    public void onClick(DialogInterface dialog,int which) {
		    	                       dialog.dismiss();
		    	                    } 
		    	                }) 
	    	            .create() 
	    	            .show();
	    		}
	    		break;
    	}
    }
  }
  
  @Override
  public void onStatusChanged(int status, String value, String path, int type) {
		// Statuses other than -1 and 1 are ignored.
		switch(status){
		case -1:// 图片下载失败
			// The partial file is deleted so a later showAd does not find and decode it as cached.
			FileUtils.deleteFile(path);
			Message e_message = handler.obtainMessage(1);
			e_message.obj = path;
			e_message.sendToTarget();
			break;
		case 1:// 图片下载完成
			Message success_ = handler.obtainMessage(0);
            // A non-numeric value makes parseInt throw before the message is sent.
            success_.arg1 = Integer.parseInt(value);
            success_.obj = path;
            success_.sendToTarget();
			break;
		}
  }
  
  @Override
  public void onError(){
	  
  }

	/**
	 * Static so it can be called without an instance; clearing the field makes a second call do
	 * nothing.
	 */
	public static void dismissDialog() {
		if (null != currentDialog) {
			currentDialog.closeDialog();
			currentDialog = null;
		}
	}
}
