/*
 * Shows two application settings on a tab of the main frame: the base URL for asynchronous replies
 * and whether the progress window closes when TKW ends. Both controls are registered with the base
 * class under property keys, and updateControls passes all registered controls to the autotest
 * properties' updateRegisteredControls. Other code reads the settings through the two getters, and
 * every edit is reported to the frame as valid.
 */
package SoldeRex.GUI;

import SoldeRex.SoldeRexFrame;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * GUI class for the Configuration tab: settings used by the other tabs
 *
 */
public class ConfigPanel extends TKWTabPanel {

  @Override
  public String getTabName() {
    return "Configuration";
  }

  // property keys
  private static final String CONFIG_TKWATM_URL_PROPERTY_NAME = "config.tkwatm.url";
  /**
   * Each key is paired with one control in the constructor.
   */
  private static final String CONFIG_CLOSE_PROGRESS_PROPERTY_NAME = "config.close.progress";

  /**
   * Constructor
   *
   * @param frame main window
   */
  public ConfigPanel(SoldeRexFrame frame) {
    super(frame);
    // The controls must exist before they are registered, hence initComponents comes first.
    initComponents();
    addControl(CONFIG_TKWATM_URL_PROPERTY_NAME, txtTKWATMURL);
    addControl(CONFIG_CLOSE_PROGRESS_PROPERTY_NAME, chkCloseProgress);
    // Runs after both addControl calls, so the control list it passes on holds both.
    updateControls();
  }

  /**
   * @return field holding the base URL for asynchronous replies
   */
  public JTextField getTKWATMURL() {
    // The field itself, so callers read its current text at the time they ask and can change it.
    return txtTKWATMURL;
  }

  /**
   * @return true if the progress window is to close when TKW ends
   */
  public boolean isCloseProgress() {
    // Read from the check box at each call, not cached.
    return chkCloseProgress.isSelected();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    lblTKWATMURL = new JLabel();
    txtTKWATMURL = new JTextField();
    chkCloseProgress = new JCheckBox();

    lblTKWATMURL.setText("TKW ATM URL:");

    txtTKWATMURL.setToolTipText("Base URL to which asynchronous replies are sent");

    chkCloseProgress.setText("Close progress window when TKW ends");

    // The text field takes any width beyond its 400 pixel preferred size; the check box sits alone
    // on the row below the label and field.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblTKWATMURL)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtTKWATMURL, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                    .addComponent(chkCloseProgress))
                .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTKWATMURL)
                    .addComponent(txtTKWATMURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkCloseProgress)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }// </editor-fold>

  /**
   * Handle changes: nothing here can be invalid
   */
  @Override
  public void onChanges() {
    // Always passes true, with no check of the URL text.
    getFrame().onChanges(this, true);
  }

  /**
   * Update dynamic control values
   */
  @Override
  protected void updateControls() {
    // Hands every control registered in the constructor to the autotest properties in one call.
    getAutotestProperties().updateRegisteredControls(getControls());
  }

  /**
   * Update history properties
   */
  @Override
  public void updateHistoryProperties() {
    // Nothing to keep: both settings are registered controls, which the frame stores itself.
  }

  // Variables declaration - do not modify
  private JCheckBox chkCloseProgress;
  private JLabel lblTKWATMURL;
  private JTextField txtTKWATMURL;
  // End of variables declaration

}
