/*
 * Most operators here build a new GamaImage and leave their input as it was. Tone operators go
 * through map, which copies the image and recomputes each pixel's red, green and blue. Filters go
 * through convolve, which runs a 3x3 kernel. Resizing, rotating, flipping, cropping and blending
 * paint a fresh canvas through draw, whose Src composite copies alpha rather than blending it.
 * encode turns an image into bytes of a format, for files and for the websocket sender.
 */
package gama.extension.image;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;
import gama.api.types.color.IColor;
import gama.api.types.geometry.IPoint;
import gama.api.types.matrix.IMatrix;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.image.*;
import java.io.*;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.ToDoubleBiFunction;
import javax.imageio.ImageIO;

/**
 * The image operators. Each leaves its input image as it was.
 */
public class ImageOperators {

	/** A w x h image with img's alpha channel, painted by paint. */
	static GamaImage draw(GamaImage img, int w, int h, Consumer<Graphics2D> paint) {
		// The canvas takes the source's alpha choice, so an opaque input gives an opaque result at
		// any size.
		GamaImage r = new GamaImage(w, h, img.getColorModel().hasAlpha());
		Graphics2D g = r.createGraphics();
		// With Src, painted pixels replace the transparent canvas, alpha included, so a
		// half-transparent source pixel stays half-transparent.
		g.setComposite(AlphaComposite.Src);
		paint.accept(g);
		g.dispose();
		return r;
	}

	/** img with each pixel's red, green and blue (0 to 2) set to f(channel, {r, g, b}), clamped; alpha kept. */
	static GamaImage map(GamaImage img, ToDoubleBiFunction<Integer, int[]> f) {
		GamaImage r = GamaImage.from(img);
		for (int y = 0; y < r.getHeight(); y++) {
			for (int x = 0; x < r.getWidth(); x++) {
				// q starts as the pixel's alpha byte alone, and each computed channel is then ORed
				// in.
				int p = r.getRGB(x, y), q = p & 0xFF000000;
				int[] rgb = { p >> 16 & 255, p >> 8 & 255, p & 255 };
				// Each result is rounded and clamped to 0..255 before it is shifted by 16, 8 or 0
				// bits; for example, brightening 200 by 0.3 gives 260, which is stored as 255.
				for (int c = 0; c < 3; c++) { q |= (int) Math.max(0, Math.min(255, Math.round(f.applyAsDouble(c, rgb)))) << 16 - 8 * c; }
				r.setRGB(x, y, q);
			}
		}
		return r;
	}

	/** img convolved times times with a 3x3 kernel; border pixels kept. */
	static GamaImage convolve(GamaImage img, int times, float... kernel) {
		// EDGE_NO_OP copies the one-pixel border unchanged, because the kernel does not fit there.
		ConvolveOp op = new ConvolveOp(new Kernel(3, 3, kernel), ConvolveOp.EDGE_NO_OP, null);
		GamaImage r = GamaImage.from(img);
		// Each pass filters into a blank canvas of the same size, since ConvolveOp rejects
		// filtering an image into itself; filter returns that canvas. A times of zero or less
		// returns the plain copy.
		for (int n = 0; n < times; n++) { r = (GamaImage) op.filter(r, draw(r, r.getWidth(), r.getHeight(), g -> {})); }
		return r;
	}

