package ar;

/**
 * An error value of a block, compared against a tolerance.
 */
public interface ARError
{
	/* True when this error is not above the tolerance. */
	public boolean withinTolerance(ARError tolerance);
}
