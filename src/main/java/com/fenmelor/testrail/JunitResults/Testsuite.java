package com.fenmelor.testrail.JunitResults;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A <testsuite> element, or a <testsuites> root, with its test cases and nested suites.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Testsuite {
    /**
     * Only direct testcase children are bound here; cases of nested suites sit in their own suite.
     */
    @XmlElement(name = "testcase")
    private List<Testcase> cases;
    /**
     * Suites nest to any depth, as in nightly.xml, where a suite holds another suite.
     */
    @XmlElement(name = "testsuite")
    private List<Testsuite> suites;

    public List<Testcase> getCases() {
        return cases;
    }

    public List<Testsuite> getSuites() {
        return suites;
    }
}
