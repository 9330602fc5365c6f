/* Stand-in for the host platform's API: a file. */
package gama.api.types.file;

public interface IGamaFile {
	String getPath();
}
