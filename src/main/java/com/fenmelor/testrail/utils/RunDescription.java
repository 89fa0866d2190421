package com.fenmelor.testrail.utils;

public interface RunDescription {
    /**
     * Builds the run command text from a job id and a build id.
     */
    String getRunCommand(int jobId, int buildId);
}
