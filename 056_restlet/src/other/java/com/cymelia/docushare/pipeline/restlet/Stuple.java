package com.cymelia.docushare.pipeline.restlet;

import java.util.Date;

import org.jdom.Document;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Stuple {
  public final Representation representation;
  public final Status status;
  public final String cacheControl;
  public final int maxAge;
  public Document document;

  public Stuple(Representation representation, Status status, String cacheControl, int maxAge)
  {
    this.representation = representation;
    this.status = status;
    this.cacheControl = cacheControl;
    this.maxAge = maxAge;
    this.document = null;
  }

  /**
   * Expired only when maxAge is not positive and the representation has no expiration date or one
   * that has passed; a null representation with maxAge <= 0 throws NullPointerException.
   */
  public boolean isExpired()
  {
    if (maxAge > 0) {
      return false;
    }
    Date date = representation.getExpirationDate();
    if (date == null) {
      return true;
    }
    return date.before(new Date());
  }
}
