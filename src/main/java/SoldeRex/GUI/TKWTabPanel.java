/*
 * Abstract base for the main window's tabs: each tab reaches the frame's sheet info, status bar,
 * config panel and autotest properties through delegating getters. Subclasses register controls
 * with addControl under a property key. The LinkedHashMap keeps registration order, and
 * getControls hands that map to the property code that loads and stores control values. Typing in
 * a registered text control schedules one onChanges call on the Swing event queue, however many
 * edits arrive before it runs. listenPortCheck probes listenPort and raises isPortWarning for
 * subclasses to act on.
 */
package SoldeRex.GUI;

import SoldeRex.BusinessObjects.SheetInfo;
import SoldeRex.Properties.TKWAutotestProperties;
import SoldeRex.SoldeRexFrame;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base class of every tab of the main window: access to the frame and its shared objects, and
 * the controls whose values are kept in the autotest properties.
 */
public abstract class TKWTabPanel extends JPanel {

  /**
   * One store per tab, for subclasses to keep and put back field texts.
   */
  protected final ValueStore valueStore = new ValueStore();
  /**
   * Only ever set to true in this class; listenPortCheck never clears it, so a subclass has to
   * reset it before a fresh check.
   */
  protected boolean isPortWarning = false;
  protected int listenPort;

  private final SoldeRexFrame frame;

  /**
   * Registered controls, keyed by the autotest property that stores their value
   */
  private final LinkedHashMap<String, JComponent> controls = new LinkedHashMap<>();

  // True while an onChanges call from a text change is waiting on the event queue.
  private boolean isChangePending = false;

  /**
   * Constructor
   *
   * @param frame main window
   */
  public TKWTabPanel(SoldeRexFrame frame) {
    this.frame = frame;
  }

  public abstract String getTabName();

  /**
   * Handle changes and button enablement
   */
  public abstract void onChanges();

  /**
   * Update dynamic control values
   */
  protected abstract void updateControls();

  /**
   * Update history properties before they are saved
   */
  public abstract void updateHistoryProperties();

  public boolean isFieldsValid() {
    return true;
  }

  public boolean isFieldsWarning() {
    return false;
  }

  public boolean isOKtoExit() {
    return true;
  }

  public SoldeRexFrame getFrame() {
    return frame;
  }

  public SheetInfo getSheetInfo() {
    return frame.getSheetInfo();
  }

  public StatusBar getStatusBar() {
    return frame.getStatusBar();
  }

  /**
   * Register a control whose value is stored in the given autotest property. Text changes in a
   * text control lead to one onChanges call on the event queue.
   *
   * @param property property key
   * @param control control
   */
  protected void addControl(String property, JComponent control) {
    // Registering the same property twice replaces the control but keeps its first position in the
    // order; a text control gets another listener each time it is registered.
    controls.put(property, control);
    if (control instanceof JTextComponent) {
      ((JTextComponent) control).getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          scheduleOnChanges();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          scheduleOnChanges();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          scheduleOnChanges();
        }
      });
    }
  }

  private void scheduleOnChanges() {
    // Coalesces edits: setText on a filled field fires a remove and then an insert, but only the
    // first queues a task. The flag is cleared just before onChanges runs, so edits made inside
    // onChanges queue a fresh call.
    if (!isChangePending) {
      isChangePending = true;
      SwingUtilities.invokeLater(() -> {
        isChangePending = false;
        onChanges();
      });
    }
  }

  /**
   * Returns the live map, not a copy, so callers see later registrations.
   */
  public HashMap<String, JComponent> getControls() {
    return controls;
  }

  public TKWAutotestProperties getAutotestProperties() {
    return frame.getAutotestProperties();
  }

  public String getTKWROOT() {
    return getAutotestProperties().getTKWROOT();
  }

  public String getTKWPath() {
    return getAutotestProperties().getTKWPath();
  }

  public String getAutotestHome() {
    return frame.getAutotestHome();
  }

  public String getAppName() {
    return "SoldeRex";
  }

  public ConfigPanel getConfigPanel() {
    return frame.getConfigPanel();
  }

  public TKWTabPanel getSelectedTab() {
    return frame.getSelectedTab();
  }

  /**
   * Only backslashes change, for example C:\tkw\x becomes C:/tkw/x.
   */
  public String normaliseFileName(String fileName) {
    return fileName.replace('\\', '/');
  }

  /**
   * Sets isPortWarning when listenPort cannot be bound, i.e. another process uses it
   */
  protected void listenPortCheck() {
    // The probe binds the loopback address only. A listener on the same port, on any address,
    // makes the bind fail. A number outside 0..65535 is reported like a port in use.
    try {
      // The socket is closed at once, so a free port is not kept reserved after the check.
      new ServerSocket(listenPort, 1, InetAddress.getLoopbackAddress()).close();
    } catch (IOException | IllegalArgumentException e) {
      isPortWarning = true;
    }
  }
}
