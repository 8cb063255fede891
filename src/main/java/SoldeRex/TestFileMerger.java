/*
 * Merges several test script files into one generated script. parseFiles reads each file, applies
 * the global substitutions and sorts its lines into the instance's maps by kind: whole-line scalar
 * directives, keyed sections, appended sections and property sets, flagging any clash between
 * files. Only when no problem was found does generateMergedFile write the combined script in a
 * fixed section order, filling the double-underscore tags of each entry from the test case its key
 * names or from the happy path test case. The maps and isXML are fields that nothing clears, so a
 * second mergeFiles call on the same instance also sees the lines of the first.
 */
package SoldeRex;

import SoldeRex.AutotestParser.ErrorCountingAutotestParser;
import SoldeRex.BusinessObjects.TKWTest;
import SoldeRex.BusinessObjects.TKWTestCase;
import SoldeRex.BusinessObjects.TKWTestCaseSubSection;
import SoldeRex.GUI.RunTestsPanel;
import SoldeRex.Properties.TKWAutotestProperties;
import SoldeRex.Properties.TKWProperties;

import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;

public class TestFileMerger {
	
    /**
     * Null until substituteTestCase first resolves a test case, then fixed for the rest of the
     * merge; it is passed on every happy path test case ID lookup.
     */
    private Boolean isXML = null;
    /**
     * Maps SIMULATOR, VALIDATOR or STOP to the whole trimmed line that first used it; a later line
     * with the same token but different text is a clash.
     */
    private final TreeMap<String,String> scalarMap = new TreeMap<>();
    /**
     * For TESTS, PASSFAIL and DATASOURCES: section name to a map from each entry's first token to
     * its whole trimmed line. The inner TreeMap makes the merged file list entries sorted by that
     * token, not in file order.
     */
    private final HashMap<String, TreeMap<String, String>> hashMapHashes
            = new HashMap<>();
    /**
     * For SCHEDULES, MESSAGES and TEMPLATES: every trimmed line of the section, in the order read
     * across all files.
     */
    private final HashMap<String, ArrayList<String>> hashMapArrays
            = new HashMap<>();
    /**
     * Property set name to its directive lines, kept untrimmed so the leading tab survives into
     * the merged file; sets are written sorted by name.
     */
    private final TreeMap<String,ArrayList<String>> propertySets
            = new TreeMap<>();
    /**
     * Each tag is a name wrapped in double underscores; tags hold only letters and underscores, so
     * replaceAll matches them literally.
     */
    private static final String INTERACTION_ID_ST = substTag("INTERACTION_ID");
    private static final String SERVICE_ST = substTag("SERVICE");
    private static final String SAMPLE_FILE_ST = substTag("SAMPLE_FILE");
    private static final String TEST_CONDITION_ST = substTag("TEST_CONDITION");
    private static final String FROM_CONTEXT_PATH_ST = substTag("FROM_CONTEXT_PATH");
    private static final String REPLY_TO_SECTION_ST = substTag("REPLY_TO_SECTION");
    private static final String HAPPY_PATH_MSG_ST = substTag("HAPPY_PATH_MSG");
    private static final String HAPPY_PATH_SERVICE_ST = substTag("HAPPY_PATH_SERVICE");
    private static final String PROFILE_ID_ST = substTag("PROFILE_ID");
    private static final String PROFILE_ID_SECTION_ST = substTag("PROFILE_ID_SECTION");
    private static final String MIME_TYPE_ST = substTag("MIME_TYPE");
    private static final String SIMULATOR_ST = substTag("SIMULATOR");

    private static final String SCRIPT_TOKEN = "SCRIPT";
    private static final String BEGIN_TOKEN = "BEGIN";
    private static final String END_TOKEN = "END";
    
    private static final String SIMULATOR_SECTION_NAME = "SIMULATOR";
    private static final String VALIDATOR_SECTION_NAME = "VALIDATOR";
    private static final String STOP_SECTION_NAME = "STOP";
    
