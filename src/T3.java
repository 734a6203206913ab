import com.cymelia.docushare.monitor.*;
public class T3 {
  public static void main(String[] a) throws Exception {
    MonitorServiceControl m = (MonitorServiceControl) java.rmi.Naming.lookup("//localhost:1399/monitor.ops");
    System.out.println("ping " + m.pingMonitor("123"));
    SystemState s = m.statusSystem("123", false);
    System.out.println("state " + s.getSystemState());
    for (ServiceStatus ss : s.getStatus()) System.out.println("  " + ss.getServiceName()+" "+ss.getServiceState()+" "+ss.getServiceSystemState());
    System.out.println("handles " + java.util.Arrays.toString(s.getHandleMap()));
    System.out.println("count " + m.requestServiceTypeCount("123", "monitor"));
    System.out.println("connect monitor.config " + m.connectService("monitor", 2));
    System.out.println("stop " + m.stopService("123", "sleeper"));
    s = m.statusSystem("123", false);
    for (ServiceStatus ss : s.getStatus()) System.out.println("  " + ss.getServiceName()+" "+ss.getServiceState());
    System.out.println("start " + m.startService("123", "sleeper"));
    m.stopMonitor("123");
  }
}
