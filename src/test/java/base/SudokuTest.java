/*
 * Tests Sudoku through its public operations: solving, carving a puzzle, rating, column-addressed
 * edits, fixed flags, and saving and loading boards. The helpers build a known solution as masks,
 * load masks into a new Sudoku, read masks back, and repeat random solves until one ends solved.
 */
package base;

import static org.junit.Assert.*;

import org.junit.Test;

/** The library's jobs, run through <code>Sudoku</code> as a caller runs them. */
public class SudokuTest {
	/** A valid solution: value (r * 3 + r / 3 + c) % 9 as one-bit masks. */
	static int[] grid() {
		int[] masks = new int[81];
		for (int i = 0; i < 81; i++) {
			// Each row shifts the digits by 3 from the row above, plus 1 at each new band: i = 0
			// gives value 0, i = 9 gives (3 + 0 + 0) % 9 = 3 and i = 27 gives (9 + 1 + 0) % 9 = 1.
			masks[i] = 1 << ((i / 9 * 3 + i / 27 + i % 9) % 9);
		}
		return masks;
	}

	static Sudoku load(int[] masks) {
		Sudoku sudoku = new Sudoku();
		sudoku.loadValues(masks);
		return sudoku;
	}

	static int[] values(Sudoku sudoku) {
		int[] masks = new int[81];
		sudoku.saveValues(masks);
		return masks;
	}

	static Sudoku solved(IntHolder progress) {
		// A solve can end in a contradiction, as Example shows, so up to 50 fresh runs are tried
		// before the test fails.
		for (int run = 0; run < 50; run++) {
			Sudoku sudoku = new Sudoku();
			sudoku.solve(progress);
			if (sudoku.getStatus() == Cell.SOLVED) {
				return sudoku;
			}
		}
		throw new AssertionError("no solution in 50 runs");
	}

	@Test
	public void solveFillsAValidGrid() {
		IntHolder progress = new IntHolder();
		Sudoku sudoku = solved(progress);
		assertEquals(81, progress.getValue());
		for (Group[] groups : new Group[][] { sudoku.rows, sudoku.columns, sudoku.boxes }) {
			for (Group group : groups) {
				int seen = 0;
				for (int i = 0; i < 9; i++) {
					assertEquals(Cell.SOLVED, group.getCell(i).getState());
					// The OR of nine one-bit masks reaches 511 only when all nine values differ.
					seen |= group.getCell(i).getMask();
				}
				assertEquals(511, seen);
			}
		}
	}

	@Test
	public void generateCarvesAPuzzleThatSolvesBack() {
		for (boolean symmetric : new boolean[] { false, true }) {
			Sudoku sudoku = solved(new IntHolder());
			int[] solution = values(sudoku);
			IntHolder tested = new IntHolder();
			sudoku.generate(20000, symmetric, tested, new IntHolder());
			// every cell is tried once, well before the time runs out
			assertEquals(81, tested.getValue());
			int[] puzzle = values(sudoku);
			int clues = 0;
			for (int i = 0; i < 81; i++) {
				if (Cell.stateOf(puzzle[i]) == Cell.SOLVED) {
					clues++;
					assertEquals(solution[i], puzzle[i]);
				}
				if (symmetric) {
					// Symmetry means cell i and its reflection through the centre, 80 - i, are
					// either both empty or both clues.
					assertEquals(puzzle[i] == 511, puzzle[80 - i] == 511);
				}
			}
			assertTrue(clues < 81);
			// Rating the puzzle is expected to leave the cell values as they were.
			sudoku.describeCurrentDifficulty();
			assertArrayEquals(solution, values(sudoku));
		}
	}

	@Test
	public void ratingNamesTheHardestStrategyUsed() {
		int[] masks = grid();
		for (int i = 0; i < 9; i++) {
			// Indexes 0, 10, ... 80 lie on the diagonal, one cell in each row and column, and
			// single eliminations alone refill them.
			masks[i * 10] = 511;
		}
		Sudoku gentle = load(masks);
		String text = gentle.describeDifficulty(4);
		// The text lists a (level,count) pair per level, then a blank line and the difficulty
		// name.
		assertTrue(text, text.matches("\\(1,\\d+\\)\\(2,0\\)\\(3,0\\)\\(4,0\\)\n\nDifficulty: gentle"));
		assertArrayEquals(grid(), values(gentle));

		// value 0 is barred from rows 1, 2 and columns 1, 2, so box 0 and row 0 have it only at cell 0
		Sudoku moderate = new Sudoku();
		moderate.setColumnValue(0, 3, 1);
		moderate.setColumnValue(0, 6, 2);
		moderate.setColumnValue(0, 1, 3);
		moderate.setColumnValue(0, 2, 6);
		text = moderate.describeDifficulty(2);
		assertTrue(text, text.matches("\\(1,\\d+\\)\\(2,[1-9]\\d*\\)\n\nDifficulty: moderate"));
		// The moderate rating must also place value 0, mask 1, at column 0, row 0.
		assertEquals(1, moderate.getColumnCell(0, 0).getMask());
	}

