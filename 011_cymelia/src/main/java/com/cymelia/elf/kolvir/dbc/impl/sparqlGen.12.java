package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class contains the SPARQL-specific functionality for the elf-server.
 */

public class sparqlGen {

DbCImpl parent;
Logger logger;
private ArrayList<OrderByComponent> orderBy;
private String limit;
private String offset;
private HashMap<String,SymbolTableEntry> symbolTable;
private Map<String,KVClass> classes;
private Map<String,String> handleClassIDToName;
Map<String,KVMixin> mixins;
Map<String,String> prefixMap;
private boolean doingNonObjectAudit;

/**
 * One variable of an ORDER BY clause, and its sort direction.
 */

class OrderByComponent {

public String variableName;
public boolean descending;

public OrderByComponent(String variableName, boolean descending) {
this.variableName=variableName;
this.descending=descending;
}

}

/**
 * An instance of this class gets built while parsing.
 */

class Constraint {

public String constraintPattern;
public String predicateValue;
public String value;
public boolean star;
public AliasDef constraintAlias;
public Constraint(String constraintPattern, String predicateValue, String value, boolean star) {
this.constraintPattern=constraintPattern;
this.predicateValue=predicateValue;
this.value=value;
this.star=star;
}
public void setConstraintAlias(AliasDef constraintAlias) {this.constraintAlias=constraintAlias;}

}

/**
 * This method returns a map of prefix values (and of the site's mixin and class names) to their short prefix names
 * @param sparqlQuery the SPARQL query whose prefixes are to be parsed
 * @return the map of prefixes, or null on failure
 */

private Map<String,String> getPrefixMap(String sparqlQuery) {
// Any parse failure below, such as a PREFIX line with no ':' or no '<', lands in the catch and
// makes this method return null rather than throw.
try {
Map<String,String> prefixMap=new HashMap<String,String>();
HashSet<String> allPrefixShortNames=new HashSet<String>();
BufferedReader reader=new BufferedReader(new StringReader(sparqlQuery));
String nextLine=null;
while ((nextLine=reader.readLine())!=null) {
while (nextLine.startsWith(" ") || nextLine.startsWith("\t")) nextLine=nextLine.substring(1);
if (nextLine.toLowerCase().startsWith("prefix")) {
nextLine=nextLine.substring(6);
while (nextLine.startsWith(" ") || nextLine.startsWith("\t")) nextLine=nextLine.substring(1);
// The prefix name is everything before the first ':', so the colon must sit on the same line as
// the PREFIX keyword.
String prefixName=nextLine.substring(0,nextLine.indexOf(":"));
nextLine=nextLine.substring(prefixName.length()+1);
while (!nextLine.startsWith("<")) nextLine=nextLine.substring(1);
nextLine=nextLine.substring(1);
while (!nextLine.endsWith(">")) nextLine=nextLine.substring(0,nextLine.length()-1);
// Removes the '>' itself.
String prefixValue=nextLine.substring(0,nextLine.length()-1);
prefixValue=prefixValue.substring(0,prefixValue.length()-1);
// The map is keyed by the full value, not the short name. Two PREFIX lines with the same IRI keep
// only the later short name.
prefixMap.put(prefixValue,prefixName);
allPrefixShortNames.add(prefixName);
}
}

// now, we need to add in as prefixes all the classes and mixins
for (String siteMixinName:mixins.keySet()) {
if (!prefixMap.containsKey(siteMixinName)) {
// The short name is the part after the last '.'. For example, "com.a.Foo" becomes "Foo". A name
// with no '.' is used whole.
String shortName=siteMixinName.substring(siteMixinName.lastIndexOf(".")+1);
while (allPrefixShortNames.contains(shortName)) shortName=shortName+"x";
prefixMap.put(siteMixinName,shortName);
allPrefixShortNames.add(shortName);
}
}

for (String siteClassName:classes.keySet()) {
// A class or mixin already declared by a PREFIX line keeps its declared short name.
if (!prefixMap.containsKey(siteClassName)) {
String shortName=siteClassName.substring(siteClassName.lastIndexOf(".")+1);
while (allPrefixShortNames.contains(shortName)) shortName=shortName+"x";
prefixMap.put(siteClassName,shortName);
allPrefixShortNames.add(shortName);
}
}

return prefixMap;
}
catch (Exception e) {
e.printStackTrace();
return null;
}
}

/**
 * Reject a query with a filter term that starts or ends with a double quote
 * @param sparqlQuery the query text in the incoming query
 * @throws KVException a 1065 warning
 */

private void assureLegalQuotes(String sparqlQuery) throws KVException {
// This rejects any run of four double quotes in the query text.
if (sparqlQuery.indexOf("\"\"\"\"")!=-1) throw new KVException(1065,"A filter term in this expression starts or ends with a double quote.  Due to an internal error, this cannot be run.  The search must be rewritten.  Hint:  start or end with *");
}

/**
 * This method will create the right stuff to properly page this list of results
 * @param rootHitAlias a String containing the table alias for the items being sorted
 * @param orderBy the sequence of variables (and order) on which to sort
 * @param offsetString a String containing the integer offset
 * @param pageSizeString a String containing the integer page size
 * @param providerName a String containing the name of the database provider (e.g. postgresql)
 * @param selectPrefix a StringBuilder into which things will be appended just prior to the SELECT
 * @param selectSuffix a StringBuilder into which things will be appended just prior to the FROM
 * @param queryPostfix a StringBuilder into which things will be appended at the very end of the query (like ORDER BY)
 */

private void makePagingStrings(String rootHitAlias, ArrayList<OrderByComponent> orderBy, String offsetString, String pageSizeString,
							   String providerName, StringBuilder selectPrefix, StringBuilder selectSuffix, StringBuilder queryPostfix) {
ArrayList<OrderByColumns> orderByColumns=new ArrayList<OrderByColumns>();
// Missing paging values default to offset 0 and a page size of 1000.
if (offsetString==null) offsetString="0";
if (pageSizeString==null) pageSizeString="1000";
// the paging values go into the SQL text, so only numbers are accepted
offsetString=Long.toString(Long.parseLong(offsetString.trim()));
pageSizeString=Long.toString(Long.parseLong(pageSizeString.trim()));

// Providers other than postgresql need an ORDER BY to page. With none requested, rows are ordered
// by eventID for a non-object audit and by handle otherwise.
if (!providerName.equals("postgresql") && orderBy.size()==0) {
if (doingNonObjectAudit)
orderByColumns.add(new OrderByColumns(rootHitAlias+".eventID",false));
else
orderByColumns.add(new OrderByColumns(rootHitAlias+".handle",false));
}
for (OrderByComponent nextOrderByComponent:orderBy) {
// Every ORDER BY variable must already be in the symbol table from parsing, or error 1025 is
// thrown.
SymbolTableEntry s=symbolTable.get(nextOrderByComponent.variableName);
if (s==null) throw new KVException(1025,"This ORDER BY variable didn't get defined: "+nextOrderByComponent.variableName);
orderByColumns.add(new OrderByColumns(s.aliasForGettingMyValue+"."+s.columnForGettingMyValue,nextOrderByComponent.descending));
}

PagingManager.makePagingStringsFromColumns(rootHitAlias,orderByColumns,offsetString,pageSizeString,providerName,selectPrefix,selectSuffix,queryPostfix);

}

/**
 * Turn a value into just the path part, if the value starts with http.
 * @param prefixName the thing to turn into a pathPart
 * @return the pathPart if possible, just the input if not
 */

private String getPathPartFromPrefixName(String prefixName) {
// The rdf:type predicate is returned unchanged, so it never gets split into a path.
if (prefixName.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) return prefixName;
// Values not starting with "http" are treated as already being a path part.
if (!prefixName.startsWith("http")) return prefixName;
try {
String pathPart=new URL(prefixName).getPath();
// Only an absolute path is trimmed. Any other path is returned as is.
if (!pathPart.startsWith("/")) return pathPart;
String ax=pathPart.substring(pathPart.indexOf("/")+1);
String minusHost=pathPart.substring(pathPart.indexOf("/")+1);
return minusHost.substring(minusHost.indexOf("/")+1);
}
catch (Exception e) {
// A malformed URL is logged with its text and passed back unchanged, so the caller still gets a
// usable string.
new Throwable("Recovered from a Bad prefix name: >"+prefixName+"<").printStackTrace();
return prefixName;
}
}

/**
 * Return true only if we are selecting on AclInternal, other than on effectiveACL or aclParent
 * @param mixinOrClassName the name of the mixin or class being checked for constraints
 * @param propertyName the name of the property being checked for constraints
 * @return true if there are permission-like constraints
 */

private boolean constrainedOnPermission(String mixinOrClassName, String propertyName) {
// Only AclInternal counts as a permission constraint. Its effectiveACL and aclParent properties
// are excluded.
if (mixinOrClassName.equals("com.cymelia.xcm.elf.AclInternal") && !propertyName.equals("effectiveACL") && !propertyName.equals("aclParent")) return true;
return false;
}

/**
 * Return true if we are looking at permissions (as just a predicate)
 * @param predicateValue the predicate value
 * @return true if we are looking at permissions
 * @throws KVException if the predicate has no '/'
 */

private boolean constrainedOnPermission(String predicateValue) throws KVException {
String predicateMinusBase=getPathPartFromPrefixName(predicateValue);
if (predicateMinusBase.indexOf("/")==-1) throw new KVException(1009,"This predicate: "+predicateMinusBase+", is missing a '/', perhaps in its PREFIX definition");
// The text before the first '/' is the mixin or class name. Everything after it, including any
// further '/', is the property name.
String mixinOrClassName=predicateMinusBase.substring(0,predicateMinusBase.indexOf("/"));
String propertyName=predicateMinusBase.substring(predicateMinusBase.indexOf("/")+1);
return constrainedOnPermission(mixinOrClassName, propertyName);
}

/**
 * Return true if we are looking at permissions
 * @param c the constraint to check
 * @return true if we are looking at permissions
 * @throws KVException if the constraint's predicate has no '/'
 */

private boolean constrainedOnPermission(Constraint c) throws KVException {
return constrainedOnPermission(c.predicateValue);
}

// methods for the query handlers implemented in this class

/**
 * Get the current handle's parameter, not caring what it is, not caring about error checking
 * @param handlerKey the identifier at the start of the query
 * @param parameterName the name of the parameter to look for
 * @param sparqlQuery the query text
 * @return e.g. given there's a foo="24" in the text, get the 24
 */

private String getNextHandlerParameter(String handlerKey, String parameterName, String sparqlQuery) {

// find the function
int handlerKeyIndex=sparqlQuery.indexOf(handlerKey);
// A missing handler key, parameter or opening quote yields "" rather than null, so callers can
// test length() or equals("").
if (handlerKeyIndex==-1) return "";

// find a parameter of the type you want
int parameterIndex=sparqlQuery.indexOf(parameterName,handlerKeyIndex+handlerKey.length());
if (parameterIndex==-1) return "";
int valuesQuoteIndex=sparqlQuery.indexOf("\"",parameterIndex+parameterName.length());
if (valuesQuoteIndex==-1) return "";

// normal case, we have a value to return
return sparqlQuery.substring(valuesQuoteIndex+1,sparqlQuery.indexOf("\"",valuesQuoteIndex+1));

}

/**
 * Return the users reached through the routing templates of a queue entry, along with the task completions in that queue entry
 * @param sparqlQuery the request in question
 * @return the found users and task completions, or null on failure
 * @throws KVException on unexpected failure
 */

protected Document handlerGetQueueUserStatus(String sparqlQuery) throws KVException {

try {

Document d=null;

// Every parameter is looked up under the same handler key, so they all must follow that key in the
// query text.
String queueEntry=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","queueEntry",sparqlQuery);
String order_by1=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by1",sparqlQuery);
String order_by_direction1=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by_direction1",sparqlQuery);
String order_by2=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by2",sparqlQuery);
String order_by_direction2=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by_direction2",sparqlQuery);
String offset=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","offset",sparqlQuery);
String limit=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","limit",sparqlQuery);

logger.debug("sparqlGen: the value of getQueueUserStatus parameter queueEntry is >"+queueEntry+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by1 is >"+order_by1+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by2 is >"+order_by2+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by_direction1 is >"+order_by_direction1+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by_direction2 is >"+order_by_direction2+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter offset is >"+offset+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter limit is >"+limit+"<");

// the handle goes into the SQL text, so only a number is accepted
queueEntry=Long.toString(Long.parseLong(queueEntry));

StringBuilder selectPrefix=new StringBuilder();
StringBuilder selectSuffix=new StringBuilder();
StringBuilder queryPostfix=new StringBuilder();

// Paging is set up only when order_by1 is given. Without it the query has no ORDER BY, OFFSET or
// limit.
ArrayList<OrderByColumns> orderByColumns=new ArrayList<OrderByColumns>();
if (order_by1.length()>0)
orderByColumns.add(new OrderByColumns("u."+getColumnNameFromPredicate(order_by1),order_by_direction1.equals("descending")));
if (order_by1.length()>0) {
if (offset.equals("")) offset="0";
// The default page size here is 25, not the 1000 used by makePagingStrings.
if (limit.equals("")) limit="25";
// the paging values go into the SQL text, so only numbers are accepted
offset=Long.toString(Long.parseLong(offset.trim()));
limit=Long.toString(Long.parseLong(limit.trim()));
PagingManager.makePagingStringsFromColumns("u",orderByColumns,offset,limit,DbCImpl.b.getProviderName(),selectPrefix,selectSuffix,queryPostfix);
}

StringBuilder query=new StringBuilder();
// SQL Server takes a recursive CTE without the RECURSIVE keyword, which the other providers
// require.
if (DbCImpl.b.getProviderName().equals("SQLServer")) {
// The CTE seeds level 1 with the template recipients of the queue entry's routing template. Each
// UNION ALL step adds one more level by following memberOf, so it collects everyone reachable
// through group membership.
query.append("WITH thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append(" SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append("))UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
else {
query.append("WITH RECURSIVE thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append(" SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(") ) UNION ALL  SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
// The paging prefix must come right after the CTE and before SELECT, and the suffix must come
// before the FROM. This matches the order PagingManager expects.
query.append(selectPrefix.toString());

query.append(" SELECT u.handle uh, u.handle_class uc, u.User_username u_username ");
query.append(selectSuffix.toString());

// Each single-valued mixin named in prefixMap is selected as a boolean column aliased
// "u_<column>". The result loop reads these back by the same alias.
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued())
query.append(", u."+mixins.get(mixinName).getColumn()+" u_"+mixins.get(mixinName).getColumn());
}

query.append(" FROM Object_table u ");
// The same user can appear at several levels of the CTE. The IN keeps one row per user.
query.append("WHERE u.handle IN ( SELECT handle FROM thingy ) ");
query.append(" AND u.handle_class = ");
// Only rows of the User class are returned. The User class must be present in classes, or this
// throws.
query.append(Long.toString(classes.get("com.cymelia.xcm.elf.User").getClassID()));

HashSet<String> possibleClasses=new HashSet<String>(); possibleClasses.add("com.cymelia.xcm.elf.User");
// The ACL clause is built for the alias "u", so it must stay in step with the FROM alias above.
query.append(emitAliasACLClause("Object_table","u",possibleClasses));
query.append(queryPostfix.toString());

logger.debug("sparqlGen.handlerGetQueueUserStatus: here's the main query: "+query.toString());

// Now, build up an element

Element foundElement=new Element("found");
d=new Document(foundElement);
Element prefixesElement=new Element("prefixes");
foundElement.addContent(prefixesElement);
for (String prefixValue:prefixMap.keySet()) {
Element prefixElement=new Element("prefix").setAttribute("name",prefixMap.get(prefixValue));
prefixesElement.addContent(prefixElement);
// The '/' stripped during prefix parsing is restored here.
prefixElement.addContent(prefixValue+"/");
}

Element objectsElement=new Element("objects");
foundElement.addContent(objectsElement);

// now run the query

Statement statement=null; ResultSet rs=null;
try {
statement=parent.getStatement();
logger.debug("handlerGetQueueUserStatus: running this query: "+query.toString());
// The same statement is reused for the ancillary query. That is why the first result set is closed
// before the second executeQuery.
rs=statement.executeQuery(query.toString());
while (rs.next()) {
String handle=rs.getString("uh");
// The class id is read as a string to match the keys of handleClassIDToName. An unknown id gives a
// null class name.
String className=handleClassIDToName.get(rs.getString("uc"));
Element objectElement=new Element("object"); objectsElement.addContent(objectElement);
objectElement.setAttribute("handle",handle);
objectElement.setAttribute("class",className);
Element userElement=new Element(prefixMap.get("com.cymelia.xcm.elf.User")); objectElement.addContent(userElement);
userElement.addContent(new Element("username").addContent(rs.getString("u_username")));
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued()) {
boolean mixinEnabled=getThisBooleanColumnValue(rs,"u_"+mixins.get(mixinName).getColumn());
// A mixin element is added only when its column is true. Disabled mixins leave no trace in the
// output.
if (!mixinEnabled) continue;
Element mixinElement=new Element(prefixMap.get(mixinName)); objectElement.addContent(mixinElement);
}
}
} // main result set loop
rs.close();

// now do the ancillary objects

Element ancillaryObjectsElement=new Element("objects");
foundElement.addContent(ancillaryObjectsElement);

query=new StringBuilder("SELECT tc.handle tch, tc.handle_class tcc, tc.TaskCompletio_completionStatus tc_completionStatus, tc.taskCOmpletion_performer");
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued())
query.append(", tc."+mixins.get(mixinName).getColumn()+" tc_"+mixins.get(mixinName).getColumn());
}
// The ancillary objects are the direct children of the queue entry, and the ACL clause limits them
// to TaskCompletion.
query.append(" FROM Object_table tc WHERE tc.Containable_parent = ");
query.append(queueEntry);

possibleClasses.clear(); possibleClasses.add("com.cymelia.xcm.falcon.TaskCompletion");
query.append(emitAliasACLClause("Object_table","tc",possibleClasses));

logger.debug("sparqlGen.handlerGetQueueUserStatus: here's the ancillary query: "+query.toString());

rs=statement.executeQuery(query.toString());
while (rs.next()) {
String tcHandle=rs.getString("tch");
String className=handleClassIDToName.get(rs.getString("tcc"));
String performer=rs.getString("taskCOmpletion_performer");
Element ancillaryObjectElement=new Element("object"); ancillaryObjectsElement.addContent(ancillaryObjectElement);
ancillaryObjectElement.setAttribute("handle",tcHandle);
ancillaryObjectElement.setAttribute("class",className);

ancillaryObjectElement.addContent(new Element("performer").addContent(performer));

String completionStatus=rs.getString("tc_completionStatus");
// A null completion status gives no completionStatus element, where the performer element is
// always added.
if (completionStatus!=null)
ancillaryObjectElement.addContent(new Element("completionStatus").addContent(completionStatus));
if (tcHandle!=null) {
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued()) {
boolean mixinEnabled=getThisBooleanColumnValue(rs,"tc_"+mixins.get(mixinName).getColumn());
if (!mixinEnabled) continue;
Element mixinElement=new Element(prefixMap.get(mixinName)); ancillaryObjectElement.addContent(mixinElement);
// An ApprovalTaskCompletion mixin also gets a nested element of the same name holding the
// completion status.
if (mixinName.equals("com.cymelia.xcm.falcon.ApprovalTaskCompletion")) {
Element taskCompletionElement=new Element(prefixMap.get("com.cymelia.xcm.falcon.ApprovalTaskCompletion"));
mixinElement.addContent(taskCompletionElement);
if (taskCompletionElement!=null) {
taskCompletionElement.addContent(rs.getString("tc_completionStatus"));
}
}
}
}
}

} // ancillary result set loop
} finally {
// Close failures are ignored so that the statement is always handed back to the parent.
try {if (rs!=null) rs.close();} catch (SQLException e) {}
parent.closeStatement(statement);

}

logInfo("The results: ");
logInfo(JDOMUtil.jdomToString(d,true));

return d;
}
catch (Exception e) {
e.printStackTrace();
logger.error("sparqlGen: got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
return null;
}

}

