package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * description: Keeps the mail server's email alias file in sync with the
 * alias property of DocuShare groups, workspaces and collections.
 */

public class MailServerIntegrator {

    // configuration bean
    private MailagentBean mbean = null;
    
    /**
     * Never read; testrun uses its own local cont.
     */
    private boolean cont = true;

    // admin session used to read the alias properties
    private DSSession dsAdminSession = null;


    public MailServerIntegrator( MailagentBean o, DSSession adminSession ) 
    {
        mbean = o;
        dsAdminSession = adminSession;
    }


    /**
     * put the thread to sleep for x millis. integrator polling
     * interval.
     */ 
    public void pause(long t) throws InterruptedException 
    {
        // Waits under 10 ms are skipped, so the first call in testrun with 0 returns at once.
        if (t<10) return; // sanity check
        Thread.sleep(t);
        if ( MailagentBean.isTrue ( mbean.getNonNullProp ( "printDebugLog", "no" ) ) )
            _dscLog.debug("wake up from pause ["+t+"] msec.");
    }


    /**
     * Create alias file from the alias property of all groups, workspaces and collections.
     * Synchronized to avoid concurrent writers of the same file.
     */
    public synchronized void createAliasFile ( ) 
    {
    	// Checked again here because event handling and polling both call this method.
    	if ( ! mbean.getEnableEmailServerAliasFile() ) return;
        long startGlobal = System.currentTimeMillis();                                            
        String nxEmailAliasesPath = mbean.getaliasFilePath().trim();
        String nxEmailPOPAccount = mbean.getEmailAddress().trim();
        // Without a valid agent address every alias line would point to nothing, so no file is
        // written.
        if ((nxEmailPOPAccount.length() == 0) || !MailUtil.isValidEmailAddress(nxEmailPOPAccount)) 
        { // Mailagent has to be set up correctly to function            
            return;
        }
        
        // for an empty path, return when neither the file nor its parent directory exists
        if (nxEmailAliasesPath.length() == 0) 
        {
        	// This block is reached only when the path is empty.
        	File f = new File(nxEmailAliasesPath);
	    	if (f == null) return;
	    	if (!f.exists()) 
	    	{
	    		File d = f.getParentFile(); 
	        	if (d == null) return; 
	        	if (!d.exists()) return;                        
         	}                    
        } //
                
        // Create the File and obtain a Stream to write to it
        try 
        {   
        	// select only the alias property
        	String[] props = {mbean.getuniqueProperty()};
        	DSSelectSet dsSelectSet = new DSSelectSet(props);
        	// Opens in overwrite mode, so the file is rebuilt from nothing on each call; the
        	// second argument turns on autoflush at each println.
        	PrintWriter output = new PrintWriter(new FileWriter(nxEmailAliasesPath, false), true);
	                    
        	_dscLog.debug("createAliasFile() *** Start creating EmailAlias file="+nxEmailAliasesPath+" at "+new Date(System.currentTimeMillis()).toString());
                    
        	// Groups, then workspaces, then collections are written into the same file in that
        	// order.
        	getEmailAliases(output, nxEmailAliasesPath, "Group", dsSelectSet);
        	getEmailAliases(output, nxEmailAliasesPath, "Workspace", dsSelectSet);
        	getEmailAliases(output, nxEmailAliasesPath, "Collection", dsSelectSet); 
                    
        	// Skipped if an IOException is thrown while opening or writing; a DS failure is caught
        	// inside getEmailAliases, so the writer is still closed then.
        	output.close();
        	_dscLog.debug("createAliasFile() ...done with creating at "+new Date(System.currentTimeMillis()).toString());
        } 
        catch (IOException iexp) 
        {
        	_dscLog.error("File IO error occurred while writing to alias file: " + nxEmailAliasesPath);
        	_dscLog.error("Error message is: " + iexp.toString());
			if ( _dscLog.isDebugEnabled() ) iexp.printStackTrace();
		}        
    } //  


