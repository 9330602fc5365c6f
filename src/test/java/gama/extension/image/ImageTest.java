/*
 * JUnit tests that reach the image extension only through registered operator names, after
 * registering the additions once. The fixture builds one image display surface whose painter fills
 * its left half, gives it for every display name, and opens a local websocket whose client keeps
 * what it receives in host.received. The helper dot runs an operator on a 3 x 3 image with a
 * distinct centre, checks that the input's centre is unchanged, and returns the output's centre.
 * Files go into a fresh temporary directory.
 */
package gama.extension.image;

import static gama.api.additions.AbstractGamlAdditions.*;
import static org.junit.Assert.*;

import gama.api.gaml.types.GamaFileType;
import gama.api.runtime.*;
import gama.api.types.color.IColor;
import gama.api.types.geometry.IPoint;
import gama.api.types.matrix.IMatrix;
import gaml.additions.image.GamlAdditions;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.*;

public class ImageTest {
	static IScope scope;
	static WebSocketHost host = new WebSocketHost();
	static String dir;

	@BeforeClass
	public static void start() throws Exception {
		new GamlAdditions().initialize();
		// Its own 40 x 30 size is what snapshots taken without a size return.
		var s = DISPLAYS.get("image").apply((g, w, h) -> g.fillRect(0, 0, w / 2, h), new IPoint.Of(40, 30));
		scope = new IScope.Of(n -> s, host.open());
		dir = Files.createTempDirectory("img") + "/";
	}

	static Object ev(String op, Object... a) { return evaluate(scope, op, a); }

	static GamaImage img(String op, Object... a) { return (GamaImage) ev(op, a); }

	static GamaImage of(Object o) { return (GamaImage) TM.get("image").cast(scope, o, null, false); }

	static IColor c(int argb) { return () -> argb; }

	static int dot(int around, int centre, String op, Object... a) {
		GamaImage i = img("image", 3, 3, c(around));
		i.setRGB(1, 1, centre);
		GamaImage r = a.length > 0 ? img(op, i, a[0]) : img(op, i);
		assertEquals(centre, i.getRGB(1, 1));
		return r.getRGB(1, 1);
	}

	@Test
	public void typeFieldsAndBlankImages() {
		GamaImage i = img("image", 4, 3);
		assertEquals(List.of(4, 3, true, 0, false),
				List.of(ev("width", i), ev("height", i), ev("alpha", i), i.getRGB(0, 0),
						ev("alpha", img("image", 4, 3, false))));
		assertSame(i, of(i));
		// A cast without copy returns the same object, and a cast with copy returns a new one.
		assertNotSame(i, TM.get("image").cast(scope, i, null, true));
	}

	@Test
	public void filters() {
		int k = 0xFF000000;
		// A uniform image stays the same under blur, borders included.
		assertEquals(-1, img("blurred", img("image", 3, 3, c(-1))).getRGB(0, 0));
		// On a 3 x 3 image only the centre is filtered and the black border stays, so a second
		// pass just rescales the centre: 28 / 9 gives 3, 127 / 2 gives 63, and sharpening 40 again
		// gives 5 * 40 - 4 * 20 = 120.
		assertEquals(List.of(0xFF1C1C1C, 0xFF030303, 0xFF7F7F7F, 0xFF3F3F3F, 0xFFC8C8C8, 0xFF787878),
				List.of(dot(k, -1, "blurred"), dot(k, -1, "blurred", 2), dot(k, -1, "antialiased"), dot(k, -1, "antialiased", 2),
						dot(k, 0xFF282828, "sharpened"), dot(0xFF141414, 0xFF181818, "sharpened", 2)));
	}

	@Test
	public void toneAndColour() {
		// k has alpha 0x80 and the channels (100, 200, 50), so each check also shows that alpha is
		// kept.
		int k = 0x8064C832;
		// darker 0.5 gives (50, 100, 25), brighter 0.5 gives (150, 255, 75), and half a tint by
		// (128, 0, 255) gives (75, 100, 50).
		assertEquals(List.of(0x80326419, 0x80468C23, 0x8096FF4B, 0x8082FF41, 0x80999999, 0x80320032, 0x8032C832, 0x804B6432),
				List.of(dot(k, k, "darker", 0.5), dot(k, k, "darker"), dot(k, k, "brighter", 0.5), dot(k, k, "brighter"),
						dot(k, k, "grayscale"), dot(k, k, "tinted_with", c(0xFF8000FF)), dot(k, k, "*", c(0xFF80FFFF)),
						img("tinted_with", img("image", 1, 1, c(k)), c(0xFF8000FF), 0.5).getRGB(0, 0)));
		// A 1 x 1 blue image is stretched over 2 x 2 red at 0.25, giving (191, 0, 64); the delta
		// absorbs rounding.
		int b = img("blend", img("image", 2, 2, c(0xFFFF0000)), img("image", 1, 1, c(0xFF0000FF)), 0.25).getRGB(1, 1);
		assertEquals(0xFFBF0040, b, 0x10101);
	}

