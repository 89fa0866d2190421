/*
 * Checked exception that only carries a message, passed to Exception's constructor.
 */
package com.fenmelor.testrail.TestRailObjects;

public class TestRailException extends Exception{
    public TestRailException(String message)
    {
        super(message);
    }
}
