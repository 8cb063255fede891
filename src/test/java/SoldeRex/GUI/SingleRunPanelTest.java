/*
 * Drives the Single Run tab of a freshly started SoldeRexFrame through the panel's private fields,
 * read by name, and checks labels, tables, status bar text and button states after each action.
 * Every Swing call goes onto the event thread through run and call, and waitFor polls for results
 * that the panel's SwingWorkers produce in the background. Several tests start the TKW jar, which
 * listens on loopback port 4848. Teardown therefore cancels the panel's four workers, closes the
 * frame and waits until that port stops accepting connections, so the next test's simulator can
 * bind it.
 */
package SoldeRex.GUI;

import static SoldeRex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import SoldeRex.SoldeRexFrame;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Single Run tab, started from SoldeRexFrame on the example, running the TKW stand-in.
 */
class SingleRunPanelTest {

  /**
   * Port the simulator is expected to listen on. The port-in-use test expects "(4848)" in the
   * status text, so this value must match the simulator's configured listen port.
   */
  private static final int PORT = 4848;

  /**
   * Reassigned by startPanel, so tests that close and restart the frame leave these pointing at
   * the newest frame and panel.
   */
  private SoldeRexFrame frame;
  private SingleRunPanel panel;

  @BeforeEach
  void start() throws Exception {
    // The reset comes before the frame starts, so each test begins from the example's files rather
    // than from files an earlier test wrote.
    resetHome();
    startPanel();
  }

  private void startPanel() throws Exception {
    frame = startFrame();
    JTabbedPane tabs = field(frame, "tabbedPane");
    // Index 0 assumes Single Run is the first tab, which the first test checks through the tab
    // titles.
    panel = call(() -> (SingleRunPanel) tabs.getComponentAt(0));
  }

  @AfterEach
  void stop() throws Exception {
    // These are private SwingWorker fields of the panel. A null field means that worker was never
    // started. Cancelling with interrupt stops any TKW run that is still going before the frame
    // closes.
    for (String worker : new String[]{"simulatorWorker", "transmitterWorker", "simulatorValidatorWorker", "transmitterValidatorWorker"}) {
      SwingWorker<?, ?> w = field(panel, worker);
      if (w != null) {
        run(() -> w.cancel(true));
      }
    }
    closeFrame(frame);
    // Waiting here keeps a simulator left running by this test from holding the port when the next
    // test starts its own.
    waitFor("port free", () -> !isListening());
    // This also covers the properties editor opened by the double-click test and frames already
    // closed, so windows do not pile up across tests.
    for (Frame f : Frame.getFrames()) {
      run(f::dispose);
    }
  }

  private static boolean isListening() {
    // A successful connect means something is listening, and the probe socket is closed at once by
    // the try. Any IOException, such as connection refused, counts as free.
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * The cast is unchecked, so the caller's assignment decides the type. A field of another type
   * fails with ClassCastException at the caller.
   */
  private <T> T get(String name) throws Exception {
    return field(panel, name);
  }

  private void type(String field, String text) throws Exception {
    JTextField f = get(field);
    // The field-check tests read the status bar straight after this, so they rely on setText alone
    // making the panel re-run its checks.
    run(() -> f.setText(text));
  }

  private String status() throws Exception {
    return call(() -> frame.getStatusBar().getText());
  }

  private void click(String button) throws Exception {
    JButton b = get(button);
    run(b::doClick);
  }

  /**
   * Each listener is called directly rather than through an event posted to the queue, so the
   * handler has finished when run returns. The count is the click count, for example 2 for a
   * double-click.
   */
  private void mouseClick(String label, int count) throws Exception {
    JLabel l = get(label);
    run(() -> {
      for (MouseListener ml : l.getMouseListeners()) {
        ml.mouseClicked(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, count, false));
      }
    });
  }

  /**
   * Selection listeners fire inside run, so the panel's content list is updated before the next
   * helper reads it.
   */
  private void select(String table, int row) throws Exception {
    JTable t = get(table);
    run(() -> t.setRowSelectionInterval(row, row));
  }

