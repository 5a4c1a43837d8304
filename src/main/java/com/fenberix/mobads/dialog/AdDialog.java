/*
 * Shows an interstitial ad in a dialog built from the ad material in a response, as a text card, a
 * large image or an icon card, depending on the creative type. onCreate builds the root layout,
 * fills it through buildAdView, adds a close button and a click handler on the whole layout, and
 * then sizes the window. Images come from a local cache file named by an md5 of the source URL.
 * When that file is missing, an ImageDownloadTask reports back through onStatusChanged to handler,
 * which fills in the view and sends the show reports. setListener must be called before the dialog
 * is shown, because onCreate and the image callbacks call the listener without a null check.
 */
package com.fenberix.mobads.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
 * 插屏广告对话框
 */
public final class AdDialog extends Dialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, DownloadEventListener {
    /**
     * Message code for handler: the downloaded file whose path is in msg.obj should be decoded and
     * shown.
     */
    private static final int MSG_IMAGE_LOADED = 0;

    /**
     * Message code for handler: the download failed, and its cache file has already been deleted.
     */
    private static final int MSG_IMAGE_FAILED = 1;

    /**
     * Raised by one for each download started in buildAdView and lowered by one for each handler
     * message. A new download starts only while it is below 3.
     */
    private int retryCount;

    /**
     * Static, so it is shared by every instance: the web dialog opened by the most recent wap
     * click, until dismissCurrent closes and clears it.
     */
    public static AdWebDialog activeDialog;

    Context context;

    /**
     * Sent unchanged with every click, download and show report.
     */
    int adPosition;

    /**
     * Set only for creative type 2. The handler uses a non-null value to tell a large-image ad
     * apart from an icon ad.
     */
    private ImageView imageView;

    /** The dialog's root layout, where an icon that arrives later gets its view. */
    private RelativeLayout adLayout;

    private Window window = null;

    /**
     * Filled from the response in buildAdView. The click handler and handler read it, so they
     * depend on onCreate having run.
     */
    MaterialMeta materialMeta;

    private String title;

    /**
     * Static and overwritten on every getDialogHeight call, so it holds the most recently computed
     * height.
     */
    private static int dialogHeight;

    /**
     * When true, a download ad starts downloading as soon as it is clicked; when false, a
     * confirmation dialog is shown first.
     */
    boolean silentDownload = true;

    AdsShowListener listener;

    MobadsResponse response;

    Ad ad;

    /**
     * Sets only the context, so response, ad and listener stay null.
     */
    private AdDialog(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * The theme removes the title bar. res must be non-null, because its ad is read here.
     */
    public AdDialog(Context context, MobadsResponse res, boolean silentDownload, int adPosition) {
        super(context, android.R.style.Theme_NoTitleBar);

        this.context = context;
        this.adPosition = adPosition;
        response = res;
        ad = res.getAds();
        this.silentDownload = silentDownload;
    }

    /**
     * Must be called before show(), since onCreate calls the listener directly.
     */
    public final void setListener(AdsShowListener l) {
        listener = l;
    }

    /**
     * 关闭当前打开的链接广告窗口
     */
    public static void dismissCurrent() {
        // Closes the dialog opened by a wap click, if there is one, and clears the static
        // reference so it is closed only once.
        if (activeDialog != null) {
            activeDialog.closeDialog();
            activeDialog = null;
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before addContentView, because a window feature can only
        // be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // 设置布局大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getDialogHeight());
        // 设置整个布局透明色
        relativeLayout.setBackgroundColor(0x00FFF00F);
        addContentView(relativeLayout, params);

        // Built before the close button is added, because the text and icon builders clear every
        // child of the layout. The close button is then added last and drawn on top.
        buildAdView(relativeLayout, this.response);

        // 加关闭小图标
        ImageButton close = new ImageButton(context);
        // Closing reports only the dismissal; no click report is sent.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdDismissed();
                dismiss();
            }
        });
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayout.addView(close, lp);

        // A tap anywhere on the root, including on the non-clickable button, counts as an ad
        // click. The dialog is dismissed first; the click is then reported, and finally the action
        // chosen by interaction type runs.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
                listener.onAdDismissed();
                dismiss();

                // 上报
                if (response != null) {
                    AdHttpManager.reportClick(context, response.getRequest_id(),
                            ad.getAdslot_id(), adPosition);
                }

