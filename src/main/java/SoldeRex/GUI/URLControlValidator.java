/*
 * Holds one text field with its rules: whether empty is allowed and under which transports the
 * check applies. URLControlValidatorManager asks isCheckedFor first, then validate, which writes
 * any failure to the status bar as an error.
 */
package SoldeRex.GUI;

import SoldeRex.BusinessObjects.Transport;

import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JTextField;

/**
 * Checks that a text field holds an absolute URL (scheme and host), for the transports it is
 * meant for
 */
public class URLControlValidator {

  private final String name;
  private final JTextField field;
  private final boolean mandatory;
  private final boolean checkedForWebServices;
  private final boolean checkedForSpine;

  /**
   * Constructor
   *
   * @param name name of the field in status messages
   * @param field text field holding the URL
   * @param mandatory true if an empty field is an error
   * @param checkedForWebServices true if checked under Web Services
   * @param checkedForSpine true if checked under Spine
   */
  public URLControlValidator(String name, JTextField field, boolean mandatory, boolean checkedForWebServices, boolean checkedForSpine) {
    this.name = name;
    this.field = field;
    this.mandatory = mandatory;
    this.checkedForWebServices = checkedForWebServices;
    this.checkedForSpine = checkedForSpine;
  }

  /**
   * @param t transport (may be null)
   * @return true if the field is checked under that transport
   */
  public boolean isCheckedFor(Transport t) {
    // Any other transport, and null, gives false, so the field is then skipped.
    return t == Transport.WEB_SERVICES ? checkedForWebServices : t == Transport.SPINE && checkedForSpine;
  }

  /**
   * Check the field and report an error on the status bar
   *
   * @param statusBar status bar
   * @return true if valid
   */
  public boolean validate(StatusBar statusBar) {
    String text = field.getText();
    // The text is not trimmed, so a field holding only spaces counts as non-empty and fails URI
    // parsing.
    if (text.isEmpty()) {
      if (mandatory) {
        statusBar.setStatusError("No " + name + " specified");
        return false;
      }
      return true;
    }
    try {
      URI uri = new URI(text);
      if (uri.isAbsolute() && uri.getHost() != null) {
        return true;
      }
    } catch (URISyntaxException e) {
      // reported as invalid below
    }
    statusBar.setStatusError("Invalid " + name);
    return false;
  }
}