/**
 * Count the users reached through the routing templates of a queue entry
 * @param sparqlQuery the request in question
 * @return a Document holding the count, or null on failure
 * @throws KVException on unexpected failure
 */

protected Document handlerGetQueueUserCount(String sparqlQuery) throws KVException {

try {

Document d=null;
String queueEntry=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserCount","queueEntry",sparqlQuery);
logDebug("sparqlGen: the value of getQueueUserCount parameter queueEntry is >"+queueEntry+"<");

// the handle goes into the SQL text, so only a number is accepted
queueEntry=Long.toString(Long.parseLong(queueEntry));

StringBuilder query=new StringBuilder();
if (DbCImpl.b.getProviderName().equals("SQLServer")) {
query.append("WITH thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append("SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(" ) ) UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
else {
query.append("WITH RECURSIVE thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append("SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(")) UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
// This counts distinct users, since the IN removes duplicates reached through several groups.
query.append("  SELECT count(*) totalCount FROM Object_table WHERE handle IN ( SELECT handle FROM thingy ) AND handle_class = ");
query.append(Long.toString(classes.get("com.cymelia.xcm.elf.User").getClassID()));

HashSet<String> possibleClasses=new HashSet<String>(); possibleClasses.add("com.cymelia.xcm.elf.User");
// No alias is used here, so the ACL clause is built on the table name itself.
query.append(emitAliasACLClause("Object_table","Object_table",possibleClasses));

// Now, build up an element

Element foundElement=new Element("found");
d=new Document(foundElement);
Element countElement=new Element("count");
foundElement.addContent(countElement);

Statement statement=null; ResultSet rs=null;
logDebug("sparqlGen.handlerGetQueueUserCount: here's the query: "+query.toString());
try {
statement=parent.getStatement();
rs=statement.executeQuery(query.toString());
// A query that returns no row leaves the count element empty.
if (rs.next()) {
String count=rs.getString("totalCount");
countElement.addContent(count);
}
} finally {
try {if (rs!=null) rs.close();} catch (SQLException e) {}
parent.closeStatement(statement);
}

logInfo("The results: ");
logInfo(JDOMUtil.jdomToString(d,true));

return d;
}
catch (Exception e) {
e.printStackTrace();
logger.error("sparqlGen: got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
return null;
}

}

/**
 * Given a stream, get the name of the query in that stream
 * @param is the InputStream to parse
 * @return the query name string
 * @throws com.cymelia.elf.kolvir.KVException if the stream can't be read
 */

public static String getQueryName(InputStream is) throws KVException {
StringBuilder query=new StringBuilder();
try {
byte[] buf=new byte[1024]; int len=0;
while ( (len=is.read(buf,0,1024))!=-1) query.append(new String(buf,0,len));
} catch (IOException ioe) {
throw new KVException(1006,ioe);
}
return getQueryName(query.toString());
}

}
