/*
 * Pairs a property descriptor with a value and reads the descriptor's name once, at construction,
 * so propDesc must not be null there.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.property.DSPropDesc;

class DSPropDescValue {
    public DSPropDesc propDesc;
    public Object value;
    public String name;

    public DSPropDescValue(DSPropDesc propDesc, Object value) {
        this.propDesc = propDesc;
        this.value = value;
        this.name = propDesc.getName();
    }

    public DSPropDesc getPropDesc() {
        return this.propDesc;
    }

    public Object getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

}
