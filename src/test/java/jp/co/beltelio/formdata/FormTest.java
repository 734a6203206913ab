package jp.co.beltelio.formdata;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/** The multipart/form-data body of a web UI request. */
public class FormTest {

    /** The client's connection dropped mid-upload: the body ends inside a part. */
    @Test(expected = IOException.class)
    public void aBodyEndingInsideAPartIsAnError() throws Exception {
        String body = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhalf a tit";
        new Form(new ByteArrayInputStream(body.getBytes("ISO-8859-1")), "b", "UTF-8", null);
    }
}
