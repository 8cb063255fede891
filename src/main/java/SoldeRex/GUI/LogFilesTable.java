/*
 * Extends the file table for log folders: selecting a row reads that log and puts either its
 * request or its response lines into a message list, as the subclass chooses through
 * isRequestShown. A set of unread names, passed in by the caller, drives a bold renderer; names
 * that appear when the same folder is relisted are added to it, and showing a log removes its
 * name. One displayLog form also toggles the validate button, the other writes the message to an
 * .xml file.
 */
package SoldeRex.GUI;

import TKWUtils.TKWLogger;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table of TKW log files: shows the selected log's message in a list, and marks files that
 * appeared since the last listing as unread (bold) until they are shown.
 */
public abstract class LogFilesTable extends DNDFileTable {

  /**
   * Each marker must fill a whole log line exactly, as indexOf on the lines compares with equals.
   */
  private static final String REQUEST_MARKER = "==== REQUEST ====";
  private static final String RESPONSE_MARKER = "==== RESPONSE ====";

  /**
   * Owned by the caller and keyed by bare file name, so the same name in two folders shares one
   * mark.
   */
  private HashSet<String> unread;
  private JList<String> messageList;
  private JButton validateButton;
  // The folder of the previous listing, to tell new files from a first listing.
  private String listedFolder;

  /**
   * @return true to show the log's request, false to show its response
   */
  protected abstract boolean isRequestShown();

  /**
   * displayLog(File) enables the validate button when the list has more than one line; the
   * validator's displayLog(File, String) leaves it as the validator set it.
   */
  @SuppressWarnings("unchecked")
  public void init(TKWTabPanel panel, HashSet<String> unread, JList list, JButton validateButton) {
    // The base init runs first to set the panel that drops and deletions rely on.
    init(panel);
    this.unread = unread;
    messageList = list;
    this.validateButton = validateButton;
    getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The super call resets the font on every cell, so bold does not carry over to the next
        // one.
        if (unread.contains(String.valueOf(value))) {
          setFont(getFont().deriveFont(Font.BOLD));
        }
        return this;
      }
    });
    getSelectionModel().addListSelectionListener((ListSelectionEvent lse) -> {
      // Skips intermediate events and a cleared selection, then runs the one-argument displayLog.
      if (!lse.getValueIsAdjusting() && getSelectedRow() >= 0) {
        displayLog(new File(folder, getSelectedFilename()));
      }
    });
  }

  /**
   * Relists the current folder; files new since the previous listing of the same folder become
   * unread.
   *
   * @return newest listed file, or null
   */
  @Override
  public File updateTable() {
    // Names shown before the relist, to tell which ones are new.
    List<String> before = getListedNames();
    // Only a relist of the same folder marks new names; the first listing or a folder switch marks
    // none. With a.log listed, a relist finding a.log and b.log adds b.log to unread.
    boolean sameFolder = Objects.equals(folder, listedFolder);
    File newest = super.updateTable();
    if (sameFolder) {
      for (String name : getListedNames()) {
        if (!before.contains(name)) {
          unread.add(name);
        }
      }
    }
    listedFolder = folder;
    return newest;
  }

  public void displayLog(File logFile) {
    showMessage(logFile);
    // An empty or one-line message leaves the button disabled.
    validateButton.setEnabled(messageList.getModel().getSize() > 1);
  }

  /**
   * Displays the log and writes its message to folder/(log name without suffix).xml for the
   * validator.
   */
  public void displayLog(File logFile, String folder) {
    List<String> message = showMessage(logFile);
    String name = logFile.getName();
    // Strips the table's suffix: with ".log", x.log is written as x.xml; a name without the suffix
    // keeps its full name before .xml.
    if (name.endsWith(suffix)) {
      name = name.substring(0, name.length() - suffix.length());
    }
    try {
      // Overwrites any existing file; an unreadable log writes an empty one.
      Files.write(new File(folder, name + ".xml").toPath(), message);
    } catch (IOException e) {
      TKWLogger.getLogger().log(Level.SEVERE, "Error writing message for validation", e);
    }
  }

  public void redisplayTable(String folder) {
    // A new folder is relisted; the same folder is only repainted, showing changed bold marks
    // without looking for new files.
    if (!Objects.equals(folder, this.folder)) {
      updateTable(folder);
    } else {
      repaint();
    }
  }

  /**
   * Selects the named file once the events queued now have run, i.e. after the panel has listed
   * its folders.
   */
  public void setSelectedFile(String fileName) {
    // Deferred with invokeLater; a name not listed by then selects nothing.
    SwingUtilities.invokeLater(() -> selectFile(fileName));
  }

  public String getSelectedFilename() {
    return getSelectedName();
  }

  private List<String> getListedNames() {
    List<String> names = new ArrayList<>();
    for (int row = 0; row < getRowCount(); row++) {
      names.add(getValueAt(row, 0).toString());
    }
    return names;
  }

  /**
   * Puts the log's message lines into the list and marks the log read.
   *
   * @return the message lines (none when the log cannot be read)
   */
  private List<String> showMessage(File logFile) {
    List<String> message = new ArrayList<>();
    try {
      List<String> lines = Files.readAllLines(logFile.toPath());
      // The first occurrence of each marker is used.
      int request = lines.indexOf(REQUEST_MARKER);
      int response = lines.indexOf(RESPONSE_MARKER);
      // The request is the lines strictly between the markers and the response the lines after its
      // marker to the end; with no request marker before the response marker the message stays
      // empty.
      if (request >= 0 && response > request) {
        message = isRequestShown() ? lines.subList(request + 1, response) : lines.subList(response + 1, lines.size());
      }
    } catch (IOException e) {
      TKWLogger.getLogger().log(Level.WARNING, "Cannot read log " + logFile, e);
    }
    // Copied into an array, so the list keeps no view of the file's lines.
    messageList.setListData(message.toArray(new String[0]));
    // Marked read even when the log could not be read.
    unread.remove(logFile.getName());
    repaint();
    return message;
  }
}
