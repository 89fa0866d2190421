package com.fenmelor.testrail.TestRailObjects;

/**
 * Case outcomes with the TestRail status id that is posted for each.
 */
public enum CaseStatus {
    /**
     * TestRail's default status ids: 1 passed, 5 failed, 3 untested.
     */
    PASSED(1),
    FAILED(5),
    UNTESTED(3);

    private final int id;

    CaseStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
