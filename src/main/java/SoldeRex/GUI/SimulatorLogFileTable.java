/*
 * Specialises LogFilesTable by answering true to isRequestShown, its only override.
 */
package SoldeRex.GUI;

/**
 * Log table of the simulator: shows the request of each log.
 */
public class SimulatorLogFileTable extends LogFilesTable {

  @Override
  protected boolean isRequestShown() {
    return true;
  }
}
