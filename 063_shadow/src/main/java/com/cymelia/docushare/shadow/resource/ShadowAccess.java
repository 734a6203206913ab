package com.cymelia.docushare.shadow.resource;

/**
 * Generic Shadow Rest Client interface
 */
public interface ShadowAccess extends RestletAccess {
}
