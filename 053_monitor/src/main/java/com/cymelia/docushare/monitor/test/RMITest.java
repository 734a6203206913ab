/*
 * A command-line diagnostic that probes RMI registries and DocuShare connection paths in three
 * phases, printing every result or caught exception to standard output. Phase one lists the
 * registries on three hosts and looks up the DSServer.config binding on each. Phase two resolves
 * the DSServer name through DSConnect and the service locator, gets a credential from a DSService
 * and opens a session with it. Phase three creates servers through DSFactory for two hosts and
 * logs in with an account name and password. Each probe sits in its own try block, so one failure
 * never stops the later probes.
 */
package com.cymelia.docushare.monitor.test;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;

import java.rmi.Naming;
import com.cymelia.docushare.config.ServiceLocator;

public class RMITest
{

  public static void main(String[] args)
  {  
    String sHost = "hosta.example";
    // Arguments are scanned only when there are at least two; each "host" followed by a value sets
    // sHost, e.g. {"host","x"} matches at i=0, steps to i=1 and sets sHost to "x". A trailing
    // "host" with no value is ignored. sHost is used only in the next message, not in any probe.
    if(args.length >= 2)
    {
      for (int i = 0; i < args.length; i++)
      {
         if(args[i].equals("host") && i + 1 < args.length)
         {
            i++;
            sHost = args[i];
         }
      }
    }
    
    System.out.println("Test phase one Running test on >" + sHost + "<");
    
    try
    {
      // With a bare host name, Naming.list queries the registry on the default port 1099 and
      // returns the bound names in URL form.
      String [] names = Naming.list("localhost");
      for(int i = 0 ; i < names.length ; i++)
      {
        System.out.println("From the localhost registry: " + names[i]);
      }
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
  
    try
    {
      String [] names = Naming.list("hostb.example");
      for(int i = 0 ; i < names.length ; i++)
      {
        System.out.println("From the hostb.example registry: " + names[i]);
      }
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
  
    try
    {
      String [] names = Naming.list("hosta.example");
      for(int i = 0 ; i < names.length ; i++)
      {
        System.out.println("From the hosta.example registry: " + names[i]);
      }
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
    
    try
    {
      System.out.println("lookup //hosta.example:1099/DSServer.config");
      // Here the port is given explicitly; the printed handle is the stub's toString, not a proof
      // that the remote object answers calls.
      Object handle = Naming.lookup("//hosta.example:1099/DSServer.config");
      System.out.println("found //hosta.example:1099/DSServer.config >" + handle + "<");
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }

    try
    {
      System.out.println("lookup //localhost:1099/DSServer.config");
      Object handle = Naming.lookup("//localhost:1099/DSServer.config");
      System.out.println("found //localhost:1099/DSServer.config >" + handle + "<");
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }

    try
    {
      System.out.println("lookup //hostb.example:1099/DSServer.config");
      Object handle = Naming.lookup("//hostb.example:1099/DSServer.config");
      System.out.println("found //hostb.example:1099/DSServer.config >" + handle + "<");
    } 
    catch (Exception e)
    {
      System.out.println("Caught from rmi: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
    
    System.out.println("Test phase two service locator");

    try
    {
      // The name resolved under OPS is turned into a DSServer before the credential is fetched, so
      // a lookup failure here skips the credential and session steps.
      String rmiName = DSConnect.lookup("DSServer", ServiceLocator.OPS);
      DSServer server = (new DSFactorySpiImpl()).createServer(rmiName);
       
      DSService dssvc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
      
      // The fixed string is passed as the password; whatever credential comes back goes straight
      // into createSession.
      DSCredential cred = dssvc.getCredential("123");
      
      server.createSession(cred);
      System.out.println("Test phase two service locator worked");
    } 
    catch (Exception e)
    {
      System.out.println("Caught from login attempt: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
    
    System.out.println("Test phase three ================= Using DSFactory  =============================================================");
    
    try
    {
      // The localhost login runs first; if it throws, the hostb.example attempt below is skipped
      // because both share one try block.
      DSServer server = DSFactory.createServer("localhost");
      
      DSSession adminSession = server.createSession("DocuShare", "admin", "admin");
      System.out.println("localhost: Ended up with this server: " + server);
      System.out.println("localhost: Ended up with this admin session: " + adminSession);

      // The server and session variables are reused, so the printed values below belong only to
      // hostb.example.
      server = DSFactory.createServer("hostb.example");
      
      adminSession = server.createSession("DocuShare", "admin", "admin");
      System.out.println("hostb.example: Ended up with this server: " + server);
      System.out.println("hostb.example: Ended up with this admin session: " + adminSession);
      System.out.println("Test phase worked service locator worked");
    } 
    catch (Exception e)
    {
      System.out.println("Caught logging in: " + e.getClass().getName() +
                                   " with message: " + e.getMessage());
      e.printStackTrace();
    }
    
    // Exits with status 0 whatever the phases printed, so success or failure shows only in the
    // output.
    System.exit(0);
  }
}
