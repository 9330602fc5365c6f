/* Stand-in for the host platform's API: the base of a GAML type. */
package gama.api.gaml.types;

import gama.api.runtime.IScope;

public abstract class GamaType<T> {
	protected GamaType(TypesManager tm) {}

	public abstract T cast(IScope scope, Object obj, Object param, boolean copy);
}
