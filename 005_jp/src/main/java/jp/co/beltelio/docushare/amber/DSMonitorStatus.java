/*
 * Pings a monitor service from its own thread every three minutes until a ping throws, then asks
 * the owning DSServiceImpl to rerun its RMI setup. A false ping result is only logged and the loop
 * keeps going; a RemoteException or MonitorException ends the loop.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.rmi.RemoteException;

public class DSMonitorStatus implements Runnable {

     MonitorServiceControl _mscMonitor = null;
     DSServiceImpl _dssi = null;
     
     private static DSLogger _dscLog = DSLogger.getInstance(
          "jp.co.beltelio.docushare.amber");

     public DSMonitorStatus(MonitorServiceControl mscMonitor, 
          DSServiceImpl dssi) {
          _mscMonitor = mscMonitor;
          _dssi = dssi;
     }

    @Override
    public void run() {

          // simple switch to enable/disable
        boolean bLetsLoop = true;
        boolean bMonitor = true;
        
        // Ping the monitor every 3 minutes
        while(bLetsLoop) {
            if(bLetsLoop) {
                try {
                    // The sleep comes before each ping, so the first ping happens 180000 ms (three
                    // minutes) after run starts. An interrupt is swallowed and only makes that
                    // ping happen sooner.
                    Thread.sleep(180000);
                } catch(Exception e) {
                }
            }
            
            try {
                
                bMonitor = _mscMonitor.pingMonitor("123");
                if (bMonitor==false) {
                   _dscLog.debug("DSMonitorStatus: monitor ping failed...continuing to ping");
                }
               
            } catch (RemoteException re) {
                _dscLog.debug("DSMonitorStatus: monitor ping failure (RemoteException)");
                // Clearing the flag ends the loop after this pass, which leads to the rmiSetup
                // callback below.
                bLetsLoop = false;
            } catch (MonitorException re) {
                _dscLog.debug("DSMonitorStatus: monitor ping failure (MonitorException)");
                bLetsLoop = false;
            }

        }
        
        try {
            
            _dscLog.debug("DSMonitorStatus: monitor ping failure - calling back to DSServiceImpl");
            // Only reached after a ping has thrown. Any failure here is logged and the thread then
            // ends.
            _dssi.rmiSetup();
            
        } catch (Exception e){
            _dscLog.debug("DSMonitorStatus: call back failure (Exception)");
        }
        
    }  // end of run()
    
}
