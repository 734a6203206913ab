/*
 * Holds the content store settings and its list of storage partitions, and converts them to and
 * from a ContentStore XML document with JDOM. Reading goes loadXML → setXML → fromElement.
 * fromElement first runs validate against the values already held, so a reloaded document cannot
 * drop an in-use partition or change the current one, and only then overwrites the fields and
 * rebuilds the partition list. Writing goes storeXML or getXML → toElement, which emits every
 * field plus each partition's repoID, upgradeFinished and nextUpgradeBucket, so all of them
 * survive a round trip. Lookups find a partition by guid, by repoID or by the current guid taken
 * from the roots element's current attribute.
 */
package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class is used for encoding/decoding an XML configuration file defining
 * the parameters for the content store.
 *
 * This is implemented as a JavaBean.
 *
 */

public class ContentStorePropertyBeanXML implements Serializable {


    //  <ContentStore>
    //  	<ConfigVersionNumber>2</ConfigVersionNumber>
    //  	<BufferSize>8192</BufferSize>
    //  	<NumberOfBuckets>512</NumberOfBuckets>
    //  	<okayToOverwriteDirectories>false</okayToOverwriteDirectories>
    //  	<enableCryptoContent>false</enableCryptoContent>
    //      <doRMShred>true</doRMShred>
    //  	<alternateNumberOfDirectories>64</alternateNumberOfDirectories>
    //  	<enableAlternateBucketCount>false</enableAlternateBucketCount>
    //      <enableStorageUpgrade>false</enableStorageUpgrade>
    //  	<storageUpgradeStartHour>1</storageUpgradeStartHour>
    //  	<storageUpgradeStartMinute>0</storageUpgradeStartMinute>
    //  	<storageUpgradeStopHour>6</storageUpgradeStopHour>
    //  	<storageUpgradeStopMinute>0</storageUpgradeStopMinute>
    //  	<roots current="1">
    //  		<root guid="1">
    //  			<repoID>1</repoID>
    //  			<path>/DocuShare/centera/store</path>
    //  			<limit unit="TB">10</limit>
    //  		</root>
    //  	</roots>
    //  </ContentStore>

    private int configVersionNumber = 2;
    /**
     * The defaults here apply only until fromElement runs, and they match the sample above.
     */
    private int bufferSize = 8192;
    /**
     * Backs getNumberOfDirectories and setNumberOfDirectories and the NumberOfBuckets element, so
     * the property name, the field name and the XML name differ.
     */
    private int numberOfBuckets = 512;
    private boolean okayToOverwriteDirectories = false;
    private boolean enableCryptoContent = false;
    private boolean doRMShred = true;
    private int alternateNumberOfDirectories = 64;
    private boolean enableAlternateBucketCount = false;
    private boolean enableStorageUpgrade = false;
    private int storageUpgradeStartHour = 1;
    private int storageUpgradeStartMinute = 0;
    private int storageUpgradeStopHour = 6;
    private int storageUpgradeStopMinute = 0;
    private String currentGuid = null;
    /**
     * Null until loadXML or storeXML has completed; after that it holds the file's lastModified
     * time.
     */
    private Date modificationDate = null;
    /**
     * Replaced wholesale by fromElement. The lookups below walk it in list order and return the
     * first match.
     */
    private ArrayList<PartitionConfig> partitionConfig = new ArrayList<PartitionConfig>();

    public int getConfigVersionNumber() {
        return configVersionNumber;
    }

