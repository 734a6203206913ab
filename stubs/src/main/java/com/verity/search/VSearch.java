/*
 * Stand-in for com.verity.search.VSearch (Verity K2 search client, not served by a registry): a
 * search request to a K2 search server. The engine itself is not rebuilt: the request is set up
 * as the callers ask, and the calls that need the server fail as they do when no K2 server can
 * be reached at the server spec (host:port).
 */
package com.verity.search;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class VSearch
{
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private boolean collectionMode = false;
    private String serverSpec;
    private List collections = new ArrayList();
    private List fields = new ArrayList();
    private int maxDocCount;
    private int scorePrecision;
    private int maxHits;
    private int summaryMaxPassageBytes;
    private int summaryMaxPassageCount;
    private int docsStart;
    private int docsCount;
    private String queryParser;
    private String queryText;
    private String locale;
    private String charMap;
    private String sortSpec;
    private String sourceQuery;
    private VFieldHighlightParameters highlightParameters = new VFieldHighlightParameters();

    /** The search runs over the collections added with addCollection. */
    public void selectQueryModeCollection()
    {
        collectionMode = true;
    }

    public void setServerSpec(String spec)
    {
        serverSpec = spec;
    }

    public void addCollection(String alias)
    {
        collections.add(alias);
    }

    public void removeAllFields()
    {
        fields.clear();
    }

    public void addField(String name)
    {
        fields.add(name);
    }

    public void setMaxDocCount(int n)
    {
        maxDocCount = n;
    }

    public void setScorePrecision(int n)
    {
        scorePrecision = n;
    }

    public void setMaxHits(int n)
    {
        maxHits = n;
    }

    public void setSummaryMaxPassageBytes(int n)
    {
        summaryMaxPassageBytes = n;
    }

    public void setSummaryMaxPassageCount(int n)
    {
        summaryMaxPassageCount = n;
    }

    public void setDocsStart(int n)
    {
        docsStart = n;
    }

    public void setDocsCount(int n)
    {
        docsCount = n;
    }

    public void setQueryParser(String parser)
    {
        queryParser = parser;
    }

    public void setQueryText(String text)
    {
        queryText = text;
    }

    public void setLocale(String loc)
    {
        locale = loc;
    }

    public void setCharMap(String map)
    {
        charMap = map;
    }

    public void setSortSpec(String spec)
    {
        sortSpec = spec;
    }

    public void setSourceQuery(String query)
    {
        sourceQuery = query;
    }

    public VFieldHighlightParameters getFieldHighlightParameters()
    {
        return highlightParameters;
    }

    /**
     * The collections that the server offers.
     */
    public Collections collectionsInfo() throws Exception
    {
        throw noServer();
    }

    /**
     * Runs the search on the server.
     */
    public Result getResult() throws Exception
    {
        if (queryText == null) {
            throw new IllegalStateException("VSearch: no query text set");
        }
        if (collectionMode && collections.isEmpty()) {
            throw new IllegalStateException("VSearch: no collection added");
        }
        throw noServer();
    }

    /**
     * The exception of a server that cannot be reached: the connection failure itself, or, when
     * something answers at the spec, that no K2 search engine stands behind this client.
     */
    private Exception noServer()
    {
        if (serverSpec == null || serverSpec.length() == 0) {
            return new IllegalStateException("VSearch: no server spec set");
        }
        int colon = serverSpec.lastIndexOf(':');
        if (colon < 0) {
            return new IllegalArgumentException("VSearch: server spec is not host:port: " + serverSpec);
        }
        String host = serverSpec.substring(0, colon);
        Socket socket = new Socket();
        try {
            int port = Integer.parseInt(serverSpec.substring(colon + 1).trim());
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return new IOException("VSearch: no K2 search engine behind this client for " + serverSpec);
        } catch (NumberFormatException e) {
            return new IllegalArgumentException("VSearch: bad server spec " + serverSpec);
        } catch (IOException e) {
            return new IOException("VSearch: cannot reach the K2 server " + serverSpec + ": " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