	@Test
	public void getStatusReportsAContradiction() {
		Sudoku sudoku = new Sudoku();
		assertEquals(Cell.UNDECIDED, sudoku.getStatus());
		// Value 0 is put twice in column 4, at rows 0 and 1, which the rating must turn into a
		// contradiction.
		sudoku.setColumnValue(4, 0, 0);
		sudoku.setColumnValue(4, 1, 0);
		sudoku.describeDifficulty(1);
		assertEquals(Cell.CONTRADICTION, sudoku.getStatus());
	}

	@Test
	public void columnEditsLeaveFixedCellsAlone() {
		Sudoku sudoku = new Sudoku();
		Cell cell = sudoku.getColumnCell(2, 5);
		assertSame(sudoku.rows[5].getCell(2), cell);
		assertTrue(sudoku.hasColumnCandidate(2, 5));
		sudoku.eliminateColumnCandidate(3, 2, 5);
		assertEquals(1 << 3, cell.getMask());
		assertFalse(sudoku.hasColumnCandidate(2, 5));
		sudoku.eliminateColumnCandidate(3, 2, 5);
		assertEquals(511, cell.getMask());
		sudoku.eliminateColumnCandidate(3, 2, 5);
		sudoku.clearColumnCell(2, 5);
		sudoku.removeColumnCandidate(3, 2, 5);
		sudoku.eliminateColumnCandidate(4, 2, 5);
		assertEquals(511 & ~(1 << 3) & ~(1 << 4), cell.getMask());
		sudoku.setColumnValue(7, 2, 5);
		// Once fixed, setting, removing, eliminating and clearing all leave the cell at mask 1 <<
		// 7.
		cell.setFixed(true);
		sudoku.setColumnValue(1, 2, 5);
		sudoku.removeColumnCandidate(7, 2, 5);
		sudoku.eliminateColumnCandidate(7, 2, 5);
		sudoku.clearColumnCell(2, 5);
		assertEquals(1 << 7, cell.getMask());
	}

	@Test
	public void fixedFlagsGuardClearing() {
		int[] masks = grid();
		// Cell 0 has no single value, so fixSolvedCells leaves it unfixed while solved cells get
		// fixed.
		masks[0] = 511;
		Sudoku sudoku = load(masks);
		sudoku.fixSolvedCells();
		assertFalse(sudoku.cells[0].isFixed());
		assertTrue(sudoku.cells[1].isFixed());
		// With true the fixed cells keep their values and the board reads back unchanged; with
		// false even fixed cell 1 is reset to 511.
		sudoku.clearCells(true);
		assertArrayEquals(masks, values(sudoku));
		sudoku.clearCells(false);
		assertEquals(511, sudoku.cells[1].getMask());
		sudoku.clearFlags();
		assertFalse(sudoku.cells[1].isFixed());
	}

	@Test
	public void savedBoardsLoadBack() {
		int[] masks = grid();
		masks[5] = 511;
		// An empty cell and a two-candidate cell (values 0 and 1) make the round trips carry masks
		// that are not single digits.
		masks[6] = 3;
		Sudoku source = load(masks);
		source.cells[7].setFixed(true);

		Sudoku target = new Sudoku();
		byte[] state = new byte[3 * 81];
		source.saveState(state);
		target.loadState(state);
		assertArrayEquals(masks, values(target));
		assertTrue(target.cells[7].isFixed());
		assertFalse(target.cells[8].isFixed());

		Cell[] copy = new Cell[81];
		for (int i = 0; i < 81; i++) {
			copy[i] = new Cell();
		}
		source.copyCells(copy);
		target = new Sudoku();
		target.loadCells(copy);
		assertArrayEquals(masks, values(target));
		assertTrue(target.cells[7].isFixed());

		byte[] flags = new byte[81];
		java.util.Arrays.fill(flags, (byte) 1);
		flags[3] = 0;
		// A flag byte of 1 fixes its cell and 0 releases it, replacing the earlier flags.
		target.loadFlags(flags);
		assertTrue(target.cells[3].isFixed());
		assertFalse(target.cells[7].isFixed());

		// Arrays of the wrong size are expected to leave the values and flags as they were.
		target.loadValues(new int[80]);
		target.loadState(new byte[81]);
		target.loadCells(new Cell[9]);
		target.loadFlags(new byte[80]);
		assertArrayEquals(masks, values(target));
		assertTrue(target.cells[3].isFixed());
	}

	@Test
	public void digitIsCompleteAtNineCells() {
		int[] masks = grid();
		Sudoku sudoku = load(masks);
		assertTrue(sudoku.isDigitComplete(4));
		sudoku.clearColumnCell(0, 1);
		// The grid puts value 4 in nine cells; column 0, row 1 is index 9, which holds value 3, so
		// clearing it leaves value 3 with eight.
		assertFalse(sudoku.isDigitComplete(3));
	}

	@Test
	public void restrictCandidateMarksPossibleHolders() {
		Sudoku sudoku = load(grid());
		Group row = sudoku.rows[0];
		// Cell 0 holds only value 0 and cell 1 now holds values 0 and 1; the test expects only
		// cell 0 to get marked, and a second call to clear that mark.
		row.getCell(1).setMask(3);
		assertTrue(row.restrictCandidate(0, 1));
		assertTrue(row.getCell(0).marked);
		assertFalse(row.getCell(1).marked);
		assertFalse(row.getCell(2).marked);
		assertFalse(row.restrictCandidate(0, 0));
		assertFalse(row.getCell(0).marked);
	}
}