    public void setConfigVersionNumber(int configVersionNumber) {
        this.configVersionNumber = configVersionNumber;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getNumberOfDirectories() {
        return numberOfBuckets;
    }

    public void setNumberOfDirectories(int numberOfBuckets) {
        this.numberOfBuckets = numberOfBuckets;
    }

    public boolean getOkayToOverwriteDirectories() {
        return okayToOverwriteDirectories;
    }

    public void setOkayToOverwriteDirectories(boolean okayToOverwriteDirectories) {
        this.okayToOverwriteDirectories = okayToOverwriteDirectories;
    }

    public boolean getEnableCryptoContent() {
        return enableCryptoContent;
    }

    public void setEnableCryptoContent(boolean enableCryptoContent) {
        this.enableCryptoContent = enableCryptoContent;
    }

    public boolean getDoRMShred() {
        return doRMShred;
    }

    public void setDoRMShred(boolean doRMShred) {
        this.doRMShred = doRMShred;
    }

    public int getAlternateNumberOfDirectories() {
        return alternateNumberOfDirectories;
    }

    public void setAlternateNumberOfDirectories(int alternateNumberOfDirectories) {
        this.alternateNumberOfDirectories = alternateNumberOfDirectories;
    }

    public boolean getEnableAlternateBucketCount() {
        return enableAlternateBucketCount;
    }

    public void setEnableAlternateBucketCount(boolean enableAlternateBucketCount) {
        this.enableAlternateBucketCount = enableAlternateBucketCount;
    }

    public boolean getEnableStorageUpgrade() {
        return enableStorageUpgrade;
    }

    public void setEnableStorageUpgrade(boolean enableStorageUpgrade) {
        this.enableStorageUpgrade = enableStorageUpgrade;
    }

    public int getStorageUpgradeStartHour() {
        return storageUpgradeStartHour;
    }

    public void setStorageUpgradeStartHour(int storageUpgradeStartHour) {
        this.storageUpgradeStartHour = storageUpgradeStartHour;
    }

    public int getStorageUpgradeStartMinute() {
        return storageUpgradeStartMinute;
    }

    public void setStorageUpgradeStartMinute(int storageUpgradeStartMinute) {
        this.storageUpgradeStartMinute = storageUpgradeStartMinute;
    }

    public int getStorageUpgradeStopHour() {
        return storageUpgradeStopHour;
    }

    public void setStorageUpgradeStopHour(int storageUpgradeStopHour) {
        this.storageUpgradeStopHour = storageUpgradeStopHour;
    }

    public int getStorageUpgradeStopMinute() {
        return storageUpgradeStopMinute;
    }

    public void setStorageUpgradeStopMinute(int storageUpgradeStopMinute) {
        this.storageUpgradeStopMinute = storageUpgradeStopMinute;
    }

    public String getCurrentGuid() {
        return currentGuid;
    }

    public void setCurrentGuid(String currentGuid) {
        this.currentGuid = currentGuid;
    }

    /**
     * Returns the list of partitions - all paths and
     * upgrade information are contained only in this array.
     */
    public ArrayList<PartitionConfig> getPartitionConfig() {
        // Returns the live list, not a copy, so changes made through it change the bean and what
        // toElement writes.
        return partitionConfig;
    }

    /**
     * Sets the list of partitions - all paths and upgrade
     * information are contained only in this array.
     */
    public void setPartitionConfig(ArrayList<PartitionConfig> partitionConfig) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.partitionConfig = partitionConfig;
    }

    public void addPartitionConfig(PartitionConfig addThis) {
        partitionConfig.add(addThis);
    }

