/*
 * Tests the candidate-reducing strategies on the groups of a fresh Sudoku. Each test sets masks on
 * cells of row 0, box 0 or a few crossing groups, calls one strategy and checks which masks
 * changed. It then checks that a second call reports no further change.
 */
package base;

import static org.junit.Assert.*;

import org.junit.Test;

/** The strategies the rating rests on, run on the groups of a <code>Sudoku</code>. */
public class GroupTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets its own Sudoku, whose
	 * untouched cells the tests expect to read 511.
	 */
	Sudoku sudoku = new Sudoku();
	Group row = sudoku.rows[0];

	@Test
	public void hiddenSingleKeepsTheOnlyHolder() {
		for (int i = 1; i < 9; i++) {
			// 510 is 511 without bit 0, so value 0 stays open only in cell 0, which the strategy
			// should narrow to mask 1.
			row.getCell(i).setMask(510);
		}
		assertTrue(row.eliminateOthers());
		assertEquals(1, row.getCell(0).getMask());
		assertEquals(510, row.getCell(1).getMask());
		assertFalse(row.eliminateOthers());
	}

	@Test
	public void nakedSubsetNeedsAsManyCellsAsCandidates() {
		// Mask 7 holds values 0, 1 and 2; two cells sharing three candidates lock nothing, but a
		// third makes a triple that clears 7 from the rest, 511 & ~7 = 504.
		row.getCell(0).setMask(7);
		row.getCell(1).setMask(7);
		assertFalse(row.eliminateNakedSubsets());
		row.getCell(2).setMask(7);
		assertTrue(row.eliminateNakedSubsets());
		assertEquals(7, row.getCell(2).getMask());
		assertEquals(504, row.getCell(3).getMask());
	}

	@Test
	public void boxAgainstLineClearsTheRestOfTheLine() {
		Group box = sudoku.boxes[0];
		for (int i = 3; i < 9; i++) {
			// Value 0 is dropped from box cells 3 to 8, so it stays open only in the box's first
			// three cells, which the asserts show to lie in row 0 and not column 0.
			box.getCell(i).setMask(510);
		}
		assertFalse(box.eliminateAgainst(sudoku.columns[0]));
		assertTrue(box.eliminateAgainst(row));
		assertEquals(511, row.getCell(2).getMask());
		assertEquals(510, row.getCell(3).getMask());
		assertEquals(511, sudoku.rows[1].getCell(3).getMask());
		assertFalse(box.eliminateAgainst(row));
	}

	@Test
	public void lockedSubsetClearsTheOtherCells() {
		// Masks 3, 6 and 5 are {0,1}, {1,2} and {0,2}: together three cells hold exactly three
		// values, so the other six cells lose mask 7.
		row.getCell(0).setMask(3);
		row.getCell(4).setMask(6);
		row.getCell(8).setMask(5);
		assertTrue(row.eliminateLockedSubsets());
		assertEquals(504, row.getCell(1).getMask());
		assertEquals(6, row.getCell(4).getMask());
		assertFalse(row.eliminateLockedSubsets());
	}

	@Test
	public void singleRemovesItsValueFromRowColumnAndBox() {
		// Cell 40 is row 4, column 4; cells 36, 4 and 30 share its row, column and box, and cell 0
		// shares none.
		Cell cell = sudoku.cells[40];
		cell.setValue(0);
		sudoku.rows[0].setEnabled(false);
		assertTrue(cell.eliminateSingle());
		// the change in cell 4 enables its row again for the eliminations that follow
		assertTrue(sudoku.rows[0].getEnabled());
		assertEquals(510, sudoku.cells[36].getMask());
		assertEquals(510, sudoku.cells[4].getMask());
		assertEquals(510, sudoku.cells[30].getMask());
		assertEquals(511, sudoku.cells[0].getMask());
		assertEquals(1, cell.getMask());
		assertFalse(cell.eliminateSingle());
		// Cell 0 still holds nine candidates, so it is no single and removes nothing.
		assertFalse(sudoku.cells[0].eliminateSingle());
	}
}
