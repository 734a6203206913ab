package jp.co.beltelio.docushare.webdav.amber.resource;

import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

/**
 * A resource rendered in the HTTP-XML dialect of the DocuShare clients (see
 * AbstractHttpXmlResource), as opposed to a plain WebDAV resource.
 */
public interface HttpXmlResource extends WebdavResource {
}
