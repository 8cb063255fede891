/*
 * Shared helpers for the GUI tests. resetHome rebuilds the working directory from the folder named
 * by the example.dir system property, and startFrame builds SoldeRexFrame on the event thread and
 * points it at the jar named by the tkw.jar system property. call and run push work onto the event
 * thread, and waitFor polls a condition there. field reads private members by reflection.
 * answerNextDialog answers a modal option pane from a background thread, so it must be started
 * before the action that opens the pane. LogCapture listens to TKWLogger while it is open in a
 * try-with-resources block.
 */
package SoldeRex;

import static org.junit.jupiter.api.Assertions.fail;

import TKWUtils.TKWLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts SoldeRex in the tests' working directory, a copy of the example autotest home, and
 * drives its Swing controls on the event thread.
 */
public final class GuiTestSupport {

    /**
     * All relative paths that the tests and SoldeRex use resolve against this folder.
     */
    public static final File HOME = new File(System.getProperty("user.dir"));
    /**
     * Copied back on every reset. Everything under messages is deleted first, so only
     * messages/source comes back.
     */
    private static final String[] EXAMPLE_FILES = {"SoldeRex.properties", "sheet.txt", "scripts",
        "TKWROOT", "spine", "messages/source"};

    private GuiTestSupport() {
    }

    /** Puts the example's files back and removes what earlier runs wrote. */
    public static void resetHome() throws IOException {
        // Deleting before copying keeps files written by earlier runs from surviving into the next
        // test.
        for (String name : new String[]{"messages", "reports", "opened-url.txt"}) {
            delete(new File(HOME, name).toPath());
        }
        for (File tst : HOME.listFiles((dir, name) -> name.endsWith(".tst"))) {
            tst.delete();
        }
        Path example = new File(System.getProperty("example.dir")).toPath();
        for (String name : EXAMPLE_FILES) {
            try (Stream<Path> paths = Files.walk(example.resolve(name))) {
                for (Path from : (Iterable<Path>) paths::iterator) {
                    // Maps each example path onto HOME, for example example/TKWROOT/config/a
                    // becomes HOME/TKWROOT/config/a. Files.walk yields a folder before its
                    // contents, so target folders exist before files are copied into them.
                    Path to = HOME.toPath().resolve(example.relativize(from).toString());
                    if (Files.isDirectory(from)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    public static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                // A child path sorts after its parent, so reverse order deletes contents before
                // their folder, and each folder is empty when it is deleted.
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    /** Starts SoldeRex as its main does, with the TKW stand-in that the build made. */
    public static SoldeRexFrame startFrame() throws Exception {
        SoldeRexFrame frame = call(SoldeRexFrame::new);
        run(() -> {
            // The jar path is set after construction and before the frame is shown, so every TKW
            // run started from the GUI uses it.
            frame.getAutotestProperties().setProperty("tkw.jar", System.getProperty("tkw.jar"));
            frame.setVisible(true);
        });
        return frame;
    }

    public static void closeFrame(Window frame) throws Exception {
        // The closing event is dispatched synchronously, just as if the user had closed the
        // window. The frame's own handler decides whether to dispose it, so the window may stay
        // open.
        run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws IllegalAccessException {
        // getDeclaredField sees only the class's own fields, so the lookup walks up the superclass
        // chain. IllegalArgumentException carries the name when no class declares it.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        // invokeAndWait throws when called on the event thread, so the callable runs directly
        // there. run has no such check and must not be called from the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        // An exception thrown by the callable comes back from get wrapped in an
        // ExecutionException.
        return task.get();
    }

    public static void run(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Waits up to 30 s for the condition, checked on the event thread. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a condition that is already true returns
        // at once. Otherwise it is re-checked every 100 ms until fail ends the test.
        long end = System.currentTimeMillis() + 30000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Answers the next modal option pane with the option (JOptionPane.YES_OPTION or NO_OPTION).
     * Call it before the action that asks; it gives up after 30 s.
     */
    public static void answerNextDialog(int option) {
        // Every 50 ms, all windows are scanned for a showing modal JDialog that holds a
        // JOptionPane. The thread is a daemon, so it never keeps the JVM alive, and it gives up
        // silently after 30 s.
        Thread answerer = new Thread(() -> {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing()
                            ? findOptionPane((JDialog) w) : null;
                    if (pane != null) {
                        // Setting the value on the event thread closes the option pane's dialog,
                        // and the modal call that opened it returns this option.
                        SwingUtilities.invokeLater(() -> pane.setValue(option));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    /**
     * Depth-first search through nested containers, returning the first option pane found, or
     * null.
     */
    private static JOptionPane findOptionPane(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            if (c instanceof Container) {
                JOptionPane pane = findOptionPane((Container) c);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    /** Collects the messages logged through TKWLogger while it is open. */
    public static final class LogCapture extends Handler implements AutoCloseable {

        public final List<String> messages = new ArrayList<>();

        public LogCapture() {
            TKWLogger.getLogger().addHandler(this);
        }

        @Override
        public void publish(LogRecord record) {
            // formatMessage fills the record's parameters into its message.
            messages.add(new SimpleFormatter().formatMessage(record));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            // Detaches the handler, so messages logged after the block are not collected.
            TKWLogger.getLogger().removeHandler(this);
        }
    }
}
