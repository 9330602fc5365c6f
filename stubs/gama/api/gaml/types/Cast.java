/* Stand-in for the host platform's API: converts GAML values. */
package gama.api.gaml.types;

import gama.api.runtime.IScope;

public class Cast {
	/**
	 * Only Numbers convert here, and anything else throws ClassCastException; GAMA's own Cast also
	 * converts strings.
	 */
	public static Double asFloat(IScope scope, Object o) { return ((Number) o).doubleValue(); }

	public static Integer asInt(IScope scope, Object o) { return asFloat(scope, o).intValue(); }

	public static Boolean asBool(IScope scope, Object o) { return (Boolean) o; }

	public static String asString(IScope scope, Object o) { return String.valueOf(o); }
}
