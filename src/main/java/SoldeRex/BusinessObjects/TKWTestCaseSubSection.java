/*
 * Names a sub-section, flags whether it is ADT, and keeps its test cases keyed by ID in the order
 * SheetInfo adds them.
 */
package SoldeRex.BusinessObjects;

import java.util.LinkedHashMap;

/**
 * A sub-section of a domain in the sheet, holding its test cases by ID in sheet order.
 */
public class TKWTestCaseSubSection {

    private final String subSectionID;
    private final boolean isADT;
    private final LinkedHashMap<String, TKWTestCase> testCases = new LinkedHashMap<>();

    public TKWTestCaseSubSection(String subSectionID, boolean isADT) {
        this.subSectionID = subSectionID;
        this.isADT = isADT;
    }

    public String getSubSectionID() {
        return subSectionID;
    }

    public boolean isADT() {
        return isADT;
    }

    /**
     * The live map: SheetInfo puts test cases straight into it, and a repeated ID replaces the
     * value without moving its position.
     */
    public LinkedHashMap<String, TKWTestCase> getTestCases() {
        return testCases;
    }
}
