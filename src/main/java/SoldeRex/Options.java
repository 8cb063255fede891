/*
 * Singleton holding the loaded autotest properties; isVerifySampleFiles answers false until
 * setAutotestProperties is given a non-null object.
 */
package SoldeRex;

import SoldeRex.Properties.TKWAutotestProperties;

/**
 * The program-wide options, read from the autotest properties once they are loaded.
 */
public class Options {

    private static final Options OPTIONS = new Options();

    private TKWAutotestProperties autotestProperties = null;

    private Options() {
    }

    public static Options getOptions() {
        return OPTIONS;
    }

    public void setAutotestProperties(TKWAutotestProperties p) {
        autotestProperties = p;
    }

    /**
     * @return true when merged tst files are to be checked after they are written
     */
    public boolean isVerifySampleFiles() {
        // Read on each call, so later edits to the properties object are seen without setting it
        // again.
        return autotestProperties != null && autotestProperties.isVerifySampleFiles();
    }
}
