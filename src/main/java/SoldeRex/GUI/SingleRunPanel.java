/*
 * Runs one TKW simulator or transmitter process from this tab, and validates the messages each
 * side logs. The constructor creates four timers, builds the controls, adds listeners and binds
 * controls to property keys. It then calls onTransportChange, which loads each side's
 * TKWProperties into tkwProperties and fills the file tables from the folders those properties
 * name. The start and validate buttons write a temporary properties file from the current field
 * values, build a TKW command line and run it on a SimulatorSwingWorker. That worker's timer
 * handler then updates the tables, buttons or report link once the worker has finished. onChanges
 * recomputes validity, warnings and button enablement after almost every event.
 */
package SoldeRex.GUI;

import SoldeRex.BusinessObjects.Domain;
import SoldeRex.BusinessObjects.TKW_MODE;
import SoldeRex.BusinessObjects.Transport;
import SoldeRex.Properties.TKWAutotestProperties;
import SoldeRex.Properties.TKWProperties;
import SoldeRex.SwingWorkers.SimulatorSwingWorker;
import SoldeRex.SwingWorkers.TKWSwingWorker;
import SoldeRex.SoldeRexFrame;
import SoldeRex.TKWTimer;

import TKWPropertiesEditor.TKWPropertiesEditorFrame;

import TKWUtils.BareBonesBrowserLaunch;
import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * GUI class for Single Run mode
 *
 */
@SuppressWarnings({"FieldCanBeLocal", "MagicConstant", "ConstantConditions"})
public class SingleRunPanel extends TKWTabPanel {

  // Fixed label this panel reports for its tab.
  @Override
  public String getTabName() {
    return "Single Run";
  }

  // Created on the first isFieldsValid call rather than as a field initializer, because field
  // initializers run before the constructor body and the URL text fields would still be null then.
  // Later calls reuse the same validator array.
  private URLControlValidatorManager urlControlValidatorManager = null;

  /**
   * Which side of a single run is being handled: simulator or transmitter
   */
  private enum Mode {SIMULATOR, TRANSMITTER}

  // Transport that the last onTransportChange acted on. It starts null, so the first call with a
  // selected transport always enters the transport switch. Later calls skip the switch when the
  // same transport is reselected, so field values are not remembered or restored twice.
  private Transport previousTransport = null;

  // Only btnRunSimulatorActionPerformed changes this flag. It flips on each press, and its value
  // picks both the button caption and whether a worker is started or cancelled.
  private boolean simulatorRunState = false;

  // Absolute path of the newest report found by finaliseValidatorRun, shared by the simulator and
  // transmitter result links. It stays null until a validation run produces a report that differs
  // from its baseline.
  private String latestValidationReport;

  /**
   * TKW properties file for single run mode
   */
  private final HashMap<Mode, TKWProperties> tkwProperties;

  /**
   * SwingWorkers to handle external commands
   */
  private TKWSwingWorker simulatorWorker, transmitterWorker, simulatorValidatorWorker, transmitterValidatorWorker;
  // One timer per background job. Each constructor lambda forwards its ticks to the handler that
  // polls the matching worker field, so a timer must not fire before its worker is assigned.
  private final TKWTimer simulatorRunTimer, simulatorValidatorRunTimer, transmitterValidatorRunTimer, transmitterRunTimer;

  /**
   * Latest validator report before each mode's validation run, and the temporary folder
   * that run's validator reads its messages from.
   */
  private final HashMap<Mode, File> baselineValidatorReport = new HashMap<>();
  // The folder each mode's current validation reads its messages from. finaliseValidatorRun empties it.
  private final HashMap<Mode, String> tempValidationSource = new HashMap<>();
  // Shared with both log tables through init in initControls. updateControls adds a name for every
  // property key that begins with UNREAD_LOG_PREFIX. updateHistoryProperties writes back only the
  // names whose file exists in one of the two log folders.
  private final HashSet<String> hsUnreadLogFilenames = new HashSet<>();

  // property keys
  private static final String SINGLE_RUN_TRANSPORT_PROPERTY_NAME = "single.run.transport";
  // Each of these keys is paired with one control by addControl in initControls, and getControls
  // hands those pairs to the autotest properties when values are loaded and saved.
  private static final String SINGLE_RUN_DOMAIN_PROPERTY_NAME = "single.run.domain";
  private static final String SINGLE_RUN_LISTEN_IP_PROPERTY_NAME = "single.run.listen.ipaddress";
  private static final String SINGLE_RUN_LISTEN_PORT_PROPERTY_NAME = "single.run.listen.portno";
  private static final String SINGLE_RUN_TO_URL_PROPERTY_NAME = "single.run.transmit.to.url";
  private static final String SINGLE_RUN_REPLY_TO_URL_PROPERTY_NAME = "single.run.transmit.replyto.url";
  private static final String SINGLE_RUN_FAULT_TO_URL_PROPERTY_NAME = "single.run.transmit.faultto.url";
  // The two forcedeliveryurl keys hold the Inf. Ack and Bus. Ack URL fields of the simulator tab.
  private static final String SINGLE_RUN_INF_ACK_URL_PROPERTY_NAME = "single.run.infrastructure.forcedeliveryurl";
  private static final String SINGLE_RUN_BUS_ACK_URL_PROPERTY_NAME = "single.run.cda.forcedeliveryurl";

  // Prefix of the per-file keys. For example, the key unread.log.req1.log stands for the file name
  // req1.log in hsUnreadLogFilenames, and the key's value is left empty.
  private static final String UNREAD_LOG_PREFIX = "unread.log.";

  /**
   * Constructor
   *
   * @param frame TKW Autotest Manager Frame
   */
  public SingleRunPanel(SoldeRexFrame frame) {
    // The frame passed in is handed to TKWTabPanel, which the later getFrame, getStatusBar and
    // property calls go through.
    super(frame);
    // Each side starts with its own empty TKWProperties. onDomainChange later reads files into
    // them, and may make both keys refer to one object.
    tkwProperties = new HashMap<>();
    for (Mode lmode : Mode.values()) {
      tkwProperties.put(lmode, new TKWProperties());
    }

    // Each timer's action does nothing but call its handler. The handler reads the worker field,
    // which is only set when the matching button starts a job.
    simulatorRunTimer = new TKWTimer((ActionEvent e) -> {
      handleSimulatorRunTimer();
    });

    simulatorValidatorRunTimer = new TKWTimer((ActionEvent e) -> {
      handleSimulatorValidatorRunTimer();
    });

    transmitterRunTimer = new TKWTimer((ActionEvent e) -> {
      handleTransmitterRunTimer();
    });

    transmitterValidatorRunTimer = new TKWTimer((ActionEvent e) -> {
      handleTransmitterValidatorRunTimer();
    });

    // The order matters. Controls must exist before listeners attach to their tables. initControls
    // binds the controls to properties and applies saved values. onTransportChange then loads the
    // properties files that decide the folders and table contents.
    initComponents();
    addListeners();
    initControls();
    onTransportChange();
  }

  /**
   * Initialise control handling - see TKWTabPanel for details
   */
  private void initControls() {
    //noinspection unchecked
    comboTransport.setModel(new DefaultComboBoxModel<>(getSheetInfo().getSelectedTransports().toArray()));
    // Domain items are the keys of the selected-domains map. Any domain whose config path is empty
    // is then removed by its label, so only domains with a config path remain selectable.
    comboDomain.setModel(new DefaultComboBoxModel<>(getSheetInfo().getSelectedDomains().keySet().toArray()));
    for(Domain d: Domain.getDomains()){
      if(d.getConfigPath().isEmpty()){
        comboDomain.removeItem(d.getLabel());
      }
    }
    Util.initPortNumberControl(txtListenPortNo);
    // updateControls and updateHistoryProperties rely on these key-to-control pairs, returned by
    // getControls.
    addControl(SINGLE_RUN_TRANSPORT_PROPERTY_NAME, comboTransport);
    addControl(SINGLE_RUN_DOMAIN_PROPERTY_NAME, comboDomain);
    addControl(SINGLE_RUN_LISTEN_IP_PROPERTY_NAME, txtListenIPAddress);
    addControl(SINGLE_RUN_LISTEN_PORT_PROPERTY_NAME, txtListenPortNo);
    addControl(SINGLE_RUN_TO_URL_PROPERTY_NAME, txtSendToURL);
    addControl(SINGLE_RUN_REPLY_TO_URL_PROPERTY_NAME, txtReplyToURL);
    addControl(SINGLE_RUN_FAULT_TO_URL_PROPERTY_NAME, txtFaultToURL);
    addControl(SINGLE_RUN_INF_ACK_URL_PROPERTY_NAME, txtInfAckURL);
    addControl(SINGLE_RUN_BUS_ACK_URL_PROPERTY_NAME, txtBusAckURL);

    // Both log tables receive the same unread-name set, the message list they fill, and the
    // validate button of their side.
    getSimulatorLogFilesTable().init(this, hsUnreadLogFilenames, lstSimulatorMessageContent, btnRunSimulatorValidator);
    getTransmitterLogFilesTable().init(this, hsUnreadLogFilenames, lstTransmitterMessageContent, btnRunTransmitterValidator);
    // The source table is given the .xml suffix, while the log tables get .log or .message later
    // in onDomainChange, depending on transport.
    getTransmitterSourceTable().init(this);
    getTransmitterSourceTable().setFileSuffix(".xml");

    // Runs last, so that every control is registered before the saved values are pushed into them
    // and onChanges evaluates them.
    updateControls();
  }

