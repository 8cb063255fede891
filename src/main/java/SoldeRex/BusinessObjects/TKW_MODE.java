/*
 * Lists the TKW run modes, each paired with the command line switch that getSwitch returns.
 */
package SoldeRex.BusinessObjects;

/**
 * The modes TKW is started in, each with its command line switch.
 */
public enum TKW_MODE {
    SIMULATOR("-simulator"),
    TRANSMIT("-transmit"),
    VALIDATE("-validate");

    private final String commandSwitch;

    TKW_MODE(String commandSwitch) {
        this.commandSwitch = commandSwitch;
    }

    public String getSwitch() {
        return commandSwitch;
    }
}
