package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;

import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class does the client work of setting up the rmi service.
 *
 */

public class ConversionServerImpl implements ConversionServer
{
    private static Logger logger = Logger.getLogger(ConversionServerImpl.class);
    /**
     * Per instance, so each client keeps the service from its own lookup.
     */
    private ConversionService conversionService = null;


    /**
     * Here is where we look up the RMI registry to find out which RMI conversion-server is ready
     */
    public ConversionServerImpl(String host) throws ConversionException
    {
        logger.debug("ConversionServerImpl.constructor: start");
        try {

            int instance = 0;
            logger.debug("ConversionServerImpl.constructor: client looking for server");


            // look up the RMI server
            conversionService = (ConversionService)DSConnect.connect( "conversion", instance );

            // A null lookup result means the service is not registered yet; the constructor fails
            // rather than leaving a client with no service.
            if ( conversionService == null ) {
                logger.debug("RMI register has no conversion server named: " + "conversion" + instance);
                throw new ConversionException("RMI conversion service hasn't started yet.");
            }



        } catch (Exception e) {
            throw new ConversionException(e.getMessage());

        }

    }


    /**
     * Use the connect converter service to get the source rendition types
     * @return a string array of the source rendition
     */
    public String[] getSourceRenditionTypes()
    {
        String[] sMimes=null;
        logger.debug("ConversionServiceImpl.getSourceRenditionTypes: start");
        try {
            sMimes = conversionService.getSourceMIMETypes();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        return sMimes;
    }


    /**
     *  Use the connect converter service to get a list of valid destination rendition types given the source type
     * @param srcRenditionType source MIME type
     * @return string array of the valid destination MIME types
     */
    public String[] getDestinationRenditionTypes(String srcRenditionType)
    {
        String[] sMimes = null;
        logger.debug("ConversionServiceImpl.getDestinationRenditionTypes: start");
        try {
            sMimes = conversionService.getTargetMIMETypes(srcRenditionType);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return sMimes;
    }


    /**
     * Returns the names of the converters that can produce the given destination type.
     * @param dstRenditionType destination MIME type
     * @return the converter names reported by the conversion service
     */
    public String[] getConverterNames(String dstRenditionType){
        try {
            return conversionService.getConverterNames(dstRenditionType);
        }  catch (Exception e) {
            logger.error("getConverterNames", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Unlike the single-argument form, this overload throws a checked ConversionException that
     * wraps the original cause.
     */
    public String[] getConverterNames(String dstRenditionType, String category) throws ConversionException {
        try {
            return conversionService.getConverterNames(dstRenditionType, category);
        } catch (Exception e) {
            logger.error("getConverterNames", e);
            throw new ConversionException(e);
        }
    }


    /**
     * Returns the localized friendly name of a converter.
     * @param cname converter name
     * @param loc Locale
     * @return friendly string that is localized.
     */
    public String getFriendlyConverterName(String cname, Locale loc)
    {
        try {
          return conversionService.getFriendlyConverterName(cname,loc);
        }  catch (Exception e) {
            logger.error("getFriendlyConverterName", e);
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * A null converter name returns null without any remote call; any other value goes to the
     * service, even an unknown name.
     */
    public String[] getNamedConverterDestinationRenditionTypes(String converterName) {
        if(converterName == null)
            return null;
        try {
            return conversionService.getNamedTargetMIMETypes(converterName);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public ConversionRenditionType[] getNamedConverterTargetRenditionTypes(String converterName) {
        if(converterName == null)
            return null;
        try {
            return conversionService.getNamedTargetRenditionTypes(converterName);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }

    }

    /**
     * Can this particular source format be converted to this target format
     * @param srcRenditionType full MIME type
     * @param dstRenditionType full MIME type
     * @return boolean result true if the source format can be accepted.
     */
    public boolean canAccept(String srcRenditionType, String dstRenditionType)
    {
        boolean bResult = false;
        logger.debug("ConversionServiceImpl.canAccept: start");
        try {
            bResult = conversionService.canAccept(srcRenditionType, dstRenditionType);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return bResult;

    }

    /**
     * The main routine that converts the document with RMI.
     * @param sources the source DSContentElement array
     * @param srcRenditionType the full source MIME type
     * @param dstRenditionType full destination MIME type
     * @return DSContentElement array of the converted objects
     * @throws ConversionException if the service is not connected or the remote call fails
     */
    public DSContentElement[] convert(DSContentElement[] sources, String srcRenditionType, String dstRenditionType)
            throws ConversionException
    {
        if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: start");
        DSContentElement[] dseResults = null;

        if(conversionService!= null)
        {

            // Logging the length throws NullPointerException when sources is null and debug is on.
            if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: sources.length = >" + new Integer(sources.length).toString()+"<" );
            logger.debug("ConversionServerImpl.convert: calling convert");
            try {
                dseResults = conversionService.convert(sources,srcRenditionType,dstRenditionType);
          
                if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: back from convert");
             
                if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: end - leaving");
            }
            catch(RemoteException rex)
            {
                logger.error("ConversionServerImpl.convert",rex);
                throw new ConversionException(rex.getMessage());
            }

        }else{
            throw new ConversionException("ConversionServerImpl not started correctly.  Unable to convert");
        }

        return dseResults;

    }

    /**
     * Can this particular source format be converted to this target format
     * @param request ConversionRequest
     * @return boolean result true if the source format can be accepted.
     */
    public boolean canAccept(ConversionRequest request) throws RuntimeException {
        boolean bResult = false;
        if(logger.isDebugEnabled()) logger.debug("ConversionServiceImpl.canAccept: start");
        try {
            bResult = conversionService.canAccept(request);           
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return bResult;
    }


    /**
     *  The main routine that converts the document with RMI.
     * @param sources the source DSContentElement array
     * @param request can have one or more source and target mime types
     * @return DSContentElement array of the converted objects
     * @throws ConversionException if the service is not connected or the remote call fails
     */
    public DSContentElement[] convert(DSContentElement[] sources,ConversionRequest request) throws ConversionException {
        if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: start");
        DSContentElement[] dseResults = null;

        if(conversionService!= null)
        {

            if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: sources.length = >" + new Integer(sources.length).toString()+"<" );
            if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: calling convert");
            try {
               dseResults = conversionService.convert(sources, request);

                if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: back from convert");

                if(logger.isDebugEnabled()) logger.debug("ConversionServerImpl.convert: end - leaving");
            }
            catch(RemoteException rex)
            {
                logger.error("ConversionServerImpl.convert",rex);
                throw new ConversionException(rex.getMessage());
            }

        }else{
            throw new ConversionException("ConversionServerImpl not started correctly.  Unable to convert");
        }

        return dseResults;



    }
}
