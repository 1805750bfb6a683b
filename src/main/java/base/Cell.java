package base;

/**
 * One square of the sudoku grid. A cell holds its candidates as a mask of
 * nine bits, bit <code>1 &lt;&lt; v</code> standing for the value v (0..8,
 * shown as the digit v + 1), and knows the row, column and box it is
 * linked into so that a change of its candidates enables those groups.
 * 
 * @see			Group
 * @see			Sudoku
 */
public final class Cell {
	/** State of a cell without any candidate left */
	public static final int CONTRADICTION = 0;
	/** State of a cell holding exactly one candidate */
	public static final int SOLVED = 1;
	/** State of a cell holding more than one candidate */
	public static final int UNDECIDED = 2;
	
	/** The candidates, all nine open at first */
	int mask = 511;
	/** Protects a clue from edits */
	boolean fixed;
	/** Mark set by <code>Group.restrictCandidate</code> */
	boolean marked;
	/** The row the cell is linked into */
	Group row;
	/** The column the cell is linked into */
	Group column;
	/** The box the cell is linked into */
	Group box;
	/** Position of the cell in its row */
	int rowIndex;
	/** Position of the cell in its column */
	int columnIndex;
	/** Position of the cell in its box */
	int boxIndex;
	
	/**
	 * Count the candidates of a mask.
	 * @param mask the candidates
	 * @return the number of set bits
	 */
	public static int countBits(int mask) {
		return Integer.bitCount(mask);
	}
	/**
	 * Tell the state a mask stands for.
	 * @param mask the candidates
	 * @return <code>CONTRADICTION</code>, <code>SOLVED</code> or
	 * 		<code>UNDECIDED</code>
	 */
	public static int stateOf(int mask) {
		int count = countBits(mask);
		
		if (count == 0) {
			return CONTRADICTION;
		}
		// For example, mask 0 gives CONTRADICTION, mask 4 gives SOLVED and mask 6 gives UNDECIDED.
		return (count == 1) ? SOLVED : UNDECIDED;
	}
	
	/**
	 * Link the cell into its row.
	 * @param group the row
	 * @param idx the position of the cell in it
	 */
	public final void linkRow(Group group, int idx) {
		row = group;
		rowIndex = idx;
		// The link runs both ways: the group holds the cell at idx, and the index lets
		// eliminateSingle skip the cell itself.
		group.setCell(idx, this);
	}
	/**
	 * Link the cell into its column.
	 * @param group the column
	 * @param idx the position of the cell in it
	 */
	public final void linkColumn(Group group, int idx) {
		column = group;
		columnIndex = idx;
		group.setCell(idx, this);
	}
	/**
	 * Link the cell into its box.
	 * @param group the box
	 * @param idx the position of the cell in it
	 */
	public final void linkBox(Group group, int idx) {
		box = group;
		boxIndex = idx;
		group.setCell(idx, this);
	}
	
