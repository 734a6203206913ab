package com.cymelia.docushare.workflow.drala;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads task and callback classes for the workflow engine, from the service's own class path and
 * from the JAR files added at run time through the workflow manager.
 */
public class DralaClassLoader extends URLClassLoader {

    public DralaClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    /**
     * Made public so JARs can be added after construction; URLClassLoader keeps addURL protected.
     */
    public void addURL(URL url) {
        super.addURL(url);
    }
}
