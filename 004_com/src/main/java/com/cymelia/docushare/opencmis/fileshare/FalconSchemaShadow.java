/*
 * Gathers class schemas for one class resource. It first asks FalconClassTypesQueryShadow for the
 * resource's class type names. If there are none, it runs one FalconClassTypeQueryShadow for the
 * resource without a type name. Otherwise it runs one query per type name, adding the schemas in
 * the order the names arrived. The first failing query's exception propagates, and no partial list
 * is returned.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FalconSchemaShadow {
    
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private String _serverURL;
    
    public FalconSchemaShadow(String serverURL) {
        _serverURL = serverURL;
    }

    
    public List<DSClassSchema> getClassSchemas(String classResource) throws DSAuthorizationException, DSInvalidLicenseException, DSException
    {
        ArrayList<DSClassSchema> classSchemas = new ArrayList<DSClassSchema>();

        FalconClassTypesQueryShadow classTypesQuery = new FalconClassTypesQueryShadow(_serverURL);
        classTypesQuery.setClassResource(classResource);
        List<String> classTypes = classTypesQuery.get();
        
        // An empty name list, meaning no classType elements in the reply, is what selects the
        // single untyped query.
        if (classTypes.size() == 0) {
            
            FalconClassTypeQueryShadow classTypeQuery = new FalconClassTypeQueryShadow(_serverURL);
            classTypeQuery.setClassResource(classResource);
            DSClassSchema classSchema = classTypeQuery.get();
            classSchemas.add(classSchema);
        } else {
            for (String classType : classTypes) {
                // A fresh query object per type keeps one iteration's type name from carrying into
                // the next.
                FalconClassTypeQueryShadow classTypeQuery = new FalconClassTypeQueryShadow(_serverURL);
                classTypeQuery.setClassResource(classResource);
                classTypeQuery.setClassTypeName(classType);
                DSClassSchema classSchema = classTypeQuery.get();
                classSchemas.add(classSchema);
            }
        }
        return classSchemas;
    }
    

}
