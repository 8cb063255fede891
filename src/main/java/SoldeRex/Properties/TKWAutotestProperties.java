/*
 * Extends Properties with accessors over a fixed set of keys, plus two key families: happypath.*
 * for test case IDs and substitution.* for global substitutions. Tabs pass their
 * property-to-control map from TKWTabPanel.getControls to updateRegisteredControls to load stored
 * values into controls, and to storeRegisteredControls to copy the controls back. Combo boxes are
 * kept as their selected item's text, buttons as true or false, text components as their text.
 */
package SoldeRex.Properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * SoldeRex's own settings (SoldeRex.properties in the autotest home): where TKW and the sheet
 * are, happy-path test cases, global substitutions, and the values of the tabs' registered
 * controls. Getters return "" for an unset key.
 */
public class TKWAutotestProperties extends Properties {

    private static final String TKW_ROOT = "tkw.root";
    private static final String TKW_JAR = "tkw.jar";
    private static final String SHEET_FILE = "sheet.file";
    private static final String ITKTRUNK_HOST_PROPERTIES = "itktrunk.host.properties";
    private static final String ITKTRUNK_CLIENT_PROPERTIES = "itktrunk.client.properties";
    private static final String VERIFY_SAMPLE_FILES = "verify.sample.files";
    private static final String SELECTED_SIMULATOR_LOG_FILE = "selected.simulator.log.file";
    private static final String SELECTED_TRANSMITTER_LOG_FILE = "selected.transmitter.log.file";
    private static final String HAPPY_PATH_PREFIX = "happypath.";
    private static final String SUBSTITUTION_PREFIX = "substitution.";

    public String getTKWROOT() {
        return getProperty(TKW_ROOT, "");
    }

    public String getTKWPath() {
        return getProperty(TKW_JAR, "");
    }

    public String getSheetFile() {
        return getProperty(SHEET_FILE, "");
    }

    public String getITKTrunkHostPropertiesFile() {
        return getProperty(ITKTRUNK_HOST_PROPERTIES, "");
    }

    public String getITKTrunkClientPropertiesFile() {
        return getProperty(ITKTRUNK_CLIENT_PROPERTIES, "");
    }

    public boolean isVerifySampleFiles() {
        // Passes no default: a missing key gives null, which parseBoolean reads as false; only a
        // case-insensitive true gives true.
        return Boolean.parseBoolean(getProperty(VERIFY_SAMPLE_FILES));
    }

    public String getSelectedSimulatorLogFile() {
        return getProperty(SELECTED_SIMULATOR_LOG_FILE, "");
    }

    public void setSelectedSimulatorLogFile(String fileName) {
        // setProperty rejects a null value with a NullPointerException, so callers need a name or
        // an empty string.
        setProperty(SELECTED_SIMULATOR_LOG_FILE, fileName);
    }

    public String getSelectedTransmitterLogFile() {
        return getProperty(SELECTED_TRANSMITTER_LOG_FILE, "");
    }

    public void setSelectedTransmitterLogFile(String fileName) {
        setProperty(SELECTED_TRANSMITTER_LOG_FILE, fileName);
    }

    /**
     * Reads happypath.&lt;subSectionID&gt;[.adt].&lt;sync|async&gt;[.xml|.ph]; the .xml/.ph part
     * is left out while isXML is null.
     *
     * @return the happy-path test case ID, "" when unset
     */
    public String getHappyPathTestCaseID(String subSectionID, boolean isAsync, Boolean isXML,
            boolean isADT) {
        // For example subSectionID 3.1, async, isXML true, not ADT reads happypath.3.1.async.xml;
        // with isXML null the same call reads happypath.3.1.async.
        String key = HAPPY_PATH_PREFIX + subSectionID + (isADT ? ".adt" : "")
                + (isAsync ? ".async" : ".sync");
        if (isXML != null) {
            key += isXML ? ".xml" : ".ph";
        }
        return getProperty(key, "");
    }

    /**
     * @return every substitution.&lt;TAG&gt; property as TAG -&gt; value
     */
    public HashMap<String, String> getGlobalSubstitutions() {
        HashMap<String, String> substitutions = new HashMap<>();
        // Only keys whose key and value are both Strings are listed, including keys from a
        // defaults table.
        for (String key : stringPropertyNames()) {
            if (key.startsWith(SUBSTITUTION_PREFIX)) {
                // For example substitution.PATIENT=abc adds PATIENT -> abc; each call builds a new
                // map.
                substitutions.put(key.substring(SUBSTITUTION_PREFIX.length()), getProperty(key));
            }
        }
        return substitutions;
    }

    /**
     * Sets each registered control whose property is set to the property's value: the text
     * components first, because the actions of the combo boxes and buttons read them.
     */
    public void updateRegisteredControls(HashMap<String, JComponent> controls) {
        // Two passes: texts is true in the first, so only text components are set, and false in
        // the second, so only combo boxes and buttons are.
        for (boolean texts : new boolean[]{true, false}) {
            for (Map.Entry<String, JComponent> entry : controls.entrySet()) {
                String value = getProperty(entry.getKey());
                JComponent control = entry.getValue();
                // Keys with no stored value are skipped, so those controls keep what they hold.
                if (value != null && control instanceof JTextComponent == texts) {
                    // A non-editable JComboBox ignores a value not among its items and keeps its
                    // selection.
                    if (control instanceof JComboBox) {
                        ((JComboBox<?>) control).setSelectedItem(value);
                    } else if (control instanceof AbstractButton) {
                        ((AbstractButton) control).setSelected(Boolean.parseBoolean(value));
                    } else if (control instanceof JTextComponent) {
                        ((JTextComponent) control).setText(value);
                    }
                }
            }
        }
    }

    /**
     * Stores each registered control's value under its property.
     */
    public void storeRegisteredControls(HashMap<String, JComponent> controls) {
        for (Map.Entry<String, JComponent> entry : controls.entrySet()) {
            JComponent control = entry.getValue();
            // Any control that is not a combo box, button or text component is left out, and its
            // property keeps its old value.
            if (control instanceof JComboBox) {
                Object selected = ((JComboBox<?>) control).getSelectedItem();
                // An empty selection is stored as an empty string, which updateRegisteredControls
                // later offers back to the combo box.
                setProperty(entry.getKey(), selected == null ? "" : selected.toString());
            } else if (control instanceof AbstractButton) {
                // Stored as true or false so parseBoolean reads it back when loading.
                setProperty(entry.getKey(), String.valueOf(((AbstractButton) control).isSelected()));
            } else if (control instanceof JTextComponent) {
                setProperty(entry.getKey(), ((JTextComponent) control).getText());
            }
        }
    }
}
