package jp.co.beltelio.docushare.amber.vdf.parser;

/**
 * Thrown by VDFAttributeParser when an attribute value or a text does not follow the grammar of
 * the VDF expressions; the message tells what was found where.
 */
public class ParseException extends Exception {

    /**
     * The parser shown here uses only the message constructor.
     */
    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