    private static final String TESTS_SECTION_NAME = "TESTS";
    private static final String PROPERTYSETS_SECTION_NAME = "PROPERTYSETS";
    private static final String PASSFAIL_SECTION_NAME = "PASSFAIL";
    private static final String SCHEDULES_SECTION_NAME = "SCHEDULES";
    private static final String MESSAGES_SECTION_NAME = "MESSAGES";
    private static final String TEMPLATES_SECTION_NAME = "TEMPLATES";
    private static final String DATASOURCES_SECTION_NAME = "DATASOURCES";
    /**
     * Arguments: set name, zero-based index of the directive within its set (not a file line
     * number), stored directive, new directive.
     */
    private static final String PROPERTY_SET_CLASH = "Error building tst file\r\nProperty set directive clash in property set \"{0}\" line no {1} \"{2}\"\r\n is not equal to\r\n \"{3}\"";
    
    /**
     * These lists decide how parseFiles reads a token: scalar tokens are whole-line directives,
     * while hash and array names are sections opened by BEGIN.
     */
    private static final ArrayList<String> SCALAR_ATTS = new ArrayList<>();
    private static final ArrayList<String> HASH_ATTS = new ArrayList<>();
    private static final ArrayList<String> ARRAY_ATTS = new ArrayList<>();

    static {
        SCALAR_ATTS.add(SIMULATOR_SECTION_NAME);
        SCALAR_ATTS.add(VALIDATOR_SECTION_NAME);
        SCALAR_ATTS.add(STOP_SECTION_NAME);
        HASH_ATTS.add(TESTS_SECTION_NAME);
        HASH_ATTS.add(PASSFAIL_SECTION_NAME);
        HASH_ATTS.add(DATASOURCES_SECTION_NAME);
        ARRAY_ATTS.add(SCHEDULES_SECTION_NAME);
        ARRAY_ATTS.add(MESSAGES_SECTION_NAME);
        ARRAY_ATTS.add(TEMPLATES_SECTION_NAME);
    }
    
