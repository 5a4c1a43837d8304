/*
 * Builds a dialog pinned to the bottom of the window that shows the enabled share platforms in a
 * grid, and hands the tapped one to a callback. The constructor fills platformNames through init,
 * in the order BMPlatform.getOpenedShare returns them. onCreate then builds the layout, and its
 * ShareGridAdapter reads that same list. When an item is tapped, its grid position indexes back
 * into the list, and the name is turned back into a platform for ShareCallback.share. The list
 * must therefore keep its order and size from construction onward.
 */
package com.lorvirex.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorvirex.CustomStyle;
import com.lorvirex.common.util.DrawableUtil;
import com.lorvirex.common.util.NetworkUtil;
import com.lorvirex.share.ShareCallback;
import com.lorvirex.share.adapter.ShareGridAdapter;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个弹出的dialog，展示所有的可分享的平台
 */
public class SharePlatformDialog extends Dialog implements OnItemClickListener {
	protected Context context;
	private ShareCallback shareCallback;
	private ShareContent shareContent;
	/**
	 * Shared by init, the grid adapter and onItemClick, so grid position N always refers to
	 * element N of this list.
	 */
	private ArrayList<String> platformNames = new ArrayList<String>();
	private String popUpStyle;

	public SharePlatformDialog(Context context, ShareCallback shareCallback, ShareContent shareContent, String popUpStyle) {
		super(context);
		this.context = context;
		this.shareCallback = shareCallback;
		this.shareContent = shareContent;
		this.popUpStyle = popUpStyle;
		init();
	}

	/**
	 * Turns each opened platform into its display name. A platform outside the listed cases adds
	 * nothing, so it never appears in the grid.
	 */
	private void init() {
		List<BMPlatform> platforms = BMPlatform.getOpenedShare();
		// A null or empty platform list leaves platformNames empty, which gives an empty grid.
		if (platforms != null && platforms.size() > 0) {
			Iterator<BMPlatform> iterator = platforms.iterator();
			while (iterator.hasNext()) {
				BMPlatform platform = iterator.next();
				switch (platform) {
				case PLATFORM_WXSESSION:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_WXSESSION));
					break;
				case PLATFORM_WXTIMELINE:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_WXTIMELINE));
					break;
				case PLATFORM_TENCENTWEIBO:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_TENCENTWEIBO));
					break;
				case PLATFORM_EMAIL:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_EMAIL));
					break;
				case PLATFORM_MESSAGE:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_MESSAGE));
					break;
				case PLATFORM_COPYLINK:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_COPYLINK));
					break;
				case PLATFORM_SINAWEIBO:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_SINAWEIBO));
					break;
				case PLATFORM_RENN:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_RENN));
					break;
				case PLATFORM_QQ:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_QQ));
					break;
				case PLATFORM_QZONE:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_QZONE));
					break;
				case PLATFORM_MORE_SHARE:
					platformNames.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_MORE_SHARE));
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// A BitmapDrawable with no bitmap draws nothing, so only the rounded grid background below
		// is visible.
		window.setBackgroundDrawable(new BitmapDrawable());
		setContentView(buildLayout());
	}

	private LinearLayout buildLayout() {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 25, 0, 25);
		mainLayout.setLayoutParams(lp);
		ShapeDrawable background = DrawableUtil.createRoundRectDrawable(15.0F, CustomStyle.getSocialPopUpBg(popUpStyle));
		GridView gridview = new GridView(context);
		// An empty selector drawable suppresses the pressed highlight on grid cells.
		gridview.setSelector(new BitmapDrawable());
		int size = platformNames.size();
		// Columns are min(size, 3). For example, 2 platforms give 2 columns, and 7 give 3 columns
		// in 3 rows.
		if (size < 3) {
			gridview.setNumColumns(size);
		} else {
			gridview.setNumColumns(3);
		}
		gridview.setBackgroundDrawable(background);
		// Reuses the layout params from mainLayout, so the grid also gets full width and 25-pixel
		// top and bottom margins.
		gridview.setLayoutParams(lp);
		gridview.setPadding(0, 40, 0, 40);
		gridview.setAdapter(new ShareGridAdapter(context, platformNames, popUpStyle));
		gridview.setOnItemClickListener(this);
		mainLayout.addView(gridview);
		return mainLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no network the tap is ignored and the dialog stays open.
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Round-trips display name back to a platform through BMPlatform.getBMPlatformByName.
			shareCallback.share(BMPlatform.getBMPlatformByName(platformNames.get(position)), shareContent);
			dismiss();
		}
	}
}
