/*
 * Lets the user pick a domain, one of its sub-sections and some of that sub-section's test cases
 * from the sheet, choose sync or async, and write a merged test file. The domain combo drives the
 * sub-section combo, which drives the test case list: fillSubSections rebuilds the second and
 * calls fillTestCases for the third, and both combos are looked up again in the SheetInfo by their
 * selected strings. The create button gathers the selected test cases' distinct script files and
 * hands them with the sub-section to a new TestFileMerger, reporting the result on the status bar.
 * Domain, sub-section, sync choice and version text are registered as controls under property
 * keys.
 */
package SoldeRex.GUI;

import SoldeRex.BusinessObjects.Domain;
import SoldeRex.BusinessObjects.TKWTestCase;
import SoldeRex.BusinessObjects.TKWTestCaseSubSection;
import SoldeRex.SoldeRexFrame;
import SoldeRex.TestFileMerger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI class for the Run Tests tab: choose the test cases of a sub-section and merge their script
 * pieces into one autotest file.
 */
public class RunTestsPanel extends TKWTabPanel {

  @Override
  public String getTabName() {
    return "Run Tests";
  }

  // property keys
  private static final String RUN_TESTS_DOMAIN_PROPERTY_NAME = "run.tests.domain";
  private static final String RUN_TESTS_SUBSECTION_PROPERTY_NAME = "run.tests.subsection";
  private static final String RUN_TESTS_SYNC_PROPERTY_NAME = "run.tests.sync";
  /**
   * Each key is paired with one control in the constructor.
   */
  private static final String RUN_TESTS_VERSION_PROPERTY_NAME = "run.tests.version";

  /**
   * Constructor
   *
   * @param frame main frame
   */
  public RunTestsPanel(SoldeRexFrame frame) {
    super(frame);
    initComponents();
    // Filled with the sheet's domain labels in sheet order before fillSubSections reads the chosen
    // domain; a non-empty model starts with its first label selected.
    comboDomain.setModel(new DefaultComboBoxModel<>(getSheetInfo().getSelectedDomains().keySet().toArray(new String[0])));
    fillSubSections();
    addControl(RUN_TESTS_DOMAIN_PROPERTY_NAME, comboDomain);
    addControl(RUN_TESTS_SUBSECTION_PROPERTY_NAME, comboSubSection);
    addControl(RUN_TESTS_SYNC_PROPERTY_NAME, rbSync);
    addControl(RUN_TESTS_VERSION_PROPERTY_NAME, txtVersion);
    // Runs after registration so the stored values reach all four controls, then refills the lists
    // to match them.
    updateControls();
  }

  /**
   * @return every test case of the chosen sub-section, by ID
   */
  public HashMap<String, TKWTestCase> getTestCaseHM() {
    // The sub-section's own map, not a copy, so changes reach the sheet data; with no sub-section,
    // a new empty map.
    TKWTestCaseSubSection subSection = getSubSection();
    return subSection == null ? new HashMap<>() : subSection.getTestCases();
  }

  /**
   * @return the selected test cases in list order
   */
  public ArrayList<TKWTestCase> getTestCaseList() {
    // A copy in list index order, so it follows sheet order rather than click order.
    return new ArrayList<>(lstTestCases.getSelectedValuesList());
  }

  public boolean isSync() {
    return rbSync.isSelected();
  }

  public String getHumanVersionText() {
    return txtVersion.getText();
  }

  /**
   * @return the chosen domain, null when there is none
   */
  public Domain getDomain() {
    // With no domain chosen, String.valueOf gives "null", which is looked up as a label like any
    // other.
    return getSheetInfo().getSelectedDomains().get(String.valueOf(comboDomain.getSelectedItem()));
  }

  private TKWTestCaseSubSection getSubSection() {
    // Searches only the chosen domain's sub-sections and returns the first whose ID equals the
    // chosen item; null when either combo is empty.
    for (TKWTestCaseSubSection subSection : getSheetInfo().getSubSections(String.valueOf(comboDomain.getSelectedItem()))) {
      if (subSection.getSubSectionID().equals(comboSubSection.getSelectedItem())) {
        return subSection;
      }
    }
    return null;
  }

