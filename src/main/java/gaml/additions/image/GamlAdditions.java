/*
 * Registers image support with GAML: an image type backed by GamaImage, three attributes read
 * through getters on it, image operators that forward to static ImageOperators methods, the pgm,
 * image, gif and svg file kinds with their test and constructor operators, and an image display.
 * initialize is the single entry point and runs the five registration methods in a fixed sequence.
 * Each operator and file constructor pairs a reflective lookup of the target signature with a
 * lambda that makes the same call directly. A signature that no longer exists therefore fails with
 * NoSuchMethodException during registration, not when a model first calls it.
 */
package gaml.additions.image;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.additions.IGamaGetter.Binary;
import gama.api.additions.IGamaGetter.Ternary;
import gama.api.additions.IGamaGetter.Unary;
import gama.api.gaml.types.Cast;
import gama.api.gaml.types.GamaFileType;
import gama.api.kernel.agent.IAgent;
import gama.api.types.color.IColor;
import gama.api.types.file.IGamaFile;
import gama.api.types.geometry.IPoint;
import gama.api.types.matrix.IMatrix;
import gama.extension.image.GamaImage;
import gama.extension.image.GamaImageFile;
import gama.extension.image.GamaImageType;
import gama.extension.image.ImageOperators;
import gama.extension.image.display.ImageDisplaySurface;
import gama.extension.image.gif.GamaGifFile;
import gama.extension.image.svg.GamaSVGFile;

import java.awt.image.BufferedImage;

/**
 * Holds no state of its own. All registration goes through the inherited _type, _field, _operator,
 * _file and _display methods.
 */
public class GamlAdditions extends AbstractGamlAdditions {

