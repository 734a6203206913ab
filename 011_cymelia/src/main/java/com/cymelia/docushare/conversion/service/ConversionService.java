package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Remote interface looked up under the name "conversion"; every method can throw RemoteException,
 * which the client translates.
 */
public interface ConversionService extends Remote
{
    /**
     * Operation and parameter names shared as string constants, so both ends spell them the same
     * way.
     */
    public final static String GET_SOURCE_RENDITION_TYPES = "getSourceRenditionTypes";

    public final static String GET_TARGET_RENDITION_TYPES = "getTargetRenditionTypes";

    public final static String GET_CONVERSION_INFO = "getConversionInfo";

    public final static String CONVERT = "convert";

    public final static String  SOURCE_RENDITION_TYPE = "sourceRenditionType";

    public final static String  TARGET_RENDITION_TYPE = "targetRenditionType";

    public final static String  SOURCE_RENDITION_TYPES = "sourceRenditionTypes";

    public final static String  TARGET_RENDITION_TYPES = "targetRenditionTypes";

    public final static String  INPUT ="input";

    public final static String  CONVERTER_NAME ="converterName";

    public final static String  CONVERSION_PARAMS ="convParams";


    /**
     * @return a string that the converter server should respond 'ok' to.
     * @throws java.rmi.RemoteException
     */
    public String ping() throws java.rmi.RemoteException;

    /**
     * @return the source MIME types
     * @throws java.rmi.RemoteException
     */
  public String[] getSourceMIMETypes() throws java.rmi.RemoteException;

    /**
     *
     * @param srcRenditionType the full source mime type
     * @return the list of valid destination types.
     * @throws java.rmi.RemoteException remote exception
     */
  public String[] getTargetMIMETypes(String srcRenditionType)throws java.rmi.RemoteException;

    /**
     * Returns the names of the converters
     * @return converter names
     * @throws java.rmi.RemoteException
     */
  public String[] getConverterNames() throws java.rmi.RemoteException;

    /**
     * @param converterName the converter name
     * @return the target MIME types of the named converter
     * @throws java.rmi.RemoteException
     */
  public String[] getNamedTargetMIMETypes(String converterName) throws java.rmi.RemoteException;

    /**
     * @param converterName the converter name
     * @return the target rendition types of the named converter
     * @throws java.rmi.RemoteException
     */
  public ConversionRenditionType[] getNamedTargetRenditionTypes(String converterName) throws java.rmi.RemoteException;


    /**
     * The main routine that converts the document with RMI.
     * @param sources the source DSContentElement array
     * @param srcRenditionType the full source MIME type
     * @param dstRenditionType full destination MIME type
     * @return DSContentElement array of the converted objects
     * @throws java.rmi.RemoteException
     */
  public DSContentElement[] convert(DSContentElement[] sources, String srcRenditionType, String dstRenditionType) throws java.rmi.RemoteException;


    /**
     * Converts the sources as described by the request.
     * @param request info to specify type of conversion
     * @param sources the source DSContentElement array
     * @return DSContentElement array of the converted objects
     * @throws java.rmi.RemoteException
     */
  public DSContentElement[] convert(DSContentElement[] sources, ConversionRequest request) throws java.rmi.RemoteException;

    /**
     * Returns the friendly name of the converter.  Based on the Locale.
     * @param cname converter name
     * @param loc the locale
     * @return the friendly name for display
     * @throws java.rmi.RemoteException
     */
  public String getFriendlyConverterName(String cname, Locale loc)throws java.rmi.RemoteException;

    /**
     * Can this converter take the src type and create the dst type.
     * @param srcRenditionType the full source MIME type
     * @param dstRenditionType full destination MIME type
     * @return true if it can accept the conversion 
     * @throws java.rmi.RemoteException
     */
  public boolean canAccept(String srcRenditionType, String dstRenditionType) throws java.rmi.RemoteException;

    /**
     * Can this converter take the specified input mimetypes, and create the desired output mimetypes
     * that are specified in this request?
     * @param request the description of the input/output mimetypes
     * @return true if it can accept the conversion that is specified in the request
     * @throws java.rmi.RemoteException
     */
    public boolean canAccept(ConversionRequest request) throws java.rmi.RemoteException;

    /**
     * Returns the converter ids
     * @param dstRenditionType the destination type
     * @return converter names
     * @throws RemoteException
     */
    public String[] getConverterNames(String dstRenditionType) throws java.rmi.RemoteException;

    /**
     * Returns the converter ids for the destination type and category
     * @param dstRenditionType the destination type
     * @param category the converter category
     * @return converter names
     * @throws RemoteException
     */
    public String[] getConverterNames(String dstRenditionType, String category) throws java.rmi.RemoteException;


}
