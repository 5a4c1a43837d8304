package com.lorvirex;

/**
 * The colours of the share popup's styles: "dark", or the light default.
 */
public final class CustomStyle {

	public static int getSocialPopUpBg(String style) {
		return "dark".equals(style) ? 0xF0333333 : 0xF0FFFFFF;
	}
}
