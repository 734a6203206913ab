/*
 * Uploads files to a web server as multipart/form-data POST requests through one Apache Commons
 * HttpClient. No session is kept: connect and disconnect only log. cd instead stores the target
 * URI and form field name that each later put uses, so cd must run before put. testConnection
 * sends a GET to the server root and reports the outcome as true or false instead of throwing.
 * Uploads throw when the server answers 400 or above.
 */
package com.cymelia.docushare.exporter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpClientParams;

public final class HttpTransfer implements Transferable {
    private HttpClient client;

    /**
     * Set only by cd, and put posts to it.
     */
    String httpUri;

    /**
     * Form field name of the uploaded file part. cd can replace it, and a value once set stays for
     * later calls.
     */
    String filePartName = "contentFile"; // default

    public HttpTransfer() {
        System.out.println("HttpTransfer constructor");
        HttpClientParams clientparams = new HttpClientParams();
        // Limits to 8000 milliseconds the wait for a free connection from the client's connection
        // manager.
        clientparams.setConnectionManagerTimeout(8000);

        client = new HttpClient(clientparams);
    }

    public void disconnect() {
        System.out.println("HttpTransfer.disconnect()");
    }

    /**
     * Only logs; the user and password are neither stored nor passed to the client.
     */
    public void connect(String server, String user, String password)
            throws Exception {
        System.out.println("HttpTransfer.connect(" + server + ", " + user
                + ", ****)");
    }

    public boolean testConnection(String url, String user, String password)
            throws Exception {
        try {
            System.out.println("HttpTransfer.testConnection(" + url + ", " + user
                    + ", ****)");
            // root of the server: up to the first '/' after the scheme
            int idx = url.indexOf('/',9) + 1;
            String rootUrl =  url.substring(0, idx);
            GetMethod mGet = new GetMethod(rootUrl);
            System.out.println("GET " + rootUrl);
            int status =client.executeMethod(mGet);
            System.out.println("status from HttpClient.executeMethod(Get) = " + status);
            System.out.println("status text HttpClient.executeMethod(Get) = " + HttpStatus.getStatusText(status));
            System.out.println("PostMethod.getStatusLine() = " + mGet.getStatusLine());

            // Only an exact 200 counts. A redirect or any other status yields false, as any
            // exception does.
            if (status == 200)
                return true;
            else
                return false;
        } catch (Exception e) {
            System.out.println("HttpTransfer.testConnection(" + url + ", "
                    + user + ", ****): " + e);
            return false;
        }
    }

    public void cd(String uri_FilePartName) throws Exception {
        // extract uri and filePartName
        int idx = uri_FilePartName.indexOf(',');
        if (idx > -1) {
            httpUri = uri_FilePartName.substring(0, idx);
            String tmp = uri_FilePartName.substring(idx + 1);
            if (tmp.length() > 0 && !tmp.equals("null"))
            {
                filePartName = tmp;
            }
        } else {
            httpUri = uri_FilePartName;
        }

    }

    /**
     * URL-encodes with UTF-8, so spaces become '+' and 'é' becomes '%C3%A9'; if the encoding is
     * rejected, the input comes back unchanged.
     */
    public static String encode(String org) {
        try {
            return URLEncoder.encode(org, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println("HttpTransfer.encode(" + org + ")" + e);
            return org;
        }
    }

    public void put(String file) throws Exception {
        try {

            File f1 = new File(file);
            System.out.println("File1 Length = " + f1.length());

            // The file name sent in the part is URL-encoded, so 'a b.pdf' arrives as 'a+b.pdf'.
            FilePartSource f1ps = new FilePartSource(encode(f1.getName()), f1);

            Part[] parts = new Part[] { new FilePart(filePartName, f1ps) };

            PostMethod filePost = new PostMethod(httpUri);
            filePost.setRequestEntity(new MultipartRequestEntity(parts,
                    filePost.getParams()));

            System.out.println("POST ...");
            int status =client.executeMethod(filePost);
            System.out.println("status from HttpClient.executeMethod(Post) = " + status);
            System.out.println("status text HttpClient.executeMethod(Post) = " + HttpStatus.getStatusText(status));
            System.out.println("PostMethod.getStatusLine() = " + filePost.getStatusLine());
            // Statuses below 400, redirects included, count as success; from 400 up, the status
            // text goes into the exception.
            if (status >= HttpStatus.SC_BAD_REQUEST) {
                throw new Exception("POST returned status " + status + " "
                        + HttpStatus.getStatusText(status));
            }

        } catch (Exception e) {
            System.out.println("HttpTransfer.put(" + file + "): " + e);
            throw (new Exception("HttpTransfer.put(" + file + "): " + e));
        }

    }

    /**
     * The server gets its name from the local file, so remoteFile only appears in the error
     * message.
     */
    public void put(String localFile, String remoteFile) throws Exception {
        try {
            put(localFile);
        } catch (Exception e) {
            System.out.println("HttpTransfer.put(" + localFile + ", "
                    + remoteFile + "): " + e);
            throw (new Exception("HttpTransfer.put(" + localFile + ", "
                    + remoteFile + "): " + e));
        }
    }

    public void get(String file) throws Exception {
    }

}
