package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner sizes, in dp.
 */
public class AdSize {
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
