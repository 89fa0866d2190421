/*
 * JAXB fills both fields by field access, the message attribute and the element's character
 * content; either stays null when absent, and unmapped attributes such as type are dropped.
 */
package com.fenmelor.testrail.JunitResults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * A <failure> element: its message attribute and its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Failure {
    @XmlAttribute
    private String message;
    @XmlValue
    private String text;

    public String getMessage() {
        return message;
    }

    public String getText() {
        return text;
    }
}
