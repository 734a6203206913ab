/*
 * Saxon extension function that takes a selector and a file URL, decodes base64 text from the
 * current pipeline document, and writes it to that file. Each call gets a StupleConvert from the
 * provider and builds a JDOM Document. It then selects one element with JDOMUtil.selectElement and
 * streams the decoded element text to the target, replacing any existing file. The result is the
 * written file's length as a single integer. URL, URI, I/O and MIME decoding failures all reach
 * the stylesheet as XPathException.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.jdom.Document;
import org.jdom.Element;

public class Content extends PipelineFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;
    /**
     * A Provider rather than an instance, so get() is called on each invocation instead of once at
     * construction.
     */
    private final Provider<StupleConvert> stupleConvertProvider;

    @Inject
    public Content(Provider<StupleConvert> stupleConvertProvider) {
        super("content");
        this.stupleConvertProvider = stupleConvertProvider;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 2;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 2;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{ SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(
            SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_INTEGER;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
            throws XPathException {
        String src = StringValue.class.cast(arguments[0].next()).getStringValue();
        String dest = StringValue.class.cast(arguments[1].next()).getStringValue();
        
        return Value.asIterator(new Int64Value(call(src, dest)));
    }
    
    private long call(String src, String dest) throws XPathException {
        // The whole document is rebuilt on every call, even though only one element is used.
        Document d = stupleConvertProvider.get().toDocument();
        Element e = JDOMUtil.selectElement(d, src);

        return copy(e, dest);
    }

    /**
     * Copy base64-encoded content from e to path.
     * 
     * @param e base64-encoded content
     * @param path destination
     * @return length of file in bytes
     */
    private long copy(Element e, String path) throws XPathException {
        try(InputStream is = new ByteArrayInputStream(e.getText().getBytes())) {
            // The decoding stream wraps the byte stream and decodes as Files.copy reads from it.
            InputStream base64InputStream = MimeUtility.decode(is, "base64");
            // The destination must be an absolute file URL such as file:/tmp/out.bin; a bare path
            // has no scheme, and new URL rejects it with MalformedURLException, which is an
            // IOException.
            URL url = new URL(path);
            File f = new File(url.toURI());
            Path target = f.toPath();
            // REPLACE_EXISTING lets an existing file be overwritten; without it Files.copy would
            // throw FileAlreadyExistsException.
            Files.copy(base64InputStream, target, StandardCopyOption.REPLACE_EXISTING);
            // The length is read back from the file system, so it is the decoded byte count:
            // element text aGVsbG8= writes five bytes and returns 5.
            return f.length();
        } catch (URISyntaxException | IOException | MessagingException ex) {
            throw new XPathException(ex);
        }
    }
}
