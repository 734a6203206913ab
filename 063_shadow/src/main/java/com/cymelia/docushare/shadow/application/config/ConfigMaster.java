package com.cymelia.docushare.shadow.application.config;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;

/**
 * The interface to getting ConfigManager objects, from the config.xml files.
 */
public interface ConfigMaster {

    /**
     * Clears the maps and repopulates them from the config files, then resets
     * the ConfigReset objects.
     */
    void refresh();

    /**
     * Get all ConfigManager objects of the given class or interface.
     *
     * @param <T>
     * @param findManager Classname. Most easily obtained using T.class.
     * @return a Collection of T elements; empty if there are none.
     */
    <T extends ConfigManager> Collection<T> getManagers(Class<T> findManager);

    /**
     * Get the ConfigManager object by class and name.
     *
     * @param <T>
     * @param findManager The ConfigManager class. Most easily obtained using
     * T.class.
     * @param name
     * @return The named T object if it exists; null if not.
     */
    <T extends ConfigManager> T getManager(Class<T> findManager, String name);

    /**
     * Get the ConfigManager objects by class and name. Return a collection,
     * since several objects may be defined under the same name. Use
     * <code>getManager(Class,String)</code> to get just one.
     *
     * @param <T>
     * @param findManager The ConfigManager class. Most easily obtained using
     * T.class.
     * @param name
     * @return the T elements of the named application/element combination.
     */
    <T extends ConfigManager> Collection<T> getManagers(Class<T> findManager, String name);

    /**
     * Get all the classes of the ConfigManagers.
     *
     * @return A sorted set of class names.
     */
    SortedSet<String> getManagerClassNames();

    /**
     * Return modification date.
     *
     * @return the time of the last refresh
     */
    Date getModificationDate();

}