	/** The image encoded in format, without its alpha channel where the format has none. */
	static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// ImageIO.write returns false when no writer takes the image, and the retry drops
			// alpha for writers that refuse alpha images.
			if (ImageIO.write(img, format, out) || ImageIO.write(GamaImage.from(img, false), format, out))
				return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Neither attempt found a writer, as happens for an extension such as xyz.
		throw new IllegalArgumentException("No image writer for " + format);
	}

	public static GamaImage sendImageWebsocket(IScope scope, GamaImage img, String format) {
		// The bytes go as one binary message, and the same image is returned so that calls can be
		// chained.
		scope.connection().send(encode(img, format));
		return img;
	}

	public static GamaImage sendImageWebsocket(IScope scope, GamaImage img) { return sendImageWebsocket(scope, img, "png"); }

	public static GamaImage snapshot(IScope scope, IAgent agent, String name) {
		return GamaImage.from(agent.getDisplaySurface(name).getImage());
	}

	public static GamaImage snapshot(IScope scope, IAgent agent, String name, IPoint size) {
		// The size is truncated, so (20.7, 10.2) asks for a 20 x 10 image.
		return GamaImage.from(agent.getDisplaySurface(name).getImage((int) size.x(), (int) size.y()));
	}

	public static GamaImage snapshot(IScope scope, String name) { return snapshot(scope, scope.simulation(), name); }

	public static GamaImage blur(IScope scope, GamaImage img, int times) {
		// Each pixel becomes the mean of its 3x3 neighbourhood, so a lone white pixel on black
		// gives 255/9, which is 28 (0x1C).
		float n = 1f / 9;
		return convolve(img, times, n, n, n, n, n, n, n, n, n);
	}

	public static GamaImage blur(IScope scope, GamaImage img) { return blur(scope, img, 1); }

	public static GamaImage sharpen(IScope scope, GamaImage img, int times) {
		// The weights sum to 1, so flat areas keep their value while differences are amplified: a
		// centre of 40 among zeros gives 200.
		return convolve(img, times, 0, -1, 0, -1, 5, -1, 0, -1, 0);
	}

	public static GamaImage sharpen(IScope scope, GamaImage img) { return sharpen(scope, img, 1); }

	public static GamaImage antialiased(IScope scope, GamaImage img, int times) {
		float e = 1f / 8;
		// Half the centre plus an eighth of each direct neighbour, so a lone 255 drops to 127.
		return convolve(img, times, 0, e, 0, e, 0.5f, e, 0, e, 0);
	}

	public static GamaImage antialiased(IScope scope, GamaImage img) { return antialiased(scope, img, 1); }

	/**
	 * A p of 0.5 turns 100 into 50, a p above 1 gives 0 after clamping, and a negative p
	 * brightens.
	 */
	public static GamaImage darker(IScope scope, GamaImage img, double p) { return map(img, (c, v) -> v[c] * (1 - p)); }

	public static GamaImage darker(IScope scope, GamaImage img) { return darker(scope, img, 0.3); }

	public static GamaImage brigther(IScope scope, GamaImage img, double p) { return map(img, (c, v) -> v[c] * (1 + p)); }

	public static GamaImage brigther(IScope scope, GamaImage img) { return brigther(scope, img, 0.3); }

	public static GamaImage grayscale(IScope scope, GamaImage img) {
		// Every channel gets the same luminance; for example, (100, 200, 50) gives 29.9 + 117.4 +
		// 5.7 = 153.
		return map(img, (c, v) -> 0.299 * v[0] + 0.587 * v[1] + 0.114 * v[2]);
	}

	public static GamaImage tint(IScope scope, GamaImage img, IColor color, double f) {
		int k = color.getRGB();
		// Moves each channel the fraction f of the way toward v times the colour's matching
		// channel over 255; with f = 1, green 200 tinted by a colour whose green is 0 becomes 0.
		return map(img, (c, v) -> v[c] + f * (v[c] * (k >> 16 - 8 * c & 255) / 255d - v[c]));
	}

	public static GamaImage tint(IScope scope, GamaImage img, IColor color) { return tint(scope, img, color, 1); }

	public static GamaImage blend(IScope scope, GamaImage a, GamaImage b, double f) {
		int w = a.getWidth(), h = a.getHeight();
		return draw(a, w, h, g -> {
			g.drawImage(a, 0, 0, null);
			// b is stretched over a and drawn at opacity f, so red under blue at 0.25 gives about
			// (191, 0, 64).
			g.setComposite(AlphaComposite.SrcOver.derive((float) f));
			g.drawImage(b, 0, 0, w, h, null);
		});
	}

	public static GamaImage with_size(IScope scope, GamaImage img, Integer w, Integer h) {
		// A width or height of 0 or less makes the BufferedImage constructor throw
		// IllegalArgumentException.
		return draw(img, w, h, g -> g.drawImage(img, 0, 0, w, h, null));
	}

	public static GamaImage scaled_by(IScope scope, GamaImage img, Double k) {
		return with_size(scope, img, (int) Math.round(img.getWidth() * k), (int) Math.round(img.getHeight() * k));
	}

	public static GamaImage with_width(IScope scope, GamaImage img, Integer w) {
		// The height keeps the aspect ratio, rounded, so a 4 x 2 image at width 8 becomes 8 x 4.
		return with_size(scope, img, w, (int) Math.round(img.getHeight() * w / (double) img.getWidth()));
	}

	public static GamaImage with_height(IScope scope, GamaImage img, Integer h) {
		return with_size(scope, img, (int) Math.round(img.getWidth() * h / (double) img.getHeight()), h);
	}

	/** img rotated by deg degrees clockwise about its centre, on a canvas that holds it all. */
	public static GamaImage rotated(IScope scope, GamaImage img, double deg) {
		// The absolute sine and cosine give the rotated bounding box, so a 4 x 2 image turned 90
		// degrees gets a 2 x 4 canvas.
		double r = Math.toRadians(deg), cos = Math.abs(Math.cos(r)), sin = Math.abs(Math.sin(r));
		int w = img.getWidth(), h = img.getHeight(), nw = (int) Math.round(w * cos + h * sin),
				nh = (int) Math.round(h * cos + w * sin);
		return draw(img, nw, nh, g -> {
			// Points are first shifted so that the image's centre lands on the canvas centre, then
			// rotated about that centre.
			g.rotate(r, nw / 2d, nh / 2d);
			g.translate((nw - w) / 2d, (nh - h) / 2d);
			g.drawImage(img, 0, 0, null);
		});
	}

	public static GamaImage verticalFlip(IScope scope, GamaImage img) {
		int w = img.getWidth(), h = img.getHeight();
		// Swapping the destination's y corners mirrors the rows.
		return draw(img, w, h, g -> g.drawImage(img, 0, h, w, 0, 0, 0, w, h, null));
	}

	public static GamaImage horizontalFlip(IScope scope, GamaImage img) {
		int w = img.getWidth(), h = img.getHeight();
		return draw(img, w, h, g -> g.drawImage(img, w, 0, 0, h, 0, 0, w, h, null));
	}

	/** The rectangle x, y, w, h of img, clipped to img. */
	public static GamaImage cropped(IScope scope, GamaImage img, int x, int y, int w, int h) {
		// A request of (1, 1, 9, 9) on a 4 x 2 image clips to 3 x 1. A rectangle wholly outside
		// the image gives a non-positive size, and the canvas constructor then throws.
		Rectangle r = new Rectangle(x, y, w, h).intersection(new Rectangle(img.getWidth(), img.getHeight()));
		// Drawing at (-r.x, -r.y) moves the kept rectangle to the origin.
		return draw(img, r.width, r.height, g -> g.drawImage(img, -r.x, -r.y, null));
	}

	public static IMatrix matrix(IScope scope, GamaImage img) {
		int w = img.getWidth(), h = img.getHeight();
		// Pixels are read row by row as ARGB ints, so cell (x, y) holds pixel (x, y).
		return new IMatrix.Ints(w, h, img.getRGB(0, 0, w, h, null, 0, w));
	}

	public static GamaImage image(int w, int h) { return image(w, h, true); }

	public static GamaImage image(int w, int h, boolean alpha) { return new GamaImage(w, h, alpha); }

	public static GamaImage image(int w, int h, IColor color) {
		GamaImage r = image(w, h);
		// GamaImage is always an int-packed type, so its buffer is a DataBufferInt and the fill
		// writes ARGB directly.
		Arrays.fill(((DataBufferInt) r.getRaster().getDataBuffer()).getData(), color.getRGB());
		return r;
	}

	/** Puts img on the system clipboard: false where there is none. */
	public static Boolean copyToClipboard(IScope scope, GamaImage img) {
		try {
			// The transferable offers only the image flavour and hands out img itself, not a copy.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.imageFlavor }; }

				@Override
				public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.imageFlavor.equals(f); }

				@Override
				public Object getTransferData(DataFlavor f) { return img; }
			}, null);
			return true;
		} catch (HeadlessException | IllegalStateException e) {
			return false;
		}
	}
}
