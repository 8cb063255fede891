/*
 * Holds an immutable test ID and description that SheetInfo builds from a TEST row and appends to
 * its test case.
 */
package SoldeRex.BusinessObjects;

/**
 * One test of a test case: its ID and description, written into the TEXT of a merged TESTS line.
 */
public class TKWTest {

    private final String testID;
    private final String description;

    public TKWTest(String testID, String description) {
        this.testID = testID;
        this.description = description;
    }

    public String getTestID() {
        return testID;
    }

    public String getDescription() {
        return description;
    }
}
