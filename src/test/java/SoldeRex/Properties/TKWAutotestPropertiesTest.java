/*
 * Checks the happy-path test case lookup: each combination of the async, ADT and XML flags maps to
 * its own property key under the sub-section.
 */
package SoldeRex.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The happy-path test case is looked up by sub-section, ADT, sync or async, and XML or not.
 */
class TKWAutotestPropertiesTest {

    @Test
    void happyPathKeyFollowsAdtSyncAndXml() {
        TKWAutotestProperties props = new TKWAutotestProperties();
        props.setProperty("happypath.S.async", "A");
        props.setProperty("happypath.S.adt.sync.xml", "B");
        props.setProperty("happypath.S.async.ph", "C");
        assertEquals("A", props.getHappyPathTestCaseID("S", true, null, false));
        assertEquals("B", props.getHappyPathTestCaseID("S", false, true, true));
        assertEquals("C", props.getHappyPathTestCaseID("S", true, false, false));
        // A combination with no matching property gives an empty string, not null.
        assertEquals("", props.getHappyPathTestCaseID("S", false, null, false));
    }
}
