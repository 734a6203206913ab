/*
 * Stand-in for BaseSQLXML of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** An XML value held in memory as text (UTF-8 for the byte forms); only stream sources and results are offered. */
public class BaseSQLXML implements SQLXML {

    private final BaseExceptions exceptions;
    private String value;
    private StringWriter writer;
    private ByteArrayOutputStream bytes;

    public BaseSQLXML(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    public BaseSQLXML(String value, BaseExceptions exceptions) {
        this(exceptions);
        this.value = value;
    }

    private String text() {
        if (writer != null) {
            value = writer.toString();
        } else if (bytes != null) {
            value = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        return value;
    }

    /** The text as a reader, whatever way it was set. */
    public Reader getCharacterStreamInternal() {
        String t = text();
        return t == null ? null : new StringReader(t);
    }

    public String getString() {
        return text();
    }

    public void setString(String value) {
        writer = null;
        bytes = null;
        this.value = value;
    }

    public Reader getCharacterStream() {
        return getCharacterStreamInternal();
    }

    public Writer setCharacterStream() {
        bytes = null;
        writer = new StringWriter();
        return writer;
    }

    public InputStream getBinaryStream() {
        String t = text();
        return t == null ? null : new ByteArrayInputStream(t.getBytes(StandardCharsets.UTF_8));
    }

    public OutputStream setBinaryStream() {
        writer = null;
        bytes = new ByteArrayOutputStream();
        return bytes;
    }

    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        if (sourceClass == null || sourceClass == StreamSource.class) {
            return (T) new StreamSource(getCharacterStreamInternal());
        }
        throw new SQLFeatureNotSupportedException("Only StreamSource is supported");
    }

    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        if (resultClass == null || resultClass == StreamResult.class) {
            return (T) new StreamResult(setCharacterStream());
        }
        throw new SQLFeatureNotSupportedException("Only StreamResult is supported");
    }

    public void free() {
        value = null;
        writer = null;
        bytes = null;
    }
}