  // Calls onChanges only once a selection has settled. Events with getValueIsAdjusting true, fired
  // while a mouse drag is still changing the selection, are ignored, so the checks run once per
  // change.
  private void addListChangeListener(JTable table) {
    table.getSelectionModel().addListSelectionListener((ListSelectionEvent lse) -> {
      if (!lse.getValueIsAdjusting()) {
        onChanges();
      }
    });
  }

  // All three file tables get the same selection listener, so picking a row re-evaluates the
  // buttons.
  private void addListeners() {
    addListChangeListener(tblSimulatorLogFiles);
    addListChangeListener(tblTransmitterLogFiles);
    addListChangeListener(tblTransmitterSourceFiles);
    // One initial pass sets the button states before any selection event has happened.
    onChanges();
  }

  /**
   * Return selected transport
   *
   * @return transport item
   */
  private Transport getTransport() {
    // An empty combo is looked up as an empty label. callers such as onTransportChange check the
    // result for null before switching on it.
    String transportText = comboTransport.getSelectedItem() == null ? "" : comboTransport.getSelectedItem().toString();
    return Transport.getTransportTypeFromLabel(transportText);
  }

  /**
   * Validator for data entry
   *
   * @return true if valid
   */
  @Override
  public boolean isFieldsValid() {
    // Each check below sets its own status error and carries on, so all problems are reported in
    // one pass. The result is false if any single check fails.
    boolean isValid = super.isFieldsValid();
    // The transmitter properties label is set by onDomainChange from the file it managed to read,
    // and an empty label fails validation.
    if (lblPropertiesFileTransmitter.getText().isEmpty()) {
      getStatusBar().setStatusError("No Single Run Simulator properties file specified");
      isValid = false;
    }
    if (txtListenIPAddress.getText().isEmpty()) {
      getStatusBar().setStatusError("No Single Run Simulator Listen IP address");
      isValid = false;
    }
    if (txtListenPortNo.getText().isEmpty()) {
      getStatusBar().setStatusError("No Single Run Simulator Listen Port Number");
      isValid = false;
    }
    try {
      //noinspection ResultOfObjectAllocationIgnored
      new URI(txtListenIPAddress.getText());
    } catch (URISyntaxException e) {
      getStatusBar().setStatusError("Invalid Single Run Listen IP Address");
      isValid = false;
    }

    // The five validators cover Send To, Reply To, Fault To and the two acknowledgement URLs. The
    // third argument is true only for Send To and the two acknowledgement fields.
    if(urlControlValidatorManager == null){
      urlControlValidatorManager = new URLControlValidatorManager(getStatusBar(), comboTransport);
      urlControlValidatorManager.setURLControlValidators(
          new URLControlValidator[]{
              new URLControlValidator("Single Run Send To URL", txtSendToURL, true, true, false),
              new URLControlValidator("Single Run Reply To URL", txtReplyToURL, false, true, false),
              new URLControlValidator("Single Run Fault To URL", txtFaultToURL, false, true, false),
              new URLControlValidator("Single Run Infrastructure Ack. URL", txtInfAckURL, true, true, false),
              new URLControlValidator("Single Run Business Ack. URL", txtBusAckURL, true, true, false)
          }
      );
    }
    // The manager reports through the status bar it was given, and any failing URL makes the whole
    // form invalid.
    if (!urlControlValidatorManager.validate()) {
      isValid = false;
    }

    if (txtReplyToURL.getText().isEmpty() && !txtFaultToURL.getText().isEmpty()) {
      getStatusBar().setStatusError("Reply To URL MUST be populated if Fault To URL is populated");
      isValid = false;
    }
    return isValid;
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings({"unchecked", "Convert2Diamond"})
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
  private void initComponents() {

    // Builds every control, points each event at a named handler method further down, and lays the
    // panels out with GroupLayout. The behaviour lives in those handler methods, not here.
    topPanel = new JPanel();
    foldersPanel = new JPanel();
    lblPropertiesFileTransmitter = new JLabel();
    lblTransmitterSentMessages = new JLabel();
    lblSimulatorSavedMessages = new JLabel();
    lblPropertiesFileTransmitterLabel = new JLabel();
    lblSimulatorSavedMessagesLabel = new JLabel();
    lblTransmitterSentMessagesLabel = new JLabel();
    lblTransmitterSourceLabel = new JLabel();
    lblTransmitterSourceMessages = new JLabel();
    lblPropertiesFileSimulatorLabel = new JLabel();
    lblPropertiesFileSimulator = new JLabel();
    domainPanel = new JPanel();
    jLabel8 = new JLabel();
    comboDomain = new JComboBox<>();
    transportPanel = new JPanel();
    comboTransport = new JComboBox<>();
    jLabel1 = new JLabel();
    singleRunTabbedPane = new JTabbedPane();
    simulatorPanel = new JPanel();
    simulatorMessageContentScrollPane = new JScrollPane();
    lstSimulatorMessageContent = new JList<>();
    simulatorLogFilesScrollPane = new JScrollPane();
    // The two log tables are created as custom table classes. getSimulatorLogFilesTable and
    // getTransmitterLogFilesTable cast them back to LogFilesTable, so these types must stay
    // assignable to it.
    tblSimulatorLogFiles = new SimulatorLogFileTable();
    btnRunSimulator = new JButton();
    btnRunSimulatorValidator = new JButton();
    listenEndPointPanel = new JPanel();
    txtListenPortNo = new JFormattedTextField();
    jLabel12 = new JLabel();
    jLabel11 = new JLabel();
    txtListenIPAddress = new JTextField();
    jLabel7 = new JLabel();
    lblSimulatorValidationResults = new JLabel();
    jLabel13 = new JLabel();
    btnSimulatorClearLogFolder = new JButton();
    AcknowledgemenPanel = new JPanel();
    jLabel17 = new JLabel();
    txtInfAckURL = new JTextField();
    txtBusAckURL = new JTextField();
    jLabel16 = new JLabel();
    transmitterPanel = new JPanel();
    transmitterMessageContentScrollPane = new JScrollPane();
    lstTransmitterMessageContent = new JList<>();
    transmitterLogFilesScrollPane = new JScrollPane();
    tblTransmitterLogFiles = new TransmitterLogFileTable();
    btnRunTransmitterValidator = new JButton();
    btnRunTransmitter = new JButton();
    jLabel10 = new JLabel();
    lblTransmitterValidationResults = new JLabel();
    transmitEndPointPanel = new JPanel();
    txtSendToURL = new JTextField();
    txtFaultToURL = new JTextField();
    txtReplyToURL = new JTextField();
    lblFaultTo = new JLabel();
    lblSendTo = new JLabel();
    lblReplyTo = new JLabel();
    transmitterSourceFilesScrollPane = new JScrollPane();
    // The source table is created as a DNDFileTable, which getTransmitterSourceTable casts back
    // to.
    tblTransmitterSourceFiles = new DNDFileTable();
    jLabel15 = new JLabel();
    btnTransmitterClearLogFolder = new JButton();
    btnTransmitterClearSourceFolder = new JButton();

    setPreferredSize(new Dimension(1100, 894));

    // Clicks on either properties-file label go to a handler that acts only on a double click and
    // opens the named file in the properties editor.
    lblPropertiesFileTransmitter.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        lblPropertiesFileTransmitterMouseClicked(evt);
      }
    });

    lblPropertiesFileTransmitterLabel.setText("TKW Properties File (Transmitter):");

    lblSimulatorSavedMessagesLabel.setText("Simulator Saved Messages Folder:");

    lblTransmitterSentMessagesLabel.setText("Transmitter Sent Messages Folder:");

    lblTransmitterSourceLabel.setText("Transmitter Source Messages Folder:");

    lblPropertiesFileSimulatorLabel.setText("TKW Properties File (Simulator):");

    lblPropertiesFileSimulator.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        lblPropertiesFileSimulatorMouseClicked(evt);
      }
    });

    GroupLayout foldersPanelLayout = new GroupLayout(foldersPanel);
    foldersPanel.setLayout(foldersPanelLayout);
    foldersPanelLayout.setHorizontalGroup(
        foldersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(foldersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(foldersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblTransmitterSourceLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTransmitterSentMessagesLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblSimulatorSavedMessagesLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPropertiesFileTransmitterLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPropertiesFileSimulatorLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(foldersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblSimulatorSavedMessages, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPropertiesFileTransmitter, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTransmitterSentMessages, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPropertiesFileSimulator, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTransmitterSourceMessages, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1))
    );
    foldersPanelLayout.setVerticalGroup(
        foldersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(foldersPanelLayout.createSequentialGroup()
                .addGroup(foldersPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGroup(foldersPanelLayout.createSequentialGroup()
                        .addComponent(lblPropertiesFileTransmitterLabel)
                        .addGap(0, 0, 0)
                        .addComponent(lblPropertiesFileSimulatorLabel)
                        .addGap(0, 0, 0)
                        .addComponent(lblSimulatorSavedMessagesLabel)
                        .addGap(0, 0, 0)
                        .addComponent(lblTransmitterSentMessagesLabel)
                        .addGap(0, 0, 0)
                        .addComponent(lblTransmitterSourceLabel))
                    .addGroup(foldersPanelLayout.createSequentialGroup()
                        .addComponent(lblPropertiesFileTransmitter, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lblPropertiesFileSimulator, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lblSimulatorSavedMessages, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lblTransmitterSentMessages, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lblTransmitterSourceMessages, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
    );

    jLabel8.setText("Domain");

    comboDomain.setToolTipText("Select the domain to be tested. Only one domain can be selected at any one time");
    // Every action on the domain combo reloads the properties and tables through
    // comboDomainActionPerformed. This includes setSelectedItem calls made in code.
    comboDomain.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        comboDomainActionPerformed(evt);
      }
    });

    GroupLayout domainPanelLayout = new GroupLayout(domainPanel);
    domainPanel.setLayout(domainPanelLayout);
    domainPanelLayout.setHorizontalGroup(
        domainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(domainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(domainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(comboDomain, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE)
                    .addGroup(domainPanelLayout.createSequentialGroup()
                        .addGap(80, 80, 80)
                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
    );
    domainPanelLayout.setVerticalGroup(
        domainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(domainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(comboDomain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );

    comboTransport.setToolTipText("Select the transport to be used.");
    // Transport changes go through onTransportChange. Under Spine it selects a domain in code,
    // which fires the domain listener as well.
    comboTransport.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        comboTransportActionPerformed(evt);
      }
    });

    jLabel1.setText("Transport");

    GroupLayout transportPanelLayout = new GroupLayout(transportPanel);
    transportPanel.setLayout(transportPanelLayout);
    transportPanelLayout.setHorizontalGroup(
        transportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(transportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(transportPanelLayout.createSequentialGroup()
                        .addGap(35, 35, 35)
                        .addComponent(jLabel1))
                    .addComponent(comboTransport, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE))
    );
    transportPanelLayout.setVerticalGroup(
        transportPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboTransport, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );

    GroupLayout topPanelLayout = new GroupLayout(topPanel);
    topPanel.setLayout(topPanelLayout);
    topPanelLayout.setHorizontalGroup(
        topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transportPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(domainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(foldersPanel, GroupLayout.PREFERRED_SIZE, 850, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 8, Short.MAX_VALUE))
    );
    topPanelLayout.setVerticalGroup(
        topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(transportPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(domainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                .addGap(0, 1, Short.MAX_VALUE)
                .addComponent(foldersPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );

    lstSimulatorMessageContent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    simulatorMessageContentScrollPane.setViewportView(lstSimulatorMessageContent);

    // getColumnClass reports String for the name and Long for the update date, so JTable chooses
    // its number renderer for the date column. isCellEditable returns false for both columns.
    tblSimulatorLogFiles.setModel(new DefaultTableModel(
        new Object[][]{

        },
        new String[]{
            "Log File Name", "Update Date"
        }
    ) {
      Class[] types = new Class[]{
          String.class, Long.class
      };
      boolean[] canEdit = new boolean[]{
          false, false
      };

      @Override
      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    // Column reordering is off, so view column 0 is always the file name that runValidator reads
    // with getValueAt(row, 0).
    tblSimulatorLogFiles.getTableHeader().setReorderingAllowed(false);
    tblSimulatorLogFiles.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        tblSimulatorLogFilesKeyReleased(evt);
      }
    });
    simulatorLogFilesScrollPane.setViewportView(tblSimulatorLogFiles);
    // The guard covers only the resizable calls. The width calls after it rely on the model above
    // always defining exactly two columns.
    if (tblSimulatorLogFiles.getColumnModel().getColumnCount() > 0) {
      tblSimulatorLogFiles.getColumnModel().getColumn(0).setResizable(false);
      tblSimulatorLogFiles.getColumnModel().getColumn(1).setResizable(false);
    }
    // A preferred width of 1000 against 20 gives nearly all spare width to the file-name column.
    tblSimulatorLogFiles.getColumnModel().getColumn(0).setPreferredWidth(1000);
    tblSimulatorLogFiles.getColumnModel().getColumn(1).setPreferredWidth(20);

    btnRunSimulator.setText("Start Simulator");
    btnRunSimulator.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnRunSimulatorActionPerformed(evt);
      }
    });

    btnRunSimulatorValidator.setText("Validate Request");
    btnRunSimulatorValidator.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnRunSimulatorValidatorActionPerformed(evt);
      }
    });

    // The DecimalFormat pattern 0 shows the port as a plain integer with no grouping or decimals,
    // for example 8080 rather than 8,080.
    txtListenPortNo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
    txtListenPortNo.setHorizontalAlignment(SwingConstants.RIGHT);
    txtListenPortNo.setToolTipText("Port number on which the simulator should listen");
    // Pressing Enter in the port field reruns onChanges, which repeats the port-in-use check in
    // isFieldsWarning.
    txtListenPortNo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        txtListenPortNoActionPerformed(evt);
      }
    });

    jLabel12.setText("Listen Port No.:");

    jLabel11.setText("Listen IP Address:");

    txtListenIPAddress.setToolTipText("Address of the interface on which to listen (use \u201c0.0.0.0\u201d to listen promiscuously)");

    GroupLayout listenEndPointPanelLayout = new GroupLayout(listenEndPointPanel);
    listenEndPointPanel.setLayout(listenEndPointPanelLayout);
    listenEndPointPanelLayout.setHorizontalGroup(
        listenEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(listenEndPointPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel11)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtListenIPAddress, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel12)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtListenPortNo, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );
    listenEndPointPanelLayout.setVerticalGroup(
        listenEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(listenEndPointPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listenEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtListenIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(jLabel12)
                    .addComponent(txtListenPortNo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
    );

    jLabel7.setText("Validation Results:");

    lblSimulatorValidationResults.setToolTipText("Path to the test results log file. Click the hotlink to view in a browser");
    // The results label works as a link. A click opens the latest report, and entering or leaving
    // it switches between the hand cursor and the default cursor.
    lblSimulatorValidationResults.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        lblSimulatorValidationResultsMouseClicked(evt);
      }

      @Override
      public void mouseEntered(MouseEvent evt) {
        lblSimulatorValidationResultsMouseEntered(evt);
      }

      @Override
      public void mouseExited(MouseEvent evt) {
        lblSimulatorValidationResultsMouseExited(evt);
      }
    });

    jLabel13.setText("Request Message");

    btnSimulatorClearLogFolder.setText("Clear Log Folder");
    btnSimulatorClearLogFolder.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnSimulatorClearLogFolderActionPerformed(evt);
      }
    });

    jLabel17.setText("Bus. Ack URL:");

    txtInfAckURL.setToolTipText("URL to which simulator will send ITK Infrastructure Acknowledgements");
    txtInfAckURL.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        txtInfAckURLActionPerformed(evt);
      }
    });

    txtBusAckURL.setToolTipText("URL to which simulator will send ITK Business Acknowledgements");
    txtBusAckURL.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        txtBusAckURLActionPerformed(evt);
      }
    });

    jLabel16.setText("Inf. Ack URL:");

    GroupLayout AcknowledgemenPanelLayout = new GroupLayout(AcknowledgemenPanel);
    AcknowledgemenPanel.setLayout(AcknowledgemenPanelLayout);
    AcknowledgemenPanelLayout.setHorizontalGroup(
        AcknowledgemenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AcknowledgemenPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel16)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtInfAckURL)
                .addGap(18, 18, 18)
                .addComponent(jLabel17)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtBusAckURL, GroupLayout.PREFERRED_SIZE, 266, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );
    AcknowledgemenPanelLayout.setVerticalGroup(
        AcknowledgemenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AcknowledgemenPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(AcknowledgemenPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtBusAckURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtInfAckURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16)
                    .addComponent(jLabel17))
                .addContainerGap())
    );

    GroupLayout simulatorPanelLayout = new GroupLayout(simulatorPanel);
    simulatorPanel.setLayout(simulatorPanelLayout);
    simulatorPanelLayout.setHorizontalGroup(
        simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(simulatorPanelLayout.createSequentialGroup()
                .addComponent(listenEndPointPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(AcknowledgemenPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(90, 90, 90))
            .addGroup(simulatorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, simulatorPanelLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addGap(14, 14, 14)
                        .addComponent(lblSimulatorValidationResults, GroupLayout.PREFERRED_SIZE, 718, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnSimulatorClearLogFolder)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRunSimulatorValidator)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRunSimulator))
                    .addComponent(simulatorMessageContentScrollPane)
                    .addComponent(simulatorLogFilesScrollPane)
                    .addGroup(simulatorPanelLayout.createSequentialGroup()
                        .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
    );
    simulatorPanelLayout.setVerticalGroup(
        simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(simulatorPanelLayout.createSequentialGroup()
                .addGroup(simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(listenEndPointPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(AcknowledgemenPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(simulatorLogFilesScrollPane, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jLabel13)
                .addGap(2, 2, 2)
                .addComponent(simulatorMessageContentScrollPane, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnRunSimulator)
                        .addComponent(btnRunSimulatorValidator)
                        .addComponent(btnSimulatorClearLogFolder))
                    .addGroup(GroupLayout.Alignment.TRAILING, simulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblSimulatorValidationResults, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7)))
                .addContainerGap())
    );

    // The Simulator and Transmitter tabs hold the two sides that the Mode enum distinguishes.
    singleRunTabbedPane.addTab("Simulator", simulatorPanel);

    lstTransmitterMessageContent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    transmitterMessageContentScrollPane.setViewportView(lstTransmitterMessageContent);

    tblTransmitterLogFiles.setModel(new DefaultTableModel(
        new Object[][]{
        },
        new String[]{
            "Log File Name", "Update Date"
        }
    ) {
      Class[] types = new Class[]{
          String.class, Long.class
      };
      boolean[] canEdit = new boolean[]{
          false, false
      };

      @Override
      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    tblTransmitterLogFiles.getTableHeader().setReorderingAllowed(false);
    // Key releases in each file table go to that table's own handleKeyReleased through the
    // KeyReleased handler methods.
    tblTransmitterLogFiles.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        tblTransmitterLogFilesKeyReleased(evt);
      }
    });
    transmitterLogFilesScrollPane.setViewportView(tblTransmitterLogFiles);
    if (tblTransmitterLogFiles.getColumnModel().getColumnCount() > 0) {
      tblTransmitterLogFiles.getColumnModel().getColumn(0).setResizable(false);
      tblTransmitterLogFiles.getColumnModel().getColumn(1).setResizable(false);
    }
    tblTransmitterLogFiles.getColumnModel().getColumn(0).setPreferredWidth(1000);
    tblTransmitterLogFiles.getColumnModel().getColumn(1).setPreferredWidth(20);

    btnRunTransmitterValidator.setText("Validate Response");
    btnRunTransmitterValidator.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnRunTransmitterValidatorActionPerformed(evt);
      }
    });

    btnRunTransmitter.setText("Run Transmitter");
    btnRunTransmitter.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnRunTransmitterActionPerformed(evt);
      }
    });

    jLabel10.setText("Validation Results:");

    lblTransmitterValidationResults.setToolTipText("Path to the test results log file. Click the hotlink to view in a browser");
    lblTransmitterValidationResults.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        lblTransmitterValidationResultsMouseClicked(evt);
      }

      @Override
      public void mouseEntered(MouseEvent evt) {
        lblTransmitterValidationResultsMouseEntered(evt);
      }

      @Override
      public void mouseExited(MouseEvent evt) {
        lblTransmitterValidationResultsMouseExited(evt);
      }
    });

    txtSendToURL.setToolTipText("Fully qualified endpoint to which the message will be sent. Replaces any instances of __SENDTO__ subttitution tag in message.");

    txtFaultToURL.setToolTipText("Fully qualified endpoint to whichasynchronous message request fault should be sent. Replaces any instances of __FAULTTO__ subttitution tag in message. (Only required for aynchronous requests.)");

    txtReplyToURL.setToolTipText("Fully qualified endpoint to which an asynchronous message response should be sent.  Replaces any instances of __REPLYTO__ subttitution tag in message. (Only required for aynchronous requests.)");

    lblFaultTo.setText("Fault To URL:");

    lblSendTo.setText("Send To URL:");

    lblReplyTo.setText("Reply To URL:");

    GroupLayout transmitEndPointPanelLayout = new GroupLayout(transmitEndPointPanel);
    transmitEndPointPanel.setLayout(transmitEndPointPanelLayout);
    transmitEndPointPanelLayout.setHorizontalGroup(
        transmitEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transmitEndPointPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblSendTo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtSendToURL, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblReplyTo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtReplyToURL, GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblFaultTo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtFaultToURL, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );
    transmitEndPointPanelLayout.setVerticalGroup(
        transmitEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transmitEndPointPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(transmitEndPointPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtSendToURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblSendTo)
                    .addComponent(txtFaultToURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFaultTo)
                    .addComponent(txtReplyToURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblReplyTo))
                .addContainerGap())
    );

    tblTransmitterSourceFiles.setModel(new DefaultTableModel(
        new Object[][]{

        },
        new String[]{
            "Source File Name", "Update Date"
        }
    ) {
      Class[] types = new Class[]{
          String.class, Long.class
      };
      boolean[] canEdit = new boolean[]{
          false, false
      };

      @Override
      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    tblTransmitterSourceFiles.getTableHeader().setReorderingAllowed(false);
    tblTransmitterSourceFiles.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        tblTransmitterSourceFilesKeyReleased(evt);
      }
    });
    transmitterSourceFilesScrollPane.setViewportView(tblTransmitterSourceFiles);
    if (tblTransmitterSourceFiles.getColumnModel().getColumnCount() > 0) {
      tblTransmitterSourceFiles.getColumnModel().getColumn(0).setResizable(false);
      tblTransmitterSourceFiles.getColumnModel().getColumn(1).setResizable(false);
    }
    tblTransmitterSourceFiles.getColumnModel().getColumn(0).setPreferredWidth(1000);
    tblTransmitterSourceFiles.getColumnModel().getColumn(1).setPreferredWidth(20);

    jLabel15.setText("Response Message");

    btnTransmitterClearLogFolder.setText("Clear Log Folder");
    // Each clear button calls deleteFolderContentsOnOk on its table. onChanges enables it only
    // while that table lists at least one file.
    btnTransmitterClearLogFolder.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnTransmitterClearLogFolderActionPerformed(evt);
      }
    });

    btnTransmitterClearSourceFolder.setText("Clear Source Folder");
    btnTransmitterClearSourceFolder.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        btnTransmitterClearSourceFolderActionPerformed(evt);
      }
    });

    GroupLayout transmitterPanelLayout = new GroupLayout(transmitterPanel);
    transmitterPanel.setLayout(transmitterPanelLayout);
    transmitterPanelLayout.setHorizontalGroup(
        transmitterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transmitterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(transmitterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(transmitterMessageContentScrollPane, GroupLayout.DEFAULT_SIZE, 1100, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, transmitterPanelLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addGap(14, 14, 14)
                        .addComponent(lblTransmitterValidationResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnTransmitterClearSourceFolder)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnTransmitterClearLogFolder)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRunTransmitterValidator)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRunTransmitter, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                    .addComponent(transmitEndPointPanel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(transmitterSourceFilesScrollPane)
                    .addComponent(transmitterLogFilesScrollPane)
                    .addGroup(transmitterPanelLayout.createSequentialGroup()
                        .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
    );
    transmitterPanelLayout.setVerticalGroup(
        transmitterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transmitterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transmitEndPointPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(transmitterSourceFilesScrollPane, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(transmitterLogFilesScrollPane, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jLabel15)
                .addGap(2, 2, 2)
                .addComponent(transmitterMessageContentScrollPane, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addGap(15, 15, 15)
                .addGroup(transmitterPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel10)
                    .addComponent(lblTransmitterValidationResults, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .addGroup(transmitterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnRunTransmitterValidator)
                        .addComponent(btnRunTransmitter)
                        .addComponent(btnTransmitterClearLogFolder)
                        .addComponent(btnTransmitterClearSourceFolder)))
                .addGap(12, 12, 12))
    );

    singleRunTabbedPane.addTab("Transmitter", transmitterPanel);

    // The panel stacks the top panel above the tabbed pane. Only the tabbed pane stretches
    // horizontally to the panel width.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(singleRunTabbedPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(singleRunTabbedPane)
                .addContainerGap())
    );

  }// </editor-fold>                        

  /**
   * Handle domain dropdown change
   */
  private void onDomainChange() {
    // The wait cursor covers the whole reload. The IOException catch does not return, so
    // restoreCursor at the end still runs after a logged failure.
    getFrame().waitCursor();
    // With nothing selected the domain is looked up by an empty label.
    String domainText = comboDomain.getSelectedItem() == null ? "" : comboDomain.getSelectedItem().toString();
    Domain domain = Domain.getDomainFromLabel(domainText);
    String propsFileName = null;
    try {
      // Each transport reads its properties from a different place and lists logs with a different
      // suffix: .log files for web services and .message files for Spine.
      switch (getTransport()) {
        case WEB_SERVICES:
          // The web-services file path is derived by the domain from the TKW root. The same file
          // name is shown on both properties labels.
          propsFileName = domain.derivePropsfileName(getTKWROOT());
          if(!Util.readPropertiesFile(propsFileName, tkwProperties.get(Mode.SIMULATOR))){
            // On a failed read the simulator properties are cleared and both labels get an empty
            // name, which isFieldsValid then reports. The transmitter entry is not touched on this
            // path.
            tkwProperties.get(Mode.SIMULATOR).clear();
            propsFileName = "";
          }else {
            // From here both modes hold the same TKWProperties object, until Spine gives the
            // transmitter its own again.
            tkwProperties.put(Mode.TRANSMITTER, tkwProperties.get(Mode.SIMULATOR));
          }
          lblPropertiesFileTransmitter.setText(normaliseFileName(propsFileName));
          lblPropertiesFileSimulator.setText(normaliseFileName(propsFileName));
          // Web services keep separate folders: simulator requests are saved to one folder and
          // transmitter messages are sent from another, both read from the same properties after a
          // successful read.
          lblSimulatorSavedMessages.setText(tkwProperties.get(Mode.SIMULATOR).getSimulatorSavedMessagesFolder());
          lblTransmitterSentMessages.setText(tkwProperties.get(Mode.TRANSMITTER).getTransmitterSentMessagesFolder());
          getSimulatorLogFilesTable().setFileSuffix(".log");
          getSimulatorLogFilesTable().updateTable(tkwProperties.get(Mode.SIMULATOR).getSimulatorSavedMessagesFolder());
          getTransmitterLogFilesTable().setFileSuffix(".log");
          getTransmitterLogFilesTable().updateTable(tkwProperties.get(Mode.TRANSMITTER).getTransmitterSentMessagesFolder());
          break;
        case SPINE:
          TKWAutotestProperties tkwatmProperties = getFrame().getAutotestProperties();
          // Giving the transmitter a fresh object ends any sharing set up by the web-services
          // branch. The simulator keeps its existing object and the host file is read into it.
          tkwProperties.put(Mode.TRANSMITTER, new TKWProperties());
          // SpineTools properties come from the ITKTrunk properties files
          propsFileName = getAutotestHome() + tkwatmProperties.getITKTrunkHostPropertiesFile();
          // The client file is read only after the host file succeeds. After either failure the
          // matching label keeps the text it had before.
          if (Util.readPropertiesFile(propsFileName, tkwProperties.get(Mode.SIMULATOR))) {
            lblPropertiesFileSimulator.setText(normaliseFileName(propsFileName));
            propsFileName = getAutotestHome() + tkwatmProperties.getITKTrunkClientPropertiesFile();
            if (Util.readPropertiesFile(propsFileName, tkwProperties.get(Mode.TRANSMITTER))) {
              lblPropertiesFileTransmitter.setText(normaliseFileName(propsFileName));
            }
          }
          // Under Spine each side lists its logs from its own distribution-handler saved
          // directory, not from the web-service saved or sent folders.
          lblSimulatorSavedMessages.setText(tkwProperties.get(Mode.SIMULATOR).getDefaultDistributionHandlerFileSavedDirectory());
          lblTransmitterSentMessages.setText(tkwProperties.get(Mode.TRANSMITTER).getDefaultDistributionHandlerFileSavedDirectory());
          getSimulatorLogFilesTable().setFileSuffix(".message");
          getSimulatorLogFilesTable().updateTable(tkwProperties.get(Mode.SIMULATOR).getDefaultDistributionHandlerFileSavedDirectory());
          getTransmitterLogFilesTable().setFileSuffix(".message");
          getTransmitterLogFilesTable().updateTable(tkwProperties.get(Mode.TRANSMITTER).getDefaultDistributionHandlerFileSavedDirectory());
          break;
        default:
          // intentionally empty
      }
    } catch (IOException ex) {
      // The failure is logged as SEVERE with the exception message only. Execution then continues
      // with the source table and cursor restore below.
      TKWLogger.getLogger().log(Level.SEVERE, "Error getting canonical path", ex.getMessage());
    }
    // Whichever branch ran, the source messages come from the transmitter properties. After a
    // successful web-services read that is the same object the simulator uses.
    lblTransmitterSourceMessages.setText(tkwProperties.get(Mode.TRANSMITTER).getTransmitterSourceFolder());
    getTransmitterSourceTable().updateTable(tkwProperties.get(Mode.TRANSMITTER).getTransmitterSourceFolder());
    // Selections are reset in all three tables because their rows may now come from different
    // folders.
    for (DNDFileTable table : getDNDTables()) {
      table.resetTableSelection();
    }
    getFrame().restoreCursor();
  }

  // Returns a new array on each call, in the order simulator logs, transmitter logs, sources.
  // refresh and onDomainChange loop over it.
  private DNDFileTable[] getDNDTables(){
    return new DNDFileTable[]{
        getSimulatorLogFilesTable(),
        getTransmitterLogFilesTable(),
        getTransmitterSourceTable()
    };
  }

  // The cast relies on initComponents creating this table as a LogFilesTable subtype, and it fails
  // at runtime otherwise.
  private LogFilesTable getSimulatorLogFilesTable(){
    return (LogFilesTable)tblSimulatorLogFiles;
  }

  private LogFilesTable getTransmitterLogFilesTable(){
    return (LogFilesTable)tblTransmitterLogFiles;
  }

  // The cast relies on initComponents creating the source table as a DNDFileTable.
  private DNDFileTable getTransmitterSourceTable(){
    return (DNDFileTable)tblTransmitterSourceFiles;
  }

  private void txtListenPortNoActionPerformed(ActionEvent evt) {                                                
    onChanges();
  }

  // One button both starts and stops the simulator. A press with the flag false starts a worker,
  // and the next press cancels that same worker.
  private void btnRunSimulatorActionPerformed(ActionEvent evt) {

    simulatorRunState = !simulatorRunState;
    btnRunSimulator.setText((simulatorRunState ? "Stop" : "Start") + " Simulator");
    if (simulatorRunState) {
      // The command line points TKW in simulator mode at a temporary properties file built by
      // modifySimulatorPropsFileEndPoint from the current listen address, port and acknowledgement
      // fields.
      String commandLine = TKWSwingWorker.buildCommandLine(getTKWPath(), TKW_MODE.SIMULATOR, modifySimulatorPropsFileEndPoint(txtListenIPAddress.getText(), txtListenPortNo.getText(), txtInfAckURL.getText(), txtBusAckURL.getText()));
      // The worker receives simulatorRunTimer, so handleSimulatorRunTimer is the one that
      // finalises this run.
      simulatorWorker = new SimulatorSwingWorker(getAppName(), simulatorRunTimer, commandLine, getConfigPanel().isCloseProgress(), getRootPane());
      simulatorWorker.execute();
    } else {
      // Stopping uses the worker stored by the previous start. cancel(true) lets SwingWorker
      // interrupt the running task.
      simulatorWorker.cancel(true);
    }
  }

  private void btnRunSimulatorValidatorActionPerformed(ActionEvent evt) {                                                             
    runValidator(tblSimulatorLogFiles, simulatorValidatorRunTimer, btnRunSimulatorValidator);
  }

  private void lblSimulatorValidationResultsMouseClicked(MouseEvent evt) {
    browseLatestValidationReport();
  }

  private void lblSimulatorValidationResultsMouseEntered(MouseEvent evt) {
    lblSimulatorValidationResults.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  private void lblSimulatorValidationResultsMouseExited(MouseEvent evt) {
    lblSimulatorValidationResults.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  // Unlike the simulator, each press starts a new one-shot transmit run. The temporary properties
  // file carries the Send To, Reply To and Fault To fields.
  private void btnRunTransmitterActionPerformed(ActionEvent evt) {
    String propsFile = modifyTransmitterPropsFileEndPoints(txtSendToURL.getText(), txtReplyToURL.getText(), txtFaultToURL.getText());
    String commandLine = TKWSwingWorker.buildCommandLine(getTKWPath(), TKW_MODE.TRANSMIT, propsFile);
    // The button stays disabled until handleTransmitterRunTimer sees the worker done or cancelled,
    // so only one transmit runs at a time from this button.
    btnRunTransmitter.setEnabled(false);
    transmitterWorker = new SimulatorSwingWorker(getAppName(), transmitterRunTimer, commandLine, getConfigPanel().isCloseProgress(), getRootPane());
    transmitterWorker.execute();
  }

  private void btnRunTransmitterValidatorActionPerformed(ActionEvent evt) {                                                                 
    runValidator(tblTransmitterLogFiles, transmitterValidatorRunTimer, btnRunTransmitterValidator);
  }

  // Does nothing when no row is selected. Otherwise it records a baseline report, builds a
  // temporary validator properties file with its own messages folder, and shows the chosen log on
  // that side's table with that folder. It then starts TKW in validate mode on a worker polled by
  // the timer passed in.
  private void runValidator(JTable table, Timer timer, JButton btnValidate){
    int row = table.getSelectedRow();
    if (row != -1) {
      // mode is the side being started, for this method and modifyValidatorPropsFileSourceFolder.
      // finaliseValidatorRun takes its side from the results link, so each run keeps its own.
      mode = btnValidate == btnRunSimulatorValidator ? Mode.SIMULATOR : Mode.TRANSMITTER;
      // The baseline lets finaliseValidatorRun tell a report written by this run from one that
      // already existed. A null baseline is treated there as no earlier report.
      baselineValidatorReport.put(mode, Util.getLatestFile(tkwProperties.get(mode).getValidatorReportsFolder()));
      // Column 0 of the selected view row is the file name, since column reordering is disabled in
      // initComponents.
      String logFileName = table.getValueAt(row, 0).toString();
      // handleValidatorRunTimer re-enables this button when the worker finishes, which prevents a
      // second run on the same side meanwhile.
      btnValidate.setEnabled(false);
      // Must come after mode is set, because modifyValidatorPropsFileSourceFolder picks its
      // properties through the mode field.
      String newPropsFile = modifyValidatorPropsFileSourceFolder();
      TKWProperties newProps = new TKWProperties();
      // The temporary file is read back to learn the messages folder it names. That path is stored
      // per side, so finaliseValidatorRun empties the right folder.
      Util.readPropertiesFile(newPropsFile, newProps);
      tempValidationSource.put(mode, newProps.getValidatorMessagesFolder());
      File logFile = null;
      TKW_MODE validateMode = null;
      switch (getTransport()) {
        case WEB_SERVICES:
          // Under web services the log folder depends on the side, and the file name is joined
          // with a slash. For example, folder logs/sim and file a.log give logs/sim/a.log.
          logFile = new File((mode == Mode.SIMULATOR ? tkwProperties.get(mode).getSimulatorSavedMessagesFolder() : tkwProperties.get(mode).getTransmitterSentMessagesFolder())+ "/" + logFileName);
          validateMode = TKW_MODE.VALIDATE;
          break;
        case SPINE:
          // Under Spine both sides use their own distribution-handler saved directory, with the
          // same slash join.
          logFile = new File(tkwProperties.get(mode).getDefaultDistributionHandlerFileSavedDirectory() + "/" + logFileName);
          validateMode = TKW_MODE.VALIDATE;
          break;
        // For any other transport logFile and validateMode stay null.
        default:
          // intentionally empty
      }
      if(mode == Mode.SIMULATOR){
        getSimulatorLogFilesTable().displayLog(logFile, tempValidationSource.get(mode));
      }else{
        getTransmitterLogFilesTable().displayLog(logFile, tempValidationSource.get(mode));
      }

      String commandLine = TKWSwingWorker.buildCommandLine(getTKWPath(), validateMode, newPropsFile);
      // The validator also runs on a SimulatorSwingWorker. Only the timer passed in decides which
      // handler polls it.
      SimulatorSwingWorker validatorWorker = new SimulatorSwingWorker(getAppName(), timer, commandLine, getConfigPanel().isCloseProgress(), getRootPane());
      validatorWorker.execute();
      // The worker is stored per side because that side's timer handler and isOKtoExit read it
      // from the field.
      if (mode == Mode.SIMULATOR) {
        simulatorValidatorWorker = validatorWorker;
      } else {
        transmitterValidatorWorker = validatorWorker;
      }
    }
  }

  /**
   * Current validator mode
   */
  private Mode mode;

  // Calls each table's no-argument updateTable. handleTransmitterRunTimer uses it after a transmit
  // run.
  public void refresh() {
    for (DNDFileTable table : getDNDTables()) {
      table.updateTable();
    }

  }

  private void lblTransmitterValidationResultsMouseClicked(MouseEvent evt) {
    browseLatestValidationReport();
  }

  private void lblTransmitterValidationResultsMouseEntered(MouseEvent evt) {
    lblTransmitterValidationResults.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  private void lblTransmitterValidationResultsMouseExited(MouseEvent evt) {
    lblTransmitterValidationResults.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  // Enabled by onChanges only while the simulator log table lists at least one file.
  private void btnSimulatorClearLogFolderActionPerformed(ActionEvent evt) {
    getSimulatorLogFilesTable().deleteFolderContentsOnOk();
  }

  private void btnTransmitterClearLogFolderActionPerformed(ActionEvent evt) {
    getTransmitterLogFilesTable().deleteFolderContentsOnOk();
  }

  // Delegates key handling to the table's own handleKeyReleased.
  private void tblTransmitterLogFilesKeyReleased(KeyEvent evt) {
    getTransmitterLogFilesTable().handleKeyReleased(evt);
  }

  private void tblTransmitterSourceFilesKeyReleased(KeyEvent evt) {
    getTransmitterSourceTable().handleKeyReleased(evt);
  }

  private void btnTransmitterClearSourceFolderActionPerformed(ActionEvent evt) {
    getTransmitterSourceTable().deleteFolderContentsOnOk();
  }

  private void tblSimulatorLogFilesKeyReleased(KeyEvent evt) {
    getSimulatorLogFilesTable().handleKeyReleased(evt);
  }

  private void txtInfAckURLActionPerformed(ActionEvent evt) {
    onChanges();
  }

  private void txtBusAckURLActionPerformed(ActionEvent evt) {
    onChanges();
  }

  // onTransportChange also reloads the domain and reruns onChanges itself, so no further calls are
  // needed here.
  private void comboTransportActionPerformed(ActionEvent evt) {
    onTransportChange();
  }

  // onDomainChange must run first, so that onChanges checks the newly loaded folders and
  // properties.
  private void comboDomainActionPerformed(ActionEvent evt) {
    onDomainChange();
    onChanges();
  }

  // Only a double click acts. The editor receives the label text as its only argument, so an empty
  // label passes an empty path.
  private void lblPropertiesFileSimulatorMouseClicked(MouseEvent evt) {
    if (evt.getClickCount() == 2) {
      String[] args = new String[]{lblPropertiesFileSimulator.getText()};
      TKWPropertiesEditorFrame.main(args);
    }
  }

  private void lblPropertiesFileTransmitterMouseClicked(MouseEvent evt) {
    if (evt.getClickCount() == 2) {
      String[] args = new String[]{lblPropertiesFileTransmitter.getText()};
      TKWPropertiesEditorFrame.main(args);
    }
  }

  /**
   * Handle transport dropdown change - sets values of read only URL fields where appropriate
   */
  private void onTransportChange() {
    // The wait cursor covers the field switching and the domain reload that follows.
    getFrame().waitCursor();
    // disable URL fields if not sending to single address - otherwise turn on
    JTextField[] tfs = new JTextField[]{txtReplyToURL, txtFaultToURL, txtBusAckURL};
    // The switch body runs only when a transport is selected and differs from the last one
    // handled, so switching back and forth is what triggers remembering and restoring.
    if (getTransport() != null && getTransport() != previousTransport) {
      switch (getTransport()) {
        case WEB_SERVICES:
          comboDomain.setEnabled(true);
          txtFaultToURL.setVisible(true);
          lblFaultTo.setVisible(true);
          // Restore control values
          valueStore.restoreValues(tfs, getAutotestProperties(), getControls());
          break;
        case SPINE:
          // Spine always uses the Correspondence domain. Selecting it fires the domain listener
          // before the combo is disabled.
          comboDomain.setSelectedItem("Correspondence");
          // The web-service values of the three fields are saved before setSpineToolsSettings
          // overwrites them. The WEB_SERVICES case restores them when the user switches back.
          valueStore.rememberValues(tfs);
          setSpineToolsSettings();
          comboDomain.setEnabled(false);
          txtFaultToURL.setVisible(false);
          lblFaultTo.setVisible(false);
          break;
        default:
          TKWLogger.getLogger().warning("Unrecognised Transport Type");
          break;
      }
      // Reply To, Fault To and Bus. Ack are editable only outside Spine, because under Spine their
      // text comes from setSpineToolsSettings.
      boolean enableAddress = getTransport() != Transport.SPINE;
      for (JTextField tf : tfs) {
        tf.setEnabled(enableAddress);
      }
      previousTransport = getTransport();
    }
    // This is called again outside the change check, so the Spine URLs are rebuilt even when the
    // transport did not change. It reads the transmitter properties as they stand before
    // onDomainChange below reloads them.
    if (getTransport() == Transport.SPINE) {
      setSpineToolsSettings();
    }
    onDomainChange();
    onChanges();
    getFrame().restoreCursor();
  }

  /**
   * Sets SpineTools-specific URLs from the transmitter properties
   */
  private void setSpineToolsSettings() {
    String sourceURL = "spine://"
        + tkwProperties.get(Mode.TRANSMITTER).getProperty("tks.spinetools.sds.mypartykey")
        + "/"
        + tkwProperties.get(Mode.TRANSMITTER).getProperty("tks.spinetools.sds.myasid");
    txtReplyToURL.setText(sourceURL);
    txtFaultToURL.setText(sourceURL);
    // Under Spine the business-ack field holds a fixed note rather than a URL.
    txtBusAckURL.setText("As per Inf. Ack.");
  }

  // Both results links share this method, so either link opens the single latest report, whichever
  // side produced it.
  private void browseLatestValidationReport(){
    // Nothing opens before a validation run has produced a report.
    if (latestValidationReport == null) {
      return;
    }
    // The Desktop browse action is used when supported. Backslashes are turned into forward
    // slashes before parsing, so C:\r\v.html becomes C:/r/v.html.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        URI uri = new URI(latestValidationReport.replace('\\', '/'));
        Desktop.getDesktop().browse(uri);

      } catch (IOException e) {
        // Both kinds of failure are only logged as warnings, and nothing is shown to the user.
        TKWLogger.getLogger().log(Level.WARNING, "IOException:" + e.getMessage(), e);
      } catch (URISyntaxException e) {
        TKWLogger.getLogger().log(Level.WARNING, "URISyntaxException: " + e.getMessage(), e);
      }
    } else {
      // When the Desktop API cannot browse, the same path is handed to BareBonesBrowserLaunch
      // instead.
      BareBonesBrowserLaunch.openURL(latestValidationReport.replace('\\', '/'));
    }
  }

  // Called by handleSimulatorRunTimer once the simulator worker has ended.
  private void finaliseSimulatorRun() {
    // updateTable relists the simulator log folder and returns a file that is displayed when it is
    // not null.
    File latestFile = getSimulatorLogFilesTable().updateTable();
    if(latestFile != null){
      getSimulatorLogFilesTable().displayLog(latestFile);
    }
    // The run has written new logs, so the buttons follow them.
    onChanges();
  }

  // Called from handleValidatorRunTimer with the side's results label. It empties that side's
  // temporary messages folder and publishes a report only if one is new.
  private void finaliseValidatorRun(JLabel resultsLink) {
    // The side is taken from the label rather than the mode field, so a run that ends after the
    // other side started still uses its own folders.
    Mode runMode = resultsLink == lblSimulatorValidationResults ? Mode.SIMULATOR : Mode.TRANSMITTER;
    // Get name of latest validation report
    File latestValidatorFile = Util.getLatestFile(tkwProperties.get(runMode).getValidatorReportsFolder(), true, new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        String lc = name.toLowerCase();
        return lc.startsWith("validation_report") && lc.endsWith(".html");
      }
    });
    // Each file in the temporary messages folder is deleted, ignoring the delete results. The
    // folder itself is left in place.
    File tempValidationFolder = new File(tempValidationSource.get(runMode));
    for (File message : tempValidationFolder.listFiles()) {
      message.delete();
    }
    // a new report exists if there was none before or it differs from the earlier one
    if (latestValidatorFile != null && (baselineValidatorReport.get(runMode) == null
        || !latestValidatorFile.getAbsolutePath().equals(baselineValidatorReport.get(runMode).getAbsolutePath()))) {
      // The path is stored for browsing and shown underlined in the side's label through simple
      // HTML. When there is no new report, both the field and the label stay as they were.
      latestValidationReport = latestValidatorFile.getAbsolutePath();
      resultsLink.setText("<html><u>" + latestValidationReport + "</u></html>");
    }
  }

  /**
   * Returns a temporary simulator properties file with the correct endpoint information
   *
   * @return filename
   */
  private String modifySimulatorPropsFileEndPoint(final String listenPortIPAddress, final String listenPortNo, final String infAckURL, final String busAckURL) {
    // The anonymous TempPropsFileCreator starts from the simulator properties. Its doTransforms
    // edits tempProps, and the name returned by createPropsFile goes on to the command line.
    return new TempPropsFileCreator(tkwProperties.get(Mode.SIMULATOR)) {
      @Override
      protected void doTransforms() {
        // Web services set the listen address, port and both ack URLs directly. Spine sets the
        // SpineTools listen endpoint plus a temporary resolver file built from the Inf. Ack URL,
        // and does not use the business-ack text.
        if (getTransport() == Transport.WEB_SERVICES) {
          tempProps.setListenIPAddress(listenPortIPAddress);
          tempProps.setListenPortNo(listenPortNo);
          tempProps.setSimulatorInfAckURL(infAckURL);
          tempProps.setSimulatorBusAckURL(busAckURL);
        } else { // Spine
          tempProps.setSpineToolsListenIPAddress(listenPortIPAddress);
          tempProps.setSpineToolsListenPortNo(listenPortNo);
          String resolverPath = createTemporaryResolverFile(infAckURL);
          tempProps.setResolver(resolverPath);
        }
      }
    }.createPropsFile();
  }

  /**
   * Returns a temporary validator properties file with a temporary messages folder
   *
   * @return filename
   */
  private String modifyValidatorPropsFileSourceFolder() {
    // Reads the mode field, so runValidator must set it before calling this method.
    return new TempPropsFileCreator(tkwProperties.get(mode)) {
      @Override
      protected void doTransforms() {
        try {
          // Each run gets a new temporary directory as its messages folder, written with forward
          // slashes. deleteOnExit can only remove it at JVM exit if it is empty by then.
          File d = Util.createTempDirectory();
          d.deleteOnExit();
          tempProps.setValidatorMessagesFolder(d.getPath().replace('\\', '/'));
        } catch (IOException ex) {
          // If the directory cannot be created, only a warning is logged and the messages-folder
          // setter is skipped.
          TKWLogger.getLogger().log(Level.WARNING, "Error creating temporary folder");
        }
      }
    }.createPropsFile();
  }

  /**
   * Returns a temporary transmitter properties file with correct endpoint information
   *
   * @return filename
   */
  private String modifyTransmitterPropsFileEndPoints(final String toURL, final String replyToURL, final String faultToURL) {
    // The transmitter's temporary file starts from the transmitter properties.
    return new TempPropsFileCreator(tkwProperties.get(Mode.TRANSMITTER)) {
      @Override
      protected void doTransforms() {
        // Web services write the Send To URL directly. Spine instead writes a temporary resolver
        // file built from it.
        if (getTransport() == Transport.WEB_SERVICES) {
          tempProps.setToURL(toURL);
        } else { // Spine
          String resolverPath = createTemporaryResolverFile(toURL);
          tempProps.setResolver(resolverPath);
        }
        tempProps.setReplyToURL(replyToURL.isEmpty() ? "NOT_SET" : replyToURL);
        tempProps.setFaultToURL(faultToURL.isEmpty() ? "NOT_SET" : faultToURL);
      }
    }.createPropsFile();
  }

  /**
   * Change isFieldsWarning check
   *
   * @return true if warning
   */
  @Override
  public boolean isFieldsWarning() {
    boolean isWarning = super.isFieldsWarning();
    // isPortWarning and listenPort are inherited fields shared with listenPortCheck. The flag is
    // cleared on each call, so only the current check can raise it.
    isPortWarning = false;
    // The port is checked only when no simulator worker is running. This keeps the port held by
    // this panel's own simulator from being reported as taken.
    if (simulatorWorker == null || simulatorWorker.isDone() || simulatorWorker.isCancelled()) {
      try {
        // A port that is not a number leaves listenPort at its previous value, and listenPortCheck
        // tests that value.
        listenPort = Integer.parseInt(txtListenPortNo.getText());
      } catch (NumberFormatException e) {
        // isn't a number so better luck when saved
      }
      listenPortCheck();
    }
    if (isPortWarning) {
      // The warning text is shown only while this tab is selected, but the returned flag counts
      // either way.
      if (getSelectedTab() != null && getSelectedTab() == this) {
        getStatusBar().setStatusWarning("Single Run Simulator Listen Port (" + listenPort + ") is already in use by another process");
      }
    }
    return isWarning || isPortWarning;
  }

  /**
   * Handle changes and button enablement
   */
  @Override
  public void onChanges() {
    // The status bar is reset first, so the errors and warnings set below describe only the
    // current state.
    getStatusBar().reset();
    boolean isFieldsValid = isFieldsValid();
    isFieldsWarning();
    // Starting the simulator needs valid fields and a free port. Transmitting needs valid fields
    // and at least one source file.
    btnRunSimulator.setEnabled(isFieldsValid && !isPortWarning);
    // Enablement of each clear button follows the row count of its own table.
    btnRunTransmitter.setEnabled(isFieldsValid && tblTransmitterSourceFiles.getRowCount() > 0);
    btnTransmitterClearLogFolder.setEnabled(tblTransmitterLogFiles.getRowCount() > 0);
    btnSimulatorClearLogFolder.setEnabled(tblSimulatorLogFiles.getRowCount() > 0);
    btnTransmitterClearSourceFolder.setEnabled(tblTransmitterSourceFiles.getRowCount() > 0);
    // The log tables are redisplayed from the folders that match the transport, the same folders
    // onDomainChange used.
    if (getTransport() == Transport.SPINE) {
      getSimulatorLogFilesTable().redisplayTable(tkwProperties.get(Mode.SIMULATOR).getDefaultDistributionHandlerFileSavedDirectory());
      getTransmitterLogFilesTable().redisplayTable(tkwProperties.get(Mode.TRANSMITTER).getDefaultDistributionHandlerFileSavedDirectory());
    } else {
      getSimulatorLogFilesTable().redisplayTable(tkwProperties.get(Mode.SIMULATOR).getSimulatorSavedMessagesFolder());
      getTransmitterLogFilesTable().redisplayTable(tkwProperties.get(Mode.TRANSMITTER).getTransmitterSentMessagesFolder());
    }
    // A validate button is enabled only when its message list holds at least two entries. With one
    // or none it stays disabled.
    btnRunSimulatorValidator.setEnabled(lstSimulatorMessageContent.getModel().getSize() > 1);
    btnRunTransmitterValidator.setEnabled(lstTransmitterMessageContent.getModel().getSize() > 1);
    // The frame is told this tab's validity after all local controls are updated.
    getFrame().onChanges(this, isFieldsValid);
  }

  /**
   * Update dynamic control values
   */
  @Override
  protected void updateControls() {
    // Saved values are pushed into the registered controls before the unread names and selections
    // are read.
    getAutotestProperties().updateRegisteredControls(getControls());
    for (Object o : getAutotestProperties().keySet()) {
      String key = o.toString();
      // For example, the key unread.log.a.log adds a.log, and other keys are ignored. Names are
      // added, not replaced, so entries already in the set remain.
      if (key.startsWith(UNREAD_LOG_PREFIX)) {
        hsUnreadLogFilenames.add(key.replaceAll(UNREAD_LOG_PREFIX, ""));
      }
    }
    // Each log table reselects the file recorded at the last save.
    getSimulatorLogFilesTable().setSelectedFile(getAutotestProperties().getSelectedSimulatorLogFile());
    getTransmitterLogFilesTable().setSelectedFile(getAutotestProperties().getSelectedTransmitterLogFile());
    onChanges();
  }

  /**
   * Update history properties
   */
  @Override
  public void updateHistoryProperties() {
    // Under Spine the reply-to, fault-to and business-ack fields show Spine values, so the
    // remembered web-service values are put back to be saved instead.
    if (getTransport() == Transport.SPINE) {
      valueStore.restoreValues(new JTextField[]{txtReplyToURL, txtFaultToURL, txtBusAckURL}, getAutotestProperties(), getControls());
    }
    // Old unread keys are removed first, so the saved set is exactly the one written below.
    for (Object o : getAutotestProperties().keySet()) {
      String key = o.toString();
      if (key.startsWith(UNREAD_LOG_PREFIX)) {
        getAutotestProperties().remove(key);
      }
    }
    // A name is saved only if a file of that name exists under the path shown by the simulator
    // saved-messages label or the transmitter sent-messages label. Names of deleted logs drop out.
    for(String key: hsUnreadLogFilenames.toArray(new String[0])){
      if(Util.fileExists(lblSimulatorSavedMessages.getText() + "/" + key) || Util.fileExists(lblTransmitterSentMessages.getText() + "/" + key)){
        getAutotestProperties().put(UNREAD_LOG_PREFIX + key, "");
      }
    }
    // The current table selections are stored, so that updateControls can reselect them next time.
    getAutotestProperties().setSelectedSimulatorLogFile(getSimulatorLogFilesTable().getSelectedFilename());
    getAutotestProperties().setSelectedTransmitterLogFile(getTransmitterLogFilesTable().getSelectedFilename());
  }

  /**
   * Timer for handling simulatorWorker (SwingWorker)
   */
  private void handleSimulatorRunTimer() {
    // SwingWorker.isDone is true after normal completion and after cancellation, so a stopped
    // simulator also reaches finaliseSimulatorRun and its logs are relisted.
    if (simulatorWorker.isDone()) {
      simulatorRunTimer.stop();
      finaliseSimulatorRun();
    } else if (simulatorWorker.isCancelled()) {
      simulatorRunTimer.stop();
    }
  }

  /**
   * Timer handling for a validator worker (SwingWorker)
   */
  private void handleValidatorRunTimer(SwingWorker worker, Timer timer, JButton button, JLabel resultsLink) {
    // A cancelled validator also counts as done here, so its temporary folder is still emptied and
    // the report link is still checked.
    if (worker.isDone()) {
      timer.stop();
      button.setEnabled (true);
      finaliseValidatorRun(resultsLink);
    } else if (worker.isCancelled()) {
      timer.stop();
      button.setEnabled(true);
    }
  }

  // Binds the simulator side's worker, timer, button and link, so that one shared handler serves
  // both sides.
  private void handleSimulatorValidatorRunTimer(){
    handleValidatorRunTimer(simulatorValidatorWorker, simulatorValidatorRunTimer, btnRunSimulatorValidator, lblSimulatorValidationResults);
  }

  private void handleTransmitterValidatorRunTimer(){
    handleValidatorRunTimer(transmitterValidatorWorker, transmitterValidatorRunTimer, btnRunTransmitterValidator, lblTransmitterValidationResults);
  }

  /**
   * Timer for handling transmitterWorker (SwingWorker)
   */
  private void handleTransmitterRunTimer() {
    // The transmit button is re-enabled only here, once the worker has ended either way.
    if (transmitterWorker.isDone() || transmitterWorker.isCancelled()) {
      transmitterRunTimer.stop();
      btnRunTransmitter.setEnabled(true);
      // The run has written new logs, so the tables are relisted and the buttons follow them.
      refresh();
      onChanges();
    }
  }

  /**
   * @return true if not running another program
   */
  @Override
  public boolean isOKtoExit() {
    // All four worker fields are checked in turn. A null entry is a job that was never started and
    // is skipped.
    SwingWorker[] workers = new SwingWorker[]{simulatorWorker, transmitterWorker, simulatorValidatorWorker, transmitterValidatorWorker};
    for (SwingWorker worker : workers) {
      if (worker != null) {
        // For each unfinished worker the user is asked separately. Yes cancels it and moves on. No
        // returns false at once, and workers already cancelled stay cancelled.
        if (!worker.isDone()) {
          if (Util.askYesNoQuestion(getAppName(), "Do you really want to exit " + getAppName() + " while TKW is running?", getRootPane())) {
            worker.cancel(true);
          } else {
            return false;
          }
        }
      }
    }
    return true;
  }

  // Variables declaration - do not modify                     
  private JPanel AcknowledgemenPanel;
  private JButton btnRunSimulator;
  private JButton btnRunSimulatorValidator;
  private JButton btnRunTransmitter;
  private JButton btnRunTransmitterValidator;
  private JButton btnSimulatorClearLogFolder;
  private JButton btnTransmitterClearLogFolder;
  private JButton btnTransmitterClearSourceFolder;
  // Raw combo types. initControls fills them with the selected transport objects and domain
  // labels, and code reads them through toString.
  private JComboBox comboDomain;
  private JComboBox comboTransport;
  private JPanel domainPanel;
  private JPanel foldersPanel;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JLabel jLabel15;
  private JLabel jLabel16;
  private JLabel jLabel17;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel lblFaultTo;
  private JLabel lblPropertiesFileSimulator;
  private JLabel lblPropertiesFileSimulatorLabel;
  private JLabel lblPropertiesFileTransmitter;
  private JLabel lblPropertiesFileTransmitterLabel;
  private JLabel lblReplyTo;
  private JLabel lblSendTo;
  private JLabel lblSimulatorSavedMessages;
  private JLabel lblSimulatorSavedMessagesLabel;
  private JLabel lblSimulatorValidationResults;
  private JLabel lblTransmitterSentMessages;
  private JLabel lblTransmitterSentMessagesLabel;
  private JLabel lblTransmitterSourceLabel;
  private JLabel lblTransmitterSourceMessages;
  private JLabel lblTransmitterValidationResults;
  private JPanel listenEndPointPanel;
  // Message lists handed to the log tables in initControls. onChanges reads their sizes to enable
  // the validate buttons.
  private JList lstSimulatorMessageContent;
  private JList lstTransmitterMessageContent;
  private JScrollPane simulatorLogFilesScrollPane;
  private JScrollPane simulatorMessageContentScrollPane;
  private JPanel simulatorPanel;
  private JTabbedPane singleRunTabbedPane;
  // Declared as JTable but created as the custom table classes that the getter methods cast back.
  private JTable tblSimulatorLogFiles;
  private JTable tblTransmitterLogFiles;
  private JTable tblTransmitterSourceFiles;
  private JPanel topPanel;
  private JPanel transmitEndPointPanel;
  private JScrollPane transmitterLogFilesScrollPane;
  private JScrollPane transmitterMessageContentScrollPane;
  private JPanel transmitterPanel;
  private JScrollPane transmitterSourceFilesScrollPane;
  private JPanel transportPanel;
  private JTextField txtBusAckURL;
  private JTextField txtFaultToURL;
  private JTextField txtInfAckURL;
  private JTextField txtListenIPAddress;
  private JFormattedTextField txtListenPortNo;
  private JTextField txtReplyToURL;
  private JTextField txtSendToURL;
  // End of variables declaration       

}
