/*
 * Opens a three-dimensional DataSource from a descriptor file, or from a temporary descriptor
 * written for a raw little-endian float file, and writes N reduced resolutions. Resolution j keeps
 * every 2^j-th point along each axis. For each resolution i and each j from i to N, reduce creates
 * four error writers; all of them receive every slab of the source. The source is read in slabs of
 * 2^N+1 planes along dimension 0, and each slab feeds the error writers before being subsampled
 * into each resolution's writer. All writers are closed only after the last slab.
 */
package wavelet;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;
import edu.unh.sdb.datasource.ISIterator;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import selection.AvgAbsErrorWriter;
import selection.DataSetWriter;
import selection.ErrorWriter;
import selection.MaxAbsErrorWriter;
import selection.SignalToNoiseErrorWriter;
import selection.StdDevErrorWriter;

public class WaveletDecomposer
{
    /**
     * Number of reduced outputs N; output i is written to the base name followed by _i.
     */
    private int             resolutions;
    private DataSource      source;	
    private FDLDescriptor   fdl;
    private String          sourceFilename;

    /**
     * Passed to suppressFDL on every data and error writer.
     */
    private boolean         dataOnly = true;

    public WaveletDecomposer(){
    }

    /**
     * Opens the source described by srcFile.
     *
     * @param srcFile file name of the source
     * @param res number of resolutions to produce
     */
    public WaveletDecomposer(String srcFile, int res){

        // fdl is kept so reduce can clone it per resolution, and source is activated before reduce
        // reads its bounds.
        sourceFilename = srcFile;
        fdl = FDLDescriptor.create(sourceFilename);
	source = openDataSource("res-zero", fdl);
	source.activate();
        resolutions = res;
    }

     private static void printUsage(){
	System.err.println("USAGE\n java selection.WaveletDecomposer [OPTIONS] FILE\n"+
                           "    -n NUMBER_OF_RESOLUTIONS\n"+
                           "        Default is 1\n\n"+
                           "    --binary WIDTH HEIGHT DEPTH\n"+
                           "        Specified FILE is binary, with size WIDTHxHEIGHTxDEPTH\n"+
                           "        Byte order is little endian.\n\n"+
                           "    --maxabs\n"+
                           "        Use max absolute error (default).\n"+
                           "    --snr\n"+
                           "        Use Signal-to-Noise ratio for error.\n"+
                           "    FILE is fdl (xml) input file, unless --binary is used.\n\n"+
                           "    NOTE: CLASSPATH must include '.' and 'granite.jar'\n\n");

    }

    /**
     * The last argument is always the input file. -n and --binary read the arguments that follow
     * them, so a missing or non-numeric value throws and ends the program through the catch below.
     */
    public static void main(String[] args) 
     {
        String fdlFileName = null;
        String binfilename = null;
        int numOfRes = 1;
        boolean keepFDL = true;
	try {
	  if (args.length > 0){
              fdlFileName = args[args.length-1];
              for (int i = 0; i < args.length; i++)
              {
                  if (args[i].equals("-n"))
                      numOfRes = Integer.parseInt(args[i+1]);
                  if (args[i].equals("--binary"))
                  {
                      int width = Integer.parseInt(args[i+1]);
                      int height = Integer.parseInt(args[i+2]);
                      int depth = Integer.parseInt(args[i+3]);

                      binfilename = args[args.length-1];
                      // Writes tmp.fdl with three bounds, depth first, each upper bound being
                      // size-1: width 64, height 32, depth 16 gives uppers 15, 31, 63 in that
                      // order, with a single float field.
                      fdlFileName = "tmp.fdl";
                      PrintWriter pw = new PrintWriter(fdlFileName);
                      pw.printf("<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
                          "<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\"" +
                          "  \"fdl.dtd\"> <FileDescriptor fileName= \"%s\" fileType=\"binary\" byteOrder=\"little\" >" +
                          " <Bounds lower= \"0\"    upper= \"%d\" /> <Bounds lower= \"0\"    upper= \"%d\"/>"+
                          " <Bounds lower= \"0\"    upper= \"%d\"/> <Field fieldName= \"temp\" fieldType= \"float\"/> " +
                          "</FileDescriptor>", binfilename,depth-1, height-1, width-1);
                      pw.flush();
                      pw.close();
                      // The generated descriptor is deleted after reduce finishes, while a
                      // user-supplied one is kept.
                      keepFDL = false;
                  }
              }
          } else {
              System.err.println("Missing Arguments!");
              printUsage();
              System.exit(1);
          }
	} catch (Exception e) {
          // A bad or missing option value ends the program.
          System.err.printf("ERROR: '%s'\n", e);
          System.exit(1);
        }
        
        WaveletDecomposer d = new WaveletDecomposer(fdlFileName, numOfRes);
	d.reduce();

        if (!keepFDL)
            (new File(fdlFileName)).delete();
     }


