/*
 * Round-trips a JDBCPropertyBean through its properties file in a temporary folder. A conditional
 * index is registered for a table with no other settings, the bean is stored, and a fresh bean
 * loaded from that file must list exactly that index name for the table.
 */
package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCPropertyBeanTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void conditionalIndexOfATableWithNothingElseSurvivesStoreAndLoad() throws Exception {
        JDBCPropertyBean bean = new JDBCPropertyBean();
        bean.setProviderName("postgresql");
        bean.addConditionalIndex("Extra_table", "extra_ix", "CREATE INDEX extra_ix ON Extra_table ( a )", "DROP INDEX extra_ix");
        String file = new File(dir.getRoot(), "JDBCPropertyBean.properties").getPath();
        bean.store(file);

        JDBCPropertyBean loaded = new JDBCPropertyBean();
        loaded.load(file);
        assertArrayEquals(new String[] {"extra_ix"}, loaded.getConditionalIndexNames("Extra_table"));
    }
}
