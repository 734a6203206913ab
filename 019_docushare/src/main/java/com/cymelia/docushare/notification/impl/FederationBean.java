package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/*
 * A simple bean for distributed notification support - the federation.properties. 
 * It loads the federation properties and provide get/set method to 
 * access some specific properties.
 */

public class FederationBean {
	public final static String _pfx = "**fed**";
	
	public final static String prop_fedNQs = "federationQueues";
	
	public final static String classname = "FederationBean";
	
	public final static String fed_configname = "federation.properties";

	private static DSLogger _dscLog = NotificationServerImpl.getLogger();

	private static boolean _fedModerator = false;
	private static boolean _NQinited = false;

	
	private Properties fedBean = new Properties();
	private String namedQs = "";
	private String configFilename = "";
	private String[] _nqPool = null;
	private Set _avails = new HashSet();
	private Map _assigned = new HashMap();
	private Map _reference = new HashMap();

	/*
	 * protected use only. assuming the accessing obj knows what it is doing
	 */	
	public String get(String key) {
		return nonNull(fedBean.getProperty(key));
	}
	
	public void set(String key, String val) {
		fedBean.setProperty(key, val);
	}
	
	private String nonNull(String v) {
		return v == null ? "" : v;
	}
	
	private final static String _delim = "\t ,";


	// valid only if no bits outside the federation event types (0x1e00000) are set
	public static boolean isValidTypes(int t) {
		return (((t | 0x1e00000) ^ 0x1e00000) == 0);
	}

	public static boolean isNQinited() {
		return _NQinited;
	}
	
	public static boolean isFederationModerator() {
		return _fedModerator;
	}
	
	public static void setModerator(boolean mod) {
		_fedModerator = mod;
	}
	
	private String getAssignedQName(String strSvrId) {
		return (String) _reference.get(strSvrId);
	}

	/*
	 * when a remote R1 starts and the svr knows it is a distributed 
	 * notification system, it will request for a named queue name for its 
	 * application types.
	 * after checking the request by security, FederationBean checks if 
	 * the svrId is known. if yes, return the assigned qname. if no, assign
	 * a new one for it.
	 */
	public synchronized String getQueue(DSServerID serverId, int appId, int type) {
		String _nq = "";
		if (!_fedModerator) {
			_dscLog.warn(_pfx + "getQueue() not a moderator, skip.");
			return _nq;
		}
		if (_avails.isEmpty() && getAssignedQName(serverId.toString()) == null) {
			_dscLog.warn(_pfx + "getQueue() fail to get named queues, resource restraint. please contact site admin.");
			return _nq;
		}
		if (!isValidTypes(type)) {
			_dscLog.error(_pfx + "getQueue() security violation - can not beyond federation event types=(" + DSEventObj.parseType(type) + ")" + type);
			return _nq;
		}

		_nq = getAssignedQName(serverId.toString());
		if (_nq != null) {
			_dscLog.trace(_pfx + "getAssignedQName(" + serverId.toString() + ") return "
					+ _nq + ",sz=" + _reference.size());
			return _nq;
		} 
		_dscLog.trace(_pfx + "getAssignedQName(" + serverId.toString() + ") not found! go assign one._ref.sz=" + _reference.size());
		
		Iterator it = _avails.iterator();
		if (it.hasNext()) {
			_nq = (String) it.next();
			fedData fdObj = null;
			synchronized(this) {
				_avails.remove(_nq);
				fdObj = new fedData(_nq, serverId.toString(), appId, type);
				_assigned.put(_nq, fdObj);
				_reference.put(serverId.toString(), _nq);
				_dscLog.trace(_pfx + "getAssignedQName(" + serverId.toString() + ") assign q=" + _nq);
			}
			fedBean.put(_nq, fdObj.data2string());
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(_pfx + "fd=" + fdObj.toString());
			else if (_dscLog.isTraceEnabled())
				_dscLog.trace(_pfx + "getQueue() assign queue = " + _nq);
			try {
				store(DSUtil.getConfigLocation(fed_configname));
			} catch (Exception exp) {
				if (_dscLog.isDebugEnabled())
					exp.printStackTrace();
			}
		}
		return (_nq == null ? "" : _nq);
	}
	
