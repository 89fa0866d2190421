/*
 * Holds one suite's case results, its environment ID and a success flag. Callers set the flag; it
 * is not derived from the case results, and ProjectResult.isSuccess reads it.
 */
package com.fenmelor.testrail.TestRailObjects;

import java.util.List;

public class SuiteResult {

    private int suiteId;
    private boolean success;
    private List<CaseResult> caseResults;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer envId;

    public int getSuiteId() {
        return suiteId;
    }

    public void setSuiteId(int suiteId) {
        this.suiteId = suiteId;
    }

    public List<CaseResult> getCaseResults() {
        return caseResults;
    }

    public void setCaseResults(List<CaseResult> caseResults) {
        this.caseResults = caseResults;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Integer getEnvId() {
        return envId;
    }

    public void setEnvId(Integer envId) {
        this.envId = envId;
    }
}
