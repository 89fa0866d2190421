/*
 * addRun builds a run and turns the answer into an id or an exception, while addResultsForCases
 * sends one suite's case results in a single request and returns the raw answer unchecked. Both go
 * through post, which builds the URL and basic credentials from the configuration on every call.
 * Post reads the body from the error stream once the status reaches 400. No connection or state is
 * kept between calls.
 */
package com.fenmelor.testrail;

import com.fenmelor.testrail.TestRailObjects.CaseResult;
import com.fenmelor.testrail.TestRailObjects.ElementNotFoundException;
import com.fenmelor.testrail.TestRailObjects.SuiteResult;
import com.fenmelor.testrail.TestRailObjects.TestRailException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls TestRail's API v2 over HTTP with JSON bodies and basic authentication.
 */
public class TestRailClient {
    private TestRailConfiguration configuration;

    public TestRailClient(TestRailConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Adds a run of the suite and returns its id; a 400 means TestRail does not hold the project,
     * suite or milestone.
     */
    public int addRun(int projectId, int suiteId, Integer mileStoneId, String description) throws IOException, TestRailException, ElementNotFoundException {
        JSONObject run = new JSONObject();
        run.put("suite_id", suiteId);
        run.put("description", description);
        if(mileStoneId != null) {
            run.put("milestone_id", mileStoneId);
        }
        // The project id goes in the path and the rest in the body, so project 3 posts to
        // add_run/3.
        TestRailResponse response = post("add_run/" + projectId, run);
        if(response.getStatus() == 400) {
            // The message is the error field of the JSON answer, or the whole body if that field
            // is missing; a body that is not JSON makes the JSONObject constructor throw.
            throw new ElementNotFoundException(new JSONObject(response.getBody()).optString("error", response.getBody()));
        }
        // Any other non-200 status, such as 401 for wrong credentials, becomes a TestRailException
        // carrying status and body.
        if(response.getStatus() != 200) {
            throw new TestRailException("add_run answered " + response.getStatus() + ": " + response.getBody());
        }
        return new JSONObject(response.getBody()).getInt("id");
    }

    /**
     * Posts one result per case of the suite; the answer is returned whatever its status.
     */
    public TestRailResponse addResultsForCases(int projectId, int runId, SuiteResult suiteResult) throws IOException {
        JSONArray results = new JSONArray();
        for(CaseResult caseResult : suiteResult.getCaseResults()) {
            JSONObject result = new JSONObject();
            // Passing a null comment to JSONObject.put removes the key, so a case without a
            // comment posts no comment field.
            result.put("case_id", caseResult.getCaseId());
            result.put("status_id", caseResult.getStatus().getId());
            result.put("comment", caseResult.getComment());
            result.put("elapsed", caseResult.getElapsedTimeString());
            // The environment id belongs to the suite, so every entry of one suite carries the
            // same custom_env, e.g. 4.
            if(suiteResult.getEnvId() != null) {
                result.put("custom_env", suiteResult.getEnvId());
            }
            results.put(result);
        }
        return post("add_results_for_cases/" + runId, new JSONObject().put("results", results));
    }

    private TestRailResponse post(String method, JSONObject body) throws IOException {
        URL url = new URL(configuration.getHost() + "/index.php?/api/v2/" + method);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        // HttpURLConnection refuses getOutputStream unless output is enabled first.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        String credentials = configuration.getUser() + ":" + configuration.getPassword();
        // For example user u and password p send the header Basic dTpw.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        // The body is written and the stream closed before getResponseCode, which waits for the
        // server's answer.
        try(OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For statuses of 400 and above getInputStream throws, so the error stream is read; it is
        // null when no body came, which try-with-resources skips closing and which becomes an
        // empty string.
        try(InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new TestRailResponse(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
