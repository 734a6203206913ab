package com.cymelia.docushare.shadow.application.theme;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Document;

/**
 * Manager of the themes configured for an application.
 */
public interface ThemesManager extends ConfigManager
{
   /**
    * Reports the themes configured for the application.
    */
   Document getThemes();
}
