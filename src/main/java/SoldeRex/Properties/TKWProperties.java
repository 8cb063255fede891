/*
 * Extends Properties with named accessors over fixed TKW keys kept in private constants. Getters
 * cover message folders, validator reports, the simulator rule file and the distribution handler
 * save folder. Setters cover listen addresses and ports, the simulator acknowledgement URLs, the
 * resolver and the transmitter URLs. Only the validator source has both a getter and a setter.
 * Getters return an empty string for a missing key, so callers can test isEmpty instead of null.
 */
package SoldeRex.Properties;

import java.util.Properties;

/**
 * A TKW properties file: accessors for the TKW keys SoldeRex reads and sets. Getters return ""
 * for an unset key.
 */
public class TKWProperties extends Properties {

    private static final String SIMULATOR_SAVED_MESSAGES = "tks.savedmessages";
    private static final String TRANSMITTER_SENT_MESSAGES = "tks.sentmessages";
    private static final String TRANSMITTER_SOURCE = "tks.transmitter.source";
    private static final String VALIDATOR_SOURCE = "tks.validator.source";
    private static final String VALIDATOR_REPORTS = "tks.validator.reports";
    private static final String SIMULATOR_RULES = "tks.simulator.rules";
    /**
     * Split over two lines only for length; the key is one string.
     */
    private static final String DISTRIBUTION_HANDLER_SAVE_DIRECTORY
            = "tks.spinetools.distributionhandler.default.filesavedirectory";
    private static final String LISTEN_ADDRESS = "tks.HttpTransport.listenaddr";
    private static final String LISTEN_PORT = "tks.HttpTransport.listenport";
    private static final String SIMULATOR_INF_ACK_URL = "tks.simulator.infrastructure.forcedeliveryurl";
    private static final String SIMULATOR_BUS_ACK_URL = "tks.simulator.cda.forcedeliveryurl";
    private static final String SPINETOOLS_LISTEN_ADDRESS = "tks.spinetools.listenaddr";
    private static final String SPINETOOLS_LISTEN_PORT = "tks.spinetools.listenport";
    private static final String SPINETOOLS_RESOLVER = "tks.spinetools.resolver";
    private static final String TRANSMITTER_SEND_URL = "tks.transmitter.send.url";
    private static final String TRANSMITTER_REPLY_TO_URL = "tks.transmitter.replyto.url";
    private static final String TRANSMITTER_FAULT_TO_URL = "tks.transmitter.faultto.url";

    public String getSimulatorSavedMessagesFolder() {
        return getProperty(SIMULATOR_SAVED_MESSAGES, "");
    }

    public String getTransmitterSentMessagesFolder() {
        return getProperty(TRANSMITTER_SENT_MESSAGES, "");
    }

    public String getTransmitterSourceFolder() {
        return getProperty(TRANSMITTER_SOURCE, "");
    }

    public String getValidatorMessagesFolder() {
        return getProperty(VALIDATOR_SOURCE, "");
    }

    public void setValidatorMessagesFolder(String folder) {
        setProperty(VALIDATOR_SOURCE, folder);
    }

    public String getValidatorReportsFolder() {
        return getProperty(VALIDATOR_REPORTS, "");
    }

    public String getSimulatorRuleFile() {
        return getProperty(SIMULATOR_RULES, "");
    }

    public String getDefaultDistributionHandlerFileSavedDirectory() {
        return getProperty(DISTRIBUTION_HANDLER_SAVE_DIRECTORY, "");
    }

    /**
     * Setters store the text as given with no format check and overwrite any earlier value.
     */
    public void setListenIPAddress(String ipAddress) {
        setProperty(LISTEN_ADDRESS, ipAddress);
    }

    /**
     * The port is kept as text and not parsed, so a non-numeric value is stored unchanged.
     */
    public void setListenPortNo(String portNo) {
        setProperty(LISTEN_PORT, portNo);
    }

    public void setSimulatorInfAckURL(String url) {
        setProperty(SIMULATOR_INF_ACK_URL, url);
    }

    public void setSimulatorBusAckURL(String url) {
        setProperty(SIMULATOR_BUS_ACK_URL, url);
    }

    public void setSpineToolsListenIPAddress(String ipAddress) {
        setProperty(SPINETOOLS_LISTEN_ADDRESS, ipAddress);
    }

    public void setSpineToolsListenPortNo(String portNo) {
        setProperty(SPINETOOLS_LISTEN_PORT, portNo);
    }

    /**
     * Stores a path to a resolver file; TempPropsFileCreator.createTemporaryResolverFile returns
     * such a path, or null on error, which setProperty would reject with a NullPointerException.
     */
    public void setResolver(String resolverFile) {
        setProperty(SPINETOOLS_RESOLVER, resolverFile);
    }

    /**
     * The to, reply-to and fault-to URLs each go to their own tks.transmitter key.
     */
    public void setToURL(String url) {
        setProperty(TRANSMITTER_SEND_URL, url);
    }

    public void setReplyToURL(String url) {
        setProperty(TRANSMITTER_REPLY_TO_URL, url);
    }

    public void setFaultToURL(String url) {
        setProperty(TRANSMITTER_FAULT_TO_URL, url);
    }
}
