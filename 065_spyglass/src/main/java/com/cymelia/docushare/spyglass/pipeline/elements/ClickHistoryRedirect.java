/*
 * Redirect handler that sends the client to the resource of the last entry in the current user's
 * click history, answering with 303 See Other. The value string passed in by the redirect element
 * is not used. The user comes from the handle provider, and the history comes from the
 * click-history feature.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.spyglass.page.ClickHistoryFeature;
import com.cymelia.docushare.spyglass.page.ClickHistoryItem;

import java.util.List;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

public class ClickHistoryRedirect implements Redirecting {

   private final Request restletRequest;
   private final Response restletResponse;
   private final ClickHistoryFeature clickHistoryFeature;
   private final UserHandleProvider userHandleProvider;

   @Inject
   protected ClickHistoryRedirect(Request restletRequest, Response restletResponse,
                                  ClickHistoryFeature clickHistoryFeature,
                                  UserHandleProvider userHandleProvider) {
      this.restletRequest = restletRequest;
      this.restletResponse = restletResponse;
      this.clickHistoryFeature = clickHistoryFeature;
      this.userHandleProvider = userHandleProvider;
   }

   @Override
   public void handle(String value, PipelineOps pipeline) throws ResourceException {
      List<ClickHistoryItem> history = clickHistoryFeature.get(userHandleProvider.get());
      // Assumes the newest entry is last; an empty history is reported as not found.
      if (history == null || history.isEmpty()) {
         throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
      }
      // redirectSeeOther sets the 303 status and the target location on the response. The caller,
      // Redirect, then also records the see-other status in the stuple.
      restletResponse.redirectSeeOther(history.get(history.size() - 1).getResource());
   }

}
