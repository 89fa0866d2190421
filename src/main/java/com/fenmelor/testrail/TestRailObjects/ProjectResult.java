/*
 * Holds a project's ID, optional milestone ID and suite results, and reduces them to one pass/fail
 * flag. Suites arrive through add, replace or merge calls, and isSuccess then reads each suite's
 * stored flag.
 */
package com.fenmelor.testrail.TestRailObjects;

import java.util.ArrayList;
import java.util.List;

public class ProjectResult {

    private int projectId;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer mileStoneId;

    private List<SuiteResult> suiteResults = new ArrayList<>();

    public void setSuiteResults(List<SuiteResult> suiteResults) {
        this.suiteResults = suiteResults;
    }

    public void addSuiteResult(SuiteResult suiteResult) {
        this.suiteResults.add(suiteResult);
    }

    public List<SuiteResult> getSuiteResults() {
        return suiteResults;
    }

    /**
     * Takes only the other project's suites and drops its project and milestone IDs.
     */
    public void merge(ProjectResult other){
        this.suiteResults.addAll(other.getSuiteResults());
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }


    public Integer getMileStoneId() {
        return mileStoneId;
    }

    public void setMileStoneId(Integer mileStoneId) {
        this.mileStoneId = mileStoneId;
    }

    /**
     * A null or empty suite list counts as failure rather than success.
     */
    public boolean isSuccess() {
        if (this.suiteResults == null || this.suiteResults.size() == 0)
            return false;

        for (SuiteResult suiteResult: this.suiteResults){
            if (!suiteResult.isSuccess())
                return false;
        }
        return true;
    }
}
