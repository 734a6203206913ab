package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.util.DSFormData;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the PaperUI service (bound as "PaperUI"), which turns documents into
 * cover sheet forms and encodes the glyphs printed on them.
 */
public interface PaperuiService extends Remote {

    /**
     * One form comes back per input element, in the same order; this form acts as hasForward
     * false.
     */
    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest) throws RemoteException;

    /**
     * @param hasForward whether the forms carry a forwarding section
     */
    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest, boolean hasForward)
        throws RemoteException;

    /** The glyph that encodes the form's information, as the bytes to print. */
    public byte[] getEncodedGlyphData(DSFormData glyphInfo) throws RemoteException;

    /**
     * True only while the service is Running, which the monitor's startService sets and
     * stopService ends.
     */
    public boolean isPaperuiServiceAlive() throws RemoteException;
}
