/*
 * Sends a DELETE for the alarm service's diagnostics through ServiceDiagnosticsResource and
 * expects 403 Forbidden. The caller is not the system user, belongs to no governance group and has
 * guest access off, and the service mode is fixed at readWrite. The resource's processor comes
 * from the shared platform injector, while the user and the mode are hand-built stubs.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.junit.Test;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Once the site has left install mode, only the Administrators and Coordinators reset a service's
 * diagnostics; another user's DELETE is refused, as the service's start and configuration are.
 */
public class ServiceDiagnosticsResourceTest {
    private static final String ALARM = "com.cymelia.docushare.avalon.elfbase.alarm.AlarmService";

    @Test
    public void refusesTheResetToOtherUsers() throws Exception {
        UserAccess user = new UserAccess() {
            public boolean isSystemUser() { return false; }
            public boolean governanceGroupMember(String governanceGroupName) { return false; }
            public boolean isGuestEnabled() { return false; }
        };
        // set ignores whatever mode it is given, so get keeps answering readWrite whatever the
        // resource does.
        MutableProvider<KVService.ServiceMode> readWrite = new MutableProvider<KVService.ServiceMode>() {
            public KVService.ServiceMode get() { return KVService.ServiceMode.readWrite; }
            public void set(KVService.ServiceMode mode) { }
        };
        ServiceDiagnosticsResource resource = new ServiceDiagnosticsResource(
                ShadowPlatform.get().injector.getInstance(KVServiceProcessor.class), user, readWrite);
        Request request = new Request(Method.DELETE, ShadowPlatform.BASE + "/elf/service/" + ALARM + "/diag");
        // The resource reads the service name from the request attributes, so the test fills that
        // attribute itself to match the name in the URI.
        request.getAttributes().put("serviceName", ALARM);
        Response response = new Response(request);
        resource.init(new Context(), request, response);
        resource.handle();
        assertEquals(Status.CLIENT_ERROR_FORBIDDEN, response.getStatus());
    }
}
