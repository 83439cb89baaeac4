/*
 * Holds one data source and one error source per resolution, plus an ARNode tree over them, and
 * writes the tree's leaf regions out as separate block files. Either full constructor loads the
 * sources, scales the bounds of data source 0 by 2 for the root node, and builds the tree from
 * index resolutions - 1. The coordinate mapping is shared by tree building, gap filling and grid
 * output. dumpBlocks prunes the tree by a tolerance and condenses it by the merge method. For each
 * leaf block it then calls dumpBlockData followed by dumpBlockGrid, and the grid sees any bounds
 * that subblock changed.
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

public class ARDataSource {
    protected ARNode root;
    private int resolutions;
    private int errorOffset;
    private ISBounds bounds;
    private DataSource[] dataSources;
    private DataSource[] errorSources;
    private String[] dataFDLNames;
    private String[] errorFDLNames;
    private FDLDescriptor fdl;
    private Coords coords;
    private boolean fixGaps = false;
    private boolean fixBorders = false;
    /**
     * Compared case-insensitively in dumpBlocks. A value that matches none of basic, raise or
     * lower, such as none, leaves the pruned tree uncondensed.
     */
    private String mergeMethod = "basic";

    public String getMergeMethod() {
        return mergeMethod;
    }

    public void setMergeMethod(String mergeMethod) {
        this.mergeMethod = mergeMethod;
    }

    public ARNode getRoot() {
        return root;
    }

    public void setRoot(ARNode root) {
        this.root = root;
    }

    public DataSource[] getDataSources() {
        return dataSources;
    }

    public DataSource getDataSource(int index) {
        return dataSources[index];
    }

    public void setDataSource(DataSource d, int index) {
        dataSources[index] = d;
    }

    public DataSource[] getErrorSources() {
        return errorSources;
    }

    public String[] getDataFDLNames() {
        return dataFDLNames;
    }

    public void setDataFDLNames(String s, int index) {
        dataFDLNames[index] = s;
    }

    public String[] getErrorFDLNames() {
        return errorFDLNames;
    }

    public void setErrorFDLNames(String s, int index) {
        errorFDLNames[index] = s;
    }

    public int getResolutions() {
        return resolutions;
    }

    /**
     * Replaces all four arrays with empty ones of the new length, so any names and sources set
     * earlier are lost. Call this before the per-index setters.
     */
    public void setResolutions(int resolutions) {
        this.resolutions = resolutions;
        dataFDLNames = new String[resolutions];
        dataSources = new DataSource[resolutions];
        errorFDLNames = new String[resolutions];
        errorSources = new DataSource[resolutions];
    }

    public ISBounds getBounds() {
        return bounds;
    }

    public void setBounds(ISBounds i) {
        this.bounds = i;
    }

    public void fixGaps(boolean b) {
        this.fixGaps = b;
    }

    /**
     * Needs coords and dataSources to be set already, as the two full constructors do. Turning
     * borders on swaps the mapping for the border variant of the same family, built over the
     * bounds of data source 0. Passing false only clears the flag and keeps the current mapping.
     */
    public void fixBorders(boolean b) {
        this.fixBorders = b;
        if (fixBorders) {
            if (this.coords.toString().equals("uniform")) {
                coords = new UniformBorderCoords(dataSources[0].getBounds());
            } else {
                coords = new WaveletBorderCoords(dataSources[0].getBounds());
            }
        }
    }

    public void dump() {
        if (root == null) {
            System.err.println("empty");
        } else {
            root.dumpAll("");
        }
    }

    public ARDataSource() {

    }

    /**
     * Takes the sources, names, error offset and coordinate mapping from the hierarchy.
     * resolutions is the number of data sources.
     */
    public ARDataSource(MRHeirarchy mr) {
        dataSources = mr.getData();
        errorSources = mr.getError();
        dataFDLNames = mr.getDataFDLNames();
        errorFDLNames = mr.getErrorFDLNames();
        resolutions = dataSources.length;
        errorOffset = mr.getErrorOffset();
        coords = mr.getCoords();
        bounds = dataSources[0].copyBounds();
        bounds.setLower(bounds.getLower().scale(2));
        bounds.setUpper(bounds.getUpper().scale(2));
        root = new ARNode(bounds);
        root.buildTree(resolutions - 1, dataSources, errorSources, errorOffset, coords);
        // The descriptor of the first data file is the template that dumpBlockData clones for
        // every block.
        fdl = FDLDescriptor.create(dataFDLNames[0]);
    }

    public ARDataSource(String[] dataNames, String[] errorNames) {
        this.resolutions = dataNames.length;
        dataSources = new DataSource[resolutions];
        errorSources = new DataSource[resolutions];
        dataFDLNames = dataNames;
        errorFDLNames = errorNames;

        for (int i = 0; i < dataNames.length; i++) {
            dataSources[i] = DataSource.create("data_" + i, dataNames[i]);
            dataSources[i].activate();
        }
        // Starts at 1, so errorSources[0] stays null.
        for (int i = 1; i < errorNames.length; i++) {
            errorSources[i] = DataSource.create("error_" + i, errorNames[i]);
            errorSources[i].activate();
        }

        bounds = dataSources[0].copyBounds();
        bounds.setLower(bounds.getLower().scale(2));
        bounds.setUpper(bounds.getUpper().scale(2));
        root = new ARNode(bounds);
        // This constructor uses a fixed error offset of 2 and uniform coordinates.
        coords = new UniformCoords();
        root.buildTree(resolutions - 1, dataSources, errorSources, 2, coords);
        fdl = FDLDescriptor.create(dataFDLNames[0]);
    }

    /**
     * Returns the data of block b from the source of its resolution. With gap filling and a
     * wavelet mapping, the block is widened by one index on every side and clipped to that
     * source's bounds. The widened bounds are stored back into b, so dumpBlockGrid, which runs
     * later, writes the widened range.
     */
    private DataBlock subblock(ARNodeBlock b) {
        int res = b.getResolution();
        ISBounds block = b.getBounds();

        if (fixGaps && coords.toString().startsWith("wavelet")) {
            block = b.getBounds().copyExpandBy(1);
            block.intersectWith(dataSources[res].getBounds());
            b.setBounds(block);
        }

        return dataSources[res].subblock(block);
    }

    public void dumpBlocks(ARError tolerance) {
        //We first create a new directory to dump the blocks into
        String parentDir = "ARBlocks";
        // mkdir fails when ARBlocks already exists, and then nothing is written. Output from an
        // earlier run must be removed first.
        if (!(new File(parentDir)).mkdir()) {
            System.err.println("Error creating directory for subblocks.");
            return;
        }

        List<ARNodeBlock> blocks = new ArrayList<ARNodeBlock>();

        root.prune(tolerance); //Prune the tree based on the tolerance.

        if (mergeMethod.equalsIgnoreCase("basic")) {
            root.condense();
        } else if (mergeMethod.equalsIgnoreCase("raise")) {
            root.condenseRaise();
        } else if (mergeMethod.equalsIgnoreCase("lower")) {
            root.condenseLower();
        }

        // The order in which getLeafBlocks adds leaves to the list sets the block numbers.
        root.getLeafBlocks(blocks);

        // Zero-pads block numbers to the digit count of the block total. For 120 blocks, spots is
        // 3 and dirFormat is ARBlocks/b%03d/, so block 7 goes to ARBlocks/b007/.
        int spots = Integer.toString(blocks.size()).length();
        int blockNum = 1;
        String dirFormat = String.format("%s/b%%0%dd/", parentDir, spots);

        String blockDir;
        for (ARNodeBlock b : blocks) {
            blockDir = String.format(dirFormat, blockNum);
            // A failed directory stops the loop. Earlier blocks stay written and later ones are
            // skipped.
            if (!(new File(blockDir)).mkdir()) {
                System.err.println("Error creating directory for subblock.");
                return;
            }
            dumpBlockData(blockDir, b);
            dumpBlockGrid(blockDir, b);
            blockNum++;
        }
    }

    private void dumpBlockData(String path, ARNodeBlock b) {
        //TODO: do not hard code file names
        String dname = "data.bin";
        // Works on a clone so the shared template keeps its own bounds and data file name.
        FDLDescriptor fd = (FDLDescriptor) fdl.clone();
        fd.setBounds(b.getBounds());
        fd.setDataFileURL(dname);
        try {
            DataSetWriter dw = new DataSetWriter(path + dname, fd);
            dw.suppressFDL(true);

            // close runs in finally, so the writer is closed even when reading or writing the
            // block fails. An IOException from either step is reported, and the caller still goes
            // on to write the grid file.
            try {
                DataBlock data = subblock(b);
                dw.write(data);
            } finally {
                dw.close();
            }
        } catch (IOException e) {
            System.err.println("Error writing data file: " + e.getMessage());
        }
    }

    private void dumpBlockGrid(String path, ARNodeBlock b) {
        //TODO: do not hard code file name
        String pname = "points.grid";

        ISBounds points = b.getBounds();
        int res = b.getResolution();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new File(path + pname));
            pw.println("DATASET RECTILINEAR_GRID");
            pw.print("DIMENSIONS ");
            // Sizes are printed from the last dimension to the first, so in 3D dimension 2 is
            // listed first.
            for (int i = points.dim() - 1; i >= 0; i--) {
                pw.print(points.getDimension(i));
                if (i > 0) {
                    pw.print(" ");
                }
            }
            pw.println();

            int start, end, base;
            // Indexed by dimension, so with the reversed loop dimension 0 is labelled Z and
            // dimension 2 is labelled X.
            String labels = "ZYX";
            for (int i = points.dim() - 1; i >= 0; i--) {
                start = points.getLower(i);
                end = points.getUpper(i);

                // The base-1 coordinates are always integers, so the
                // coordinate type is written as int.
                pw.printf("%c_COORDINATES %d int\n", labels.charAt(i),
                        points.getDimension(i));

                for (int j = start; j <= end; j++) {
                    // Maps each index j from lower to upper inclusive along dimension i, at the
                    // block's resolution res, to its base-1 coordinate.
                    base = coords.lowResToBase1d(res, i, j);
                    pw.print(base);
                    if (j != end) {
                        pw.print(" ");
                    }
                }
                pw.println();
            }
            pw.close();
        } catch (Exception e) {
            if (pw != null) {
                pw.close();
            }
            System.err.println("Error writing points file: " + e.getMessage());
        }
    }
}
