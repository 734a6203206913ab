package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

/*==================================================================
    DocAnnotation interface
==================================================================*/

public interface DSDocAnnotation extends DSObject
{
    /**
     * Constant fields in an interface are implicitly public static final.
     */
    String classname = "DocAnnotation";
    /**
     * Property name under which the annotation body is stored.
     */
    String annotationBody = "annotationBody";
  
  /**
  * Retrieves the annotation body of this DocAnnotation object.
  */
  String getAnnotationBody()
    throws DSException,
           DSAuthorizationException;
  
  /**
  * Sets the annotation body of this DocAnnotation object.
  */
  void setAnnotationBody(String annoBody)
    throws DSException,
           DSAuthorizationException;

}
