/*
 * JAXB fills text from the character content of an error element by field access; any attributes
 * on that element are not mapped.
 */
package com.fenmelor.testrail.JunitResults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An <error> element: its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Error {
    @XmlValue
    private String text;

    public String getText() {
        return text;
    }
}
