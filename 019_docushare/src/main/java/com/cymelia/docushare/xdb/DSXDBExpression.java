package com.cymelia.docushare.xdb;

/**
 * The DSXDBExpression class represents the expression portion of a query.
 * This consists of three parts: the context, the content, and the xpath
 * expression.
 */
public class DSXDBExpression implements java.io.Serializable {

   /**
    * Creates a query expression based on the specified xpath expression. 
    *
    * @param xPathExpression the xpath expression to base the query upon.
    */
   public DSXDBExpression(String xPathExpression) {
      // Only the xpath is set here, so getContext and getContent return null.
      this.xPathExpression = xPathExpression;
   }
   
   /** 
    * Creates a query expression based on context and content search terms.
    * The entries of both arrays are trimmed in place.
    *
    * @param context an array of metadata attribute names.
    * @param content and array of search terms to match against the context.
    */
   public DSXDBExpression(String[] context, String[] content) {
         // Trims the caller's array in place, so the caller sees the change. A null element throws
         // a NullPointerException.
         if (context != null) {
            for (int i = 0; i < context.length; i++) {
               context[i] = context[i].trim();
            }
        }
        if (content != null) {
            for (int i = 0; i < content.length; i++) {
               content[i] = content[i].trim();
            }
        }
        this.context = context;
        this.content = content; 
   }
   
   /**
    * Returns the array of metadata attribute names.
    */
   public String[] getContext() {
      return context;
   }
   
   /** 
    * Returns the array of search terms used to match against context.
    */
   public String[] getContent() {
      return content;
   }
   
   /** 
    * Returns the xpath expression.
    */
   public String getXPathExpression() {
      return xPathExpression;
   }
   
   String xPathExpression = null;
   String[] context = null;
   String[] content = null;
   
}
