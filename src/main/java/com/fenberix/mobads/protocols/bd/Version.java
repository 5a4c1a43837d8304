/*
 * Three int parts set by setters or constructors; the two-argument constructor leaves micro at 0,
 * and the three-argument one calls it, then sets micro.
 */
package com.fenberix.mobads.protocols.bd;

/**
 * A version number: major.minor.micro.
 */
public class Version {
	private int major;
	private int minor;
	private int micro;

	public Version() {
	}

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public Version(int major, int minor, int micro) {
		this(major, minor);
		this.micro = micro;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setMicro(int micro) {
		this.micro = micro;
	}
}
