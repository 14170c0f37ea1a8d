/*
 * Holds two error identifiers as non-final static strings for comparison.
 */
package pl.com.dorratec.kochamwino.utils;

public class Errors {
    public static String CONN_ERROR = "ConnectionError";
    public static String GENERAL = "GeneralError";

}
