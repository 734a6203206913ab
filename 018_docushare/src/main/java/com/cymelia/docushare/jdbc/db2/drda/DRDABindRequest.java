/*
 * Builds the outgoing DRDA messages for binding a package (begin bind, one bind-statement group
 * per SQL statement, end bind, drop package) and interprets the codes in the reply. The
 * constructor stores the bind options, and the set methods may change them before any message is
 * written. Each write method fills the shared writer: it opens a packet header, writes the
 * command, then goes back and patches the command and packet lengths once the body is known. Every
 * command names the database and carries packageConsistencyToken, so setPackageName must run
 * before writing. writeBNDSQLSTT keeps the parameter descriptions that its private helper then
 * serialises.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

/**
 * The DRDA bind request class builds and sends a Bind request as well as 
 * receives and processes the Bind reply.
 */
public class DRDABindRequest extends DRDARequest
{
     private static String footprint = "$Revision:   3.16.3.0  $";

     /** Parameter meta data (including SQLDA for SQLSTT)
      */
     public BaseParameters parameterDescriptions; 


     /** BIND command parameters (from environment)
      */
     protected String  isolationLevel;      //U, C, R, S or N
     /**
      * When null, writeBGNBND leaves the qualifier parameter out.
      */
     protected String  defaultQualifier;

     /** BIND reply parameters 
      */
     protected DRDAPkgNamCsn packageConsistencyToken;
     /**
      * Stays null until setPackageName is called, because the constructor ignores its packageName
      * argument.
      */
     protected String packageName = null;


     /** DRDA-specific BIND command parameters and reply parameters
      */
     protected int dynamicSections;
     /**
      * When null, no owner parameter is written.
      */
     protected String packageOwner;
     /**
      * Sent in writeBGNBND only for SQLAM level 6 or higher with serverOS 3, but always sent by
      * writeDRPPKG.
      */
     protected String packageVersion;

     /**
      * Picks the replace value in BGNBND and, for qualifying servers, causes the version to be
      * written a second time.
      */
     protected boolean replace;


     /** specifies collection id to search for in package lists. 
      */
     protected String collectionId;

     /** This will initialize all variables needed for the BIND command.
      */
     public DRDABindRequest(DB2ImplConnection        implConn, 
                            DRDACommunication        comm, 
                            DRDAByteOrderedDataReader reader,
                            DRDAByteOrderedDataWriter writer,
                            String  packageName,                  
                            String  collectionId,       
                            String  isolationLevel,
                            String  defaultQualifier,
                            String  packageOwner,
                            String  packageVersion,
                            boolean replace)
     {
        super                       (implConn,
                                     comm,  
                                     reader,
                                     writer);

        this.collectionId           = collectionId;
        this.isolationLevel         = isolationLevel;
        this.defaultQualifier       = defaultQualifier;
        this.packageOwner           = packageOwner;
        this.packageVersion         = packageVersion;

        this.replace               = replace;

        // the package name is not taken from the arguments; it is set later through setPackageName
        packageConsistencyToken = new DRDAPkgNamCsn(implConn.databaseName,
                                                    this.collectionId, 
                                                    this.packageName,
                                                    1,null);        

     }


     /* Set methods to override the values given to the constructor.
      */
     public void setPackageName(String pkgname)
       { this.packageName = pkgname;
         // Also pushes the name into the token, which was built with a null name, so later
         // PKGNAMCT, PKGNAMCSN and PKGNAM writes carry it.
         packageConsistencyToken.setPackageName(pkgname); }

     public void setReplace(boolean flg)
       { this.replace = flg; }

     /**
      * By the time writeBGNBND runs, the value must be U, C, R, S or N (any case), or that method
      * throws.
      */
     public void setIsoLvl(String isoLvl)
       { this.isolationLevel = isoLvl; }

     
     
