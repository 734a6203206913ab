package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * 
 * Base class for proxy objects that answer GET, POST, PUT and DELETE requests.
 * The default implementations reject every request; subclasses override them.
 *
 */
public abstract class VDFRestfulProxyObjectImpl extends VDFProxyObjectImpl implements VDFProxyObject, Restful
{
   /**
    * Operation codes passed to postOrPut. Only POST and PUT are handled there.
    */
   protected static final int GET    = 0;

   protected static final int POST   = 1;

   protected static final int PUT    = 2;

   protected static final int DELETE = 3;

   /**
    * Stays null until setSession is called.
    */
   protected VDFSession session = null;

   /**
    * Constructor.
    *
    */
   public VDFRestfulProxyObjectImpl()
   {
   }

   /**
    * Sets the session.
    * @param s session
    */
   public void setSession( VDFSession s )
   {
      session = s;
   }
   
   /**
    * Gets the session.
    * @return VDFSession
    */
   public VDFSession getSession()
   {
      return session;
   }
 
   /**
    * Generic method to get a resource.
     * @param args resource
     * @return Document
     * @throws DSWebException
     * @throws DSException
    */
   public Document get( Map args ) throws DSWebException,DSException
   {
           String resource  = Utils.getStringArg( args, "resource" );
      
           // Only "resource" is accepted; any extra key is rejected.
           if( args.size() > 1 ){ throw new VDFInvalidArgumentException( "excess_argument", null ); }

           return get( resource );
  }
   
   /**
    * GET the resource of the object represented by a relative URL.
    */

   public Document get( String resource ) throws DSWebException,DSException
   {
      // Subclasses override this to serve resources. The default treats every resource as an
      // invalid argument.
      throw new VDFInvalidArgumentException( "resource", resource );
   }

   /**
    * Removes the resource that corresponds to this object.
     * @param args resource
     * @return Document
     * @throws DSException
     * @throws DSWebException
    */
   public Document delete( Map args ) throws DSException,DSWebException
   {
           // Unlike get() and postOrPut(), the resource here is read with Map.get. So any non-null
           // object is accepted and turned into a String with toString().
           Object o = args.get( "resource" );
   
           if( o == null ) {
               throw new VDFInvalidArgumentException( "resource", null );
           }
           if( args.size() > 1 ) {
                    throw new VDFInvalidArgumentException( "excess_argument", null );
                }

           String resource = o.toString();
    
           return delete( resource );
    }

   /**
    * DELETE the resource of the object represented by a relative URL.
    */
  
   public Document delete( String resource ) throws DSException,DSWebException
   {
      // Subclasses that support DELETE override this.
      throw new RuntimeException( "unsupported method 'DELETE' on " + resource );
   }
  
   /**
    * POST content to the resource of the object represented by a relative URL.
    * takes a Map argument.
     * @param args resource, content, mediatype
     * @return Document
     * @throws DSWebException
     * @throws DSException
    */
   public Document post( Map args ) throws DSWebException,DSException
   {
          return postOrPut( args, POST );
   }
   
   /**
    * POST content to the resource of the object represented by a relative URL.
    * takes three arguments.
     * @param content
     * @param mediatype
     * @param resource
     * @return Document
     * @throws DSWebException
     * @throws DSException
    */
   public Document post( Object content, String mediatype, String resource ) throws DSWebException,DSException
   {
      throw new RuntimeException( "VDFRestfulProxyObjectImpl: unsupported method 'POST' on " + resource );
   }

   /**
    * PUT content to the resource of the object represented by a relative URL.
    * takes a Map argument.
     * @param args resource, content, mediatype
     * @return Document
     * @throws DSWebException
     * @throws DSException
   */
   public Document put( Map args ) throws DSWebException,DSException
   {
       return postOrPut( args, PUT );
   }

   /**
    * PUT content to the resource of the object represented by a relative URL.
    * takes three arguments.
     * @param content
     * @param mediatype
     * @param resource
     * @return Document
     * @throws DSWebException
     * @throws DSException
   */
   public Document put( Object content, String mediatype, String resource ) throws DSWebException,DSException
   {
      throw new RuntimeException( "VDFRestfulProxyObjectImpl: unsupported method 'PUT' on " + resource );
   }

