/*
 * A standalone window that edits the values of one properties file. The constructor loads the file
 * and lists its keys, sorted, in a two-column table where only the values can be edited. Save
 * copies every row back into the loaded properties and rewrites the whole file.
 */
package TKWPropertiesEditor;

import TKWUtils.TKWLogger;
import TKWUtils.Util;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the values of one properties file in a Key / Value table and saves them back to it.
 * Closing it only disposes this window.
 */
public class TKWPropertiesEditorFrame extends JFrame {

    private final String fileName;
    /**
     * Holds every loaded entry; Save only changes values in it, so the set of keys stays that of
     * the file.
     */
    private final Properties properties = new Properties();

    /**
     * @param fileName the properties file to edit
     */
    public TKWPropertiesEditorFrame(String fileName) {
        this.fileName = fileName;
        initComponents();
        setTitle("Properties Editor - " + fileName);
        // If the file cannot be read the table simply stays empty.
        Util.readPropertiesFile(fileName, properties);
        DefaultTableModel model = (DefaultTableModel) tblProperties.getModel();
        // The TreeSet sorts the keys alphabetically; stringPropertyNames leaves out any entry
        // whose key or value is not a String.
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            model.addRow(new Object[]{key, properties.getProperty(key)});
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        propertiesScrollPane = new JScrollPane();
        tblProperties = new JTable();
        btnSave = new JButton();
        lblStatus = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        tblProperties.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Key", "Value"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Keys cannot be edited, so each row's key is one already in properties and saving
                // never adds or renames a key.
                return column == 1;
            }
        });
        propertiesScrollPane.setViewportView(tblProperties);

        btnSave.setText("Save");
        btnSave.addActionListener((ActionEvent evt) -> btnSaveActionPerformed(evt));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(propertiesScrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSave)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(propertiesScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblStatus)
                    .addComponent(btnSave))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void btnSaveActionPerformed(ActionEvent evt) {
        // A value still being typed is taken as well.
        if (tblProperties.isEditing()) {
            tblProperties.getCellEditor().stopCellEditing();
        }
        // The row count equals the key count, so every key is written, whether edited or not.
        for (int row = 0; row < tblProperties.getRowCount(); row++) {
            properties.setProperty(tblProperties.getValueAt(row, 0).toString(),
                    String.valueOf(tblProperties.getValueAt(row, 1)));
        }
        // The file is truncated and written anew, so the comments and line order of the original
        // are not kept.
        try (OutputStream out = new FileOutputStream(fileName)) {
            // store escapes special characters and writes a timestamp comment line first; the
            // entry order is not the table order.
            properties.store(out, null);
            lblStatus.setText("Saved " + fileName);
        } catch (IOException ex) {
            TKWLogger.getLogger().log(Level.SEVERE, "Cannot save " + fileName, ex);
            // The label tells the user, while the exception goes to the log with its stack trace.
            lblStatus.setText("Could not save " + fileName + ": " + ex.getMessage());
        }
    }

    /**
     * Opens the editor on the properties file args[0].
     */
    public static void main(String[] args) {
        // Needs the file name as the first argument.
        SwingUtilities.invokeLater(() -> new TKWPropertiesEditorFrame(args[0]).setVisible(true));
    }

    // Variables declaration - do not modify
    private JButton btnSave;
    private JScrollPane propertiesScrollPane;
    private JLabel lblStatus;
    private JTable tblProperties;
    // End of variables declaration
}
