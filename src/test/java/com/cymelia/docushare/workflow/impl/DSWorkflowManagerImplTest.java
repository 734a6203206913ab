/*
 * Checks that DSWorkflowManagerImpl.activateWorkflow, for a non-admin session, goes by the
 * workflow's owner as stored on the server, not by the owner on the reference the caller passes
 * in. The session, the remote manager and the workflows are all dynamic proxies. The remote one
 * records each method name called on it and returns the stored workflow for getWorkflow with ID 7.
 * It is put into the manager's private mManager field by reflection after construction, so the
 * manager's remote calls go to it.
 */
package com.cymelia.docushare.workflow.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DSWorkflowManagerImplTest {

    private static DSWorkflow workflow(final int id, final String owner) {
        // Only getDSWorkflowID and getAttribute("Owner") answer; every other call, and any other
        // attribute name, returns null.
        return (DSWorkflow) Proxy.newProxyInstance(DSWorkflow.class.getClassLoader(), new Class[] {DSWorkflow.class},
            (proxy, method, args) -> method.getName().equals("getDSWorkflowID") ? new DSWorkflowID(id)
                : method.getName().equals("getAttribute") && "Owner".equals(args[0]) ? owner : null);
    }

    @Test
    public void ownerActivatesWorkflowByItsStoredOwner() throws Exception {
        final DSWorkflow stored = workflow(7, "User-12");
        final List<String> calls = new ArrayList<String>();
        // The session is not an admin, and its login principal is User-12, the same handle the
        // stored workflow names as its owner.
        DSSession session = (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(), new Class[] {DSSession.class},
            (proxy, method, args) -> method.getName().equals("isAdmin") ? Boolean.FALSE
                : method.getName().equals("getLoginPrincipalHandle") ? new DSHandle("User-12") : null);
        RemoteDSWorkflowManager remote = (RemoteDSWorkflowManager) Proxy.newProxyInstance(
            RemoteDSWorkflowManager.class.getClassLoader(), new Class[] {RemoteDSWorkflowManager.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                // Every call is recorded first; only getWorkflow for ID 7 yields the stored
                // workflow, and the rest return null.
                return method.getName().equals("getWorkflow") && new DSWorkflowID(7).equals(args[0]) ? stored : null;
            });
        DSWorkflowManagerImpl manager = new DSWorkflowManagerImpl(session, DSWorkflowManagerToken.getInstance("123"));
        Field field = DSWorkflowManagerImpl.class.getDeclaredField("mManager");
        field.setAccessible(true);
        // mManager is overwritten after the constructor has run, so the calls below reach the
        // recording proxy.
        field.set(manager, remote);

        // the caller's reference carries only the workflow ID; the owner is the one stored on the server
        manager.activateWorkflow(workflow(7, null));

        // Passing requires that activateWorkflow was the last remote call, so the manager went on
        // to activate. The reference passed in has a null owner, so a check against that reference
        // alone could not match User-12.
        assertEquals("activateWorkflow", calls.get(calls.size() - 1));
    }
}
