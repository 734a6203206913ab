package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

/**
 * This is a means of finding and labelling RESTful resources on the given server.
 * <p>
 * Use base methods to glue together commands and parameters on the appropriate server. 
 * <p>
 * Spyglass commands are rooted at:                      /<contextRoot>/spyglass/
 * Generation commands are rooted at:                    /<contextRoot>/v1/shadow/generation/<generationId>/
 * Evergreen shadow commands are rooted at:              <serverBase>/v1/shadow/
 * Theme resources are rooted at:                        /<contextRoot>/v1/shadow/generation/<generationId>/asset/<themeBase>
 */
@ShadowSessionScoped
public class PathsImpl implements Paths {
    private static final String SPYGLASS_SLASH = "spyglass/";

    // Generation specific base path for commands rooted in the current generation
    private static final String GENERATION_SHADOW_SLASH = "v1/shadow/generation/%s/";
    // General base path for commands not tied to a generation
    private static final String EVERGREEN_SHADOW_SLASH = "v1/shadow/";
    // these are Impatience protocols
    private static final String SPYGLASS_PROTOCOL = "spyglass:";
    private static final String SHADOW_PROTOCOL = "shadow:";
    private static final String ASSET_SLASH = "asset/";
    private final ShadowSessionGeneration shadowSessionGeneration;
    private final String contextBase;
    private final String serverBase;
    /**
     * These bases are computed lazily and cached for the session. The generation base therefore
     * keeps the generation ID from its first use.
     */
    private String commandBase = null;
    private String spyglassCommandBase = null;
    private String shadowCommandBase = null;
    private String shadowEvergreenCommandBase = null;
    
    @Inject
    public PathsImpl(ShadowSessionGeneration shadowSessionGeneration, @Named("com.cymelia.docushare.serverBase") String serverBase, @Named("com.cymelia.docushare.contextBase") String contextBase) {
        this.shadowSessionGeneration = shadowSessionGeneration;
        this.serverBase = serverBase;
        this.contextBase = contextBase;
    }
    
    private String getCommandBase(String commandName) {
        // Gives "/ctx/cmd" when a context base is set, or "/cmd" when it is null or empty.
        StringBuilder buffer = new StringBuilder("/");
        if (getContextBase() != null && !getContextBase().isEmpty()) {
        	buffer.append(getContextBase());
        	buffer.append("/");
        }
        buffer.append(commandName);
        return buffer.toString();
    }
    
    @Override
    public String getContextBase() {
        return contextBase;
    }
    
    /**
     * @return the direct hookup to the generation
     */
    @Override
    public String getShadowCommandBase() {
        if (shadowCommandBase == null) {
            shadowCommandBase = getCommandBase(String.format(GENERATION_SHADOW_SLASH, shadowSessionGeneration.getGenerationID()));
        }
        return shadowCommandBase;
    }

    @Override
    public String getShadowEvergreenCommandBase() {
        if (shadowEvergreenCommandBase == null) shadowEvergreenCommandBase = getCommandBase(EVERGREEN_SHADOW_SLASH);
        return shadowEvergreenCommandBase;
    }

    @Override
    public String getSpyglassCommandBase() {
        if (spyglassCommandBase == null) spyglassCommandBase = getCommandBase(SPYGLASS_SLASH);
        return spyglassCommandBase;
    }
    
    private String getThemeCommandBase(String href, String themeBase) {
    	// Adds nothing between themeBase and href, so any separator has to come from those values.
    	return getShadowCommandBase() + ASSET_SLASH + themeBase + href;
    }

    /*
     * @return the server base followed by the evergreen shadow command base
     */
    @Override
    public String getServerShadowBase() {
        return serverBase + getShadowEvergreenCommandBase();
    }
    
    @Override
    public String getShadowProtocol() {
    		return SHADOW_PROTOCOL;
    }
    
    @Override
    public String getSpyglassProtocol() {
    		return SPYGLASS_PROTOCOL;
    }
    
    @Override
    public String protocolToCommandBase(String href) {   
    		if (href==null) return null;
        // Drops one more character than the protocol, so "shadow:/a" becomes the command base
        // followed by "a". The character after the colon is assumed to be a separator.
        if (href.startsWith(SHADOW_PROTOCOL)) return getShadowCommandBase() + href.substring(SHADOW_PROTOCOL.length()+1);
        if (href.startsWith(SPYGLASS_PROTOCOL)) return getSpyglassCommandBase() + href.substring(SPYGLASS_PROTOCOL.length()+1);
        // hrefs without a known protocol are returned unchanged
        return href;
    }
    
    @Override
    public String protocolToThemeBase(String href,String theme) {   	
        if (href==null) return null;
        return getThemeCommandBase(href, theme);
    }
    
}
