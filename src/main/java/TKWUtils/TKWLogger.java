/*
 * Holds the single SoldeRex logger and offers logWarning, which logs a MessageFormat pattern with
 * its arguments and, when a display exists, also shows the formatted text.
 */
package TKWUtils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The program's one logger, and warnings that are both logged and shown to the user.
 */
public class TKWLogger {

    private static final Logger LOGGER = Logger.getLogger("SoldeRex");

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Logs a warning and, when there is a screen, shows it in a non-modal dialog so that nothing
     * waits on it.
     *
     * @param appName dialog title
     * @param parent component the dialog is placed over (may be null)
     * @param pattern MessageFormat pattern
     * @param params pattern arguments
     */
    public static void logWarning(String appName, Component parent, String pattern, Object[] params) {
        LOGGER.log(Level.WARNING, pattern, params);
        // On a headless system JOptionPane would throw HeadlessException, so only the log entry is
        // made.
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane pane = new JOptionPane(MessageFormat.format(pattern, params), JOptionPane.WARNING_MESSAGE);
            JDialog dialog = pane.createDialog(parent, appName);
            // createDialog makes a modal dialog; modality is switched off so setVisible returns at
            // once.
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }
}
