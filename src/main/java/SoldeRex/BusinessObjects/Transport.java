/*
 * Lists the supported transports with their display labels and maps a label back to its constant.
 */
package SoldeRex.BusinessObjects;

/**
 * The message transports TKW can be run over, each with the label shown in the GUI and the sheet.
 */
public enum Transport {
    WEB_SERVICES("Web Services"),
    SPINE("Spine");

    private final String label;

    Transport(String label) {
        this.label = label;
    }

    /**
     * @return the transport with the given label, or null when there is none
     */
    public static Transport getTransportTypeFromLabel(String label) {
        // Case-sensitive match on each constant's label, so "spine" gives null.
        for (Transport transport : values()) {
            if (transport.label.equals(label)) {
                return transport;
            }
        }
        return null;
    }
}