     /** Write BGNBND command.
      */
     public    void writeBGNBND()
                                 throws UtilException
     {
      int savelen, nextlen, sublen;
      int isolevel;

        // The returned offset is given back to writePacketLength at the end, so the header length
        // covers everything written in between.
        savelen = writer.writePacketHeader((short)1,(short)0,1);

        /* build the bgnbnd cmd */
        nextlen = writer.writeCodePoint((short) 8194);

        // The length 22 is the 2-byte length plus the 2-byte code point plus the database name
        // padded with '@' to exactly 18 bytes.
        writer.writeInt16(22);
        writer.writeInt16(8464);      
        writer.writeFixedLengthEncodedString(
               implConn.databaseName, 
               comm.defaultCCSIDTransliterator,
               18 , 
               (byte)'@');   

        writer.writePKGNAMCT(packageConsistencyToken);  
        
        /*******************************************************************/
        /** package version, only for these servers                       **/
        /*******************************************************************/
        if (comm.SQLAMLevel >= 6 &&
            comm.serverOS == 3)
          {
            // The version is written as a variable-length value, so its length is patched after
            // the string instead of being given up front.
            sublen = writer.writeCodePoint((short) 4420); 
            writer.writeString(this.packageVersion);  
            writer.writeCodePointLength(sublen);

            // With replace set, the same version string is also sent under a second code point.
            if (this.replace)
              {
                sublen = writer.writeCodePoint((short) 8493);
                writer.writeString(this.packageVersion);
                writer.writeCodePointLength(sublen);
              }

           }

        /*******************************************************************/

        writer.writeInt16(6);  
        // Each of these fixed parameters is 6 bytes: a 2-byte length, a 2-byte code point and a
        // 2-byte value.
        writer.writeInt16(8475); 
        writer.writeInt16(9244);

        writer.writeInt16(6);  
        writer.writeInt16(8477); 
        writer.writeInt16(9250);

        writer.writeInt16(6);  
        writer.writeInt16(8496); 
        writer.writeInt16(9274);

        // This parameter is left out when serverOS is 8 or serverType is 9.
        if (comm.serverOS != 8 && 
            comm.serverType != 9)
          {
           writer.writeInt16(6);  
           writer.writeInt16(8454); 
           writer.writeInt16(31);     
          }

        /***************************************************************/
        /*   Use the defaultqualifier if one exists                    */
        /***************************************************************/

        if (this.defaultQualifier != null) 
          {
            writer.writeInt16(22);  
            writer.writeInt16(8488); 
            writer.writeFixedLengthEncodedString(
                     this.defaultQualifier,
                     comm.defaultCCSIDTransliterator,
                     18 , 
                     (byte)'@');  
           }

        writer.writeInt16(6);  
        writer.writeInt16(8495); 
        writer.writeInt16(1);    

        writer.writeInt16(6);  
        writer.writeInt16(8478); 
        writer.writeInt16(9253);  

        /***************************************************************/
        /* Set the requested isolation level                           */
        /***************************************************************/

        if (this.isolationLevel.equalsIgnoreCase("U"))
          isolevel = 9281;
        else if (this.isolationLevel.equalsIgnoreCase("C"))
          isolevel = 9282;
        else if (this.isolationLevel.equalsIgnoreCase("R"))
          isolevel = 9283;
        else if (this.isolationLevel.equalsIgnoreCase("S"))
          isolevel = 9284;
        else if (this.isolationLevel.equalsIgnoreCase("N"))
          isolevel = 9285; 
        else 
         {
          // Any other value, for example "X", stops the build with error 7072, passing the bad
          // value as its message parameter.
          String[] msgparms = {
                     this.isolationLevel};
          throw new UtilException(7072,
                                msgparms); 
         }

        writer.writeInt16(6);
        writer.writeInt16(8484);
        // For example, "c" matches the second branch, so 9282 is written as the value.
        writer.writeInt16(isolevel);

        writer.writeInt16(6);
        writer.writeInt16(8476);
        if (this.replace)
          writer.writeInt16(9247);
        else 
          writer.writeInt16(9248);

        if (this.packageOwner != null)
          {
            sublen = writer.writeCodePoint((short) 8497); 
            writer.writeString(this.packageOwner);  
            writer.writeCodePointLength(sublen);
           }

        /*******************************************************************/
        writer.writeInt16(6);  
        writer.writeInt16(8498); 
        writer.writeInt16(9239); 


        writer.writeInt16(6);  
        writer.writeInt16(8482); 
        writer.writeInt16(9257); 

        writer.writeInt16(6);  
        writer.writeInt16(8483); 
        writer.writeInt16(9262);

        // For SQLAM level 7 or higher on servers other than serverOS 3, a 5-byte parameter
        // follows: length, code point and the single byte 243.
        if (comm.SQLAMLevel >= 7 &&
            comm.serverOS != 3) {
          writer.writeInt16(5);
          writer.writeInt16(8551);
          writer.writeInt8(243);
        }
        // The command length is closed before the packet length, so the packet length includes the
        // finished command.
        writer.writeCodePointLength(nextlen);
        writer.writePacketLength(savelen);

        return;
     }




