// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.common;

/**
 * The stand-in reports its errors as exceptions at any level, so the level is not kept.
 */
public class SDBError {

    public static void setErrorReportingLevel(int level) {
    }
}