                // Interaction types other than 1 and 2 only dismiss the dialog and report the
                // click.
                final int type = materialMeta.getInteraction_type();
                switch (type) {
                case 1:// wap
                {
                    // AdWebDialog needs an activity. If no current activity is found, nothing is
                    // opened, although the click has already been reported.
                    Activity activity = ActivityUtils.getCurrentActivity();
                    if (activity != null) {
                        activeDialog = new AdWebDialog(activity, materialMeta.getClick_url(),listener);
                        activeDialog.show();
                    }
                }
                    break;
                case 2:// 下载
                    // app_size is parsed as a decimal integer string. Integer.parseInt throws a
                    // NumberFormatException on any other text.
                    final int appSize = Integer.parseInt(materialMeta.getApp_size());
                    // The ad title is used as the download's display name, and app_package as its
                    // package name.
                    final String packName = materialMeta.getTitle();
                    final String packageName = materialMeta.getApp_package();
                    final String url = materialMeta.getClick_url();
                    // A silent download is reported right away. On the confirmation path below,
                    // the download report is sent only when the user confirms.
                    if (silentDownload) {
                        new DownloadUtil(url, packName, packageName, appSize, context)
                                .startDownload();
                        if (response != null) {
                            AdHttpManager.reportDownload(context, response.getRequest_id(),
                                    ad.getAdslot_id(), adPosition);
                        }
                    } else {
                        // This confirmation dialog is built from this dialog's context after this
                        // dialog has already been dismissed.
                        new AlertDialog.Builder(getContext()).setTitle("下载").setMessage("确认下载")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new DownloadUtil(url, packName, packageName, appSize,
                                                context).startDownload();
                                        if (response != null) {
                                            AdHttpManager.reportDownload(context, response
                                                    .getRequest_id(), ad.getAdslot_id(),
                                                    adPosition);
                                        }

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        dialoginterface.dismiss();
                                    }
                                }).create().show();
                    }
                    break;

                default:
                    break;
                }

            }
        });

        // 设置dialog的宽和高
        window = getWindow();
        // The window is centred. On tablets it is as wide as the display; otherwise it is two
        // thirds of the width, so a 1080 px display gives 720. The height follows getDialogHeight.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        Display display = window.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = getDialogHeight();
        // 如果不是平板，宽度取屏幕的三分之二
        if (!ScreenUtils.isTablet(getContext())) {
            width = display.getWidth() * 2 / 3;
        }

        wl.width = width;
        wl.height = height;
        window.setAttributes(wl);

        // 设置触摸dialog外边，dialog不消失
        setCanceledOnTouchOutside(false);

        // 设置各种监听
        setOnDismissListener(this);
        // Both callbacks are empty, so these registrations have no effect on behaviour.
        setOnShowListener(this);
    }

    /**
     * Chooses the view by creative type: 1 is text, 2 is a large image and 3 is an icon card. The
     * present and show reports are sent here only when the content can be displayed right away. If
     * an image has to be downloaded, the method returns early and the handler sends them instead.
     * An unknown type returns without calling any listener method.
     */
    private void buildAdView(RelativeLayout relativeLayout, MobadsResponse response) {
        adLayout = relativeLayout;
        materialMeta = response.getAds().getMaterial_meta();
        switch (materialMeta.getCreative_type()) {
        case 1:
            String mainTitle = materialMeta.getTitle();
            String subTitle = materialMeta.getDescription();
            buildTextAdView(relativeLayout, mainTitle, subTitle);
            break;
        case 2:
            imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.FIT_XY);

            String imagePath = materialMeta.getImage_src();
            // The download writes to this same path and the handler decodes it, so one URL always
            // maps to one cache file.
            String fullPath = FenberixAdsConstants.pic_path + File.separator + FileUtils.md5(imagePath);

            // 先从本地读
            Bitmap image = null;
            try {
                // decodeFile returns null when the file is missing or cannot be decoded, and that
                // null triggers the download below.
                image = BitmapFactory.decodeFile(fullPath);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onAdFailed("图片失败：BitmapFactory");
            }

            // 本地没有，去下载
            if (image == null && imagePath != null && imagePath.length() > 0 && retryCount < 3) {
                try {
                    retryCount++;
                    // 开始下载图片image，无title
                    ImageDownloadTask idt = new ImageDownloadTask("", imagePath, fullPath, this,
                            0, 2);
                    idt.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onAdFailed("图片缓存失败");
                }
            }

            // 如果有图片就加载，没有就等待下载回调
            if (image != null) {
                imageView.setImageBitmap(image);
            }

            // 设置大图宽高
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getDialogHeight());
            // The image view is added even while it is empty, so the handler only has to set the
            // bitmap once the download finishes.
            relativeLayout.addView(imageView, params);
            if (image == null) {
                return;// 图片下载完成后由handler显示并上报
            }
            break;
        case 3:
            // The type-2 locals are reused here for the icon URL and its cache path.
            imagePath = materialMeta.getIcon_src();
            fullPath = FenberixAdsConstants.pic_path + File.separator + FileUtils.md5(imagePath);

            // 先从本地读
            image = null;
            try {
                image = BitmapFactory.decodeFile(fullPath);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onAdFailed("图片失败：BitmapFactory");
            }

            // 本地没有，去下载
            if (image == null && imagePath != null && imagePath.length() > 0 && retryCount < 3) {
                try {
                    retryCount++;
                    // 开始下载图标
                    ImageDownloadTask idt = new ImageDownloadTask("2", imagePath, fullPath, this,
                            0, 3);
                    idt.start();
                } catch (Exception e) {
                    listener.onAdFailed("图片缓存失败");
                    e.printStackTrace();
                }
            }

            // 如果有图片就加载，没有就由handler在图标下载完成后加载并上报
            if (image != null) {
                String mainTile = materialMeta.getTitle();
                String subTitle1 = materialMeta.getDescription();
                buildImageAdView(relativeLayout, image, mainTile, subTitle1);
            } else {
                return;
            }

            break;
        default:
            return;
        }
        // Reached only when text, a cached large image or a cached icon was displayed immediately.
        listener.onAdPresent();
        if (response != null) {
            // The win notice and show report are sent only when there is a response. The handler
            // repeats both for content that arrives by download.
            AdHttpManager.sendWinNotice(context, materialMeta);

            // 上报
            AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(),
                    adPosition);
        }
    }

    /**
     * Applies the same centring and sizing that onCreate applies to the window: full width on
     * tablets, two thirds otherwise, and the height from getDialogHeight.
     */
    private void applyWindowLayout() {
        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        Display display = window.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = getDialogHeight();
        // 如果不是平板，宽度取屏幕的三分之二
        if (!ScreenUtils.isTablet(getContext())) {
            width = display.getWidth() * 2 / 3;
        }
        wl.width = width;
        wl.height = height;
        window.setAttributes(wl);
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }

    @Override
    public final void onShow(DialogInterface dialog) {
    }

    /**
     * Status 1 means success and -1 means failure; any other status is ignored. The result is
     * handed to handler, so the view is changed on the looper that handler was created with.
     */
    @Override
    public final void onStatusChanged(int status, String url, String saveTemp, int type) {
        switch (status) {
        // 下载成功，显示图片
        case 1: {
            Message msg = handler.obtainMessage(MSG_IMAGE_LOADED);
            msg.obj = saveTemp;
            msg.sendToTarget();
        }
            break;
        // 下载失败，删除缓存文件
        case -1: {
            // The cache file is deleted before the failure is reported, so a later lookup does not
            // find a partial file at that path.
            FileUtils.deleteFile(saveTemp);
            Message msg = handler.obtainMessage(MSG_IMAGE_FAILED);
            msg.obj = saveTemp;
            msg.sendToTarget();
        }
            break;
        }
    }

    /**
     * Created when the dialog is constructed, using that thread's looper. retryCount is lowered
     * for every message, whether it reports success or failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            retryCount--;
            switch (msg.what) {
            case MSG_IMAGE_LOADED: {
                String imagePath = (String) msg.obj;
                Bitmap image = null;
                try {
                    // Errors are caught as well as exceptions, such as running out of memory on a
                    // large bitmap. Either one leaves image null and leads to onAdFailed.
                    image = BitmapFactory.decodeFile(imagePath);
                } catch (Exception ne) {
                } catch (Error e) {
                }
                // 图片无法解码
                if (image == null) {
                    listener.onAdFailed("图片失败：BitmapFactory");
                    break;
                }
                // A non-null imageView means a large-image ad whose view is already in place;
                // otherwise the message is for an icon ad.
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                } else {
                    // 图标广告：图标到达后建视图，放在关闭按钮之下
                    RelativeLayout iconLayout = new RelativeLayout(getContext());
                    buildImageAdView(iconLayout, image, materialMeta.getTitle(), materialMeta.getDescription());
                    // Inserted at index 0 so that the close button, added earlier in onCreate,
                    // stays above the icon card.
                    adLayout.addView(iconLayout, 0, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, getDialogHeight()));
                }
                // These are the same present, win and show reports that buildAdView sends when the
                // content is available at once.
                listener.onAdPresent();
                if (response != null) {
                    AdHttpManager.sendWinNotice(context, materialMeta);
                    AdHttpManager.reportShow(context, response.getRequest_id(), ad.getAdslot_id(),
                            adPosition);
                }
            }
                break;
            case MSG_IMAGE_FAILED: {
                // A failed download is reported with an empty message.
                listener.onAdFailed("");
                break;
            }
            }
        }
    };

    /**
     * 动态获取插屏高度
     */
    private int getDialogHeight() {
        // In portrait the height is half the screen height, so 1920 gives 960; otherwise it is
        // three quarters, so 1080 gives 810. Integer division rounds down.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogHeight = ScreenUtils.getScreenHeight(getContext()) * 1 / 2;
        } else {
            dialogHeight = ScreenUtils.getScreenHeight(getContext()) * 3 / 4;
        }
        return dialogHeight;
    }

    /**
     * Clears the layout, then adds a full-size light panel holding a bold title, a description
     * below it (BELOW id 100), and a label button at the bottom centre.
     */
    private void buildTextAdView(RelativeLayout relativeLayout, String mainTile, String subTitle) {
        relativeLayout.removeAllViews();
        RelativeLayout imageRelativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageRelativeLayout.setBackgroundColor(0xFFFFFFF0);
        imageRelativeLayout.setId(98);

        // 主标题
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The horizontal margins are 45 raw pixels, while the vertical margins are 20 dp converted
        // to pixels.
        linearParams.setMargins(45, ScreenUtils.dpToPx(context, 20), 45,
                ScreenUtils.dpToPx(context, 20));
        TextView titleTextView = new TextView(getContext());
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(ScreenUtils.dpToPx(context, 8));
        titleTextView.setText(mainTile);
        titleTextView.setId(100);
        imageRelativeLayout.addView(titleTextView, linearParams);

        // 文案
        linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.BELOW, 100);
        linearParams.setMargins(45, 15, 45, 15);
        TextView messageTextView = new TextView(getContext());
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setTextSize(ScreenUtils.dpToPx(context, 6));
        messageTextView.setText(subTitle);
        messageTextView.setId(102);
        imageRelativeLayout.addView(messageTextView, linearParams);

        // 关注地址
        linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearParams.setMargins(45, 15, 45, ScreenUtils.dpToPx(context, 15));

        Button appPrice = new Button(getContext());
        // The button is not clickable, so a tap on it reaches the root layout's listener and
        // counts as an ad click.
        appPrice.setClickable(false);
        appPrice.setText("关注详情");
        appPrice.setBackgroundColor(0xff00fa9a);

        imageRelativeLayout.addView(appPrice, linearParams);
        relativeLayout.addView(imageRelativeLayout, params);
    }

    /**
     * Clears the layout, then builds a panel as tall as the dialog. At the top is a 120 dp row
     * with a 100 dp wide icon next to the bold title. Below the row is the description, and at the
     * bottom is the label button.
     */
    private void buildImageAdView(RelativeLayout relativeLayout, Bitmap image, String mainTile,
            String subTitle) {
        relativeLayout.removeAllViews();

        RelativeLayout imageRelativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getDialogHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageRelativeLayout.setBackgroundColor(0xFFFFFFF0);
        imageRelativeLayout.setId(98);
        // 水平布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 120));
        LinearLayout horizontalLinearLayout = new LinearLayout(context);
        horizontalLinearLayout.setLayoutParams(layoutParams);
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLinearLayout.setId(110);
        imageRelativeLayout.addView(horizontalLinearLayout);

        // 图标
        layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 100),
                LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView appIcon = new ImageView(getContext());
        appIcon.setPadding(ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 20),
                ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 20));
        appIcon.setId(103);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        appIcon.setScaleType(ScaleType.FIT_XY);
        appIcon.setImageBitmap(image);
        horizontalLinearLayout.addView(appIcon, layoutParams);

        // 主标题
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                ScreenUtils.dpToPx(context, 10),
                ScreenUtils.dpToPx(context, 10),
                ScreenUtils.dpToPx(context, 10),
                ScreenUtils.dpToPx(context, 10));
        TextView titleTextView = new TextView(getContext());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextSize(ScreenUtils.dpToPx(context, 8));
        titleTextView.setText(mainTile);
        titleTextView.setId(100);
        horizontalLinearLayout.addView(titleTextView, layoutParams);

        // 文案
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the description under the row with id 110, which holds the icon and the title.
        relativeLayoutParams.addRule(RelativeLayout.BELOW, 110);
        relativeLayoutParams.setMargins(45, 45, 45, 45);
        TextView messageTextView = new TextView(getContext());
        messageTextView.setTextSize(ScreenUtils.dpToPx(context, 6));
        messageTextView.setText(subTitle);
        messageTextView.setId(102);
        imageRelativeLayout.addView(messageTextView, relativeLayoutParams);

        // 关注地址
        relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.setMargins(45, 15, 45, ScreenUtils.dpToPx(context, 15));
        Button appPrice = new Button(getContext());
        // Not clickable, as in the text card, so a tap on it counts as an ad click through the
        // root listener.
        appPrice.setClickable(false);
        appPrice.setText("关注详情");
        appPrice.setBackgroundColor(0xff00fa9a);
        imageRelativeLayout.addView(appPrice, relativeLayoutParams);
        relativeLayout.addView(imageRelativeLayout, params);
    }
}
