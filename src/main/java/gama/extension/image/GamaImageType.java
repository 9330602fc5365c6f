package gama.extension.image;

import gama.api.gaml.types.GamaType;
import gama.api.gaml.types.TypesManager;
import gama.api.runtime.IScope;

import java.awt.image.BufferedImage;

/**
 * The image type: casts an image (a copy when asked), a BufferedImage or an image file to an image.
 */
public class GamaImageType extends GamaType<GamaImage> {

	public GamaImageType(TypesManager tm) {
		super(tm);
	}

	@Override
	public GamaImage cast(IScope scope, Object obj, Object param, boolean copy) {
		if (obj instanceof GamaImage i) return copy ? GamaImage.from(i) : i;
		if (obj instanceof BufferedImage i) return GamaImage.from(i);
		if (obj instanceof GamaImageFile f) return f.getImage(scope);
		return null;
	}
}
