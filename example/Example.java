/* The example: does the host's part, then evaluates one operator. Arguments: OUT OPERATOR ARG... (see README). */
import static gama.api.additions.AbstractGamlAdditions.*;

import gama.api.gaml.types.GamaFileType;
import gama.api.runtime.IScope;
import gama.api.runtime.WebSocketHost;
import gama.api.types.color.IColor;
import gama.api.types.geometry.IPoint;
import gama.api.ui.IDisplaySurface;
import gaml.additions.image.GamlAdditions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class Example {

	public static void main(String[] a) throws Exception {
		// This must run before TM, DISPLAYS and evaluate are used, because they look up what the
		// additions register.
		new GamlAdditions().initialize();
		// The background comes from the file named by the world property; if the property is
		// missing, new File throws NullPointerException.
		BufferedImage layer = ImageIO.read(new File(System.getProperty("world")));
		// The painter stretches that picture over whatever size is asked for; 400 x 300 is the
		// surface's own size.
		IDisplaySurface surface = DISPLAYS.get("image")
				.apply((g, w, h) -> g.drawImage(layer, 0, 0, w, h, null), new IPoint.Of(400, 300));
		WebSocketHost host = new WebSocketHost();
		// Only the display name world yields the surface; any other name gives null.
		IScope scope = new IScope.Of(name -> "world".equals(name) ? surface : null, host.open());
		try {
			// a[0] is the output path and a[1] the operator; with fewer than two arguments, the
			// array size is negative and the constructor throws.
			Object[] args = new Object[a.length - 2];
			for (int k = 0; k < args.length; k++) { args[k] = arg(scope, a[k + 2]); }
			Object r = evaluate(scope, a[1], args);
			Object i = TM.get("image").cast(scope, r, null, false);
			// A result that casts to an image is saved as PNG at OUT; any other result is printed.
			if (!(i instanceof BufferedImage img && ImageIO.write(img, "png", new File(a[0])))) System.out.println(r);
		} finally {
			// The finally block stops the server even when evaluation throws.
			host.close();
		}
		// Each write replaces OUT.sent, so only the last received message remains.
		for (ByteBuffer m; (m = host.received.poll()) != null;) { Files.write(Path.of(a[0] + ".sent"), m.array()); }
	}

	/**
	 * The patterns are tried in order and the first match wins: "3" becomes an Integer, "3.5" a
	 * Double, and "1,2" a point.
	 */
	static Object arg(IScope scope, String v) {
		if (v.matches("-?\\d+")) return Integer.valueOf(v);
		if (v.matches("-?\\d*\\.\\d+")) return Double.valueOf(v);
		if (v.matches("true|false")) return Boolean.valueOf(v);
		if (v.matches("#\\p{XDigit}{6}")) {
			// Setting the alpha byte makes six-digit colours opaque: #336699 becomes 0xFF336699.
			int c = 0xFF000000 | Integer.parseInt(v.substring(1), 16);
			return (IColor) () -> c;
		}
		if (v.matches("[-\\d.]+,[-\\d.]+")) {
			String[] p = v.split(",");
			return new IPoint.Of(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
		}
		if (v.equals("simulation")) return scope.simulation();
		// The image: prefix reads the image now, while file: keeps the unread file.
		if (v.startsWith("image:")) return TM.get("image").cast(scope, GamaFileType.open(scope, v.substring(6)), null, false);
		if (v.startsWith("file:")) return GamaFileType.open(scope, v.substring(5));
		return v;
	}
}
