/*
 * Builds and decodes 24-byte IDs that carry the local host's address, flags, an object type and
 * index, and a hash. In the layout, bytes 0-3 hold the first four address bytes, byte 4 the draft
 * and version flags, byte 5 a control byte and byte 6 the type bits. Bytes 8-11 hold either a
 * class-name code (getID1) or a user index (getID2), bytes 13-15 hold the object index, and bytes
 * 16-23 hold random or hex-derived hash bytes. The decode methods first check that bytes 0-3 match
 * this host, so IDs decode only on a host with the same leading address bytes. The random source
 * and the class map file name are static and are set up by the first constructor call, which must
 * come before any ID is built with a random hash.
 */
package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.log4j.Category;

public class DSGuidGenerator
{

    /**
     * Type bits for byte 6; each is a distinct bit, so cloneType can be combined with one class
     * bit.
     */
    public static byte documentType = (byte) 0x01;
    public static byte collectionType = (byte) 0x02;
    public static byte workspaceType = (byte) 0x04;
    public static byte userType = (byte) 0x08;
    public static byte cloneType = (byte) 0x10;

    /**
     * Handles whose class is in this list are encoded directly; any other class is treated as a
     * clone and needs a code from the class map.
     */
    private static String[] targetClassNames = {
        "Document", "Collection", "Workspace", "User"
    };

    public static ArrayList<String> targetClassNameList = new ArrayList<String>();

    static
    {
        for (int i = 0; i < targetClassNames.length; i++)
        {
            targetClassNameList.add(targetClassNames[i]);
        }
    }

    private static final byte isDraft = (byte) 1;
    private static final byte isVersion = (byte) 2;
    private static final byte coverSheetAsFirstPage = (byte) 0x01;
    private static final byte clipCoverSheet = (byte) 0x02;
    /**
     * Shared by all instances; it is created by the first constructor call, and getNextHash fails
     * until then.
     */
    private static SecureRandom hasher = null;
    private static final String timeDirName = "temp";

    private static final int ipAddressLen = 4;
    /**
     * The first four bytes of the local address, or all zeros when the lookup fails or the address
     * is shorter than four bytes. For a 16-byte address, only its first four bytes are kept.
     */
    private byte[] ipAddress = new byte[ipAddressLen];

    private static final int groupidLen = 4;
    private static final int useridLen = 4;
    private static final int hashLen = 8;
    /**
     * The hash starts at byte 16 and fills hashLen bytes, so every ID is 16 + 8 = 24 bytes long.
     */
    private static final int hashPos = 16;

    private static String mapFileName = null;

    private static final int zeroLength = 8;

    private static Category cLogger = Category
            .getInstance(DSGuidGenerator.class);

    public DSGuidGenerator()
    {
        byte[] myIPAddress = null;
        try
        {
            myIPAddress = InetAddress.getLocalHost().getAddress();
            if (myIPAddress.length >= ipAddressLen)
                for (int i = 0; i < ipAddressLen; i++)
                {
                    ipAddress[i] = myIPAddress[i];
                }
            else
            {
                for (int i = 0; i < ipAddressLen; i++)
                {
                    ipAddress[i] = 0;
                }
            }
        }
        catch (Exception e)
        {
            for (int i = 0; i < ipAddressLen; i++)
            {
                ipAddress[i] = 0;
            }
        }

        // The random source is seeded once from genFirstSeed, and later instances reuse it.
        if (hasher == null)
            hasher = new SecureRandom(genFirstSeed());

        if (mapFileName == null)
        {
            try
            {
                // Falls back to install-dir/config/DSNameCode.properties when the configured
                // location can't be resolved.
                mapFileName = DSUtil.getConfigLocation("DSNameCode.properties");
            }
            catch (Exception ce)
            {
                mapFileName = System
                        .getProperty("com.cymelia.docushare.install")
                        + File.separator
                        + "config" + File.separator + "DSNameCode.properties";
            }
        }

        try
        {
            // The class map is loaded only if the file exists. Load errors are logged, and
            // construction goes on.
            File fcheck = new File(mapFileName);
            if (fcheck.exists())
                DSClassNameIDMap.loadMapFile(mapFileName);
        }
        catch (Exception le)
        {
            cLogger.error("Faile to load class map " + le.getMessage());
        }
    }

    /**
     * Same as the five-argument getID1, with no link type, so the hash is random.
     */
    public byte[] getID1(String handle, boolean bAsFirstPage, boolean bIsDraft,
            String orignal)
    {
        return getID1(handle, bAsFirstPage, bIsDraft, orignal, null);
    }

