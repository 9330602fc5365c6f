/*
 * Keeps an SVG file's path, and renders the SVG at any file's path into a transparent image of a
 * requested size through the JSVG loader.
 */
package gama.extension.image.svg;

import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;
import gama.api.runtime.IScope;
import gama.api.types.file.IGamaFile;
import gama.extension.image.GamaImage;

import java.awt.Graphics2D;
import java.io.File;
import java.net.MalformedURLException;

/**
 * An SVG file.
 */
public class GamaSVGFile implements IGamaFile {

	final String path;

	public GamaSVGFile(IScope scope, String path) {
		this.path = path;
	}

	@Override
	public String getPath() { return path; }

	/** The SVG at the file's path rendered into a w x h image. */
	public static GamaImage image(IScope scope, IGamaFile file, int w, int h) {
		// Pixels the drawing leaves uncovered stay 0, fully transparent; the test checks this on
		// the corner of a 20 x 20 render of a 10 x 5 drawing.
		GamaImage r = new GamaImage(w, h, true);
		Graphics2D g = r.createGraphics();
		try {
			new SVGLoader().load(new File(file.getPath()).toURI().toURL()).render(null, g, new ViewBox(w, h));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		g.dispose();
		return r;
	}
}
