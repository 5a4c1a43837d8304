package com.lorvirex.share;

import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareContent;

/**
 * Handed in by the share dialog's caller: shares the content on the platform the user tapped.
 */
public interface ShareCallback {

	public void share(BMPlatform platform, ShareContent content);
}
