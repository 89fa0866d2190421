/*
 * Launches stubs/TestRailStub.java as its own java process on a free port and waits until it
 * prints that it listens. Each test then runs App.main with command-line flags, capturing what it
 * prints. The first test rebuilds the accepted requests from the lines the stub prints; the second
 * checks which exceptions reach the caller. Both tests share the one process and its output file.
 */
package com.fenmelor;

import com.fenmelor.testrail.TestRailObjects.ElementNotFoundException;
import com.fenmelor.testrail.TestRailObjects.TestRailException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pushes the shipped reports through App into the TestRail stand-in, started as a user starts it.
 */
public class PushToTestRailTest {
    private static Process stub;
    /**
     * Stub stdout and stderr both go to this file, which the start loop polls and the first test
     * parses.
     */
    private static Path stubOutput;
    private static String host;

    @BeforeAll
    public static void startStub() throws Exception {
        int port;
        // A ServerSocket on port 0 gets a free port from the system; it is closed at once so the
        // stub can bind that port.
        try(ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host = "http://localhost:" + port;
        stubOutput = Files.createTempFile("testrail-stub", ".out");
        // The stub source and the report directory are given as relative paths, so the tests run
        // from the project root.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Arguments are port, user, password and then the known project ids, here only 3, so
        // project 99 is refused.
        stub = new ProcessBuilder(java, "stubs/TestRailStub.java", String.valueOf(port), "ci@example.test", "secret", "3")
                .redirectErrorStream(true).redirectOutput(stubOutput.toFile()).start();
        // Polls every 100 ms for up to 60 seconds; the assertion fails early, showing the stub's
        // output, if the process dies or time runs out.
        long deadline = System.currentTimeMillis() + 60_000;
        while(!Files.readString(stubOutput).contains("listening")) {
            assertTrue(stub.isAlive() && System.currentTimeMillis() < deadline, Files.readString(stubOutput));
            Thread.sleep(100);
        }
    }

    @AfterAll
    public static void stopStub() {
        stub.destroy();
    }

    private static String push(String projectId, String password) throws Exception {
        // System.out is swapped for a buffer so App's summary can be returned, and restored in
        // finally even when App throws, as in the second test.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The two %d in -i become project and suite id, so project 3 and suite 1 give Nightly
            // 3/1; -m 7 becomes milestone_id and -e 4 custom_env.
            App.main(new String[] {"-d", "src/test/resources/reports", "-g", "*.xml", "-h", host, "-u", "ci@example.test",
                    "-p", password, "-j", projectId, "-i", "Nightly %d/%d", "-m", "7", "-e", "4"});
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void pushesOneRunPerSuiteWithItsResults() throws Exception {
        assertTrue(push("3", "secret").contains("Finished. Success = true"));

        // Each accepted call prints as method, id and JSON body; a split limit of 3 keeps a body
        // whole even with a space inside, as in Nightly 3/1.
        List<String[]> calls = Files.readAllLines(stubOutput).stream().filter(line -> line.startsWith("add_"))
                .map(line -> line.split(" ", 3)).collect(Collectors.toList());
        Map<Integer, JSONObject> runs = new HashMap<>();
        Map<Integer, JSONObject> results = new HashMap<>();
        Map<Integer, String> runOf = new HashMap<>();
        for(String[] call : calls) {
            JSONObject body = new JSONObject(call[2]);
            // For add_run the id is the project; for add_results_for_cases it is the run, recorded
            // per case in runOf.
            if(call[0].equals("add_run")) {
                assertEquals("3", call[1]);
                assertEquals(7, body.getInt("milestone_id"));
                runs.put(body.getInt("suite_id"), body);
                continue;
            }
            for(Object result : body.getJSONArray("results")) {
                results.put(((JSONObject) result).getInt("case_id"), (JSONObject) result);
                runOf.put(((JSONObject) result).getInt("case_id"), call[1]);
            }
        }
        // Two add_run calls and two add_results_for_cases calls, one of each per suite; refused
        // calls print nothing, so the count holds whichever test runs first.
        assertEquals(4, calls.size());
        assertEquals("Nightly 3/1", runs.get(1).getString("description"));
        assertEquals("Nightly 3/2", runs.get(2).getString("description"));
        // case 22 is skipped and the case named without ids is left out
        assertEquals(Set.of(11, 12, 13, 21), results.keySet());
        // similar compares content regardless of key order; the expected object has no comment
        // key, so this passed case posts none.
        assertTrue(results.get(11).similar(new JSONObject("{\"case_id\":11,\"status_id\":1,\"elapsed\":\"2s\",\"custom_env\":4}")));
        assertEquals(5, results.get(12).getInt("status_id"));
        assertEquals("expected true\nat LoginTest.logout", results.get(12).getString("comment"));
        // the two data-driven repeats of case 13 are posted as one
        assertEquals("Number of data driven ran: 2\nbad row\nrow 2\n", results.get(13).getString("comment"));
        assertEquals(5, results.get(21).getInt("status_id"));
        assertEquals("ERROR: java.lang.IllegalStateException", results.get(21).getString("comment"));
        // Cases 11 and 13 belong to suite 1 and case 21 to suite 2, so a shared run id for the
        // first pair and a different one for 21 shows one run per suite.
        assertEquals(runOf.get(11), runOf.get(13));
        assertNotEquals(runOf.get(11), runOf.get(21));
    }

    @Test
    public void unknownProjectAndWrongPasswordFail() {
        ElementNotFoundException notFound = assertThrows(ElementNotFoundException.class, () -> push("99", "secret"));
        assertTrue(notFound.getMessage().contains("project"), notFound.getMessage());
        TestRailException denied = assertThrows(TestRailException.class, () -> push("3", "wrong"));
        assertTrue(denied.getMessage().contains("401"), denied.getMessage());
    }
}