    public byte[] getID2(String handle)
    {
        // getID2 puts the user index in bytes 8-11, most significant byte first, which decodeUser
        // reads back. For example, an index of 0x01020304 gives id[8..11] = 01 02 03 04.
        byte[] id = new byte[hashPos + hashLen];
        System.arraycopy(ipAddress, 0, id, 0, ipAddress.length);
        int index;
        for (index = ipAddressLen; index < id.length; index++)
            id[index] = 0;

        DSHandle dsh = new DSHandle(handle);
        int unum = (int) dsh.getIndex();
        // The loop runs index 7..4 and writes to index+4, so bytes 11..8; the cast to int keeps
        // only the low 32 bits of the index.
        for (index = groupidLen + useridLen - 1; index >= groupidLen; index--)
        {
            id[index + groupidLen] = (byte) (unum & 0x00FF);
            unum = (unum >> 8);
        }

        byte[] hash = getNextHash();
        System.arraycopy(hash, 0, id, hashPos, hash.length);
        return id;
    }

    /**
     * Turns the as-first-page flag into a control byte of 1, which is the bit that
     * decodeAsFirstPage and isAsFirstPage test.
     */
    public byte[] getID1(String handle, boolean bAsFirstPage, boolean bIsDraft,
            String orignal, String linkType)
    {
        byte zero = (byte) 0;

        if (bAsFirstPage)
            zero = isDraft;

        return getID1(handle, bIsDraft, orignal, linkType, zero);
    }

    /**
     * Fills the ID field by field. For example, a draft Document handle gives id[4] = 0x03 (draft
     * | version) and id[6] = 0x01. A non-listed class with original "Document" gives id[6] = 0x11,
     * with its class code in bytes 8-11.
     */
    public byte[] getID1(String handle, boolean bIsDraft, String orignal,
            String linkType, byte control)
    {
        byte[] id = new byte[hashPos + hashLen];
        System.arraycopy(ipAddress, 0, id, 0, ipAddress.length);
        int index;
        for (index = ipAddressLen; index < id.length; index++)
            id[index] = 0;

        // Byte 4 starts at zero, so after this it holds just the draft bit, and the version bit
        // may be added below.
        if (bIsDraft)
            id[ipAddressLen] = (byte) (id[ipAddressLen] | isDraft);

        // The control byte is stored as given; getCSControlByte builds it from a DSFormInfo.
        id[5] = control;

        String cname;
        DSHandle dsh = new DSHandle(handle);
        cname = dsh.getClassName();

        // For a listed class, byte 6 starts clear and gets a single type bit. Otherwise cloneType
        // is set, the class code fills bytes 8-11, and the type bit comes from the original class
        // name instead.
        if (targetClassNameList.contains(cname))
        {
            id[6] = 0;
        }
        else
        {
            // getClassnameID must return at least four bytes, or the arraycopy below throws.
            id[6] = cloneType;
            byte[] code = DSClassNameIDMap.getClassnameID(cname, mapFileName);

            cname = orignal;
            System.arraycopy(code, 0, id, 8, 4); // move classname id to the
            // byte[] buffer.
        }

        // Only Document sets the version bit in byte 4, which decodeCreateVersion reports.
        if (cname.equals("Document"))
        {
            id[6] = (byte) (id[6] | documentType);
            id[4] = (byte) (id[4] | isVersion);
        }

        // Workspace and User set their type bit alongside any cloneType bit set above.
        if (cname.equals("Collection"))
            id[6] = (byte) (id[6] | collectionType);
        else if (cname.equals("Workspace"))
            id[6] = (byte) (id[6] | workspaceType);
        else if (cname.equals("User"))
            id[6] = (byte) (id[6] | userType);

        // The index is written from byte 15 down while index > 12, so only bytes 13-15 are filled
        // and just the low 24 bits are kept. For example, 0x012345 gives id[13..15] = 01 23 45.
        long num = dsh.getIndex();

        for (index = hashPos - 1; (index > ipAddressLen + groupidLen
                + useridLen && num > 0); index--)
        {
            id[index] = (byte) (num & 0xFF);
            num = num >> 8;
        }

        byte[] hash = null;

        // A link type must be a hex string of at most 16 digits, because more bytes would overrun
        // the 8-byte hash slot; fewer leave trailing zeros.
        if (linkType != null)
            hash = stringToByteArray(linkType);
        else
            hash = getNextHash();

        System.arraycopy(hash, 0, id, hashPos, hash.length);

        return id;
    }