    /**
     * Matches the guid with case-sensitive equals, unlike getPartitionConfig(String). A current
     * attribute that differs only in case from a root guid therefore yields null here.
     */
    public PartitionConfig getCurrentPartitionConfig() {
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.guid != null && nextPartition.guid.equals(getCurrentGuid())) {
                return nextPartition;
            }
        }
        return null;
    }

    /**
     * Returns the first partition with that repoID, or null. After fromElement no partition keeps
     * the repoID -1.
     */
    public PartitionConfig getPartitionConfig(int repoID) {
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.repoID == repoID) {
                return nextPartition;
            }
        }
        return null;
    }

    /**
     * Matches the guid ignoring case. A null guid returns null without scanning, and partitions
     * without a guid never match because equalsIgnoreCase(null) is false.
     */
    public PartitionConfig getPartitionConfig(String guid) {
        if (guid != null) {
            for (PartitionConfig nextPartition : getPartitionConfig()) {
                if (guid.equalsIgnoreCase(nextPartition.guid)) {
                    return nextPartition;
                }
            }
        }
        return null;
    }

    /**
     * True when every partition has upgradeFinished set, and also when the list is empty.
     * Partitions read without an upgradeFinished element count as finished.
     */
    public boolean storageUpgradeFinished() {
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.upgradeFinished == false) {
                return false;
            }
        }
        return true;
    }

    // path to the current store (writable store)
    public String getContentStoreRoot() {
        // Requires a current partition: if getCurrentPartitionConfig finds none, the null result
        // is dereferenced and a NullPointerException follows.
        return getCurrentPartitionConfig().path;
    }

    // path to a specific partition
    public String getRepoPath(int repoID) {
        // Like getContentStoreRoot, this requires some partition to have the given repoID.
        return getPartitionConfig(repoID).path;
    }

    // limit of a specific partition
    public long getRepoLimit(int repoID) {
        // Returns the number from the limit element as written. Its unit is held separately in
        // limitUnits and is not applied here.
        return getPartitionConfig(repoID).limit;
    }

    // repoID of the current store
    public int getCurrentRepoID() {
        return getCurrentPartitionConfig().repoID;
    }

    public void setXML(Document xmlDoc) throws IllegalArgumentException {
        fromElement(xmlDoc.getRootElement());
    }

    public void fromElement(Element rootElement)
            throws IllegalArgumentException {
        // Checks the new document against the state already held before any field is overwritten,
        // so a document rejected here leaves the bean as it was.
        validate(rootElement);
        // ConfigVersionNumber is optional and falls back to 1, not to the field default of 2. The
        // values read with a null fallback are required: if ref yields null, Integer.parseInt
        // throws NumberFormatException, which is an IllegalArgumentException.
        setConfigVersionNumber(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/ConfigVersionNumber", "1")));
        setBufferSize(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/BufferSize", null)));
        setNumberOfDirectories(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/NumberOfBuckets", null)));
        setOkayToOverwriteDirectories(JDOMUtil.parseBoolean(
            JDOMUtil.ref(rootElement, "/ContentStore/okayToOverwriteDirectories", null)
        ));
        setEnableCryptoContent(JDOMUtil.parseBoolean(
            JDOMUtil.ref(rootElement, "/ContentStore/enableCryptoContent", null)
        ));
        setDoRMShred(JDOMUtil.parseBoolean(
            JDOMUtil.ref(rootElement, "/ContentStore/doRMShred", null)
        ));
        setAlternateNumberOfDirectories(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/alternateNumberOfDirectories", null)));
        setEnableAlternateBucketCount(JDOMUtil.parseBoolean(
            JDOMUtil.ref(rootElement, "/ContentStore/enableAlternateBucketCount", null)
        ));
        // The storage-upgrade settings are optional and fall back to the same values as the field
        // defaults: upgrade disabled, start at 1:00 and stop at 6:00.
        setEnableStorageUpgrade(JDOMUtil.parseBoolean(
            JDOMUtil.ref(rootElement, "/ContentStore/enableStorageUpgrade", "false")
        ));
        setStorageUpgradeStartHour(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/storageUpgradeStartHour", "1")));
        setStorageUpgradeStartMinute(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/storageUpgradeStartMinute", "0")));
        setStorageUpgradeStopHour(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/storageUpgradeStopHour", "6")));
        setStorageUpgradeStopMinute(Integer.parseInt(JDOMUtil.ref(rootElement, "/ContentStore/storageUpgradeStopMinute", "0")));
        // May be null when roots has no current attribute, and getCurrentPartitionConfig then
        // finds nothing.
        setCurrentGuid(JDOMUtil.ref(rootElement, "/ContentStore/roots/@current", null));
        List<Element> rootPartitions = JDOMUtil.selectElements(rootElement, "/ContentStore/roots/root");
        ArrayList<PartitionConfig> newPartitionConfig = new ArrayList<PartitionConfig>();
        for (Element nextRootPartitionElement : rootPartitions) {
            // getAttributeValue returns null when guid is absent. Such partitions escape the
            // in-use check in validate and cannot be found by guid.
            String nextGuid = nextRootPartitionElement.getAttributeValue("guid");
            // -1 marks a missing repoID element so that the pass after the loop can number it.
            int repoID = -1;
            if (nextRootPartitionElement.getChild("repoID") != null) {
                repoID = Integer.parseInt(nextRootPartitionElement.getChild("repoID").getTextTrim());
            }
            // The path and limit children are required: getChild returns null when a child is
            // absent, and the calls made on its result would then fail.
            String nextPath = nextRootPartitionElement.getChild("path").getTextTrim();
            Element limitElement = nextRootPartitionElement.getChild("limit");
            long limit = new Long(limitElement.getTextTrim()).longValue();
            // unit may be null, and the limit number is kept as written with no conversion by
            // unit.
            String limitUnits = limitElement.getAttributeValue("unit");
            Element finishedElement = nextRootPartitionElement.getChild("upgradeFinished");
            // A missing upgradeFinished counts as finished. Boolean's string constructor gives
            // true only for "true" in any case, so any other text means unfinished.
            boolean finished = finishedElement == null ? true : (new Boolean(finishedElement.getTextTrim())).booleanValue();
            Element nextBucketElement = nextRootPartitionElement.getChild("nextUpgradeBucket");
            // A missing nextUpgradeBucket starts at 0, and non-numeric text throws
            // NumberFormatException.
            int nextUpgradeBucket = nextBucketElement == null ? 0 : (new Integer(nextBucketElement.getTextTrim())).intValue();
            newPartitionConfig.add(new PartitionConfig(nextGuid, repoID, nextPath, limit, limitUnits, finished, nextUpgradeBucket));
        }
        setPartitionConfig(newPartitionConfig);
        // partitions without a repoID get numbers above the highest one in use
        int highestRepoID = -1;
        // Takes the maximum over all partitions first, so a numbered partition listed after an
        // unnumbered one cannot collide with it.
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.repoID > highestRepoID) {
                highestRepoID = nextPartition.repoID;
            }
        }
        // Example: repoIDs 1, -1, 3, -1 in list order give a highest of 3, so the two unnumbered
        // partitions get 4 and 5. If every repoID is -1, they get 0, 1, 2 and so on.
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.repoID == -1) {
                highestRepoID = highestRepoID + 1;
                nextPartition.repoID = highestRepoID;
            }
        }
    }

    private void validate(Element rootElement)
            throws IllegalArgumentException {
        String newCurrentGuid = JDOMUtil.ref(rootElement, "/ContentStore/roots/@current", null);
        // Compares with the guid held from the previous load. On the first load currentGuid is
        // null and only the later checks apply. Once a guid is held, a new document without a
        // current attribute fails, since equalsIgnoreCase(null) returns false.
        if ((currentGuid != null) && (!currentGuid.equalsIgnoreCase(newCurrentGuid))) {
            throw new IllegalArgumentException(String.format("Current partition %s does not match specified partition %s", currentGuid, newCurrentGuid));
        }
        // Each guid already held must still appear as a root guid in the new document. The XPath
        // comparison is case-sensitive, and partitions without a guid are not checked.
        for (PartitionConfig nextPartition : getPartitionConfig()) {
            if (nextPartition.guid != null) {
                String p = String.format("/ContentStore/roots/root[@guid='%s']", nextPartition.guid);
                if (JDOMUtil.ref(rootElement, p, null) == null) {
                    throw new IllegalArgumentException(String.format("Cannot remove in-use partition %s", nextPartition.guid));
                }
            }
        }
        // Each root is compared only with its later siblings, so every pair is checked once and
        // the first duplicate found aborts the load.
        List<Element> rootPartitions = JDOMUtil.selectElements(rootElement, "/ContentStore/roots/root");
        for (Element root : rootPartitions) {
            validate_root_unique(root, "@guid");
            validate_root_unique(root, "repoID");
            validate_root_unique(root, "path");
        }
    }

    private void validate_root_unique(Element root, String subpath) {
        // subpath is evaluated relative to this root, as its guid attribute or its repoID or path
        // child. A root lacking that value is skipped.
        String param = JDOMUtil.ref(root, subpath, null);
        if (param != null) {
            // Example: for roots with path /a, /b, /a, the first root finds
            // following-sibling::root[path='/a'], and the exception names path = '/a'.
            String p = String.format("following-sibling::root[%s='%s']", subpath, param);
            if (JDOMUtil.ref(root, p, null) != null) {
                throw new IllegalArgumentException(String.format("root with %s = '%s' is used twice", subpath, param));
            }
        }
    }

    public void loadXML(String fileName)
            throws DSException {
        try {
            File file = new File(fileName);
            // A read or parse failure is wrapped as CONFIG_NOT_ACCESSIBLE. An
            // IllegalArgumentException from setXML is not caught and reaches the caller unwrapped.
            Document xmlDoc = JDOMUtil.jdomParse(file);
            setXML(xmlDoc);
            // Recorded only after the document was accepted, so a failed load keeps the previous
            // date.
            modificationDate = new Date(file.lastModified());
        } catch (IOException e) {
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, e);
        } catch (JDOMException e) {
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, e);
        }
    }

    public String getXML() {
        return JDOMUtil.jdomToString(toElement(), true);
    }

    public Element toElement() {
        Element contentStoreElement = new Element("ContentStore");
        
        // Children are added in the same order as in the sample at the top of the class.
        Element configVersionNumberElement = new Element("ConfigVersionNumber").addContent(String.valueOf(this.getConfigVersionNumber()));
        contentStoreElement.addContent(configVersionNumberElement);
        
        Element bufferSizeElement = new Element("BufferSize").addContent(String.valueOf(this.getBufferSize()));
        contentStoreElement.addContent(bufferSizeElement);
        
        Element numberOfBucketsElement = new Element("NumberOfBuckets").addContent(String.valueOf(this.getNumberOfDirectories()));
        contentStoreElement.addContent(numberOfBucketsElement);
        
        Element okayToOverwriteDirectoriesElement = new Element("okayToOverwriteDirectories").addContent(String.valueOf(this.getOkayToOverwriteDirectories()));
        contentStoreElement.addContent(okayToOverwriteDirectoriesElement);
        
        Element enableCryptoContentElement = new Element("enableCryptoContent").addContent(String.valueOf(this.getEnableCryptoContent()));
        contentStoreElement.addContent(enableCryptoContentElement);
        
        Element doRMShredElement = new Element("doRMShred").addContent(String.valueOf(this.getDoRMShred()));
        contentStoreElement.addContent(doRMShredElement);
        
        Element alternateNumberOfDirectoriesElement = new Element("alternateNumberOfDirectories").addContent(String.valueOf(this.getAlternateNumberOfDirectories()));
        contentStoreElement.addContent(alternateNumberOfDirectoriesElement);
        
        Element enableAlternateBucketCountElement = new Element("enableAlternateBucketCount").addContent(String.valueOf(this.getEnableAlternateBucketCount()));
        contentStoreElement.addContent(enableAlternateBucketCountElement);

        Element enableStorageUpgradeElement = new Element("enableStorageUpgrade").addContent(String.valueOf(this.getEnableStorageUpgrade()));
        contentStoreElement.addContent(enableStorageUpgradeElement);

        Element storageUpgradeStartHourElement = new Element("storageUpgradeStartHour").addContent(String.valueOf(this.getStorageUpgradeStartHour()));
        contentStoreElement.addContent(storageUpgradeStartHourElement);

        Element storageUpgradeStartMinuteElement = new Element("storageUpgradeStartMinute").addContent(String.valueOf(this.getStorageUpgradeStartMinute()));
        contentStoreElement.addContent(storageUpgradeStartMinuteElement);

        Element storageUpgradeStopHourElement = new Element("storageUpgradeStopHour").addContent(String.valueOf(this.getStorageUpgradeStopHour()));
        contentStoreElement.addContent(storageUpgradeStopHourElement);

        Element storageUpgradeStopMinuteElement = new Element("storageUpgradeStopMinute").addContent(String.valueOf(this.getStorageUpgradeStopMinute()));
        contentStoreElement.addContent(storageUpgradeStopMinuteElement);

        Element rootsElement = new Element("roots");
        // The current attribute and each guid attribute are written only when set, so a null guid
        // stays null after reading back.
        if (this.getCurrentGuid() != null) {
            rootsElement.setAttribute("current", this.getCurrentGuid());
        }
        contentStoreElement.addContent(rootsElement);
        for (PartitionConfig nextPartitionConfig : getPartitionConfig()) {
            Element nextRootElement = new Element("root");
            rootsElement.addContent(nextRootElement);
            if (nextPartitionConfig.guid != null) {
                nextRootElement.setAttribute("guid", nextPartitionConfig.guid);
            }
            // repoID, upgradeFinished and nextUpgradeBucket are always written. This makes repoIDs
            // assigned during fromElement fixed in the stored file and keeps the upgrade progress.
            Element nextRepoIDElement = new Element("repoID").addContent(String.valueOf(nextPartitionConfig.repoID));
            nextRootElement.addContent(nextRepoIDElement);
            Element nextPathElement = new Element("path").addContent(nextPartitionConfig.path);
            nextRootElement.addContent(nextPathElement);
            Element nextLimitElement = new Element("limit").addContent(String.valueOf(nextPartitionConfig.limit));
            nextLimitElement.setAttribute("unit", nextPartitionConfig.limitUnits);
            nextRootElement.addContent(nextLimitElement);
            Element upgradeFinishedElement = new Element("upgradeFinished").addContent(String.valueOf(nextPartitionConfig.upgradeFinished));
            nextRootElement.addContent(upgradeFinishedElement);
            Element nextUpgradeBucketElement = new Element("nextUpgradeBucket").addContent(String.valueOf(nextPartitionConfig.nextUpgradeBucket));
            nextRootElement.addContent(nextUpgradeBucketElement);
        }

        return contentStoreElement;
    }
    
    public Date getModificationDate() {
        return modificationDate;
    }

    public void storeXML(String fileName)
    	throws IOException {
        Element contentStoreElement = this.toElement();
        File file = new File(fileName);
        JDOMUtil.jdomToFile(new Document(contentStoreElement), fileName);
        // lastModified is read after the write, so modificationDate reflects the file just stored.
        modificationDate = new Date(file.lastModified());
    }

    /**
     * A non-static inner class, so each instance refers to its enclosing bean. Its fields are
     * public, and fromElement rewrites repoID in place.
     */
    public class PartitionConfig implements Serializable {

        public String guid = null;
        /**
         * -1 means no repoID was given, and fromElement replaces it with the next free number.
         */
        public int repoID = -1;
        public String path = null;
        /**
         * Stored as written next to limitUnits, such as 10 with unit TB in the sample above. This
         * class does no conversion by unit.
         */
        public long limit = 0;
        public String limitUnits = null;
        public boolean upgradeFinished = true;
        public int nextUpgradeBucket = 0;

        public PartitionConfig(String guid,
                               int repoID,
                               String path,
                               long limit,
                               String limitUnits,
                               boolean upgradeFinished,
                               int nextUpgradeBucket) {
            this.guid = guid;
            this.repoID = repoID;
            this.path = path;
            this.limit = limit;
            this.limitUnits = limitUnits;
            this.upgradeFinished = upgradeFinished;
            this.nextUpgradeBucket = nextUpgradeBucket;
        }

    }

}
