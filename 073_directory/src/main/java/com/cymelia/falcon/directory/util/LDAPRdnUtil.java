/*
 * Converts between full LDAP distinguished names and the shorter forms stored for users and
 * groups, using each server's user key, group key and namespace root from DirectoryServiceConfig.
 * getRdnfromDN and getShortRdn cut a name at its first comma that has no backslash before it.
 * getShortRdn and getObjectRdn make sure the key= prefix is present, and getObjectRdn also appends
 * the root and removes spaces around commas. formatRdn goes the other way, stripping the key
 * prefix and the root. trimRdn reparses a name with LdapName and rejoins its parts with bare
 * commas.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.Inject;
import com.cymelia.falcon.directory.bean.FalconGroupBean;
import com.cymelia.falcon.directory.bean.FalconObjectBean;
import com.cymelia.falcon.directory.bean.FalconUserBean;
import com.cymelia.falcon.directory.bean.ServerBean;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

public class LDAPRdnUtil {

	private DirectoryServiceConfig ldapConfig;

	private static String namespaceRootSplit = ",";
	
	protected static Logger cat = Logger
			.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

	@Inject
	public LDAPRdnUtil(DirectoryServiceConfig ldapConfig) {

		this.ldapConfig = ldapConfig;
	}
	
	/**
	 * Example: for cn=Smith\, John,ou=people the escaped comma is skipped, giving cn=Smith\, John.
	 * A name with no unescaped comma comes back unchanged.
	 */
	public String getRdnfromDN(String dn){
		String rdn=dn;
		Pattern p = Pattern.compile("(?<!\\\\)(,)");
		Matcher m=p.matcher(dn);
		if(m.find()){
			int position=m.start();
			rdn=dn.substring(0,position);
		}
		return rdn;
		
	}



	/**
	 * LdapName stores rdns right to left, and the loop walks from the highest index down, so the
	 * parts come out in their original left-to-right order. For example, cn=a, ou=b becomes
	 * cn=a,ou=b. A name that cannot be parsed is logged and returned as given.
	 */
	public static String trimRdn(String rdn) {
		try {
			LdapName dn = new LdapName(rdn);
			String trimedRdn = "";
			for (int i = dn.size() - 1; i > 0; i--) {
				trimedRdn = trimedRdn + dn.get(i) + namespaceRootSplit;
			}
			trimedRdn = trimedRdn + dn.get(0);
			return trimedRdn;
		} catch (InvalidNameException e) {
			e.printStackTrace();
			cat.info("LDAPRdnUtil.trimRdn: invalid rdn: " + rdn);
		}
		return rdn;
	}



	/**
	 * Example with user key uid: jdoe,ou=people is cut to jdoe and returned as uid=jdoe, while
	 * uid=jdoe is kept as it is. The prefix test is case-sensitive, so UID=jdoe becomes
	 * uid=UID=jdoe. A value no longer than the prefix, such as uid=, gets prefixed again and
	 * becomes uid=uid=.
	 */
	public String getShortRdn(String rdn, String serverName, boolean isUser) {		
		//get and remove the main rdn if this is the full rdn and not short rdn
		Pattern p = Pattern.compile("(?<!\\\\)(,)");
		Matcher m=p.matcher(rdn);
		if(m.find()){
			int position=m.start();
			rdn=rdn.substring(0,position);
		}
		String rdnKey;
		if (isUser) {//get the user rdn key
			rdnKey = ldapConfig.getServerBean(serverName).get_sUserRdnKey();
		} else {
			rdnKey = ldapConfig.getServerBean(serverName).get_sGroupRdnKey();
		}
		rdnKey=rdnKey+"=";
		if(rdn.length()>rdnKey.length()){
			if((rdn.substring(0,rdnKey.length())).equals(rdnKey)){
				rdnKey=rdn;
			}
			else{
				rdnKey=rdnKey+rdn;
			}
		}
		else{
			rdnKey=rdnKey+rdn;
		}
		
		cat.info("LDAPRdnUtil.getShortRdn: "+ rdnKey);
		return rdnKey;
	}

	public String getObjectRdn(String rdnKey, String serverName, boolean isUser) {
		if (isUser) {
			return getObjectRdn(ldapConfig.getServerBean(serverName)
					.get_sUserRdnKey(), rdnKey, ldapConfig
					.getServerBean(serverName).get_sNamespaceRoot());
		} else {
			return getObjectRdn(ldapConfig.getServerBean(serverName)
					.get_sGroupRdnKey(), rdnKey, ldapConfig
					.getServerBean(serverName).get_sNamespaceRoot());
		}
	}

	
	/**
	 * Example with key cn, mainRdn Admins and root dc=x,dc=com: sRdn becomes cn=Admins and then
	 * cn=Admins,dc=x,dc=com. The root is appended only when the string does not already end with
	 * it, using a plain case-sensitive test made before any spaces are removed.
	 */
	public static String getObjectRdn(String rdnKey,
			 String mainRdn, String root) {
		cat.info("LDAPRdnUtil.getObjectRdn: rdnKey "+rdnKey+ ", mainRdn "+mainRdn+" root "+root);
		String sRdn=rdnKey+"=";
		if(mainRdn.length()>rdnKey.length()){
			if((mainRdn.substring(0,sRdn.length())).equals(sRdn)){
				sRdn=mainRdn;
			}
			else{
				sRdn=sRdn+mainRdn;
			}
		}
		else{
			sRdn=sRdn+mainRdn;
		}

		if(sRdn.length()>root.length()){
			if(!(sRdn.endsWith(root))){
				sRdn=sRdn+","+root;
			}
		}
		else{
			sRdn=sRdn+","+root;
		}
		
		//replace any space after comma, except comma with backslash in front
		sRdn = sRdn.replaceAll("(?<!\\\\)(, )", ",");
		// Then removes a space before any comma, escaped or not, so cn=a ,dc=x becomes cn=a,dc=x.
		sRdn=sRdn.replaceAll(" ,", ",");
		cat.info("LDAPRdnUtil.getObjectRdn: "+sRdn);
		return sRdn;	
	}

	public String formatUserRdn(FalconUserBean userBean) {
		return formatRdn(userBean,true);

	}

	public String formatGroupRdn(FalconGroupBean userBean) {
		return formatRdn(userBean,false);
	}
	
	/**
	 * Example: a server with user key uid and root dc=x,dc=com, and the rdn uid=jdoe,dc=x,dc=com.
	 * Stripping the key leaves jdoe,dc=x,dc=com; the +1 skips one more character, because the
	 * prefix test does not include the =. The root cut ends one character before indexOf, which
	 * drops the joining comma and gives jdoe.
	 */
	public String formatRdn(FalconObjectBean objectBean, boolean isUser) {
		ServerBean serverBean=ldapConfig.getServerBean(objectBean.get_sServerName());
		String nameSpace=serverBean.get_sNamespaceRoot();
		String userRdnKey=serverBean.get_sUserRdnKey();
		String groupRdnKey=serverBean.get_sGroupRdnKey();
		
		String rdn = objectBean.get_sRDN();
		//remove the rdn key
		cat.info("LDAPRdnUtil.formatRdn: the original rdn is "+rdn);
		if(isUser){
			if(rdn.startsWith(userRdnKey)){
				rdn=rdn.substring(userRdnKey.length()+1);
			}
		}
		else{
			if(rdn.startsWith(groupRdnKey)){
				rdn=rdn.substring(groupRdnKey.length()+1);
			}
		}
		cat.info("LDAPRdnUtil.formatRdn: after remove the key: "+rdn);
		//remove the namespace
		if(rdn.endsWith(nameSpace)){
			rdn=rdn.substring(0, rdn.indexOf(nameSpace)-1);
		}
		cat.info("LDAPRdnUtil.formatRdn: after remove the namespace: "+rdn);

		return rdn;
	}

}
