package com.cymelia.docushare.query;

// A term in the search clause used for QBE. Capable of storing a "complete"
// term of the form
//
//   <prop> <op> <value> <ligature>
//
//   Ligature can be one of "and", "or", and "". The last term in the search 
// clause should have no ligature.
//
//   All data is stored in String format. No data validity is assumed.
//
class UISearchTerm
{
    /**
     * Fields are public and unvalidated, so callers must check each value before use; a ligature
     * of "" marks the last term.
     */
    public String prop;
    public String op;
    public String value;
    public String ligature;

    public UISearchTerm(String prop, String op, String value, String ligature)
    {
        this.prop = prop;
        this.op = op;
        this.value = value;
        this.ligature = ligature;
    }
}
