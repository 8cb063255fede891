/*
 * Starts the caller's timer as soon as the worker is built, so polling begins even before execute
 * is called.
 */
package SoldeRex.SwingWorkers;

import javax.swing.JRootPane;
import javax.swing.Timer;

/**
 * A TKW run whose end is watched by a timer: the timer's handler polls isDone().
 */
public class SimulatorSwingWorker extends TKWSwingWorker {

    public SimulatorSwingWorker(String appName, Timer timer, String commandLine, boolean closeProgress,
            JRootPane rootPane) {
        super(appName, commandLine, closeProgress, rootPane);
        timer.start();
    }
}
