/*
 * Serves and updates the document-specific WebDAV properties of a repository document as DOM
 * elements, on top of a parent resource class that answers every property not matched here. Reads
 * go through get, which compares the requested name against a fixed list and builds the element
 * from the wrapped DSDocument, its preferred version and its renditions, or else falls back to
 * super.get. makePropNames advertises the document names. Writes go through set, which handles the
 * preferred version and the auto-move flag and passes any other name to super.set. Private
 * builders produce the larger trees for versions, document_tree, abstract and lockdiscovery, and
 * the protected constructor marks a placeholder resource so that makePropNames skips the license
 * check for isClassified.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.resource.DocumentResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * DSDocumentで定義されている(かつ、HttpXmlObjectResourceで
 * 定義されていない) プロパティの処理を行う
 */
public class HttpXmlDocumentResource extends HttpXmlObjectResource
{
    /**
     * Logger.
     */
    private static DSLogger _dscLog =
        DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    /** ログクラス名. */
    private static final String LOG_CLASS_NAME = "HttpXmlDocumentResource.";
    /**
     * コンストラクタ.
     * @param dsdocument DSDocument
     * @param baseUrl String
     * @param resourceManager ResourceManager
     * @throws DSException 例外
     */
    public HttpXmlDocumentResource(
        DSDocument dsdocument, String baseUrl, ResourceManager resourceManager)
        throws DSException
    {
        // スーパークラスのコンストラクタ
        super(new DocumentResource(dsdocument, baseUrl, resourceManager));

        // ログ
        String LOG_HEADER = LOG_CLASS_NAME + "HttpXmlDocumentResource(dummy): ";

        // Keeps its own copies of the base URL and manager, in addition to the ones handed to the
        // wrapped DocumentResource, and leaves doLocalPropnamesOnly false.
        this.baseUrl = baseUrl;
        this.manager = resourceManager;
    } // HttpXmlDocumentResource

    /**
     * コンストラクタ.
     * @param dummyObject DSObject
     * @param baseUrl String
     * @param resourceManager ResourceManager
     * @throws DSException 例外
     */
    protected HttpXmlDocumentResource(
        DSObject dummyObject, String baseUrl, ResourceManager resourceManager)
        throws DSException
    {
        // スーパークラスのコンストラクタ
        super(new DocumentResource(dummyObject, baseUrl, resourceManager),
            false, true);

        // ログ
        String LOG_HEADER = LOG_CLASS_NAME + "HttpXmlDocumentResource(dummy): ";

        // Wraps a placeholder object instead of a real document; the two boolean arguments are
        // passed unchanged to the parent constructor.
        this.baseUrl = baseUrl;
        this.manager = resourceManager;
        // With this flag set, makePropNames lists isClassified without checking for the RM
        // license, so a placeholder advertises the full set of document names.
        doLocalPropnamesOnly = true;
    } // HttpXmlDocumentResource
    
    /**
     * このResource依存のクラス名を取得.
     * @return String クラス名
     */
    public String getBaseClassname()
    {
        // The same fixed class name is returned whichever constructor built the resource.
        return "Document";
    } // getBaseClassname

