package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.util.Iterator;
import java.util.Set;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * A generic class that provides static utility-like methods that may or may not be needed by
 * classes in the resource adapter.
 *
 */
public class JCAUtil
{
   private static String footprint="$Revision:   3.1.2.0  $";

    /**
     * A handle to the PasswordCredential class used during the
     * getPasswordCredential method call.
     */
    static Class passwordCredentialClass;

    /**
     * Returns true or false based on whether the first and second objects
     * passed in are equal.  (Null, null) => true.
     *
     * @param  first  - An object to compare to the second.
     * @param  second - An object to compare to the first.
     * @return        - Whether two Object's are null equal.
     */
    public static boolean isEqual(Object first, Object second) {
        if (first == null) {
            return (second == null);
        } else {
            // Goes by the first object's equals, so the result may differ when the arguments are
            // swapped.
            return first.equals(second);
        }
    }

    /**
     * Constructs a Reference instance for the passed in
     * ManagedConnectionFactory
     * instance.  The following parameters are used to construct the Reference
     * instance.
     * <br>The referenced object fields are:<br>
     *     ClassName: Name of the Referenced Object Class
     *     FactoryClass: Name of the Referenced Object Factory Class.
     *
     * <br>The referenced addresses are:<br>
     *    ClassName: ManagedConnectionFactory Class Name<br>
     *    References for DatabaseDataSource<br>
     *
     * @param  mcf  - The ManagedConnectionFactory instance to reference.
     * @return      - A Reference to the managedConnectionFactory that
     *                will be bound onto the JNDI physical name repository.
     */
    public static Reference createConnectionFactoryReference(JCAManagedConnectionFactoryCommon mcf) {
        Reference reference = null;

        int i,size;

        //---------- Create Reference Object -------------------

        //Object Class Name, Object Factory Class Name
        reference = new Reference(
              "com.cymelia.docushare.resource.jdbc.JCAConnectionFactory",
              "com.cymelia.docushare.resource.jdbcdb2.JCAConnectionFactoryObjectFactory",
              null);

        // referenced bound object information ClassName
        reference.add (new StringRefAddr("managedConnectionFactoryClassName",
                "com.cymelia.docushare.resource.jdbcdb2.spi." + mcf.connectorName + "ManagedConnectionFactory"));

        //need to add _all_ of the populated references for the DataSource referenceable to this reference
        Reference datasourceReference = mcf.getDataSourceReference();
        // Every address of the data source reference is copied across, in its original order,
        // after the class name entry.
        size = datasourceReference.size();
        for (i=0; i < size; i++){
            reference.add(datasourceReference.get(i));
        }
        return reference;
    }


    /**
     * Returns the PasswordCredential instance from the passed in subject that
     * is associated with this ManagedConnectionFactory.
     *
     * @param subject  - The Subject to get the password credential instance from
     * @param mcf      - The ManagedConnectionFactory to validate the subject
     *                   against when getting the credential
     * @return         - The PasswordCredential instance of this subject,
     *                   or null if none.
     * @throws ResourceException - declared for callers; not thrown here.
     */
    public static PasswordCredential getPasswordCredential(Subject subject,
                      JCAManagedConnectionFactoryCommon mcf) throws ResourceException {

        //if the Subject is non-null, I need to iterate over the subject and
        // get the appropriate instance
        Set set = null;
        if( subject != null ){
            // The class is looked up once and cached in the static field; this is not
            // synchronized, so concurrent first calls may each load it, which is harmless.
            Class credClass = (passwordCredentialClass == null) ? (passwordCredentialClass =
                loadClass("javax.resource.spi.security.PasswordCredential")) : passwordCredentialClass;
            set = subject.getPrivateCredentials(credClass);
            if(!set.isEmpty()){
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    PasswordCredential pc = (PasswordCredential)it.next();
                    // Only the credential bound to this very factory counts; credentials for other
                    // factories in the same subject are ignored.
                    if (mcf.equals(pc.getManagedConnectionFactory()))
                    {
                      return pc;
                    }
                }
            }
        }
        return null;
    }

    static Class loadClass(String className){
        try {
        return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            // A missing class is rethrown as an Error with the original exception as its cause,
            // since this is not a recoverable condition.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }
}
