/*
 * Checked exception that only carries a message, passed to Exception's constructor.
 */
package com.fenmelor.testrail.TestRailObjects;

public class ElementNotFoundException extends Exception{

    public ElementNotFoundException(String message)
    {
        super(message);
    }
}