    /**
     * 引数のプロパティ名に関連付いたドキュメント要素を返す.
     * @param name String
     * @param doc Document
     * @return Element 要素
     * @throws DSAuthorizationException 
     * @throws DSException 例外
     */
    public Element get(String name, Document doc)
        throws DSAuthorizationException, DSException
    {
        // ログ
        String LOG_HEADER = LOG_CLASS_NAME + "get: ";
        // Each branch below handles one property name and returns at once, so at most one branch
        // runs; any name not matched falls through to the parent class at the end.
        if (_dscLog.isDebugEnabled())
        { 
            _dscLog.debug(LOG_HEADER
                + "Getting DOCUMENT element [" + name + "]");
        } // if

        // Downcast to Document
        DSDocument document = (DSDocument) getInnerObject();
        Element v = null;

        // for trace
        long startTime = System.currentTimeMillis();
        long elapsedTime;

        // The trace line is written only when trace logging is on and at least one millisecond has
        // passed, so work that finishes within the same millisecond is never logged.
        if ("versions".equals(name))
        {
            v = createVersions(doc);

            //
            // Summarize the total time to process this property.
            //
            if (_dscLog.isTraceEnabled())
            {
                elapsedTime = System.currentTimeMillis() - startTime;

                if (elapsedTime > 0)
                {
                    _dscLog.trace(LOG_HEADER
                        + "Total time to PROCESS this property ["
                        + name + "] is " + elapsedTime);
                } // if
            } // if

            return v;
        } // if

        // The abstract property gets the same timing trace as versions; only these two, document
        // and the single-resource lockdiscovery path are timed.
        if ("abstract".equals(name))
        {
            v = createAbstract(doc);

            //
            // Summarize the total time to process this property.
            //
            if (_dscLog.isTraceEnabled())
            {
                elapsedTime = System.currentTimeMillis() - startTime;

                if (elapsedTime > 0)
                {
                    _dscLog.trace(LOG_HEADER
                        + "Total time to PROCESS this property ["
                        + name + "] is " + elapsedTime);
                } // if
            } // if

            return v;
        } // if

        // The original file name is nested as an encoded child element, also named document,
        // inside an outer document element.
        if ("document".equals(name))
        {
            v = doc.createElement(name);
            v.appendChild(createEncodedElement(
                doc, "document",
                document.getOriginalFileName()));

            //
            // Display elapsedTime
            //
            if (_dscLog.isTraceEnabled())
            {
                elapsedTime = System.currentTimeMillis() - startTime;

                if (elapsedTime > 0)
                {
                    _dscLog.trace(LOG_HEADER
                        + "Total time to GET this property [" + name + "] is "
                        + elapsedTime);
                } // if
            } // if

            return v;
        } // if

        // Both names are accepted, but the returned element is always named getcontenttype;
        // String.valueOf turns a null content type into the text null instead of failing.
        if (("content_type".equals(name)) ||
            ("getcontenttype".equals(name)))
        {
            v = doc.createElement("getcontenttype");
            v.appendChild(doc.createTextNode(
                String.valueOf(document.getContentType())));
            return v;
        } // if

        // The document size is written as a decimal string, so a 2048-byte file gives the text
        // 2048.
        if ("getcontentlength".equals(name))
        {
            v = doc.createElement("getcontentlength");
            v.appendChild(doc.createTextNode(
                Long.toString(document.getSize())));
            return v;
        } // if

        // lockdiscovery has two paths: when this resource was loaded as part of a batch of
        // handles, the lock owner comes from shared bulk data; otherwise the lock holder is
        // fetched directly for this one document.
        if ("lockdiscovery".equals(name))
        {
            //
            // Summarize the total time to process this property.
            //
            long lockdiscoveryStartTime = System.currentTimeMillis();

            v = doc.createElement("lockdiscovery");
            DSHandle[] dshaBulkHandles = getBulkHandles();

            //
            // Check if this resource belongs to a collection of handles.
            //
            if (dshaBulkHandles != null)
            {
                DSObject dsobject = (DSObject) getInnerObject();
                // Bulk data is a map keyed by property name; under the key lockdiscovery it holds
                // another map from object handle to the DSUser holding the lock.
                HashMap hmBulkData = getBulkData();

                //
                // Output error if bulk data is not yet processed.
                //
                if (_dscLog.isDebugEnabled() && (hmBulkData == null))
                {
                    _dscLog.debug(LOG_HEADER
                        + "ERROR: hmBulkdata is NULL");
                 } // if

                 // Process the bulk data if it is missing or lacks lock owners.
                 if ((hmBulkData == null) || !hmBulkData.containsKey(
                     "lockdiscovery"))
                 {
                     // When the bulk data is absent or was built without lock owners, it is
                     // recomputed for the whole handle batch and then recorded with setBulkData.
                     hmBulkData = processDestBulkData(dshaBulkHandles,
                                                      dsobject);
                     setBulkData(hmBulkData);
                 } // if

                 HashMap hmLockOwners = (HashMap) hmBulkData.get(
                     "lockdiscovery");
                 DSUser lockOwner = null;

                 // A missing inner map, or a handle absent from it, leaves lockOwner null, which
                 // gives an empty lockdiscovery element, the same answer as for an unlocked
                 // document.
                 if (hmLockOwners != null)
                 {
                     lockOwner = (DSUser) hmLockOwners.get(
                         (dsobject.getHandle()));
                 } // if

                 v = createLockDiscovery(lockOwner, doc);
            }
            else
            {
                // Only this single-resource path is timed, measured from the lockdiscovery start
                // time taken above rather than from the start of get.
                v = createLockDiscovery(doc);

                //
                // Summarize the total time to process this property.
                //
                if (_dscLog.isTraceEnabled())
                {
                    elapsedTime = System.currentTimeMillis() - lockdiscoveryStartTime;

                    if (elapsedTime > 0)
                    {
                        _dscLog.trace(LOG_HEADER
                            + "Total time to PROCESS this property ["
                            + name + "] is " + elapsedTime);
                    } // if
                } // if
            } // if

            return v;
        } // if

        // The maximum number of versions kept for the document, written as a decimal string.
        if ("max_versions".equals(name))
        {
            v = doc.createElement("max_versions");
            v.appendChild(doc.createTextNode(
                String.valueOf(document.getMaxVersions())));
            return v;
        } // if

        // document_tree returns the nested version, rendition and content-file hierarchy, with no
        // timing trace.
        if ("document_tree".equals(name))
        {
            return this.createDocumentTree(doc);
        } // if

        // Counts only the renditions of the preferred version; other versions are not consulted,
        // and the version is loaded with no properties because only its rendition count is read.
        if ("rendition_count".equals(name))
        {
            Element rc =
                doc.createElement("rendition_count");
            DSVersion preferredVersion
                = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            rc.appendChild(doc.createTextNode(
                String.valueOf(preferredVersion.getRenditionCount())));
            return rc;
        } // if

        // Counts the content elements of the preferred rendition of the preferred version; for
        // example, a rendition made of three files yields 3.
        if ("preferred_content_element_count".equals(name))
        {
            Element pcec =
                doc.createElement("preferred_content_element_count");
            DSVersion preferredVersion
                = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            DSRendition preferredRendition
                = preferredVersion.getPreferredRendition(
                    DSSelectSet.NO_PROPERTIES);
            pcec.appendChild(doc.createTextNode(
                String.valueOf(preferredRendition.getContentElementCount())));
            return pcec;
        } // if

        // Whatever the variable name says, this branch reads the original rendition of the
        // preferred version, so the count can differ from preferred_content_element_count when the
        // preferred rendition is not the original.
        if ("original_content_element_count".equals(name))
        {
            Element ocec =
                doc.createElement("original_content_element_count");
            DSVersion preferredVersion
                = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            DSRendition preferredRendition
                = preferredVersion.getOriginalRendition(DSSelectSet.NO_PROPERTIES);
            ocec.appendChild(doc.createTextNode(
                String.valueOf(preferredRendition.getContentElementCount())));
            return ocec;
        } // if

        // Without an RM license the method returns null instead of an element; with the license, a
        // user lacking an RM role gets error 3161, and an RM user sees the flag as 1 or 0.
        if ("isClassified".equals(name))
        {
            if (!isRMLicensed())
            {
                return null;
            } // if

            if (!isRMUser())
            {
                throw new DSWebdavException(3161,
                    "User must have an RM role to access this property");
            } // if

            Element iced = doc.createElement("isClassified");

            if (isClassified())
            {
                iced.appendChild(doc.createTextNode("1"));
            }
            else
            {
                iced.appendChild(doc.createTextNode("0"));
            } // if

            return iced;
        } // if
        
        // Reports the preferred version by its version number, for example 4; set accepts that
        // same number back, or a handle.
        if ("preferred_version_id".equals(name))
        {
            Element pvi = doc.createElement(name);
            DSVersion preferredVersion
                = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            pvi.appendChild(doc.createTextNode(
                String.valueOf(preferredVersion.getVersionNumber())));
            return pvi;
        } // if

        // The auto-move setting is encoded as 1 when on and 0 when off, the same two strings that
        // set accepts.
        if ("auto_move_version_flag".equals(name))
        {
            Element amvf = doc.createElement(name);
            String autoMoveVersionFlag = null;
            
            if (document.getAutoMovePreferredVersion())
            {
                autoMoveVersionFlag = "1";
            }
            else
            {
                autoMoveVersionFlag = "0";
            } // if
            
            amvf.appendChild(doc.createTextNode(autoMoveVersionFlag));
            return amvf;
        } // if

        // Every name not handled above, including the ordinary object properties, is answered by
        // the parent class.
        return super.get(name, doc);
    } // get

