/*
 * Answers access questions about the session's login principal: guest status, administrator-role
 * bit tests, the configured registry, account and group access levels, and per-object operation
 * permissions. The principal and the guest flag are taken from the session once, in the
 * constructor, and every later check uses them. The three access-level methods each fetch the
 * DSConfig from the ConfigManager singleton on every call and map the setting "guest", "user" or
 * "admin" to true, a registered-user test or an admin-bit test. check_no_access and
 * checkRegistryAccess turn these results into exceptions. validate_user caches each object's
 * permission bits by handle until remove_from_cache drops that handle.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSUser;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * virtual directory object 実装
 */
public class VDFDirectoryImpl
    extends VDFBaseProxyObject
    implements VDFDirectory {

    /**
     * Set once from the session in the constructor; every role, level and handle check in this
     * class goes through it.
     */
    private DSLoginPrincipal loginPrincipal;

    /**
     * ゲストユーザかどうか判定するフラグ.<br>
     * ゲストユーザであれば true
     */
    private boolean isGuest = false;

    /**
     * constructor.
     * @param   s セッションオブジェクト
     * @throws  DSWebException, DSException
     */
    public VDFDirectoryImpl(VDFSession s) throws DSWebException, DSException {
        super(s);
        loginPrincipal = s.getLoginPrincipal();
        // Computed once here, so is_guest and is_logged_in_user report the state at construction
        // and never query the principal again.
        isGuest = s.getLoginPrincipal().isGuestUser();
    }

    /**
     * login principal handle を取得する.
     * @return  Handle（文字列）
     */
    public String getLoginPrincipalHandle() {
        return loginPrincipal.getHandle().toString();
    }

    /**
     * ゲストユーザかどうかを判定.
     * @return  boolean ゲストユーザーであれば true
     */
    public boolean is_guest() throws DSException {
        return this.isGuest;
    }

    /**
     * ゲストユーザでないかどうかを判定.
     * @return  boolean 通常ユーザであれば true
     */
    public boolean is_logged_in_user() throws DSException {
        return !this.isGuest;
    }

    /**
     * 管理者権限を持つかどうかを判定.
     * @return  示されたログイン プリンシパルが管理者権限を持っていれば true
     */
    public boolean is_admin() throws DSException {
        // 全管理者権限ビット
        return loginPrincipal.isAdmin(63);

    }

    /**
     * base admin 権限を持つかどうかを判定.
     * @return  示されたログイン プリンシパルが管理者権限を持っていれば true
     */
    public boolean is_base_admin() throws DSException {
        // 7 is the union of the bits is_admin(Map) uses for site (1), content (2) and account (4),
        // leaving out the higher bits it pairs with each.
        return loginPrincipal.isAdmin(7);
    }

    /**
     * base admin かまたは domain content admin かどうかを判定.
     * @return  示されたログイン プリンシパルが管理者権限を持っていれば true
     */
    public boolean is_base_admin_or_domain_content_admin() throws DSException {
        // 7 | 0x10 gives 0x17 (23): the three bits above plus the bit that is_admin(Map) adds for
        // content admins.
        return loginPrincipal.isAdmin(7 | 0x10);
    }

    /**
     * ユーザーがドメインの管理者プリンシパルかどうかを判定.
     * @return  示されたログイン プリンシパルが一致すれば true
     */
    public boolean is_admin_user() throws DSException {
        // Compares against the domain principal returned for argument 2 by the underlying session,
        // so the result depends on the domain and not on a fixed handle.
        return loginPrincipal.getHandle().equals(
            session.getDSSession().getDomainPrincipal(2));
    }

    /**
     * ユーザーが admin ユーザーであるかどうかを判定.
     * @return  示されたログイン プリンシパルが admin ユーザーであれば true
     */
    public boolean is_base_admin_user() throws DSException {
        // Unlike is_admin_user, this compares against the fixed DSUser.admin_handle constant.
        return loginPrincipal.getHandle().equals(DSUser.admin_handle);
    }

    /**
     * 示された管理者権限が、現在のログイン プリンシパルの持つ管理者権限に含まれているかを判定.
     * argsMap を介して渡された admin type と現在の principal の管理権限を比較.
     * <ul>
     * <li>※補足：
     * <li>A. argsMap に何も入っていなければ authorization はチェックされない
     * <li>B. args には、"account_admin", "content_admin", "site_admin", "any_admin" を
     * 含めることができる
     * <li>C. 以上の A 及び B いずれかの理由で、args はチェックの対象とされない場合、
     * is_admin の結果は、常に false が返される
     * </ul>
     * @return      示された管理タイプに一致する権限を所有していれば true
     */
    public boolean is_admin(Map argsmap) throws DSException {
        // Only the presence of each key matters; values are never read. For example,
        // {"account_admin":"x","site_admin":"y"} gives admin = 4|0x20|1|8 = 0x2d (45).
        String account  = (String) argsmap.get("account_admin");
        String content  = (String) argsmap.get("content_admin");
        String site     = (String) argsmap.get("site_admin");
        String any      = (String) argsmap.get("any_admin");
        int admin = 0;

        // アカウント管理者ならば、アカウントの admin & domain admin
        if (account != null) {
            admin = admin | 4 | 0x20;
        }
        // コンテント管理者ならば、コンテントの admin & domain admin
        if (content != null) {
            admin = admin | 2 | 0x10;
        }
        // サイト管理者ならば、サイトの admin & domain admin
        if (site != null) {
            admin = admin | 1 | 8;
        }
        // もし any_admin が見つかれば、全 role をチェック
        if (any != null) {
            // 0x3f equals 63, the same mask that is_admin() and has_administrative_privilege use.
            admin = admin | 0x3f;
        }

        // An empty map, or one with none of the four keys, leaves admin at 0 and returns false
        // without asking the principal.
        if (admin > 0) {
            return loginPrincipal.isAdmin(admin);
        } else {
            return false;
        }
    }

    /**
     * いずれかの管理者権限を持つかどうかを判定.
     * @return  管理者権限を持っていれば true
     */
    public boolean has_administrative_privilege() throws DSException {
        return loginPrincipal.isAdmin(63);
    }

    /**
     * 示されたログインプリンシパルが
     * ユーザレベル権限を所持しているかどうかを判定.
     * @param args  任意の引数.<br>
     * Map の "level" key に、判定するユーザレベルを含む必要あり.
     * @return ユーザレベル判定の結果.
     * @throws DSException
     */
    public boolean is_user_level(Map args) throws DSException {
        // The value is passed through unchanged; a missing "level" key passes null.
        String userLevel = (String) args.get("level");
        return loginPrincipal.isUserLevel(userLevel);
    }

    /**
     * account アクセス、グループアクセス、レジストリアクセスのいずれも持たないことをチェック
     * @throws DSException, DSWebException
     */
    public void check_no_access() throws DSWebException, DSException {
        // The empty branch makes the method return normally as soon as one of the three checks
        // holds. The exception is thrown only when all three fail. Evaluation short-circuits, so
        // later checks are skipped once one succeeds.
        if (has_registry_access()
            || has_account_auth()
            || has_group_auth()) {

        } else {
            ConfigManager man = ConfigManager.getInstance();
            DSConfig config = man.getDSConfig();
            // The exception carries the registry access setting, even when the account and group
            // settings were the ones that also failed.
            String registryAccess = config.registry_access(session.getDSSession());

            throw new DSWebAccessPolicyException(registryAccess);
        }
    }

    /**
     * 現在のユーザーがレジストリアクセス権限を持つか判定.
     */
    public boolean has_registry_access() throws DSWebException, DSException {
        ConfigManager man = ConfigManager.getInstance();
        DSConfig config = man.getDSConfig();
        String registryAccess = config.registry_access(session.getDSSession());

        // Matching is exact and case-sensitive. Any other value yields false here, whereas
        // checkRegistryAccess throws for it.
        if (registryAccess.equals("guest")) {
            return true;
        } else if (registryAccess.equals("user")) {
            return loginPrincipal.isRegisteredUser();
        } else if (registryAccess.equals("admin")) {
            return loginPrincipal.isAdmin(63);
        } else {
            return false;
        }
    }

    /**
     * 現在のユーザーがアカウントアクセス権限を持つか判定.
     */
    public boolean has_account_auth() throws DSWebException, DSException {
        ConfigManager man = ConfigManager.getInstance();
        DSConfig config = man.getDSConfig();
        String accountAccess = config.account_authority(session.getDSSession());

        if (accountAccess.equals("guest")) {
            return true;
        } else if (accountAccess.equals("user")) {
            return this.loginPrincipal.isRegisteredUser();
        } else if (accountAccess.equals("admin")) {
            // The admin case uses 4 | 0x20, the bits is_admin(Map) assigns to account admins.
            // has_group_auth uses the same mask.
            return loginPrincipal.isAdmin(4 | 0x20);
        } else {
            return false;
        }
    }

    /**
     * 現在のユーザーがグループアクセス権限を持つか判定.
     */
    public boolean has_group_auth() throws DSWebException, DSException {
        ConfigManager man = ConfigManager.getInstance();
        DSConfig config = man.getDSConfig();
        String groupAccess = config.group_authority(session.getDSSession());

        if (groupAccess.equals("guest")) {
            return true;
        } else if (groupAccess.equals("user")) {
            return this.loginPrincipal.isRegisteredUser();
        } else if (groupAccess.equals("admin")) {
            // Same mask as has_account_auth, so group authority at "admin" level is decided by the
            // account-admin bits.
            return loginPrincipal.isAdmin(4 | 0x20);
        } else {
            return false;
        }
    }

    /**
     * オブジェクトの表記を生成する
     * @return オブジェクトの表記
     */
    public String toExternalForm() {
        // Fixed text, independent of the principal or the session.
        return "[Directory object]";
    }

    /**
     * レジストリアクセス権限をチェックする.
     * 権限がなければ DSWebAccessPolicyException を投げる.
     * @return boolean
     */
    public boolean checkRegistryAccess() throws DSWebException, DSException {
        // Never returns false: it either returns true or throws. A DSException from the config or
        // principal calls is rethrown wrapped in DSWebSystemException.
        try {
            ConfigManager man = ConfigManager.getInstance();
            DSConfig config = man.getDSConfig();
            String registryAccess = config.registry_access(session.getDSSession());

            // TODO: valid_value を assert する
            if (!registryAccess.equals("guest") &&
                !registryAccess.equals("user") &&
                !registryAccess.equals("admin")) {
                // Any value other than the three known levels is treated as a configuration error
                // rather than as a denial.
                throw new DSWebSystemException("Invalid Registry Access value = "
                                                + registryAccess);
            } else if (registryAccess.equals("guest")) {
                return true;
            } else if (registryAccess.equals("user")) {
                if (loginPrincipal.isRegisteredUser()) {
                    return true;
                } else {
                    throw new DSWebAccessPolicyException(registryAccess);
                }
            } else if (registryAccess.equals("admin")) {
                if (this.loginPrincipal.isAdmin(63)) {
                    return true;
                } else {
                    throw new DSWebAccessPolicyException(registryAccess);
                }
            }
            return true;
        } catch (DSException ex) {
            throw new DSWebSystemException(ex.getMessage(), ex);
        }
    }

    // handle ごとの権限のキャッシュ
    private Map permissionCache = new HashMap();

    /**
     * 指定された handle のオブジェクトに対して、
     * 指定された操作権限があるかどうかをチェックする.
     * 権限はhandle ごとにキャッシュされる.
     *
     * @param args
     * <dl>
     * <dt>handle (String form)
     * <dd>チェック対象の handle。指定がなければログインプリンシパルの handle
     * <dt>operation ("acl", "manage", "manager", etc.)
     * <dd>チェックする権限の文字列
     * </dl>
     * @return 操作権限を持っている場合は 1、持っていない場合は 0
     */
    public int validate_user(Map args) throws DSException {
        // "handle" is optional. "operation" is read with equals below, so it must be present.
        String handleString = (String) args.get("handle");
        String commandString = (String) args.get("operation");
        DSHandle handle = null;

        // A missing or empty handle falls back to the principal's own handle, so the principal's
        // own object is checked.
        if (handleString != null && handleString.length() != 0) {
            handle = new DSHandle(handleString);
        } else {
            handle = loginPrincipal.getHandle();
        }

        // 操作に対応する権限ビット
        int command = 0;
        // Each operation maps to exactly one bit; "acl", "manage" and "manager" all share bit 1.
        // An unknown operation throws before any lookup, so it never touches the cache.
        if (commandString.equals("acl")) {
            command = 1;
        } else if (commandString.equals("write_content")) {
            command = 16;
        } else if (commandString.equals("write_properties")) {
            command = 2;
        } else if (commandString.equals("read_history")) {
            command = 64;
        } else if (commandString.equals("read_content")) {
            command = 32;
        } else if (commandString.equals("read_properties")) {
            command = 4;
        } else if (commandString.equals("manage")) {
            command = 1;
        } else if (commandString.equals("manager")) {
            command = 1;
        } else {
            throw new IllegalArgumentException(
                    "validate_user got this bad argument: " + commandString);
        }

        // The cache stores the object's whole permission word, so one fetch serves every operation
        // for that handle. Entries stay until remove_from_cache and are per instance.
        Integer permissions = (Integer) permissionCache.get(handle);

        if (permissions == null) {
            // Only getPermissions is read from the fetched object.
            DSObject theObject = session.getDSObject(handle, new DSSelectSet());
            permissions = new Integer(theObject.getPermissions());
            permissionCache.put(handle, permissions);
        }

        // Returns 1 only if every bit of command is set. For example, permissions 0x25 (1|4|32)
        // with "read_content" (32) gives 32 == 32, so 1; with "write_content" (16) it gives 0, so
        // 0.
        return ((permissions.intValue() & command) == command) ? 1 : 0;
    }

    /**
     * キャッシュされた権限を除去する.
     * @param args "handle" key のハンドルを除去する
     */
    public void remove_from_cache(Map args) throws Exception {
        // Resolves the handle the same way validate_user does, so the same arguments remove the
        // same key. With no handle, the principal's own entry is removed.
        String handleString = (String) args.get("handle");
        DSHandle handle     = null;

        if (handleString != null && handleString.length() != 0) {
            handle = new DSHandle(handleString);
        } else {
            handle = loginPrincipal.getHandle();
        }

        if (permissionCache != null) {
            permissionCache.remove(handle);
        }
    }

}
