/*
 * Builds the sheet's lookup tables row by row: the first field names the row kind, and readRow
 * checks the field count and that any row referred to (domain, sub-section or test case) came
 * earlier, then stores it. Sub-sections are listed per domain and indexed by ID, test cases go
 * into their sub-section and an ID index, and tests are appended to their test case. When reading
 * ends, even after a read failure, the domains found replace the contents of the shared Domain
 * list.
 */
package SoldeRex.BusinessObjects;

import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;

/**
 * Reads the sheet: a tab-separated text file whose rows name the transports, domains,
 * sub-sections, test cases and tests on offer. Blank and # lines are skipped; a malformed row is
 * logged with its file and line number and skipped.
 */
public class SheetInfo {

    private final ArrayList<String> transports = new ArrayList<>();
    private final LinkedHashMap<String, Domain> domains = new LinkedHashMap<>();
    private final HashMap<String, ArrayList<TKWTestCaseSubSection>> domainSubSections
            = new HashMap<>();
    private final HashMap<String, TKWTestCaseSubSection> subSections = new HashMap<>();
    private final HashMap<String, TKWTestCase> testCases = new HashMap<>();

    public SheetInfo(String fileName) {
        // Cleared first, so a second SheetInfo replaces the shared domains instead of adding to
        // them.
        Domain.getDomains().clear();
        try {
            String[] lines = Util.readFile2StringArray(fileName);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    // The untrimmed line is split with limit -1 so trailing empty fields count:
                    // "DOMAIN\tX\t" gives 3 fields with an empty config path. Only the kind field
                    // is trimmed.
                    String problem = readRow(lines[i].split("\t", -1));
                    if (problem != null) {
                        TKWLogger.getLogger().log(Level.WARNING,
                                "Sheet file {0} line {1}: {2}, row skipped",
                                new Object[]{fileName, String.valueOf(i + 1), problem});
                    }
                }
            }
        } catch (IOException ex) {
            TKWLogger.getLogger().log(Level.SEVERE,
                    "Exception {0} reading sheet file {1}",
                    new Object[]{ex.getMessage(), fileName});
        }
        // Added in sheet order; a repeated DOMAIN label keeps its first position but its last
        // values, as LinkedHashMap.put does.
        Domain.getDomains().addAll(domains.values());
    }

    /**
     * Stores one row.
     *
     * @return null when the row was stored, else what is wrong with it
     */
    private String readRow(String[] f) {
        String kind = f[0].trim();
        switch (kind) {
            case "TRANSPORT":
                if (f.length != 2) {
                    return fieldCountError(f);
                }
                // The label must match a Transport label exactly, case included.
                if (Transport.getTransportTypeFromLabel(f[1]) == null) {
                    return "unknown transport \"" + f[1] + "\"";
                }
                transports.add(f[1]);
                return null;
            case "DOMAIN":
                if (f.length != 2 && f.length != 3) {
                    return fieldCountError(f);
                }
                // A two-field row gets an empty config path.
                domains.put(f[1], new Domain(f[1], f.length == 3 ? f[2] : null));
                return null;
            case "SUBSECTION":
                if (f.length != 4) {
                    return fieldCountError(f);
                }
                // Rows can only refer to rows above them, so a SUBSECTION before its DOMAIN is
                // skipped.
                if (!domains.containsKey(f[1])) {
                    return "unknown domain \"" + f[1] + "\"";
                }
                // Only an exact "Y" marks the sub-section ADT.
                TKWTestCaseSubSection subSection = new TKWTestCaseSubSection(f[2], "Y".equals(f[3]));
                // IDs are global: a repeated ID replaces the indexed entry, while both objects
                // stay in their domains' lists.
                subSections.put(f[2], subSection);
                domainSubSections.computeIfAbsent(f[1], k -> new ArrayList<>()).add(subSection);
                return null;
            case "TESTCASE":
                // Thirteen fields: kind, owning sub-section, then the eleven constructor values in
                // order, with field 10 read as "Y" for isXML.
                if (f.length != 13) {
                    return fieldCountError(f);
                }
                TKWTestCaseSubSection owner = subSections.get(f[1]);
                if (owner == null) {
                    return "unknown sub-section \"" + f[1] + "\"";
                }
                TKWTestCase testCase = new TKWTestCase(f[2], f[3], f[4], f[5], f[6], f[7],
                        f[8], f[9], "Y".equals(f[10]), f[11], f[12]);
                owner.getTestCases().put(f[2], testCase);
                // A test case ID repeated later replaces the earlier one here and in its
                // sub-section, so TEST rows after it attach to the new one.
                testCases.put(f[2], testCase);
                return null;
            case "TEST":
                if (f.length != 4) {
                    return fieldCountError(f);
                }
                TKWTestCase parent = testCases.get(f[1]);
                if (parent == null) {
                    return "unknown test case \"" + f[1] + "\"";
                }
                parent.addTest(new TKWTest(f[2], f[3]));
                return null;
            default:
                return "unknown row kind \"" + kind + "\"";
        }
    }

    private static String fieldCountError(String[] f) {
        // f[0] always exists, as split returns at least one element.
        return "wrong number of fields (" + f.length + ") for " + f[0].trim();
    }

    /**
     * @return the transport labels, in sheet order
     */
    public ArrayList<String> getSelectedTransports() {
        // The live list, not a copy.
        return transports;
    }

    /**
     * @return the domains by label, in sheet order
     */
    public LinkedHashMap<String, Domain> getSelectedDomains() {
        return domains;
    }

    /**
     * @return the domain's sub-sections in sheet order, empty when it has none
     */
    public ArrayList<TKWTestCaseSubSection> getSubSections(String domainLabel) {
        // The default list is new on each call and not stored, so adding to it changes nothing.
        return domainSubSections.getOrDefault(domainLabel, new ArrayList<>());
    }
}
