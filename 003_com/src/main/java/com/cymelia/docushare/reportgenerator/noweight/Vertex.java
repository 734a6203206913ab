package com.cymelia.docushare.reportgenerator.noweight;

import com.cymelia.docushare.DSObject;

import java.util.LinkedList;

/** 
 * Represents a vertex in the graph.
 */
public class Vertex
{
    DSObject obj; // The object this vertex represents.
    LinkedList<Vertex> adj;// Adjacent vertices.
    int dist;        // Number of edges from the start vertex (Distance label).
    Vertex path;     // Previous vertex on the shortest path.

    public Vertex( DSObject dsobj )
    {
    	obj = dsobj; 
        adj = new LinkedList<Vertex>( );
        // A new vertex starts unreached until a traversal assigns it a distance.
        reset( );
    }
   
    /**
     * Initialize the vertex for subsequent graph traversal process.
     */
    public void reset( )
    {
    	dist = Graph.INFINITY; 
        path = null;
    }
}
