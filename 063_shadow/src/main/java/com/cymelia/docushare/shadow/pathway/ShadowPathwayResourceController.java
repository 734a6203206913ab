/*
 * Fixes the controller's manager type to ShadowPathwayManager, giving Guice a non-generic type to
 * bind.
 */
package com.cymelia.docushare.shadow.pathway;

public interface ShadowPathwayResourceController extends PathwayResourceController<ShadowPathwayManager> {}
