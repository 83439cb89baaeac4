// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

/**
 * The stand-in writes no log file: its errors are exceptions, so init has nothing to set up.
 */
public class Log {

    public static void init(String logName, int logLevel) {
    }
}
