/*
 * Accumulates call counts and total elapsed times per resource for the interceptor, and renders
 * them as a JDOM statistics element sorted by call count. One instance is shared through Guice's
 * @Singleton scope.
 */
package com.cymelia.raptor.kite.guice;

import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

@Singleton
public class KiteInterceptorStats {

    public class Stat {
        String name;
        String resource;
        long count = 0;
        long total = 0;

        Stat(String name, String resource, long count, long total) {
            this.name = name;
            this.resource = resource;
            this.count = count;
            this.total = total;
        }
    }

    /**
     * Keyed by the resource string alone, so the method name kept for an entry is the one from its
     * first call.
     */
    private final ConcurrentHashMap<String, Stat> counters;

    public KiteInterceptorStats() {
        counters = new ConcurrentHashMap<String, Stat>();
    }

    public void addRestCall(String name, String resource, long elapsed) {
        Stat stat = counters.get(resource);
        if(stat == null) {
            counters.put(resource, new Stat(name,resource,0,0));
            stat = counters.get(resource);
        }
        stat.count++;
        stat.total += elapsed;
    }

    public Element getStatistics() {
        Element result = new Element("statistics");

        // Copies the values into a list so that sorting never touches the live map.
        List<Stat> list = new LinkedList<Stat>(counters.values());
        Collections.sort(list, new Comparator<Stat>() {
            @Override
            public int compare(Stat stat, Stat stat1) {
                // stat1 is compared against stat, which gives descending order by count.
                return Long.valueOf(stat1.count).compareTo(stat.count);
            }
        });

        for(Stat stat : list) {
            // Integer division: total 10 over count 3 gives average 3. count is at least 1,
            // because addRestCall increments every entry right after creating it.
            long aveTime = stat.total / stat.count;
            // Each entry becomes a resource element with resource and method attributes and count,
            // total and average children.
            Element resource = new Element("resource").setAttribute("resource", stat.resource).setAttribute("method", stat.name);
            resource.addContent(new Element("count").addContent(Long.toString(stat.count)));
            resource.addContent(new Element("total").addContent(Long.toString(stat.total)));
            resource.addContent(new Element("average").addContent(Long.toString(aveTime)));
            result.addContent(resource);
        }
        return result;
    }
}
