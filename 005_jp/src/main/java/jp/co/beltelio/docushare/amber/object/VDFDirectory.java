/*
 * Declares the queries a page can make about the logged-in principal: whether it is a guest, a
 * logged-in user or an admin at various levels, checks on user level, no-access, registry access
 * and account and group authority, validation of a user described by an argument map with an int
 * result, and removal of cached entries named by an argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFDirectory extends VDFProxyObject {

  public String getLoginPrincipalHandle();

  public boolean is_guest() throws DSException;

  public boolean is_logged_in_user() throws DSException;

  public boolean is_admin() throws DSException;

  public boolean is_admin(Map argsmap) throws DSException;



  public boolean is_base_admin() throws DSException;

  public boolean is_base_admin_or_domain_content_admin() throws DSException;
  
  public boolean has_administrative_privilege() throws DSException;

  public boolean is_user_level(Map argsmap) throws DSException;



  public void check_no_access() throws DSWebException, DSException;



  public boolean has_registry_access() throws DSWebException, DSException;





  public boolean has_account_auth() throws DSWebException, DSException;


  public boolean has_group_auth() throws DSWebException, DSException;
  
  public boolean checkRegistryAccess() throws DSWebException, DSException; 


  public int validate_user(Map argsmap) throws DSException;
  
  
  public void remove_from_cache(Map argsmap) throws Exception;

  public boolean is_admin_user() throws DSException;

  public boolean is_base_admin_user() throws DSException;

}
