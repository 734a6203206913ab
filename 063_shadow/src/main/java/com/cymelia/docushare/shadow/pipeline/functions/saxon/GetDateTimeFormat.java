/*
 * Saxon extension function that takes one key string and returns whatever
 * MessagePropertiesFileUtil.getMessage yields for that key. The lookup always uses the fixed path
 * spyglass/dateformat and the file dateTimeFormat.properties. The Saxon entry point passes the key
 * through call(String) to getDateTimeStringFormat and wraps the answer as a single string. Any
 * failure in the lookup comes back as the unchecked WebSystemException, not as XPathException.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.i18n.MessagePropertiesFileUtil;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GetDateTimeFormat extends PipelineFunctionCall implements ExtensionFunctionDefinition {
    
    private static final long serialVersionUID = -1;
    /**
     * The utility is fetched from its provider on every lookup rather than held as one instance.
     */
    private final Provider<MessagePropertiesFileUtil> messagePropertiesFileUtil;
    /**
     * Only the key varies between calls; these two constants pick the message source.
     */
    private static final String MESSAGE_PATH = "spyglass/dateformat";
    private static final String MESSAGE_FILE = "dateTimeFormat.properties";
    
    @Inject
    public GetDateTimeFormat(Provider<MessagePropertiesFileUtil> messagePropertiesFileUtil) {
        super("getDateTimeFormat");
        this.messagePropertiesFileUtil = messagePropertiesFileUtil;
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
        return new SequenceType[]{ SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(
            SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
            throws XPathException {
        // The single argument is the format key passed on to the properties lookup.
        String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
        
        return Value.asIterator(new StringValue(call(arg1)));
    }
    
    /**
     * Only forwards the key; WebSystemException is unchecked, so declaring it here only documents
     * it.
     */
    private String call(String formatKey) throws WebSystemException {
        return getDateTimeStringFormat(formatKey);
    }
    
    
    private String getDateTimeStringFormat(String formatKey) {
        // Catching Exception wraps checked and runtime failures alike into WebSystemException. It
        // can be thrown here without a throws clause, which shows it is unchecked.
        try {
            return messagePropertiesFileUtil.get().getMessage(MESSAGE_PATH, MESSAGE_FILE, formatKey);
        } catch (Exception e) {
            throw new WebSystemException(e);
        }
    }
    
}
