package com.fenmelor.testrail.TestRailObjects;

import java.util.List;

/**
 * One test case outcome, keyed by suite and case id, with status, elapsed seconds and comment.
 */
public class CaseResult {

    private int caseId;
    private int suiteId;
    private CaseStatus status;
    private Float elapsed;
    private String comment;

    private boolean isValidTestcase;

    public CaseResult(int suiteId, int caseId, CaseStatus status, String comment, Float elapsed) {
        this.suiteId = suiteId;
        this.caseId = caseId;
        this.status = status;
        this.comment = comment;
        this.elapsed = elapsed;
    }

    /**
     * Ids come from a name such as "S12_C345"; isValidTestcase is false when the name does not
     * match.
     */
    public CaseResult(String name, CaseStatus status, String comment, Float elapsed) {
        extractIds(name);
        this.status = status;
        this.comment = comment;
        this.elapsed = elapsed;
    }

    /**
     * Combines the results of a data-driven testcase into one case result
     * */
    public CaseResult(List<CaseResult> dataDrivenCaseResults) {
        // Throws on an empty list; suite and case ids come from the first entry only.
        final CaseResult cs = dataDrivenCaseResults.get(0); // Instantiate properties with values of first case result
        this.isValidTestcase = true;
        this.suiteId = cs.suiteId;
        this.caseId = cs.caseId;

        // calculate elapsed time of data driven cases
        this.elapsed = (float)dataDrivenCaseResults.stream().mapToDouble(c -> c.elapsed == null ? 0 : c.elapsed).sum();

        // Starts from the first status; one FAILED entry anywhere overrides it.
        this.status = cs.status;
        // if any DD case has failed status, set test status to failed
        for (CaseResult c: dataDrivenCaseResults){
            if (c.status == CaseStatus.FAILED){
                this.status = CaseStatus.FAILED;
                break;
            }
        }

        // If any DD case has comment value, record it
        StringBuilder sb = new StringBuilder();
        for (CaseResult c: dataDrivenCaseResults){
            if (c.comment != null)
                sb.append(c.comment + "\n");
        }
        // Three runs with comments "a" and null give "Number of data driven ran: 3\na\n".
        this.comment = "Number of data driven ran: "+ dataDrivenCaseResults.size() + "\n" + sb.toString();
    }

    /**
     * Extracts suite and case id
     *
     * @param name value of name attribute in test case
     */
    private void extractIds(String name) {
        if (name == null) {
            isValidTestcase = false;
            return;
        }

        // Only the first two underscore tokens are read; "S1_C2_extra" still parses as suite 1,
        // case 2.
        String[] tokens = name.split("_");

        if (tokens.length < 2) {
            isValidTestcase = false;
            return;
        } else
            isValidTestcase = true;

        suiteId = extractId(tokens[0], "S");
        caseId = extractId(tokens[1], "C");

    }

    /**
     * Extract suite or case ID
     *
     * @param token part of the name attribute in test case
     * @param prefix S or C
     * @return the parsed id, or 0 if it is missing or invalid
     */
    private int extractId(String token, String prefix) {
        // case and suite must start with specific prefix
        if (!token.startsWith(prefix)) {
            // A wrong prefix marks the whole name invalid, even if the other token parsed.
            isValidTestcase = false;
            return 0;
        }

        // if case or suite num is unassigned, set it to 0 / N/A
        try {
            // "C" alone or "Cx" yields 0 but leaves the case valid.
            return Integer.parseInt(token.substring(1));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setCaseId(int caseId){
        this.caseId = caseId;
    }

    public void setStatus(CaseStatus status){
        this.status =  status;
    }

    public void setElapsed(float timeInSeconds){
        this.elapsed = timeInSeconds;
    }

    public void setComment(String comment){
        this.comment = comment;
    }

    public int getCaseId(){
        return this.caseId;
    }

    public CaseStatus getStatus(){
        return this.status;
    }

    public Float getElapsed(){
        return this.elapsed;
    }

    public String getComment(){
        return this.comment;
    }

    public String getElapsedTimeString(){
        // Null or under one second rounds to "1s"; 2.9 truncates to "2s".
        int time = elapsed == null || elapsed.intValue() == 0 ? 1 : elapsed.intValue();
        return time + "s";
    }

    public int getSuiteId() {
        return suiteId;
    }

    public void setSuiteId(int suiteId) {
        this.suiteId = suiteId;
    }

    public boolean isValidTestcase() {
        return isValidTestcase;
    }

    public void setValidTestcase(boolean validTestcase) {
        isValidTestcase = validTestcase;
    }
}
