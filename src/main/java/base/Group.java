package base;

/**
 * This base class implements a section of the sudoku playing field. Sections
 * are built into boxes, columns, and rows. A group holds nine cells and
 * reduces their candidates by comparing the candidate masks of its members.
 * 
 * @see			BoxGroup
 * @see			Cell
 */
public class Group {
	/** Collection of linked cells */
	Cell[] cells;
	/** Collection of values available from cells */
	int[] masks = new int[9];
	/** Tell whether the group can be used at all */
	boolean enabled;
	
	/** Construction providing cell placeholders */
	public Group() {
		cells = new Cell[9];
		setEnabled(true);
	}

	/**
	 * Detect whether the group may be used.
	 * @return the status
	 */
	public final boolean getEnabled() {
		return enabled;
	}
	/**
	 * Enable or disable a group.
	 * @param status <code>true</code> to enable
	 */
	public final void setEnabled(boolean status) {
		enabled = status;
	}
	
	/* collect the masks held by all cells */
	public final void collectValues(int[] mask) {
		for (int i = 0; i < 9; i++) {
			mask[i] = cells[i].getMask();
		}
	}
	/**
	 * Restrict each cell with more than one candidate to the candidates
	 * that no other cell of the group holds, if there are any.
	 * @return true when a cell has been restricted
	 */
	public final boolean eliminateOthers() {
		boolean worked = false;
		collectValues(masks);
		for (int i = 0; i < 9; i++) {
			int exclude = masks[i];
			// only cells with more than one candidate
			if (Cell.countBits(exclude) <= 1) {
				continue;
			}
			int candidates = exclude;
			// keep what no other cell of the group shares
			for (int j = 0; j < 9; j++) {
				if (j != i) {
					// After this loop candidates holds only the bits no other cell of the group
					// has.
					candidates &= ~masks[j];
				}
			}
			// Nothing unique to this cell means no restriction is possible.
			if (Cell.countBits(candidates) <= 0) {
				continue;
			}
			// Restricts only when the cell also holds shared candidates, so worked means a real
			// change.
			if (!cells[i].belongsTo(candidates)) {
				// drop all but candidates
				cells[i].restrictTo(candidates);
				worked = true;
			}
		}
		
		return worked;
	}
	/** Pick all cells from the group that share a mask held by at least as
	 * many cells as it has bits and remove that mask from all other cells
	 * of the group. */
	public final boolean eliminateNakedSubsets() {
		boolean result = false;
		collectValues(masks);
		
		for (int i = 0; i < 9; i++) {
			int mergedSet = masks[i];
			int countBits = Cell.countBits(mergedSet);
			
			if (countBits <= 1) {
				continue;
			}
			int matchingCells = 0;
			for (int k = 0; k < 9; k++) {
				if (masks[k] == mergedSet) {
					matchingCells++;
				}
			}
			// a single cell or the whole group gives nothing to eliminate
			if (matchingCells <= 1 || matchingCells >= 9) {
				continue;
			}
			// need at least as many matching cells as candidates in the set
			if (matchingCells < Cell.countBits(mergedSet)) {
				continue;
			}
			// remove the set from all cells that do not hold exactly it
			for (int j = 0; j < 9; j++) {
				// Cells whose mask equals the set exactly are kept; all others lose those
				// candidates.
				if (masks[j] != mergedSet) {
					result = cells[j].clearCandidates(mergedSet) || result;
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Get a particular cell.
	 * @param idx the number of the cell
	 * @return the <code>Cell</code>
	 */
	public final Cell getCell(int idx) {
		return cells[idx];
	}
	/**
	 * Hang a cell into the reference structure of this group.
	 * @param idx the position
	 * @param link the <code>Cell</code> not shared
	 */
	public final void setCell(int idx, Cell link) {
		cells[idx] = link;
	}
	
	/**
	 * Remove a known value from all but one cell of the group.
	 * @param singleton the value to drop from others
	 * @param check the position of the marked cell
	 * @return true if modification has been done
	 */
	public final boolean eliminateFromOthers(int singleton, int check) {
		boolean result = false;
		for (int i = 0; i < 9; i++) {
			// eliminate from any other
			if (i != check) {
				result = cells[i].removeCandidate(singleton) || result;
			}
		} 
		return result;
	}
	/**
	 * Check whether a particular value can be placed and mark the respective
	 * cell(s). This means that any solved cell that holds the
	 * particular value is marked while others are not.
	 * @param candidate the value to find a home for
	 * @param exclude some cell that is known not to be the holder
	 * @return true if any cell has been marked
	 */
	public final boolean restrictCandidate(int candidate, int exclude) {
		boolean result = false;
		for (int i = 0; i < 9; i++) {
			if (i == exclude || cells[i].getState() != Cell.SOLVED
					|| (cells[i].getMask() & (1 << candidate)) == 0) {
				cells[i].setMarked(false);
				continue;
			}
			result = true;
			cells[i].setMarked(true);
		} 
		return result;
	}
	/**
	 * Eliminate candidates from a part of the group selected by a mask of
	 * cell positions.
	 * @param value the candidates to eliminate from cells
	 * @param rules the mask defining the cell positions
	 * @param inside true to eliminate from the cells not in the mask,
	 * 		false to eliminate from the cells in the mask
	 * @return true when a value has been eliminated
	 */
	public final boolean eliminateByMask(int value, int rules, boolean inside) {
		boolean eliminated = false;
		
		for (int i = 0; i < 9; i++) {
			// inside XOR in-mask: with inside true the cells outside rules are cleared, with false
			// those inside.
			if (inside ^ ((rules & (1 << i)) != 0)) {
				eliminated = cells[i].clearCandidates(value) || eliminated;
			}
		} 
		return eliminated;
	}
	/**
	 * Eliminate candidate values from all cells in the group that do not
	 * belong to a reference group.
	 * @param values the values to drop from others
	 * @param trigger the group which members drive the action
	 * @return true if modification has been done
	 */
	public final boolean eliminateFrom(int values, Group trigger) {
		boolean eliminated = false;

		// An empty value set cannot clear anything, so return at once.
		if (values == 0) {
			return false;
		}
		for (int i = 0; i < 9; i++) {
			if (!cells[i].belongsTo(trigger)) {
				eliminated = cells[i].clearCandidates(values) || eliminated;
			}
		} 
		return eliminated;
	}
	/**
	 * Look at every subset of cells that contains a cell in the
	 * <code>Cell.UNDECIDED</code> state; when the subset's candidates number
	 * as many as its cells, remove them from the rest of the group.
	 * @return true when a candidate elimination has been performed
	 */
	public final boolean eliminateLockedSubsets() {
		int scope = 0;
		boolean eliminated = false;
		collectValues(masks);
		for (int i = 0; i < 9; i++) {
			// scope marks cells in UNDECIDED state; only subsets containing at least one of them
			// are tried.
			if (Cell.stateOf(masks[i]) == Cell.UNDECIDED) {
				scope |= 1 << i;
			}
		}
		// i runs over every non-empty subset of the nine positions except the full one (511).
		for (int i = 1; i < 511; i++) {
			if ((i & scope) != 0) {
				int mask = maskOf(i, masks);
				// A combined mask of all nine candidates is skipped; otherwise subset size and
				// candidate count must be equal.
				if (mask != 511 && Cell.countBits(mask) == Cell.countBits(i)) {
					eliminated = eliminateByMask(mask, i, true) || eliminated;
				}
			}
		} 
		return eliminated;
	}
	/**
	 * Combine the masks of the cells selected by <i>rules</i>.
	 * @param rules the cell positions to include
	 * @param cellMasks the masks of the cells
	 * @return the value
	 */
	public final int maskOf(int rules, int[] cellMasks) {
		int mask = 0;
		
		for (int i = 0; i < 9; i++) {
			if ((rules & (1 << i)) != 0) {
				mask |= cellMasks[i];
			}
		} 
		return mask;
	}
	/**
	 * Candidates that this group holds only in cells shared with the peer
	 * are removed from the peer's other cells.
	 * @param peer the other group
	 * @return true when a change has been made, false otherwise
	 */
	public final boolean eliminateAgainst(Group peer) {
		int inside = 0;
		int outside = 0;

		for (int i = 0; i < 9; i++) {
			if (cells[i].belongsTo(peer)) {
				inside |= cells[i].getMask();
			} else {
				outside |= cells[i].getMask();
			}
		}
		// Candidates inside the shared cells but absent from the rest of this group are removed
		// from the peer cells outside this group.
		return peer.eliminateFrom((inside & ~outside), this);
	}
}
