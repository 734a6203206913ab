/*
 * Checks that, for a Falcon-model class schema, the CMIS lastModifiedBy definition takes its
 * display name from the label of the schema's modified-by property.
 */
package com.cymelia.docushare.opencmis.fileshare;

import static org.junit.Assert.assertEquals;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.DocumentTypeDefinitionImpl;
import org.junit.Test;

/** The base CMIS property definitions built from a class schema. */
public class DocuShareTypeManagerUtilTest {

    /**
     * Adds a property schema for the name carrying the given label, which the builder reads as a
     * display name.
     */
    private static void add(DSClassSchema schema, DSPropertyName name, String label) {
        DSPropSchema prop = new DSPropSchema(name);
        prop.setLabel(label);
        schema.addPropSchema(prop);
    }

    @Test
    public void falconLastModifiedByTakesTheModifierLabel() throws Exception {
        DSClassSchema schema = DSClassSchema.create(DSClassName.create("Document"), RepositoryModel.FALCON);
        add(schema, DSPropertyName.F_TITLE, "Title");
        add(schema, DSPropertyName.F_OWNER, "Owner");
        add(schema, DSPropertyName.F_CREATE_DATE, "Created");
        add(schema, DSPropertyName.F_MODIFIED_BY, "Modified By");
        add(schema, DSPropertyName.F_MODIFIED_DATE, "Modified");
        // An empty document type that the call fills with property definitions.
        DocumentTypeDefinitionImpl type = new DocumentTypeDefinitionImpl();

        DocuShareTypeManagerUtil.addBasePropertyDefinitions(type, schema, null);

        // The label set for F_MODIFIED_BY reaches the definition keyed by
        // PropertyIds.LAST_MODIFIED_BY.
        assertEquals("Modified By", type.getPropertyDefinitions().get(PropertyIds.LAST_MODIFIED_BY).getDisplayName());
    }
}
