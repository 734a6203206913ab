package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.KVException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 *  <p>
 *    This class represents a background thread makes connections to the database for the main connection pool to use.  It
 *    also deactivates idle connections.  It is based on a simple producer-consumer queue strategy that is based on
 *    timing factors and queue sizes.
 *  </p>
 *
 */
class ConnectionPoolManager extends Thread
{
          // -----------------------------------------
          //   Private Data
          // -----------------------------------------
          
          private DatabaseImpl                          parent                       = null;
          private long                                  timeSinceLastDeactivateCheck = 0;
          boolean                                       keepGoing                    = true;
    LinkedBlockingQueue <ConnectionPoolCommand>         poolManagerCommands;
    
          // -----------------------------------------
          //   Constructors
          // -----------------------------------------
          
    /**
     *   Instantiates a new {@code ConnectionPoolManager} for the specified database.
     * @param parent the database that needs a pool manager
     */
    public ConnectionPoolManager(DatabaseImpl parent, LinkedBlockingQueue <ConnectionPoolCommand> poolManagerCommands)
    {//          ----------------------
        this.parent              = parent;
        this.poolManagerCommands = poolManagerCommands;
    }
    
          // -----------------------------------------
          //   Public Method: stopNow
          // -----------------------------------------
          
    /**
     *  Stops the thread.
     */
    public void stopNow()
    {//   -------------------
        keepGoing = false;
    }
    
          // -----------------------------------------
          //   Public Method: run
          // -----------------------------------------
          
