/*
 * Holds one ad from a response: its slot id, an HTML snippet, a MaterialMeta and an ad key. It can
 * be built empty and filled through setters, or in one step through the four-argument constructor.
 */
package com.fenberix.mobads.protocols.bd;

public class Ad {

	private String adslot_id;
	private String html_snippet;
	private MaterialMeta material_meta;
	private String ad_key;

	public String getAdslot_id() {
		return adslot_id;
	}

	public void setAdslot_id(String adslot_id) {
		this.adslot_id = adslot_id;
	}

	public String getHtml_snippet() {
		return html_snippet;
	}

	public void setHtml_snippet(String html_snippet) {
		this.html_snippet = html_snippet;
	}

	public MaterialMeta getMaterial_meta() {
		return material_meta;
	}

	public void setMaterial_meta(MaterialMeta material_meta) {
		this.material_meta = material_meta;
	}

	public String getAd_key() {
		return ad_key;
	}

	public void setAd_key(String ad_key) {
		this.ad_key = ad_key;
	}

	/**
	 * Stores the four values as given, with no null or format checks.
	 */
	public Ad(String adslot_id, String html_snippet, MaterialMeta material_meta, String ad_key) {
		this.adslot_id = adslot_id;
		this.html_snippet = html_snippet;
		this.material_meta = material_meta;
		this.ad_key = ad_key;
	}

	public Ad() {

	}

	@Override
	public final String toString() {
		// Prints html_snippet in full, so the output grows with the snippet.
		return "Ad [adslot_id=" + adslot_id + ", html_snippet=" + html_snippet + ", material_meta=" + material_meta + ", ad_key=" + ad_key + "]";
	}

}
