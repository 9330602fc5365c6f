/* Stand-in for the host platform's API: the getter of an operator or field. */
package gama.api.additions;

import gama.api.runtime.IScope;

@FunctionalInterface
public interface IGamaGetter {
	Object get(IScope scope, Object... args);

	interface Unary extends IGamaGetter {
		Object value(IScope scope, Object o);

		default Object get(IScope scope, Object... a) { return value(scope, a[0]); }
	}

	interface Binary extends IGamaGetter {
		Object value(IScope scope, Object o, Object o1);

		default Object get(IScope scope, Object... a) { return value(scope, a[0], a[1]); }
	}

	interface Ternary extends IGamaGetter {
		Object value(IScope scope, Object o, Object o1, Object o2);

		default Object get(IScope scope, Object... a) { return value(scope, a[0], a[1], a[2]); }
	}
}
