/*
 * Declares an empty class with no fields or methods.
 */
package com.fenmelor.testrail.JunitResults;

public class Skipped {
}
