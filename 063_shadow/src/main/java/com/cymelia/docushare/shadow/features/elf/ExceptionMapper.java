/*
 * Translates exceptions from elf into the shadow layer's WebException types. Unique-property
 * failures become ValueNotUnique, and other KVExceptions are chosen by their numeric error code.
 * Anything else, or any unlisted code, becomes a WebSystemException, and every result wraps the
 * original exception.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.IllegalPropertyValue;
import com.cymelia.docushare.shadow.error.IncompleteExpunge;
import com.cymelia.docushare.shadow.error.MissingRequired;
import com.cymelia.docushare.shadow.error.ObjectLocked;
import com.cymelia.docushare.shadow.error.OutOfDate;
import com.cymelia.docushare.shadow.error.ReferenceCycleViolation;
import com.cymelia.docushare.shadow.error.SchemaChangeFailure;
import com.cymelia.docushare.shadow.error.SparqlQuotes;
import com.cymelia.docushare.shadow.error.ValueNotUnique;
import com.cymelia.docushare.shadow.error.WebException;
import com.cymelia.docushare.shadow.error.WebRetryableSystemException;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVUniquePropertyException;

import java.util.Locale;

@ShadowSessionScoped
public class ExceptionMapper {
    /**
     * The schema cache and locale are used only for ValueNotUnique and IllegalPropertyValue, which
     * receive the schema returned by schemaCache.get(locale).
     */
    private final SchemaCache schemaCache;
    private final Locale locale;

    @Inject
    public ExceptionMapper(SchemaCache schemaCache, Locale locale) {
        this.schemaCache = schemaCache;
        this.locale = locale;
    }

    protected WebException mapException(Exception e) {
        if (e instanceof KVException) {
            // The unique-property check sits inside the KVException branch and runs first, so for
            // such an exception it takes precedence over the code switch.
            if (e instanceof KVUniquePropertyException) {
                KVUniquePropertyException upe = KVUniquePropertyException.class.cast(e);
                return new ValueNotUnique(
                        upe.getReferencePropertyName(), 
                        upe.getProblemReferenceValue(), 
                        upe.getUniquePropertyName(), 
                        upe.getProblemUniqueValue(), 
                        upe.getTargetClassName(), 
                        schemaCache.get(locale), 
                        upe);
            } else {
                KVException kve = KVException.class.cast(e);
                // Elf error codes
                switch (kve.getErrorCode()) {
                case 1057:
                    return new ObjectLocked(kve);
                case 1059:
                    return new MissingRequired(kve);
                case 1055:
                    return new ReferenceCycleViolation(kve);
                case 1032:
                    return new SchemaChangeFailure(kve);
                case 1065:
                    return new SparqlQuotes(kve);
                case 1049:
                    return new IncompleteExpunge(kve);
                case 1053:
                    return new OutOfDate(kve);
                case 1067:
                    return new IllegalPropertyValue(kve, kve.getMessage(), schemaCache.get(locale));
                case 1082:
                	return new WebRetryableSystemException(kve);
                default:
                    return new WebSystemException(kve);
                }
            }
        } else {
            // Non-elf exceptions, including runtime ones, are wrapped as they are in a
            // WebSystemException.
            return new WebSystemException(e);
        }
    }
}