    public byte[] getID2(String handle, String linkType)
    {
        byte[] id = new byte[hashPos + hashLen];
        System.arraycopy(ipAddress, 0, id, 0, ipAddress.length);
        int index;
        for (index = ipAddressLen; index < id.length; index++)
            id[index] = 0;

        DSHandle dsh = new DSHandle(handle);
        int unum = (int) dsh.getIndex();
        for (index = groupidLen + useridLen - 1; index >= groupidLen; index--)
        {
            id[index + groupidLen] = (byte) (unum & 0x00FF);
            unum = (unum >> 8);
        }

        byte[] hash = stringToByteArray(linkType);
        System.arraycopy(hash, 0, id, hashPos, hash.length);
        return id;
    }

    /**
     * Reads bytes 12-15 as a big-endian index and picks the class from byte 6. An exact single
     * type bit maps to that class; any value with cloneType set, such as 0x11, is looked up in the
     * class map by the code in bytes 8-11. It returns null for a foreign address or an unknown
     * code.
     */
    public String decodeHandle(byte[] id)
    {
        String handle = null;

        // A foreign address yields null; with fewer than four bytes, checkIPA also fails.
        if (!checkIPA(id))
            return handle;

        long num = 0;
        for (int index = ipAddressLen + groupidLen + useridLen; index < hashPos; index++)
        {
            num = num << 8;
            num |= ((long) id[index] & (long) 0x00FF);
        }

        if (id[6] == documentType)
        {
            handle = new DSHandle("Document", num).toString();
        }
        else if (id[6] == collectionType)
        {
            handle = new DSHandle("Collection", num).toString();
        }
        else if (id[6] == workspaceType)
        {
            handle = new DSHandle("Workspace", num).toString();
        }
        else if (id[6] == userType)
        {
            handle = new DSHandle("User", num).toString();
        }
        else if ((id[6] & cloneType) != 0)
        {
            // The class-name code sits in bytes 8-11, where getID1 wrote it for non-listed
            // classes.
            byte[] code = new byte[4];
            System.arraycopy(id, 8, code, 0, code.length);
            String cn = DSClassNameIDMap.getClass(code);
            if (cn != null)
                handle = new DSHandle(cn, num).toString();
        }

        cLogger.info("Decode handle = " + handle);
        return handle;
    }

    /**
     * Reads the user index that getID2 stored in bytes 8-11 and always builds a User handle from
     * it, whatever the other bytes hold.
     */
    public String decodeUser(byte[] id)
    {
        String handle = null;

        if (!checkIPA(id))
            return handle;

        long num = 0;
        for (int index = ipAddressLen + groupidLen; index < ipAddressLen
                + groupidLen + useridLen; index++)
        {
            num = num << 8;
            num |= ((long) id[index] & (long) 0x00FF);
        }

        return new DSHandle("User", num).toString();
    }

    /**
     * Returns a copy of bytes 16-23, or null for a foreign address; decodeStringHashcode returns
     * the same bytes as uppercase hex.
     */
    public byte[] decodeHashcode(byte[] id)
    {
        byte[] code = new byte[8];

        if (!checkIPA(id))
            return null;

        System.arraycopy(id, hashPos, code, 0, code.length);

        return code;
    }

    public String decodeStringHashcode(byte[] id)
    {
        byte[] code = new byte[8];

        if (!checkIPA(id))
            return null;

        System.arraycopy(id, hashPos, code, 0, code.length);

        return byteArrayToString(code);
    }

    public boolean decodeAsFirstPage(byte[] id)
    {
        if (!checkIPA(id))
            return false;

        // Tests bit 0x01 of the control byte, the same bit that coverSheetAsFirstPage names.
        boolean first = (id[5] & isDraft) != 0;

        return first;
    }

    /**
     * Returns the first key in DSPaperuiConstants.linkTypeMap whose byte equals byte 4, or null.
     * If several keys share a byte, the map's enumeration order decides which one is returned.
     */
    public String decodeLinkType(byte[] id)
    {
        String linkType = null;

        if (!checkIPA(id))
            return linkType;

        byte link = id[4];
        Enumeration keys = DSPaperuiConstants.linkTypeMap.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            byte linkByte = DSPaperuiConstants.linkTypeMap.get(key).byteValue();
            if (linkByte == link)
            {
                linkType = key;
                break;
            }
        }

