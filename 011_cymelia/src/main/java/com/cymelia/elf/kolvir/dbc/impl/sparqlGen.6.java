package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class sparqlGen
{
  DbCImpl parent;
  DbMembership caller;
  DatabasePropertyBean b;
  
  String queryName;
  
  private Set<String> selectListVariables;

  private ArrayList<OrderByComponent> orderBy; // VariableName is the name of the aliased value.
  class OrderByComponent
  {
    public String variableName;
    public boolean descending;
    
    public OrderByComponent( String variableName, boolean descending )
    {
      this.variableName = variableName;
      this.descending = descending;
    }
  }
  private String countVariable;
  private HashMap<String, SymbolTableEntry> symbolTable; // Symbol table entries, keyed on the variable used in the query.
  
  private boolean getClassesInMainPass;
  private ArrayList<SymbolTableEntry> deferTheseMVSelectVariables;
  
  private Map<String, KVClass> classes;
  Map<String, KVMixin> mixins;
  
  boolean wantPrefixes;
  Map<String, String> prefixMap; // keys: class or mixin name, entries: prefix.
 
      // All the results of the query, including all the ancillary ones for
      // multiple-value properties.
  ArrayList<ResultObject> mainResultObjects;
  HashMap<String, ResultObject> ancillaryResultObjects;

  // Audit references are parsed into XML; other values are added as plain text.
  private void addAuditContent(Element addHere, String value, int propType) throws JDOMException, IOException 
  {
    // Type 21 values are parsed as XML. The root element is rebuilt with copies of its attributes
    // and children, and its text is kept only when it has no child elements.
    if (propType == 21) {
      if (value == null || value.isEmpty()) {
        addHere.addContent("");
      } else {
        Element r = JDOMUtil.jdomParse(value).getRootElement();
        Element entries = new Element(r.getName());
        for ( Attribute attr : r.getAttributes()) {
          entries.setAttribute( (Attribute)attr.clone());
        }
        List<Element> children = r.getChildren();
        if ( children.size() > 0) {
          for (Element c : children) {
            entries.addContent( (Element)c.clone());
          }
        } else {
          // this is a node with no kids. Just set the text.
          entries.setText(r.getText());
        }
        addHere.addContent( entries );
      }
    } else {
      addHere.addContent( value ); // no prep needed.
    }
  }
  
  private void multiValuedPropertyPasses( ArrayList<ResultObject> mainResultObjects, HashMap<String, ResultObject> ancillaryResultObjects, SymbolTableEntry rootHit, Statement statement ) throws KVException, SQLException, Exception
  {
    // Both main and ancillary objects act as sources, because deferred properties can hang off
    // objects that were reached only through references in the main pass.
    int totalSourceHitCount = mainResultObjects.size() + ancillaryResultObjects.size();
    
    logDebug( "MVP/multiValuedPropertyPasses: called for deferred properties given root " + rootHit.variableName + " and " + totalSourceHitCount + " source hits" );
    
    if( totalSourceHitCount == 0 )
    {
      return;
    }
    
        // Put all the results into a hashmap, keyed on handle, so we can modify them.
    HashMap<String, ArrayList<ResultObject>> sourceObjects = new HashMap<String, ArrayList<ResultObject>>();
    ArrayList<String> handlesFromPreviousPass = new ArrayList<String>();
    ArrayList<ResultObject> objects;
    
    for( ResultObject r : mainResultObjects )
    {
      objects = sourceObjects.get(r.handleIndex);
      
      if( objects == null )
      {
        objects = new ArrayList<ResultObject>();
        sourceObjects.put(r.handleIndex, objects );
      }
      objects.add(r);
      
      handlesFromPreviousPass.add(r.handleIndex);
    }

    for( String h : ancillaryResultObjects.keySet() )
    {
      objects = sourceObjects.get(h);
      
      if( objects == null )
      {
        objects = new ArrayList<ResultObject>();
        sourceObjects.put(h, objects );
      }
      // A handle found both as a main result and as an ancillary object ends up with both objects
      // in its list, so values fetched for that handle go to both.
      objects.add( ancillaryResultObjects.get(h) );
      
      handlesFromPreviousPass.add(h);
    }

        // Start the chain of nextMultiValuedPropertyPass() calls
        // with the first deferred symbols found below the rootHit.
    ArrayList<SymbolTableEntry> rootHits = new ArrayList<SymbolTableEntry>();
    rootHits.add( rootHit );
    
    ArrayList<SymbolTableEntry> firstDeferredLevel = new ArrayList<SymbolTableEntry>();
    getFirstDeferredLevel( rootHits, firstDeferredLevel );
    
    nextMultiValuedPropertyPass( sourceObjects, ancillaryResultObjects, handlesFromPreviousPass, firstDeferredLevel, statement );
  }
  
  /**
   * Walks down the tree level by level. Deferred nodes are collected and not descended into, while
   * non-deferred nodes become the next level's roots. Nodes deferred only to a mixin pass are
   * neither collected nor descended into.
   */
  private void getFirstDeferredLevel( ArrayList<SymbolTableEntry> thisLevelRoots, ArrayList<SymbolTableEntry> theseAreDeferred )
  {
    ArrayList<SymbolTableEntry> nextLevelRoots = new ArrayList<SymbolTableEntry>();

    for( SymbolTableEntry nextRootHit : thisLevelRoots )
      {
      for( String predicate : nextRootHit.pathsFromMe.keySet() )
      {
          // A node is the next root if it is not deferred to a multi-value pass.
          // If a node is deferred, we want to keep looking for the first node
          // that is not deferred.
        for( SymbolTableEntry s : nextRootHit.pathsFromMe.get(predicate) )
        {
          // A node deferred to the mixin pass is not a root and is not collected here either; its
          // subtree is skipped in this walk.
          if( s.deferToMVPass || s.deferToMVMixinPass )
          {
            if( s.deferToMVPass )
            {
              theseAreDeferred.add(s);
            }
          } else
          {
            nextLevelRoots.add(s);
          }
        }
      }
    }

        // Keep looking in the next level.
    if( nextLevelRoots.size() > 0 )
    {
      getFirstDeferredLevel( nextLevelRoots, theseAreDeferred );
    }    
  }
  
      // If this pass gets an ancillary object, then it builds an ancillary
      // object and adds that object to ancillaryResultObjects.
  private void nextMultiValuedPropertyPass( HashMap<String, ArrayList<ResultObject>> sourceObjects, HashMap<String, ResultObject> ancillaryResultObjects, ArrayList<String> handlesFromPreviousPass, ArrayList<SymbolTableEntry> rootHits, Statement statement ) throws KVException, SQLException, Exception
  {
    // An empty handle list would produce "IN( )", so the pass stops here; this is also the
    // recursion's end case.
    if( handlesFromPreviousPass.size() == 0 )
    {
      return;
    }
    ArrayList<String> thisPassResults;
    ArrayList<ResultObject> needMixinsOnThese;

        // Collect the properties to get, indexed by predicate.
        // We're going to run one query per property later on.
    HashMap<String, SymbolTableEntry> propertiesToGet = new HashMap<String, SymbolTableEntry>();

    for( SymbolTableEntry nextRootHit : rootHits )
    {
      for( String predicate : nextRootHit.pathsToMe.keySet() )
      {
        // One query is run per predicate; if two roots are reached by the same predicate, the
        // later root replaces the earlier one in this map and its propDesc is the one used to read
        // values.
        propertiesToGet.put( predicate, nextRootHit );
      }
    }
    
   logDebug( "MVP/nextMultiValuedPropertyPass: here are the source roots I started from: " );
      for( SymbolTableEntry nextRootHit : rootHits )
      {
        logDebug( "    " + nextRootHit.variableName );
      }
    
    logDebug( "MVP/nextMultiValuedPropertyPass: here are the deferred properties I'm going to do in this pass:" );
      for( String predicate : propertiesToGet.keySet() )
      {
        logDebug( "    " + propertiesToGet.get(predicate).variableName + " on this predicate: " + predicate + " on behalf of symbol " + propertiesToGet.get(predicate).variableName );
      }
    
        // For each property, do a query on the objects from the previous pass and get the property.
    thisPassResults = new ArrayList<String>();
    
        // Mixins can show up on ancillary objects that aren't represented in the main pass,
        // so we need to track adding the object to ancillaryResultObjects and to need-mixins-on-this
        // independently.
    needMixinsOnThese = new ArrayList<ResultObject>();
    
    for( String predicate : propertiesToGet.keySet() )
    {
      SymbolTableEntry s = propertiesToGet.get( predicate );
      
      String tableName = getTableNameFromPredicate( predicate );
      String columnName = getColumnNameFromPredicate( predicate );

      StringBuffer query = new StringBuffer( "SELECT ");
      
      query.append( "x.handle the_parent, " );
      query.append( "x." + columnName );
      query.append( " FROM " );
      query.append( tableName + " x" );
      // For reference columns the join to Object_table is needed so the ACL clause added below can
      // filter on the target object.
      if(isColumnReferenceProperty( columnName ) )
      {
        query.append( ", Object_table o " );
        query.append( " WHERE x." + columnName + " = o.handle" );
        query.append( " AND x.handle IN( " );
      } else
      {
        query.append( " WHERE x.handle IN( " );
      }
      boolean didOne = false;
      for( String nextHandle : handlesFromPreviousPass )
      {
        if( didOne )
        {
          query.append(", " );
        }
        // Handles are written straight into the SQL text, so each entry of handlesFromPreviousPass
        // has to be a value that can stand in an SQL IN list.
        query.append( nextHandle );
        didOne = true;
      }
      query.append( " ) AND x." );
      query.append( columnName );
      query.append( " IS NOT NULL " );
        // ACLs
      if( isColumnReferenceProperty( columnName ) )
      {
        HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate( predicate );
        HashSet<String> possibleClasses = getClassesTargettedByProperties( propDescs );
        
        query.append( emitAliasACLClause( "Object_table", "o", possibleClasses ) );
      }

      logDebug( "MVP/makeNextMultiValuedPassQuery: Next query: " + query.toString());
      ResultSet rs = null;
      try
      {
        rs = statement.executeQuery( query.toString() );
        while( rs.next() )
        {
          String parentHandle = rs.getString( "the_parent" );

          String dataValue = parent.prepReturnValue( rs, columnName, s.propDescForGettingMyValue, caller );
          
          logDebug( "MVP/makeNextMultiValuedPassQuery: this object: " +parentHandle + " gets this value (if it passes ACL): " + dataValue );

            // For every source object that has this parent.
          ArrayList<ResultObject> rObjects = sourceObjects.get( parentHandle );
          // sourceObjects holds a list for every handle sent in the IN list, so a returned
          // the_parent always finds an entry; several result objects can share one handle, and
          // each gets the value.
          for( ResultObject r : rObjects )
          {
            if( isColumnReferenceProperty( columnName ) )
            {
              r.addReference( predicate, dataValue, s.propDescForGettingMyValue );

              // A referenced handle already present in sourceObjects is only linked, not created
              // again, so an object reached by two paths stays a single ancillary object and is
              // queried only once in later passes.
              ArrayList<ResultObject> ancillaryObjects = sourceObjects.get( dataValue );
              if( ancillaryObjects == null )
              {
                ResultObject ancillaryObject = new ResultObject( dataValue );
                ancillaryResultObjects.put( dataValue, ancillaryObject );

                needMixinsOnThese.add( ancillaryObject );

                ArrayList<ResultObject> listToAddThisTo = new ArrayList<ResultObject>();
                listToAddThisTo.add(ancillaryObject);

                sourceObjects.put( dataValue, listToAddThisTo );

                // Only handles first seen in this pass feed the next pass; this is what ends the
                // recursion once a level adds no new objects.
                thisPassResults.add( dataValue );

                // The limit check counts every ancillary object gathered so far across all passes,
                // so with a limit of 100 the 101st new referenced object raises error 1054.
                if( ancillaryResultObjects.size() > b.getSearchResultLimit() )
                {
                  throw new KVException( 1054, "More than " + b.getSearchResultLimit() + " results returned for ancillary results on query '" + queryName + "'" );
                }
              }
            } else
            {
              r.addPropertyValue( predicate, dataValue, s.propDescForGettingMyValue );
            }
          }
        }

        rs.close();
        rs = null;
        
        // Every source object gathered so far is passed through tossPropertiesFromResult after
        // each predicate's query, and not only the objects this query touched.
        for( String nextHandle : sourceObjects.keySet() )
        {
          for( ResultObject r : sourceObjects.get(nextHandle) )
          {

            tossPropertiesFromResult( r, statement );
          }
        }

        // Only objects first created in this pass get their class and mixins; objects already
        // known had theirs set in an earlier pass.
        classAndMixinPass( needMixinsOnThese, new HashMap<String, ResultObject>(), statement );
      } finally
      {
        if( rs != null )
        {
          rs.close();
        }
      }
    }
    
    // The next pass works from the symbols one step below this pass's roots, and it runs only when
    // this pass reached at least one new referenced object.
    if( thisPassResults.size() > 0 )
    {      
      ArrayList<SymbolTableEntry> nextPassSymbols = new ArrayList<SymbolTableEntry>();
      
      for( SymbolTableEntry nextRootHit : rootHits )
      {
        for( String predicate : nextRootHit.pathsFromMe.keySet() )
        {
          for( SymbolTableEntry s : nextRootHit.pathsFromMe.get(predicate) )
          {
            nextPassSymbols.add( s );
          }
        }
      }
    
      nextMultiValuedPropertyPass( sourceObjects, ancillaryResultObjects, thisPassResults, nextPassSymbols, statement );
    }
    
  }
  
  /**
   * Marks this symbol and every symbol below it as deferred, and adds each one to
   * deferTheseMVSelectVariables. A symbol reached by more than one path is added once for each
   * path.
   */
  private void recurseAndDefer( SymbolTableEntry parentDeferree )
  {
    if( parentDeferree.definingTable == null || parentDeferree.definingTable.equals("AuditEvent_table") )
    {
      parentDeferree.setDeferToMVPass();
      deferTheseMVSelectVariables.add(parentDeferree);

      for( ArrayList<SymbolTableEntry> pathsFromMe : parentDeferree.pathsFromMe.values() )
      {
        for( SymbolTableEntry s : pathsFromMe )
        {
          recurseAndDefer( s );
        }
      }
    } else
    {
      parentDeferree.setDeferToMVPass();
      deferTheseMVSelectVariables.add(parentDeferree);

      for( ArrayList<SymbolTableEntry> pathsFromMe : parentDeferree.pathsFromMe.values() )
      {
        for( SymbolTableEntry s : pathsFromMe )
        {
          recurseAndDefer( s );
        }
      }
    }
  }
  
  /**
   * Returns true when some descendant must be fetched in the first pass. Such an ancestor is then
   * kept in the first pass too, because the join path down to that descendant has to exist in the
   * main query.
   */
  private boolean deepSetupMVPasses( SymbolTableEntry candidate, String firstPassTable )
  {
    boolean neededFirstPassBecauseOfChild = false;
    
    for( ArrayList<SymbolTableEntry> pathsFromMe : candidate.pathsFromMe.values() )
    {
      for( SymbolTableEntry s : pathsFromMe )
      {
        if( IAmNeededFirstPass( s ) )
        {
          neededFirstPassBecauseOfChild = true;
        }
        if( deepSetupMVPasses( s, firstPassTable ) )
        {
          neededFirstPassBecauseOfChild = true;
        }
      }
    }

    // The parent's own deferral check is skipped here, so a parent is never deferred while one of
    // its children needs the first pass.
    if( neededFirstPassBecauseOfChild )
    {
      return true;
    }
    
    boolean neededFirstPass = false;

    if( IAmNeededFirstPass( candidate ) )
    {
      neededFirstPass = true;
    }
    
        // If I'm not needed directly in the first pass,
        // Then, if I am 
        //  defined in a table
        //  not in the first pass table.
        //  not in the audit event table
        //  not part of a multi-value mixin,
        //  defer me to a multi-value pass.
    if( !neededFirstPass
        && candidate.definingTable != null 
        && !candidate.definingTable.equals( firstPassTable ) 
        && !candidate.definingTable.equals("AuditEvent_table")
        && ( candidate.propDescForGettingMyValue == null || !candidate.propDescForGettingMyValue.isInMVMixin() ) )
    {
      candidate.setDeferToMVPass();
    }
    
    return false;
  }
   
  /**
   * A symbol is needed in the first pass when the database itself has to evaluate it: for a
   * constraint, a filter, the count or the ordering.
   */
  private boolean IAmNeededFirstPass( SymbolTableEntry s )
  {
    if( s.constraints.size() > 0 )
    {
      return true;
    }
    
        // Used in a filter expression.
    if( s.inFilterExpression )
    {
      return true;
    }
    
        // If I am a count variable, then I will need to be done in the first pass so that I can do that calculation.
    if( countVariable != null && countVariable.equals( s.variableName ) )
    {
      return true;
    }
    
    if( orderedBy( s ) )
    {
      return true;
    }
    
    return false;
  }
  
  private boolean orderedBy( SymbolTableEntry s )
  {
    boolean IAmOrderedBy = false;
      // If I am one of the properties in the order-by clause,
      // then I will need to be done in the first pass so that the
      // query engine in the DB can apply an order-by clause.
    for( OrderByComponent o : orderBy )
    {
      if( o.variableName.equals( s.variableName ))
      {
        IAmOrderedBy = true;
        break;
      }
    }
    
    return IAmOrderedBy;
  }
  
  private void setupMVPasses( SymbolTableEntry rootHit )
  {
    // Deferral flags have to be settled over the whole tree before the propagation below reads
    // them; otherwise a subtree would be deferred from a partial marking.
    deepSetupMVPasses( rootHit, rootHit.definingTable );

        // Now that we're all done with the previous step,
        // run through the entire list of symbols and defer
        // everything below the symbols marked as deferred.
    for( SymbolTableEntry s : symbolTable.values() )
    {
      if( s.deferToMVPass )
        {
        recurseAndDefer( s );
        }
      }
    }
  
      // Returns false if the column value is null or not recognized.
  private boolean getThisBooleanColumnValue( ResultSet rs, String columnName ) throws KVException, SQLException
  {
    Object columnValue = rs.getObject( columnName );

    if( columnValue == null )
    {
      return false;
    }
    
    if( columnValue instanceof Integer )
    {
      return ( ((Integer)columnValue ).intValue() == 1 );
    } else
    if( columnValue instanceof BigDecimal )
    {
      return ( ((BigDecimal)columnValue ).intValue() == 1 );
    } else
    if( columnValue instanceof String )
    {
      // A string that is not an integer makes new Integer throw NumberFormatException; the false
      // return in the method's comment does not cover this case.
      return ( new Integer((String)columnValue ).intValue() == 1 );
    } else
    {
      return false;
    }
  }
  
  private boolean isPredicateLegalOnClass( String predicate, String className ) throws KVException
  {
    // The predicate's path part with the last segment removed is the class or mixin name; a class
    // name matches only the object's own class, and a mixin name matches only if that class lists
    // the mixin.
    String classOrMixinName = getClassOrMixinNameFromPredicate( predicate );

        // Hack in acl built-ins
    if( classOrMixinName.equals( "com.cymelia.xcm.elf.AclInternal" ) )
    {
      return true;
    }

    if( classOrMixinName.equals( "com.cymelia.xcm.elf.EffectivePermission" ) )
    {
      return true;
    }

        // If the mixin for this property is the class of this object,
        // return true;
    if( classes.get(classOrMixinName ) != null )
    {
      if( classOrMixinName.equals( className ) )
      {
        return true;
      }
    } else
    {
      // If className is not found in classes, thisObjectsClass is null, and the call below throws.
      KVClass thisObjectsClass = classes.get(className);
      if( thisObjectsClass.getMixinNames().contains( classOrMixinName ))
      {
        return true;
      }
    }

    return false;
  }

  private String addObjectsPredicateToXML( String predicate, String propertyValue, Element objectElement, Map<String, String> prefixMap, Map<String, Element> mixinElements, KVPropDesc propDesc ) throws Exception
  {
    // rdf:type and rule predicates return an empty prefix and add no element to the XML.
    if( predicate.equals( "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" ))
    {
      return "";
    }

    if( isRulePredicate(predicate ))
    {
      return "";
    }
    
    String prefixName = getPrefixNameFromPredicate( predicate, prefixMap );
    String propertyName = getPropertyNameFromPredicate( predicate );
    
    // Mixin elements are cached by prefix, so all of an object's properties from one mixin end up
    // under a single element.
    Element mixinElement = mixinElements.get(prefixName);
    if( mixinElement == null )
    {
      if( wantPrefixes )
      {
        mixinElement = new Element(prefixName);
      } else
      {
        // Without prefixes the element is named after the full class or mixin name, but it is
        // still cached under the prefix key.
        mixinElement = new Element( getClassOrMixinNameFromPredicate( predicate ));
      }
      objectElement.addContent(mixinElement );
      mixinElements.put( prefixName, mixinElement );
    }
    
    Element valueElement = new Element( propertyName );
    mixinElement.addContent( valueElement );
    // Audit values are parsed into XML.
    if (propDesc != null && propDesc.getType() == 21
        && propertyValue != null  && propertyValue.length() > 0) {
      Element r = JDOMUtil.jdomParse(propertyValue).getRootElement();
      Element entries = new Element(r.getName());
      for ( Attribute attr : r.getAttributes()) {
        entries.setAttribute( (Attribute)attr.clone());
      }
      List<Element> children = r.getChildren();
      if ( children.size() > 0) {
        for (Element c : children) {
          entries.addContent( (Element)c.clone());
        }
      } else {
        // this is a node with no kids. Just set the text.
        entries.setText(r.getText());
      }
      valueElement.addContent( entries );
    } else {
      valueElement.addContent( propertyValue ); // no prep needed.
    }
    
    return prefixName;
  }
  
  /**
   * Example: for a path part "a/b/Prop", characters are removed from the end until "a/b/" is left,
   * and then the final "/" is cut, giving "a/b". A path part with no "/" in it makes substring
   * throw once the string is empty.
   */
  private String getClassOrMixinNameFromPredicate( String predicate )
  {
    String predicatePathPart = getPathPartFromPrefixName( predicate );
    while( !predicatePathPart.endsWith("/" ))
    {
      predicatePathPart = predicatePathPart.substring( 0, predicatePathPart.length() - 1);
    }
    // Clip off the trailing "/"
    predicatePathPart = predicatePathPart.substring( 0, predicatePathPart.length() - 1);

    return predicatePathPart;
  }
  
    private String getPrefixNameFromPredicate( String predicate, Map<String, String> prefixMap )
  {
    String predicatePathPart = getClassOrMixinNameFromPredicate( predicate );
    
    return prefixMap.get( predicatePathPart );
  }
  
  private String getPropertyNameFromPredicate( String predicate )
  {
    // Returns the text after the last "/"; for "a/b/Prop" that is "Prop". If there is no "/", the
    // whole string comes back.
    return predicate.substring( predicate.lastIndexOf("/") + 1, predicate.length() );
  }
  
  private void deepFetchResults( String handleString, String handle_class, String effective_ACL, String effective_owner, SymbolTableEntry fromThisObject, ResultSet rs, HashMap<String, ResultObject> ancillaryResultObjects  ) throws SQLException, KVException
  {
        // If this alias expresses the mixin's columns,
        // and this symbol wasn't deferred to another pass, fetch the properties for this object.
    if( fromThisObject.definingAlias != null && !fromThisObject.deferToMVPass )
    {
      ResultObject ancillaryObject = ancillaryResultObjects.get( handleString );
      // A null handle is a reference that resolved to no object in this row, so nothing is built
      // below it.
      if( ancillaryObject == null )
      {
        if( handleString == null )
        {
          return;
        }

        ancillaryObject = new ResultObject( handleString );
        ancillaryResultObjects.put( handleString, ancillaryObject );
      }

      // Rows from the main query can repeat the same object; because objects are looked up by
      // handle, the limit counts distinct objects only.
      if( ancillaryResultObjects.size() > b.getSearchResultLimit() )
      {
        throw new KVException( 1054, "More than "+b.getSearchResultLimit() + " results returned for ancillary results 2 on query '" + queryName + "'" );
      }

          // Set the class, ACL, owner and enabled mixins fetched in the main pass.
      if( getClassesInMainPass && fromThisObject.definingTable.equalsIgnoreCase( "Object_table" ))
      {
          ancillaryObject.setHandleClass( handle_class );
          ancillaryObject.setEffectiveACL( effective_ACL );
          ancillaryObject.setOwner( effective_owner );
      
          Set<String> mixinNameSet = prefixMap.keySet();

          boolean mixinEnabled;

          for( String mixinName : mixinNameSet )
          {
              // Multi-valued mixins do not have an enable bit!
            if( mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued() )
            {
              String mixinColumnName = fetchLegalName( fromThisObject.definingAlias, mixins.get(mixinName).getColumn() );

              mixinEnabled = getThisBooleanColumnValue( rs, mixinColumnName );
              if( mixinEnabled )
              {
                ancillaryObject.addEnabledMixin( mixinName );
              }
            }
          }
        }
      
          // Fetch all my non-reference columns on this object into this object.
          // Pass all my reference columns downward and make these children.
      for( String predicate : fromThisObject.pathsFromMe.keySet() )
        {
        for( SymbolTableEntry pathSymbol : fromThisObject.pathsFromMe.get(predicate) )
        {
          if( pathSymbol.deferToMVPass || pathSymbol.deferToMVMixinPass )
          {
            continue;
          }

          // A selected non-reference value is stored on this object; a reference that has further
          // paths instead leads down into the referenced object.
          if( selectListVariables.contains( pathSymbol.variableName ) && !isPredicateReferenceProperty( predicate ))
          {
            ancillaryObject.addPropertyValue( predicate, parent.prepReturnValue( rs, pathSymbol.makeFetchAliasName(), pathSymbol.propDescForGettingMyValue, caller ), pathSymbol.propDescForGettingMyValue );
          } else
          if( pathSymbol.pathsFromMe.size() > 0 && !isPredicateTypePredicate( predicate ) )
          {
              // If this object is referenced by anything else, we need to get the actual handle from the DB.
            String handle = rs.getString( fetchLegalName( pathSymbol.variableName, "_h" ));
            ancillaryObject.addReference( predicate, handle, pathSymbol.propDescForGettingMyValue );
            
            String nextHandle_class = null;
            String nextEffectiveACL = null;
            String nextEffectiveOwner = null;
            
            if( getClassesInMainPass && pathSymbol.definingTable.equalsIgnoreCase( "Object_table" ) )
            {
                nextHandle_class = rs.getString(  fetchLegalName( pathSymbol.variableName, "_c" ) );
                nextEffectiveACL = rs.getString(  fetchLegalName( pathSymbol.variableName, "_a" ) );
                nextEffectiveOwner = rs.getString(  fetchLegalName( pathSymbol.variableName, "_o" ) );
            }
            deepFetchResults( handle, nextHandle_class, nextEffectiveACL, nextEffectiveOwner, pathSymbol, rs, ancillaryResultObjects );
          } else
          if( !isPredicateTypePredicate(predicate))
          {
            // A leaf reference stores its handle only when a fetch alias was selected for it.
            if( pathSymbol.fetchAliasName != null )
            {
                ancillaryObject.addReference( predicate, rs.getString( pathSymbol.makeFetchAliasName() ), pathSymbol.propDescForGettingMyValue );
            }
          }
            
        }
      }
    }
  }
}
