/*
 * Guice provider that turns the servlet request's parameters into a Restlet Form. It builds the
 * form once and returns the same object on later calls.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.restlet.data.Form;

/**
 * Provides the Restlet framework Form object.
 *
 */
@ShadowSessionScoped
public class FormProvider implements Provider<Form> {
    private final HttpServletRequest httpRequest;
    /**
     * Null until the first get(); after that it is reused for the life of this provider.
     */
    private Form postForm;

    @Inject
    public FormProvider(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    private Enumeration<String> getHttpRequestParameterNames() {
        return httpRequest.getParameterNames();

    }

    /**
     * Builds the form from the request parameters on first use.
     */
    @Override
    public Form get() {
        if (postForm == null) {
            postForm = new Form();
            Enumeration<String> e = getHttpRequestParameterNames();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                // Each value of a repeated parameter becomes its own entry, so "?a=1&a=2" yields
                // two entries named "a". A null value array is skipped.
                String[] values = httpRequest.getParameterValues(key);
                if (values != null) {
                    for (String value : values) {
                        postForm.add(key, value);
                    }
                }
            }
        }
        return postForm;
    }

}
