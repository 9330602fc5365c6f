/* Stand-in for the host platform's API: a point, with one plain point. */
package gama.api.types.geometry;

public interface IPoint {
	double x();

	double y();

	record Of(double x, double y) implements IPoint {}
}
