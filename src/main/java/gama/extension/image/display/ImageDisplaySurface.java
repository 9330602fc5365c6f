package gama.extension.image.display;

import gama.api.types.geometry.IPoint;
import gama.api.ui.IDisplaySurface;
import gama.extension.image.GamaImage;

import java.awt.Graphics2D;

/**
 * The surface of an image display of the given size: the display's layers drawn into an image.
 */
public record ImageDisplaySurface(IDisplay display, IPoint size) implements IDisplaySurface {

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