    /**
     * Returns false if any file had a clash or a malformed BEGIN, and then nothing is written;
     * otherwise returns whether mergeFileName was written. happyPathSubSection supplies the
     * fallback test case for entries whose key yields no ID.
     */
    public boolean mergeFiles(SoldeRexFrame frame,
            ArrayList<String> fileList, String mergeFileName, String runDate,
            HashMap<String, String> globalSubstitutions,
            TKWTestCaseSubSection happyPathSubSection,
            RunTestsPanel runTestsPanel) {
        boolean result = true;
        if (parseFiles(frame, fileList, globalSubstitutions)) {
            result = generateMergedFile(fileList, mergeFileName, runDate,
                    happyPathSubSection, runTestsPanel);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Fills the field maps from every file, logging each problem and returning false if any was
     * found, yet it keeps reading the remaining lines and files so all clashes are reported in one
     * pass. propertySetName, dupePropertySet and psetLineNo are declared outside the file loop, so
     * property set state carries from one file into the next.
     */
    private boolean parseFiles(SoldeRexFrame frame,
            ArrayList<String> fileList,
            HashMap<String, String> globalSubstitutions) {
        boolean result = true;
        String propertySetName = null;
        boolean dupePropertySet = false;
        int psetLineNo = 0;
        for (String fileName : fileList) {
            try {
                // A file that cannot be read is logged in the catch below and skipped; it does not
                // make the result false.
                String[] lines = Util.readFile2StringArray(fileName);
                int i = 0;
                for (String line : lines) {
                    // Each key is used as a regex and each value as a replacement string, so $ or
                    // \ in a value is interpreted, not copied. Substitution runs on the raw lines,
                    // before trimming, and the rewritten lines are stored back so the tab check
                    // below sees them.
                    for (String tag : globalSubstitutions.keySet()) {
                        line = line.replaceAll(tag, globalSubstitutions.get(tag));
                    }
                    lines[i++] = line;
                }
                String scriptSectionName = "";
                int lineNo = 0;
                for (String line : lines) {
                    ++lineNo;
                    // The trimmed copy is used for tokens and stored values; blank lines and lines
                    // starting with # are skipped.
                    line = line.trim();
                    if (line.length() != 0) {
                        if (!line.startsWith("#")) {
                            StringTokenizer tokenizer = new StringTokenizer(line);
                            if (tokenizer.hasMoreTokens()) {
                                String token = tokenizer.nextToken();
                                // The maps are created once per name, so later files add to the
                                // same section. PROPERTYSETS gets no map here; its sets are
                                // created as their names appear.
                                if (token.equals(BEGIN_TOKEN)) {
                                    if (tokenizer.hasMoreTokens()) {
                                        scriptSectionName = tokenizer.nextToken();
                                        if (HASH_ATTS.contains(scriptSectionName)) {
                                            if (!hashMapHashes.containsKey(scriptSectionName)) {
                                                hashMapHashes.put(scriptSectionName, new TreeMap<String,String>());
                                            }
                                        } else if (ARRAY_ATTS.contains(scriptSectionName)) {
                                            if (!hashMapArrays.containsKey(scriptSectionName)) {
                                                hashMapArrays.put(scriptSectionName, new ArrayList<String>());
                                            }
                                        }
                                    } else {
                                        result = false;
                                        TKWLogger.logWarning("SoldeRex",
                                                frame, "Error parsing script file {0} at line {1} (Nothing after BEGIN)",
                                                new Object[]{fileName, lineNo});
                                    }
                                } else if (token.equals(END_TOKEN)) {
                                    // END closes whatever section is open; the name after it is
                                    // not checked. It also ends the last property set.
                                    if (scriptSectionName.equals(PROPERTYSETS_SECTION_NAME)
                                            && !isPropertySetComplete(frame, propertySetName, dupePropertySet, psetLineNo)) {
                                        result = false;
                                    }
                                    dupePropertySet = false;
                                    scriptSectionName = "";
                                } else if (SCALAR_ATTS.contains(token)) { // In here we should have SIMULATOR, VALIDATOR or STOP
                                    if (!scalarMap.containsKey(token)) {
                                        scalarMap.put(token, line);
                                    } else if (!scalarMap.get(token).equals(line)) {
                                        result = false;
                                        TKWLogger.logWarning("SoldeRex",
                                                frame, "Error building tst file\r\n{0} clash in file {1} at line {2}\r\n\"{3}\" is not equal to \"{4}\"",
                                                new Object[]{token, fileName, lineNo,
                                                scalarMap.get(token), line});
                                    }
                                    // A scalar line also closes any open section, so lines after
                                    // it up to the next BEGIN are ignored.
                                    scriptSectionName = "";
                                } else if (!scriptSectionName.equals("")) {
                                    if (scriptSectionName.equals(PROPERTYSETS_SECTION_NAME)) {
                                        // lines[lineNo - 1] is the untrimmed line: a leading tab
                                        // marks a directive of the current set, and anything else,
                                        // space indentation included, starts a new set name.
                                        // Before the name changes, the previous set is checked for
                                        // missing directives.
                                        if (!lines[lineNo - 1].startsWith("\t")) {
                                            if (!isPropertySetComplete(frame, propertySetName, dupePropertySet, psetLineNo)) {
                                                result = false;
                                            }
                                            propertySetName = line;
                                            psetLineNo = 0;
                                            if (!propertySets.containsKey(propertySetName)) {
                                                propertySets.put(propertySetName, new ArrayList<String>());
                                                dupePropertySet = false;
                                            } else {
                                                // A set name already seen, in this or an earlier
                                                // file, is not stored again. Its directives are
                                                // compared one by one, by position, with the stored
                                                // ones, and must be as many.
                                                dupePropertySet = true;
                                            } 
                                        } else {
                                            ArrayList<String> propertySetLines = propertySets.get(propertySetName);
                                            if (!dupePropertySet) {
                                                // A first-seen set stores the raw line, tab
                                                // included.
                                                propertySetLines.add(lines[lineNo - 1]);
                                            } else {
                                                // A directive past the stored ones is compared with "".
                                                String storedLine = psetLineNo < propertySetLines.size() ? propertySetLines.get(psetLineNo) : "";
                                                if (!lines[lineNo - 1].equals(storedLine)) {
                                                    result = false;
                                                TKWLogger.logWarning("SoldeRex",
                                                        frame, PROPERTY_SET_CLASH,
                                                        new Object[]{propertySetName, psetLineNo,
                                                        storedLine, lines[lineNo - 1]});
                                                }
                                            }
                                            // Counts the directives of the current set, so its
                                            // third directive is compared with stored index 2.
                                            ++psetLineNo;
                                        }
                                    } else if (HASH_ATTS.contains(scriptSectionName)) {
                                        // The key is the first token; a repeated key is accepted
                                        // only when its whole line matches, so two files giving
                                        // the same TESTS line yield one entry.
                                        if (!hashMapHashes.get(scriptSectionName).containsKey(token)) {
                                            hashMapHashes.get(scriptSectionName).put(token, line);
                                        } else if (!line.equals(hashMapHashes.get(scriptSectionName).get(token))) {
                                            result = false;
                                            TKWLogger.logWarning("SoldeRex",
                                                    frame, "Error building tst file\r\n{0}\"{1}\" clash in file {2} at line {3}\r\n\"{4}\" \r\nis not equal to\r\n \"{5}\"",
                                                    new Object[]{scriptSectionName,
                                                    token, fileName, lineNo,
                                                    hashMapHashes.get(scriptSectionName).get(token),
                                                    line});
                                        }
                                    } else if (ARRAY_ATTS.contains(scriptSectionName)) {
                                        // Array sections keep every line, duplicates included, in
                                        // file and line order. Lines of an unknown section are
                                        // skipped, as no section of the merged file takes them.
                                        hashMapArrays.get(scriptSectionName).add(line);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                TKWLogger.getLogger().log(Level.SEVERE,
                        "IO Error {0} reading test script file {1}",
                        new Object[]{ex.getMessage(), fileName});
            }
        }
        return result;
    }

    /**
     * A repeated property set that ends before its stored directives do clashes at its first
     * missing directive, which is compared with "".
     */
    private boolean isPropertySetComplete(SoldeRexFrame frame, String propertySetName,
            boolean dupePropertySet, int psetLineNo) {
        // psetLineNo is how many directives the repeat supplied. E.g. stored set of 3 directives,
        // repeat with 2: 2 < 3, so stored index 2 is reported. A set seen only once always passes.
        if (dupePropertySet && psetLineNo < propertySets.get(propertySetName).size()) {
            TKWLogger.logWarning("SoldeRex", frame, PROPERTY_SET_CLASH,
                    new Object[]{propertySetName, psetLineNo,
                    propertySets.get(propertySetName).get(psetLineNo), ""});
            return false;
        }
        return true;
    }
    
    /**
     * Example: "AB_XML___rest" loses "___rest" and gives "AB_XML", which passes the check, and so
     * does the TESTS key "AB_XML_test3_async". "Sc_1" fails the uppercase pattern and gives "".
     */
    private String extractTestCaseID(String text) {
        // Three strips in order: everything from the first triple underscore, everything from the
        // first space, then a trailing _testN with optional _async or _sync. Callers treat the ""
        // result as no ID.
        String result = text.replaceFirst("___.*$", "");
        result = result.replaceFirst(" .*$", ""); // If it's "SC_271264_test2" then return "SC_271264"
        result = result.replaceFirst("_test[0-9]+(_async|_sync)?$", "");
        // E.g. "SC_271264 more text" passes as "SC_271264", while "AB_async" fails: without a
        // _testN before it the lowercase suffix is not stripped, and the pattern allows only _Sync
        // or _Async.
        if (!result.matches("^[A-Z0-9_.]+(_XML|_PH)?(_Sync|_Async)?$")) {
            result = "";
        }
        return result;
    }
    
    /**
     * Gives "" for an empty profile id, otherwise "PROFILEID " and the id, so a PROFILE_ID_SECTION
     * tag either vanishes or becomes a whole directive.
     */
    private String getProfileIDSectionText(TKWTestCase tc) {
        String profileIDSection = tc.getProfileid();
        if (!profileIDSection.isEmpty()) {
            profileIDSection = "PROFILEID " + profileIDSection;
        }
        return profileIDSection;
    }
    
    /**
     * Fills the tags in one entry line. The test case is the one named by the ID extracted from
     * the entry; when no ID can be extracted, the happy path test case for the current sync mode
     * and XML flag is used. Tags it cannot fill stay in the text and are logged; with no test case
     * the entry is returned unchanged.
     */
    private String substituteTestCase(String entry,
            HashMap<String, TKWTestCase> testCaseHM, boolean isAsync,
            String fromURL, TKWTestCaseSubSection happyPathSubSection,
            TKWAutotestProperties autotestProperties) {
        String testID = extractTestCaseID(entry);
        TKWTestCase tc = null;
        if (!testID.isEmpty()) {
            // A well-formed ID missing from testCaseHM leaves tc null and the entry untouched;
            // only an entry yielding no ID falls back to the happy path case.
            tc = testCaseHM.get(testID);
        } else {
            String happyPathTestCaseID = autotestProperties.getHappyPathTestCaseID(
                    happyPathSubSection.getSubSectionID(), isAsync, isXML,
                    happyPathSubSection.isADT());
            tc = happyPathSubSection.getTestCases().get(happyPathTestCaseID);
        }
        String result = entry;
        boolean interactionIDPresent = false;
        boolean interactionSubst = false;
        boolean mimetypePresent = false;
        boolean mimetypeSubst = false;
        if (tc != null) {
            // The presence flags let an interaction id or MIME type that this test case leaves
            // empty be filled from the happy path test case further down.
            if (entry.contains(INTERACTION_ID_ST)) {
                interactionIDPresent = true;
                if (!tc.getInteractionid().isEmpty()) {
                    result = result.replaceAll(INTERACTION_ID_ST,
                            tc.getInteractionid());
                    interactionSubst = true;
                }
            }
            if (entry.contains(SERVICE_ST)) {
                // An empty service or sample file leaves its tag in place and only logs a warning;
                // these two have no happy path fallback.
                if (tc.getService().isEmpty()) {
                    TKWLogger.getLogger().log(Level.WARNING,
                            "Substituting an empty service for test case {0}",
                            tc.getTestcaseID());
                } else {
                    result = result.replaceAll(SERVICE_ST,
                            tc.getService());
                }
            }
            if (entry.contains(SAMPLE_FILE_ST)) {
                if (tc.getSampleFile().isEmpty()) {
                    TKWLogger.getLogger().log(Level.WARNING,
                            "Substituting an empty sample file for test case {0}",
                            tc.getTestcaseID());
                } else {
                    // quoteReplacement keeps $ and \ in file paths literal; service, condition and
                    // the other values reach replaceAll unquoted.
                    result = result.replaceAll(SAMPLE_FILE_ST,
                            Matcher.quoteReplacement(tc.getSampleFile()));
                }
            }
            if (entry.contains(MIME_TYPE_ST)) {
                mimetypePresent = true;
                if (!tc.getMimeType().isEmpty()) {
                    result = result.replaceAll(MIME_TYPE_ST, tc.getMimeType());
                    mimetypeSubst = true;
                }
            }
            // These three are replaced whether or not the entry has them. When async,
            // REPLY_TO_SECTION becomes e.g. "REPLYTO U/P" for fromURL U and context path P; when
            // sync it becomes "".
            result = result.replaceAll(TEST_CONDITION_ST, tc.getTestCondition());
            result = result.replaceAll(FROM_CONTEXT_PATH_ST, tc.getFromContextPath(isAsync));
            result = result.replaceAll(REPLY_TO_SECTION_ST,
                    isAsync ? "REPLYTO " + fromURL + "/" + tc.getFromContextPath(isAsync) : "");
            // The first resolved test case fixes isXML for every later entry, including the happy
            // path lookups.
            if (isXML == null) {
                isXML = tc.isXML();
            }
            // The happy path test case is looked up for every entry, even when tc already is that
            // case, to fill the HAPPY_PATH and PROFILE_ID tags.
            String happyPathTestCaseID = autotestProperties.getHappyPathTestCaseID(
                    happyPathSubSection.getSubSectionID(), isAsync, isXML,
                    happyPathSubSection.isADT());
            TKWTestCase happyPathTestCase = happyPathSubSection.getTestCases().get(happyPathTestCaseID);
            String happyPathFile = happyPathTestCase.getSampleFile();
            // If the happy path case has a null sample file or service, all happy path tags and
            // both fallbacks below are skipped and the problem is logged at SEVERE.
            if (happyPathFile != null) {
                String happyPathServiceName = happyPathTestCase.getService();
                if (happyPathServiceName != null) {
                    result = result.replaceAll(HAPPY_PATH_MSG_ST,
                            Matcher.quoteReplacement(happyPathFile));
                    result = result.replaceAll(HAPPY_PATH_SERVICE_ST,
                            happyPathServiceName);
                    result = result.replaceAll(PROFILE_ID_ST,
                            happyPathTestCase.getProfileid());
                    result = result.replaceAll(PROFILE_ID_SECTION_ST,
                            getProfileIDSectionText(happyPathTestCase));
                    // Fallback only when the tag was in the entry and this test case's value was
                    // empty.
                    if (interactionIDPresent && !interactionSubst) {
                        result = result.replaceAll(INTERACTION_ID_ST,
                                happyPathTestCase.getInteractionid());
                        interactionSubst = true;
                    }
                    if (mimetypePresent && !mimetypeSubst) {
                        result = result.replaceAll(MIME_TYPE_ST,
                                happyPathTestCase.getMimeType());
                        mimetypeSubst = true;
                    }
                } else {
                    TKWLogger.getLogger().log(Level.SEVERE,
                            "No happy path service found for sub section id {0}",
                            happyPathSubSection.getSubSectionID());
                }
            } else {
                TKWLogger.getLogger().log(Level.SEVERE,
                        "No happy path file found for sub section id {0}",
                        happyPathSubSection.getSubSectionID());
            }
            // Still unfilled means neither test case had a value, or the happy path step was
            // skipped.
            if (interactionIDPresent && !interactionSubst) {
                TKWLogger.getLogger().log(Level.WARNING,
                        "interactionid tag substitution not performed for test case {0}",
                        tc.getTestcaseID());
            }
            if (mimetypePresent && !mimetypeSubst) {
                TKWLogger.getLogger().log(Level.WARNING,
                        "mimetype tag substitution not performed for test case {0}",
                        tc.getTestcaseID());
            }
        } else {
            TKWLogger.getLogger().log(Level.WARNING,
                    "Null test case entry {0}",
                    entry);
        }
        return result;
    }
    
    /**
     * @return false when the merged file could not be written
     */
    private boolean generateMergedFile(ArrayList<String> fileList,
            String mergeFileName, String runDate,
            TKWTestCaseSubSection happyPathSubSection,
            RunTestsPanel runTestsPanel) {
        boolean result = true;
        try {
            // Opening the FileWriter replaces any existing file of that name. Only IOException is
            // caught below, so a NumberFormatException thrown for a TESTS key leaves this method,
            // and mergeFiles, by exception.
            try (BufferedWriter bufferedWriter = new BufferedWriter(
                    new FileWriter(mergeFileName))) {
                createMergedFile(runTestsPanel, bufferedWriter, runDate, fileList,
                        happyPathSubSection);
            }
            // The merged file is verified only after it has been closed
            if (Options.getOptions().isVerifySampleFiles()) {
                ErrorCountingAutotestParser parser =
                        new ErrorCountingAutotestParser(mergeFileName);
                int errorCount = parser.getErrorCount();
                // Parse errors are only logged; the method still returns true.
                if (errorCount > 0) {
                    TKWLogger.getLogger().log(
                            Level.WARNING,
                            "Merged file {0} does not parse correctly. ({1} errors)",
                            new Object[]{mergeFileName, errorCount});
                }
            }
        } catch (IOException ioe) {
            result = false;
            TKWLogger.getLogger().log(
                    Level.SEVERE,
                    "Exception {0} Failed to create merge file {1}",
                    new Object[]{ioe.getMessage(), mergeFileName});
        }
        return result;
    }

    /**
     * Writes a SCRIPT header with the version, run date and source file list, then the scalar
     * directives, then each section in a fixed order. Every section gets its BEGIN and END lines
     * even if no file supplied it. Lines end in CRLF throughout.
     */
    private void createMergedFile(RunTestsPanel runTestsPanel,
            BufferedWriter bufferedWriter, String runDate,
            ArrayList<String> fileList,
            TKWTestCaseSubSection happyPathSubSection)
            throws IOException, NumberFormatException {
        TKWAutotestProperties autotestProperties = runTestsPanel.getAutotestProperties();
        HashMap<String, TKWTestCase> testCaseHM
                = runTestsPanel.getTestCaseHM();
        // isAsync and fromURL are read once from the panel and apply to every entry.
        boolean isAsync = (!runTestsPanel.isSync());
        String fromURL = runTestsPanel.getConfigPanel().getTKWATMURL().getText();
        bufferedWriter.write(SCRIPT_TOKEN + " " + runTestsPanel.getHumanVersionText()
                + "\r\n");
        bufferedWriter.write("# Generated automatically on: " + runDate
                + "\r\n");
        bufferedWriter.write("# Merged Files:" + "\r\n");
        for (String s : fileList) {
            bufferedWriter.write("# " + s + "\r\n");
        }
        bufferedWriter.write("\r\n");
        // Scalars are written in SCALAR_ATTS order, each followed by a blank line, and only when
        // some file supplied them.
        for (String section : SCALAR_ATTS) {
            if (scalarMap.containsKey(section)) {
                if (section.equals(SIMULATOR_SECTION_NAME)) {
                    // SIMULATOR is written only when the domain has a non-empty config path,
                    // otherwise the directive is dropped. Its first SIMULATOR tag becomes the
                    // simulator rule file read from tkw.properties under
                    // TKWROOT/config/configPath.
                    String configPath = runTestsPanel.getDomain().getConfigPath();
                    if (configPath != null) {
                        if (!configPath.isEmpty()) {
                            String propertyFile = runTestsPanel.getTKWROOT()
                                    + "/config/"
                                    + configPath + "/tkw.properties";
                            TKWProperties domainProperties = new TKWProperties();
                            Util.readPropertiesFile(propertyFile, domainProperties);
                            String simulatorRulesPath = domainProperties.getSimulatorRuleFile();
                            bufferedWriter.write("# NB this references the *internal* autotest simulator rules applied when listening for async messages not the rule set autotest applies which are referenced in the main properties file" + "\r\n");
                            bufferedWriter.write(
                                    scalarMap.get(section).replaceFirst(
                                            SIMULATOR_ST,
                                            Matcher.quoteReplacement(simulatorRulesPath))
                                    + "\r\n\r\n");
                        }
                    }
                } else {
                    bufferedWriter.write(scalarMap.get(section) + "\r\n\r\n");
                }
            }
        }
        // The sections should be in the following order:
        // SCHEDULES; TESTS; MESSAGES; TEMPLATES; PROPERTYSETS; DATASOURCES; PASSFAIL
        String[] sectionList = new String[]{
            SCHEDULES_SECTION_NAME,
            TESTS_SECTION_NAME,
            MESSAGES_SECTION_NAME,
            TEMPLATES_SECTION_NAME,
            PROPERTYSETS_SECTION_NAME,
            DATASOURCES_SECTION_NAME,
            PASSFAIL_SECTION_NAME};
        for (String section : sectionList) {
            bufferedWriter.write(BEGIN_TOKEN + " " + section + "\r\n");
            // True only if some file opened the section; the PROPERTYSETS branch at the end needs
            // no such entry.
            if (hashMapArrays.containsKey(section)) { // SCHEDULES, MESSAGES or TEMPLATES
                if (section.equals(SCHEDULES_SECTION_NAME)) {
                    /* The SCHEDULES should be written in the order in which
                     ** they appear in TestCaseList.*/
                    for (TKWTestCase tc : runTestsPanel.getTestCaseList()) {
                        // Outer loop over the panel's test case list, inner over all stored
                        // schedules, so a schedule is written once for each listed test case whose
                        // ID equals its first token. A schedule whose first token matches no
                        // listed ID is not written.
                        for (String entry : hashMapArrays.get(SCHEDULES_SECTION_NAME)) {
                            // Gives the first token, or the whole entry if it has no space.
                            String entryTestCaseID = entry.replaceAll(
                                    "^([^ ]+) .*$", "$1");
                            if (tc.getTestcaseID().equals(entryTestCaseID)) {
                                bufferedWriter.write(
                                        substituteTestCase(entry, testCaseHM, isAsync, fromURL,
                                        happyPathSubSection,
                                        autotestProperties)
                                        + "\r\n");
                            }
                        }
                    }
                } else { // MESSAGES or TEMPLATES
                    // Every stored line in file order, duplicates included.
                    for (String entry : hashMapArrays.get(section)) {
                        bufferedWriter.write(
                                substituteTestCase(entry, testCaseHM, isAsync, fromURL,
                                happyPathSubSection, autotestProperties)
                                + "\r\n");
                    }
                }
            } else if (hashMapHashes.containsKey(section)) { // TESTS, PASSFAIL or DATASOURCES
                TreeMap<String, String> sectionMap = hashMapHashes.get(section);
                // Keys come out sorted. Only TESTS and PASSFAIL entries whose test case is known
                // are substituted; DATASOURCES entries and any entry the switch leaves unwritten
                // are copied as read, tags and all.
                for (String entry : sectionMap.keySet()) {
                    boolean entryWritten = false;
                    switch (section) {
                        case TESTS_SECTION_NAME:
                            String testCaseID = extractTestCaseID(entry);
                            // E.g. key "AB_XML_test3_async" gives "3", so testNo is 3 and
                            // getTest(2) is used: tests are indexed from zero. A key without the
                            // testN suffix comes back whole from replaceFirst and parseInt throws.
                            String testNumber = entry.replaceFirst(
                                    "^.*test([0-9]+)+((_async|_sync)?)$", "$1");
                            int testNo = Integer.parseInt(testNumber);
                            TKWTestCase tc = testCaseHM.get(testCaseID);
                            if (tc != null) {
                                TKWTest test = tc.getTest(testNo-1);
                                if (test != null) {
                                    String description = test.getDescription();
                                    // A null description leaves entryWritten false, so the raw,
                                    // unsubstituted line is written below.
                                    if (description != null) {
                                        String testID = test.getTestID();
                                        description = Util.doEscape(
                                                description.replaceAll("\n", "<BR/>"));
                                        bufferedWriter.write(
                                                substituteTestCase(sectionMap.get(entry),
                                                testCaseHM, isAsync, fromURL, happyPathSubSection,
                                                autotestProperties));
                                        // The TEXT part goes on the same line, after the
                                        // substituted entry. PROMPT entries get no description:
                                        // test 1 gets the fixed "Correct Message Submitted" text
                                        // and later PROMPT tests get no TEXT.
                                        if (!sectionMap.get(entry).contains(" PROMPT ")) {
                                            bufferedWriter.write(
                                                    " TEXT \"" + testID + ": "
                                                    + description + "\"");
                                        } else if (testNo == 1) {
                                            bufferedWriter.write(
                                                    " TEXT \"" + testID + ": Correct Message Submitted\"");
                                        }
                                        bufferedWriter.write("\r\n");
                                        entryWritten = true;
                                    }
                                } else {
                                    // No test at that index: the entry is still substituted, but
                                    // written without TEXT.
                                    bufferedWriter.write(
                                            substituteTestCase(sectionMap.get(entry), testCaseHM,
                                            isAsync, fromURL, happyPathSubSection, autotestProperties)
                                            + "\r\n");
                                    entryWritten = true;
                                }
                            }   
                            break;
                        case PASSFAIL_SECTION_NAME:
                            // Matched as in TESTS, but any known test case is enough; no test
                            // number is parsed.
                            String testID = extractTestCaseID(entry);
                            tc = testCaseHM.get(testID);
                            if (tc != null) {
                                bufferedWriter.write(
                                        substituteTestCase(sectionMap.get(entry), testCaseHM,
                                        isAsync, fromURL, happyPathSubSection, autotestProperties)
                                        + "\r\n");
                                entryWritten = true;
                            }   
                            break;
                    }
                    // Reached for unknown test cases, null descriptions and every DATASOURCES
                    // entry.
                    if (!entryWritten) {
                        bufferedWriter.write(sectionMap.get(entry) + "\r\n");
                    }
                }
            } else {
                if (section.equals(PROPERTYSETS_SECTION_NAME)) {
                    // Set names are written unindented and each directive keeps its stored leading
                    // tab, giving the same name and directive layout that parseFiles reads. Each
                    // directive also goes through substituteTestCase as a whole line.
                    for (String psetName : propertySets.keySet()) {
                        bufferedWriter.write(psetName + "\r\n");
                        for (String entry : propertySets.get(psetName)) {
                            bufferedWriter.write(
                                    substituteTestCase(entry, testCaseHM,
                                    isAsync, fromURL, happyPathSubSection,
                                    autotestProperties)
                                    + "\r\n");
                        }
                    }
                }
            }
            // END repeats the section name, and a blank line separates sections.
            bufferedWriter.write(END_TOKEN + " " + section + "\r\n"
                    + "\r\n");
        }
    }

    /**
     * E.g. "SERVICE" gives "__SERVICE__".
     */
    private static String substTag(String name) {
        return "__" + name + "__";
    }
    
}
