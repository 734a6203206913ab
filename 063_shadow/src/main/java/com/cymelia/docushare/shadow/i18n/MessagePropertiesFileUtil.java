package com.cymelia.docushare.shadow.i18n;

/**
 * Utility to return localized messages from properties files
 * based on spyglass language pack support.
 * 
 */
public interface MessagePropertiesFileUtil
{
  /**
   * Get localized message for key from filename.properties
   * 
   * @param filepath - subpath under the 'resources' servlet context of web
   *          service.
   * @param filename - name of the properties file excluding the '.properties' extensions.  eg. for "foo.properties"
   *                                 just need the "foo"
   * @param key - key name
   * @return String localized text if any otherwise simply return the key.
   * @throws Exception 
   */
  String getMessage(String filepath, String filename,
      String key) throws Exception;

  /**
   * Get localized message for key from filename.properties and replace each {name} placeholder with its value.
   * 
   * @param filepath - subpath under the 'resources' servlet context of web
   *          service.
   * @param filename - name of the properties file excluding the '.properties' extensions.  eg. for "foo.properties"
   *                                 just need the "foo"
   * @param key - key name
   * @param valuesArgs - name,value sequence
   * @return String localized text if any otherwise simply return the key, with placeholders replaced.
   * @throws Exception
   */
  String getMessage(String filepath, String filename,
      String key, String... valuesArgs) throws Exception;

}
