/*
 * Checks how CaseResult reads suite and case ids from names of the form S<suite>_C<case>_rest, and
 * how its list constructor merges data-driven repeats of one case into one result.
 */
package com.fenmelor.testrail.TestRailObjects;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class CaseResultTest {

    @Test
    public void nameRules() {
        CaseResult valid = new CaseResult("S12_C345_login", CaseStatus.PASSED, null, 1f);
        assertTrue(valid.isValidTestcase());
        assertEquals(12, valid.getSuiteId());
        assertEquals(345, valid.getCaseId());

        // A name is rejected when the S prefix, the C prefix or the underscore between the two ids
        // is missing.
        assertFalse(new CaseResult("X12_C345_login", CaseStatus.PASSED, null, 1f).isValidTestcase());
        assertFalse(new CaseResult("S12_345_login", CaseStatus.PASSED, null, 1f).isValidTestcase());
        assertFalse(new CaseResult("S12C345", CaseStatus.PASSED, null, 1f).isValidTestcase());
    }

    @Test
    public void dataDrivenMergeSumsElapsedLetsFailedWinAndJoinsComments() {
        CaseResult merged = new CaseResult(List.of(
                new CaseResult("S1_C7_row1", CaseStatus.PASSED, null, 1.5f),
                new CaseResult("S1_C7_row2", CaseStatus.FAILED, "bad row", 2.0f),
                new CaseResult("S1_C7_row3", CaseStatus.PASSED, "slow", 0.25f)));
        assertEquals(1, merged.getSuiteId());
        assertEquals(7, merged.getCaseId());
        // One failed repeat makes the merged status FAILED even though two passed.
        assertEquals(CaseStatus.FAILED, merged.getStatus());
        // 1.5 + 2.0 + 0.25 = 3.75, and the elapsed string drops the fraction, giving 3s.
        assertEquals(3.75f, merged.getElapsed());
        assertEquals("3s", merged.getElapsedTimeString());
        // The comment counts the repeats and then lists each non-null comment on its own line;
        // row1's null adds nothing.
        assertEquals("Number of data driven ran: 3\nbad row\nslow\n", merged.getComment());

        CaseResult untimed = new CaseResult(List.of(
                new CaseResult("S1_C8_row1", CaseStatus.PASSED, null, 1.5f),
                new CaseResult("S1_C8_row2", CaseStatus.PASSED, null, null)));
        // A repeat without a time is left out of the sum instead of breaking it, so the total
        // stays 1.5.
        assertEquals(1.5f, untimed.getElapsed());
    }
}
