/*
 * JAXB fills the two attributes and the three optional child elements straight into the fields, so
 * a case's outcome is told by which child object is present, not by any flag.
 */
package com.fenmelor.testrail.JunitResults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A <testcase> element; failure, error and skipped are null when the element is absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Testcase {
    @XmlAttribute
    private String name;
    /**
     * Boxed Float, so a testcase with no time attribute gives null rather than 0.
     */
    @XmlAttribute
    private Float time;
    @XmlElement
    private Failure failure;
    @XmlElement
    private Error error;
    @XmlElement
    private Skipped skipped;

    public String getName() {
        return name;
    }

    public Float getTime() {
        return time;
    }

    public Failure getFailure() {
        return failure;
    }

    public Error getError() {
        return error;
    }

    public Skipped getSkipped() {
        return skipped;
    }
}
