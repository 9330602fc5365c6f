package gama.extension.image;

import gama.api.gaml.types.Cast;
import gama.api.runtime.IScope;
import gama.api.types.file.IGamaFile;
import gama.api.types.matrix.IMatrix;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.*;
import javax.imageio.stream.ImageInputStream;

/**
 * An image file, read in its format when its image is first asked for.
 */
public class GamaImageFile implements IGamaFile {

	final String path, format;
	GamaImage image;

	public GamaImageFile(IScope scope, String path) {
		this(scope, path, path.substring(path.lastIndexOf('.') + 1).toLowerCase());
	}

	/** The file at path, read in the named format. */
	public GamaImageFile(IScope scope, String path, String format) {
		this.path = path;
		this.format = format;
	}

	/** Writes the matrix's ARGB colours to path, cell (x, y) as pixel (x, y). */
	public GamaImageFile(IScope scope, String path, IMatrix m) {
		this(scope, path, image(scope, m));
	}

	/** Writes the image to path in its extension's format. */
	public GamaImageFile(IScope scope, String path, BufferedImage img) {
		this(scope, path);
		try {
			Files.write(Path.of(path), ImageOperators.encode(img, format));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static GamaImage image(IScope scope, IMatrix m) {
		GamaImage r = new GamaImage(m.cols(), m.rows(), true);
		for (int x = 0; x < m.cols(); x++) {
			for (int y = 0; y < m.rows(); y++) { r.setRGB(x, y, Cast.asInt(scope, m.get(x, y))); }
		}
		return r;
	}

	@Override
	public String getPath() { return path; }

	public GamaImage getImage(IScope scope) {
		if (image == null) {
			try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
				ImageReader r = ImageIO.getImageReadersByFormatName(format).next();
				r.setInput(in);
				image = GamaImage.from(r.read(0));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return image;
	}

	public static class GamaPgmFile extends GamaImageFile {

		public GamaPgmFile(IScope scope, String path) {
			super(scope, path);
		}
	}
}
