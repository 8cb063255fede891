/*
 * Builds a SheetInfo from a small tab-separated sheet with good and bad rows, then checks the
 * logged warnings by line number and what the good rows produced.
 */
package SoldeRex.BusinessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SoldeRex.GuiTestSupport.LogCapture;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sheet reader keeps the good rows and logs and skips the malformed ones.
 */
class SheetInfoTest {

    @TempDir
    Path dir;

    @Test
    void malformedRowsAreLoggedWithTheirLineAndSkipped() throws IOException {
        Path sheet = dir.resolve("sheet.txt");
        Files.write(sheet, String.join("\n",
                "# a comment",
                "TRANSPORT\tSpine",
                "TRANSPORT\tCarrier Pigeon",
                "DOMAIN\tCorrespondence\tcorrespondence",
                "SUBSECTION\tCorrespondence\tCORR\tY",
                "SUBSECTION\tNoDomain\tX\tN",
                "TESTCASE\tCORR\tC_1_XML\tsvc\t\t\t\t\tsync\tasync\tY\t\tscripts/C_1_XML.tst",
                "TESTCASE\tCORR\tC_2_XML\ttoo few",
                "TEST\tC_1_XML\tC-1.1\tFirst",
                "TEST\tNOSUCH\tN-1\tOrphan",
                "BOGUS\trow").getBytes());
        SheetInfo info;
        try (LogCapture log = new LogCapture()) {
            info = new SheetInfo(sheet.toString());
            String logged = log.messages.toString();
            for (int line : new int[]{3, 6, 8, 10, 11}) {
                assertTrue(logged.contains("line " + line + ":"), logged);
            }
            // Exactly five messages, so the good rows and the comment log nothing.
            assertEquals(5, log.messages.size(), logged);
        }
        assertEquals("[Spine]", info.getSelectedTransports().toString());
        assertEquals("[Correspondence]", info.getSelectedDomains().keySet().toString());
        TKWTestCaseSubSection corr = info.getSubSections("Correspondence").get(0);
        assertTrue(corr.isADT());
        TKWTestCase tc = corr.getTestCases().get("C_1_XML");
        assertEquals("[C_1_XML]", corr.getTestCases().keySet().toString());
        assertEquals("async", tc.getFromContextPath(true));
        // Empty fields of the C_1_XML row come back as empty strings, not null.
        assertEquals("", tc.getSampleFile());
        assertEquals("First", tc.getTest(0).getDescription());
        // Only one TEST row belongs to C_1_XML, so index 1 is absent.
        assertNull(tc.getTest(1));
    }
}
