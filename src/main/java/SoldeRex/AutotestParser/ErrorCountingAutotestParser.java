/*
 * Counts the structural errors of a merged tst file in one pass over its trimmed, non-blank lines,
 * all inside the constructor, so getErrorCount only returns the total. The pass keeps two pieces
 * of state: whether the first line has been seen, and the name of the open section, which BEGIN
 * sets and a matching END clears. Each fault adds one, so a single line can add more than one.
 */
package SoldeRex.AutotestParser;

import TKWUtils.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a merged tst file and counts its structural errors, one per fault: a first line that is
 * not SCRIPT, a BEGIN with no section name, an unknown section, a section left open, an END
 * without its BEGIN, a stray line outside any section, and a line still holding a __TAG__
 * placeholder.
 */
public class ErrorCountingAutotestParser {

    private static final List<String> SECTION_NAMES = Arrays.asList("SCHEDULES", "TESTS",
            "MESSAGES", "TEMPLATES", "PROPERTYSETS", "DATASOURCES", "PASSFAIL");
    // Lines allowed outside a section besides the SCRIPT line.
    private static final List<String> SCALAR_NAMES = Arrays.asList("SIMULATOR", "VALIDATOR", "STOP");
    /**
     * Matches two underscores, an upper-case letter, any run of upper-case letters, digits or
     * underscores, then two underscores, anywhere in the line; # lines are not checked.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("__[A-Z][A-Z0-9_]*__");

    private int errorCount = 0;

    /**
     * All counting happens here; a read failure propagates as IOException before anything is
     * counted.
     */
    public ErrorCountingAutotestParser(String fileName) throws IOException {
        boolean firstLineSeen = false;
        String openSection = null;
        for (String rawLine : Util.readFile2StringArray(fileName)) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            boolean isComment = line.startsWith("#");
            String[] tokens = line.split("\\s+");
            // The first non-blank line, even a # line; a comment there counts as a bad first line
            // and is then skipped.
            boolean isFirstLine = !firstLineSeen;
            firstLineSeen = true;
            // Checked before the first-line test, so a first line that is not SCRIPT and holds a
            // placeholder adds two.
            if (!isComment && PLACEHOLDER.matcher(line).find()) {
                ++errorCount;
            }
            if (isFirstLine) {
                if (tokens[0].equals("SCRIPT")) {
                    continue;
                }
                ++errorCount;
            }
            if (isComment) {
                continue;
            }
            if (tokens[0].equals("BEGIN")) {
                if (tokens.length < 2) {
                    ++errorCount;
                } else {
                    // An unknown section still opens, so its lines and its END are not counted
                    // again.
                    if (!SECTION_NAMES.contains(tokens[1])) {
                        ++errorCount;
                    }
                    // Opening over an open section adds one and replaces it, so the old section's
                    // END adds one more: BEGIN TESTS, BEGIN MESSAGES, END MESSAGES, END TESTS
                    // gives 2.
                    if (openSection != null) {
                        ++errorCount;
                    }
                    openSection = tokens[1];
                }
            } else if (tokens[0].equals("END")) {
                // END needs the open section's name as its second token; a bare END, or one naming
                // another section, adds one and leaves the section open.
                if (openSection != null && tokens.length > 1 && tokens[1].equals(openSection)) {
                    openSection = null;
                } else {
                    ++errorCount;
                }
            } else if (openSection == null && !SCALAR_NAMES.contains(tokens[0]) && !isFirstLine) {
                // A first line that is not SCRIPT has already been counted.
                ++errorCount;
            }
        }
        // A section still open at end of file adds exactly one, however many lines it held.
        if (openSection != null) {
            ++errorCount;
        }
    }

    public int getErrorCount() {
        return errorCount;
    }
}
