package com.cymelia.docushare.opencmis.fileshare;

/**
 * <code>DSClass</code> represents a DocuShare class.
 * <p/>
 */
public class DSClass {


    private DSClassName _baseClassName = null;
    private DSClassName _className = null;
    private DSClassName _originalClassName = null;

    /**
     * Constructs a class from a class name.  This is private,
     * but it is used by the create static methods defined below.
     */
    private DSClass(DSSession dsSession, DSClassName dsClassName) throws DSException {
        _className = dsClassName;
        // The English schema is used regardless of the user's language, and the class details come
        // from it.
        DSSchema dsSchema = dsSession.getServer().getSchema("en", true);
        DSClassSchema classSchema = dsSchema.getClassSchema(_className);
        // An unknown class fails at construction, so every DSClass has a base and original class
        // name.
        if (classSchema == null)
            throw new DSException("class schema not found: " + _className.toString());
        _baseClassName = classSchema.getBaseClassName();
        _originalClassName = classSchema.getOriginalClassName();
    }

    /**
     * Creates a class
     *
     * @param dsSession
     * @param dsClassName
     * @throws DSException
     */
    public static DSClass create(DSSession dsSession, DSClassName dsClassName) throws DSException {
        // A null session yields null rather than an exception, so callers must check the result.
        if (dsSession == null) return null;
        return new DSClass(dsSession, dsClassName);
    }

    /**
     * Creates a dsClass from a handle.
     */
    public static DSClass create(DSSession dsSession, DSHandle handle) throws DSException {
        if (dsSession == null) return null;

        // The class is taken from the handle, which must not be null.
        return new DSClass(dsSession, handle.getClassName());
    }

    /**
     * Gets the base class name of this class.
     *
     * @return DSClassName
     */
    public DSClassName getBaseClassName() {
        return _baseClassName;
    }

    /**
     * Gets the class name of this class.
     *
     * @return DSClassName
     */
    public DSClassName getClassName() {
        return _className;
    }

    /**
     * Gets the original class name of this class.
     *
     * @return DSClassName
     */
    public DSClassName getOriginalClassName() {
        return _originalClassName;
    }

    /**
     * Determines if this class is a container, i.e. its original class is not Document.
     *
     * @return boolean
     */
    public boolean isContainer() {
        // Subclasses of Document, e.g. "TiffImage" with original class Document, count as
        // non-containers; any other original class counts as a container.
        return !_originalClassName.equals(DSDocument.classname);
    }


}
