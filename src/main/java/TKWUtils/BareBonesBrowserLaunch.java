/*
 * Picks launcher commands from os.name (open on macOS, rundll32 on Windows, otherwise a list of
 * Unix launchers) and starts the first one that can be started. It logs and shows a warning when
 * none can.
 */
package TKWUtils;

import java.io.IOException;

/**
 * Opens an address with the platform's own launcher, for when java.awt.Desktop is unavailable.
 */
public class BareBonesBrowserLaunch {

    private static final String[] UNIX_LAUNCHERS = {"xdg-open", "gnome-open", "kde-open", "sensible-browser"};

    /**
     * Opens the address; when no launcher can be started a warning is logged and shown.
     */
    public static void openURL(String url) {
        // A missing os.name matches neither prefix, so the Unix launchers are tried.
        String os = System.getProperty("os.name", "");
        String[][] commands;
        if (os.startsWith("Mac OS")) {
            commands = new String[][]{{"open", url}};
        } else if (os.startsWith("Windows")) {
            commands = new String[][]{{"rundll32", "url.dll,FileProtocolHandler", url}};
        } else {
            commands = new String[UNIX_LAUNCHERS.length][];
            for (int i = 0; i < UNIX_LAUNCHERS.length; i++) {
                commands[i] = new String[]{UNIX_LAUNCHERS[i], url};
            }
        }
        for (String[] command : commands) {
            try {
                // The output is discarded so that a chatty browser never blocks on a full pipe.
                new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                // Success means only that the launcher process started; whether it opened the
                // address is not checked.
                return;
            } catch (IOException ex) {
                // This launcher is not installed: try the next one.
            }
        }
        // Reached only when every launcher threw IOException on start.
        TKWLogger.logWarning("SoldeRex", null, "Cannot open {0}: no browser launcher could be started",
                new Object[]{url});
    }
}