  /**
   * Refills the sub-sections of the chosen domain, keeping the chosen one when the domain has it,
   * then the test cases.
   */
  private void fillSubSections() {
    // Kept so that moving to a domain with the same sub-section ID keeps it chosen; otherwise the
    // new model's first added ID is the selection.
    Object selected = comboSubSection.getSelectedItem();
    DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
    for (TKWTestCaseSubSection subSection : getSheetInfo().getSubSections(String.valueOf(comboDomain.getSelectedItem()))) {
      model.addElement(subSection.getSubSectionID());
    }
    // Selected on the model before it is set, so no action event fires.
    if (model.getIndexOf(selected) >= 0) {
      model.setSelectedItem(selected);
    }
    comboSubSection.setModel(model);
    // The test case list always follows the sub-section just set.
    fillTestCases();
  }

  private void fillTestCases() {
    TKWTestCaseSubSection subSection = getSubSection();
    // Sheet order, as the map keeps insertion order; setting new data also clears the list's
    // selection.
    lstTestCases.setListData(subSection == null ? new TKWTestCase[0] : subSection.getTestCases().values().toArray(new TKWTestCase[0]));
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings({"unchecked", "Convert2Diamond"})
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    grpSyncAsync = new ButtonGroup();
    lblDomain = new JLabel();
    comboDomain = new JComboBox<>();
    lblSubSection = new JLabel();
    comboSubSection = new JComboBox<>();
    lblTestCases = new JLabel();
    testCasesScrollPane = new JScrollPane();
    lstTestCases = new JList<>();
    lblMode = new JLabel();
    rbSync = new JRadioButton();
    rbAsync = new JRadioButton();
    lblVersion = new JLabel();
    txtVersion = new JTextField();
    btnCreateTestFile = new JButton();

    lblDomain.setText("Domain:");

    comboDomain.setToolTipText("Select the domain to be tested");
    // Domain changes refill sub-sections and test cases; sub-section changes refill only the test
    // cases.
    comboDomain.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        comboDomainActionPerformed(evt);
      }
    });

    lblSubSection.setText("Sub-section:");

    comboSubSection.setToolTipText("Select the sub-section whose test cases are listed");
    comboSubSection.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        comboSubSectionActionPerformed(evt);
      }
    });

    lblTestCases.setText("Test Cases:");

    lstTestCases.setToolTipText("Select the test cases to put in the test file");
    // Selection changes reach onChanges, which sets the create button.
    lstTestCases.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent evt) {
        lstTestCasesValueChanged(evt);
      }
    });
    testCasesScrollPane.setViewportView(lstTestCases);

    lblMode.setText("Mode:");

    // The group makes Sync and Async exclusive, with Async selected at start.
    grpSyncAsync.add(rbSync);
    rbSync.setText("Sync");

    grpSyncAsync.add(rbAsync);
    rbAsync.setSelected(true);
    rbAsync.setText("Async");

    lblVersion.setText("Version:");

    txtVersion.setToolTipText("Version text written after SCRIPT in the test file");

    btnCreateTestFile.setText("Create Test File");
    btnCreateTestFile.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnCreateTestFileActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Labels form one column and controls another; only the test case list stretches, from 400
    // pixels wide and 300 high.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDomain)
                    .addComponent(lblSubSection)
                    .addComponent(lblTestCases)
                    .addComponent(lblMode)
                    .addComponent(lblVersion))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(comboDomain, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboSubSection, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testCasesScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(rbSync)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbAsync))
                    .addComponent(txtVersion, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCreateTestFile))
                .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDomain)
                    .addComponent(comboDomain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSubSection)
                    .addComponent(comboSubSection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblTestCases)
                    .addComponent(testCasesScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblMode)
                    .addComponent(rbSync)
                    .addComponent(rbAsync))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblVersion)
                    .addComponent(txtVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnCreateTestFile)
                .addContainerGap())
    );
  }// </editor-fold>

  private void comboDomainActionPerformed(ActionEvent evt) {
    fillSubSections();
  }

  private void comboSubSectionActionPerformed(ActionEvent evt) {
    fillTestCases();
  }

  private void lstTestCasesValueChanged(ListSelectionEvent evt) {
    // Acts once the selection settles, not on each intermediate event.
    if (!evt.getValueIsAdjusting()) {
      onChanges();
    }
  }

  private void btnCreateTestFileActionPerformed(ActionEvent evt) {
    // Several test cases may share one script piece, which is merged once.
    ArrayList<String> fileList = new ArrayList<>();
    for (TKWTestCase tc : getTestCaseList()) {
      // Plain concatenation, so the home string must end with a separator: home /at/ and script
      // a.tst give /at/a.tst.
      String fileName = getAutotestHome() + tc.getScriptFile();
      // Each path keeps its first position in selection order.
      if (!fileList.contains(fileName)) {
        fileList.add(fileName);
      }
    }
    // The chosen sub-section supplies both the output file name and the merge's sub-section
    // argument.
    TKWTestCaseSubSection subSection = getSubSection();
    // Sub-section SS1 in sync mode writes home + SS1_sync.tst; in async mode, SS1_async.tst.
    String mergeFileName = getAutotestHome() + subSection.getSubSectionID() + (isSync() ? "_sync" : "_async") + ".tst";
    boolean merged;
    // The cursor is restored in finally, so a merge that throws does not leave the wait cursor
    // showing.
    getFrame().waitCursor();
    // mergeFiles gets the distinct script paths, the output name, the current time as text, the
    // global substitutions, the sub-section and this panel.
    try {
      // A merger keeps everything it has parsed, so each file gets a new one.
      merged = new TestFileMerger().mergeFiles(getFrame(), fileList, mergeFileName, new Date().toString(),
          getAutotestProperties().getGlobalSubstitutions(), subSection, this);
    } finally {
      getFrame().restoreCursor();
    }
    // The boolean alone picks the message; false shows the error that points to the log.
    if (merged) {
      getStatusBar().setStatusMessage("Test file written to " + mergeFileName);
    } else {
      getStatusBar().setStatusError("Test file not created: the scripts clash, see the log");
    }
  }

  /**
   * Handle changes and button enablement. The status bar is left alone so the last merge result
   * stays visible.
   */
  @Override
  public void onChanges() {
    // The button is usable only with at least one test case selected.
    btnCreateTestFile.setEnabled(!lstTestCases.isSelectionEmpty());
    getFrame().onChanges(this, true);
  }

  /**
   * Update dynamic control values
   */
  @Override
  protected void updateControls() {
    // A button in a group cannot be unselected, so a stored "false" leaves the async default
    // (set in initComponents) and a stored "true" selects sync.
    getAutotestProperties().updateRegisteredControls(getControls());
    // Refills after restoring, so the sub-sections and test cases match the restored domain,
    // keeping the restored sub-section when that domain has it.
    fillSubSections();
    // The refill leaves no test case selected, so this disables the button.
    onChanges();
  }

  /**
   * Update history properties
   */
  @Override
  public void updateHistoryProperties() {
    // Nothing to keep: the registered controls are stored by the frame.
  }

  // Variables declaration - do not modify
  private JButton btnCreateTestFile;
  private JComboBox<String> comboDomain;
  private JComboBox<String> comboSubSection;
  private ButtonGroup grpSyncAsync;
  private JLabel lblDomain;
  private JLabel lblMode;
  private JLabel lblSubSection;
  private JLabel lblTestCases;
  private JLabel lblVersion;
  /**
   * Holds TKWTestCase objects, so selected entries map straight back to sheet data.
   */
  private JList<TKWTestCase> lstTestCases;
  private JRadioButton rbAsync;
  private JRadioButton rbSync;
  private JScrollPane testCasesScrollPane;
  private JTextField txtVersion;
  // End of variables declaration
}
