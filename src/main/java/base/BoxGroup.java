package base;

/**
 * One 3x3 box of the grid. It reduces candidates like any other
 * <code>Group</code>; the <code>Sudoku</code> also compares it with the
 * rows and columns that cross it.
 * 
 * @see			Group
 * @see			Sudoku
 */
public class BoxGroup extends Group {
}
