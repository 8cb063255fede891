package SoldeRex.GUI;

import SoldeRex.Properties.TKWProperties;

import TKWUtils.TKWLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;

/**
 * Writes a changed copy of TKW properties to a temporary file. Subclasses make the changes in
 * doTransforms.
 */
public abstract class TempPropsFileCreator {

  /**
   * The copy that doTransforms changes and createPropsFile writes
   */
  protected final TKWProperties tempProps = new TKWProperties();

  /**
   * Constructor
   *
   * @param props properties to copy (left unchanged)
   */
  public TempPropsFileCreator(TKWProperties props) {
    tempProps.putAll(props);
  }

  /**
   * Make the changes to tempProps
   */
  protected abstract void doTransforms();

  /**
   * Apply doTransforms and write tempProps to a temporary file, deleted on exit
   *
   * @return path of the file with '/' separators, null on error
   */
  public String createPropsFile() {
    doTransforms();
    try {
      File file = File.createTempFile("tkw", ".properties");
      file.deleteOnExit();
      try (FileOutputStream out = new FileOutputStream(file)) {
        tempProps.store(out, null);
      }
      return file.getAbsolutePath().replace('\\', '/');
    } catch (IOException e) {
      TKWLogger.getLogger().log(Level.SEVERE, "Error creating temporary properties file", e);
      return null;
    }
  }

  /**
   * Write a temporary resolver file, deleted on exit, whose only line is the given URL
   *
   * @param url URL
   * @return path of the file with '/' separators, null on error
   */
  protected String createTemporaryResolverFile(String url) {
    try {
      File file = File.createTempFile("resolver", ".txt");
      file.deleteOnExit();
      Files.writeString(file.toPath(), url + System.lineSeparator());
      return file.getAbsolutePath().replace('\\', '/');
    } catch (IOException e) {
      TKWLogger.getLogger().log(Level.SEVERE, "Error creating temporary resolver file", e);
      return null;
    }
  }
}
