package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * Represents a generic file
 */

public abstract class Document {

    /** Document language */
    private Language language;

    /** text content */
    protected String textContent;

    /**
     * Sets the document's language name from the given language. It is used to filter before doing the search.
     * 
     * @param lang
     *            The <code>Language</code> containing all language informations.
     * @see Language
     */
    public void setlanguage(Language lang) {
        language = lang;
    }

    /**
     * Get the document language
     * 
     * @return the document language
     */
    public Language getLanguage() {
        // Falls back lazily to the shared default language, so this getter never returns null
        // while that default is set.
        if (language == null) {
            language = ObjectInitialization.sharedInstance().getDefaultLanguage();
        }
        return language;
    }

    /**
     * Returns the file format
     * 
     * @return the file format
     * @see <code>DocumentFormat</code>
     */
    public abstract DocumentFormat getFormat();

    /**
     * Returns the text representation of this document
     * 
     * @return the text representation of this document
     * @throws ObjectException
     */
    public abstract String toText() throws ObjectException;

    /**
     * Clear the document content
     */
    public void ClearContent() {
        textContent = null;
    }
}
