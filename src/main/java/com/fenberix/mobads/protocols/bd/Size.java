/*
 * Filled by setters or the two-argument constructor; the no-argument one leaves both at 0, which
 * is then serialized.
 */
package com.fenberix.mobads.protocols.bd;

/**
 * A width and height in pixels.
 */
public class Size {
	private int width;
	private int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
