/*
 * Looks up one net service name in a tnsnames-style file and turns that entry's connect descriptor
 * text into a TnsDescriptionList. CreateDescriptorList runs inside AccessController.doPrivileged,
 * so the file is read with this code's own permissions. It calls open, getServerSection and close
 * on a fresh instance in that order, with close in a finally block. The two stream fields are the
 * only shared state: open sets them, getServerSection reads them and close releases them.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

public class TnsFile
{
    private static String footprint = "$Revision:   1.3.2.0  $";
    private DataInputStream m_tnsReader = null;
    private FileInputStream m_webStream = null;

    public static TnsDescriptionList CreateDescriptorList(final String netServiceName, final String tnsNames, final BaseExceptions exceptions) throws SQLException
    {
        final String fNetServiceName = netServiceName;
        final String fTnsNames = tnsNames;
        
        try {
            return (TnsDescriptionList)AccessController.doPrivileged(
              new PrivilegedExceptionAction(){
                    public Object run() throws SQLException {
                        TnsFile tnsFile = new TnsFile();
                        String section = null;
                        try {
                            tnsFile.open(fTnsNames, exceptions);
                            section = tnsFile.getServerSection(fTnsNames, fNetServiceName, exceptions);
                            return TnsDescriptionList.Create(fNetServiceName, section, exceptions);
                        }
                        finally {
                            tnsFile.close();
                        }
                    }
                });
        }
        catch(PrivilegedActionException e) {
            // run declares SQLException as its only checked exception, so the wrapped exception is
            // always one and the cast holds; unchecked exceptions are not wrapped and pass
            // straight through.
            throw (SQLException)e.getException();
        }
    }

    /**
     * Any failure creating the streams, such as a missing or unreadable file, becomes error 7022
     * naming the file.
     */
    private void open(String tnsFile, BaseExceptions exceptions) throws SQLException
    {
        try {
            m_webStream = new FileInputStream(tnsFile);
            m_tnsReader = new DataInputStream(m_webStream);
        } catch (Exception e) {
            throw exceptions.getException(7022, new String[] {tnsFile}, "08001");
        }
    }

    /**
     * Closing the DataInputStream also closes the FileInputStream under it. IOException is dropped
     * so that, when called from a finally block, it cannot replace the result or an exception
     * already in flight.
     */
    private void close()
    {
        try {
            if (m_tnsReader!=null) {
                m_tnsReader.close();
                m_tnsReader=null;
            }
            if (m_webStream!=null) {
                m_webStream.close();
                m_webStream=null;
            }
        }
        catch (IOException e) { }
    }

    /**
     * Finds the top-level line whose text before the first '=' equals serviceName, ignoring case.
     * It then joins the rest of that line with the following lines that start with whitespace or a
     * parenthesis, adding no separator. For example, ORCL = (DESCRIPTION= followed by the lines
     * (ADDRESS=(HOST=h)) and ) gives (DESCRIPTION=(ADDRESS=(HOST=h))), which StripParens reduces
     * to DESCRIPTION=(ADDRESS=(HOST=h)).
     */
    private String getServerSection(String tnsFile, String serviceName, BaseExceptions exceptions) throws SQLException
    {
        String line;
        boolean done = false;
        StringBuffer complete = new StringBuffer();

        try {
            do {
                line = m_tnsReader.readLine();
                if (line==null) {
                    throw exceptions.getException(7023, new String[] {serviceName}, "08001");
                }
                // Blank, comment and indented or parenthesised lines are not entry headers;
                // continue jumps to the while test, where done is still false, so scanning goes
                // on.
                if (line.length()==0 || line.charAt(0)=='#' || line.charAt(0)=='(' || line.charAt(0)==')' || Character.isWhitespace(line.charAt(0))) {
                    continue;
                }

                int eqPos = line.indexOf('=');

                // Lines without '=' are skipped, and the alias is trimmed, so spacing around it
                // does not matter.
                if (eqPos!=-1 && serviceName.equalsIgnoreCase(line.substring(0, eqPos).trim())) {

                    complete.append(line.substring(eqPos+1));

                    // consume rest of lines until done
                    boolean finished = false;
                    do {
                        line = m_tnsReader.readLine();
                        if (line==null) {
                            // End of file also ends the entry, so the last entry in the file needs
                            // no line after it.
                            finished=true;
                        }
                        else
                        if (line.length()==0 || line.charAt(0)=='#') {
                        }
                        else {
                            if (Character.isWhitespace(line.charAt(0)) || line.charAt(0)=='(' || line.charAt(0)==')') {
                                complete.append(line);
                            }
                            else {
                                // Any other first character starts the next entry; that line is
                                // read and dropped, and the search stops here.
                                finished = true;
                            }
                        }
                    } while (!finished);
                    done=true;
                }
            } while (!done);
        }
        catch (IOException e) {
            throw exceptions.getException(7021, new String[] {tnsFile}, "08001");
        }
        return TnsValueInfo.StripParens(complete.toString());
    }
}
