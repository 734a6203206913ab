package com.cymelia.docushare.xdb;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.query.DSCollectionScope;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The DSXDBQuery class represents an XML Database (XDB) query.
 * A query is composed of an expression which contains the search
 * request in either a proprietary or XPath fashion, and a query
 * scope which indicates the collections to search within. Various additional
 * parameters can be used in order to manage result processing.
 */
public class DSXDBQuery implements java.io.Serializable {

   /**
    * Creates a query based on the parameters provided.
    *
    * @param expression a DSXDBExpression instance.
    * @param collectionScope the set of collections to scope the search.
    * @param selectSet the select set for the query.
    * @param docDepth the depth of the dom tree to return.
    * @param returnValueSyntax the syntax to use in displaying results.
    */   
   public DSXDBQuery(DSXDBExpression expression, 
                     DSCollectionScope collectionScope,
                     DSSelectSet selectSet,
                     int docDepth, 
                     String returnValueSyntax) {
      this.expression = expression;
      this.collectionScope = collectionScope;
      this.selectSet = selectSet;
      this.docDepth = docDepth;
      this.returnValueSyntax = returnValueSyntax;
   }
   /**
    * Creates a query based on the parameters provided.
    *
    * @param expression a DSXDBExpression instance.
    * @param collectionScope the set of collections to scope the search.
    * @param selectSet the select set for the query.
    * @param docDepth the depth of the dom tree to return.
    * @param returnValueSyntax the syntax to use in displaying results.
    * @param isDavUri indicates if we should return WebDAV uri's instead 
    * of DocuShare queries.
    */   
   public DSXDBQuery(DSXDBExpression expression, 
                     DSCollectionScope collectionScope,
                     DSSelectSet selectSet,
                     int docDepth, 
                     String returnValueSyntax,
                     boolean isDavUri) {
      this.expression = expression;
      this.collectionScope = collectionScope;
      this.selectSet = selectSet;
      this.docDepth = docDepth;
      this.returnValueSyntax = returnValueSyntax;
      isWebdavUri = isDavUri;
   }
   
   /** Returns the collection scope for the search. */
   public DSCollectionScope getCollectionScope() {
      return collectionScope;
   }
   
   /** Sets the collection scope for the search. */
   public void setCollectionScope(DSCollectionScope collectionScope) {
      this.collectionScope = collectionScope;
   }
   
   /** Returns the expression for the query. */
   public DSXDBExpression getExpression() {
      return expression;
   }
   
   /** Sets the expression for the query */
   public void setExpression(DSXDBExpression expression) {
      this.expression = expression;
   }
      
   /** 
    * Returns the select set for the query. 
    */
   public DSSelectSet getSelectSet() {
      return selectSet;
   }
   
   /**
    * Sets the select set for the query.
    */
   public void setSelectSet(DSSelectSet selectSet) {
      this.selectSet = selectSet;
   }
   
   /**
    * Returns the depth of the returned document.
    */
   public int getDocumentDepth() {
      return docDepth;
   }
   
   /**
    * Sets the depth of the returned document.
    */
   public void setDocumentDepth(int docDepth) {
      this.docDepth = docDepth;
   }
   
   /** 
    * Returns the syntax for the returned values.
    */
   public String getReturnValueSyntax() {
      return returnValueSyntax;
   }
   
   /**
    * Sets the syntax for the returned values.
    */
   public void setReturnValueSyntax(String returnValueSyntax) {
      this.returnValueSyntax = returnValueSyntax;
   }
   
   /**
    * Indicate if WebDAV uri's should be returned as the result set.
    * @param val if "true" a WebDAV uri is returned. 
    */
   public void setIsWebdavUri(boolean val) {
      isWebdavUri = val;
   }
   
   /**
    * Indicates if result are to be returned as WebDAV uri's.
    * @return true if result are WebDAV uri's, false otherwise.
    */
   public boolean getIsWebdavUri() {
      return isWebdavUri;
   }
   
   /**
    * Not implemented; always returns null.
    */
   public String toXML() {
      return null;
   }
   
   /**
    * Appends a "query" element describing this query to the given element.
    */
   public void toDOM(Element resultsetElement){
      Document doc = resultsetElement.getOwnerDocument();
      
      Element queryElement = doc.createElement("query");
      resultsetElement.appendChild(queryElement);
      
      String [] context = expression.getContext();
      String [] content = expression.getContent();
      // A null array counts as length zero here, which keeps the loop below from failing.
      int contextLength = context == null?0:context.length;
      int contentLength = content == null?0:content.length;
      // The loop runs to the longer array's length, so a missing pair is written as an empty
      // element.
      int len = contextLength>contentLength?contextLength:contentLength;
      for (int i = 0; i < len; i++) {
         Element contextElement = doc.createElement("context");
         // Null or empty terms produce an empty context element, which keeps the context and
         // content elements paired.
         if (contextLength>i && context[i] != null && context[i].length()>0) {
            contextElement.appendChild(doc.createTextNode(context[i]));
         }
         Element contentElement = doc.createElement("content");               
         if (contentLength>i && content[i] != null && content[i].length()>0) {
            contentElement.appendChild(doc.createTextNode(content[i]));
         }
         // Context and content are appended by turns, so each pair sits next to each other in the
         // output.
         queryElement.appendChild(contextElement);
         queryElement.appendChild(contentElement);
      }
      
      // Builds a comma-separated list of collection handles; for example, two handles give
      // "h1,h2".
      StringBuffer scopeString = new StringBuffer("");
      if (collectionScope != null) {
         DSHandle[] scopeHandles = collectionScope.getCollections();
         if (scopeHandles != null) {
            for (int i = 0; i < scopeHandles.length; i++) {
               if (i > 0) {
                  scopeString.append(",");
               }
               scopeString.append(scopeHandles[i]);
            }
         }
      }
      Element scopeElement = doc.createElement("scope");
      // scopeString is never null, so a scope element is always written, empty when there is no
      // scope.
      if (scopeString != null) {
         scopeElement.appendChild(doc.createTextNode(scopeString.toString()));
      }
      queryElement.appendChild(scopeElement);
      
      Element depthElement = doc.createElement("depth");
      depthElement.appendChild(doc.createTextNode(Integer.toString(docDepth)));
      queryElement.appendChild(depthElement);
      
      Element syntaxElement = doc.createElement("syntax");
      // If returnValueSyntax has been set to null, the text node passed here is null.
      syntaxElement.appendChild(doc.createTextNode(returnValueSyntax));
      queryElement.appendChild(syntaxElement);
      
      Element timeElement = doc.createElement("time");
      // Records the time this DOM was built, using the default Date format.
      timeElement.appendChild(doc.createTextNode(new Date().toString()));
      queryElement.appendChild(timeElement);
   }

   
   private DSCollectionScope collectionScope = null;
   private DSSelectSet selectSet = null;
   private DSXDBExpression expression = null;
   /**
    * These defaults apply only to fields a constructor or setter does not assign. Both
    * constructors overwrite docDepth and returnValueSyntax.
    */
   private int docDepth = 100;
   private String returnValueSyntax = "default";
   private boolean isWebdavUri = false;
}
