/*
 * Provides the getQueryModulePath file extension function. The string argument is resolved as a
 * URL against the base URI of the executable's first query library module, the resource is copied
 * into a new temporary file, and that file's path is returned. When the executable has no library
 * modules, the argument comes back unchanged. The definition object only describes the signature
 * and hands Saxon the injected GetQueryModulePathCall, which does the work.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.query.QueryModule;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.SingletonIterator;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.apache.log4j.Logger;

/**
 * Copies a file resolved against the query library module's base URI
 * to a temporary file and returns the temporary file's path.
 */
public class GetQueryModulePath implements ExtensionFunctionDefinition {
    /**
     * Injected once and returned by every makeCallExpression call, so all call sites of the
     * function share this instance.
     */
    private final GetQueryModulePathCall functionCall;
    private static final SequenceType[] argumentTypes = { SequenceType.SINGLE_STRING };

    @Inject
    GetQueryModulePath(GetQueryModulePathCall functionCall) {
        this.functionCall = functionCall;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 1;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 1;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public StructuredQName getFunctionQName() {
        return new StructuredQName("", "http://www.cymelia.com/2011/docushare/extensions/file", "getQueryModulePath");
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return functionCall;
    }

    private static class GetQueryModulePathCall extends ExtensionFunctionCall {
        private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings("unchecked")
        public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
                throws XPathException {
            String result = StringValue.class.cast(arguments[0].next()).getStringValue();
            // Only the first library module's base URI is used; any further modules are ignored.
            Iterator<QueryModule> it = getExecutable().getQueryLibraryModules();
            if (it.hasNext()) {
                QueryModule module = it.next();
                // Kept null until the temp file exists, so the catch block deletes a file only
                // when one was created; an openStream failure leaves nothing to remove.
                Path tmp = null;
                URL inputURL = getInputURL(module.getBaseURI(), result);
                try (InputStream fm = inputURL.openStream()) {
                    // The file always gets the xfn prefix and the .pdf suffix, whatever the
                    // resource is.
                    tmp = Files.createTempFile("xfn", ".pdf");
                    // createTempFile has already made an empty file at tmp, so without
                    // REPLACE_EXISTING Files.copy would throw FileAlreadyExistsException.
                    Files.copy(fm, tmp, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    try {
                        if (tmp != null) {
                            Files.delete(tmp);
                        }
                    } catch (IOException deleteFailure) {
                        // A failed delete is only logged, so the XPathException below reports the
                        // copy failure rather than the cleanup failure.
                        logger.error("Unable to delete failed temp file " + tmp, deleteFailure);
                    }
                    throw new XPathException(String.format("Failed to copy file: module.getBaseURI()=%s argument=%s",
                                                           module.getBaseURI(), result), e);
                }
                result = tmp.toString();
            }
            return SingletonIterator.makeIterator(new StringValue(result));
        }
        
        private URL getInputURL(String base, String result) throws XPathException {
            try {
                // A relative argument replaces the last path segment of the base: a base ending in
                // lib.xq combined with docs/a.pdf points to docs/a.pdf beside lib.xq. An absolute
                // URL argument ignores the base.
                URL url = new URL(new URL(base), result);
                return url;
            } catch (MalformedURLException e) {
                throw new XPathException(String.format("Failed to determine file name: module.getBaseURI()=%s argument=%s",
                                base, result), e);
            }
        }
    }
}
