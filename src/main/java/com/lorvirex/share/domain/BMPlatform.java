package com.lorvirex.share.domain;

import java.util.Arrays;
import java.util.List;

/**
 * The platforms content can be shared to, each with its display name.
 */
public enum BMPlatform {
	PLATFORM_WXSESSION("WeChat"),
	PLATFORM_WXTIMELINE("Moments"),
	PLATFORM_TENCENTWEIBO("Tencent Weibo"),
	PLATFORM_EMAIL("Email"),
	PLATFORM_MESSAGE("Message"),
	PLATFORM_COPYLINK("Copy link"),
	PLATFORM_SINAWEIBO("Sina Weibo"),
	PLATFORM_RENN("Renren"),
	PLATFORM_QQ("QQ"),
	PLATFORM_QZONE("QZone"),
	PLATFORM_MORE_SHARE("More");

	private final String displayName;

	BMPlatform(String displayName) {
		this.displayName = displayName;
	}

	/** The platforms the share dialog offers, in display order. */
	public static List<BMPlatform> getOpenedShare() {
		return Arrays.asList(values());
	}

	public static String getPlatformName(BMPlatform platform) {
		return platform.displayName;
	}

	/** The platform with this display name, or null. */
	public static BMPlatform getBMPlatformByName(String name) {
		for (BMPlatform platform : values()) {
			if (platform.displayName.equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
