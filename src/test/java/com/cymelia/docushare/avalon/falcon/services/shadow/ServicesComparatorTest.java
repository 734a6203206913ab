/*
 * Sorts service managers with a ServicesComparator whose ConfigMaster answers every call with an
 * empty list. The managers are proxies that answer only group, name and sort priority.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.application.config.ConfigMaster;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ServicesComparatorTest {

    /**
     * getSortPriority is 0 for every service, so priority never separates them and the order rests
     * on group and name.
     */
    private static ServiceManager service(String name, String group) {
        return (ServiceManager) Proxy.newProxyInstance(ServicesComparatorTest.class.getClassLoader(),
                new Class<?>[]{ServiceManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getGroupPriorityName": return group;
                        case "getName": return name;
                        case "getSortPriority": return 0;
                        default: return null;
                    }
                });
    }

    @Test
    public void sortsServicesOfAnUnknownGroup() {
        // Every ConfigMaster method returns an empty list here, whatever is asked.
        ConfigMaster configMaster = (ConfigMaster) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConfigMaster.class}, (proxy, method, args) -> Collections.emptyList());
        ServicesComparator comparator = new ServicesComparator(Locale.ENGLISH, configMaster);
        // initialize runs once before the first compare.
        comparator.initialize();
        List<ServiceManager> services = new ArrayList<>(Arrays.asList(
                service("b", "unknown"), service("a", "unknown"), service("c", null)));

        Collections.sort(services, comparator);

        // Expected order: a and b, both in group "unknown", sorted by name, then c, whose group is
        // null. So here a null group sorts after an unknown one.
        assertEquals("a", services.get(0).getName());
        assertEquals("b", services.get(1).getName());
        assertEquals("c", services.get(2).getName());
    }
}