    /** Write BNDSQLSTT.
      */
    public    void writeBNDSQLSTT(String sql,
                              int sectionnum,
                              BaseParameters parmdescr)
                              throws UtilException, SQLException
     {
      int savelen;
      int nextlen = 0;
      int dsstype;

      // Kept in the field because writeSQLSTTVRB reads the descriptions from there rather than
      // from an argument.
      this.parameterDescriptions = parmdescr;
      
      /*********************************************************************/
      /* Send BNDSQLSTT DSS + SQL STT DSS (+ SQLSTT VRB DSS if parameters) */
      /*********************************************************************/

        savelen = writer.writePacketHeader((short)1,(short)80,1);

        /* build the bndsqlstt cmd */
        nextlen = writer.writeCodePoint((short) 8196);

        writer.writeInt16(22);
        writer.writeInt16(8464);
        writer.writeFixedLengthEncodedString(
               implConn.databaseName,
               comm.defaultCCSIDTransliterator,
               18 ,
               (byte)'@');

        // The section number is put into the token before it is serialised, and it is also sent
        // below as its own 8-byte parameter (2-byte length, 2-byte code point, 4-byte number).
        packageConsistencyToken.setSectionNumber(sectionnum);
        writer.writePKGNAMCSN(packageConsistencyToken);

        writer.writeInt16(8);
        writer.writeInt16(8471);
        writer.writeInt32(sectionnum);

        if (comm.SQLAMLevel >= 7) {
          writer.writeInt16(6);
          writer.writeInt16(8486);
          writer.writeInt16(9270);
        }

        writer.writeCodePointLength(nextlen);

        writer.writePacketLength(savelen);

      /* build the sqlstt object */

        if (comm.encryptData)  //if parms data is sent
         {                     //will be sent encrypted
          // The statement object uses packet type 4 when data encryption is on, and its length is
          // then closed with writeEncryptedPacketLength instead.
          dsstype = 4;
         }
        else
        dsstype = 3;

        // The second header argument is 80 when another object follows in this same call and 0 on
        // the last one, so the statement packet uses 80 only when a parameter descriptor comes
        // after it.
        if (parmdescr != null)
          savelen = writer.writePacketHeader((short)dsstype,(short)80,1);
        else
          savelen = writer.writePacketHeader((short)dsstype,(short)0,1);

        nextlen = writer.writeCodePoint((short) 9236);

        if (comm.SQLAMLevel > 6)
         {
          // Servers above SQLAM level 6 get two extra bytes, 0xff and 0, before the
          // 4-byte-length-prefixed statement text.
          writer.writeInt8(0xff);
          writer.writeInt8(0);
          writer.writeEncodedStringWithLength32(sql, comm.SingleByteClientTransliterator);
         }
        else
        writer.writeEncodedStringWithLength32(
                sql,
            comm.SingleByteClientTransliterator);

        writer.writeCodePointLength(nextlen);

        if (comm.encryptData)
         {
          writer.writeEncryptedPacketLength(savelen);    //encrypted
         }
        else
        writer.writePacketLength(savelen);               //plaintext

      if (parmdescr!= null)
       {
        // The parameter descriptor is always sent as packet type 3, even when encryption is on.
        savelen = writer.writePacketHeader((short)3,(short)0,1);

       /* build the sqlstt vrb object */
        nextlen = writer.writeCodePoint((short) 9241);

        writeSQLSTTVRB();

        writer.writeCodePointLength(nextlen); 

        writer.writePacketLength(savelen);
       }

       return;
     }


    /** Write ENDBND command.
      */
    public    void writeENDBND(int endbndopt)
                               throws UtilException
     {
      int savelen, nextlen;

        savelen = writer.writePacketHeader((short)1,(short)0,1);

        /* build the endbnd cmd */
        nextlen = writer.writeCodePoint((short) 8201);

        writer.writeInt16(22);
        writer.writeInt16(8464);      
        writer.writeFixedLengthEncodedString(
               implConn.databaseName, 
               comm.defaultCCSIDTransliterator,
               18 , 
               (byte)'@');   

        writer.writePKGNAMCT(packageConsistencyToken);  

        writer.writeInt16(6);
        writer.writeInt16(8487);
        // The caller's option is written as a 2-byte value inside a 6-byte parameter.
        writer.writeInt16(endbndopt);

        writer.writeCodePointLength(nextlen);
 
        writer.writePacketLength(savelen);

        return;
     }



