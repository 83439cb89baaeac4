package ar;

import edu.unh.sdb.datasource.ISBounds;

/* A block of data at one resolution, its bounds in that resolution's
   coordinates, and its error. */
public class ARNodeBlock
{
	private int resolution;
	private ARError error;
	private ISBounds bounds;

	public ARNodeBlock(int res, ARError e, ISBounds b)
	{
		resolution = res;
		error = e;
		bounds = b;
	}

	public int getResolution()
	{
		return resolution;
	}

	public ARError getError()
	{
		return error;
	}

	public ISBounds getBounds()
	{
		return bounds;
	}

	public void setBounds(ISBounds b)
	{
		bounds = b;
	}

	public ARNodeBlock copy()
	{
		return new ARNodeBlock(resolution, error, bounds == null ? null : bounds.copy());
	}

	/* The part of this block within b, at the same resolution and error;
	   null bounds when they do not meet. */
	public ARNodeBlock subBlock(ISBounds b)
	{
		return new ARNodeBlock(resolution, error, b == null ? null : bounds.intersection(b));
	}

	/* A missing tolerance is never met, so without one the full tree is kept. */
	public boolean withinTolerance(ARError tolerance)
	{
		return tolerance != null && error.withinTolerance(tolerance);
	}

	public void dump(String prefix)
	{
		System.err.println(prefix + "Resolution: " + resolution);
		System.err.println(prefix + "Error: " + error);
		System.err.println(prefix + "Block bounds: " + bounds);
	}
}
