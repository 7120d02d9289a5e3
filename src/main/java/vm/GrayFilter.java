package vm;

import java.awt.image.RGBImageFilter;

/**
 * Darkens an image by masking each pixel with darkness, e.g. 0xffafafaf keeps the alpha and at
 * most 0xaf of each colour.
 */
public class GrayFilter extends RGBImageFilter {
	private int darkness;

	public GrayFilter(int darkness) {
		this.darkness = darkness;
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return rgb & darkness;
	}
}
