package com.fenmelor.testrail;

/**
 * The HTTP status and body of one TestRail answer.
 */
public class TestRailResponse {
    private int status;
    /**
     * post stores an empty string here when the answer has no body.
     */
    private String body;

    public TestRailResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
