// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.common;

/**
 * Holds the error reporting level; the stand-in reports its errors as exceptions at any level.
 */
public class SDBError {
    private static int reportingLevel;

    public static void setErrorReportingLevel(int level) {
        reportingLevel = level;
    }
}