	/*
	 * Stop-  move a remote R1 queue to _avails name queue pool, plus returning the 
	 * reference from remote server id to name queue mapping.
	 * 
	 */
	public void stopQueue(DSServerID serverId, int appId) {
		stopQueue((String)_reference.get(serverId.toString()));
	}
	public void stopQueue(String qn) {
		if (!_fedModerator) {
			_dscLog.warn(_pfx + "stopQueue() not a federation moderator, skip.");
			return;
		}
		if (qn == null) {
			_dscLog.warn(_pfx + "stopQueue() null queue name, skip.");
			return;
		}
		String key = _assigned.containsKey(qn) ? qn : qn + "Q";
		if (_assigned.containsKey(key)) {
			_dscLog.trace(_pfx + "stopQueue() " + key + " is stopping...");
			fedData fdObj = null;
			synchronized(this) {
				fdObj = (fedData)_assigned.remove(key);
				_reference.remove(fdObj.getStrSvrId());
				fedBean.remove(key);
				_avails.add(key);
			}
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(_pfx + "fd=" + fdObj.toString());
			else if (_dscLog.isTraceEnabled())
				_dscLog.trace(_pfx + "stopQueue() ...done.");
			try {
				store(DSUtil.getConfigLocation(fed_configname));
			} catch (Exception exp) {
				if (_dscLog.isDebugEnabled())
					exp.printStackTrace();
			}
		} else {
			_dscLog.warn(_pfx + "stopQueue() " + qn + "Q is not found.");
		}
	}
	

	public Map getAssignedQueues() {
		return _assigned;
	}
	
	/*
	 * setupNQpool - sorts the configured named queues into assigned and
	 * available ones.
	 */ 
	private void setupNQpool(String val) {
		_dscLog.trace(_pfx + "setupNQpool() nqs=" + val + ", moderator=" + (_fedModerator?"TRUE":"FALSE"));
		StringTokenizer nqs = new StringTokenizer(val, _delim);
		_nqPool = new String[nqs.countTokens()];
		int i = 0;
		String fdata = "";
		synchronized(this){
			while (nqs.hasMoreTokens()) {
				String nq = nqs.nextToken();
				_nqPool[i++] = nq;
				// jndiLookup() to see if the Q is configured; skip it if not
				try {
					if (JMSUtil.jndiLookup(nq) == null) {
						_dscLog.warn(_pfx + "setupNQpool.jndiLookup(" + nq + ") failed. skip it.");
						continue;
					}
				} catch (Exception exp) {
					_dscLog.error(_pfx + "setupNQpool.jndiLookup(" + nq + ") failed. caught " + exp.toString());
					continue;
				}
				fdata = (String)fedBean.get(nq);
				if((fdata== null) || (fdata.length() == 0))	{
					_dscLog.trace(_pfx + "setupNQpool() " + nq + " is available.");
					_avails.add(nq);
				} else {
					fedData fd = new fedData(fdata);
					_dscLog.trace(_pfx + "setupNQpool() " + nq + " was assigned to " + fd.getStrSvrId());
					// put ref.
					_assigned.put(nq, fd);
					_reference.put(fd.getStrSvrId(), nq);
				}
			} // end of while
		} // end of synchronized
		int sz = _avails.size() + _assigned.size();
		if ( sz == 0) {
			_dscLog.trace(_pfx + "setupNQpool() no named queue setup.");
			_fedModerator = false;
		}
		_NQinited = true;
		_dscLog.trace(_pfx + "setupNQpool() number of named queues - " + sz);
	} // setupNQpool()

	
	public void init(String fn, boolean b_mod) {
		try {
	    	if(_dscLog.isDebugEnabled()) _dscLog.debug(_pfx+"init() " + (b_mod?"is":"not") + " a moderator; fn=" + fn);
			_fedModerator = b_mod;
			load(fn);
			if (_fedModerator)
				setupNQpool(namedQs);
		} catch (Exception exp) {
			_dscLog.error(_pfx + "init(" + fn + ") caught " + exp.toString());
			_fedModerator = false;
		}
	} // init()
	
	
	public void list() {
		if (!_dscLog.isTraceEnabled()) return;
		if (_fedModerator) {
			String  tmp = _pfx + "list() all named queues=";
			for (int i = 0; i < _nqPool.length; i++)
				tmp += _nqPool[i] + ",";
			_dscLog.trace(tmp);
			tmp = "\n"+_pfx + "list() available named queues=" + _avails.toString();
			_dscLog.trace(tmp);
			tmp = "\n"+_pfx + "list() assigned named queues=" + _assigned.keySet().toString();
			_dscLog.trace(tmp);
			tmp = "\n"+_pfx + "list() config.keys=" + fedBean.keySet().toString();
			_dscLog.trace(tmp);
		} else {
			_dscLog.warn(_pfx + "list() not a federation moderator, skip listing.");
		}
	} // list()

	
	public void store (String fileName) throws IOException,
	FileNotFoundException {
		if(_dscLog.isDebugEnabled()) _dscLog.debug(_pfx + "store() fileName=" + fileName);
		FileOutputStream os = new FileOutputStream(new File(fileName));
		try {
			fedBean.store(os, "Federation Named Queue Properties - DO NOT EDIT ");
		} finally {
			os.close();
		}
		if(_dscLog.isDebugEnabled()) _dscLog.debug(_pfx + "store() config.keys=" + fedBean.keySet().toString());
	}
	
