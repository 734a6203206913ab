package jp.co.beltelio.docushare.webdav.resource;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.beltelio.docushare.webdav.util.Encoder;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * An abstract class implementing most of the WebDAV Resource functionality.
 * 
 * <p>This basic resource class provides basic functionality and helper 
 * methods which are appropriate for all WebDAV resources.
 */
public abstract class AbstractWebdavResource implements WebdavResource {

    protected SimpleDateFormat isoDateFormatter = 
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    protected SimpleDateFormat dateFormatter =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    protected ResourceManager manager;
    protected String url;
    private Encoder encoder;

    protected boolean _isRMLicensed;
    protected boolean _isRMUser;

    /**
     * Constructs a default webdav resource wrapper.
     *
     * @param theUrl the full original url of the request
     *    (<tt>http://host:port<em>/docushare/dsweb/WebdavFull/folder/obj</em></tt>)
     * @param manager the manager handling this request.
     */
    public AbstractWebdavResource(final String theUrl, 
                                 final ResourceManager manager) {
        // Both formatters are pinned to GMT; the ISO pattern ends in a literal 'Z', which is only
        // correct in UTC.
        isoDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.url = theUrl;
        this.manager = manager;
        // The default encoder returns the value unchanged, so encode() is a no-op until another
        // encoder is set.
        this.setEncoder(new Encoder() {
	    public String encode(String name, String value) {
		return value;
	    }
	});
    };

    /**
     * Set the Encoder for escaping data.
     *
     * @param enc the <tt>Encoder</tt> to use.
     *
     * @throws NullPointerException if enc is null.
     */
    public final void setEncoder(Encoder enc) {
        // A null encoder is rejected so that encode() can call it without a check.
        if (enc == null)
            throw new NullPointerException();
        if (encoder != enc)
            encoder = enc;
    }

    /**
     * Return the <tt>Encoder</tt> used by this resource.
     * 
     * @return the <tt>Encoder</tt> used by this resource.
     */
    public final Encoder getEncoder() {
        return encoder;
    }

    /**
     * Convenience method for encoding properties.
     *
     * @param name the name of the property to encode
     *
     * @param value the value of the property to be encoded.
     *
     * @return the encoded <tt>String</tt>
     */
    protected final String encode(final String name, final String value) {
        return encoder.encode(name, value);
    }

    public void setUrl(final String sUrl) {
        this.url = sUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Create an encoded <tt>Text</tt> node through <tt>WebdavUtils</tt>.
     *
     * @param theDoc the Document in which to create the node.
     *
     * @param theName the simple name of the property.
     *
     * @param theValue the value of the property to be escaped.
     *
     * @return the new <tt>Text</tt>
     */
    public final Text createEncodedElement(Document theDoc, String theName, 
                                           String theValue) {
        return WebdavUtils.createEncodedElement(theDoc, theName, theValue);
    }
}
