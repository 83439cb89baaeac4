/*
 * Reads command-line options into shared static fields, opens a DataSource from a descriptor file,
 * and, when integer bounds follow the file name, narrows the input to that subblock. Each
 * attribute is then passed to doWavelet, which builds a Haar or D4Wavelet filter for the input's
 * dimension and runs doSummary on it. The elapsed time is printed, then the output block. readArgs
 * must run before anything reads inName, boundsArgs, waveOption or verbose. printBlock, printSlice
 * and printRow format one-, two- and higher-dimensional blocks as numbered rows.
 */
package wavelet;

import edu.unh.sdb.common.RecordSpec;
import edu.unh.sdb.common.SDBError;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;
import edu.unh.sdb.datasource.ISIterator;
import edu.unh.sdb.datasource.Log;

import java.io.PrintStream;
import java.util.ArrayList;

public class WaveTest
{
   /**
    * First argument that is neither -v nor -t nor the value after -t.
    */
   private static String inName = null;
   /**
    * Integers given after the file name; left null when there are none, so the whole DataSource is
    * transformed.
    */
   private static int[] boundsArgs = null;
   /**
    * Set by -t; doWavelet accepts h or d4 and exits on anything else.
    */
   private static String waveOption = "h";

   /**
    * Set in main only when bounds were given; selects the subblock path.
    */
   private static boolean useDB = false;
   /**
    * Set by -v; prints each input attribute before it is transformed.
    */
   private static boolean verbose = false;

   public static void main(String[] args)                                       // compute a wavelet transform of data in a DataBlock or DataSource.
   {
      DataSource ds    = null;
      System.out.print("WaveTest invoked with : ");
      for (int i = 0; i < args.length; i++) {
         System.out.print(" " + args[i]);
      }
      System.out.println();
      // Exits after printing usage when there are no arguments, so later code can assume inName
      // was at least offered.
      readArgs(args);

      if (boundsArgs != null) {
         useDB = true;
      }

      Log.init("Granite-errors", 3);
      SDBError.setErrorReportingLevel(0);

      ds = openDataSource("WaveTest", inName);
      ds.activate();

      DataCollection dct = ds;
      if (useDB) {
         ISBounds selection;
         if (boundsArgs == null) {
            selection = ds.getBounds();
         } else if (boundsArgs.length == ds.dim()) {
            selection = new ISBounds(boundsArgs);
         } else if (boundsArgs.length == 2 * ds.dim()) {
            int[] lower = new int[ds.dim()];
            int[] upper = new int[ds.dim()];
            for (int i=0; i < ds.dim(); i++) {
               lower[i] = boundsArgs[i];
               upper[i] = boundsArgs[i + ds.dim()];
            }
            selection = new ISBounds(lower, upper);
         } else {
            System.out.println("Error: bounds argument must be same as " +
                  "DataSource dimension (" + ds.dim() + ") or 2 times that. " +
                  "bounds length is: " + boundsArgs.length);
            System.out.println("Using entire DataSource.");
            selection = ds.getBounds();
         }

         // From here on, dct is the subblock, while attribute counts still come from ds.
         dct = ds.subblock(selection);
      }

      for (int attr = 0; attr < ds.getNumAttributes(); attr++) {
         doWavelet(dct, attr, waveOption);
      }

   }

   private static DataSource openDataSource(String dsName, String fileName) {
      DataSource ds = null;
      try {
         ds = DataSource.create(dsName, fileName);
      } catch (Exception ex) {
         System.err.println("Open error: " + ex.getMessage() );
         System.exit(-1);
      }

      return ds;
   }

   /**
    * Builds the filter for highRes's dimension, so its factor tables have support^dim entries
    * matching the read window, then times doSummary and prints the returned block.
    */
   static void doWavelet(DataCollection highRes, int attr, String waveType) {
      Wavelet wave     = null;
      long startTime   = 0;
      float elapseTime = 0;

      DataBlock lowRes = null;

      System.out.println("++++++++++++++++++++" + waveType + " Wavelet  ++++++++++++++++");
      System.out.println("---------on attribute: " + attr);

      // Prints the attribute that is transformed.
      if (verbose) printBlock(highRes.subblock(new RecordSpec(new int[]{attr})), "======== Input data ===========");


      // Only h and d4 are handled; any other value exits with status -1 before wave is used.
      if (waveType.equals("h")) { wave = new HaarWavelet(highRes.dim());}
      else if (waveType.equals("d4")) { wave = new D4Wavelet(highRes.dim());}
      else { System.err.println("Wave option not (yet) supported: " + waveType);
             System.exit(-1);}

      // Requests a collection first, so garbage from earlier attributes is less likely to be
      // collected inside the timed call.
      System.gc();
      startTime = System.currentTimeMillis();
      lowRes = wave.doSummary(highRes, attr);
      // Milliseconds become seconds, e.g. 1500 ms prints as 1.5.
      elapseTime = (System.currentTimeMillis() - startTime) / 1000.0f;
      System.out.println("Wavelet time  (secs) = " + elapseTime);

      printBlock(lowRes, "========== Output data ===========");

   }

