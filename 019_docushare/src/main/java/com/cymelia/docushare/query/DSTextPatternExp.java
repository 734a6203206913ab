package com.cymelia.docushare.query;

/**
 * This class representes a text pattern expression.
 *
 * @tag docushare
 */
public abstract class DSTextPatternExp extends DSQueryExp
{
}
