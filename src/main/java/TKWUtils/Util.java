/*
 * Static helpers used across the program: loading properties, limiting a field to port numbers,
 * finding the newest entry of a folder, reading a file into lines, yes/no questions, temporary
 * folders and escaping text for tst lines.
 */
package TKWUtils;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Static file, properties and dialog helpers.
 */
public class Util {

    /**
     * Replaces the contents of props with those of the file.
     *
     * @return true when the file was read; otherwise props is left untouched
     */
    public static boolean readPropertiesFile(String fileName, Properties props) {
        // Loading into a separate object first means a failure halfway through never leaves props
        // half filled.
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            loaded.load(in);
        } catch (IOException | IllegalArgumentException ex) {
            TKWLogger.getLogger().log(Level.WARNING, "Cannot read properties file {0}: {1}",
                    new Object[]{fileName, ex.getMessage()});
            return false;
        }
        // clear followed by putAll replaces rather than merges, so keys missing from the file are
        // dropped from props.
        props.clear();
        props.putAll(loaded);
        return true;
    }

    /**
     * Makes the field accept whole port numbers from 1 to 65535 only.
     */
    public static void initPortNumberControl(JFormattedTextField field) {
        // The pattern 0 has no grouping, so 8080 shows as 8080 and not 8,080; the formatter
        // refuses values outside 1 to 65535.
        NumberFormatter formatter = new NumberFormatter(new DecimalFormat("0"));
        // The field's value is then an Integer.
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(1);
        formatter.setMaximum(65535);
        field.setFormatterFactory(new DefaultFormatterFactory(formatter));
    }

    /**
     * @return the most recently modified entry of the folder, or null if there is none
     */
    public static File getLatestFile(String folder) {
        return getLatestFile(folder, false, null);
    }

    /**
     * @param filesOnly skip folders
     * @param filter only entries it accepts count (null: all)
     * @return the most recently modified matching entry of the folder, or null if there is none
     */
    public static File getLatestFile(String folder, boolean filesOnly, FilenameFilter filter) {
        // listFiles gives null when the folder does not exist or is not a directory, and the
        // method then returns null.
        File[] entries = new File(folder).listFiles(filter);
        File latest = null;
        if (entries != null) {
            for (File entry : entries) {
                // The strict > keeps the first-listed entry when times are equal, and the listing
                // order is not defined.
                if ((!filesOnly || entry.isFile())
                        && (latest == null || entry.lastModified() > latest.lastModified())) {
                    latest = entry;
                }
            }
        }
        return latest;
    }

    public static boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * @return true when the user answers Yes
     */
    public static boolean askYesNoQuestion(String title, String question, Component parent) {
        return JOptionPane.showConfirmDialog(parent, question, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public static File createTempDirectory() throws IOException {
        return Files.createTempDirectory("SoldeRex").toFile();
    }

    /**
     * @return every line of the file, read in the platform's default character set
     */
    public static String[] readFile2StringArray(String fileName) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            String line;
            // readLine strips \n, \r\n and \r endings.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Escapes text for use inside a quoted TEXT "..." of a tst line.
     */
    public static String doEscape(String text) {
        // & must be replaced first, or the & of each &quot; would be escaped again; a "b" & c
        // becomes a &quot;b&quot; &amp; c.
        return text.replace("&", "&amp;").replace("\"", "&quot;");
    }
}
