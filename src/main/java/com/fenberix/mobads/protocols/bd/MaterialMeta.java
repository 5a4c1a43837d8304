package com.fenberix.mobads.protocols.bd;

/**
 * The creative of one ad as the server sends it: creative type 1 text, 2 image, 3 icon with text;
 * interaction type 1 opens click_url, 2 downloads the app behind it.
 */
public class MaterialMeta {
	private int creative_type;
	private int interaction_type;
	private String title;
	private String description;
	private String image_src;
	private String icon_src;
	private String click_url;
	private String win_notice_url;
	private String app_package;
	private String app_size;

	public int getCreative_type() {
		return creative_type;
	}

	public int getInteraction_type() {
		return interaction_type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage_src() {
		return image_src;
	}

	public String getIcon_src() {
		return icon_src;
	}

	public String getClick_url() {
		return click_url;
	}

	public String getWin_notice_url() {
		return win_notice_url;
	}

	public String getApp_package() {
		return app_package;
	}

	public String getApp_size() {
		return app_size;
	}
}
