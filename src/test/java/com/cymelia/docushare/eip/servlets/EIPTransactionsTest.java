/*
 * Runs EIPTransactions with the download_csv action against a one-line temporary scan log,
 * pointing EIPConfig's static scanLogFilePath at it through reflection. The request and response
 * are dynamic proxies: the request answers only the action parameter, and the response records any
 * declared content length and collects the body bytes.
 */
package com.cymelia.docushare.eip.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The scan log download of the device web application's administration: the log's ",,," separators
 * come out as single commas, and a declared length matches what is sent.
 */
public class EIPTransactionsTest {

    @Test
    public void csvDownloadReplacesTheSeparators() throws Exception {
        File log = File.createTempFile("scanlog", ".csv");
        Files.write(log.toPath(), "\"d\",,,Collection-1,,,mfp,,,Scan,,,ann,,,true\r\n".getBytes(StandardCharsets.UTF_8));
        Field path = EIPConfig.class.getDeclaredField("scanLogFilePath");
        path.setAccessible(true);
        // The old path is kept so the finally block can put it back, even if run throws, and other
        // tests see the original setting.
        Object old = path.get(null);
        path.set(null, log.getPath());
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A one-element array lets the lambda store the length; -1 means setContentLength was
        // never called, which the last assertion accepts.
        final int[] declared = {-1};
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class},
            (proxy, method, args) -> method.getName().equals("getParameter") && "action".equals(args[0]) ? "download_csv" : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (method.getName().equals("setContentLength")) {
                    declared[0] = (Integer) args[0];
                } else if (method.getName().equals("getOutputStream")) {
                    return new ServletOutputStream() {
                        @Override
                        public void write(int b) {
                            sent.write(b);
                        }
                    };
                }
                // Every other response method, such as setContentType or setHeader, gets null,
                // which is harmless for void methods.
                return null;
            });
        try {
            new EIPTransactions().run(request, response, null);
        } finally {
            path.set(null, old);
            log.delete();
        }
        // Each ",,," becomes one comma, while the quoted first field and the CRLF line end pass
        // through unchanged.
        assertEquals("\"d\",Collection-1,mfp,Scan,ann,true\r\n", sent.toString("UTF-8"));
        assertTrue("declared " + declared[0] + " bytes, sent " + sent.size(), declared[0] == -1 || declared[0] == sent.size());
    }
}
