/*
 * Sends a pre-login message and reads the server's reply to it. submitRequest clears the reply
 * channel, writes the record with setupPreLoginRecord, sends it, receives the reply and parses it
 * with processReply. The message is a list of five-byte option headers (tag, offset, length) ended
 * by 0xff, followed by the option data. The reply is parsed in two passes: the headers first,
 * which give each option's length, then the data. That second pass can store the server's
 * encryption byte in serverEncryptMode and can change the connection's TDS version.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplConnection;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public final class TDSPreLoginRequest extends TDSRequest {
    private static String footprint = "$Revision:   1.5.1.1  $";

    // encryption mode reported by the server
    public int serverEncryptMode = 2;
    boolean enableMars;
    byte encryption;
    /**
     * Instance name sent as the INSTOPT data; when null, only the terminating zero byte is sent.
     */
    String instance;
    /**
     * Parsed by Integer.decode for the THREADID value; the constructor always sets it to "0".
     */
    String hostProcess;

    /**
     * One-byte option tags used both when writing headers and when matching them in the reply;
     * 0xff ends the header list.
     */
    private static final byte PL_OPTION_VERSION				= 0; 
    private static final byte PL_OPTION_ENCRYPTION			= 1;
    private static final byte PL_OPTION_INSTOPT				= 2;
    private static final byte PL_OPTION_THREADID			= 3;
    private static final byte PL_OPTION_MARS				= 4;
    private static final byte PL_OPTION_TDSVERSION			= 5;
    private static final byte PL_OPTION_TERMINATOR			= (byte)0xff;

    /**
     * Version data is six bytes: the four UL_VERSION bytes plus the two-byte zero written after
     * them.
     */
    private static final int PL_OPTION_VERSION_LENGTH = 6;
    private static final byte [] UL_VERSION = {0x9, 0x0, 0x5, 0x77};
    private static final int PL_OPTION_ENCRYPTION_LENGTH = 1;
    private static final int PL_OPTION_THREADID_LENGTH = 4;
    private static final int PL_OPTION_MARS_LENGTH = 1;
    private static final int PL_OPTION_TDSVERSION_LENGTH = 4;

    public TDSPreLoginRequest(TDSConnection connection,
            SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer, byte encryption, String instance)
            throws SQLException {
        super(connection, reader, writer, 18);
        this.encryption = encryption;
        this.enableMars = false;
        this.instance = instance;
        this.hostProcess = "0";
    }

    // prepare a pre-login record
    public void submitRequest(SQLServerImplStatement statement)
            throws SQLException {
        try {
            clearReplyChannel();
            setupPreLoginRecord();
            writer.send();
            // processReply reads straight from the reader, so it can only run after receive has
            // filled it.
            reader.receive();
            processReply();
        } catch (UtilException ex) {
            throw conn.exceptions.getException(ex);
        }
    }

    public void setupPreLoginRecord() throws SQLException {
        // Counts the instance's trailing zero byte, so "inst" gives 5 and null gives 1.
        int instanceLen = (instance != null) ? instance.length() + 1 : 1;
        // option data starts after four 5-byte option headers and the terminator byte
        int offset = 4 * 5 + 1;
        try {
            synchronized (conn) {
                // write message header
                writer.messageType = 18;

                // Offsets count from the start of the option block: with 21 header bytes, VERSION
                // data sits at 21, ENCRYPTION at 27, INSTOPT at 28 and, for "inst", THREADID at
                // 33.
                writer.writeInt8(PL_OPTION_VERSION);
                writer.writeBigEndianInt16(offset);
                writer.writeBigEndianInt16(PL_OPTION_VERSION_LENGTH);
                offset += PL_OPTION_VERSION_LENGTH;

                writer.writeInt8(PL_OPTION_ENCRYPTION);
                writer.writeBigEndianInt16(offset);
                writer.writeBigEndianInt16(PL_OPTION_ENCRYPTION_LENGTH);
                offset += PL_OPTION_ENCRYPTION_LENGTH;

                writer.writeInt8(PL_OPTION_INSTOPT);
                writer.writeBigEndianInt16(offset);
                writer.writeBigEndianInt16(instanceLen);
                offset += instanceLen;

                // THREADID is the last option, so offset is not advanced after it.
                writer.writeInt8(PL_OPTION_THREADID);
                writer.writeBigEndianInt16(offset);
                writer.writeBigEndianInt16(PL_OPTION_THREADID_LENGTH);

                writer.writeInt8(PL_OPTION_TERMINATOR);

                // Data must follow the header order exactly, since each header's offset assumes
                // the lengths written before it.
                writer.writeBytes(UL_VERSION);
                writer.writeBigEndianInt16(0);

                writer.writeInt8(encryption);

                if (instance != null) {
                    // getBytes uses the platform default charset; the zero byte below terminates
                    // the name either way.
                    writer.writeBytes(instance.getBytes());
                }
                writer.writeInt8(0);

                // write the value
                try {
                    // The fallback to 0 keeps the four-byte THREADID field present when the text
                    // can't be decoded.
                    writer.writeBigEndianInt32(Integer.decode(hostProcess).intValue());
                } catch (NumberFormatException e) {
                    writer.writeBigEndianInt32(0);
                }
            }
        } catch (UtilException ex) {
            throw conn.exceptions.getException(ex);
        }
    }

    /**
     * Reads the option headers until 0xff, then consumes each announced option's data in a fixed
     * order: version, encryption, instance, thread id, MARS, TDS version.
     */
    public void processReply() throws SQLException {
        short versionLength = 0;
        short encryptionLength = 0;
        short instanceLength = 0;
        short threadIDLength = 0;
        short marsLength = 0;
        short tdsVersionLength = 0;

        try { // go until we get the PL_OPTION_TERMINATOR byte
            // The loop reads a tag byte, then an offset and a length for known tags; unknown tags
            // are only skipped as single bytes. The offsets are thrown away, so the data pass
            // relies on the server laying out option data in the order read below.
            for (byte pl_token = reader.getByte(); pl_token != (byte)0xff; pl_token = reader.getByte()) {
                switch (pl_token) {
                case TDSPreLoginRequest.PL_OPTION_THREADID:
                    // skip the option offset, get the length of the thread id option
                    reader.readBigEndianInt16();
                    threadIDLength = reader.readBigEndianInt16();
                    break;
                case TDSPreLoginRequest.PL_OPTION_ENCRYPTION:
                    reader.readBigEndianInt16();
                    encryptionLength = reader.readBigEndianInt16();
                    break;
                case TDSPreLoginRequest.PL_OPTION_VERSION:
                    reader.readBigEndianInt16();
                    versionLength = reader.readBigEndianInt16();
                    break;
                case TDSPreLoginRequest.PL_OPTION_INSTOPT:
                    reader.readBigEndianInt16();
                    instanceLength = reader.readBigEndianInt16();
                    break;
                case TDSPreLoginRequest.PL_OPTION_MARS:
                    reader.readBigEndianInt16();
                    marsLength = reader.readBigEndianInt16();
                    break;
                case TDSPreLoginRequest.PL_OPTION_TDSVERSION:
                    reader.readBigEndianInt16();
                    tdsVersionLength = reader.readBigEndianInt16();
                    break;
                default:
                    break;
                }
            } // go until 0xff

            // now do the actual work
            // get the version
            if (versionLength != 0) {
                // Only for protocolVersion 72 is the first version byte inspected. Because the
                // byte is signed, values above 127 read as negative and leave the version
                // unchanged; a value such as 10 passes the test.
                if (((SQLServerImplConnection) conn.connection.implConnection).protocolVersion == 72) {
                    // the first version byte is the server's major version
                    byte b = reader.getByte();
                    if (b >= 9) {
                        conn.setTDSVersion(1913192450);
                    }
                    reader.readAndDiscardBytes(versionLength-1);
                }
                else
                    reader.readAndDiscardBytes(versionLength);
            } // version

            // encryption level
            if (encryptionLength != 0) {
                // A single byte is read whatever the announced length; when no encryption option
                // is present, the field keeps its initial value of 2.
                serverEncryptMode = reader.readInt8();
            }
            // instance ( not used yet but we still need to consume the bytes)
            if (instanceLength != 0) {
                reader.readAndDiscardBytes(instanceLength);
            }
            // thread id (not used yet but we still need to consume the bytes)
            if (threadIDLength != 0) {
                reader.readAndDiscardBytes(threadIDLength);
            }
            // mars (not used yet but we still need to consume the bytes)
            if (marsLength != 0) {
                // A single byte is consumed for the MARS option.
                reader.readInt8();
            }
            // TDS version (not used but we still need to consume the bytes)
            if (tdsVersionLength != 0) {
                reader.readAndDiscardBytes(tdsVersionLength);
            }
        } catch (UtilException ex) {
            throw conn.exceptions.getException(ex);
        }

    } // processReply()

}