   /**
    * Averages neighbouring pairs: inputs 2,4,6,8 give 3,7. The output length is the input length
    * divided by 2 with the remainder dropped, so a trailing odd value is ignored.
    */
   static DataBlock wavelet1D(DataCollection inData, int attr) {       // a 1D wavelet
      int[] outSize = {inData.getBounds().getDimension(0) / 2};
      ISBounds outBounds = new ISBounds(outSize);
      DataBlock outBlock = inData.createDataBlock(outBounds,
                                                  new RecordSpec(new int[]{attr}));
      float[] outVals = new float[outBlock.volume()];
      // inVals must hold at least twice the output volume, since index 2*i+1 is read for every
      // output.
      float[] inVals = inData.getFloats(attr);

      for (int i=0; i < outVals.length; i++) {
         outVals[i] = (inVals[2*i] + inVals[2*i+1])/2;
      }
      outBlock.setFloats(0, outVals);
      return outBlock;
   }


   /**
    * Each output value is the plain mean of a 2^dim box of inputs; in 2D, a box of 1,2,3,4 gives
    * 2.5. Every output size is the input size halved and rounded down.
    */
   static DataBlock wavelet(DataCollection inData, int attr) {          // dim-D generic

      // Setup output Datablock bounds.
ISBounds inBounds     = inData.getBounds();
      int[] outSizes = inBounds.getDimensionsArray();                     // output block will be size/2^dim.
      for (int i=0; i<inData.dim(); i++) {
         outSizes[i] = outSizes[i] / 2;
      }
      ISBounds outBounds = new ISBounds(outSizes);
      
      RecordSpec rs    = new RecordSpec(new int[]{attr});

      DataBlock outBlock = inData.createDataBlock(outBounds, rs);

      //set up wavelet bounds
      int[] waveBasis = new int[inData.dim()];
      for (int i = 0; i<waveBasis.length; i++) {
         waveBasis[i] = 2;
      }
      ISBounds waveBounds = new ISBounds(waveBasis);
      DataBlock waveBlock = inData.createDataBlock(waveBounds, rs);

      // walk input and output with wavelet-sized box
      ISBoundsIterator inIter  = new ISBoundsIterator(inBounds, waveBounds);
      // The loop relies on inIter and outIter advancing in step, one output cell per input box,
      // and it stops when inIter runs out.
      ISIterator       outIter = new ISIterator(outBounds);


      float vals[] = new float[waveBlock.volume()];
      float sum;
int i;

      while (inIter.valid()) {
         sum = 0;

         // The same waveBlock and vals array are refilled on each pass instead of being allocated
         // per box.
         inData.subblock(waveBlock, inIter, rs);
         waveBlock.getFloats(vals);

         for (i=0; i<vals.length; i++) {
            sum += vals[i];
         }
         
         // Index 0 is the only attribute in outBlock, because it was created with the
         // single-attribute RecordSpec rs.
         outBlock.setFloat(outIter, 0, sum/vals.length);
         inIter.next();
         outIter.next();
      }

      return outBlock;
   }

   /**
    * 1D data prints as one row and 2D data as one slice. Higher dimensions print one slice per
    * index along dimension inDim-3, which is dimension 0 for 3D data.
    */
   static void printBlock(DataCollection inData, String header) {
      int          inDim = inData.dim();
      ISBounds inBounds = inData.getBounds();

      System.out.println("++++++++++++++++++++++++++++++" + header + "++++++++++++++++++++++++++++++");

      if (inDim == 1) {
         printRow(0, inData.getFloats());
      } else if (inDim == 2) {
         printSlice(inData, 0);
      } else {
         int sliceDim = inDim - 3;
         int numSlices = inBounds.getDimension(sliceDim);
         for (int slice=0; slice<numSlices; slice++) {
            System.out.println("------------------ slice " + slice + "----------------------------------------");
            printSlice(inData, slice);
         }
      }
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
   }

