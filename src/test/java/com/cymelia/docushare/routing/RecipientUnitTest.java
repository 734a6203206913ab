/*
 * Builds a four-member group from dynamic proxies, creates a RecipientUnit for it in a Review
 * stage with the majority rule, and reads the reply count recorded on the stage-out task. Each
 * proxy answers a call with the map entry named after the method, and setAttribute stores into
 * that same map.
 */
package com.cymelia.docushare.routing;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A group recipient of a Review stage records on the stage-out task how many of its members must
 * reply; with the majority rate (">50%") that is more than half of the group's active members.
 */
public class RecipientUnitTest {

    @SuppressWarnings("unchecked")
    private static <T> T object(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(RecipientUnitTest.class.getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> {
                if (method.getName().equals("setAttribute")) {
                    answers.put((String) args[0], args[1]);
                    return null;
                }
                // Identity hashCode and equals let proxies sit in hash-based collections, such as
                // the set passed to RecipientUnit, without answer entries.
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                return answers.get(method.getName());
            });
    }

    @Test
    public void aMajorityOfAGroupIsMoreThanHalfItsMembers() throws Exception {
        List<Object> members = new ArrayList<Object>();
        for (int i = 1; i <= 4; i++) {
            Map<String, Object> user = new HashMap<String, Object>();
            user.put("getHandle", new DSHandle("User-" + (10 + i)));
            user.put("getIsActive", Boolean.TRUE);
            members.add(object(DSUser.class, user));
        }
        final Iterator<Object> it = members.iterator();
        // Overrides get so each hasNext or next call on the iterator proxy goes live to the member
        // list's iterator instead of a stored value.
        Map<String, Object> iterator = new HashMap<String, Object>() {
            @Override
            public Object get(Object key) {
                return "hasNext".equals(key) ? it.hasNext() : "next".equals(key) ? it.next() : null;
            }
        };
        Map<String, Object> group = new HashMap<String, Object>();
        group.put("getMembers", object(DSObjectIterator.class, iterator));
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("getObject", object(DSGroup.class, group));
        // Every getObject on the admin session returns the group proxy, whatever handle is asked
        // for.
        DSRouting.mAdminSession = object(DSSession.class, session);

        RoutingStep step = new RoutingStep();
        step.type = "Review";
        RecipientsStage stage = new RecipientsStage(step);
        Map<String, Object> stageOut = new HashMap<String, Object>();
        stage.stageOut = object(DefaultDSSynchronousTask.class, stageOut);

        new RecipientUnit(step, stage, null, "Group-7", StepData.REPLY_MAJORITY, new HashSet());

        // Four active members: half is 2, so more than half is 3. The key is the group handle with
        // its dash turned into an underscore, then _NumberReply.
        assertEquals(Integer.valueOf(3), stageOut.get("Group_7_NumberReply"));
    }
}
