/*
 * A repeating Swing timer that calls its listener on the event thread every 500 ms, also for the
 * first firing.
 */
package SoldeRex;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A Swing timer firing at the program's polling delay, used to watch running TKW workers.
 */
public class TKWTimer extends Timer {

    public static final int POLLING_DELAY = 500;

    public TKWTimer(ActionListener l) {
        super(POLLING_DELAY, l);
    }
}
