package com.cymelia.docushare.reportgenerator.noweight;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.reportgenerator.util.ReportGeneratorConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Represents a graph.
 */
public class Graph {
	
	/**
	 * Marks a vertex as not yet reached; unweighted() only assigns a distance to a vertex still
	 * holding this value.
	 */
	public static final int INFINITY = Integer.MAX_VALUE;

	/**
	 * Hash table containing all vertices.
	 */
	private HashMap<DSObject, Vertex> vertexMap = new HashMap<DSObject, Vertex>();
    
    /**
     * Get the Vertex object corresponding to vertexObj.
     * Add it to vertexMap if not previously present.
     */
    private Vertex getVertex( DSObject vertexObj )
    {
        // Vertices are keyed by the DSObject itself, so two objects count as one vertex only when
        // the DSObject map lookup finds them equal.
        Vertex v = vertexMap.get( vertexObj );
        if( v == null )
        {
            v = new Vertex( vertexObj );
            vertexMap.put( vertexObj, v );
        }
        return v;
    }
        
       
    /**
     * Initialize all vertices for subsequent graph traversal.
     */
    private void clearAll( )
    {
         // Every vertex must be reset before a new search, otherwise distances and predecessors
         // from an earlier start would block or corrupt the new one.
         Iterator<Vertex> itr = vertexMap.values().iterator( );
         
         while( itr.hasNext( ) )
             itr.next( ).reset( );    
    }
   
    /**
     * Recursively appends the titles along the shortest path from dest back towards the start vertex.
     * @throws DSException 
	 * @throws DSAuthorizationException 
     */
    private String printPath( Vertex dest, StringBuilder sbPath) throws DSAuthorizationException, DSException
    {
         // The start vertex has a null path, so recursion ends there; the start's own title is
         // never appended.
         if( dest.path != null )
         {
        	 // Titles are appended from the destination backwards, so the string reads destination
        	 // first and each title is preceded by the separator.
        	 sbPath.append(ReportGeneratorConstants.PATH_SEPERATOR + dest.obj.getTitle());
        	 return printPath(dest.path, sbPath);
        	        	 
         } else
        	 return sbPath.toString();
    }
    
    /**
     * Adds an edge from sourceObj to destObj, creating the vertices if needed.
     */
    public void addEdge(DSObject sourceObj, DSObject destObj) {
    	Vertex v = getVertex(sourceObj);
    	Vertex w = getVertex(destObj);
    	// Edges are directed and duplicates are kept; a repeated addEdge makes the same neighbour
    	// appear twice in adj.
    	v.adj.add(w);
    }
    
    /**
     * Returns the shortest path to destObject as a string. 
     * @throws DSException 
     * @throws DSAuthorizationException 
     */
    public String getPathString(DSObject destObject) throws NoSuchElementException, DSAuthorizationException, DSException
    {
         Vertex w = vertexMap.get( destObject );
         if( w == null )
             throw new NoSuchElementException( "Destination vertex not found!" );
    
         // Only meaningful after unweighted() has run from some start; otherwise every vertex
         // still reports as unreachable.
         if( w.dist == INFINITY )
        	 return destObject.getTitle() + " unreachable!";
         else {
        	 
        	 StringBuilder strPath = new StringBuilder();
             
             // For the start vertex itself this returns an empty string.
             return printPath( w, strPath); 
         }
    }
    
    /**
     * Single-source unweighted shortest path algorithm.
     */
    public void unweighted( DSObject startObj )
    {
         // Reset happens before the start lookup, so even a failing call wipes results from the
         // previous search.
         clearAll( ); 
         
         Vertex start = vertexMap.get( startObj );
         if( start == null )
             throw new NoSuchElementException( "Start vertex not found!" );
    
         LinkedList<Vertex> q = new LinkedList<Vertex>( );
         q.addLast( start ); start.dist = 0;
    
         while( !q.isEmpty( ) )
         {
             Vertex v = q.removeFirst( );
         
             Iterator<Vertex> itr = v.adj.iterator( );
             while( itr.hasNext( ) )
             {
                 Vertex w = itr.next( );
                 // Breadth-first order means the first time a vertex is reached is along a
                 // shortest path, so later visits are ignored.
                 if( w.dist == INFINITY )
                 {
                     // Example: start has dist 0, its neighbours get 1, their unseen neighbours
                     // get 2.
                     w.dist = v.dist + 1;
                     w.path = v;
                     q.addLast( w );
                 }    
             }
         }
    }
}
