/*
 * Declares the operations a virtual document adds to VDFObject and Restful: content and size,
 * locking, version navigation (preferred, published, the full list and count), routing information
 * and draft state. Two setters, setCachedLockedBy and addCachedIsDraft, take a value that pairs
 * with the queries locked_by and isDraft.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Virtual Document object interface
 */
public interface VDFDocument
	extends VDFObject, Restful {

    public long size() throws DSException;

    public String document() throws DSException, DSWebException;

    public VDFObject locked_by() throws DSWebException, DSException;

    public boolean is_locked() throws DSException;

    public void lock() throws DSException;
    
    /**
     * Takes the repository-level DSObject, whereas locked_by returns the wrapped VDFObject.
     */
    public void setCachedLockedBy(DSObject lockedBy) throws DSWebException, DSException;

    /**
     * The only version query here that declares no checked exceptions.
     */
    public boolean is_readable_preferred_version();

    public VDFObject preferred_version() throws DSWebException, DSException;

    public String preferred_version_title() throws DSWebException, DSException;

    public VDFObject published_version() throws DSWebException, DSException;

    /*
     * published version を持つ場合に true を返す
     */
    public boolean has_published_version() throws DSException;

    public VDFArrayList versions() throws DSWebException, DSException;

    /**
     * Overload of versions() that also takes a Map of arguments.
     */
    public VDFArrayList versions(Map args) throws DSWebException, DSException;

    public int num_versions() throws DSException;

    public String abstract_string() throws DSException;

    public String routing_info(Map args) throws DSException;

    /**
     * Overload of routing_info that also receives a list of fields along with the argument map.
     */
    public String routing_info(Map args, ArrayList fields) throws DSException;

    // キャッシュされた draft property をセットするためのメソッド。
    public void addCachedIsDraft(boolean draft) throws DSException;

    public boolean isDraft() throws DSException;

    public String get_content() throws DSException, DSWebException;

    public boolean isAutoMovePreferredVersion() throws DSException, DSWebException;

    /*
     * document object が allow versions かどうかを判別する
     */
    public boolean allow_versions() throws DSException, DSWebException;

}
