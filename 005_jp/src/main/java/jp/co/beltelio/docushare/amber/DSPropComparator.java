package jp.co.beltelio.docushare.amber;

import java.text.Collator;

/**
 * Orders DSObjects by the value of a property, compared with the collator; the comparison is
 * that of WebPropComparator.
 */
public class DSPropComparator extends WebPropComparator {

    /**
     * Adds nothing to WebPropComparator, so the two order objects alike.
     */
    public DSPropComparator(String propName, Collator collator) {
        super(propName, collator);
    }
}
