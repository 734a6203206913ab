/*
 * Stands for an element whose printing writes nothing and whose resolution returns the empty
 * string.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.Writer;

import jp.co.beltelio.docushare.amber.VDFParseException;

/**
 * 何も出力しないVDFドキュメントです。
 *
 */
class VDFDocument extends XMLElement {

    public String getName() {
        return "VDFDocument";
    }

    /**
     * Deliberately writes nothing, matching resolve's empty result.
     */
    public void print(Writer pout,
                      VDFContext environment) {
    }
    
    public String resolve(VDFContext environment)
        throws VDFParseException {

        return "";
    }
}
