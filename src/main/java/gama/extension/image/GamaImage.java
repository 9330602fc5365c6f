package gama.extension.image;

import gama.api.runtime.IScope;

import java.awt.image.BufferedImage;

/**
 * The image type's values: an int RGB image, with or without an alpha channel.
 */
public class GamaImage extends BufferedImage {

	public GamaImage(int width, int height, boolean alpha) {
		super(width, height, alpha ? TYPE_INT_ARGB : TYPE_INT_RGB);
	}

	/** A copy of the image, with an alpha channel when it has one. */
	public static GamaImage from(BufferedImage image) { return from(image, image.getColorModel().hasAlpha()); }

	/** A copy of the image's colours, with or without an alpha channel. */
	public static GamaImage from(BufferedImage image, boolean alpha) {
		int w = image.getWidth(), h = image.getHeight();
		GamaImage r = new GamaImage(w, h, alpha);
		r.setRGB(0, 0, w, h, image.getRGB(0, 0, w, h, null, 0, w), 0, w);
		return r;
	}

	public Boolean getAlpha(IScope scope) { return getColorModel().hasAlpha(); }

	public Integer getWidth(IScope scope) { return getWidth(); }

	public Integer getHeight(IScope scope) { return getHeight(); }
}
