/*
 * Starts the program and is its main window. The constructor loads the saved settings from the
 * working directory into one properties object and shares that object with Options. It then builds
 * the sheet from the file the settings name and creates the tabs, which reach all of these through
 * the frame's getters. On close every tab is asked first; only if none refuses are the tabs'
 * history and controls written into the settings and the file saved.
 */
package SoldeRex;

import SoldeRex.BusinessObjects.SheetInfo;
import SoldeRex.GUI.ConfigPanel;
import SoldeRex.GUI.RunTestsPanel;
import SoldeRex.GUI.SingleRunPanel;
import SoldeRex.GUI.StatusBar;
import SoldeRex.GUI.TKWTabPanel;
import SoldeRex.Properties.TKWAutotestProperties;

import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The main window and start of SoldeRex: loads the autotest properties from the working
 * directory, shows the tabs and a status bar, and saves the settings on exit.
 */
public class SoldeRexFrame extends JFrame {

    private static final String PROPERTIES_FILE_NAME = "SoldeRex.properties";

    /**
     * The one settings object: it is filled in place by the constructor, shared with Options and
     * the tabs, and written out on close, so it is never replaced.
     */
    private final TKWAutotestProperties props = new TKWAutotestProperties();
    private final SheetInfo sheetInfo;
    private final ConfigPanel configPanel;

    /**
     * Constructor. The order matters: the tabs use the properties, the sheet, the status bar and
     * the tabbed pane while they are built.
     */
    public SoldeRexFrame() {
        // When the file is missing or unreadable the result is ignored and props stays empty, so a
        // first run starts with no settings.
        Util.readPropertiesFile(getPropertiesFileName(), props);
        Options.getOptions().setAutotestProperties(props);
        sheetInfo = new SheetInfo(props.getSheetFile());
        initComponents();
        // Built before the other two tabs, so their constructors can already reach it through
        // getConfigPanel.
        configPanel = new ConfigPanel(this);
        // The array order is the tab order: SingleRunPanel is index 0, RunTestsPanel 1,
        // ConfigPanel 2.
        TKWTabPanel[] tabs = {new SingleRunPanel(this), new RunTestsPanel(this), configPanel};
        for (TKWTabPanel tab : tabs) {
            // In the sizing step below, both rectangles start at 0,0, so their union takes the
            // larger width and the larger height: a layout size of 500 x 300 and a set size of 400
            // x 350 give 500 x 350.
            tabbedPane.addTab(tab.getTabName(), tab);
            // A tab's fixed preferred size may be smaller than its layout needs: the larger is taken.
            tab.setPreferredSize(new Rectangle(tab.getLayout().preferredLayoutSize(tab)).union(new Rectangle(tab.getPreferredSize())).getSize());
        }
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        statusBar = new StatusBar();
        tabbedPane = new JTabbedPane();

        // Closing is left to formWindowClosing, which may keep the window open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("SoldeRex");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
    }// </editor-fold>

    private void formWindowClosing(WindowEvent evt) {
        // This first pass only asks: one refusing tab keeps the window open with nothing saved,
        // and no tab has yet written its history.
        for (Component c : tabbedPane.getComponents()) {
            if (!((TKWTabPanel) c).isOKtoExit()) {
                return;
            }
        }
        for (Component c : tabbedPane.getComponents()) {
            TKWTabPanel tab = (TKWTabPanel) c;
            tab.updateHistoryProperties();
            props.storeRegisteredControls(tab.getControls());
        }
        try (FileOutputStream out = new FileOutputStream(getPropertiesFileName())) {
            props.store(out, "SoldeRex settings");
        } catch (IOException e) {
            // A failed write is only logged; the window is still disposed.
            TKWLogger.getLogger().log(Level.SEVERE, "Error writing " + getPropertiesFileName(), e);
        }
        dispose();
    }

    /**
     * For example, started in C:\tkw this gives C:\tkw\SoldeRex.properties.
     */
    private String getPropertiesFileName() {
        return getAutotestHome() + PROPERTIES_FILE_NAME;
    }

    /**
     * @param args the command line arguments (not used)
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(() -> new SoldeRexFrame().setVisible(true));
    }

    /**
     * @return the working directory, ending with a separator
     */
    public String getAutotestHome() {
        return System.getProperty("user.dir") + File.separator;
    }

    public TKWAutotestProperties getAutotestProperties() {
        return props;
    }

    public SheetInfo getSheetInfo() {
        return sheetInfo;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public ConfigPanel getConfigPanel() {
        return configPanel;
    }

    /**
     * @return the selected tab, or null
     */
    public TKWTabPanel getSelectedTab() {
        // The cast holds because only TKWTabPanel instances are added to the pane.
        return (TKWTabPanel) tabbedPane.getSelectedComponent();
    }

    public void waitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void restoreCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Show a tab's validity in its title: red when invalid. A tab not yet added is ignored.
     *
     * @param tab the tab
     * @param valid true if its fields are valid
     */
    public void onChanges(TKWTabPanel tab, boolean valid) {
        // indexOfComponent gives -1 for a tab not in the pane, such as one reporting from its own
        // constructor before addTab.
        int index = tabbedPane.indexOfComponent(tab);
        if (index >= 0) {
            tabbedPane.setForegroundAt(index, valid ? null : Color.RED);
        }
    }

    // Variables declaration - do not modify
    private StatusBar statusBar;
    private JTabbedPane tabbedPane;
    // End of variables declaration
}
