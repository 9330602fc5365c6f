/* Stand-in for the host platform's API: the file kinds that extensions register, and opening a file by its extension. */
package gama.api.gaml.types;

import gama.api.additions.IGamaGetter;
import gama.api.runtime.IScope;

import java.util.*;

public class GamaFileType {
	/** The file kind and the factory of each extension. */
	public static final Map<String, String> KINDS = new HashMap<>();
	public static final Map<String, IGamaGetter> FACTORIES = new HashMap<>();

	static String extension(String path) {
		int k = path.lastIndexOf('.');
		return k < 0 ? "" : path.substring(k + 1).toLowerCase();
	}

	public static boolean verifyExtension(String kind, String path) {
		return kind.equals(KINDS.get(extension(path)));
	}

	/** The file at path, made by the file kind that registered its extension. */
	public static Object open(IScope scope, String path) {
		return FACTORIES.get(extension(path)).get(scope, path);
	}
}
