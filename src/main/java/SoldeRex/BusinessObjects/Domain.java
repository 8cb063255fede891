/*
 * Holds a domain's label and config folder name, with null stored as empty, and keeps every domain
 * in a shared static list that SheetInfo clears and refills. Lookups by label search that list in
 * order, and derivePropsfileName builds one domain's properties path under a given TKW root.
 */
package SoldeRex.BusinessObjects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A messaging domain read from the sheet: its label and the folder under TKWROOT/config that
 * holds its TKW properties. Every domain read is kept in one static list.
 */
public class Domain {

    /**
     * Returned live by getDomains, so every caller sees and can change the same list.
     */
    private static final ArrayList<Domain> DOMAINS = new ArrayList<>();

    private final String label;
    private final String configPath;

    public Domain(String label, String configPath) {
        // Empty rather than null, so the equals call in getDomainFromLabel never meets a null
        // label.
        this.label = label == null ? "" : label;
        this.configPath = configPath == null ? "" : configPath;
    }

    public String getLabel() {
        return label;
    }

    public String getConfigPath() {
        return configPath;
    }

    /**
     * @return the list of every domain read from the sheet (SheetInfo fills it)
     */
    public static ArrayList<Domain> getDomains() {
        return DOMAINS;
    }

    /**
     * @return the first domain with the given label, or null when there is none
     */
    public static Domain getDomainFromLabel(String label) {
        for (Domain domain : DOMAINS) {
            if (domain.label.equals(label)) {
                return domain;
            }
        }
        return null;
    }

    /**
     * @return the canonical path of tkwroot/config/configPath/tkw.properties
     */
    public String derivePropsfileName(String tkwroot) throws IOException {
        // getCanonicalPath resolves the joined path against the file system and can throw
        // IOException.
        return new File(tkwroot + "/config/" + configPath + "/tkw.properties").getCanonicalPath();
    }
}
