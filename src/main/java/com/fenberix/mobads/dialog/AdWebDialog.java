/*
 * A full-screen dialog that loads the given url in a WebView filling the window, with a
 * transparent close button over its top-right corner. The page is built and loaded in onCreate, so
 * loading starts only when the dialog is first shown. closeDialog dismisses it only while it is
 * showing.
 */
package com.fenberix.mobads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenberix.mobads.listener.AdsShowListener;

/**
 * Shows a clicked ad's page in a WebView, with a close button.
 */
public final class AdWebDialog extends Dialog {
	private String url;

	public AdWebDialog(Activity activity, String url, AdsShowListener listener) {
		super(activity, android.R.style.Theme_NoTitleBar);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is set, so this
		// comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(getContext());
		WebView webView = new WebView(getContext());
		// Links open inside the dialog, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageButton close = new ImageButton(getContext());
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The button is added after the WebView, so the RelativeLayout draws it on top of the
		// page.
		layout.addView(close, lp);
		setContentView(layout);
	}

	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
