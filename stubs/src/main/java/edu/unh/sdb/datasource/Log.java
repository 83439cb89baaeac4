// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

/**
 * Keeps the log's name and level; the stand-in writes no log file, its errors are exceptions.
 */
public class Log {
    private static String name;
    private static int level;

    public static void init(String logName, int logLevel) {
        name = logName;
        level = logLevel;
    }
}
