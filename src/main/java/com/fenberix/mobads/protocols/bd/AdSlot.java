/*
 * Describes an ad slot by a type string and a Size. Its setters are private, so outside code can
 * set both only through the two-argument constructor; the no-argument one leaves them null.
 */
package com.fenberix.mobads.protocols.bd;

public class AdSlot {

	public AdSlot() {

	}

	public AdSlot(String type, Size adslot_size) {
		this.type = type;
		this.adslot_size = adslot_size;
	}

	/**
	 * 广告位类型
	 */
	private String type;

	/**
	 * 广告位尺寸
	 */
	private Size adslot_size;

	public final String getType() {
		return type;
	}

	private void setType(String type) {
		this.type = type;
	}

	public final Size getAdslotSize() {
		return adslot_size;
	}

	private void setAdslotSize(Size adslot_size) {
		this.adslot_size = adslot_size;
	}

	@Override
	public final String toString() {
		return "AdSlot [type=" + type + ", adslot_size=" + adslot_size + "]";
	}

}
