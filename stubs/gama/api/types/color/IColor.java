/* Stand-in for the host platform's API: a colour. */
package gama.api.types.color;

public interface IColor {
	/** The colour as an ARGB int. */
	int getRGB();
}
