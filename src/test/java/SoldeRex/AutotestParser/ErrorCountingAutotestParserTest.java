/*
 * Feeds small tst texts to the parser and expects an error count of zero for a well formed file
 * and exactly one for each kind of fault.
 */
package SoldeRex.AutotestParser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each structural fault of a merged tst file counts as one error.
 */
class ErrorCountingAutotestParserTest {

    @TempDir
    Path dir;

    private int errors(String text) throws IOException {
        File file = dir.resolve("merged.tst").toFile();
        // Each call overwrites the same file, so the cases do not affect one another.
        Files.write(file.toPath(), text.getBytes());
        return new ErrorCountingAutotestParser(file.getPath()).getErrorCount();
    }

    @Test
    void countsEachStructuralFaultOnce() throws IOException {
        // A valid opening shared by most cases, so each case differs from it only by its fault.
        String head = "SCRIPT 1.0\r\n# comment\r\nSIMULATOR rules.txt\r\n";
        assertEquals(0, errors(head + "BEGIN TESTS\r\nT_test1 CHECK\r\nEND TESTS\r\n"));
        assertEquals(1, errors("# not a script\r\n" + "BEGIN TESTS\r\nEND TESTS\r\n"), "first line not SCRIPT");
        assertEquals(1, errors(head + "BEGIN\r\n"), "bare BEGIN");
        assertEquals(1, errors(head + "BEGIN NOSUCH\r\nEND NOSUCH\r\n"), "unknown section");
        assertEquals(1, errors(head + "END TESTS\r\n"), "END without its BEGIN");
        assertEquals(1, errors(head + "T_test1 CHECK\r\n"), "stray line outside a section");
        assertEquals(1, errors(head + "BEGIN TESTS\r\n"), "section left open at the end");
        assertEquals(1, errors(head + "BEGIN TESTS\r\nBEGIN MESSAGES\r\nEND MESSAGES\r\n"), "section left open by another BEGIN");
        // A __TAG__ left in a line counts as an error even inside a correct section.
        assertEquals(1, errors(head + "BEGIN SCHEDULES\r\nT SEND __SERVICE__ __SAMPLE_FILE__\r\nEND SCHEDULES\r\n"), "tag left");
    }
}
