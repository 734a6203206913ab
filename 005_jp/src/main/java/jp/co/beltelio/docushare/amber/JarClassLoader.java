package jp.co.beltelio.docushare.amber;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of add-on jars (portlets, applications, content-rule actions). Jars found
 * later are added to the same loader.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    /**
     * Adds a jar to search.
     */
    public void addURL(URL url)
    {
        // Made public (it is protected in URLClassLoader) so jars found later can be added to this
        // loader.
        super.addURL(url);
    }

    /**
     * The class of that name, from the parent or from the jars.
     */
    public Class load(String className) throws ClassNotFoundException
    {
        // Links the class before returning it.
        return loadClass(className, true);
    }
}
