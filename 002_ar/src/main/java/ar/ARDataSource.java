/*
 * Holds one data source and one error source per resolution and builds an ARNode tree over twice
 * the bounds of dataSources[0]. It then writes the tree's leaf blocks to disk. dumpBlocks prunes
 * the tree against a tolerance, condenses it and collects the leaves in order. Each leaf gets a
 * numbered directory, filled first with a raw data file by dumpBlockData and then with a
 * rectilinear grid file by dumpBlockGrid. The shared coords object maps block indices back to base
 * coordinates, and fixBorders may replace it. Only the gap option changes block bounds, and only
 * for wavelet coordinates.
 */
package ar;

import coords.Coords;
import coords.UniformBorderCoords;
import coords.UniformCoords;
import coords.WaveletBorderCoords;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import selection.DataSetWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ARDataSource
{
	protected ARNode root;
	private int resolutions;
	/**
	 * Resolution offset handed to buildTree, which uses it to scale block sizes and error cells.
	 */
	private int errorOffset;
	private ISBounds bounds;
	private DataSource dataSources[];
	private DataSource errorSources[];
	private String dataFDLNames[];
	private String errorFDLNames[];
	/**
	 * Template descriptor made from the first data file name; dumpBlockData clones it for each
	 * block.
	 */
	private FDLDescriptor fdl;
	private Coords coords;
	private boolean fixGaps = false;
	private boolean fixBorders = false;

	public ARNode getRoot()
	{
		return root;
	}

	public void setRoot(ARNode root)
	{
		this.root = root;
	}

	public DataSource[] getDataSources()
	{
		return dataSources;
	}

	public DataSource getDataSource(int index)
	{
		return dataSources[index];
	}

	public void setDataSource(DataSource source, int index)
	{
		this.dataSources[index] = source;
	}

	public DataSource[] getErrorSources()
	{
		return errorSources;
	}

	public String[] getDataFDLNames()
	{
		return dataFDLNames;
	}

	public void setDataFDLNames(String name, int index)
	{
		this.dataFDLNames[index] = name;
	}

	public String[] getErrorFDLNames()
	{
		return errorFDLNames;
	}

	public void setErrorFDLNames(String name, int index)
	{
		this.errorFDLNames[index] = name;
	}

	public int getResolutions()
	{
		return resolutions;
	}

	/**
	 * Replaces all four per-resolution arrays with empty ones, dropping earlier sources and names.
	 * Call it before the indexed setters, whose index must be below resolutions.
	 */
	public void setResolutions(int resolutions)
	{
		this.resolutions = resolutions;

		dataFDLNames = new String[resolutions];
		dataSources = new DataSource[resolutions];
		errorFDLNames = new String[resolutions];
		errorSources = new DataSource[resolutions];
	}

	public ISBounds getBounds()
	{
		return bounds;
	}

	public void setBounds(ISBounds bounds)
	{
		this.bounds = bounds;
	}

	public void fixGaps(boolean fix)
	{
		fixGaps = fix;
	}

	/**
	 * Needs coords and dataSources[0] to be set already, as both filling constructors do. A coords
	 * whose name is "uniform" gets UniformBorderCoords; any other name gets WaveletBorderCoords.
	 * Passing false leaves the current coords in place.
	 */
	public void fixBorders(boolean fix)
	{
		fixBorders = fix;
		if (fixBorders) {
			if (coords.toString().equals("uniform")) {
				coords = new UniformBorderCoords(dataSources[0].getBounds());
			} else {
				coords = new WaveletBorderCoords(dataSources[0].getBounds());
			}	
		}
	}

	public void dump()
	{
		if (root == null) {
			System.err.println("empty");
		} else {
			root.dumpAll("");
		}
	}

	public ARDataSource()
	{
	}

	/**
	 * Takes its sources, names, offset and coords from an already loaded hierarchy. It builds the
	 * whole tree at once, starting from the highest resolution index and descending to index 0 at
	 * the leaves.
	 */
	public ARDataSource(MRHeirarchy mr)
	{
		dataSources = mr.getData();
		errorSources = mr.getError();
		dataFDLNames = mr.getDataFDLNames();
		errorFDLNames = mr.getErrorFDLNames();
		resolutions = dataSources.length;
		errorOffset = mr.getErrorOffset();
		coords = mr.getCoords();

		/* Calculate maximum resolution boundaries */
		bounds = dataSources[0].copyBounds();
		bounds.setLower(bounds.getLower().scale(2));
		bounds.setUpper(bounds.getUpper().scale(2));

		root = new ARNode(bounds);
		root.buildTree(resolutions-1, dataSources, errorSources, errorOffset, coords);

		// The descriptor comes from the index 0 data file, the same source the bounds are taken
		// from.
		fdl = FDLDescriptor.create(dataFDLNames[0]);
	}

	/**
	 * Opens and activates each named file itself, with a fixed offset of 2 and uniform coords.
	 */
	public ARDataSource(String dataNames[], String errorNames[])
	{

		resolutions = dataNames.length;
		dataSources = new DataSource[resolutions];
		errorSources = new DataSource[resolutions];
		dataFDLNames = dataNames;
		errorFDLNames = errorNames;

		for (int i = 0; i < dataNames.length; i++) {
			dataSources[i] = DataSource.create("data_" + i, dataNames[i]);
			dataSources[i].activate();
		}

		// Starts at 1, so errorSources[0] stays null. buildTree never reads error[0], because it
		// returns at resolution 0 before touching the error sources.
		for (int i = 1; i < errorNames.length; i++) {
			errorSources[i] = DataSource.create("error_" + i, errorNames[i]);
			errorSources[i].activate();
		}

		/* Calculate maximum resolution boundaries */
		bounds = dataSources[0].copyBounds();
		bounds.setLower(bounds.getLower().scale(2));
		bounds.setUpper(bounds.getUpper().scale(2));

		root = new ARNode(bounds);
		coords = new UniformCoords();
		root.buildTree(resolutions-1, dataSources, errorSources, 2, coords);

		fdl = FDLDescriptor.create(dataFDLNames[0]);
	}


	/**
	 * With gaps fixed and wavelet coords, grows the block by one index on every side and clips it
	 * to the data domain. For example, lower 4 and upper 8 become 3 and 9. The widened bounds are
	 * stored back into the block. That is why dumpBlockData runs before dumpBlockGrid: the grid is
	 * written for the same widened region.
	 */
	private DataBlock subblock(ARNodeBlock b)
	{
		int res = b.getResolution();
		ISBounds block = b.getBounds();
		if (fixGaps && coords.toString().startsWith("wavelet")) {
			block = b.getBounds().copyExpandBy(1);
			block.intersectWith(dataSources[res].getBounds());
			b.setBounds(block);
		}
		return dataSources[res].subblock(block);
	}

	/**
	 * Prunes and condenses the tree in place, so the tree keeps those changes afterwards.
	 */
	public void dumpBlocks(ARError tolerance)
	{
		String parentDir = "ARBlocks";
		// File.mkdir returns false when ARBlocks already exists, so nothing is written if an
		// earlier run left the directory behind.
		if (! (new File(parentDir)).mkdir()) {
			System.err.println("Error creating directory for subblocks.");
			return;
		}

		List<ARNodeBlock> blocks = new ArrayList<ARNodeBlock>();
		root.prune(tolerance);
		root.condense();
		root.getLeafBlocks(blocks);

		// Pads block numbers to the digit count of the total. With 120 blocks spots is 3,
		// dirFormat is "ARBlocks/b%03d/", and the first directory is "ARBlocks/b001/".
		int spots = Integer.toString(blocks.size()).length();
		int blockNum = 1;
		String dirFormat = String.format("%s/b%%0%dd/", parentDir, spots);
		for (ARNodeBlock b: blocks) {
			String blockDir = String.format(dirFormat, blockNum);
			// A failed subdirectory stops the loop, and later blocks are not written.
			if (! (new File(blockDir)).mkdir()) {
				System.err.println("Error creating directory for subblock.");
				return;
			}
			dumpBlockData(blockDir, b);
			dumpBlockGrid(blockDir, b);
			blockNum++;
		}
	}

	private void dumpBlockData(String path, ARNodeBlock b)
	{
		String dname = "data.bin";

		// Clones the template so each block's bounds and file name do not leak into the next
		// block.
		FDLDescriptor fd = (FDLDescriptor) fdl.clone();
		fd.setBounds(b.getBounds());
		fd.setDataFileURL(dname);

		try {
			DataSetWriter	dw = new DataSetWriter(path + dname, fd);
			dw.suppressFDL(true);
			try {
				DataBlock data = subblock(b);
				dw.write(data);
			} finally {
				// Closes the writer even when reading the subblock or writing it fails. The
				// IOException is only reported, so dumpBlocks goes on with the next block.
				dw.close();
			}
		} catch (IOException e) {
			System.err.println("Error writing data file: " + e.getMessage());
		}
	}

	private void dumpBlockGrid(String path, ARNodeBlock b)
	{
		String pname = "points.grid";
		ISBounds points = b.getBounds();
		int res = b.getResolution();

		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new File(path + pname));
			pw.println("DATASET RECTILINEAR_GRID");
			pw.print("DIMENSIONS ");
			// Dimensions are written from the highest index down to 0.
			for (int i = points.dim() - 1; i >= 0; i--) {
				pw.print(points.getDimension(i));
				if (i > 0)
					pw.print(" ");
			}
			pw.println();

			// Index i takes letter labels.charAt(i), so index 2 is written first as X and index 0
			// last as Z. More than three dimensions makes charAt throw, which the catch below
			// reports.
			String labels = "ZYX";
			for (int i = points.dim() - 1; i >= 0; i--) {
				int start = points.getLower(i);
				int end = points.getUpper(i);
				pw.printf("%c_COORDINATES %d int\n",
					labels.charAt(i), points.getDimension(i));
				for (int j = start; j <= end; j++) {
					// Each index from start to end inclusive is mapped from the block's resolution
					// back to a base coordinate on that axis.
					int base = coords.lowResToBase1d(res, i, j);
					pw.print(base);
					if (j != end)
						pw.print(" ");
				}
				pw.println();
			}

			pw.close();
		} catch (Exception e) {
			/* FileNotFound, IndexOutOfBounds */
			if (pw != null)
				pw.close();
			// The catch covers every exception, so the writer is closed and the failure only
			// reported; dumpBlocks carries on.
			System.err.println("Error writing points file: " + e.getMessage());
		}
	}

}