        return linkType;
    }

    /**
     * decodeCreateVersion and decodeIsDraft both return true for an ID from another address;
     * otherwise they test the version bit 0x02 or the draft bit 0x01 of byte 4.
     */
    public boolean decodeCreateVersion(byte[] id)
    {
        if (!checkIPA(id))
            return true;

        boolean isObj = (byte) (id[4] & isVersion) == isVersion;

        cLogger.info(" create version " + String.valueOf(isObj));

        return isObj;
    }

    public boolean decodeIsDraft(byte[] id)
    {
        if (!checkIPA(id))
            return true;

        boolean ndraft = (byte) (id[4] & isDraft) == isDraft;

        cLogger.info(" is draft " + String.valueOf(ndraft));

        return ndraft;
    }

    /**
     * These static tests skip the address check and need at least six bytes.
     */
    public static boolean isAsFirstPage(byte[] id)
    {
        return (id[5] & coverSheetAsFirstPage) != 0;
    }
    
    public static boolean isClipRegion(byte[] id)
    {
        return (id[5] & clipCoverSheet) != 0;
    }
    
    /**
     * ORs bytes 0-7 together, so it is true only when the address, flags, control, type and byte 7
     * are all zero.
     */
    public static boolean isSSGuid(byte[] id)
    {
        byte sum = (byte)0;
        for (int i=0;i<8;i++)
            sum |= id[i];
        
        return sum == (byte)0;
    }
    
    /**
     * Both flags set give 0x03; neither gives 0.
     */
    public byte getCSControlByte(DSFormInfo formInfo)
    {
        byte controlByte = (byte)0;
        
        if (formInfo.getAsFirstPage())
            controlByte |= coverSheetAsFirstPage;
        
        if (formInfo.getClipregion())
            controlByte |= clipCoverSheet;
        
        return controlByte;
    }

    /**
     * Reads two hex digits per byte: "0A1B" gives {0x0A, 0x1B}. A trailing odd digit is ignored,
     * and a non-hex digit throws NumberFormatException.
     */
    private byte[] stringToByteArray(String st)
    {
        byte[] data = new byte[st.length() / 2];
        int i = 0;

        for (int j = 0; j < data.length; j++)
        {
            data[j] = (byte) Integer.parseInt(st.substring(i, i + 2), 16);
            i += 2;
        }
        return data;
    }

    /**
     * Combines the current time, the last-modified time of the install temp directory (created if
     * missing) and a fixed offset, then writes the sum big-endian into eight bytes.
     */
    private byte[] genFirstSeed()
    {
        long time = System.currentTimeMillis();
        String timePath = System.getProperty("com.cymelia.docushare.install")
                + File.separator + timeDirName;

        File timeDir = new File(timePath);
        if (!timeDir.exists())
            timeDir.mkdirs();
        time = time + timeDir.lastModified();

        time = time + 6504931650L;

        byte[] retBytes = new byte[8];
        for (int i = 7; i >= 0; i--)
        {
            retBytes[i] = (byte) (time & 0x00FF);
            time = time >> 8;
        }

        return retBytes;
    }

    /**
     * True only when the first four bytes of the given ID equal this host's address bytes.
     */
    private boolean checkIPA(byte[] ipaT)
    {
        if (ipaT.length < ipAddress.length)
            return false;

        for (int i = 0; i < ipAddress.length; i++)
        {
            if (ipAddress[i] != ipaT[i])
                return false;
        }

        return true;
    }

    private String byteArrayToString(byte[] theBytes)
    {
        StringBuffer sb = new StringBuffer();
        char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };

        for (int i = 0; i < theBytes.length; i++)
        {
            // Masking with 0x0F after the shift keeps sign extension of negative bytes out of the
            // index; 0xAB becomes "AB".
            byte upper = (byte) ((theBytes[i] >> 4) & 0x0F);
            byte lower = (byte) (theBytes[i] & 0x0F);
            sb.append(hexChars[upper]);
            sb.append(hexChars[lower]);
        }

        System.out.println("The string is " + sb.toString());
        return sb.toString();
    }

    /**
     * Synchronized because all instances share the one random source; each call returns eight
     * fresh random bytes.
     */
    private static synchronized byte[] getNextHash()
    {
        byte[] hash = new byte[hashLen];
        hasher.nextBytes(hash);
        return hash;
    }
}
