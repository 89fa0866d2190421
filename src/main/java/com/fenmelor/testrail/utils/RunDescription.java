package com.fenmelor.testrail.utils;

public interface RunDescription {
    /**
     * Builds the description of the run added for a project's suite.
     */
    String getRunDescription(int projectId, int suiteId);
}