	/**
	 * A NoSuchMethodException from any getMethod or getConstructor lookup in the operator or file
	 * steps propagates out of here. One stale signature therefore stops every later step,
	 * including the display registration that runs last.
	 */
	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		initializeType();
		initializeVars();
		initializeOperator();
		initializeFile();
		initializeDisplay();
	}

	/**
	 * Method initializeType()
	 */
	public void initializeType() {

		// Binds the GAML type name image to GamaImageType, with GamaImage as its Java class. The
		// fields and operators below declare GamaImage as their receiver, argument or result
		// class.
		_type("image", new GamaImageType(TM), GamaImage.class);
	}

	/**
	 * Method initializeVars()
	 */
	public void initializeVars() {
		// Each getter lambda receives the image as os[0], casts it to GamaImage and reads one
		// property with the current scope.
		_field(GamaImage.class, "alpha", (scope, os) -> ((GamaImage) os[0]).getAlpha(scope), 3, GamaImage.class, 3, 0,
				0);
		_field(GamaImage.class, "height", (scope, os) -> ((GamaImage) os[0]).getHeight(scope), 1, GamaImage.class, 1,
				0, 0);
		_field(GamaImage.class, "width", (scope, os) -> ((GamaImage) os[0]).getWidth(scope), 1, GamaImage.class, 1, 0,
				0);

	}

	/**
	 * Method initializeOperator()
	 */
	public void initializeOperator() throws SecurityException, NoSuchMethodException {
		// The same GAML name is registered once per signature. Here send_image_to_websocket takes
		// an image and a string, and the registration two entries below takes only the image. The
		// lambda interface (Unary, Binary, Ternary) matches the number of GAML arguments, which
		// does not count the scope the lambda passes through first.
		_operator(S("send_image_to_websocket"),
				ImageOperators.class.getMethod("sendImageWebsocket", SC, GamaImage.class, S), null, AI, GamaImage.class,
				F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.sendImageWebsocket(scope, (GamaImage) o, (String) o1), F);
		// snapshot has three overloads: a string alone, an agent with a string, and an agent with
		// a string and a point. Agent and point arguments are cast directly, so a value of another
		// runtime type fails with ClassCastException.
		_operator(S("snapshot"), ImageOperators.class.getMethod("snapshot", SC, IA, S), null, AI, GamaImage.class, F,
				-13, -13, -13, -13, (Binary) (scope, o, o1) -> ImageOperators.snapshot(scope, (IAgent) o, (String) o1),
				F);
		_operator(S("send_image_to_websocket"),
				ImageOperators.class.getMethod("sendImageWebsocket", SC, GamaImage.class), null, AI, GamaImage.class, F,
				-13, -13, -13, -13, (Unary) (scope, o) -> ImageOperators.sendImageWebsocket(scope, (GamaImage) o), F);
		_operator(S("snapshot"), ImageOperators.class.getMethod("snapshot", SC, IA, S, P), null, AI, GamaImage.class,
				F, -13, -13, -13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.snapshot(scope, (IAgent) o,
						(String) o1, (IPoint) o2),
				F);
		_operator(S("blurred"), ImageOperators.class.getMethod("blur", SC, GamaImage.class), null, AI, GamaImage.class,
				F, -13, -13, -13, -13, (Unary) (scope, o) -> ImageOperators.blur(scope, (GamaImage) o), F);
		// Images are cast directly, while numeric arguments go through Cast.asFloat or Cast.asInt,
		// which convert the GAML value first. Here the third argument becomes the number passed to
		// blend.
		_operator(S("blend"), ImageOperators.class.getMethod("blend", SC, GamaImage.class, GamaImage.class, d), null,
				AI, GamaImage.class, T, -13, -13, -13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.blend(scope,
						(GamaImage) o, (GamaImage) o1, Cast.asFloat(scope, o2)),
				F);
		_operator(S("grayscale"), ImageOperators.class.getMethod("grayscale", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.grayscale(scope, (GamaImage) o), F);
		_operator(S("matrix"), ImageOperators.class.getMethod("matrix", SC, GamaImage.class), null, AI, IM, T, -13, 1,
				-13, -13, (Unary) (scope, o) -> ImageOperators.matrix(scope, (GamaImage) o), F);
		// The * symbol has two image overloads, told apart by the right operand. A number here
		// goes to scaled_by, while a color matches the tinted_with, * registration further down
		// and tints.
		_operator(S("*"), ImageOperators.class.getMethod("scaled_by", SC, GamaImage.class, D), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.scaled_by(scope, (GamaImage) o, Cast.asFloat(scope, o1)), F);
		// sharpened, blurred, antialiased and darker each come in two forms: one with only the
		// image, and one with an extra number. Each form is routed to the matching overload of the
		// same ImageOperators method.
		_operator(S("sharpened"), ImageOperators.class.getMethod("sharpen", SC, GamaImage.class, i), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.sharpen(scope, (GamaImage) o, Cast.asInt(scope, o1)), F);
		_operator(S("sharpened"), ImageOperators.class.getMethod("sharpen", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.sharpen(scope, (GamaImage) o), F);
		_operator(S("darker"), ImageOperators.class.getMethod("darker", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.darker(scope, (GamaImage) o), F);
		_operator(S("antialiased"), ImageOperators.class.getMethod("antialiased", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.antialiased(scope, (GamaImage) o), F);
		_operator(S("with_width"), ImageOperators.class.getMethod("with_width", SC, GamaImage.class, I), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.with_width(scope, (GamaImage) o, Cast.asInt(scope, o1)), F);
		_operator(S("blurred"), ImageOperators.class.getMethod("blur", SC, GamaImage.class, i), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.blur(scope, (GamaImage) o, Cast.asInt(scope, o1)), F);
		_operator(S("vertical_flip"), ImageOperators.class.getMethod("verticalFlip", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.verticalFlip(scope, (GamaImage) o), F);
		_operator(S("rotated_by"), ImageOperators.class.getMethod("rotated", SC, GamaImage.class, d), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.rotated(scope, (GamaImage) o, Cast.asFloat(scope, o1)), F);
		// Unlike the other snapshot forms, this one takes no agent, only the string argument.
		_operator(S("snapshot"), ImageOperators.class.getMethod("snapshot", SC, S), null, AI, GamaImage.class, F, -13,
				-13, -13, -13, (Unary) (scope, o) -> ImageOperators.snapshot(scope, (String) o), F);
		_operator(S("antialiased"), ImageOperators.class.getMethod("antialiased", SC, GamaImage.class, i), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.antialiased(scope, (GamaImage) o, Cast.asInt(scope, o1)), F);
		_operator(S("with_size"), ImageOperators.class.getMethod("with_size", SC, GamaImage.class, I, I), null, AI,
				GamaImage.class, F, -13, -13, -13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.with_size(scope,
						(GamaImage) o, Cast.asInt(scope, o1), Cast.asInt(scope, o2)),
				F);
		_operator(S("horizontal_flip"), ImageOperators.class.getMethod("horizontalFlip", SC, GamaImage.class), null,
				AI, GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.horizontalFlip(scope, (GamaImage) o), F);
		// This tint overload receives the color cast directly and the number through Cast.asFloat.
		_operator(S("tinted_with"), ImageOperators.class.getMethod("tint", SC, GamaImage.class, GC, d), null, AI,
				GamaImage.class, F, -13, -13, -13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.tint(scope,
						(GamaImage) o, (IColor) o1, Cast.asFloat(scope, o2)),
				F);
		// The lookup lists no leading scope class, and the lambda does not forward scope. It only
		// converts both arguments with Cast.asInt, so image(200, 100) calls
		// ImageOperators.image(200, 100).
		_operator(S("image"), ImageOperators.class.getMethod("image", i, i), null, AI, GamaImage.class, T, -13, -13,
				-13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.image(Cast.asInt(scope, o), Cast.asInt(scope, o1)), F);
		_operator(S("image"), ImageOperators.class.getMethod("image", i, i, b), null, AI, GamaImage.class, T, -13, -13,
				-13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.image(Cast.asInt(scope, o),
						Cast.asInt(scope, o1), Cast.asBool(scope, o2)),
				F);
		// Registering two names in one call makes tinted_with and * aliases for the same
		// two-argument tint.
		_operator(S("tinted_with", "*"), ImageOperators.class.getMethod("tint", SC, GamaImage.class, GC), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.tint(scope, (GamaImage) o, (IColor) o1), F);
		_operator(S("darker"), ImageOperators.class.getMethod("darker", SC, GamaImage.class, d), null, AI,
				GamaImage.class, F, -13, -13, -13, -13, (Binary) (scope, o, o1) -> ImageOperators.darker(scope,
						(GamaImage) o, Cast.asFloat(scope, o1)),
				F);
		// Five GAML arguments exceed the Ternary form, so this lambda takes the raw argument
		// array. os[0] is the image, and os[1] to os[4] are converted with Cast.asInt and passed
		// to cropped in that order. clipped_with and cropped_to are aliases for the same
		// operation.
		_operator(S("clipped_with", "cropped_to"),
				ImageOperators.class.getMethod("cropped", SC, GamaImage.class, i, i, i, i), null, AI, GamaImage.class,
				F, -13, -13, -13, -13,
				(scope, os) -> ImageOperators.cropped(scope, (GamaImage) os[0], Cast.asInt(scope, os[1]),
						Cast.asInt(scope, os[2]), Cast.asInt(scope, os[3]), Cast.asInt(scope, os[4])),
				F);
		_operator(S("with_height"), ImageOperators.class.getMethod("with_height", SC, GamaImage.class, I), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Binary) (scope, o, o1) -> ImageOperators.with_height(scope, (GamaImage) o, Cast.asInt(scope, o1)), F);
		_operator(S("copy_to_clipboard"), ImageOperators.class.getMethod("copyToClipboard", SC, GamaImage.class), null,
				AI, B, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.copyToClipboard(scope, (GamaImage) o), F);
		// The Java method is named brigther while the GAML name is brighter. Both the getMethod
		// string and the lambda must use the Java name, or the lookup throws
		// NoSuchMethodException. A no-argument form follows at the end of the image operators.
		_operator(S("brighter"), ImageOperators.class.getMethod("brigther", SC, GamaImage.class, d), null, AI,
				GamaImage.class, F, -13, -13, -13, -13, (Binary) (scope, o, o1) -> ImageOperators.brigther(scope,
						(GamaImage) o, Cast.asFloat(scope, o1)),
				F);
		_operator(S("image"), ImageOperators.class.getMethod("image", i, i, GC), null, AI, GamaImage.class, T, -13, -13,
				-13, -13, (Ternary) (scope, o, o1, o2) -> ImageOperators.image(Cast.asInt(scope, o),
						Cast.asInt(scope, o1), (IColor) o2),
				F);
		_operator(S("brighter"), ImageOperators.class.getMethod("brigther", SC, GamaImage.class), null, AI,
				GamaImage.class, F, -13, -13, -13, -13,
				(Unary) (scope, o) -> ImageOperators.brigther(scope, (GamaImage) o), F);

		// SVG
		_operator(S("image"), GamaSVGFile.class.getMethod("image", SC, GF, i, i), null, AI, GamaImage.class, T, -13,
				-13, -13, -13, (Ternary) (scope, o, o1, o2) -> GamaSVGFile.image(scope, (IGamaFile) o,
						Cast.asInt(scope, o1), Cast.asInt(scope, o2)),
				F);

	}

	/**
	 * Method initializeFile()
	 */
	@SuppressWarnings ("unchecked")
	public void initializeFile() throws SecurityException, NoSuchMethodException {
		// Each file kind follows the same pattern. _file maps an extension list to the file class
		// and a path-based factory, is_ tests a path string, and the _file operator builds the
		// file from a path.
		_file("pgm", GamaImageFile.GamaPgmFile.class,
				(scope, os) -> new GamaImageFile.GamaPgmFile(scope, (String) os[0]), 8, -13, 1, S("pgm"));
		// The argument is converted with Cast.asString and checked against the named file type, so
		// is_pgm("a.pgm") calls verifyExtension("pgm", "a.pgm").
		_operator(S("is_pgm"), null, "Returns true if the parameter is a pgm file", I(0), B, true, 3, 0, 0, 0,
				(scope, os) -> GamaFileType.verifyExtension("pgm", Cast.asString(scope, os[0])), false);
		_operator(S("pgm_file"), GamaImageFile.GamaPgmFile.class.getConstructor(SC, S), 1, I(0), GF, false, "pgm",
				(scope, os) -> new GamaImageFile.GamaPgmFile(scope, (String) os[0]));
		// The image file kind lists six extensions. gif and svg are registered below as separate
		// kinds with their own classes.
		_file("image", GamaImageFile.class, (scope, os) -> new GamaImageFile(scope, (String) os[0]), 8, 7, 1,
				S("tiff", "jpg", "jpeg", "png", "pict", "bmp"));
		_operator(S("is_image"), null, "Returns true if the parameter is a image file", I(0), B, true, 3, 0, 0, 0,
				(scope, os) -> GamaFileType.verifyExtension("image", Cast.asString(scope, os[0])), false);
		// image_file has four constructor overloads, chosen by the second argument: none, a
		// string, a matrix or a BufferedImage. Each lambda casts os[1] to the class its
		// constructor expects.
		_operator(S("image_file"), GamaImageFile.class.getConstructor(SC, S), 1, I(0), GF, false, "image",
				(scope, os) -> new GamaImageFile(scope, (String) os[0]));
		_operator(S("image_file"), GamaImageFile.class.getConstructor(SC, S, S), 1, I(0), GF, false, "image",
				(scope, os) -> new GamaImageFile(scope, (String) os[0], (String) os[1]));
		_operator(S("image_file"), GamaImageFile.class.getConstructor(SC, S, IM), 1, I(0), GF, false, "image",
				(scope, os) -> new GamaImageFile(scope, (String) os[0], (IMatrix) os[1]));
		_operator(S("image_file"), GamaImageFile.class.getConstructor(SC, S, BufferedImage.class), 1, I(0), GF, false,
				"image", (scope, os) -> new GamaImageFile(scope, (String) os[0], (BufferedImage) os[1]));
		// gif_file accepts a path alone or a path with a matrix, mirroring two of the image_file
		// forms.
		_file("gif", GamaGifFile.class, (scope, os) -> new GamaGifFile(scope, (String) os[0]), 8, 7, 1, S("gif"));
		_operator(S("is_gif"), null, "Returns true if the parameter is a gif file", I(0), B, true, 3, 0, 0, 0,
				(scope, os) -> GamaFileType.verifyExtension("gif", Cast.asString(scope, os[0])), false);
		_operator(S("gif_file"), GamaGifFile.class.getConstructor(SC, S), 1, I(0), GF, false, "gif",
				(scope, os) -> new GamaGifFile(scope, (String) os[0]));
		_operator(S("gif_file"), GamaGifFile.class.getConstructor(SC, S, IM), 1, I(0), GF, false, "gif",
				(scope, os) -> new GamaGifFile(scope, (String) os[0], (IMatrix) os[1]));

		// SVG
		_file("svg", GamaSVGFile.class, (scope, os) -> new GamaSVGFile(scope, (String) os[0]), 5, 1, 13, S("svg"));
		// The svg file kind only gets a path constructor. An svg file is turned into a GamaImage
		// through the image overload registered on GamaSVGFile at the end of the operators, which
		// takes the file and two integers.
		_operator(S("is_svg"), null, "Returns true if the parameter is a svg file", I(0), B, true, 3, 0, 0, 0,
				(scope, os) -> GamaFileType.verifyExtension("svg", Cast.asString(scope, os[0])), false);
		_operator(S("svg_file"), GamaSVGFile.class.getConstructor(SC, S), 13, I(0), GF, false, "svg",
				(scope, os) -> new GamaSVGFile(scope, (String) os[0]));

	}

	/**
	 * Method initializeDisplay()
	 */
	public void initializeDisplay() {
		// Each time the factory is invoked, it builds a new ImageDisplaySurface from the display
		// and the second argument it receives.
		_display("image", ImageDisplaySurface.class, (display, o) -> new ImageDisplaySurface(display, o));
	}

}
