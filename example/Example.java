import base.Cell;
import base.IntHolder;
import base.Sudoku;

/**
 * The library in use: fill a solution, carve a puzzle out of it and rate it.
 * Run with <code>java -cp target/classes example/Example.java</code>.
 */
public class Example {
	/** Print the grid as nine lines: the digit of a cell with one candidate, . for any other. */
	static void print(Sudoku sudoku) {
		// saveValues fills one mask per cell, and this loop reads them row by row at index row * 9
		// + column.
		int[] masks = new int[81];
		sudoku.saveValues(masks);
		for (int row = 0; row < 9; row++) {
			StringBuilder line = new StringBuilder();
			for (int column = 0; column < 9; column++) {
				int mask = masks[row * 9 + column];
				// A one-bit mask 1 << v prints as the digit v + 1, so mask 4 prints '3'; an empty
				// or multi-candidate cell prints '.'.
				line.append(Cell.countBits(mask) == 1 ? (char) ('1' + Integer.numberOfTrailingZeros(mask)) : '.');
			}
			System.out.println(line);
		}
	}

	/** Solve, generate, print and rate; takes no arguments. */
	public static void main(String[] args) {
		IntHolder progress = new IntHolder();
		Sudoku sudoku = new Sudoku();
		sudoku.solve(progress);
		// a run that ended in a contradiction starts again
		while (sudoku.getStatus() != Cell.SOLVED) {
			sudoku = new Sudoku();
			sudoku.solve(progress);
		}
		System.out.println("Solution:");
		print(sudoku);

		IntHolder tested = new IntHolder();
		IntHolder elapsed = new IntHolder();
		// 5000 bounds the time spent removing cells; true keeps the empty cells symmetric about
		// the centre.
		sudoku.generate(5000, true, tested, elapsed);
		System.out.println("Puzzle:");
		print(sudoku);
		System.out.println(tested.getValue() + " removals tried in " + elapsed.getValue() + " ms");
		System.out.println(sudoku.describeCurrentDifficulty());
	}
}