    /**
     * Creates output descriptor and files from the input descriptor and the number of
     * resolutions.
     */
    public void reduce()
    {
        // outFiles[i-1] holds resolution i. errorFiles holds four writers per pair (i, j) with i
        // <= j: N=2 gives the pairs (1,1), (1,2), (2,2), so 12 writers.
        DataSetWriter[] outFiles = new DataSetWriter[resolutions];
        List<ErrorWriter> errorFiles = new ArrayList<ErrorWriter>();

        // sourceFilename must contain a dot. The extension is stripped, so data/vol.fdl gives the
        // base name data/vol.
        String outFileName = sourceFilename.substring(0,
                sourceFilename.lastIndexOf('.'));

        // for every resolution...
        int writer = 0;
        for (int i = 1; i <= resolutions; i++)
        {
                // create the output file descriptor for the reduced resolution
                try {
                   // Every resolution shrinks from fdl's own bounds, not from the previous
                   // resolution's descriptor.
                   FDLDescriptor fd = (FDLDescriptor) fdl.clone();

                   // Resolution i keeps every 2^i-th point, rounding up: 17 becomes 9 for i=1 and
                   // 5 for i=2.
                   fd.setBounds(shrinkByN(fdl.getBounds(), (int) Math.pow(2.0,i)));
                   String name = outFileName + "_" + i;
                   outFiles[i-1] = new DataSetWriter(name, fd);

                   // now for every remaining resolution, create the error file
                   for (int j = i; j <= resolutions; j++)
                   {
                       ErrorWriter e;
                       // create the maxabs error file
                       e = new MaxAbsErrorWriter(name, i, j, resolutions, fd.getBounds(),fdl);
                       e.suppressFDL(dataOnly);
                       errorFiles.add(e);

                       // create the snr error file
                       e = new SignalToNoiseErrorWriter(name, i, j, resolutions, fd.getBounds(),fdl);
                       e.suppressFDL(dataOnly);
                       errorFiles.add(e);

                       // create the avg abs error file
                       e = new AvgAbsErrorWriter(name, i, j, resolutions, fd.getBounds(),fdl);
                       e.suppressFDL(dataOnly);
                       errorFiles.add(e);

                       // create the std dev error file
                       e = new StdDevErrorWriter(name, i, j, resolutions, fd.getBounds(),fdl);
                       e.suppressFDL(dataOnly);
                       errorFiles.add(e);
                   }
                   outFiles[i-1].suppressFDL(dataOnly);
                } catch (Exception e)
                {
                    System.err.println("Cannot open output file.");
                    System.exit(1);
                }
        }

        
        ISBounds bounds = source.getBounds();
        // Each slab is 2^N+1 planes deep along dimension 0, e.g. 5 planes for N=2; the gap of -1
        // makes consecutive slabs share a plane.
        int numSlices = (int)Math.pow(2.0,resolutions)+1;
        // Slabs keep the full extent of dimensions 1 and 2, so the source is taken to be 3D.
        int[] shape = new int[] { numSlices, bounds.getDimension(1), bounds.getDimension(2) };
        int[] gaps = new int[] { -1, 0, 0 };

        System.err.println("slice size " + bounds.getDimension(1) + " x " + bounds.getDimension(2));
        // for every slice in the data input...
        ISBoundsIterator sliceIter = new ISBoundsIterator(source.getBounds(),
                shape, gaps);
        while (sliceIter.valid())
        {
            ISBounds slices = sliceIter.copyBounds();

            // The slab is read once and shared by all error writers and all resolutions.
            DataBlock sliceData = source.subblock(slices);

            // write out the error files for this slice...
            for (ErrorWriter ew : errorFiles)
                try {

                    ew.write(sliceData);

            } catch (Exception e)
            {
                    System.err.println("Error in writing error data");
                    e.printStackTrace( System.err );
                    System.err.println(e.toString());
                    System.exit(1);
            }

            // create each lower resolution slice and add it to the files
            for (int j = 1; j <= resolutions; j++)
            {
                int step = (int) Math.pow(2.0, j);
                // The same stride applies on all three axes, so resolution j keeps one point in
                // 2^j per axis within the slab.
                int[] skip = new int[] { step, step, step };
                ISBounds sliceBounds = sliceData.getBounds();

                // full-shape slices overlap the next one by a plane; leave the last plane out
                if (sliceIter.isFullShape())
                {
                    int[] lbound = sliceBounds.copyLowerArray();
                    int[] ubound = sliceBounds.copyUpperArray();

                    // For N=2, slab planes 0..4 become 0..3; the dropped plane is written as the
                    // first plane of the next slab, and a short final slab keeps all its planes.
                    ubound[0] -= 1;

                    sliceBounds = new ISBounds(lbound,ubound);
                }

                ISIterator iter = new ISIterator(sliceBounds, skip);

                // One Datum is reused for every point of this resolution.
                Datum dat = sliceData.createDatum();

                while(iter.valid())
                {
                    try {
                        sliceData.datum(dat,iter);
                        // Points are appended in iterator order, so each output file follows slab
                        // order along dimension 0.
                        outFiles[j-1].write(dat);
                    } catch (Exception e)
                    {
                        System.err.println("Error in writing resolution " + j);
                        System.exit(1);
                    }

                    iter.next();
                }
            }

            sliceIter.next();
        }

        // Closing waits until every slab has been written to all data and error files.
        try {
            // now close all sdb files
            for (int i = 0; i < resolutions; i++)
                outFiles[i].close();
            // close all file error files
            for (ErrorWriter ew : errorFiles)
                ew.close();
        } catch (Exception e)
        {
            System.err.println("unable to close file");
            System.exit(1);
        }
    }


  /**
   * Exits with status -1 on failure, so the constructor never receives a null source.
   */
  private DataSource openDataSource(String dsName, FDLDescriptor fdlD) {
      DataSource ds = null;
      try {
         ds = DataSource.create(dsName, fdlD);
      } catch (Exception ex) {
         System.err.println("Open error: " + ex.getMessage() );
         System.exit(-1);
      }

      return ds;
  }


  /**
   * Divides each dimension size by n, rounding up: 16 with n=4 gives 4, and 15 also gives 4.
   */
  private ISBounds shrinkByN(ISBounds b, int n)
  {
      int[] dims = b.getDimensionsArray();
      for (int i = 0; i < dims.length; i++)
          dims[i] = (dims[i] + n - 1) / n;
      return new ISBounds(dims);
  }



}
