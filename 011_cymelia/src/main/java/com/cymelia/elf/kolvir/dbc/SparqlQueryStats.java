package com.cymelia.elf.kolvir.dbc;

import java.io.Serializable;

/**
 *  A simple class that gathers various statistics about SPARQL queries.
 */
public class SparqlQueryStats implements Serializable
{
    /** the time taken to parse the SPARQL queries **/
    public long parseDurationMS;
    /** the duration of the longest SPARQL parse **/
    public long highestParse;
    /** when is that last time that we saw the longest SPARQL parse **/
    public long highestParseTime;
    /** the duration of the shortest SPARQL parse **/
    public long lowestParse;
    /** when is that last time that we saw the shortest SPARQL parse **/
    public long lowestParseTime;

    /** the time taken to generate the SQL **/
    public long sqlGenDurationMS;
    /** the duration of the longest SQL generation **/
    public long highestSqlGen;
    /** when is that last time that we saw the longest SQL generation **/
    public long highestSqlGenTime;
    /** the duration of the shortest SQL generation **/
    public long lowestSqlGen;
    /** when is that last time that we saw the shortest SQL generation **/
    public long lowestSqlGenTime;

    /** the time taken to run the queries in MS **/
    public long runQueryDurationMS;
    /** the duration of the longest query run **/
    public long highestRunQuery;
    /** when is that last time that we saw the longest query run **/
    public long highestRunQueryTime;
    /** the duration of the shortest query run **/
    public long lowestRunQuery;
    /** when is that last time that we saw the shortest query run **/
    public long lowestRunQueryTime;

    /** the number of SPARQL queries **/
    public long queryCount;
}
