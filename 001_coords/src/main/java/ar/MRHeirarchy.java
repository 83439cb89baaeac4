/*
 * Holds, for each level of detail, a data source and an error source with their description
 * strings, plus the level count, error offset and coordinate mapping. The int constructor
 * allocates every array at once. The no-argument one leaves them null until setLevels or an array
 * setter runs. Indexed setters need an allocated array and an index below its length, or they
 * throw.
 */
package ar;

import coords.Coords;

import edu.unh.sdb.datasource.DataSource;

/* A simple mutable multiresolution heirarchy class. */

public class MRHeirarchy
{
	/* For each level of detail */

	private DataSource[] data;
	private DataSource[] error;
	private String[] dataFDLNames;
	private String[] errorFDLNames;
	
	private int levels;
	private int errorOffset;
	/**
	 * Null until setCoords is called; neither constructor sets it.
	 */
	private Coords coords;
	
	public MRHeirarchy()
	{
		data = null;
		error = null;
		dataFDLNames = null;
		errorFDLNames = null;
		levels = 0;
		errorOffset = 0;
	}
	
	/* Default init levels only. Rest must be set manually. */
	public MRHeirarchy(int levels)
	{
		this.levels = levels;
		errorOffset = 0;
		data = new DataSource[levels];
		error = new DataSource[levels];
		// XXX add support for other coords, dims, etc.
		dataFDLNames = new String[levels];
		errorFDLNames = new String[levels];
	}
	
	/**
	 * Returns the held array itself, so writes by the caller change this hierarchy.
	 */
	public DataSource[] getData()
	{
		return data;
	}
	
	public void setData(DataSource[] data)
	{
		this.data = data;
	}
	
	public void setData(DataSource data, int index)
	{
		this.data[index] = data;
	}
	
	public DataSource[] getError()
	{
		return error;
	}
	
	public void setError(DataSource[] error)
	{
		this.error = error;
	}

	public void setError(DataSource error, int index)
	{
		this.error[index] = error;
	}

	public String[] getDataFDLNames()
	{
		return dataFDLNames;
	}

	public void setDataFDLNames(String s, int index)
	{
		dataFDLNames[index] = s;
	}

	public String[] getErrorFDLNames()
	{
		return errorFDLNames;
	}

	public void setErrorFDLNames(String s, int index)
	{
		errorFDLNames[index] = s;
	}

	public int getLevels()
	{
		return levels;
	}
	
	/**
	 * Allocates only arrays that are still null; an existing array keeps its length, so after new
	 * MRHeirarchy(2) then setLevels(4), setData(ds, 3) throws.
	 */
	public void setLevels(int levels)
	{
		this.levels = levels;
		// Alloc any nulls
		if (data == null)
			data = new DataSource[levels];
		if (error == null)
			error = new DataSource[levels];
		if (dataFDLNames == null)
			dataFDLNames = new String[levels];
		if (errorFDLNames == null)
			errorFDLNames = new String[levels];
	}
	
	public int getErrorOffset()
	{
		return errorOffset;
	}
	
	public void setErrorOffset(int errorOffset)
	{
	     	this.errorOffset = errorOffset;
	}
	
	public Coords getCoords()
	{
		return coords;
	}
	
	public void setCoords(Coords coords)
	{
		this.coords = coords;
	}
}
