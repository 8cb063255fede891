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
  private final File merged = new File(HOME, "CORR_async.tst");

  @BeforeEach
  void start() throws Exception {
    resetHome();
    frame = startFrame();
    JTabbedPane tabs = field(frame, "tabbedPane");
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
      testCases.setSelectedIndices(rows);
      async.setSelected(true);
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
    int at = 0;
    for (String section : new String[]{"SCHEDULES", "TESTS", "MESSAGES", "TEMPLATES", "PROPERTYSETS", "DATASOURCES", "PASSFAIL"}) {
      int next = text.indexOf("BEGIN " + section + "\r\n");
      assertTrue(next > at, section + " in order");
      at = next;
    }
    assertTrue(text.contains("CORR_1_XML SEND urn:example:correspondence:send messages/source/correspondence.xml REPLYTO http://127.0.0.1:4849/corr1/async"));
    assertFalse(text.contains("CORR_3_PH SEND"), "only the chosen cases are scheduled");
    assertTrue(text.contains("TEXT \"CORR-1.2: The reply names the &quot;sending&quot; organisation\""));
    assertFalse(text.matches("(?s).*__[A-Z_]+__.*"), "every tag is replaced");
    assertEquals("Test file written to " + merged.getPath(), call(() -> frame.getStatusBar().getText()));
  }

  @Test
  void clashingPiecesAreReportedAndNoFileIsWritten() throws Exception {
    Path piece = new File(HOME, "scripts/CORR_2_XML.tst").toPath();
    Files.write(piece, new String(Files.readAllBytes(piece)).replaceFirst("VALIDATOR .*", "VALIDATOR other.conf").getBytes());
    try (LogCapture log = new LogCapture()) {
      merge(0, 1);
      assertTrue(log.messages.toString().contains("VALIDATOR clash in file"), log.messages.toString());
    }
    assertFalse(merged.exists());
    assertTrue(call(() -> frame.getStatusBar().getText()).startsWith("Test file not created"));
  }

  @Test
  void verifyOptionReportsTheTagThatAnEmptyServiceLeaves() throws Exception {
    try (LogCapture log = new LogCapture()) {
      merge(2);
      assertTrue(log.messages.toString().contains("Merged file " + merged.getPath() + " does not parse correctly. (1 errors)"), log.messages.toString());
    }
    assertTrue(new String(Files.readAllBytes(merged.toPath())).contains("CORR_3_PH SEND __SERVICE__"));
  }
}
