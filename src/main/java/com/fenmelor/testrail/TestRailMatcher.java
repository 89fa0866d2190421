/*
 * Turns parsed JUnit results into per-suite TestRail results and uploads them. The public
 * `perform` first walks every suite recursively into a flat list of case results, dropping skipped
 * and invalid cases. Entries sharing a TestRail case id are merged into one, and the rest are
 * grouped by suite id. It then creates one TestRail run per suite and posts that suite's cases,
 * recording success on each `SuiteResult`. Run titles come from a replaceable `RunDescription`;
 * `setRunDescription` must be called before `perform` for a custom one to apply.
 */
package com.fenmelor.testrail;

import com.fenmelor.testrail.JunitResults.Failure;
import com.fenmelor.testrail.JunitResults.JUnitResults;
import com.fenmelor.testrail.JunitResults.Testcase;
import com.fenmelor.testrail.JunitResults.Testsuite;
import com.fenmelor.testrail.TestRailObjects.CaseResult;
import com.fenmelor.testrail.TestRailObjects.CaseStatus;
import com.fenmelor.testrail.TestRailObjects.ElementNotFoundException;
import com.fenmelor.testrail.TestRailObjects.ProjectResult;
import com.fenmelor.testrail.TestRailObjects.SuiteResult;
import com.fenmelor.testrail.TestRailObjects.TestRailException;
import com.fenmelor.testrail.utils.RunDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TestRailMatcher {
    /**
     * This logger name matches the one `App` attaches a console handler to in verbose mode.
     */
    private static Logger logger = Logger.getLogger(TestRailMatcher.class.getName());
    private TestRailClient testRailClient;
    /**
     * The default description: project 3, suite 7 gives "TestRail Client Automation for project 3,
     * suite: 7".
     */
    private RunDescription runDescription = new RunDescription() {
        @Override
        public String getRunDescription(int projectId, int suiteId) {
            return String.format("TestRail Client Automation for project %d, suite: %d", projectId, suiteId);
        }
    };

    public void setRunDescription(RunDescription runDescription) {
        this.runDescription = runDescription;
    }

    public TestRailMatcher(TestRailClient testRailClient) {
        this.testRailClient = testRailClient;
    }

    /**
     * All suite results are built before any network call, then uploaded one suite at a time. An
     * exception from one suite stops the remaining suites and propagates. `mileStoneId` and
     * `envId` may be null.
     */
    public ProjectResult perform(int projectId, JUnitResults junitResults, Integer mileStoneId, Integer envId) throws IOException, TestRailException, ElementNotFoundException {
        ProjectResult projectResult = new ProjectResult();
        projectResult.setProjectId(projectId);
        projectResult.setMileStoneId(mileStoneId);
        projectResult.setSuiteResults(extractSuiteResults(junitResults, envId));
        for(SuiteResult suiteResult : projectResult.getSuiteResults()) {
            perform(projectResult, suiteResult);
        }
       return projectResult;
    }

    /**
     * Flattens, merges duplicates, then groups by suite id. Suites with no valid cases produce no
     * `SuiteResult`, so empty or null input yields an empty list and no runs are created.
     */
    private List<SuiteResult> extractSuiteResults(JUnitResults junitResults, Integer envId) {
        List<Testsuite> suites = junitResults.getSuites();
        Map<Integer, List<CaseResult>> caseResultsMap = new HashMap<>();
        List<CaseResult> caseResults = new ArrayList<>();
        if(suites != null) {
            extractCaseResults(suites, caseResults);
        }
        caseResults = dataDrivenMergeCaseResults(caseResults);
        for(CaseResult caseResult : caseResults) {
            // Validity is checked again because merged entries are new objects built from several
            // results.
            if(caseResult == null || !caseResult.isValidTestcase()) {
                continue;
            }
            if(!caseResultsMap.containsKey(caseResult.getSuiteId())) {
                caseResultsMap.put(caseResult.getSuiteId(), new ArrayList<>());
            }
            caseResultsMap.get(caseResult.getSuiteId()).add(caseResult);
        }
        List<SuiteResult> suiteResults = new ArrayList<>();
        // Iterates `HashMap` keys, so the order in which runs are created is unspecified.
        for(Integer suiteId : caseResultsMap.keySet()) {
            SuiteResult suiteResult = new SuiteResult();
            suiteResult.setSuiteId(suiteId);
            suiteResult.setEnvId(envId);
            // Starts as failed; the upload step sets the real outcome.
            suiteResult.setSuccess(false);
            suiteResult.setCaseResults(caseResultsMap.get(suiteId));
            suiteResults.add(suiteResult);
        }
        return suiteResults;
    }

    /**
     * Groups results by case id. A lone result is kept as-is, while several results for one case
     * id (for example three data-driven rows for case 12) become one `CaseResult` built from the
     * list of three. The output order is unspecified.
     */
    private List<CaseResult> dataDrivenMergeCaseResults(List<CaseResult> caseResults) {
        List<CaseResult> results = new ArrayList<>();
        Map<Integer, ArrayList<CaseResult>> map = new HashMap<>();

        for(CaseResult cs : caseResults) {
            if(!map.containsKey(cs.getCaseId())) {
                map.put(cs.getCaseId(), new ArrayList<>());
            }
            map.get(cs.getCaseId()).add(cs);
        }

        for(List<CaseResult> list : map.values()) {
            // Each list gets at least one element when created, so this guard never skips in
            // practice.
            if(list == null || list.size() == 0) {
                continue;
            }
            if(list.size() == 1) {
                results.add(list.get(0));
                continue;
            }
            results.add(new CaseResult(list));
        }
        return results;
    }

    private void extractCaseResults(List<Testsuite> testSuites, List<CaseResult> results) {
        for(Testsuite suite : testSuites) {
            extractCaseResults(suite, results);
        }
    }

    /**
     * Depth-first: a suite's own cases are added before those of its nested suites, and skipped or
     * invalid cases are dropped.
     */
    private void extractCaseResults(Testsuite testsuite, List<CaseResult> results) {
        //Extract the cases of this suite
        List<Testcase> cases = testsuite.getCases();
        if(cases != null) {
            for(Testcase cs : cases) {
                CaseResult caseResult = extractCaseResult(cs);
                if(caseResult != null && caseResult.isValidTestcase()) {
                    results.add(caseResult);
                }
            }
        }

        //Extract the child suites recursively
        if(testsuite.getSuites() != null) {
            extractCaseResults(testsuite.getSuites(), results);
        }
    }


    /**
     * Creates a run titled by the current description, then posts all of the suite's cases to it.
     * A null response counts as success; otherwise only HTTP status 200 does, and the body is
     * logged at INFO. Returns the same `projectResult` it was given.
     */
    public ProjectResult perform(ProjectResult projectResult, SuiteResult suiteResult) throws IOException, TestRailException, ElementNotFoundException {
        String description = this.runDescription.getRunDescription(projectResult.getProjectId(), suiteResult.getSuiteId());
        int runId = testRailClient.addRun(projectResult.getProjectId(), suiteResult.getSuiteId(), projectResult.getMileStoneId(), description);
        TestRailResponse response = testRailClient.addResultsForCases(projectResult.getProjectId(), runId, suiteResult);
        if(response == null) {
            suiteResult.setSuccess(true);
        }
        else {
            logger.info(response.getBody());
            suiteResult.setSuccess(response.getStatus() == 200);
        }
        return projectResult;
    }

    private void verifyTestcase(ProjectResult projectResult, SuiteResult suiteResult) {
    }

    /**
     * An error takes precedence over a failure, and a failure over a skip; skipped cases return
     * null so they never reach TestRail.
     */
    private CaseResult extractCaseResult(Testcase testcase) {
        Float caseTime = testcase.getTime();
        String caseComment = null;
        Failure caseFailure = testcase.getFailure();
        com.fenmelor.testrail.JunitResults.Error error = testcase.getError();
        CaseStatus caseStatus;
        if(error != null) {
            caseStatus = CaseStatus.FAILED;
            caseComment = "ERROR: " + error.getText();
        }
        else if (caseFailure != null) {
            caseStatus = CaseStatus.FAILED;
            // With message "expected 1" and text "trace", the comment is "expected 1\ntrace"; with
            // a null message it is just the text.
            caseComment = caseFailure.getMessage() == null? caseFailure.getText(): caseFailure.getMessage() + "\n" + caseFailure.getText();
        }
        else if(testcase.getSkipped() != null){
            caseStatus = CaseStatus.UNTESTED;
        }
        else {
            caseStatus = CaseStatus.PASSED;
        }
        if(caseStatus != CaseStatus.UNTESTED) {
            // Passed cases carry a null comment; the time is passed through unchanged, possibly
            // null.
            return new CaseResult(testcase.getName(), caseStatus, caseComment, caseTime);
        }
        return null;
    }
}