    private void getEmailAliases(PrintWriter output, String nxEmailAliasesPath, String classname, DSSelectSet dsSelectSet)
    {
        try 
        {
        	_dscLog.debug(" *** getEmailAliases() start to process " + classname);
                            
        	DSObjectIterator aliasIter = dsAdminSession.instances(classname, dsSelectSet);
	                            
        	long start = System.currentTimeMillis();
        	String thisEmailAlias = "";
        	String nxEmailPOPAccount = mbean.getEmailAddress();

        	while(aliasIter.hasNext()) 
        	{                                    
        		DSObject thisDSObject = aliasIter.nextObject();
		        String thisDSHandle = thisDSObject.getHandle().toString().trim();
		        // A null or blank value means the object has no alias and gets no entry.
		        thisEmailAlias = (String)thisDSObject.get(mbean.getuniqueProperty().trim());
		        String thisModifiedEmailAlias = "";
		                
		        // remove spaces, tabs and line breaks from the thisEmailAlias
		        if ((thisEmailAlias != null) && (thisEmailAlias.trim().length() > 0))
		        {
	        		// Splits on whitespace and joins the tokens with nothing between them.
	        		// Example: "sales team" becomes "salesteam".
	        		StringTokenizer st = new StringTokenizer(thisEmailAlias);
		    		int count = st.countTokens();
		    		int i = 1;
		    		while (st.hasMoreTokens())
		    		{
				        if (i == count)
				        {
				        	thisModifiedEmailAlias += st.nextToken();
				        }
				        else
				        {
				        	thisModifiedEmailAlias += st.nextToken() + "";
				        } 
				        i++;              	 
		    		}                    
		        } 

		        // Aliases that fail the local-part check are logged and left out rather than
		        // written into the file.
		        if ((thisEmailAlias != null) && (!thisEmailAlias.equals("")) && !isAliasName(thisModifiedEmailAlias)) 
		        {
		            _dscLog.error("getEmailAliases skipped alias of " + thisDSHandle + ": not a valid email local part");
		        }
		        else if ((thisEmailAlias != null) && (!thisEmailAlias.equals(""))) 
		        {
		            output.println("#");
		            output.println("# DocuShare Email Alias for " + thisDSHandle);
		            output.println("# Created On: " + new Date());
		            output.println("#");
		            // Each line maps the alias to the agent's own address, so mail to any alias
		            // reaches the mail agent.
		            output.println(thisModifiedEmailAlias + ": " + nxEmailPOPAccount);
		            output.println("");                        
		        } 
        	} // end while

        	// Called per class so the output for each class reaches the file even if a later class
        	// fails.
        	output.flush();                        

        	if (_dscLog.isDebugEnabled()) 
        		_dscLog.debug(" *** getEmailAliases() Completed in approximately: " + (System.currentTimeMillis()-start) + " millisec. with " +  aliasIter.size() + " " + classname + " objects.");                        
        } 
        catch (DSException e)
        {			            
        	// Errors are logged and the file keeps whatever was written before the failure.
        	_dscLog.error ("Error obtaining data from DS server: " + e.toString());
        	if ( _dscLog.isDebugEnabled() ) e.printStackTrace();
		}			    	
        catch (Exception e2)
		{
			_dscLog.error ("getEmailAliases failed for " + classname + " with this exception: " + e2.toString());
			if ( _dscLog.isDebugEnabled() ) e2.printStackTrace();
		}	            	
    } // 
    
    
    /**
     * checks that the alias consists only of the characters of an email local part (RFC 5322 atext and dots)
     */
    private static boolean isAliasName(String s)
    {
        // Null or empty is rejected, so an alias made only of whitespace never reaches the file.
        if (s == null || s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only ASCII is accepted: letters, digits and these symbols; any other character
            // rejects the whole alias.
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "!#$%&'*+-/=?^_`{|}~.".indexOf(c) >= 0))
                continue;
            return false;
        }
        return true;
    }


    /** 
     *  Recreates the alias file when the event changes or deletes an object carrying an email alias.
     */
    public boolean doProcess ( DSEventObj event )
    throws Exception 
    {
    	// When alias files are disabled the event is still reported as handled.
    	if ( ! mbean.getEnableEmailServerAliasFile() ) return true;
        if (isAliasEvent(event)) 
        {
            createAliasFile();
        } 
        return true;
    } 


    /**
     * to check if this triggered event will affect the alias property of collection, workspace, or group
     */
    private boolean isAliasEvent(DSEventObj event) 
    {
        DSHandle[] handles = null;
        if (event instanceof DSObjectEvent) 
        {
            handles = ((DSObjectEvent)event).getObjectHandles();
            for (int i=0; i<handles.length;i++) 
            {
                // Class names are compared ignoring case.
                if ((handles[i].getClassName().equalsIgnoreCase("Group") 
                	|| handles[i].getClassName().equalsIgnoreCase("Collection") 
                	|| handles[i].getClassName().equalsIgnoreCase("Workspace")))
                {
                    String[] propNames = ((DSObjectEvent)event).getPropertyNames();
                    for (int j=0; j<propNames.length;j++) 
                    {
                        // Only a change to the configured alias property counts; other property
                        // edits on these classes do not rebuild the file.
                        if (propNames[j].equals(mbean.getuniqueProperty()))
                            return true;
                    }
                } // if Group || Collection || Workspace
            } //
            return false;
        } 
        // a deleted group, collection or workspace
        else if (event instanceof DSDeleteEvent) 
        {
        	handles = ((DSDeleteEvent)event).getObjectHandles();
            for (int i=0; i<handles.length;i++) 
            {
                // Any deleted group, collection or workspace triggers a rebuild, whether it had an
                // alias or not.
                if ((handles[i].getClassName().equalsIgnoreCase("Group"))) 
                     return true;
                else if(handles[i].getClassName().equalsIgnoreCase("Collection")) 
                     return true;
                else if(handles[i].getClassName().equalsIgnoreCase("Workspace")) 
                     return true;
            }          
            return false;
        }
        return false;
    } // end of isAliasEvent


    /**
     * run in batch mode, recreating the alias file every polling interval until interrupted
     */
    public void testrun() 
    {
        long _pause = 0;
        boolean cont = true;

        if ( MailUtil.isLoggable(DSPriority.DEBUG) )
            _dscLog.debug(_pfix+" started on "+ new Date().toString());
        do 
        {
            // wait for the integrator polling interval
            try { pause(_pause); } 
            catch (InterruptedException iexp) 
            { _dscLog.trace(_pfix+" process got interrupted. "); cont = false; return; }
        
                // A non-numeric interval throws NumberFormatException, which this loop does not
                // catch.
                _pause = Integer.parseInt(mbean.getaliasFileUpdateInterval());
                if ( ! mbean.getEnableEmailServerAliasFile() ) 
                {
                    _dscLog.trace(_pfix+" alias file not enabled.");
                    // Intervals up to 60000 ms are multiplied by six while the feature is
                    // disabled. Example: 10000 becomes 60000.
                    _pause = _pause > 60000 ? _pause : _pause*6; // go 6x polling interval to reduce timer overhead
                    continue;
                }
                createAliasFile();
        } while ( cont );

    } // 


    /**
     * a unit test main() method: loads its own mailagent bean and creates the alias file
     * independent of the running mail service.
     */
    public static void main(String[] args) 
    {
        try {
            MailagentBean mbean = new MailagentBean ( ); // create my own bean
	        String configFileName = DSUtil.getConfigLocation("mailagent.properties");
	        mbean.load(configFileName); // load the configuration

	        // Connects to a local server on port 1099 with fixed admin credentials.
	        DSServer myServer = DSFactory.createServer("localhost", 1099);
	        DSSession mainSession = myServer.createSession(
	        	"DocuShare",
	        	"admin",
	        	"<admin-password>");
            MailServerIntegrator msi = 
                new MailServerIntegrator ( mbean, mainSession );
    	    // Blocks until pause is interrupted.
    	    msi.testrun();
	    } catch (Exception exp ) { _dscLog.trace(_pfix+"main() exit now."); }
	}


    private static String classname = "MailServerIntegrator";
    private static String _pfix = classname+"-";
    public static DSLogger _dscLog = MailagentSVC._dscLog;
    
} // end of class