    /** Write DRPPKG command.
      */
    public    void writeDRPPKG()
                               throws UtilException
     {
      int savelen, nextlen, sublen;

        savelen = writer.writePacketHeader((short)1,(short)0,1);

        /* build the drppkg cmd */
        nextlen = writer.writeCodePoint((short) 8199);

        writer.writeInt16(22);
        writer.writeInt16(8464);
        writer.writeFixedLengthEncodedString(
               this.implConn.databaseName,
               this.comm.defaultCCSIDTransliterator,
               18 ,
               (byte)'@');

        // Only the package name part of the token is written here, not the consistency token.
        writer.writePKGNAM(packageConsistencyToken);

       /* package version */

        sublen = writer.writeCodePoint((short) 4420);
        // Unlike BGNBND, the version is written here whatever the server level or OS.
        writer.writeString(this.packageVersion);
        writer.writeCodePointLength(sublen);

        writer.writeCodePointLength(nextlen);

        writer.writePacketLength(savelen);

        return;
     }



   /**  Process the BIND reply
     */
    public boolean processCodePoint(int codepointlen, 
                                    int codepoint, 
                                    BaseWarnings warnings)
                                    throws SQLException
     {  
       try {
        switch (codepoint) {

          /* skipped, the data is not needed */
          case 47:
          case 53:

            // The payload of these replies is read and thrown away so that the reader stays
            // aligned on the next code point.
            reader.readAndDiscardBytes(codepointlen);
            return true;

          case 8710:
              // The error is only stored in the inherited exception field; processing goes on and
              // true reports the code point as handled.
              exception = comm.exceptions.getException(7041);
          return true;

          case 8712:
          // These two are accepted without reading any bytes.
          case 8728:
          return true;

          case 8713:
              exception = comm.exceptions.getException(7039);
          return true;

         // Codes not listed here fall through to the generic request handling.
         default:  return super.processCodePoint(codepointlen,codepoint,warnings);
         }
        }
       catch (UtilException error)
       {
        // Utility errors raised while reading are turned into SQLExceptions for the caller.
        throw comm.exceptions.getException(error); 
       }
    }


     /**
       * Write the SQLSTT VRB describing the statement parameters
       */
     private void writeSQLSTTVRB() throws UtilException //send with little-endianess
     {
      try{
       // The descriptor is written little-endian, except for servers whose serverOS is 3 or 8.
       if (comm.serverOS != 3 &&
           comm.serverOS != 8)
         {
          writer.setToLittleEndian();                 
         }
       // This is the parameter count; the loop below then writes one fixed-layout entry per
       // parameter.
       writer.writeInt16(parameterDescriptions.count());

       for (int i=0; i<parameterDescriptions.count(); i++)
       {
        // Parameters are numbered from 1, so index i fetches parameter i+1.
        BaseParameter param = parameterDescriptions.get(i+1,1);
        writer.writeInt16(0);     //unknown3
        writer.writeInt16(0);     //unknown4
        if  (comm.SQLAMLevel >= 6)
         {
          // Parameters typed OTHER get 0 here instead of 44, and 0 instead of the client
          // single-byte CCSID below; the field is 8 bytes from SQLAM level 6 and 4 bytes before
          // that.
          if (param.sqlType==java.sql.Types.OTHER)
           { writer.writeInt64(0L);
           }
          else
           writer.writeInt64(44L);
         }
        else
         { 
          if (param.sqlType==java.sql.Types.OTHER)
              writer.writeInt32(0);
          else
          writer.writeInt32(44);
         }
        writer.writeInt16(drdaUtil.JdbcToDB2Type(param.sqlType,false));
        if (param.sqlType==java.sql.Types.OTHER)
          writer.writeInt16(0);
        else
        writer.writeInt16(comm.clientSBCS); 
        String sqlname = param.getString(-1, comm.exceptions);
        if (sqlname != null) 
          {
            // The name is written big-endian with a 4-byte length prefix, and the byte order is
            // then switched back for the rest of the entry.
            writer.setToBigEndian();   //name follows as length-prefixed
            writer.writeEncodedStringWithLength32(sqlname,
                                                  comm.SingleByteClientTransliterator);                                       
            if (comm.serverOS != 3 &&
                comm.serverOS != 8)
              writer.setToLittleEndian();
          }
        else {
              // When a parameter has no name, a 2-byte zero is written instead.
              writer.writeInt16(0);  
             }
        writer.writeInt32(0);        

        if (comm.SQLAMLevel >= 7)
          writer.writeInt8(0xFF);                     
      }
      // The writer is put back to big-endian so that later commands are not written in the
      // descriptor's byte order.
      writer.setToBigEndian();
     }
     catch(SQLException e){throw new UtilException(6024);}
    }



}
