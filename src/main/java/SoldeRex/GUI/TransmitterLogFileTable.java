/*
 * Specialises LogFilesTable by answering false to isRequestShown, its only override.
 */
package SoldeRex.GUI;

/**
 * Log table of the transmitter: shows the response of each log.
 */
public class TransmitterLogFileTable extends LogFilesTable {

  @Override
  protected boolean isRequestShown() {
    return false;
  }
}