	@Test
	public void geometry() {
		GamaImage i = img("image", 4, 2);
		i.setRGB(0, 0, -1);
		// The white pixel at (0, 0) moves to (1, 0) when rotated 90 degrees, to (0, 1) when
		// flipped vertically, and to (3, 0) when flipped horizontally; (-1, 0, 2, 1) clips to the
		// first pixel.
		assertEquals(List.of(8, 4, 2, 5, -1, -1, -1, 3, -1, -1),
				List.of(img("*", i, 2.0).getWidth(), img("with_width", i, 8).getHeight(), img("with_height", i, 1).getWidth(),
						img("with_size", i, 3, 5).getHeight(), img("rotated_by", i, 90).getRGB(1, 0), img("vertical_flip", i).getRGB(0, 1), img("horizontal_flip", i).getRGB(3, 0),
						img("cropped_to", i, 1, 1, 9, 9).getWidth(), img("clipped_with", i, -1, 0, 2, 1).getRGB(0, 0), ((IMatrix) ev("matrix", img("horizontal_flip", i))).get(3, 0)));
	}

	@Test
	public void files() throws IOException {
		GamaImage i = img("image", 3, 2, c(0x80FF0000));
		// Each format is written from a half-transparent image and read back through its
		// registered factory.
		for (String f : new String[] { "png", "jpg", "bmp", "pgm", "pict", "tiff" }) {
			ev("image_file", dir + "a." + f, i);
			assertEquals(f, 3, of(GamaFileType.open(scope, dir + "a." + f)).getWidth());
		}
		assertEquals(false, of(ev("image_file", dir + "a.jpg")).getAlpha(scope));
		// PNG's reader fails on JPEG bytes, and the failure surfaces as UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> of(ev("image_file", dir + "a.jpg", "png")));
		// ORing with 0xFFFFFF keeps only the alpha byte, which shows that the PGM reads back
		// opaque.
		assertEquals(-1, of(ev("pgm_file", dir + "a.pgm")).getRGB(0, 0) | 0xFFFFFF);
		ev("gif_file", dir + "m.gif", new IMatrix.Ints(2, 1, new int[] { 0xFF00FF00, 0xFF0000FF }));
		assertEquals(0xFF0000FF, of(ev("gif_file", dir + "m.gif")).getRGB(1, 0));
		assertThrows(IllegalArgumentException.class, () -> ev("image_file", dir + "a.xyz", i));
		// Extensions are compared in lower case, and an empty path has no extension.
		assertEquals(List.of(true, false, false, true, true), List.of(ev("is_image", "a.JPG"), ev("is_image", ""),
				ev("is_pgm", "a.png"), ev("is_gif", "a.gif"), ev("is_svg", "a.svg")));
		Files.writeString(Path.of(dir + "a.svg"), "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='5'>"
				+ "<rect width='10' height='5' fill='#00f'/></svg>");
		assertEquals(0xFF0000FF, img("image", ev("svg_file", dir + "a.svg"), 20, 10).getRGB(19, 9));
		// At 20 x 20 the 10 x 5 drawing leaves the top-left corner uncovered.
		assertEquals(0, img("image", GamaFileType.open(scope, dir + "a.svg"), 20, 20).getRGB(0, 0));
	}

	@Test
	public void snapshotsWebsocketAndClipboard() throws Exception {
		GamaImage r = img("snapshot", scope.simulation(), "world", new IPoint.Of(20, 10));
		assertEquals(10, r.getHeight());
		// (9, 5) lies in the painted left half.
		assertNotEquals(0, r.getRGB(9, 5));
		assertEquals(40, img("snapshot", scope.simulation(), "world").getWidth());
		assertEquals(30, img("snapshot", "world").getHeight());
		assertSame(r, ev("send_image_to_websocket", r, "jpg"));
		ev("send_image_to_websocket", r);
		// The first message is the JPEG, and JPEG data begins with the byte 0xFF; the second is
		// the default PNG.
		assertEquals(0xFF, host.received.poll(5, TimeUnit.SECONDS).get(0) & 255);
		byte[] png = host.received.poll(5, TimeUnit.SECONDS).array();
		assertEquals(r.getRGB(0, 0), ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0));
		boolean done = (Boolean) ev("copy_to_clipboard", r);
		// The clipboard succeeds only where a display exists.
		assertEquals(!GraphicsEnvironment.isHeadless(), done);
		if (done) assertSame(r, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor));
	}
}
