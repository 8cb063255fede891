/*
 * Drives the Run Tests tab of a real frame. Each test selects test cases by list row, chooses
 * async and a version, clicks Create Test File, and checks the merged file, the log and the status
 * bar. Some tests edit the pieces and the sheet under HOME to produce clashes or unusual input.
 */
package SoldeRex.GUI;

import static SoldeRex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import SoldeRex.SoldeRexFrame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Run Tests tab merging the example's script pieces with TestFileMerger.
 */
class RunTestsPanelTest {

  private SoldeRexFrame frame;
  private RunTestsPanel panel;
  /**
   * Where every merge in these tests is expected to be written.
   */
  private final File merged = new File(HOME, "CORR_async.tst");

  @BeforeEach
  void start() throws Exception {
    resetHome();
    startPanel();
  }

  private void startPanel() throws Exception {
    frame = startFrame();
    JTabbedPane tabs = field(frame, "tabbedPane");
    // Index 1 is the Run Tests tab because the frame adds its tabs in that order.
    panel = call(() -> (RunTestsPanel) tabs.getComponentAt(1));
  }

  @AfterEach
  void stop() throws Exception {
    closeFrame(frame);
  }

  /** Chooses the test cases at the given list rows, async, a version, and creates the file. */
  private void merge(int... rows) throws Exception {
    JList<?> testCases = field(panel, "lstTestCases");
    JRadioButton async = field(panel, "rbAsync");
    JTextField version = field(panel, "txtVersion");
    run(() -> {
      // Rows are list positions: 0 and 1 are CORR_1_XML and CORR_2_XML, and 2 is CORR_3_PH, as the
      // assertions show.
      testCases.setSelectedIndices(rows);
      async.setSelected(true);
      // The version ends up in the SCRIPT line, giving SCRIPT 1.0 beta.
      version.setText("1.0 beta");
    });
    run(((JButton) field(panel, "btnCreateTestFile"))::doClick);
  }

  @Test
  void createsTheMergedFileOfTheChosenTestCases() throws Exception {
    try (LogCapture log = new LogCapture()) {
      merge(0, 1);
      assertFalse(log.messages.toString().contains("does not parse"), log.messages.toString());
    }
    String text = new String(Files.readAllBytes(merged.toPath()));
    assertTrue(text.startsWith("SCRIPT 1.0 beta\r\n"));
    assertTrue(text.contains("scripts/CORR_1_XML.tst\r\n") && text.contains("scripts/CORR_2_XML.tst\r\n"));
    assertTrue(text.contains("SIMULATOR TKWROOT/config/correspondence/simulator_rules.txt"));
    // Each section must start after the previous one; since at starts at 0, SCHEDULES cannot open
    // the file.
    int at = 0;
    for (String section : new String[]{"SCHEDULES", "TESTS", "MESSAGES", "TEMPLATES", "PROPERTYSETS", "DATASOURCES", "PASSFAIL"}) {
      int next = text.indexOf("BEGIN " + section + "\r\n");
      assertTrue(next > at, section + " in order");
      at = next;
    }
    assertTrue(text.contains("CORR_1_XML SEND urn:example:correspondence:send messages/source/correspondence.xml REPLYTO http://127.0.0.1:4849/corr1/async"));
    assertFalse(text.contains("CORR_3_PH SEND"), "only the chosen cases are scheduled");
    assertTrue(text.contains("TEXT \"CORR-1.2: The reply names the &quot;sending&quot; organisation\""));
    // (?s) lets . match line breaks, so a tag anywhere in the file fails the check.
    assertFalse(text.matches("(?s).*__[A-Z_]+__.*"), "every tag is replaced");
    assertEquals("Test file written to " + merged.getPath(), call(() -> frame.getStatusBar().getText()));
  }

  @Test
  void clashingPiecesAreReportedAndNoFileIsWritten() throws Exception {
    Path piece = new File(HOME, "scripts/CORR_2_XML.tst").toPath();
    // Only the second piece's VALIDATOR line changes, so the two pieces disagree.
    Files.write(piece, new String(Files.readAllBytes(piece)).replaceFirst("VALIDATOR .*", "VALIDATOR other.conf").getBytes());
    try (LogCapture log = new LogCapture()) {
      merge(0, 1);
      assertTrue(log.messages.toString().contains("VALIDATOR clash in file"), log.messages.toString());
    }
    assertFalse(merged.exists());
    assertTrue(call(() -> frame.getStatusBar().getText()).startsWith("Test file not created"));
  }

  @Test
  void propertySetsOfAnotherLengthClashAndAnUnknownSectionIsSkipped() throws Exception {
    Path piece = new File(HOME, "scripts/CORR_2_XML.tst").toPath();
    String original = new String(Files.readAllBytes(piece));
    String directive = "\tSET tks.reply.service __HAPPY_PATH_SERVICE__\n";
    // One case adds a SET to the property set and the other removes the directive; the expected
    // messages name line no 2 and line no 1 respectively.
    String[][] cases = {{original.replace(directive, directive + "\tSET tks.extra x\n"), "line no 2"}, {original.replace(directive, ""), "line no 1"}};
    for (String[] changed : cases) {
      Files.write(piece, changed[0].getBytes());
      try (LogCapture log = new LogCapture()) {
        merge(0, 1);
        assertTrue(log.messages.toString().contains("Property set directive clash in property set \"CORR_REPLY\" " + changed[1]), log.messages.toString());
      }
      assertFalse(merged.exists());
    }
    // An unknown RULES section is added to the unchanged piece, and the merge still writes the
    // file.
    Files.write(piece, (original + "BEGIN RULES\nCORR_RULE x\nEND RULES\n").getBytes());
    merge(0, 1);
    assertTrue(merged.exists());
  }

  @Test
  void suffixedTestKeysAndSampleFilesWithBackslashesAreMerged() throws Exception {
    // The sheet is read when a frame is built, so the frame is closed here and a new one is
    // started after the edits.
    closeFrame(frame);
    Path piece = new File(HOME, "scripts/CORR_1_XML.tst").toPath();
    Files.write(piece, new String(Files.readAllBytes(piece)).replace("CORR_1_XML_test2 CHECK", "CORR_1_XML_test2_async CHECK").getBytes());
    Path sheet = new File(HOME, "sheet.txt").toPath();
    // Backslashes and $1 are what a regex replacement would treat specially; the SEND line must
    // carry them unchanged.
    Files.write(sheet, new String(Files.readAllBytes(sheet)).replace("messages/source/correspondence.xml\turn:example:correspondence:send:1", "C:\\letters\\$1.xml\turn:example:correspondence:send:1").getBytes());
    startPanel();
    merge(0);
    String text = new String(Files.readAllBytes(merged.toPath()));
    assertTrue(text.contains("CORR_1_XML_test2_async CHECK CORR_1_XML CONDITION accepted MIMETYPE text/xml TEXT \"CORR-1.2: "), text);
    assertTrue(text.contains("CORR_1_XML SEND urn:example:correspondence:send C:\\letters\\$1.xml REPLYTO"), text);
  }

  @Test
  void verifyOptionReportsTheTagThatAnEmptyServiceLeaves() throws Exception {
    try (LogCapture log = new LogCapture()) {
      // CORR_3_PH leaves __SERVICE__ in its SEND line; the file is still written and its check
      // reports one error.
      merge(2);
      assertTrue(log.messages.toString().contains("Merged file " + merged.getPath() + " does not parse correctly. (1 errors)"), log.messages.toString());
    }
    assertTrue(new String(Files.readAllBytes(merged.toPath())).contains("CORR_3_PH SEND __SERVICE__"));
  }
}