	public void load (String fileName) throws IOException,
	FileNotFoundException {
		if(_dscLog.isDebugEnabled()) _dscLog.debug(_pfx + "load() fileName=" + fileName);
		FileInputStream is = new FileInputStream(new File(fileName));
		try {
			fedBean.load(is);
		} finally {
			is.close();
		}
		namedQs = get(prop_fedNQs);
	}
	
	public static void main(String[] args) {
	}

	/*
	 * fedData - class for federation data support, value object for each 
	 * federation name queue registered. 
	 */
	public class fedData {
		private String _qname = " ";
		private String _serverId = " ";
		private int _appId = 0;
		private int _types = 0x1e00000;
		
		public fedData(String qn, String svrId, int appId, int types) {
			_qname = qn;
			_serverId = svrId;
			_appId = appId;
			_types = types;
		}
		
		/*
		 * qn, (DSServerId) serverId, appId (int), types(int)
		 */
		public fedData(String vals) {
			StringTokenizer tkns = new StringTokenizer(vals, _delim);
			String[] fd = new String[tkns.countTokens()];
			int i = 0;
			for (String tkn; tkns.hasMoreTokens(); ) {
				tkn = tkns.nextToken();
				System.out.print("tkn." + i + "=" + tkn);
				fd[i++] = tkn;
			}
			try {
				_qname = fd[0];
				_serverId = fd[1];
				_appId = Integer.parseInt(fd[2]);
				_types = Integer.parseInt(fd[3]);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		public fedData(String[] vals) {
			try {
				_qname = vals[0];
				_serverId = vals[1];
				_appId = Integer.parseInt(vals[2]);
				_types = Integer.parseInt(vals[3]);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	
		public String getQueueName() {
			return _qname;
		}
		
		public String getStrSvrId() {
			return _serverId;
		}
		
		public int getApplicationId() {
			return _appId;
		}

		public int getTypes() {
			return _types;
		}

		public String data2string() {
			return _qname+","+_serverId+","+String.valueOf(_appId)+","+String.valueOf(_types); 
		}
		
		public String toString() {
			return "fedData - [queuename=" + _qname + ",serverId=" + _serverId + ",appId=" + _appId + ",type=" + DSEventObj.parseType(_types) + "]";
		}

	} // end of fedData
}