  /**
   * Every element is followed by a newline, including the last. For example, elements "<a.log>"
   * and "</x>" give "<a.log>\n</x>\n".
   */
  private String listText(String list) throws Exception {
    JList<?> l = get(list);
    return call(() -> {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < l.getModel().getSize(); i++) {
        sb.append(l.getModel().getElementAt(i)).append('\n');
      }
      return sb.toString();
    });
  }

  private int rows(String table) throws Exception {
    JTable t = get(table);
    return call(t::getRowCount);
  }

  /** Starts the simulator, runs the transmitter against it and stops the simulator again. */
  private void runSimulatorAndTransmitter() throws Exception {
    // The same button starts and stops the simulator, so the second click at the end of this
    // method stops it.
    click("btnRunSimulator");
    waitFor("simulator listening", SingleRunPanelTest::isListening);
    JButton transmit = get("btnRunTransmitter");
    run(transmit::doClick);
    // Both checks are needed: the button is checked for being enabled again, and the transmitter
    // worker field is checked for being done.
    waitFor("transmitter finished", () -> transmit.isEnabled() && ((SwingWorker<?, ?>) get("transmitterWorker")).isDone());
    click("btnRunSimulator");
    waitFor("simulator stopped", () -> !isListening());
    // The simulator's log table fills some time after the stop, so this waits for at least one
    // row.
    waitFor("simulator log listed", () -> rows("tblSimulatorLogFiles") > 0);
  }

  private String validate(String table, String button, String link) throws Exception {
    select(table, 0);
    JLabel results = get(link);
    // The label may already link an earlier report, so the wait below needs the text to change as
    // well as to name a validation_report.
    String before = call(results::getText);
    JButton validate = get(button);
    run(validate::doClick);
    // This is checked straight after doClick returns, so the button must be disabled synchronously
    // when the validator starts.
    assertFalse(call(validate::isEnabled), "off while the validator runs");
    waitFor("validation report", () -> !results.getText().equals(before) && results.getText().contains("validation_report"));
    assertTrue(call(validate::isEnabled));
    // Stripping every tag leaves the report path, for example "<html>r/a.html</html>" gives
    // "r/a.html". The path is read relative to the working directory, which is HOME.
    String report = call(results::getText).replaceAll("<[^>]*>", "");
    return new String(Files.readAllBytes(new File(report).toPath()));
  }

  @Test
  void startShowsTheExampleTransportsDomainPropertiesAndFolders() throws Exception {
    JTabbedPane tabs = field(frame, "tabbedPane");
    // The three tab titles are joined with single spaces so that one assertion covers their order.
    assertEquals("Single Run Run Tests Configuration", call(() -> tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2)));
    JComboBox<?> transports = get("comboTransport");
    assertEquals("Web Services Spine", call(() -> transports.getItemAt(0) + " " + transports.getItemAt(1)));
    JComboBox<?> domains = get("comboDomain");
    // One sheet row has no config path, so only Correspondence is offered.
    assertEquals(1, call(domains::getItemCount), "the domain without a config path is left out");
    assertEquals("Correspondence", call(domains::getSelectedItem));
    JLabel props = get("lblPropertiesFileSimulator");
    assertTrue(call(props::getText).endsWith("TKWROOT/config/correspondence/tkw.properties"));
    JLabel saved = get("lblSimulatorSavedMessages");
    assertEquals("messages/simulator", call(saved::getText));
    JTable sources = get("tblTransmitterSourceFiles");
    assertEquals("correspondence.xml", call(() -> sources.getValueAt(0, 0)));
    assertEquals("", status());
    assertTrue(call(((JButton) get("btnRunTransmitter"))::isEnabled));
    JButton start = get("btnRunSimulator");
    // The button's bottom-right corner is converted into content pane coordinates. Its x must not
    // pass the pane's width, so the button cannot be cut off at the right edge.
    assertTrue(call(() -> SwingUtilities.convertPoint(start, start.getWidth(), start.getHeight(), frame.getContentPane()).x <= frame.getContentPane().getWidth()),
        "Start Simulator lies inside the window");
  }

  @Test
  void transportChangeFillsSpineSettingsAndRestoresWebServiceValues() throws Exception {
    // The typed value should come back when Web Services is selected again after Spine.
    type("txtReplyToURL", "http://127.0.0.1:4849/reply");
    JComboBox<?> transports = get("comboTransport");
    run(() -> transports.setSelectedItem("Spine"));
    JTextField replyTo = get("txtReplyToURL");
    assertEquals("spine://EXAMPLE-CLIENT-0002/100000000002", call(replyTo::getText));
    assertFalse(call(replyTo::isEnabled));
    assertEquals("As per Inf. Ack.", call(((JTextField) get("txtBusAckURL"))::getText));
    assertTrue(call(((JLabel) get("lblPropertiesFileSimulator"))::getText).endsWith("spine/itktrunk-host.properties"));
    assertTrue(call(((JLabel) get("lblPropertiesFileTransmitter"))::getText).endsWith("spine/itktrunk-client.properties"));
    assertEquals("messages/spine/host", call(((JLabel) get("lblSimulatorSavedMessages"))::getText));
    assertEquals("messages/spine/client", call(((JLabel) get("lblTransmitterSentMessages"))::getText));
    assertEquals("", status(), "the Spine values raise no URL error");

    run(() -> transports.setSelectedItem("Web Services"));
    assertEquals("http://127.0.0.1:4849/reply", call(replyTo::getText));
    assertTrue(call(replyTo::isEnabled));
    assertEquals("messages/simulator", call(((JLabel) get("lblSimulatorSavedMessages"))::getText));
  }

  @Test
  void domainChangeSetsLabelsTablesStatusAndButtons() throws Exception {
    // The frame is closed first so that the new frame started by startPanel reads the appended
    // sheet rows and the new config.
    closeFrame(frame);
    // Adds two tab-separated DOMAIN rows. No tkw.properties is ever written for "missing", which
    // is what selecting it at the end of this test exercises.
    Files.write(new File(HOME, "sheet.txt").toPath(), "DOMAIN\tLetters\tletters\nDOMAIN\tMissing\tmissing\n".getBytes(), StandardOpenOption.APPEND);
    new File(HOME, "TKWROOT/config/letters").mkdirs();
    Files.write(new File(HOME, "TKWROOT/config/letters/tkw.properties").toPath(), ("tks.HttpTransport.listenaddr=127.0.0.1\ntks.HttpTransport.listenport=4848\n"
        + "tks.savedmessages=messages/letters/simulator\ntks.sentmessages=messages/letters/transmitter\ntks.transmitter.source=messages/letters/source\n").getBytes());
    new File(HOME, "messages/letters/simulator").mkdirs();
    // This is the only file written for Letters, and the transmitter's sent and source folders are
    // never created. That gives the expected "1 0 0": one simulator log, no transmitter logs, no
    // source files.
    Files.write(new File(HOME, "messages/letters/simulator/x.log").toPath(), "==== REQUEST ====\n<x/>\n==== RESPONSE ====\n".getBytes());
    startPanel();
    JComboBox<?> domains = get("comboDomain");
    JButton simulator = get("btnRunSimulator");
    JButton transmitter = get("btnRunTransmitter");

    run(() -> domains.setSelectedItem("Letters"));
    assertTrue(call(((JLabel) get("lblPropertiesFileSimulator"))::getText).endsWith("TKWROOT/config/letters/tkw.properties"));
    assertEquals("messages/letters/source", call(((JLabel) get("lblTransmitterSourceMessages"))::getText));
    assertEquals("1 0 0", rows("tblSimulatorLogFiles") + " " + rows("tblTransmitterLogFiles") + " " + rows("tblTransmitterSourceFiles"));
    assertEquals("", status());
    assertTrue(call(simulator::isEnabled));
    // With an empty source folder, both the transmitter and the clear-source button are expected
    // to be disabled.
    assertFalse(call(transmitter::isEnabled) || call(((JButton) get("btnTransmitterClearSourceFolder"))::isEnabled));

    run(() -> domains.setSelectedItem("Missing"));
    assertEquals("No Single Run Simulator properties file specified", status());
    assertFalse(call(simulator::isEnabled) || call(transmitter::isEnabled));

    run(() -> domains.setSelectedItem("Correspondence"));
    assertEquals("", status());
    assertTrue(call(simulator::isEnabled) && call(transmitter::isEnabled));
  }

  @Test
  void fieldChecksReportEachFaultAndFollowTheButtons() throws Exception {
    JButton simulator = get("btnRunSimulator");
    JButton transmitter = get("btnRunTransmitter");
    // Each step below leaves exactly one fault, so the status shows that fault's message.
    type("txtSendToURL", "");
    assertEquals("No Single Run Send To URL specified", status());
    assertFalse(call(simulator::isEnabled) || call(transmitter::isEnabled));

    type("txtSendToURL", "http://127.0.0.1:4848/reference");
    // With a valid Send To URL, a malformed Reply To URL is expected to block only the
    // transmitter.
    type("txtReplyToURL", "htp:/bad");
    assertEquals("Invalid Single Run Reply To URL", status());
    assertFalse(call(transmitter::isEnabled));

    type("txtReplyToURL", "");
    type("txtFaultToURL", "http://127.0.0.1:4849/fault");
    assertEquals("Reply To URL MUST be populated if Fault To URL is populated", status());

    type("txtFaultToURL", "");
    assertEquals("", status());
    assertTrue(call(simulator::isEnabled) && call(transmitter::isEnabled));

    // This test binds the port itself on loopback with a backlog of 1. onChanges re-runs the
    // checks, and only the simulator is expected to be blocked. The try closes the socket, so
    // teardown's port wait still ends.
    try (ServerSocket busy = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress())) {
      run(panel::onChanges);
      assertEquals("Single Run Simulator Listen Port (4848) is already in use by another process", status());
      assertFalse(call(simulator::isEnabled));
      assertTrue(call(transmitter::isEnabled));
    }
  }

  @Test
  void simulatorTransmitterValidatorsAndReportLinkRunTkw() throws Exception {
    JButton simulator = get("btnRunSimulator");
    runSimulatorAndTransmitter();
    assertEquals("Start Simulator", call(simulator::getText));
    // The newest simulator log is expected to be selected and shown without any click.
    assertTrue(listText("lstSimulatorMessageContent").contains("<subject>Example letter</subject>"),
        "the newest simulator log's request is shown");
    // The example's source folder holds one XML file, so one transmitter log is expected.
    waitFor("transmitter log listed", () -> rows("tblTransmitterLogFiles") == 1);
    select("tblTransmitterLogFiles", 0);
    assertTrue(listText("lstTransmitterMessageContent").contains("<root>correspondence</root>"));

    String request = validate("tblSimulatorLogFiles", "btnRunSimulatorValidator", "lblSimulatorValidationResults");
    assertTrue(request.contains("PASS") && !request.contains("FAIL"), request);
    String response = validate("tblTransmitterLogFiles", "btnRunTransmitterValidator", "lblTransmitterValidationResults");
    assertTrue(response.contains("PASS"), response);

    select("tblSimulatorLogFiles", 0);
    // Both validators are clicked inside one event-thread task, so their runs overlap.
    JButton[] validators = {get("btnRunSimulatorValidator"), get("btnRunTransmitterValidator")};
    run(() -> {
      validators[0].doClick();
      validators[1].doClick();
    });
    // The folder names are copied while both runs are going, because the map's contents may change
    // when they finish.
    HashMap<?, String> folders = get("tempValidationSource");
    List<String> used = call(() -> new ArrayList<>(folders.values()));
    waitFor("both validators finished", () -> validators[0].isEnabled() && validators[1].isEnabled());
    for (String folder : used) {
      // Each concurrent run must empty its own temporary folder, so neither run leaves files
      // behind in the other's folder.
      assertEquals(0, new File(folder).list().length, "each run empties its own folder");
    }

    // A single click on the report link is expected to write the opened URL to opened-url.txt in
    // HOME. The file's text must equal the link with its tags stripped.
    mouseClick("lblTransmitterValidationResults", 1);
    File opened = new File(HOME, "opened-url.txt");
    waitFor("browser launcher", opened::exists);
    String link = call(((JLabel) get("lblTransmitterValidationResults"))::getText).replaceAll("<[^>]*>", "");
    assertEquals(link, new String(Files.readAllBytes(opened.toPath())).trim());
  }

  @Test
  void spineRunSavesMessagesAndAMalformedRequestFailsValidation() throws Exception {
    // Adds a second file to the example's source folder, which is not well-formed XML, so the
    // Spine run sends two requests.
    Files.write(new File(HOME, "messages/source/broken.xml").toPath(), "<letter>\n<open>\n</letter>\n".getBytes());
    JComboBox<?> transports = get("comboTransport");
    run(() -> transports.setSelectedItem("Spine"));
    runSimulatorAndTransmitter();
    // Under Spine, both requests are expected in messages/spine/host as .message files. That
    // folder feeds both log tables, so each table shows two rows.
    waitFor("both requests saved", () -> rows("tblSimulatorLogFiles") == 2);
    assertEquals(2, new File(HOME, "messages/spine/host").list((d, n) -> n.endsWith(".message")).length);
    assertEquals(2, rows("tblTransmitterLogFiles"));
    // The row order is not fixed, so this picks whichever row's request contains "<open>", the
    // malformed one.
    select("tblSimulatorLogFiles", 0);
    if (!listText("lstSimulatorMessageContent").contains("<open>")) {
      select("tblSimulatorLogFiles", 1);
    }
    JLabel results = get("lblSimulatorValidationResults");
    click("btnRunSimulatorValidator");
    waitFor("validation report", () -> results.getText().contains("validation_report"));
    String report = new String(Files.readAllBytes(new File(call(results::getText).replaceAll("<[^>]*>", "")).toPath()));
    assertTrue(report.contains("FAIL"), report);
  }

  @Test
  void logTablesShowDeleteClearAndRememberUnreadAndSelection() throws Exception {
    // a.log and b.log exist before the frame starts. c.log is written after the start and picked
    // up by refresh, so only c.log counts as unread.
    closeFrame(frame);
    File folder = new File(HOME, "messages/simulator");
    folder.mkdirs();
    for (String name : new String[]{"a.log", "b.log"}) {
      Files.write(new File(folder, name).toPath(), ("POST /x\n==== REQUEST ====\n<" + name + ">\n</x>\n==== RESPONSE ====\n<ok/>\n").getBytes());
    }
    startPanel();
    assertEquals(2, rows("tblSimulatorLogFiles"));
    Files.write(new File(folder, "c.log").toPath(), "POST /x\n==== REQUEST ====\n<c/>\n==== RESPONSE ====\n".getBytes());
    run(panel::refresh);
    HashSet<String> unread = get("hsUnreadLogFilenames");
    assertEquals("[c.log]", unread.toString());

    JTable table = get("tblSimulatorLogFiles");
    // a.log is expected in row 1, or otherwise in row 2.
    int a = call(() -> table.getValueAt(1, 0).equals("a.log") ? 1 : 2);
    select("tblSimulatorLogFiles", a);
    // Only the request section is listed: the lines between "==== REQUEST ====" and "==== RESPONSE
    // ====", here "<a.log>" and "</x>".
    assertEquals("<a.log>\n</x>\n", listText("lstSimulatorMessageContent"));
    assertTrue(call(((JButton) get("btnRunSimulatorValidator"))::isEnabled));

    // After a restart, the selected file and the unread set must come back as they were.
    closeFrame(frame);
    startPanel();
    waitFor("remembered selection", () -> "a.log".equals(((LogFilesTable) get("tblSimulatorLogFiles")).getSelectedFilename()));
    assertEquals("[c.log]", get("hsUnreadLogFilenames").toString());

    JTable logs = get("tblSimulatorLogFiles");
    KeyEvent delete = new KeyEvent(logs, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
    // The answer must be arranged before the key press, because the confirm dialog is modal and
    // blocks inside run until it is answered.
    answerNextDialog(JOptionPane.NO_OPTION);
    run(() -> ((LogFilesTable) logs).handleKeyReleased(delete));
    assertTrue(new File(folder, "a.log").exists());
    answerNextDialog(JOptionPane.YES_OPTION);
    run(() -> ((LogFilesTable) logs).handleKeyReleased(delete));
    assertFalse(new File(folder, "a.log").exists());
    // b.log and c.log remain after a.log is deleted.
    assertEquals(2, rows("tblSimulatorLogFiles"));

    answerNextDialog(JOptionPane.NO_OPTION);
    click("btnSimulatorClearLogFolder");
    assertEquals(2, folder.list().length);
    answerNextDialog(JOptionPane.YES_OPTION);
    click("btnSimulatorClearLogFolder");
    assertEquals(0, folder.list().length);
    assertEquals(0, rows("tblSimulatorLogFiles"));
    // With the folder empty, the clear button is expected to be disabled.
    assertFalse(call(((JButton) get("btnSimulatorClearLogFolder"))::isEnabled));
  }

  @Test
  void doubleClickOnThePropertiesLabelOpensTheEditor() throws Exception {
    mouseClick("lblPropertiesFileSimulator", 2);
    // The editor opens asynchronously, so this polls until a showing editor frame exists.
    waitFor("editor", () -> editor() != null);
    Frame editor = editor();
    JTable properties = field(editor, "tblProperties");
    run(() -> {
      for (int row = 0; row < properties.getRowCount(); row++) {
        // Only the row whose key is tks.validator.reports gets the new value in column 1.
        if (properties.getValueAt(row, 0).equals("tks.validator.reports")) {
          properties.setValueAt("edited-reports", row, 1);
        }
      }
    });
    run(((JButton) field(editor, "btnSave"))::doClick);
    String saved = new String(Files.readAllBytes(new File(HOME, "TKWROOT/config/correspondence/tkw.properties").toPath()));
    assertTrue(saved.contains("tks.validator.reports=edited-reports"), saved);
    // Closing the editor must leave the main frame open.
    closeFrame(editor);
    assertTrue(call(frame::isDisplayable), "SoldeRex keeps running");
  }

  /**
   * Finds the editor by its simple class name among showing frames, and returns null when none is
   * showing.
   */
  private static Frame editor() {
    for (Frame f : Frame.getFrames()) {
      if (f.isShowing() && f.getClass().getSimpleName().equals("TKWPropertiesEditorFrame")) {
        return f;
      }
    }
    return null;
  }

  @Test
  void exitAsksWhileTkwRunsAndKeepsTypedValues() throws Exception {
    // The four URLs are kept in one space-separated string, and the loop below splits it so that
    // field i gets the i-th URL.
    String[] fields = {"txtSendToURL", "txtReplyToURL", "txtFaultToURL", "txtBusAckURL"};
    String typed = "http://127.0.0.1:4848/typed http://127.0.0.1:4849/reply http://127.0.0.1:4849/fault http://127.0.0.1:4849/busack";
    for (int i = 0; i < fields.length; i++) {
      type(fields[i], typed.split(" ")[i]);
    }
    JComboBox<?> transports = get("comboTransport");
    run(() -> transports.setSelectedItem("Spine"));
    click("btnRunSimulator");
    waitFor("simulator listening", SingleRunPanelTest::isListening);
    // Answering No to the exit question must keep the frame open and the simulator running.
    answerNextDialog(JOptionPane.NO_OPTION);
    closeFrame(frame);
    assertTrue(call(frame::isDisplayable));
    assertTrue(isListening());
    // Answering Yes must dispose the frame and end the simulator.
    answerNextDialog(JOptionPane.YES_OPTION);
    closeFrame(frame);
    assertFalse(call(frame::isDisplayable));
    waitFor("simulator ended", () -> !isListening());

    startPanel();
    // Spine is still the selected transport after the restart, so Reply To shows the Spine value.
    // Switching back must restore the four typed values saved at exit.
    assertEquals("spine://EXAMPLE-CLIENT-0002/100000000002", call(((JTextField) get("txtReplyToURL"))::getText));
    JComboBox<?> restarted = get("comboTransport");
    run(() -> restarted.setSelectedItem("Web Services"));
    // Each value is prefixed with a space, so the result equals " " plus the original
    // space-separated string.
    String shown = "";
    for (String f : fields) {
      JTextField field = get(f);
      shown += " " + call(field::getText);
    }
    assertEquals(" " + typed, shown);
  }
}
