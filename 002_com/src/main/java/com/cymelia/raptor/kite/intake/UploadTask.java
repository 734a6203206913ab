package com.cymelia.raptor.kite.intake;

import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;
import com.cymelia.raptor.kite.util.StopWatch;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Run UploadTask
 */
public abstract class UploadTask  extends WithSessionTransaction implements Runnable
{
    /**
     * Shares the logger name with the intake service, so all task output goes to that category.
     */
    protected final static Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    
    private final String                     token;         // Session
    private final Element                    config;        // Task configuration
    protected final CIMRestartRecovery       cimRecovery;
    protected final TaskCompletionObserver   completionObserver;

    public UploadTask(Element config, CIMRestartRecovery cimRecovery, TaskCompletionObserver completionObserver, String token)
    {
        this.config = config;
        this.cimRecovery = cimRecovery;
        this.completionObserver = completionObserver;
        this.token = token;
    }

    @Override
    public void run()
    {
        // The thread name is changed and not restored, so pooled threads keep the last task's
        // name.
        Thread.currentThread().setName("UploadTask-" + getName());
        StopWatch start = StopWatch.start();
        try
        {
            before();
            execute();
        }
        catch (Exception e)
        {
            logger.error("UploadTask.run got this exception: " + e);
            e.printStackTrace();
        }
        finally
        {
            logger.debug("UploadTask.run, in finally, calling back for task " + this.getName());
            // taskComplete is always called, even after a failure or a skipped task, so observers
            // must not treat it as success.
            completionObserver.taskComplete(getName(), start.time());
        }
        logger.debug("UploadTask.run.Total UploadTask time: " + start.time());
    }

    /**
     * Skips tasks that a previous run recorded as completed, using getName() as the key.
     */
    public Object body() throws Exception
    {
        // Skip this task if it was already completed (in previous run)
        if (cimRecovery.wasTaskCompletedPreviously(this.getName()))
            return null;
        //Otherwise record that I started and then continue
        startedTask();
        return taskBody();
    }
    
    /**
     * Method to be executed within one Session
     */
    public abstract Object taskBody() throws Exception;
    
    /* 
    Allow caller to prepare/checkpoint record for this upload task to start in 
    this upload batch
    */
    public abstract void startedTask() throws Exception;

    public Element getConfig()
    {
        return this.config;
    }
    
    /**
     * Name identifying this task
     */
    public abstract String getName();

    /**
     * Method to be executed before task execution
     */    
    public abstract void before();
    
    public String getToken()
    {
        return token;
    }    

    @Override
    public void finalize()
    {
        logger.debug("UploadTask.finally: ending " + getName());
    }
}
