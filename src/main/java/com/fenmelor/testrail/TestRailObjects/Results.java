/*
 * Collects case results in one list that callers can append to, replace, or merge from another
 * Results.
 */
package com.fenmelor.testrail.TestRailObjects;

import java.util.ArrayList;
import java.util.List;

public class Results {

    private List<CaseResult> results = new ArrayList<>();

    public void setResults(ArrayList<CaseResult> results) {
        this.results = results;
    }

    public void addResult(CaseResult caseResult) {
        this.results.add(caseResult);
    }

    public List<CaseResult> getResults() {
        return results;
    }

    /**
     * Appends all of the other's results and keeps duplicates.
     */
    public void merge(Results other){
        this.results.addAll(other.getResults());
    }

}
