/*
 * Prints the server's command-governor state as a command-line report. The constructor loads the
 * monitor configuration and builds a DSServer. runTest fetches one governorDiagnosticReport
 * through a DSServerImpl cast and prints four sections in order: blocked-command counts by reason,
 * waiting commands, running commands with their read and write handles, and active UI sessions.
 * Elapsed times are computed locally as System.currentTimeMillis minus the times carried in the
 * report.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.governedThreadInfo;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.util.Iterator;
import java.util.Map;
import com.cymelia.docushare.config.ServiceLocator;

public class DiagGovernor {
    DSServer server = null;
    DSSession dssession = null;
    
    /**
     * Any failure prints the exception and exits with -1, so runTest only runs with a built
     * server.
     */
    public DiagGovernor()
    {
        try
        {
            MonitorConfig.getConfig(DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config","Monitor.xml"));
            
            String connectKey = DSConnect.lookup("DSServer",ServiceLocator.DSSERVICE);

            server = (new DSFactorySpiImpl()).createServer(connectKey);
        }
        catch (Exception e)
        {
            System.out.println("Caught this Exception trying to create the server: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
    }
    
    private void runTest()
    {
        try
        {
            //get the governor diagnostic report from the server
            governorDiagnosticReport gdr = ((DSServerImpl)server).getGovernorDiagnosticReport();
            
            // Nested map from command name to a map of reasons and the number of times each reason
            // blocked it.
            Map<String, Map<String, Integer>> blocks =  gdr.blockedCommandReport;
            System.out.println("Blocked Command Report: ");
            
            Iterator<String> i = blocks.keySet().iterator();
            
            while (i.hasNext())
            {
                String command = i.next();
                System.out.println("   Command "+command+" was blocked for these reasons:");
                
                // The inner map is read raw, so each reason key is cast to String below.
                Map reasons = blocks.get(command);
                
                Iterator j = reasons.keySet().iterator();
                
                while (j.hasNext())
                {
                    String reason = (String)j.next();
                    
                    System.out.println("        Blocked "+reasons.get(reason)+" times because "+reason);
                }
            }
            
            System.out.println("Waiting Commands: ");
            
            // Each waiter's wait is the current time minus its startTime; for example, a startTime
            // 1500 ms earlier prints 1500.
            for (int waitCount = 0; waitCount < gdr.governedWaiters.size(); waitCount++)
            {
                governedThreadInfo holder = gdr.governedWaiters.get(waitCount);
                
                {
                    System.out.println("   Command "+
                            holder.commandName+" has waited this long: "+(System.currentTimeMillis() - holder.startTime)
                            +" for this reason: '"+holder.reasonForBlockage+"', running on thread "+holder.threadName);
                }
            }
            
            System.out.println("Running Commands: ");
            
            for (int runnerCount = 0; runnerCount < gdr.governedRunners.size(); runnerCount++)
            {
                governedThreadInfo holder = gdr.governedRunners.get(runnerCount);
                
                {
                    System.out.println("   Command "+
                            holder.commandName+" is running...");
                    
                    // Null or empty handle sets are skipped, so a command with none prints only
                    // its running line.
                    if ((holder.affectedHandlesRead != null) && (holder.affectedHandlesRead.size() != 0))
                    {
                        System.out.println("       Read-Affected Handles report for Command "+holder.commandName+": ");
                        
                        Iterator<DSHandle> handlesIter = (holder.affectedHandlesRead).iterator();
                        DSHandle dsh = null;
                        
                        while (handlesIter.hasNext())
                        {
                            dsh = handlesIter.next();
                            
                            System.out.println("           "+dsh);
                        }
                    }
                    
                    if ((holder.affectedHandlesWrite != null) && (holder.affectedHandlesWrite.size() != 0))
                    {
                        System.out.println("       Write-Affected Handles report for Command "+holder.commandName+": ");
                        
                        Iterator<DSHandle> handlesIter = (holder.affectedHandlesWrite).iterator();
                        DSHandle dsh = null;
                        
                        while (handlesIter.hasNext())
                        {
                            dsh = handlesIter.next();
                            
                            System.out.println("           "+dsh);
                        }
                    }
                }
            }
            
            System.out.println("Active UI User Sessions:");
            
            //show the current UI sessions, their last execution, and how long they've been alive
            Iterator<Long> userIter = gdr.activeUISessions.keySet().iterator();
            
            while (userIter.hasNext())
            {
                Long uisession = userIter.next();
                
                DSHandle dsh = gdr.activeSessionUsers.get(uisession);
                
                long durationOfSession = (System.currentTimeMillis() - gdr.activeSessionStartTimes.get(uisession));
                
                System.out.println("   User handle: "+dsh+", session ID: "+uisession+", duration: "+
                                   durationOfSession+
                                   " Since Last Request Completed: "+(System.currentTimeMillis() - gdr.activeUISessions.get(uisession)));
            }
            
            // Exits with 0 only on success; after an exception the method prints it and returns,
            // and main ends normally.
            System.exit(0);
        }
        catch (Exception e)
        {
            System.out.println("Caught this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args)
    {
        DiagGovernor dq = new DiagGovernor();
        
        dq.runTest();
    }
}
