/*
 * Joins the transport combo box to a set of URLControlValidators: validate turns the selected
 * label into a Transport and runs each validator that applies to it.
 */
package SoldeRex.GUI;

import SoldeRex.BusinessObjects.Transport;

import javax.swing.JComboBox;

/**
 * Runs the URL validators that apply to the transport chosen in a combo box
 */
public class URLControlValidatorManager {

  private final StatusBar statusBar;
  private final JComboBox<?> comboTransport;
  /**
   * Starts empty, so validate returns true until validators are set.
   */
  private URLControlValidator[] validators = new URLControlValidator[0];

  /**
   * Constructor
   *
   * @param statusBar status bar for the errors
   * @param transport combo box whose selected item is a transport label
   */
  public URLControlValidatorManager(StatusBar statusBar, JComboBox<?> transport) {
    this.statusBar = statusBar;
    this.comboTransport = transport;
  }

  public void setURLControlValidators(URLControlValidator[] validators) {
    this.validators = validators;
  }

  /**
   * Run every validator checked for the selected transport, so each failing field reports its
   * error
   *
   * @return true if all passed
   */
  public boolean validate() {
    // String.valueOf turns an empty selection into the text null rather than throwing.
    Transport transport = Transport.getTransportTypeFromLabel(String.valueOf(comboTransport.getSelectedItem()));
    boolean isValid = true;
    for (URLControlValidator validator : validators) {
      // No early exit: every failing field writes to the status bar, so the last failure's text is
      // what stays shown.
      if (validator.isCheckedFor(transport) && !validator.validate(statusBar)) {
        isValid = false;
      }
    }
    return isValid;
  }
}
