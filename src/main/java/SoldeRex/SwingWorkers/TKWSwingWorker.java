/*
 * Runs a TKW command as a separate process and streams its merged output into a progress window.
 * The command line is split into arguments by splitCommandLine and started without a shell.
 * doInBackground reads the lines and publishes them, process appends them on the event thread, and
 * done ends any process still alive. processLock orders the start against the end, so a cancel
 * cannot slip between the check and the start.
 */
package SoldeRex.SwingWorkers;

import SoldeRex.BusinessObjects.TKW_MODE;

import TKWUtils.TKWLogger;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Runs a TKW command line in the background and shows its output in a non-modal progress window.
 * cancel(true) ends the process.
 */
public abstract class TKWSwingWorker extends SwingWorker<Integer, String> {

    private final String commandLine;
    private final boolean closeProgress;
    private final JDialog progressDialog;
    private final JTextArea txtOutput = new JTextArea();
    // Set by the worker thread and ended by done() on the event thread, both holding processLock.
    private final Object processLock = new Object();
    private Process process;

    /**
     * @return the command line that runs TKW (with this JVM's java) in the given mode
     */
    public static String buildCommandLine(String tkwPath, TKW_MODE mode, String propsFile) {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The switch is left unquoted while the paths are quoted, so a path with spaces stays one
        // argument after splitting, and the quotes themselves are dropped.
        return "\"" + java + "\" -jar \"" + tkwPath + "\" " + mode.getSwitch() + " \"" + propsFile + "\"";
    }

    /**
     * Opens the progress window; call on the event thread.
     *
     * @param closeProgress dispose the progress window when TKW ends
     * @param rootPane its window owns the progress window
     */
    protected TKWSwingWorker(String appName, String commandLine, boolean closeProgress, JRootPane rootPane) {
        this.commandLine = commandLine;
        this.closeProgress = closeProgress;
        // Without a window ancestor the dialog has no owner.
        Window owner = rootPane == null ? null : SwingUtilities.getWindowAncestor(rootPane);
        progressDialog = new JDialog(owner, appName + " - TKW", Dialog.ModalityType.MODELESS);
        txtOutput.setEditable(false);
        txtOutput.setText(commandLine + "\n");
        progressDialog.add(new JScrollPane(txtOutput));
        progressDialog.setSize(600, 300);
        progressDialog.setLocationRelativeTo(owner);
        progressDialog.setVisible(true);
    }

    /**
     * @return TKW's exit code, or -1 when it could not be started
     */
    @Override
    protected Integer doInBackground() throws Exception {
        // The working directory is inherited: the current one.
        ProcessBuilder builder = new ProcessBuilder(splitCommandLine(commandLine)).redirectErrorStream(true);
        Process started;
        // Holding the lock across the check and the start means done either runs first, so nothing
        // starts, or sees the process set and destroys it.
        synchronized (processLock) {
            // A cancel before this point has already run done(), so nothing is started then.
            if (isCancelled()) {
                return -1;
            }
            try {
                process = builder.start();
            } catch (IOException ex) {
                TKWLogger.getLogger().log(Level.SEVERE, "Cannot start " + commandLine, ex);
                return -1;
            }
            // Kept in a local so the output is read without holding the lock; endProcess may take
            // the lock and destroy the process meanwhile.
            started = process;
        }
        // stderr is merged into this stream, so one reader drains everything and the process
        // cannot stall on a full error pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                publish(line);
            }
        }
        // Reached once the output closes; the exit code after a destroy is whatever the platform
        // reports.
        return started.waitFor();
    }

    @Override
    protected void process(List<String> lines) {
        for (String line : lines) {
            txtOutput.append(line + "\n");
        }
    }

    /**
     * Ends TKW if it is still running (also after cancel), then closes or updates the progress window.
     */
    @Override
    protected void done() {
        // Runs on the event thread, so the wait in endProcess can hold up the GUI for five seconds
        // or more.
        endProcess();
        if (closeProgress) {
            progressDialog.dispose();
        } else {
            txtOutput.append("TKW ended\n");
        }
    }

    /**
     * Destroys the process, forcibly after 5 s, and waits for it so that its port is freed.
     */
    private void endProcess() {
        synchronized (processLock) {
            if (process != null && process.isAlive()) {
                process.destroy();
                try {
                    // waitFor with a timeout returns false while the process is still alive, and
                    // only then is it killed forcibly.
                    if (!process.waitFor(5, TimeUnit.SECONDS)) {
                        process.destroyForcibly().waitFor();
                    }
                } catch (InterruptedException ex) {
                    // The interrupt flag is set again so callers still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Splits at spaces and tabs outside double quotes; the quotes themselves are dropped.
     */
    private static List<String> splitCommandLine(String line) {
        // Example: "C:\Program Files\java" -jar  "a b.jar" gives C:\Program Files\java, -jar and a
        // b.jar; repeated blanks add nothing, while "" gives an empty argument because a quote
        // alone sets hasArg.
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean inQuotes = false;
        boolean hasArg = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                inQuotes = !inQuotes;
                hasArg = true;
            } else if (!inQuotes && (c == ' ' || c == '\t')) {
                if (hasArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    hasArg = false;
                }
            } else {
                arg.append(c);
                hasArg = true;
            }
        }
        if (hasArg) {
            args.add(arg.toString());
        }
        return args;
    }
}
