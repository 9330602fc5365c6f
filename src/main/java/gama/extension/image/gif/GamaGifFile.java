/*
 * A GIF image file: it is opened by path, or written from a matrix of ARGB colours as any image
 * file is.
 */
package gama.extension.image.gif;

import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;
import gama.extension.image.GamaImageFile;

public class GamaGifFile extends GamaImageFile {

	public GamaGifFile(IScope scope, String path) {
		super(scope, path);
	}

	public GamaGifFile(IScope scope, String path, IMatrix m) {
		super(scope, path, m);
	}
}
