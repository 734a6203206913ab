/*
 * Builds a DSSelectSet from a set of queried properties. Each property that maps to a DS property
 * id is selected, and every property is tracked. Flags are then set for values that need extra
 * lookups, such as path, breadcrumbs, latest version and checkout state.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISFilterSet
{
    private static final Logger log = LoggerFactory.getLogger(CMISFilterSet.class);


    public static DSSelectSet getDSSelectSet(Set<QueriedProperty> props, RepositoryModel repositoryModel) throws DSException
	{
        DSSelectSet selectSet = new DSSelectSet();
        // For each queried property, add its DS property (if any) to the select set
        // and track the queried property itself.
        boolean queryCmisPath = false;
        for(QueriedProperty queriedProp : props)
		{
			DSPropertyID propID = DSPropertyID.create(queriedProp, repositoryModel);
            // When create returns null there is no DS id to select, but the property is still
            // tracked on the next line.
            if(propID!=null)
                selectSet.add(propID);
            selectSet.trackThisProp(queriedProp);
        }

        selectSet.setQueryLineage(props.contains(QueriedProperty.PATH));
        selectSet.setQueryBreadcrumbs(props.contains(QueriedProperty.PATHS_TO_ROOT));
        // One flag covers both the latest-version and the latest-major-version properties.
        selectSet.setQueryLatestVersion(props.contains(QueriedProperty.IS_LATEST_VERSION) || props.contains(QueriedProperty.IS_LATEST_MAJOR_VERSION));
        selectSet.setQueryIsVersionSeriesCheckedOut(props.contains(QueriedProperty.IS_VERSION_SERIES_CHECKED_OUT));
        selectSet.setQueryVersionSeriesCheckedOutId(props.contains(QueriedProperty.VERSION_SERIES_CHECKED_OUT_ID));
        selectSet.setQueryVersionSeriesCheckedOutBy(props.contains(QueriedProperty.VERSION_SERIES_CHECKED_OUT_BY));

        return selectSet;
    }
}
