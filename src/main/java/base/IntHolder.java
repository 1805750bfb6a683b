package base;

/**
 * Give access to a by-reference integer. The basic type integer is passed by
 * value, we need references to be able to create relationships into the
 * class. So here is a little helper to allow such.
 * 
 * @see		Sudoku
 */
public final class IntHolder {
	/* holds the integer in focus */
	private int value = 0;
	
	/**
	 * Let it forget about what had been stored before and start out all anew
	 * @param newval the new value
	 */
	public final void setValue(int newval) {
		// Overwrites the held value; callers poll it from another thread for progress.
		value = newval;
	}
	
	/**
	 * Reflect the integer content to the outside world.
	 * @return the current int value
	 */
	public final int getValue() {
		return value;
	}
	
	/**
	 * Compare our integer against another value
	 * @return true when the values are different
	 */
	public final boolean differsFrom(int compare) {
		// Returns true when the held value is not equal to compare.
		return (value != compare);
	}
}
