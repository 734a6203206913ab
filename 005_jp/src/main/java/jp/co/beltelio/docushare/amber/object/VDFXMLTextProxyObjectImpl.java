package jp.co.beltelio.docushare.amber.object;

import org.jdom.Text;

/**
 * Proxy whose context and JDOM object are the same Text node.
 */
public class VDFXMLTextProxyObjectImpl
    extends VDFXMLProxyObjectImpl
    implements VDFXMLProxyObject
{
    private Text text;

    /**
     * Create a proxy around the given Text object
     *
     * @param text Text object
     */
    public VDFXMLTextProxyObjectImpl(Text text)
    {
        this.text = text;
    }

    /**
     * Get the Text object from this proxy
     *
     * @return Text object
     */
    public Text getText()
    {
        return text;
    }

    /**
     * Returns the Text object
     *
     * @return JDOM
     */
    public Object getContext()
    {
        return getText();
    }

    /**
     * Returns the Text object
     *
     * @return JDOM
     */
    public Object getJDOMObject()
    {
        return getText();
    }

    /**
        Returns the raw text content of the Text object.
        
    @return Text content
    */    
    public String toExternalForm()
    {
        // Plain text content with no escaping and no caching, unlike the base class
        // toExternalForm.
        return getText().getText();
    }

}
