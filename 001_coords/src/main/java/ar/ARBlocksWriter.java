/*
 * Reads a multiresolution description file into an MRHeirarchy, builds an ARDataSource tree from
 * it, and writes the leaf blocks of the pruned tree to disk. The static fields hold the parsed
 * options, so parseArguments must run before they are read. main then applies them to the data
 * source in the order gaps, borders, merge method, and only after that calls dumpBlocks. Errors in
 * the arguments or in reading the file print a message and exit with status 1.
 */
package ar;

import java.io.IOException;

import org.xml.sax.SAXException;

public class ARBlocksWriter {
    private static String input;
    private static String output;
    /**
     * Stays null when -e is not given, and is passed to dumpBlocks as it is.
     */
    private static ARFloatError tolerance;
    private static boolean fixGaps = false;
    private static boolean fixBorders = false;
    /**
     * After parsing, holds one of none, basic, raise or lower, in any letter case.
     */
    private static String merge = "basic";

    private static void parseArguments(String[] args) {
        if (args.length > 0) {
            // The input file is always the last argument, even when that argument is also the
            // value of an option such as -e. Arguments that match no option, including the file
            // name, are skipped by the loop.
            input = args[args.length - 1];
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-e")) {
                    if (i + 1 < args.length) {
                        // A value that is not a float makes parseFloat throw
                        // NumberFormatException, which is not caught here.
                        float e = Float.parseFloat(args[i + 1]);
                        tolerance = new ARFloatError(e);
                    } else {
                        System.err.println("Missing arg for -e option.");
                        System.exit(1);
                    }
                    // Skips the option's value so the next pass does not read it as an option.
                    i++;
                } else if (args[i].equals("-g")) {
                    fixGaps = true;
                } else if (args[i].equals("-b")) {
                    fixBorders = true;
                } else if (args[i].equals("-h") || args[i].equals("-?")) {
                    printUsage();
                    System.exit(1);
                } else if (args[i].equals("-m")) {
                    if (i + 1 < args.length) {
                        merge = args[i + 1];
                        if (!(merge.equalsIgnoreCase("none")
                                || merge.equalsIgnoreCase("basic")
                                || merge.equalsIgnoreCase("raise")
                                || merge.equalsIgnoreCase("lower"))) {
                            System.err.println("Bad arg for -m option.");
                            System.exit(1);
                        }
                    } else {
                        System.err.println("Missing arg for -m option.");
                        System.exit(1);
                    }
                    i++;
                }
            }
        } else {
            System.err.println("Missing Arguments!");
            printUsage();
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.err.println("USAGE\n"
                + " java ar.ARBlocksWriter [OPTIONS] FILE\n"
                + "    -e VALUE\n"
                + "        The error tolerance for the tree. Full tree built if unspecified.\n"
                + "    -g \n"
                + "        Fills gaps in the domain by allowing subdomains to overlap.\n"
                + "    -b \n"
                + "        Aligns the edges along the original domain.\n"
                + "    -m METHOD \n"
                + "        Specifies a merge method to use options are 'basic' (default),\n"
                + "        'none', 'raise', and 'lower'.\n"
                + "    -h -?\n"
                + "        Prints this message.HACKED VERSION for EXPERIMENTS!");
    }

    public static void main(String[] args) {
        String data[] = new String[3];
        String error[] = new String[3];
        data[0] = "data_0.fdl";
        data[1] = "data_1.fdl";
        data[2] = "data_2.fdl";
        error[1] = "error_1_2.fdl";
        error[2] = "error_2_3.fdl";

        // Must run before the read, because input is set only by parsing.
        parseArguments(args);
        MRHeirarchy mr = new MRHeirarchy();
        try {
            MRDLReader.readMRDLfile(mr, input);
        } catch (SAXException e) {
            System.err.println(e);
            System.exit(1);
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
            System.exit(1);
        }
        ARDataSource ar1 = new ARDataSource(mr);

        // fixBorders uses the coordinate mapping and data source 0 that the constructor took from
        // the hierarchy, so the data source must be fully built first.
        ar1.fixGaps(fixGaps);
        ar1.fixBorders(fixBorders);
        ar1.setMergeMethod(merge);

        ar1.dumpBlocks(tolerance);
    }
}
