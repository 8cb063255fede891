/*
 * Lists one folder's files whose names end in a suffix, with their last-modified times, newest
 * first, and uses that folder as the drag and drop target. A drop copies the files in, creating
 * the folder if needed, then relists and tells the owning panel; the Delete key and
 * deleteFolderContentsOnOk ask a yes/no question, delete, and do the same. init must be called
 * with the panel before any drop or deletion, and updateTable(String) sets the folder every other
 * method works on.
 */
package SoldeRex.GUI;

import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the files of one folder that end with a suffix (name, update date), newest first.
 * Files dropped on it are copied into the folder; the Delete key removes the selected file.
 */
public class DNDFileTable extends JTable {

  /**
   * The owning panel, set by init; drops and deletions call its onChanges and getAppName.
   */
  protected TKWTabPanel panel;
  // Null until the first updateTable(String).
  protected String folder;
  /**
   * The empty default matches every file name.
   */
  protected String suffix = "";

  public DNDFileTable() {
    // Applies to cells whose column class is Long, showing millisecond times as local date-times.
    setDefaultRenderer(Long.class, new DefaultTableCellRenderer() {
      private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      @Override
      protected void setValue(Object value) {
        super.setValue(value == null ? "" : format.format(new Date((Long) value)));
      }
    });
    // The table fills its scroll pane so that files can be dropped on an empty table too.
    setFillsViewportHeight(true);
    setTransferHandler(new TransferHandler() {
      @Override
      public boolean canImport(TransferSupport support) {
        // Accepts only file lists, and only once a non-empty folder is set.
        return folder != null && !folder.isEmpty() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
      }

      @Override
      @SuppressWarnings("unchecked")
      public boolean importData(TransferSupport support) {
        // Repeats the check, so a transfer that canImport refuses copies nothing.
        if (!canImport(support)) {
          return false;
        }
        try {
          // Creates the folder and any missing parents; an existing folder is kept as it is.
          Path target = Files.createDirectories(Paths.get(folder));
          for (File file : (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
            // Files land under their bare names, replacing same-named ones; a failure stops the
            // loop, leaving files copied so far in place and the table not relisted.
            Files.copy(file.toPath(), target.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
          }
        } catch (UnsupportedFlavorException | IOException e) {
          TKWLogger.getLogger().log(Level.SEVERE, "Error copying dropped files into " + folder, e);
          return false;
        }
        // Relists before notifying, so the panel sees the new files.
        updateTable();
        panel.onChanges();
        return true;
      }
    });
  }

  public void init(TKWTabPanel panel) {
    this.panel = panel;
  }

  public void setFileSuffix(String suffix) {
    this.suffix = suffix;
  }

  public void updateTable(String folder) {
    this.folder = folder;
    updateTable();
  }

  /**
   * Relists the current folder, keeping the selected file selected when it is still listed.
   *
   * @return newest listed file, or null
   */
  public File updateTable() {
    // Read before the model is emptied, which drops the selection, so it can be restored
    // afterwards.
    String selected = getSelectedName();
    // listFiles gives null for a missing folder or one that is not a directory, which lists as
    // empty.
    File[] files = folder == null ? null : new File(folder).listFiles(f -> f.isFile() && f.getName().endsWith(suffix));
    if (files == null) {
      files = new File[0];
    }
    // Newest first; the sort is stable, so files with equal times keep their listing order.
    Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
    DefaultTableModel model = (DefaultTableModel) getModel();
    model.setRowCount(0);
    for (File file : files) {
      model.addRow(new Object[]{file.getName(), file.lastModified()});
    }
    selectFile(selected);
    // After sorting, row 0 is the most recently modified file.
    return files.length == 0 ? null : files[0];
  }

  public void resetTableSelection() {
    clearSelection();
  }

  public void handleKeyReleased(KeyEvent evt) {
    String name = getSelectedName();
    // No selection gives "", which stops the check before the question is asked.
    if (evt.getKeyCode() == KeyEvent.VK_DELETE && !name.isEmpty()
        && Util.askYesNoQuestion(panel.getAppName(), "Delete " + name + "?", this)) {
      deleteFile(name);
      updateTable();
      panel.onChanges();
    }
  }

  public void deleteFolderContentsOnOk() {
    if (Util.askYesNoQuestion(panel.getAppName(), "Delete all files in " + folder + "?", this)) {
      // Names are read row by row while the rows stay unchanged; the table is relisted only after
      // the loop.
      for (int row = 0; row < getRowCount(); row++) {
        deleteFile(getValueAt(row, 0).toString());
      }
      updateTable();
      panel.onChanges();
    }
  }

  /**
   * @return file name of the selected row, "" if none
   */
  protected String getSelectedName() {
    int row = getSelectedRow();
    // Column 0 holds the file name.
    return row < 0 ? "" : getValueAt(row, 0).toString();
  }

  /**
   * Selects the row of the named file.
   *
   * @return false when the file is not listed
   */
  protected boolean selectFile(String name) {
    for (int row = 0; row < getRowCount(); row++) {
      // Exact name match; "" or a name no longer listed selects nothing and leaves the current
      // selection.
      if (getValueAt(row, 0).equals(name)) {
        setRowSelectionInterval(row, row);
        return true;
      }
    }
    return false;
  }

  private void deleteFile(String name) {
    File file = new File(folder, name);
    // A failed delete is only logged; the relist that follows still shows the file.
    if (!file.delete()) {
      TKWLogger.getLogger().log(Level.WARNING, "Cannot delete {0}", file.getPath());
    }
  }
}
