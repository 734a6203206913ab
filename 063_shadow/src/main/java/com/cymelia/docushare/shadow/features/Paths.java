package com.cymelia.docushare.shadow.features;

/**
 * Identifying the paths and commands.
 */
public interface Paths {

    /**
     * Returns the root http context path.
     */
    public String getContextBase();

    /**
     * Returns the base path for the Shadow command.
     *
     * @return the base path for the Shadow commands
     */
    public String getShadowCommandBase();

    /**
     * Returns the base path for the Shadow Evergreen command.
     *
     * @return the base path for the Shadow Evergreen commands
     */
    public String getShadowEvergreenCommandBase();

    /**
     * Returns the base path for the Spyglass command.
     *
     * @return the base path for the Spyglass commands
     */
    public String getSpyglassCommandBase();

    /**
     * Returns the base path for the docushare shadow server.
     *
     * @return the base path for the docushare shadow server.
     */
    public String getServerShadowBase();

    /**
     * Calculates a standard command base URI for the given protocol.
     * @param protocol
     * @return A URI (as a string) representing an App or protocol handler.
     */
    public String protocolToCommandBase(String protocol);

    /**
     * Calculates a URI for a theme page.
     * @param protocol
     * @param theme
     * @return a URI string
     */
    public String protocolToThemeBase(String protocol, String theme);

    /**
     * Gives the protocol names used with protocolToCommandBase and protocolToThemeBase.
     */
    public String getShadowProtocol();

    public String getSpyglassProtocol();
}
