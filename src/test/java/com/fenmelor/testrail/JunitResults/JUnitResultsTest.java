/*
 * Reads the report directory through JUnitResults and checks, by position, how both root forms,
 * nested suites and the outcome elements land in the JAXB classes. It then hands a result with no
 * suites to TestRailMatcher against an unreachable host. The test expects no suite results and no
 * success.
 */
package com.fenmelor.testrail.JunitResults;

import com.fenmelor.testrail.TestRailClient;
import com.fenmelor.testrail.TestRailConfiguration;
import com.fenmelor.testrail.TestRailMatcher;
import com.fenmelor.testrail.TestRailObjects.ProjectResult;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class JUnitResultsTest {
    private static final String REPORTS = "src/test/resources/reports";

    @Test
    public void readsBothRootFormsNestedSuitesAndOutcomes() throws Exception {
        // Matching files are sorted by path, so api.xml is read before nightly.xml and sits at
        // index 0.
        List<Testsuite> suites = new JUnitResults(REPORTS, "*.xml").getSuites();
        assertEquals(2, suites.size());

        // api.xml: a <testsuite> root
        List<Testcase> api = suites.get(0).getCases();
        assertEquals("S2_C21_get", api.get(0).getName());
        assertEquals("java.lang.IllegalStateException", api.get(0).getError().getText());
        assertNull(api.get(0).getFailure());
        // A skipped child gives a non-null object whatever its content, so presence alone marks a
        // skipped case.
        assertNotNull(api.get(1).getSkipped());
        assertNull(api.get(2).getSkipped());

        // nightly.xml: a <testsuites> root holding a suite with a nested suite
        Testsuite login = suites.get(1).getSuites().get(0);
        Failure failure = login.getCases().get(1).getFailure();
        assertEquals("expected true", failure.getMessage());
        assertEquals("at LoginTest.logout", failure.getText());
        Testcase nested = login.getSuites().get(0).getCases().get(0);
        assertEquals("S1_C13_data[1]", nested.getName());
        // getTime returns a Float, so it is compared with the boxed float 1.5f.
        assertEquals(1.5f, nested.getTime());
    }

    @Test
    public void globThatMatchesNothingAddsNoRunAndIsNoSuccess() throws Exception {
        JUnitResults results = new JUnitResults(REPORTS, "*.json");
        assertTrue(results.getSuites().isEmpty());

        // Nothing listens on port 1: a run added here would fail with an IOException.
        TestRailMatcher matcher = new TestRailMatcher(new TestRailClient(new TestRailConfiguration("http://localhost:1", "u", "p")));
        ProjectResult projectResult = matcher.perform(3, results, null, null);
        // An empty input gives an empty suite list and isSuccess false, so pushing nothing does
        // not count as success.
        assertTrue(projectResult.getSuiteResults().isEmpty());
        assertFalse(projectResult.isSuccess());
    }
}
