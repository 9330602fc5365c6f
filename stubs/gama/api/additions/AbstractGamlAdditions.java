/* Stand-in for the host platform's API: records what an extension registers and does the host's part with it. */
package gama.api.additions;

import gama.api.gaml.types.*;
import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;
import gama.api.types.color.IColor;
import gama.api.types.file.IGamaFile;
import gama.api.types.geometry.IPoint;
import gama.api.types.matrix.IMatrix;
import gama.api.ui.IDisplaySurface;

import java.lang.invoke.MethodType;
import java.lang.reflect.Executable;
import java.util.*;
import java.util.function.BiFunction;

public abstract class AbstractGamlAdditions {
	public static final Class<?> SC = IScope.class, S = String.class, I = Integer.class, i = int.class, D = Double.class,
			d = double.class, B = Boolean.class, b = boolean.class, IA = IAgent.class, P = IPoint.class, GC = IColor.class,
			GF = IGamaFile.class, IM = IMatrix.class;
	public static final int[] AI = {};
	public static final boolean T = true, F = false;
	public static final TypesManager TM = new TypesManager();
	public static final Map<String, BiFunction<IDisplaySurface.IDisplay, IPoint, IDisplaySurface>> DISPLAYS = new HashMap<>();
	static final Map<String, List<Op>> OPERATORS = new HashMap<>();

	/** An operator or field: its parameters, a leading scope left out (null for any), and getter. */
	record Op(Class<?>[] params, IGamaGetter getter) {}

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	public static String[] S(String... s) { return s; }

	public static int[] I(int... i) { return i; }

	protected void _type(String name, GamaType<?> t, Class<?> c) { TM.put(name, t); }

	/**
	 * This stub keeps only the field's name, owner class and getter, ignoring the type ids and
	 * return class that GAMA's own class records for the field.
	 */
	protected void _field(Class<?> c, String name, IGamaGetter g, int t, Class<?> r, int x, int y, int z) {
		add(S(name), new Class[] { c }, g);
	}

	/**
	 * Only the names, parameter classes and getter are kept; this stub ignores the docs, return
	 * class, constant flag and type ids that GAMA's own class uses to describe the operator.
	 */
	protected void _operator(String[] names, Executable m, String doc, int[] a, Class<?> r, boolean c, int t, int u,
			int v, int w, IGamaGetter g, boolean x) {
		add(names, m == null ? null : m.getParameterTypes(), g);
	}

	protected void _operator(String[] names, Executable m, int t, int[] a, Class<?> r, boolean c, String k, IGamaGetter g) {
		add(names, m.getParameterTypes(), g);
	}

	protected void _file(String kind, Class<?> c, IGamaGetter g, int t, int u, int v, String[] extensions) {
		for (String e : extensions) {
			GamaFileType.KINDS.put(e, kind);
			GamaFileType.FACTORIES.put(e, g);
		}
	}

	protected void _display(String name, Class<?> c, BiFunction<IDisplaySurface.IDisplay, IPoint, IDisplaySurface> f) {
		DISPLAYS.put(name, f);
	}

	static void add(String[] names, Class<?>[] p, IGamaGetter g) {
		Class<?>[] q = p != null && p.length > 0 && p[0] == IScope.class ? Arrays.copyOfRange(p, 1, p.length) : p;
		for (String n : names) { OPERATORS.computeIfAbsent(n, k -> new ArrayList<>()).add(new Op(q, g)); }
	}

	/** Evaluates the first operator or field of this name whose parameters take the arguments. */
	public static Object evaluate(IScope scope, String name, Object... args) {
		for (Op op : OPERATORS.getOrDefault(name, List.of())) {
			if (op.params == null || op.params.length == args.length && fit(op.params, args)) return op.getter.get(scope, args);
		}
		throw new IllegalArgumentException("No operator " + name + " takes " + Arrays.toString(args));
	}

	/** Whether each argument is of its parameter's class, a number of a numeric one. */
	static boolean fit(Class<?>[] p, Object[] args) {
		for (int k = 0; k < p.length; k++) {
			Class<?> c = MethodType.methodType(p[k]).wrap().returnType();
			if (args[k] instanceof Number ? !Number.class.isAssignableFrom(c) : !c.isInstance(args[k])) return false;
		}
		return true;
	}
}
