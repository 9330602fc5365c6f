/* Stand-in for the host platform's API: the surface of a display, and the display it shows. */
package gama.api.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public interface IDisplaySurface {
	/** The display's image at its own size. */
	BufferedImage getImage();

	BufferedImage getImage(int width, int height);

	/** A display: the host's renderer of its layers. */
	interface IDisplay {
		void draw(Graphics2D g, int width, int height);
	}
}
