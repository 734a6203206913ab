/*
 * Declares a public class with no fields or methods.
 */
package com.cymelia.docushare.eip.util;

public class FrameMaker 
{
}
