/*
 * Loads one view definition by running a SAX parse whose Handler builds the root ViewDefElement
 * and a map of named definitions. Both constructors record a modification time and then parse at
 * once, so no VDF is produced if parsing fails. Each print or resolve call creates a fresh
 * VDFContext over this VDF and the caller's session and request, and delegates to the root.
 * Queries about arguments, URL access and CDATA elements are answered by the root element.
 */
package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.util.SAXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFRequest;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * VDF(View Definition File)を表します。
 *
 *
 */
public class VDF implements Serializable {

    private String name;
    private VDFManager manager;
    private Locale locale;

    private ViewDefElement root;
    private Map definitions;

    /**
     * Modification time taken from the file or supplied by the caller; it is exposed
     * package-privately through lastModified().
     */
    private long lastModified;

    /**
     * VDFファイルからVDFを作成します。
     * @param name VDF名
     * @param file VDFファイル
     * @param manager VDFManager
     * @param locale ロケール
     * @param vdfAttributeParser VDF文字列を解析するPareser
     */
    VDF(String name, File file, VDFManager manager, Locale locale,
        VDFAttributeParser vdfAttributeParser)
        throws FileNotFoundException, VDFException, DSWebException {

        this.name = name;
        this.manager = manager;
        this.locale = locale;
        this.root = null;
        this.definitions = null;
        // The time is read before parsing, so it reflects the file as it was opened.
        this.lastModified = file.lastModified();

        parse(new FileInputStream(file), vdfAttributeParser);
    }

    /**
     * VDFファイルの入力ストリームからVDFを作成します。
     * @param name VDF名
     * @param is VDFファイルの入力ストリーム
     * @param lastModified VDFファイルの最終更新時刻
     * @param manager VDFManager
     * @param locale ロケール
     * @param vdfAttributeParser VDF文字列を解析するPareser
     */
    VDF(String name, InputStream is, long lastModified,
        VDFManager manager, Locale locale,
        VDFAttributeParser vdfAttributeParser)
        throws FileNotFoundException, VDFException, DSWebException {

        this.name = name;
        this.manager = manager;
        this.locale = locale;
        this.root = null;
        this.definitions = null;
        this.lastModified = lastModified;

        parse(is, vdfAttributeParser);
    }

    /**
     * VDFのルートエレメントの引数を返します。
     * @return VDFのルートエレメントの引数の文字列
     */
    public String getArgs() {
        // root is set by parse during construction, so this delegates directly.
        return root.getArgs();
    }

    /**
     * Boolean型でそのVDFがURL接続可能か返します。
     * @return VDFがURL接続可能ならtrue、そうでないならfalse.
     */
    public boolean isURLAccessable() {
        return root.isURLAccessable();
    }

    /**
     * VDF名を返します。
     * @return VDF名
     */
    public String getName() {
        return name;
    }

    /**
     * VDFを出力します。
     * @param pout 出力先
     * @param environment VDFSession
     * @param requestObject VDFRequest
     */
    public void print(Writer pout, VDFSession environment,
                      VDFRequest requestObject)
        throws VDFException, DSWebException, IOException {

        // A new context is created for every call, so its frame stack always starts with only this
        // VDF's definitions.
        VDFContext context = new VDFContext(this, environment, requestObject);
        root.print(pout, context);
    }

    /**
     * Stringとして返します。
     * @param environment VDFSession
     * @param requestObject VDFRequest
     */
    public String resolve(VDFSession environment, VDFRequest requestObject)
        throws VDFException, DSWebException {

        VDFContext context = new VDFContext(this, environment, requestObject);
        return root.resolve(context);
    }

    long lastModified() {
        return lastModified;
    }

    /**
     * 指定のエレメント内がCDATAセクションになるかを返します。
     * @param element エレメント名
     * @return CDATAセクションになるならtrue ならないならfalse.
     */
    public boolean isCDataSectionElement(String element) {
        return root.isCDataSectionElement(element);
    }

    ViewDefElement getRoot() {
        return root;
    }

    Map getDefinitions() {
        return definitions;
    }

    /**
     * SAXパーサを生成します。
     * @return SAXParser
     */
    private SAXParser newSAXParser() throws DSWebSystemException {
        // Obtains a parser from SAXUtil. A configuration failure is printed and rethrown
        // unchecked; a SAXException becomes a DSWebSystemException.
        try {
            SAXParser saxParser = SAXUtil.newSAXParser();
            return saxParser;
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        catch (SAXException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * VDFを解析します。
     * @param in VDFファイルの入力ストリーム
     */
    private void parse(InputStream in,
                       VDFAttributeParser vdfAttributeParser)
        throws VDFException, DSWebException {

        try {
            // One Handler receives every kind of SAX callback, so all parse events and errors for
            // this VDF go to the same place.
            Handler handler = new Handler(this, manager, locale,
                                          vdfAttributeParser);

            SAXParser jParser = newSAXParser();
            InputSource inputSource = new InputSource(in);
            XMLReader parser = jParser.getXMLReader();

            parser.setContentHandler(handler);
            parser.setDTDHandler(handler);
            parser.setErrorHandler(handler);
            // The standard SAX2 lexical-handler property lets the handler also receive comments
            // and CDATA boundaries.
            parser.setProperty("http://xml.org/sax/properties/" +
                               "lexical-handler",
                               handler);
            parser.setEntityResolver(handler);
            parser.parse(inputSource);

            // The root and definitions are assigned only after a parse has finished without
            // throwing.
            root = handler.getRootElement();
            definitions = handler.getDefineMap();

        } catch (VDFParseException e) {
            // report our file ..
            if (e.getVDFName() == null) {
                // Fills in this VDF's name only when a nested error has not already named its
                // source.
                e.setVDFName(getName());
            }
            e.addTrace(e);
            throw e;
        } catch (SAXParseException e) {
            // XML syntax errors become VDF parse errors tagged with this VDF's name.
            throw new VDFParseException(e, getName());
        } catch (SAXException e) {
            // Other SAX failures and I/O errors are reported as system errors rather than as parse
            // errors.
            throw new DSWebSystemException(e.getMessage(), e);
        } catch (IOException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    static String getParseMessage(SAXParseException e) {
        String id = e.getSystemId();
        if (id == null) {
            id = "error";
        }
        int line = e.getLineNumber();
        String message = e.getMessage();

        return line + ": " + id + " : " + message;
    }
}