   /**
    * Validates the Map arguments and dispatches to post() or put().
    * -throws DSWebException
    * -throws DSException
    */
   private Document postOrPut( Map args, int op ) throws DSException,DSWebException
   {
           // The arg map may hold only resource, content and mediatype. The size checks below
           // count every key, so any other key is rejected as excess.
           String resource = Utils.getStringArg( args, "resource" );
           Object content = args.get( "content" );
          
           if( content == null ) { throw new VDFInvalidArgumentException( "content", null ); }

           // A mediatype that is not a String fails here with a ClassCastException rather than an
           // argument error.
           String mediatype = (String)args.get( "mediatype" );
        
           // When no mediatype is given, only resource and content may be present, hence the limit
           // of 2. The content's type then picks the mediatype.
           if( mediatype == null )
           {
               // if no mediatype is specified, derive it from the content

               if( args.size() > 2 ) { throw new VDFInvalidArgumentException( "excess_argument", null ); }
               
               if( content instanceof String ){ mediatype = "text/plain"; }
               else if( content instanceof VDFXMLDocumentProxyObjectImpl )
               {
                   // A proxy document is unwrapped, so post() and put() receive a jdom Document
                   // and never the proxy itself.
                   content = ((VDFXMLDocumentProxyObjectImpl)content).getDocument();

                   mediatype = "application/xml";
               }
               else if( content instanceof Document ){ mediatype = "application/xml"; }
               else { throw new VDFInvalidArgumentException( "content", content ); }
           }
           else
           {
                // With mediatype given, all three keys are allowed. Any content type then passes
                // through unchecked.
                if( args.size() > 3 ){ throw new VDFInvalidArgumentException( "excess_argument", null ); }
           }

           switch( op )
           {
               case POST:

                      return post( content, mediatype, resource );

               case PUT:
    
                      return put( content, mediatype, resource );

               default:

                    // Only POST and PUT reach postOrPut, from post(Map) and put(Map).
                    throw new RuntimeException( "VDFRestfulObjectImpl.postOrPut: Unsupported operation " + op + " on " + resource );
           }
   }

   /**
    * Adds the XML Schema instance namespace declaration to the root node.
     * @param root
    */
   protected void addNamespaceDeclarations( Element root )
   {
      // This declares the xsi prefix on the root, so that xsi attributes such as type can be used
      // in the document below it.
      Namespace xsi = Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );

      root.addNamespaceDeclaration( xsi );
   }

   /**
    * Converts the query string of a resource to a map.
    * Pairs are separated by & if the query string contains one, otherwise by ;
     * @param resource
     * @return Map<String,?>
    */
   protected Map<String, ?> parseQueryString( String resource )
   {
          int offset = resource.indexOf( "?" );
      
          if( offset == -1 )
          {
             // A resource with no "?" gives an empty, modifiable map, never null.
             return new HashMap();
          }
          else
          {
             // Everything after the first "?" is the query. Later "?" characters stay in the query
             // text.
             String qs = resource.substring( offset + 1 );
             
             // When the query has no "&", ";" is used as the separator instead. A query with both,
             // such as "a=1;b=2&c=3", splits only on "&", and "a=1;b=2" becomes a single value of
             // a.
             if( qs.indexOf( "&" ) == -1 )
             {
                  return parseQueryString( qs,  ";" );
              }
              else   
              {
                  return parseQueryString( qs, "&" );
              }
          }
   }
   
   /**
    * Splits a query string on the given delimiter into a map keyed by decoded name. A name seen
    * once maps to its String value; a repeated name maps to a Set of its values, so duplicate
    * values collapse. For example "a=1&a=2&a=1&b" gives a -> {1, 2} and b -> "".
    */
   private Map<String, ?> parseQueryString( String qs, String delimiter )
   {
           Map<String, Object> map = new HashMap();

           // split on the delimiter

           Enumeration en = new StringTokenizer( qs, delimiter );
           
           while( en.hasMoreElements() )
           {
               String token = (String)en.nextElement();
              
               int offset = token.indexOf( '=' );
               
               String key = null;
               
               String value = null;
              
               try
               {
                   if( offset == -1 )
                   {
                        // no equals
                        key = URLDecoder.decode( token, "UTF-8" );
                        // A token with no "=" counts as a name with an empty value. For example
                        // "flag" gives flag -> "".
                        value = "";
                   }
                   else
                   {
                        // Only the first "=" splits name from value, so "k=a=b" gives k -> "a=b".
                        // Name and value are decoded separately, so an encoded %3D in the name
                        // does not move the split.
                        key   = URLDecoder.decode( token.substring( 0, offset ), "UTF-8" );
                        value = URLDecoder.decode( token.substring( offset + 1 ), "UTF-8" );
                    }
               }
               catch( UnsupportedEncodingException e )
               {
                   // UTF-8 is one of the charsets every Java platform must support, so decode
                   // never throws this here.
                   throw new RuntimeException( "can't happen: UTF-8 unsupported?" + e );
               }
               
               // A name is never stored with a null value, since a missing "=" yields "". So a
               // null here always means the name has not been seen yet.
               Object foundValue = map.get( key );
               
               if( foundValue == null )
               {
                    // key not found in map
                    // so insert it

                    map.put( key, value );
               }
               else if( foundValue instanceof String )
               {
                    // repackage foundValue inside a Set and reinsert

                    Set<String> repackagedValue = new HashSet();
                    repackagedValue.add( (String)foundValue );
                    repackagedValue.add( value );

                    // The first repeat turns the stored String into a Set holding both values.
                    // Callers must therefore handle either a String or a Set for any key.
                    map.put( key, repackagedValue );
               }
               else if( foundValue instanceof Set )
               {
                   // add to the Set

                   ((Set<String>)foundValue).add( value );
               }
               else
               {
                   // Only String and Set values are ever put into the map, so this branch is not
                   // reachable from the code above.
                   throw new RuntimeException( "can't happen: unexpected object " + foundValue + " found in parseQueryString" );
               }
           }

           return map;
    }
}
