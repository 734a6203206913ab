/*
 * Declares the read side of one document version: its number and label, size, owning document,
 * renditions, latest, published and preferred flags, content and routing information.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A Document Version.
 */
public interface VDFVersion extends VDFObject {

    @Override
    long size() throws DSException;
    int version() throws DSException;
    VDFObject document() throws DSWebException, DSException;
    VDFArrayList renditions() throws DSWebException, DSException;
    int num_renditions() throws DSException;
    boolean is_latest() throws DSException;
    boolean is_published() throws DSException;
    boolean is_preferred() throws DSException;
    String version_str() throws DSException;
    String get_content() throws DSException, DSWebException;
    /**
     * Takes its options as a Map of named template arguments, like the other Map-taking VDF
     * methods.
     */
    String routing_info(Map argmap) throws DSException;
}
