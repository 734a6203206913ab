package jp.co.beltelio.docushare.webdav.util;

/**
 * Represents a text "encoder". The text typically represents a URI, and is encoded according to 
 * the concrete implementation of Encoder.
 */
public interface Encoder {
    /**
     * 
     * @param uri the original URI to be encoded
     * @param enc the character encoding to be used (ex:"UTF-8", "Shift_JIS" etc.)
     * @return  the encoded URI
     */
    public String encode(String uri, String enc);
}