    /**
     * このResourceのプロパティ名のセットを返す.
     * @param excludeInstanceProperties 自Resourceに依存したプロパティを除くか
     * @return Set プロパティ名のセット
     */
    public Set makePropNames(boolean excludeInstanceProperties)
    {
        // Starts from the parent's names, or from an empty set when the parent returns null, so
        // the document names are always added to a non-null set.
        Set propNameSet = super.makePropNames(excludeInstanceProperties);
        if (propNameSet == null)
        {
            propNameSet = new HashSet();
        } // if

        // Because a Set is used, a name the parent already listed is not duplicated.
        propNameSet.add("document_tree");
        propNameSet.add("rendition_count");
        propNameSet.add("preferred_content_element_count");
        propNameSet.add("original_content_element_count");
        propNameSet.add("document");
        propNameSet.add("versions");
        propNameSet.add("abstract");
        propNameSet.add("preferred_version_id");
        propNameSet.add("auto_move_version_flag");

        // isClassified is listed when the RM license exists or when the placeholder constructor
        // set doLocalPropnamesOnly; without the license, get returns null for this name.
        if ((isRMLicensed()) || (this.doLocalPropnamesOnly))
        {
            propNameSet.add("isClassified");
        } // if

        return propNameSet;
    } // makePropNames