	/**
	 * Retrieve the candidates.
	 * @return the mask
	 */
	public final int getMask() {
		return mask;
	}
	/**
	 * Replace the candidates and enable the groups the cell is linked to,
	 * so that the eliminations look at them again.
	 * @param newMask the new candidates
	 */
	public final void setMask(int newMask) {
		// A cell not linked into the grid, such as a spare made with new Cell(), has null groups
		// and only takes the mask. Every linked group is enabled even if the mask did not change.
		mask = newMask;
		if (row != null) {
			row.setEnabled(true);
		}
		if (column != null) {
			column.setEnabled(true);
		}
		if (box != null) {
			box.setEnabled(true);
		}
	}
	/**
	 * Tell the state of the cell.
	 * @return the state of its mask
	 * @see #stateOf
	 */
	public final int getState() {
		return stateOf(mask);
	}
	/**
	 * Make a value the only candidate.
	 * @param v the value, 0..8
	 */
	public final void setValue(int v) {
		setMask(1 << v);
	}
	/** Open all nine candidates again; the fixed flag stays. */
	public final void reset() {
		// 511 sets all nine bits, values 0..8.
		setMask(511);
	}
	/**
	 * Drop candidates.
	 * @param drop the candidates to drop
	 * @return true when the cell held any of them
	 */
	public final boolean clearCandidates(int drop) {
		// An unchanged cell returns here without calling setMask, so its groups are not enabled
		// again for nothing.
		if ((mask & drop) == 0) {
			return false;
		}
		setMask(mask & ~drop);
		return true;
	}
	/**
	 * Drop a value.
	 * @param v the value, 0..8
	 * @return true when the cell held it
	 */
	public final boolean removeCandidate(int v) {
		return clearCandidates(1 << v);
	}
	/**
	 * Drop a value.
	 * @param v the value, 0..8
	 */
	public final void eliminate(int v) {
		removeCandidate(v);
	}
	/**
	 * Keep only some candidates.
	 * @param keep the candidates to keep
	 */
	public final void restrictTo(int keep) {
		// Keeping candidates the cell lacks can leave mask 0, which is a contradiction.
		setMask(mask & keep);
	}
	/**
	 * Check whether all candidates lie within a mask.
	 * @param within the mask
	 * @return true when the cell holds no other candidate
	 */
	public final boolean belongsTo(int within) {
		// For example, mask 6 lies within 7. An empty mask lies within any mask.
		return (mask & ~within) == 0;
	}
	/**
	 * Check whether the cell is linked into a group.
	 * @param group the group
	 * @return true when it is the cell's row, column or box
	 */
	public final boolean belongsTo(Group group) {
		return group == row || group == column || group == box;
	}
	/**
	 * Count the candidates.
	 * @return the number of candidates
	 */
	public final int countCandidates() {
		return countBits(mask);
	}
	/**
	 * Tell whether the cell is still unresolved.
	 * @return true while more than one candidate is left
	 */
	public final boolean hasCandidate() {
		// A solved cell gives false here, and so does an empty one.
		return countCandidates() > 1;
	}
	/**
	 * Write each candidate as its one-bit mask.
	 * @param out receives the masks
	 * @return the number of candidates written
	 */
	public final int collectCandidates(int[] out) {
		// out needs room for up to nine entries, filled from the lowest value up. For example,
		// mask 5 writes 1 and 4 and returns 2.
		int count = 0;
		
		for (int v = 0; v < 9; v++) {
			if ((mask & (1 << v)) != 0) {
				out[count++] = 1 << v;
			}
		}
		return count;
	}
	/**
	 * Remove the value of a cell holding exactly one from the other cells
	 * of its row, column and box.
	 * @return true when that removed anything
	 */
	public final boolean eliminateSingle() {
		// Only a cell with exactly one candidate spreads its value; an empty or undecided cell
		// returns false and leaves its groups alone. The cell must be linked into all three groups
		// first.
		if (countCandidates() != 1) {
			return false;
		}
		int value = Integer.numberOfTrailingZeros(mask);
		// Each call sits before the || so all three groups are always cleared; putting result
		// first would skip the column and box once the row reported a change.
		boolean result = row.eliminateFromOthers(value, rowIndex);
		
		result = column.eliminateFromOthers(value, columnIndex) || result;
		return box.eliminateFromOthers(value, boxIndex) || result;
	}
	/**
	 * Tell whether the cell is a clue.
	 * @return true when protected from edits
	 */
	public final boolean isFixed() {
		return fixed;
	}
	/**
	 * Protect the cell from edits or release it.
	 * @param status <code>true</code> to protect
	 */
	public final void setFixed(boolean status) {
		fixed = status;
	}
	/**
	 * Mark the cell or clear the mark.
	 * @param status <code>true</code> to mark
	 */
	public final void setMarked(boolean status) {
		marked = status;
	}
	/**
	 * Compare the candidates with another cell's.
	 * @param other the other cell
	 * @return true when both hold exactly the same candidates
	 */
	public final boolean contains(Cell other) {
		// This tests equal masks, not inclusion: 3 against 7 gives false.
		return mask == other.mask;
	}
	/**
	 * Take over the candidates and flags of another cell.
	 * @param other the cell to copy
	 */
	public final void copyFrom(Cell other) {
		// Going through setMask enables this cell's own groups. The links and the three indices
		// stay as they were and are not copied.
		setMask(other.mask);
		fixed = other.fixed;
		marked = other.marked;
	}
}