   /**
    * For data above 2D, the block is cut to size 1 in every leading dimension and full size in the
    * last two, then moved to whichSlice along sliceDim, and each row of the result is printed.
    */
   static void printSlice(DataCollection inData, int whichSlice) {
      DataCollection printBlock = inData;
      int    inDim = inData.dim();
      int   rowDim = inDim - 2;
      int   colDim = inDim - 1;
      int sliceDim = inDim - 3;


      float[] rowVals   = null;
      ISBounds inBnds   = inData.getBounds();
      int[] sliceSizes  = null;

      if (inDim > 2) {
         sliceSizes = new int[inDim];
         if (inDim > 3) {
            System.err.println("printSlice: supports slices of 3D data  only. " +
                  "Doing 1st 3d Hyperslice only.");
         }

         for (int i=0; i < rowDim; i++) {
            sliceSizes[i] = 1;
         }
         sliceSizes[rowDim] = inBnds.getDimension(rowDim);
         sliceSizes[colDim] = inBnds.getDimension(colDim);

         ISBounds printBounds = new ISBounds(sliceSizes);
         // An out-of-range slice only prints a message; the bounds are still used for the
         // subblock.
         try {
            printBounds.setLower(sliceDim, whichSlice);
            printBounds.setUpper(sliceDim, whichSlice);
         }
         catch (Exception ex) { System.err.println("printSlice: bad slice. " + whichSlice);}
         printBlock = inData.subblock(printBounds);
      }


      // rowBounds is narrowed to one row on each pass and then used to cut that row out of
      // printBlock.
      ISBounds rowBounds = printBlock.getBounds();
      if (inDim != 1) {                            // data is at least 2D
         int    numRows  = printBlock.getBounds().getDimension(rowDim);

         // get each line and print it.
         for (int r=0; r<numRows; r++) {

            rowBounds.setLower(rowDim, r);
            rowBounds.setUpper(rowDim, r);
            // rowVals is passed back in, so the same array can be reused for every row.
            rowVals = printBlock.subblock(rowBounds).getFloats(rowVals);

            printRow(r, rowVals);
         }
      } else {
         printRow(0, printBlock.getFloats());
      }

      System.out.println("---------------------------------------------");
   }

   /**
    * Prints up to 20 values per output line, each line prefixed with [row,col] of its first value
    * and indented 4 more spaces than the previous line. For example, 45 values print on three
    * lines starting at columns 0, 20 and 40.
    */
   static void printRow(int row, float[] vals) {
      int numValsPerLine = 20;
      int  numOnLine     = 0;
      String indent      = " ";
      String indentIncr  = "    ";

      for (int c=0; c<vals.length; c++) {
         if (numOnLine == 0 ) {
             System.out.print("[" + row + "," + c + "]: " + indent);
         }
         System.out.print(vals[c] + "   ");
         if (++numOnLine >= numValsPerLine) {
            System.out.println();
            numOnLine = 0;
            indent += indentIncr;
         }
      }
      // Ends a last line only when it is partly filled, so a multiple of 20 values adds no blank
      // line.
      if (numOnLine != 0) System.out.println();
   }

   static void usage() {
      PrintStream out = System.out;
      out.println("Usage: java WaveTest fdl [-t opt] [bnds]");
      out.println(" fdl  xfdl file describing the input DataSource");
      out.println(" -t opt - Wavelet transform to use");
      out.println("      valid values of opt:");
      out.println("      h - Haar wavelet");
      out.println("      d4 - Daubechies 4");
      out.println("      d6 - Daubechies 4");
      out.println("      d8 - Daubechies 4");
      out.println(" bnds  subblock of the DataSource as block input.");
      out.println("       bnds must be either n ints or 2n ints where");
      out.println("       n is the dim of DataSource. Implies -db");
   }

   /**
    * -v sets verbose and -t consumes the next argument. The first other argument becomes the file
    * name, and every later one must be an integer; bad integers are reported and skipped. A -t at
    * the very end keeps the default h.
    */
   static void readArgs(String[] args) {
      if (args.length == 0) {
         usage();
         System.exit(0);
      }

      ArrayList<Integer> intArgs     = new ArrayList<Integer>();
      String  sarg                   = null;

      for (int iarg=0; iarg < args.length; iarg++) {
         sarg = args[iarg];
         if        (sarg.equals("-v")) {verbose = true;
         } else if (sarg.equals("-t")) { if (++iarg < args.length) {
                                            waveOption = args[iarg];
                                         } else { System.err.println("Error: -t needs an arg string.");}
         } else if (inName == null) { inName    = args[iarg];
         } else {
            try {
               // Non-numeric text throws NumberFormatException here, which is caught below.
               intArgs.add(new Integer(sarg));      // see if it is an arg for a subblock
            }
            catch (NumberFormatException nfe) {
               System.err.println("Error: Invalid argument: " + sarg +
                     "  Expecting a number.");
            }
         }
      }

      // boundsArgs stays null when no integers were collected, which keeps main on the
      // full-DataSource path.
      if (intArgs.size() > 0) {                     // copy bounds args
         boundsArgs = new int[intArgs.size()];
         for (int i=0; i < intArgs.size(); i++) {
            boundsArgs[i] = intArgs.get(i).intValue();
         }
      }
   }
}
