/*
 * Holds one TESTCASE row's eleven values, set once in the constructor, plus a list of tests that
 * TEST rows append after construction. getFromContextPath picks one of the two context paths by
 * run mode, and getTest reads tests by position with a bounds check instead of throwing.
 */
package SoldeRex.BusinessObjects;

import java.util.ArrayList;

/**
 * A test case read from the sheet: the values substituted into its script lines and its tests
 * in sheet order. Null values are kept as empty strings.
 */
public class TKWTestCase {

    private final String testcaseID;
    private final String service;
    private final String sampleFile;
    private final String interactionid;
    private final String mimeType;
    private final String testCondition;
    private final String syncContextPath;
    private final String asyncContextPath;
    private final boolean isXML;
    private final String profileid;
    private final String scriptFile;
    private final ArrayList<TKWTest> tests = new ArrayList<>();

    /**
     * Parameters follow fields 2 to 12 of a TESTCASE row in order; SheetInfo passes isXML as field
     * 10 compared with "Y".
     */
    public TKWTestCase(String testcaseID, String service, String sampleFile,
            String interactionid, String mimeType, String testCondition,
            String syncContextPath, String asyncContextPath, boolean isXML,
            String profileid, String scriptFile) {
        this.testcaseID = nonNull(testcaseID);
        this.service = nonNull(service);
        this.sampleFile = nonNull(sampleFile);
        this.interactionid = nonNull(interactionid);
        this.mimeType = nonNull(mimeType);
        this.testCondition = nonNull(testCondition);
        this.syncContextPath = nonNull(syncContextPath);
        this.asyncContextPath = nonNull(asyncContextPath);
        this.isXML = isXML;
        this.profileid = nonNull(profileid);
        this.scriptFile = nonNull(scriptFile);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getTestcaseID() {
        return testcaseID;
    }

    public String getService() {
        return service;
    }

    public String getSampleFile() {
        return sampleFile;
    }

    public String getInteractionid() {
        return interactionid;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTestCondition() {
        return testCondition;
    }

    public String getProfileid() {
        return profileid;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    /**
     * @return the async context path for an async run, else the sync one
     */
    public String getFromContextPath(boolean isAsync) {
        // Both paths are stored non-null, so an unset one comes back as an empty string.
        return isAsync ? asyncContextPath : syncContextPath;
    }

    public boolean isXML() {
        return isXML;
    }

    /**
     * Appends, so index 0 is the first TEST row read for this case.
     */
    public void addTest(TKWTest t) {
        tests.add(t);
    }

    /**
     * @return the test at zero-based index i, or null when there is none
     */
    public TKWTest getTest(int i) {
        // Out-of-range indexes, negative ones included, give null, so a caller can step i up until
        // null: with two tests, getTest(2) is null.
        return i >= 0 && i < tests.size() ? tests.get(i) : null;
    }

    @Override
    public String toString() {
        // Just the ID, which a JList's default renderer shows for each entry.
        return testcaseID;
    }
}
