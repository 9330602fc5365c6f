/* Stand-in for the host platform's API: a matrix, with one plain int matrix. */
package gama.api.types.matrix;

public interface IMatrix {
	int cols();

	int rows();

	Object get(int col, int row);

	/** An int matrix whose cells are stored row by row. */
	record Ints(int cols, int rows, int[] cells) implements IMatrix {
		@Override
		public Object get(int col, int row) { return cells[row * cols + col]; }
	}
}