    /**
     * 引数の要素から、ドキュメントにプロパティをセットする.
     * @param property Element 要素
     * @return boolean true=セットが正常に終了
     * @throws DSAuthorizationException 権限なし
     * @throws IllegalArgumentException 引数が不正
     * @throws DSException 例外
     */ 
    public boolean set(Element property)
        throws DSAuthorizationException, IllegalArgumentException,
               DSException
    {
        // ログ
        String LOG_HEADER = LOG_CLASS_NAME + "set: ";

        // DOM nodes created without namespace support return null from getLocalName, so the tag
        // name is used instead; namespaced elements are matched by local name, ignoring any
        // prefix.
        String name = property.getLocalName();

        if (name == null)
        {
            name = property.getTagName();
        } // if

        if (_dscLog.isDebugEnabled())
        { 
            _dscLog.debug(LOG_HEADER + "Attempting to set: " + name);
        } // if

        // preferred_version_id selects the preferred version by version number or by handle; the
        // return value tells the caller whether a matching version was found and applied.
        if ("preferred_version_id".equals(name))
        {
            // prepare for return value
            boolean bRet = false;

            // get parameter
            NodeList valueNodes = property.getChildNodes();
            // The element must hold exactly one child, and it must be a Text node; a CDATA section
            // qualifies because it is a Text subtype, while an empty element or one with an extra
            // child is rejected with IllegalArgumentException.
            if (valueNodes.getLength() != 1)
            {
                throw new IllegalArgumentException();
            } // if
            Node valueNode = property.getFirstChild();

            if (!(valueNode instanceof Text))
            {
                throw new IllegalArgumentException();
            } // if

            Text text = (Text) valueNode;
            String preferredVersionID = text.getData();

            if (preferredVersionID != null)
            {
                DSVersion preferredVersion = null;
                DSDocument document = (DSDocument) this.getInnerObject();
                // A hyphen anywhere in the value makes it a handle compared with DSHandle
                // equality; any other value is parsed as a version number, so the text 3 selects
                // version number 3.
                boolean findByHandle =
                    (preferredVersionID.indexOf('-') != -1);

                try
                {
                    // Versions are scanned in iterator order and the scan stops at the first
                    // match.
                    DSObjectIterator versions
                        = document.getVersions(DSSelectSet.NO_PROPERTIES);

                    while (versions.hasNext())
                    {
                        DSVersion version = (DSVersion) versions.nextObject();

                        if (findByHandle)
                        {
                            if (version.getHandle().equals(
                                new DSHandle(preferredVersionID)))
                            {
                                preferredVersion = version;
                                break;
                            } // if
                        }
                        else
                        {
                            // debug
                            if (_dscLog.isDebugEnabled())
                            {
                                int vnum = version.getVersionNumber();
                                int id =
                                    Integer.parseInt(preferredVersionID);

                                _dscLog.debug(LOG_HEADER + "INFO: " +
                                             "version ID: " + vnum + ", " +
                                             "parameter ID: " + id);
                            } // if

                            // The value is parsed again for each version; a non-numeric value
                            // throws NumberFormatException, an IllegalArgumentException subtype,
                            // which the DSException handler below does not catch, so it reaches
                            // the caller.
                            if (version.getVersionNumber()
                                == Integer.parseInt(preferredVersionID))
                            {
                                if (_dscLog.isDebugEnabled())
                                {
                                    _dscLog.debug(LOG_HEADER + "INFO: " +
                                                  "Version found by ID match");
                                } // if

                                preferredVersion = version;
                                break;
                            } // if
                        } // if
                    } // while
                }
                catch (DSException e)
                {
                    // A repository error during the scan is logged and swallowed; if no match was
                    // found before it, preferredVersion stays null and set returns false instead
                    // of throwing.
                    _dscLog.error(LOG_HEADER
                        + "Setting Preferred Version Failed due to a DSException. Reason: " + e.getMessage());
                } // try

                if (preferredVersion != null)
                {
                    document.setPreferredVersion(preferredVersion);

                    // if mofidy preferred version then automove flag must clear.
                    document.setAutoMovePreferredVersion(false);

                    // Success is reported only after both setters have run.
                    bRet = true;
                }
                else
                {
                    _dscLog.debug(LOG_HEADER
                                  + "WARNING: No version matched the parameter");

                    bRet = false;
                } // if
            } // if

            // A null text value skips the lookup altogether and also returns false.
            return bRet;
        }
        else if ("auto_move_version_flag".equals(name))
        {
            // prepare for return value
            boolean bRet = false;

            // get parameter
            NodeList valueNodes = property.getChildNodes();
            // The same rule applies as for preferred_version_id: exactly one child, and it must be
            // a Text node.
            if (valueNodes.getLength() != 1)
            {
                throw new IllegalArgumentException();
            } // if
            Node valueNode = property.getFirstChild();

            if (!(valueNode instanceof Text))
            {
                throw new IllegalArgumentException();
            } // if

            Text text = (Text) valueNode;
            String autoMoveVersionFlag = text.getData();
            boolean flag = false;

            // Only the exact strings 1 and 0 are accepted; values such as true, or a 1 padded with
            // spaces, are logged and then rejected with IllegalArgumentException.
            if ("1".equals(autoMoveVersionFlag))
            {
                flag = true;
                _dscLog.debug(LOG_HEADER + "INFO: " +
                              "Auto move version flag is true");
            }
            else if ("0".equals(autoMoveVersionFlag))
            {
                flag = false;
                _dscLog.debug(LOG_HEADER + "INFO: " +
                              "Auto move version flag is false");
            }
            else
            {
                _dscLog.debug(LOG_HEADER + "ERROR: " +
                              "Illegal Auto move version flag: " +
                              autoMoveVersionFlag);
                throw new IllegalArgumentException();
            } // if

            DSDocument document = (DSDocument) this.getInnerObject();

            // Turning the flag on also moves the preferred version to the highest-numbered version
            // straight away.
            if (flag)
            {
                DSVersion latestVersion = null;

                try
                {
                    // Keeps the version with the largest version number; for versions numbered 1,
                    // 3, 2 in iterator order the result is 3, and because the comparison is
                    // strict, the first of two equal numbers is kept.
                    DSObjectIterator versions
                        = document.getVersions(DSSelectSet.NO_PROPERTIES);

                    while (versions.hasNext())
                    {
                        DSVersion version = (DSVersion) versions.nextObject();

                        if (latestVersion == null)
                        {
                            latestVersion = version;
                        }
                        else if (version.getVersionNumber()
                            > latestVersion.getVersionNumber())
                        {
                            latestVersion = version;
                        } // if
                    } // while
                }
                catch (DSException e)
                {
                    // A DSException while scanning ends the call with false before either setter
                    // runs, so neither the flag nor the preferred version changes.
                    _dscLog.error(LOG_HEADER + "ERROR: " +
                           "Exception while finding latest version when flag is true.  No change made.  Reason: " +
                           e.getMessage());
                    return bRet;
                } // try

                // A document with no versions leaves latestVersion null, and the flag is then not
                // turned on.
                if (latestVersion != null)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + "INFO: " +
                                      "Latest version ID:  "
                                      + latestVersion.getVersionNumber());
                    } // if

                    bRet = true;
                    // Only here is the flag stored as true, together with the latest version as
                    // the preferred one.
                    document.setAutoMovePreferredVersion(flag);
                    document.setPreferredVersion(latestVersion);
                }
                else
                {
                    _dscLog.debug(LOG_HEADER + "WARNING: " +
                                  "No latest version found." +
                                  " Didn't set the auto move version flag to true.");

                    bRet = false;
                } // if

