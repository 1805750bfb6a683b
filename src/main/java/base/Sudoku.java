package base;

import java.util.Random;

/**
 * Holds the 81 cells of a sudoku grid together with the row, column and box
 * groups they are linked into. <p>
 * The <code>Sudoku</code> class fills, solves, generates and rates puzzles,
 * while the <code>Cell</code>'s and the <code>Group</code>'s do the actual
 * candidate elimination. The <code>Sudoku</code>'s job is mainly bookkeeping
 * of groups while letting cells work with each other to come up with
 * the facts.
 * 
 * @see			Cell
 * @see			Group
 * @see			BoxGroup
 */
public final class Sudoku {
	/** Let the world know which hint types are supported */
	public static int hintTypes = 5;
	/** What's the target difficulty */
	int difficulty = 4;
	/** Collection of all box groups maintained */
	Group[] boxes;
	/** Collection of all row groups maintained */
	Group[] rows;
	/** Collection of all column groups maintained */
	Group[] columns;
	/** Collection of all cells maintained */
	Cell[] cells = new Cell[81];
	/** The random number generator used */
	Random random;
	/** Directive to stop a construction run */
	volatile boolean running;
	/** Is a running solution or generation task finished */
	volatile boolean finished;
	
	/**
	 * The construction incorporates creating all columns, rows and boxes
	 * and linking a cell to a box, row, and column to make horizontal and
	 * vertical as well as within-a-box elimination and provide for ease
	 * of identification. 
	 */
	public Sudoku() {
		// Three groups of nine are built first so every cell can be linked to its row, column and
		// box in the loop below.
		rows = new Group[9];
		columns = new Group[9];
		boxes = new Group[9];
		random = new Random();
		running = true;

		for (int i = 0; i < 9; i++) {
			rows[i] = new Group();
			columns[i] = new Group();
			boxes[i] = new BoxGroup();
		}
		// Cell index is row * 9 + column, so index 40 is the centre cell and 80 - i is its point
		// mirror through the centre.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Cell cell = new Cell();
				cells[i * 9 + j] = cell;

				cell.linkRow(rows[i], j);
				cell.linkColumn(columns[j], i);
				// Box number is (row / 3) * 3 + column / 3 and the slot inside the box is (row %
				// 3) * 3 + column % 3; for row 4, column 7 that is box 5, slot 4.
				cell.linkBox(boxes[i / 3 * 3 + j / 3], (i % 3) * 3 + (j % 3));
			}
		}
	}
	
	/**
	 * Collect state information by asking the cells about their state. The
	 * result is suited for decisions on how the solving is progressing.
	 * 
	 * @return The combined status of all cells which may be:
	 * 		<code>Cell.UNDECIDED</code> for let's keep going,
	 * 		<code>Cell.SOLVED</code> for well done or 
	 *      <code>Cell.CONTRADICTION</code> when one or more cells are off
	 */
	public final int getStatus() {
		// The loop runs only while result stays positive, so the first cell reporting
		// CONTRADICTION (0) ends the scan and wins.
		int result = Cell.SOLVED;
		
		// An UNDECIDED cell also sets result, but the scan keeps going while it stays positive, so
		// a later contradiction can still override it.
		for (int i = 0; result > Cell.CONTRADICTION && i < 81; i++) {
			if (cells[i].getState() == Cell.CONTRADICTION) {
				result = Cell.CONTRADICTION;
			} else if (cells[i].getState() == Cell.UNDECIDED) {
				result = Cell.UNDECIDED;
			}
		}
		
		return result;
	}
	
	/**
	 * Fills the grid by repeatedly setting a randomly picked cell to a
	 * random one of its candidates and running the eliminations up to
	 * <code>difficulty</code> after each step.
	 * 
	 * @param result a reference that receives the number of solved
	 * 			cells after each step
	 */
	public final void solve(IntHolder result) {
		running = true;
		describeDifficulty(difficulty);

		int[] undecided = new int[81];
		int[] candidates = new int [9];
		result.setValue(0);
	
		// Status above SOLVED means some cell is still undecided, so the loop keeps placing digits.
		while (getStatus() > Cell.SOLVED && running) {
			// howmany of 0 would make the modulo throw.
			int howmany = collectCells(undecided, Cell.UNDECIDED);
			// Shifting right by one clears the sign bit so the modulo gives a non-negative index.
			int tryit = undecided[(random.nextInt() >>> 1) % howmany];
			
			howmany = cells[tryit].collectCandidates(candidates);
			
			// Groups are disabled before the placement so the eliminations that follow run only on
			// what this step enabled.
			disableGroups();
			cells[tryit].setMask(candidates[(random.nextInt() >>> 1) % howmany]);
			describeDifficulty(difficulty);
			result.setValue(countSolvedCells());
		}	
		if (!running) {
			System.out.println("Told to stop solution creation");
		}
		// Groups are re-enabled on every exit from the loop, including a stop request.
		restoreGroups();
		finished = true;
	}
	
	/**
	 * Provide means to stop the work by another thread (a UI) - please
	 * note that this is not an interrupt but just a flag that the loops
	 * monitor while they work. Waits up to two seconds for the work to
	 * report that it has finished.
	 */
	public final void stop() {
		// finished is cleared before running is dropped so only a report made after this call ends
		// the wait.
		finished = false;
		long then = System.currentTimeMillis();
	
		// Polls every 200 ms for at most 2000 ms, so the call returns after about two seconds even
		// if the worker never sets finished.
		for (running = false; !finished && 
				(System.currentTimeMillis() < then + 2000); ) {
			try {
				Thread.sleep(200);
			} catch (Exception ignore) {
				// so what...
			}
		}
		if (!finished) {
			System.out.println("Unable to stop creation");
		}
	}
	
	/**
	 * Remove clues at random from the current solution, checking each step
	 * with the eliminations up to <code>difficulty</code>.
	 * 
	 * @param maxinterval milliseconds after which to give up and keep the
	 * 		result we have already achieved
	 * @param symmetric flag to remove clues in a way that results in a
	 * 		mirrored image presented to the user
	 * @param tested a reference into which the number of removal attempts
	 * 		so far is written
	 * @param elapsed a reference into which the milliseconds spent so far
	 * 		are written
	 */
	public final void generate(int maxinterval, boolean symmetric, 
			IntHolder tested, IntHolder elapsed) {
		long then = System.currentTimeMillis();
		int[] candidates = new int[81];
		int count = 0;
		int[] current = new int[81];
		int[] result = new int[81];
		boolean[] candidate = new boolean[81];
		running = true;
	
		if (getStatus() == Cell.CONTRADICTION) {
			System.out.println("Contradiction found");
			finished = true;
			return;
		}
		// The grid is saved and reloaded so only solved masks are kept and every other cell
		// starts with all nine candidates (511).
		saveValues(current);
		loadSolution(current);
		describeDifficulty(difficulty);
		// Removal starts only from a grid the eliminations at the target difficulty can take to
		// SOLVED.
		if (getStatus() != Cell.SOLVED) {
			System.out.println("Not solvable");
			finished = true;
			return;
		}
		
		int tries = 0;
		
		// candidate marks the cells that may still be tried; a tried cell is cleared so it is not
		// picked again.
		countSolved(candidate);
		// tries caps at 81 and the elapsed time at maxinterval; either limit keeps the best grid
		// so far.
		while (running && tries < 81 
				&& System.currentTimeMillis() - then < maxinterval) {
			boolean needed = true;

			while (needed) {
				loadSolution(current);
				// result holds the grid from before this removal so it can be restored when the
				// removal is rejected.
				for (int i = 0; i < 81; i++) {
					result[i] = current[i];
				}
				count = collectFiltered(candidates, candidate, Cell.SOLVED);
				if (count != 0) {
					int item = candidates[(random.nextInt() >>> 1) % count];
					disableGroups();
					cells[item].reset();
					candidate[item] = false;
					tries++;
					// The centre cell 40 is its own mirror, so only other cells also clear cell 80
					// - item and count a second try.
					if (symmetric && item != 40) {
						cells[80 - item].reset();
						candidate[80 - item] = false;
						tries++;
					}
					tested.setValue(tries);
					elapsed.setValue((int)(System.currentTimeMillis() - then));
					saveValues(current);
					analyzeDifficulty(difficulty, false);
				}
				// Keeps removing while the eliminations still reach status SOLVED and no stop
				// was requested.
				needed = running && getStatus() == Cell.SOLVED;
			}
			// Restores the last grid from before the removal that left the loop, then takes it as
			// the new base.
			loadSolution(result);
			saveValues(current);
		}
		System.out.println("Made "+ tries + " attempts in " + 
				(System.currentTimeMillis() - then) + "ms");
		if (!running) {
			System.out.println("Told to stop");
		}
		// finished is set on every normal exit so stop can return early.
		finished = true;
	}
	
	// access to managed columns and elements of those
	/** Retrieve a member of a column */
	public final Cell getColumnCell(int column, int item) {
		return columns[column].getCell(item);
	}
	/** Clear the member element from its column group */
	public final void clearColumnCell(int column, int item) {
		if (!columns[column].getCell(item).isFixed()) {
			columns[column].getCell(item).reset();
		}
	}
	/** Check a column cell for its unresolved hold status */
	public final boolean hasColumnCandidate(int column, int item) {
		return columns[column].getCell(item).hasCandidate();
	}
	/** Set the value of a member element from its column group */
	public final void setColumnValue(int what, int column, int item) {
		if (!columns[column].getCell(item).isFixed()) {
			columns[column].getCell(item).setValue(what);
		}
	}
	/** Remove from the collection of values a member element of a column */
	public final void removeColumnCandidate(int what, int column, int item) {
		if (!columns[column].getCell(item).isFixed()) {
			columns[column].getCell(item).removeCandidate(what);
		}
	}
	/** Set a column member with all candidates to a value, otherwise
	 * eliminate the value from it; a cell left without candidates is reset */
	public final void eliminateColumnCandidate(int what, int column, int item) {
		Cell cell = columns[column].getCell(item);
		
		if (!cell.isFixed()) {
			// A cell holding all nine candidates takes the value outright; otherwise just that
			// value is eliminated.
			if (cell.countCandidates() == 9) {
				cell.setValue(what);
			} else {
				cell.eliminate(what);
			}
			// A cell left with no candidates is reset so it never stays empty.
			if (cell.countCandidates() == 0) {
				cell.reset();
			}
		}
	}
	/**
	 * Do a level defined eliminations on UNRESOLVED cell hold status values
	 * until no strategy up to the level changes anything any more.
	 *  
	 * @param level the target level of elimination depth, 1..5
	 * @param detail flag to tell whether to create an analysis report
	 * @return a string giving the result
	 */
	public final String analyzeDifficulty(int level, boolean detail) {
		String text = "";
		int changed = 0;
		int[] found = new int[hintTypes];
		int i;
		int j;
		boolean[] candidate = new boolean[81];

		// Only the first level counters are cleared; the rest keep the zero they got at
		// allocation.
		for (i = 0; i < level; i++) {
			found[i] = 0;
		}
		// The loop restarts from the cheapest strategy after any change and ends only on a pass
		// that changes nothing.
		do {
			changed = 0;
			if (level >= 1) {
				countSolved(candidate);
				for (i = 0; i < 81; i++) {
					// Counts solved cells whose value clears a peer; changed makes the pass repeat
					// from the top.
					if (candidate[i] && cells[i].eliminateSingle()) {
						found[0]++;
						changed = 1;
					}
				}
				if (changed != 0) {
					continue;
				}
			}
			for (j = 0; j < 9; j++) {
				boolean rowActive = rows[j].getEnabled();
				boolean columnActive = columns[j].getEnabled();
				boolean boxActive = boxes[j].getEnabled();
				
				if (level >= 2) {
					// Restrict cells to candidates no other group member holds
					if (rowActive && rows[j].eliminateOthers()) {
						found[1]++;
						changed = 1;
					}
					if (columnActive && columns[j].eliminateOthers()) {
						found[1]++;
						changed = 1;
					}
					if (boxActive && boxes[j].eliminateOthers()) {
						found[1]++;
						changed = 1;
					}

					if (changed != 0) {
						break;
					}
				}

				if (level >= 3) {
					// Eliminate naked subsets
					if (rowActive && rows[j].eliminateNakedSubsets()) {
						found[2]++;
						changed = 1;
					}
					if (columnActive && columns[j].eliminateNakedSubsets()) {
						found[2]++;
						changed = 1;
					}
					if (boxActive && boxes[j].eliminateNakedSubsets()) {
						found[2]++;
						changed = 1;
					}
					if (changed != 0) {
						break;
					}
				}

				if (level >= 4) {
					// Box j is compared with the columns at j % 3 * 3 through +2; for box 5 those
					// are columns 6, 7 and 8.
					if (boxActive || columns[j % 3 * 3 + 0].getEnabled() ||
							columns[j % 3 * 3 + 1].getEnabled() ||
							columns[j % 3 * 3 + 2].getEnabled()) {
						if (boxes[j].eliminateAgainst(columns[j % 3 * 3 + 0])
								|| boxes[j].eliminateAgainst(columns[j % 3 * 3 + 1])
								|| boxes[j].eliminateAgainst(columns[j % 3 * 3 + 2])) {
							found[3]++;
							changed = 1;
						}
					}
				
					// Box j is compared with the rows at j / 3 * 3 through +2; for box 5 those are
					// rows 3, 4 and 5.
					if (boxActive ||
							rows[j / 3 * 3 + 0].getEnabled() ||
							rows[j / 3 * 3 + 1].getEnabled() ||
							rows[j / 3 * 3 + 2].getEnabled()) {
						if (boxes[j].eliminateAgainst(rows[j / 3 * 3 + 0]) ||
								boxes[j].eliminateAgainst(rows[j / 3 * 3 + 1]) ||
								boxes[j].eliminateAgainst(rows[j / 3 * 3 + 2])) {
							found[3]++;
							changed = 1;
						}
					}
					if (changed != 0) {
						break;
					}
				}
				// Eliminate candidates locked into subsets of cells
				if (level >= 5) {
					if (rows[j].getEnabled() && rows[j].eliminateLockedSubsets()) {
						found[4]++;
						changed = 1;
					}
					if (columns[j].getEnabled() && columns[j].eliminateLockedSubsets()) {
						found[4]++;
						changed = 1;
					}
					if (boxes[j].getEnabled() && boxes[j].eliminateLockedSubsets()) {
						found[4]++;
						changed = 1;
					}
					if (changed != 0) {
						break;
					}
				}
			}
		} while (changed != 0);
		// The rating follows the hardest strategy used: level 5 counts give tough, level 4 hard,
		// levels 2 or 3 moderate.
		if (detail) {
			for (i = 0; i < level; i++) {
				text += "(" + (i + 1) + "," + found[i] + ")";
			}
			text += "\n\nDifficulty: ";
			// found has hintTypes (5) entries, so found[4] is in range even when level is below 5.
			if (found[4] != 0) {
				text += "tough";
			} else if (found[3] != 0) {
				text += "hard";
			} else if (found[2] != 0 || found[1] != 0) {
				text += "moderate";
			} else {
				text += "gentle";
			}
		}
		
		return text;
	}
	
	/**
	 * Do a level defined eliminations on UNRESOLVED cell candidate values
	 * and report what has been found.
	 * 
	 * @param level the target level of elimination depth, 1..5
	 * @return a string giving the result
	 */
	public final String describeDifficulty(int level) {
		return analyzeDifficulty(level, true);
	}
	
	/**
	 * Do the eliminations up to <code>difficulty</code> and report what
	 * has been found.
	 * 
	 *  @see #describeDifficulty
	 */
	public final String describeCurrentDifficulty() {
		return describeDifficulty(difficulty);
	}
	
	/** Clear all values from the cells. With <code>totally</code> set,
	 * fixed cells keep their values. */
	public final void clearCells(boolean totally) {
		for (int i = 0; i < 81; i++) {
			// With totally false every cell is reset; with totally true fixed cells are skipped.
			if (!totally || !cells[i].isFixed()) {
				cells[i].reset();
			}
		}
	}
	/**
	 * Populate the managed matrix from an array that represents a snapshot of
	 * a full solution or game arrangement.
	 * 
	 * @param load the array whose indices map directly to the arrangement
	 * 			of the cells of the matrix
	 */
	public final void loadValues(int[] load) {
		if (load.length != 81) {
			System.out.println("Loaded board is an incorrect size");
			return;
		}
		clearCells(false);
		System.out.println("Loading the board");
		for (int i = 0; i < 81; i++) {
			cells[i].setMask(load[i]);
		}
	}
	public final void loadCells(Cell[] cell) {
		if (cell.length != 81) {
			System.out.println("Loaded board is an incorrect size");
			return;
		}
		clearCells(false);
		for (int j = 0; j < 81; j++) {
			cells[j].copyFrom(cell[j]);
		}
	}
	public final void loadFlags(byte[] flag) {
		if (flag.length != 81) {
			System.out.println("Incorrect number of flags loaded");
			return;
		}
		for (int j = 0; j < 81; j++) {
			// A set low bit in a flag means not fixed; a cleared bit means fixed, matching
			// saveState.
			cells[j].setFixed((flag[j] & 1) == 0);
		}
	}
	/** 
	 * Retrieve the value mask from each member of the cell matrix and put
	 * it into an array of the same size.
	 * 
	 * @param mark the array whose size matches that of the number of cells
	 * 			and whose content must be cast to integer
	 * @see #loadValues 
	 */
	public final void saveValues(int[] mark) {
		for (int i = 0; i < 81; i++) {
			mark[i] = cells[i].getMask();
		}
	}
	public final void saveState(byte[] mark) {
		for (int i = 0; i < 81; i++) {
			// Each cell takes three bytes: mask high byte, mask low byte, then a flag byte whose
			// low bit is 1 for a cell that is not fixed.
			mark[i * 3 + 0] = (byte)((cells[i].getMask() & 0xFF00) >>> 8);
			mark[i * 3 + 1] = (byte)((cells[i].getMask() & 0x00FF) >>> 0);
			// The flag byte is ORed into, so the caller must pass zeroed bytes or an old low bit
			// survives.
			mark[i * 3 + 2] |= (cells[i].isFixed() ? 0 : 1);
		}
	}
	public final void loadState(byte[] mark) {
		if (mark.length != 3 * 81) {
			System.out.println("Loaded board is an incorrect size");
			return;
		}
		clearCells(false);
		System.out.println("Loading the board");
		for (int i = 0; i < 81; i++) {
			// Rebuilds the mask from the two bytes; masking with 0xFF undoes sign extension of the
			// byte.
			cells[i].setMask(((mark[i * 3 + 0] & 0x00FF) << 8) | 
					(mark[i * 3 + 1] & 0x00FF << 0));
			cells[i].setFixed((mark[i * 3 + 2] & 1) == 0);
		}
	}
	/**
	 * Retrieve the value mask and other cell members from each member of the 
	 * cell matrix and put it into an array of the same size. Do not try to
	 * interpret flags but copy them over.
	 * 
	 * @param mark the array whose size matches that of the number of cells
	 * 			and whose content will represent the current state
	 * @see #loadCells 
	 */
	public final void copyCells(Cell[] mark) {
		for (int i = 0; i < 81; i++) {
			mark[i].copyFrom(cells[i]);
		}
	}
	/**
	 * Makes every cell in the <code>Cell.SOLVED</code> state fixed so
	 * that it may no longer be changed. 
	 */
	public final void fixSolvedCells() {
		for (int i = 0; i < 81; i++) {
			if (cells[i].getState() == Cell.SOLVED) {
				cells[i].setFixed(true);
			}
		}
	}
	/** Clears any cell from the protected status */ 
	public final void clearFlags() {
		for (int i = 0; i < 81; i++) {
			cells[i].setFixed(false);
		}
	}
	/** Check to see whether a digit's value exists nine times */
	public final boolean isDigitComplete(int digit) {
		Cell holder = new Cell();
		int count = 0;
		
		holder.setValue(digit);
		for (int i = 0; i < 81; i++) {
			// A holder cell set to the digit is compared with each cell; nine matches mean the
			// digit is placed everywhere.
			if (cells[i].contains(holder)) {
				count++;
			}
		}
		if (count == 9) {
			return true;
		}
		return false;
	}
	// --------------------------------------------- local helper methods ---
	private void disableGroups() {
		for (int i = 0; i < 9; i++) {
			rows[i].setEnabled(false);
			columns[i].setEnabled(false);
			boxes[i].setEnabled(false);
		}
	}
	private void restoreGroups() {
		for (int i = 0; i < 9; i++) {
			rows[i].setEnabled(true);
			columns[i].setEnabled(true);
			boxes[i].setEnabled(true);
		}
	}
	private void loadSolution(int[] load){
		if (load.length != 81) {
			System.out.println("Loaded board is an incorrect size");
			return;
		}
		for (int i = 0; i < 81; i++) {
			// Solved masks are kept; any other state becomes 511, all nine candidates open.
			if (Cell.stateOf(load[i]) == Cell.SOLVED) {
				cells[i].setMask(load[i]);
			} else {
				cells[i].setMask(511);
			}
		}
	}
	private int countSolved(boolean[] mark) {
		if (mark.length < 81) {
			System.out.println("Result array is the wrong size");
			return 0;
		}
		int found = 0;
		for (int i = 0; i < 81; i++) {
			mark[i] = (cells[i].getState() == Cell.SOLVED);
			if (mark[i]) {
				found++;
			}
		}
		return found;
	}
	private int collectCells(int[] found, int state) {
		if (found.length < 81) {
			System.out.println("Result array is the wrong size");
			return 0;
		}
		int count = 0;
		for (int i = 0; i < 81; i++) {
			if (cells[i].getState() == state) {
				found[count++] = i;
			}
		}
		return count;
	}
	private int collectFiltered(int[] found, boolean[] filter, int state) {
		if (found.length < 81) {
			System.out.println("Result array is the wrong size");
			return 0;
		}
		int count = 0;
		// Only cells both marked in filter and in the state are returned.
		for (int i = 0; i < 81; i++) {
			if (filter[i] && cells[i].getState() == state) {
				found[count++] = i;
			}
		}
		return count;
	}
	private int countSolvedCells() {
		int result = 0;
		for (int i = 0; i < 81; i++) {
			result += (cells[i].getState() == Cell.SOLVED ? 1 : 0);
		}
		return result;
	}
}
