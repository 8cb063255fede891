/*
 * Maps text fields to texts saved by rememberValues. restoreValues writes them back, and for a
 * field never saved falls back to the autotest property the field was registered under in a tab's
 * control map.
 */
package SoldeRex.GUI;

import SoldeRex.Properties.TKWAutotestProperties;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Keeps the text of some text fields so it can be put back later, e.g. when a transport change
 * has overwritten it.
 */
public class ValueStore {

  private final HashMap<JTextField, String> values = new HashMap<>();

  /**
   * Keep the current text of each field
   *
   * @param fields text fields
   */
  public void rememberValues(JTextField[] fields) {
    for (JTextField field : fields) {
      // A later call for the same field overwrites the earlier text; entries are never removed.
      values.put(field, field.getText());
    }
  }

  /**
   * Give each field its remembered text, or else the value of the property registered for it
   *
   * @param fields text fields
   * @param props autotest properties
   * @param controls registered controls (property -> control)
   */
  public void restoreValues(JTextField[] fields, TKWAutotestProperties props, HashMap<String, JComponent> controls) {
    for (JTextField field : fields) {
      String text = values.get(field);
      if (text == null) {
        text = "";
        // Searches the map by control identity; if several keys hold the same field the last one
        // iterated wins, and with none the field is cleared.
        for (Map.Entry<String, JComponent> entry : controls.entrySet()) {
          if (entry.getValue() == field) {
            text = props.getProperty(entry.getKey(), "");
          }
        }
      }
      field.setText(text);
    }
  }
}