                return bRet;
            } // if

            // Turning the flag off only clears it and always reports success; the current
            // preferred version is left as it is.
            bRet = true;
            document.setAutoMovePreferredVersion(flag);

            return bRet;
        } // if

        // Any other property name is applied by the parent class.
        return super.set(property);
    } // set

    /**
     * False for documents built by the public constructor; the protected constructor sets it to
     * true, and makePropNames reads it.
     */
    private boolean doLocalPropnamesOnly = false;

    /**
     * ドキュメント XMLレスポンス要素の生成 (document_tree)
     */
    private Element createDocumentTree(Document doc)
    throws DSAuthorizationException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "createDocumentTree: ";

        // The tree starts with the document's own handle element, followed by one child per
        // version in iterator order; for two versions where the second is preferred, that is
        // version, then preferred_version.
        DSDocument document = (DSDocument) this.webdavResource.getInnerObject();
        Element versionElement = null;

        Element documentTreeElement =
            doc.createElement("document_tree");
        documentTreeElement.appendChild(
            HttpXmlUtil.createDSHandleElement(document, doc, this));

        Element versionsElement = doc.createElement("versions");

        // The preferred version's handle is fetched once and compared by handle equality against
        // each version, so the matching version is named preferred_version and every other one is
        // named version.
        DSVersion preferredVersion =
            document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        DSHandle preferredVersionHandle = preferredVersion.getHandle();        

        Element renditionElement = null;
        Element renditionTypeElement = null;
        Element contentElementElement = null;

        DSObjectIterator versions =
            document.getVersions(DSSelectSet.NO_PROPERTIES);
        // A null iterator leaves a tree holding only the document handle; the renditions loop
        // below treats a null iterator the same way.
        while (versions != null && versions.hasNext())
        {
            DSVersion version = (DSVersion) versions.nextObject();
            // Each version's own preferred rendition is looked up before its renditions are
            // walked, so preferred_rendition marks the preferred rendition within that version,
            // not across the whole document.
            DSRendition preferredRendition =
                version.getPreferredRendition(DSSelectSet.NO_PROPERTIES);
            DSHandle preferredRenditionHandle = preferredRendition.getHandle();            

            DSHandle versionHandle = version.getHandle();

            if (versionHandle.equals(preferredVersionHandle))
            {
                versionElement =
                    doc.createElement("preferred_version");
            }
            else
            {
                versionElement =
                    doc.createElement("version");
            } // if

            versionElement.appendChild(
                HttpXmlUtil.createDSHandleElement(version, doc, this));

            DSObjectIterator renditions =
                version.getRenditions(DSSelectSet.NO_PROPERTIES);
            while (renditions != null && renditions.hasNext())
            {
                DSRendition rendition = (DSRendition) renditions.nextObject();
                DSHandle renditionHandle = rendition.getHandle();

                if (renditionHandle.equals(preferredRenditionHandle))
                {
                    renditionElement =
                        doc.createElement("preferred_rendition");
                }
                else
                {
                    renditionElement =
                        doc.createElement("rendition");
                } // if

                renditionElement.appendChild(
                    HttpXmlUtil.createDSHandleElement(rendition, doc, this));

                // Each rendition element holds its handle, its rendition type text, and then one
                // content_element per content file, with the preferred file name in CDATA; a
                // rendition of two files gets two content_element children after the type.
                String renditionType = rendition.getRenditionType();
                renditionTypeElement = doc.createElement(
                    "rendition_type");
                renditionTypeElement.appendChild(doc.createTextNode(renditionType));
                renditionElement.appendChild(renditionTypeElement);

                DSContentElement contentElements[] = rendition.getContentElements();
                for (int i=0; i<contentElements.length; i++)
                {
                    DSContentElement contentElement = contentElements[i];

                    contentElementElement =
                        doc.createElement("content_element");
                    String filename = contentElement.getPreferredFileName();
                    contentElementElement.appendChild(doc.createCDATASection(filename));
                    renditionElement.appendChild(contentElementElement);
                } // for

                versionElement.appendChild(renditionElement);
            } // while
            // A version element is attached only after all of its renditions have been added, so
            // the output lists each version complete, one after another.
            documentTreeElement.appendChild(versionElement);
        } // while

        return documentTreeElement;
    } // createDocumentTree

    /**
     * バージョン XMLレスポンス要素の生成 (versions)
     */
    private Element createVersions(Document doc)
    throws
        DSAuthorizationException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "createVersions: ";

        DSDocument document = (DSDocument) this.webdavResource.getInnerObject();
        DSVersion version;
        DSRendition rendition;
        DSContentElement contentElements[];

        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER
                + "DSSelectSet: Getting versions with NO properties");
        } // if

        // The iterator and the preferred version are both loaded with no properties; values such
        // as the size are fetched separately for each version below.
        DSObjectIterator versions =
            document.getVersions(DSSelectSet.NO_PROPERTIES);
        DSVersion preferredVersion =
            document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);

        Element versionsElement = doc.createElement("versions");
        // A null iterator takes the else branch; an iterator with no elements gives an empty
        // versions element instead.
        if (versions != null)
        {
            while (versions.hasNext())
            {
                version = (DSVersion) versions.nextObject();

                Element versionElement = doc.createElement("version");
                // Each version element begins with a reference to the version from createDSRef,
                // followed by its number, creation date, comment, size, modifier, owner, content
                // type, file name and, on the preferred one only, an ispreferred marker.
                versionElement.appendChild(createDSRef(
                                               version, doc));

                // set identifier, date, comment, getcontentlength

                Element element;
                String str;
                element = doc.createElement("videntifier");
                str = String.valueOf(version.getVersionNumber());
                element.appendChild(doc.createTextNode(str));
                versionElement.appendChild(element);

                element = doc.createElement("date");
                // The creation date is formatted by the shared ISO formatter and passed through
                // encode under the name date before it becomes text.
                str = isoDateFormatter.format(version.getCreateDate());
                element.appendChild(doc.createTextNode(encode(
                                     "date", str)));
                versionElement.appendChild(element);

                element = doc.createElement("comment");
                // Missing revision comments leave an empty comment element instead of dropping it,
                // so a comment element is present on every version.
                str = (String) version.get("revision_comments");
                if (str != null)
                {
                    element.appendChild(doc.createCDATASection(str));
                } // if
                versionElement.appendChild(element);

                element = doc.createElement("getcontentlength");
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER
                        + "DSSelect: Getting document with size");
                } // if
                // The preferred rendition is fetched again with only the size property selected in
                // order to read its byte count, which is written as CDATA.
                long size = version.getPreferredRendition(
                    new DSSelectSet("size")).getSize();
                str = Long.toString(size);

                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER
                        + "Size of file: " + str);
                } // if

                element.appendChild(doc.createCDATASection(str));
                versionElement.appendChild(element);

                // display modified_by
                element = doc.createElement("modified_by");
                // Modifier and owner are loaded with all properties; a null principal leaves the
                // element empty but still appended.
                DSLoginPrincipal principal =
                    version.getModifiedBy(DSSelectSet.ALL_PROPERTIES);
                if (principal != null)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER
                            + "The version modified by is " + principal.getName());
                    } // if

                    element.appendChild(createDSRef(
                        principal, doc));
                }
                else
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER
                            + "This version modified by is null");
                    } // if
                } // if
                versionElement.appendChild(element);

                // display owner
                element = doc.createElement("owner");

                principal = version.getOwner(DSSelectSet.ALL_PROPERTIES);

                if (principal != null)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER
                            + "The version owner is " + principal.getName());
                    } // if

                    element.appendChild(createDSRef(
                        principal, doc));
                }
                else
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER
                            + "This version owner is null");
                    } // if
                } // if
                versionElement.appendChild(element);

                // display content-type
                element = super.get("getcontenttype", doc);
                // The content type comes from the parent get for this resource; that call is not
                // given the version, so the value does not vary with the version being listed.
                versionElement.appendChild(element);

                // display document

                rendition = version.getPreferredRendition(null);
                // The file name comes from the first content element of each version's preferred
                // rendition, loaded here with a null select set, so each preferred rendition must
                // have at least one content element.
                contentElements = rendition.getContentElements();
                str = contentElements[0].getPreferredFileName();

                element = doc.createElement("document");
                element.appendChild(
                    WebdavUtils.createEncodedElement(doc,
                                                    "document",
                                                     str));
                versionElement.appendChild(element);

                // display ispreferred

                if (version.equals(preferredVersion))
                {
                    // ispreferred is an empty marker element, added only to the version equal to
                    // the preferred version under equals, whereas document_tree compares handles.
                    element = doc.createElement("ispreferred");
                    versionElement.appendChild(element);
                } // if

                versionsElement.appendChild(versionElement);
            } // while
        }
        else
        {
            //
            // No versions. Send a single version element with empty children.
            //

            Element versionElement = (Element) doc.createElement(
                "version");

            Element videntifierElement =
                doc.createElement("videntifier");

            Element dateElement =
                doc.createElement("date");

            Element commentElement =
                doc.createElement("comment");

            Element modified_byElement =
                doc.createElement("modified_by");

            Element getcontentbyElement =
                doc.createElement("getcontenttype");

            Element documentElement =
                doc.createElement("document");

            // The placeholder version holds empty date, modified_by, comment, getcontenttype and
            // document children, appended in that order.
            versionsElement.appendChild(versionElement);

            versionElement.appendChild(dateElement);
            versionElement.appendChild(modified_byElement);
            versionElement.appendChild(commentElement);
            versionElement.appendChild(getcontentbyElement);
            versionElement.appendChild(documentElement);
        } // if

        return versionsElement;
    } // createVersions
    
    /**
     * ドキュメント XMLレスポンス要素の生成 (abstract)
     */
    private Element createAbstract(Document doc)
    throws DSAuthorizationException, DSException
    {
        DSDocument document = (DSDocument) this.webdavResource.getInnerObject();

        Element abstractElement = doc.createElement("abstract");
        // The abstract text is wrapped in CDATA, so markup characters inside it need no escaping.
        String msg = document.getAbstract();

        abstractElement.appendChild(doc.createCDATASection(msg));

        return abstractElement;
    } // createAbstract            

    /**
     * ロック情報 XMLレスポンス要素の生成 (lockdiscovery)
     */
    private Element createLockDiscovery(Document doc)
    throws DSException
    {
        DSDocument dsDoc = (DSDocument) this.getInnerObject();
        // Only the title, username and name fields of the lock holder are loaded; a null result,
        // meaning the document is not locked, leads to an empty lockdiscovery element.
        DSUser lockUser = (DSUser) dsDoc.getLockedBy(new DSSelectSet(new String[] {"title", "username", "first_name", "last_name"}));

        return this.createLockDiscovery(lockUser, doc);
    } // createLockDiscovery

    /**
     * ロック情報 XMLレスポンス要素の生成 (lockdiscovery)
     */
    private Element createLockDiscovery(DSUser lockUser, Document doc)
    throws DSException
    {
        Element lockDiscoveryElement = doc.createElement("lockdiscovery");

        // For an unlocked resource the bare element is returned, so the property is present but
        // empty.
        if (lockUser == null)
        {
            return lockDiscoveryElement;
        } // if

        // A lock is always described as one exclusive write lock of depth 0 with an Infinite
        // timeout, with the owner given as a reference to the locking user; only the owner varies
        // from one document to another.
        Element activeLockElement = doc.createElement("activelock");
        lockDiscoveryElement.appendChild(activeLockElement);
        Element element;

        element = doc.createElement("locktype");
        element.appendChild(doc.createElement("write"));
        activeLockElement.appendChild(element);

        element = doc.createElement("lockscope");
        element.appendChild(doc.createElement("exclusive"));
        activeLockElement.appendChild(element);

        element = doc.createElement("depth");
        element.appendChild(doc.createTextNode("0"));
        activeLockElement.appendChild(element);

        element = doc.createElement("owner");
        element.appendChild(createDSRef(lockUser, doc));
        activeLockElement.appendChild(element);

        element = doc.createElement("timeout");
        element.appendChild(doc.createTextNode("Infinite"));
        activeLockElement.appendChild(element);

        activeLockElement.appendChild(element);

        return lockDiscoveryElement;
    } // createLockDiscovery
} // HttpXmlDocumentResource