    /**
     *  This is the main loop for the background thread that controls the database's connection pool.
     *  The pool manager does three things: 1) adds connections as necessary, based on number of
     *  threads waiting for database connections, 2) removes doomed connections so that the pool can
     *  be free of references to those connections so that the connection will be garbage collected
     *  and 3) manages connection pooling expiration, so that idle connections will be deactivated
     *  when their time expires.
     */
    @Override
    public void run()
    {//   --------------
        // Installed first, so a failure that escapes the loop is still reported to the parent
        // database.
        Thread.currentThread().setUncaughtExceptionHandler(new PoolManagerUncaughtExceptionHandler(parent));
        
        while (keepGoing)
        {
            try
            {
                if (!parent.poolManagerIsPaused)
                {
                    int waiterSize     = parent.waiters.size();
                    // This is the pool capacity still free. With a pool size of 10 and 7 counted
                    // connections, at most 3 more are made, even if 5 threads are waiting.
                    int countWeCouldMake = parent.config.getPoolSize() - parent.currentPoolCount;
                    int needThisMany   = 0;
                    
                    // needThisMany is the smaller of the waiter count and the free capacity, so
                    // one pass never grows the pool past its configured size.
                    if (waiterSize > countWeCouldMake)
                    {//---------------------------------
                        needThisMany = countWeCouldMake;
                    }
                    else
                    {//---------------------------------
                        needThisMany = waiterSize;
                    }
                    
                    if (parent.config.getLogConnectionPool())
                    {//---------------------------------
                        DatabaseImpl.logger.info("++ waiters = " + waiterSize + ", need = " + needThisMany);
                    }
                    
                    // -----------------------------------------
                    //  Make needed connections
                    // -----------------------------------------
                    for (int i = 0; i < needThisMany; i++)
                    {//------------------------------------
                        if (parent.config.getLogConnectionPool())
                        {//---------------------------------
                            DatabaseImpl.logger.info("+++++++++ " + i + " readyToUse = " + parent.readyToUseConnections.size() + (parent.readyToUseConnections.size() == 0 ? "" : "****"));
                        }
                        
                        Connection nextConnection = null;
                        
                        try
                        {//------------------------------------
                            nextConnection = parent.getRealConnection(parent.config);
                            
                            if (nextConnection != null)
                            {//---------------------------------
                                PoolObject poolObject = new PoolObject(new DbCImpl(nextConnection, DatabaseImpl.logger, parent.config), parent.poolObjectSerialNumber.incrementAndGet());
                                
                                // The ready queue can refuse the object when it is full. The new
                                // connection is then closed and left out of currentPoolCount, so
                                // the count only tracks connections that are actually pooled.
                                if (!parent.readyToUseConnections.offer(poolObject))
                                {//---------------------------------
                                    poolObject.theConnection.close();
                                    
                                    if (parent.config.getLogConnectionPool())
                                    {//---------------------------------
                                        DatabaseImpl.logger.info("++ overshot " + poolObject.serialNumber + ", poolCount= " + parent.currentPoolCount);
                                    }
                                }
                                else
                                {//---------------------------------
                                    parent.currentPoolCount++;
                                    if (parent.config.getLogConnectionPool())
                                    {
                                        DatabaseImpl.logger.info("++ adding " + poolObject.serialNumber + ", poolCount= " + parent.currentPoolCount);
                                    }
                                }
                            }
                        }
                        catch (KVException e)
                        {//---------------------------------
                            // A failed connection attempt is recorded and logged, and the loop
                            // moves on to the next one. One bad attempt does not stop the rest of
                            // this pass.
                            parent.setLastException(e);
                            DatabaseImpl.logger.fatal("Database's background pool manager has failed to establish a connection, getting this KVException: " + e.getClass().getName() + " with this message: " + e.getMessage());
                        }
                        catch (Exception e)
                        {//---------------------------------
                            parent.setLastException(e);
                            DatabaseImpl.logger.fatal("Database's background pool manager has failed to establish a connection, getting this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                        }
                    }
                    
                    //----------------------------------------
                    // Loop through the doomed connections and get rid of them
                    //----------------------------------------
                    
                    PoolObject nextDoomedPoolObject = null;
                    
                    // Doomed objects only reduce the count here and are then dropped. Removing the
                    // last reference is what lets them be garbage collected. Draining fully each
                    // pass keeps currentPoolCount in step before the next pass computes capacity.
                    while ((nextDoomedPoolObject = parent.doomedConnections.poll()) != null)
                    {//---------------------------------
                        parent.currentPoolCount--;
                        if (parent.config.getLogConnectionPool())
                        {
                            DatabaseImpl.logger.info("++ dumping doomed " + nextDoomedPoolObject.serialNumber);
                        }
                    }
                    
                    // -----------------------------------------
                    //  Check for connections that haven't been used lately 
                    // -----------------------------------------
                    
                    long currentTime = System.currentTimeMillis();
                    // Idle trimming runs only when management is enabled, no thread is waiting,
                    // the ready queue holds more than the minimum, and at least one check period
                    // has passed. The period is in seconds, so a frequency of 30 means more than
                    // 30000 ms.
                    if (parent.config.getEnablePoolManagement() && (parent.waiters.size() == 0) && (parent.readyToUseConnections.size() > parent.config.getMinPoolSize()) && ((currentTime - timeSinceLastDeactivateCheck) > (parent.config.getPoolCheckFrequency() * 1000L)))
                    {//---------------------------------
                        // The timestamp is set before logging, so the logged timeSince is always
                        // 0.
                        timeSinceLastDeactivateCheck = currentTime;
                        
                        if (parent.config.getLogConnectionPool())
                        {
                            DatabaseImpl.logger.info("++ deactivate check, waiters= " + parent.waiters.size() + ", readyToUse= " + parent.readyToUseConnections.size() + ", timeSince= " + (currentTime - timeSinceLastDeactivateCheck));
                        }
                        ArrayList <PoolObject> drainedConnections = new ArrayList <PoolObject>();
                        // Every ready connection is taken out at once, then the first ones are put
                        // back until the minimum is reached. Each connection that is not returned
                        // is closed and subtracted from currentPoolCount.
                        parent.readyToUseConnections.drainTo(drainedConnections);
                        for (PoolObject nextPoolObject : drainedConnections)
                        {//---------------------------------
                            // The size is checked again for every item because re-offered objects
                            // refill the queue. For example, with a minimum of 2 and 5 drained,
                            // the first 2 are kept and 3 are closed.
                            if (parent.readyToUseConnections.size() < parent.config.getMinPoolSize())
                            {//---------------------------------
                                // We are still below the minimum pool size, so stick this one back in and don't close it
                                
                                if (parent.readyToUseConnections.offer(nextPoolObject))
                                {//---------------------------------
                                    if (parent.config.getLogConnectionPool())
                                    {
                                        DatabaseImpl.logger.info("++ keeping " + nextPoolObject.serialNumber);
                                    }
                                }
                                else
                                {//---------------------------------
                                    // The queue must now be full, so dump this one that we failed to reclaim back
                                    nextPoolObject.theConnection.close();
                                    // This is the same decrement as for a surplus connection, so
                                    // the count stays equal to the connections held.
                                    parent.currentPoolCount--;
                                    if (parent.config.getLogConnectionPool())
                                    {
                                        DatabaseImpl.logger.info("++ dumping, no room " + nextPoolObject.serialNumber);
                                    }
                                }
                            }
                            else
                            {//---------------------------------
                                // We already have the minimum pool size, so this extra connection
                                // is not put back in the queue and gets closed.
                                
                                nextPoolObject.theConnection.close();
                                parent.currentPoolCount--;
                                if (parent.config.getLogConnectionPool())
                                {
                                    DatabaseImpl.logger.info("++ dumping " + nextPoolObject.serialNumber);
                                }
                            }
                        }
                    }
                }
                
                // -----------------------------------------
                //  We'll wait for a command up to the pool check frequency, then loop
                // -----------------------------------------
                
                ConnectionPoolCommand command = poolManagerCommands.poll(parent.config.getPoolCheckFrequency(), TimeUnit.SECONDS);
                
                if (parent.config.getLogConnectionPool())
                {
                    DatabaseImpl.logger.info("++ poll command got " + (command == null ? "null" : command.toString()) + " , cmdQ? " + poolManagerCommands.size());
                }
                
                // While paused, no connections are made, doomed ones are not drained and nothing
                // is trimmed. Only command polling continues.
                if (command == ConnectionPoolCommand.PAUSE)
                {
                    parent.poolManagerIsPaused = true;
                }
                else if (command == ConnectionPoolCommand.RESUME)
                {
                    parent.poolManagerIsPaused = false;
                }
            }
            catch (Exception e)
            {//---------------------------------
                // Any failure in a pass is recorded and the loop keeps going. Only stopNow ends
                // the thread, and it takes effect after the current poll returns.
                parent.setLastException(e);
                DatabaseImpl.logger.fatal("Database's background pool manager has gotten this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
