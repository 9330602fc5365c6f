package gama.extension.image.display;

import gama.api.types.geometry.IPoint;
import gama.api.ui.IDisplaySurface;
import gama.extension.image.GamaImage;

import java.awt.Graphics2D;

/**
 * The surface of an image display: the display's layers drawn into an image.
 */
public class ImageDisplaySurface implements IDisplaySurface {

	final IDisplay display;
	final IPoint size;

	public ImageDisplaySurface(IDisplay display, IPoint size) {
		this.display = display;
		this.size = size;
	}

	@Override
	public GamaImage getImage() { return getImage((int) size.x(), (int) size.y()); }

	@Override
	public GamaImage getImage(int width, int height) {
		GamaImage r = new GamaImage(width, height, true);
		Graphics2D g = r.createGraphics();
		display.draw(g, width, height);
		g.dispose();
		return r;
	}
}
