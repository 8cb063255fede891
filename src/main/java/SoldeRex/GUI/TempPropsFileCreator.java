/*
 * Copies a TKWProperties into tempProps, lets a subclass change the copy in doTransforms, and
 * writes the result to a temporary file whose path is returned. createPropsFile runs doTransforms
 * on every call, so a second call applies the changes again and writes a second file. Both writers
 * go through writeTemporaryFile, which takes the content as a Writer callback, so file creation,
 * deletion on exit and error logging live in one place.
 */
package SoldeRex.GUI;

import SoldeRex.Properties.TKWProperties;

import TKWUtils.TKWLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
    // With a null comment, store writes only its timestamp line before the entries.
    return writeTemporaryFile("tkw", ".properties", out -> tempProps.store(out, null));
  }

  /**
   * Write a temporary resolver file, deleted on exit, whose only line is the given URL
   *
   * @param url URL
   * @return path of the file with '/' separators, null on error
   */
  protected String createTemporaryResolverFile(String url) {
    // getBytes uses the platform default charset.
    return writeTemporaryFile("resolver", ".txt", out -> out.write((url + System.lineSeparator()).getBytes()));
  }

  private interface Writer {

    void write(OutputStream out) throws IOException;
  }

  /**
   * @return path of the new temporary file, deleted on exit, with '/' separators, null on error
   */
  private String writeTemporaryFile(String prefix, String suffix, Writer writer) {
    try {
      File file = File.createTempFile(prefix, suffix);
      // Registered before writing, so the file is removed at exit even when the write fails.
      file.deleteOnExit();
      try (FileOutputStream out = new FileOutputStream(file)) {
        writer.write(out);
      }
      return file.getAbsolutePath().replace('\\', '/');
    } catch (IOException e) {
      TKWLogger.getLogger().log(Level.SEVERE, "Error creating temporary " + suffix + " file", e);
      return null;
    }
  }
}
