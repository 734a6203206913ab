/*
 * Controller type for spyglass pages, whose resources are PageManager instances.
 */
package com.cymelia.docushare.spyglass.page;

import com.cymelia.docushare.shadow.pathway.PathwayResourceController;

public interface PageController extends PathwayResourceController<PageManager> {
}
