/*
 * Reads a multiresolution description file named on the command line, builds an adaptive
 * resolution tree over it and writes the tree's leaf blocks to disk. parseArguments fills the
 * static option fields. main then checks that an input file was given, loads the file into an
 * MRHeirarchy through MRDLReader, and hands that to ARDataSource. The gap and border options are
 * set on the ARDataSource before dumpBlocks, which uses them while writing.
 */
package ar;

import java.io.IOException;

import org.xml.sax.SAXException;

public class ARBlocksWriter
{
        private static String input;
        private static String output;
        /**
         * Stays null when -e is not given, and is then passed to dumpBlocks as null.
         */
        private static ARFloatError tolerance;
        private static boolean fixGaps = false;
        private static boolean fixBorders = false;

        /**
         * Scans the arguments once from left to right, so a repeated option overrides the earlier
         * one. Unknown arguments are ignored. A non-numeric value after -e makes Float.parseFloat
         * throw NumberFormatException, which ends the program.
         */
        private static void parseArguments(String[] args)
        {
                for (int i = 0; i < args.length; i++) {
                        if (args[i].equals("-f")) {
                                if (i + 1 < args.length) {
                                        input = args[i + 1];
                                } else {
                                        System.err.println("Missing arg for -f option.");
                                }
                                // Skips the option's value. When the value is missing, the index
                                // moves past the end and the loop stops.
                                i++;
                        } else if (args[i].equals("-e")) {
                                if (i + 1 < args.length) {
                                        float e = Float.parseFloat(args[i + 1]);
                                        tolerance = new ARFloatError(e);
                                } else {
                                        System.err.println("Missing arg for -e option.");
                                }
                                i++;
                        } else if (args[i].equals("-g")) {
                                fixGaps = true;
                        } else if (args[i].equals("-b")) {
                                fixBorders = true;
                        } else if (args[i].equals("-h") || args[i].equals("-?")) {
                                printUsage();
                                // Exits at once, so options after -h are never parsed.
                                System.exit(0);
                        }
                }
        }

	private static void printUsage()
	{
		System.err.println(
"USAGE\n" +
" java ar.ARBuilder [OPTIONS]\n" +
"    -f IN_FILE\n" +
"        The MR representation used to build the tree (required).\n" +
"    -e VALUE\n" +
"        The error tolerance for the tree. Full tree built if unspecified.\n" +
"    -g \n" +
"        Fills gaps in the domain by allowing subdomains to overlap.\n" +
"    -b \n" +
"        Aligns the edges along the original domain.\n" +
"    -h -?\n" +
"        Prints this message."
		);
	}

	public static void main(String[] args)
	{
		String data[] = new String[3];
		String error[] = new String[3];

		data[0] = "data_0.fdl";
		data[1] = "data_1.fdl";
		data[2] = "data_2.fdl";
		error[1] = "error_1_2.fdl";
		error[2] = "error_2_3.fdl";

                parseArguments(args);
                // -f is the only required option. Without it the program prints usage and exits
                // with status 1 before reading anything.
                if (input == null) {
                        System.err.println("Missing file input argument.");
                        printUsage();
                        System.exit(1);
                }

		MRHeirarchy	mr = new MRHeirarchy();
		try {
			MRDLReader.readMRDLfile(mr, input);
		} catch (SAXException e) {
			System.err.println(e);
			System.exit(1);
		} catch (IOException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}

		ARDataSource	arh = new ARDataSource(mr);
		// Both flags must be set before dumpBlocks. fixBorders also swaps the coordinate mapping
		// that the written grids use.
		arh.fixGaps(fixGaps);
		arh.fixBorders(fixBorders);
		arh.dumpBlocks(tolerance);
	}
}
