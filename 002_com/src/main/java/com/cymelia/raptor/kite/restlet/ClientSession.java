/*
 * Holds the HTTP client and login cookies used to reach the configured service. Relative resource
 * paths are resolved against the host and path read from ClientKiteConfig, so a config must be set
 * first. On first use, getResource logs in with the stored user and password, then attaches the
 * returned cookies to every later request.
 */
package com.cymelia.raptor.kite.restlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.raptor.kite.util.StopWatch;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.CookieSetting;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;
import org.restlet.util.Series;

/*
 * Restlet client session.
 */
@Singleton
public class ClientSession {
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    private final Context ctx = new Context();

    private final Client client = new Client(ctx, Protocol.HTTP);

    private final ClientKiteConfig config = ClientKiteConfig.getInstance();

    /**
     * Null until the first login; once set, getResource stops logging in.
     */
    private Series<CookieSetting> cookies = null;

    private String user = "admin";

    private String password = "admin";

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Series<CookieSetting> getCookies() {
        return cookies;
    }

    public void setCookies(Series<CookieSetting> cookies) {
        // Cookie values carry the session, so only their count is logged
        logger.debug("Cookies: " + (cookies == null ? 0 : cookies.size()));
        this.cookies = cookies;
    }

    public Client getClient() {
        return client;
    }

    @Inject
    public ClientSession() {
        // The client was built on this context, so these connection-pool limits apply to its
        // requests.
        ctx.getParameters().set("maxTotalConnections", "32");
        ctx.getParameters().set("maxConnectionsPerHost", "16");
    }

    public String resolve(String resource) {
        try {
            String server = config.getValue("//service/server/host");
            String path = config.getValue("//service/server/path");
            String base = server + path;
            URI baseUri = new URI(base);
            String reference = resource;
            if (resource.startsWith("/")) {
                reference = resource.substring(1);
            }
            URI uri = baseUri.resolve(reference);
            logger.debug("Resolved: " + uri);
            return uri.toString();
        } catch (URISyntaxException e) {
            // fall back to the unresolved resource
        }
        return resource;
    }

    public ClientResource getResource(String uri) {
        ClientResource resource = new ClientResource(resolve(uri));
        resource.setNext(client);
        if (cookies != null) {
            resource.getCookies().addAll(cookies);
        } else {
            // First use of the session: login stores the reply's cookies, which are then copied
            // onto this request.
            Status status = login(user, password);
            logger.debug("Login Status: " + status);
            resource.getCookies().addAll(cookies);
        }
        return resource;
    }
    
    private Status login(String usr, String pwd) {
        StopWatch start = StopWatch.start();
        // Sends a GET to the 'login' resource with HTTP Basic credentials and keeps any cookies
        // the reply sets.
        ClientResource resource = new ClientResource(resolve("login"));
        resource.setNext(client);
        resource.setChallengeResponse(ChallengeScheme.HTTP_BASIC, usr, pwd);
        resource.get();
        setCookies(resource.getCookieSettings());
        logger.debug("Login time: " + start.time());
        return resource.getStatus();
    }
}
