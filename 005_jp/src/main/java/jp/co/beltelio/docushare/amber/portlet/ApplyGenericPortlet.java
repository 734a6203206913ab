/*
 * Handles a portlet form submission. run checks request parameters in a fixed order and acts only
 * on the first one present. Depending on which it finds, it saves changed preferences, moves a
 * paging offset, stores a view setting, or redirects to an add or properties page. View state such
 * as offset, sort and view lives in VDFSession values whose names are prefixed with
 * getPortletName(). Saved preferences go through a PortletPreferences built on first use and are
 * written back into the login user's layoutDefaults. run must set request before any preference
 * access, because initPreferences reads it.
 */
package jp.co.beltelio.docushare.amber.portlet;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.object.DSUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.command.WebCommand;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.portlet.impl.PortletPreferencesImpl;

/**
 * Subclasses supply only getPortletName. One instance holds request, user and the preference cache
 * across the calls made from run.
 */
public abstract class ApplyGenericPortlet implements WebCommand {

    protected WebRequest request;
    protected DSUser user;
    protected java.util.Map parameterMap = new java.util.HashMap();

    /**
     * リクエストパラメータに応じてポートレットの設定・ページング・表示状態を更新する。
     */
    public void run(WebRequest request) throws DSWebException, DSException, ServletException {
        // requestオブジェクトを格納
        // 以下のinitPreferenceメソッドで使用するため
        this.request = request;

        // オブジェクトのハンドルを取得
        DSHandle handle = request.getHandle();
        // ログインユーザを取得 (編集可能)
        user = request.getLoginPrincipal();

        // 表示・非表示処理
        // PC版
        if (request.getParameter("applyPrefs") != null) {
            // Look for settings that changes
            Map params = request.getParameterMap();
            // Each changed field arrives as a pair of parameters: "X_orig" holds the value that
            // was shown and "X" holds the submitted one. Only pairs whose first values differ are
            // saved.
            Set set = params.keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key.endsWith("_orig")) {
                    String[] orig = (String[]) params.get(key);

                    // Get the original key
                    int pos = key.lastIndexOf("_orig");
                    // The key is known to end with "_orig", so lastIndexOf strips just that
                    // suffix: "pageSize_orig" gives "pageSize".
                    String updateKey = key.substring(0, pos);
                    String[] update = (String[]) params.get(updateKey);

                    // A missing "X" parameter skips the pair. Only the first element of each value
                    // array is compared and saved.
                    if (update != null && !orig[0].equals(update[0])) {
                        String newValue = update[0];
                        // pageSize is forced to a positive integer: "abc" or "0" becomes "1",
                        // while "15" stays "15". Other fields are saved as submitted.
                        if (updateKey.equalsIgnoreCase("pageSize")) {
                            // Validate
                            int size = 1;
                            try {
                                size = Integer.valueOf(newValue).intValue();
                            } catch (Exception e) {
                                size = 1;
                            }
                            if (size <= 0) {
                                size = 1;
                            }
                            newValue = Integer.toString(size);
                        }
                        // Each changed field calls updateXml on its own, so several changes in one
                        // submission mean several user saves.
                        updateXml(updateKey, newValue);
                    }
                }
            }
        }
        // 次ページボタンに対する処理
        else if (request.getParameter("next") != null) {
            // -1 is the marker for "no page_size stored in the session". In that case the size
            // comes from the saved preferences.
            int offset = getIntParameter(request, "offset", "0");
            int total = getIntParameter(request, "total", "0");
            int size = getIntParameter(request, "page_size", "-1");
            Integer pageSize = null;
            if (size == -1) {
                if (pref == null) {
                    initPreferences();
                }
                // When the preferences hold no pageSize, this falls back to pagingIncrement, which
                // initPreferences has just loaded.
                pageSize = getIntegerField("pageSize", pagingIncrement);
            } else {
                pageSize = new Integer(size);
            }

            int next = offset + pageSize.intValue();
            // The offset advances only while another page exists. With offset 40, size 20 and
            // total 55, next is 60; that is not below 55, so offset stays 40. With the default
            // total of 0, offset never moves.
            if (next >= total) {
                next = offset;
            }
            putParameter(request, "offset", Integer.toString(next));
        }
        // 前ページボタンに対する処理
        else if (request.getParameter("prev") != null) {
            int offset = getIntParameter(request, "offset", "0");
            int size = getIntParameter(request, "page_size", "-1");
            Integer pageSize = null;
            if (size == -1) {
                if (pref == null) {
                    initPreferences();
                }
                pageSize = getIntegerField("pageSize", pagingIncrement);
            } else {
                pageSize = new Integer(size);
            }
            // Steps back one page and clamps at the start: offset 10 with size 20 gives -10, which
            // is stored as 0.
            int prev = offset - pageSize.intValue();
            if (prev < 0) {
                prev = 0;
            }
            putParameter(request, "offset", Integer.toString(prev));
        }
        // セレクトボックス指定ページジャンプ時の処理
        else if (request.getParameter("goRangeButton") != null) {
            // The chosen range value is stored as the offset as given. getIntParameter later
            // parses it with Integer.valueOf.
            putParameter(request, "offset", request.getParameter("pageRange"));
        }
        // Add legal_typesパラメータの処理
        else if (request.getParameter("goLegalTypes") != null) {
            putParameter(request, "legal_types", request.getParameter("legalTypes"));
        }
        // Add sort orderパラメータの処理
        else if (request.getParameter("sortOrder") != null) {
            putParameter(request, "sort", request.getParameter("sortOrder"));
        }
        // For list vs. thumbnail view
        else if (request.getParameter("view") != null) {
            putParameter(request, "view", request.getParameter("view"));
        }
        // PC版 <Add>ボタンの処理
        else if (request.getParameter("go_add") != null) {
            // Adding ends processing here, because addObject either redirects or throws.
            addObject(request, handle);
            return;
        }
        // (Follow to) Contents/Properties Pageのメニューボタン
        else if (request.getParameter("goEditMenu") != null) {
            // "Properties" redirects to the Services command for this object, and "Preferences"
            // only sets the edit_pref session value. Any other menu value does nothing.
            if (request.getParameter("editMenu").equalsIgnoreCase("Properties")) { // Edit Properties
                request.redirectTo("Services", handle.toExternalForm());
                return;
            } else if (request.getParameter("editMenu").equalsIgnoreCase("Preferences")) { // Edit Preference
                putParameter(request, "edit_pref", "Preferences");
            }
        }
        // PC版 最小化ボタン
        else if ((request.getParameter("hidePortlet") != null) || (request.getParameter("hidePortlet.x") != null)
                || (request.getParameter("hidePortlet2") != null) || (request.getParameter("hidePortlet2.x") != null)) {
            // Both buttons, in plain and ".x" form as sent by image inputs, store hidePortlet
            // "true" in the saved preferences, so the minimized state lasts for the user.
            updateXml("hidePortlet", "true");
            return;
        }
        // PC版 最小化解除ボタン
        else if ((request.getParameter("showPortlet") != null) || (request.getParameter("showPortlet.x") != null)
                || (request.getParameter("showPortlet2") != null) || (request.getParameter("showPortlet2.x") != null)) {
            updateXml("hidePortlet", "false");
            return;
        }
    }

    /**
     * ポートレット名の取得処理
     * PortletPreferences が使用するxml情報の<application>要素、およびセッションパラメータ名の接頭辞として使用する。
     *
     * @return ポートレット名
     */
    protected abstract String getPortletName();

    /**
     * Object types that have their own Add command. For these the command name is "Add" followed
     * by the type name, instead of the generic form.
     */
    private static String[] gotThese = { "BulletinBoard", "Calendar", "Event", "Group", "SavedQuery", "URL", "User" };

    /**
     * Builds the add URL from the command base and the "add_type" parameter, then redirects to it.
     * With handle h: "Interact" goes to AddInteract/h, a type the session reports as Workspace
     * goes to the CreateWorkspace application form, "URL" goes to AddURL/h/URL, and any other type
     * such as "Document" goes to Add/h/Document/Add. The value "None" throws DSWebSystemException
     * with the localized "info.detail.choose_besides_add" message.
     */
    private void addObject(WebRequest request, DSHandle handle) throws DSWebException, DSException {
        // Add先URLの作成
        StringBuffer target = new StringBuffer(request.getCommandBase());

        // オブジェクトタイプ
        String add_type = request.getParameter("add_type");

        // Add対象未選択エラー
        if (add_type.equals("None")) {
            // ConfigManagerからConfigオブジェクトを取得
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            // Locale Objectを取得
            java.util.Locale userLocale = request.getLocale();
            // エラーメッセージ
            String msg = config.getMessage("info.detail.choose_besides_add", userLocale);
            throw new DSWebSystemException(msg);
        }
        // Interactの追加
        else if (add_type != null && add_type.equals("Interact")) {
            target.append("AddInteract");
            target.append("/");
            target.append(handle.toString());
            request.sendRedirect(target.toString());
            return;
        }
        // Add Workspace
        else if (add_type != null && request.getDSSession().isTypeOf(add_type, "Workspace")) {
            target.append("ApplicationForm/com.cymelia.docushare.amber.appl.createws.CreateWorkspace");
            target.append("/");
            target.append(handle.toString());
            request.sendRedirect(target.toString());
            return;
        }

        target.append("Add");

        // gotThese のオブジェクトタイプに対してはクラス名が異なるAddコマンドが存在する
        boolean useGeneric = true;
        for (int i = 0; i < gotThese.length; i++) {
            if (!add_type.equals(gotThese[i])) {
                continue;
            }
            // jspから指定するコマンド(前suffix)
            target.append(add_type);
            // 処理対象独自のクラスの場合は、汎用クラスではない
            useGeneric = false;
            // Without a handle the target is just "Add" plus the type name, with no path segments.
            if (handle != null) {
                target.append("/");
                target.append(handle.toString());
                // jspから指定するコマンド(後suffix)
                target.append("/");
                target.append(add_type);
            }
            break;
        }

        // should we delegate to generic add?(それ以外の場合は、
        // 汎用のコマンドクラスを実行させるよう、パスを書き換える。
        if (useGeneric && handle != null) {
            target.append("/");
            target.append(handle.toString());

            target.append("/");
            target.append(add_type);

            target.append("/Add");
        }

        // Add先URLへリダイレクト
        request.sendRedirect(target.toString());
    }

    /**
     * VDFSession から 指定したパラメータを取得し、その value をintとして返す。
     *
     * @param request portlet request
     * @param name    パラメータ名
     * @param def     デフォルト値
     * @return パラメータに設定されている値
     */
    protected int getIntParameter(WebRequest request, String name, String def) {
        // ポートレットの名前を取得
        String portletName = getPortletName();
        // Get the paramter.
        // Map を使用することで実際のパラメータ名は、"ポートレット名+ name"
        Map map = new HashMap();
        // The session key is the portlet name followed by name: portlet "News" with "offset" gives
        // "Newsoffset". The def value travels with the key to get_value.
        map.put("parameter", portletName + name);
        map.put("default", def);

        String value = null;
        // Any failure reading the session is swallowed and leaves value null, in which case the
        // method returns 0 rather than def.
        try {
            // セッションクッキーを使用してパラメータ値を取得
            value = request.getVDFSession().get_value(map);
        } catch (Exception e) {
            // Let's just ignore.
        }

        int offset = 0;
        if (value != null) {
            // Integerオブジェクトにして、int値を取得
            Integer num = Integer.valueOf(value);
            offset = num.intValue();
        }
        return offset;
    }

    /**
     * VDFSession から 指定したパラメータを取得して返す。
     *
     * @param request portlet request
     * @param name    パラメータ名
     * @param def     デフォルト値
     * @return パラメータに設定されている値
     */
    protected String getParameter(WebRequest request, String name, String def) {
        // ポートレットの名前を取得
        String portletName = getPortletName();
        // Get the paramter.
        // Map を使用することで実際のパラメータ名は、"ポートレット名+ name"
        Map map = new HashMap();
        map.put("parameter", portletName + name);
        map.put("default", def);

        // セッションクッキーを使用してパラメータ値を取得
        String value = null;
        // Failures are swallowed, so a null result can mean either a read failure or whatever
        // get_value returned.
        try {
            value = request.getVDFSession().get_value(map);
        } catch (Exception e) {
            // Let's just ignore.
        }
        return value;
    }

    /**
     * VDFSession にパラメータを設定する。
     *
     * @param request portlet request
     * @param name    パラメータ名
     * @param value   パラメータ値
     */
    protected void putParameter(WebRequest request, String name, String value) {
        // ポートレットの名前を取得
        String portletName = getPortletName();
        // セッションクッキーのパラメータ追加
        try {
            // 先頭に ポートレット名を付けたもの がパラメータ名
            request.getVDFSession().set_value(portletName + name, value);
        } catch (Exception e) {
            // Let's just ignore.
        }
    }

    /**
     * Built on first use by initPreferences from the portlet name and the login user. getField,
     * getIntegerField, updateXml and the paging branches of run all check it and build it while it
     * is null.
     */
    private PortletPreferences pref = null;
    /**
     * This value is used until initPreferences replaces it with the user's "pagingIncrement". The
     * run method loads the preferences before it reads this value.
     */
    private Integer pagingIncrement = new Integer(20);

    /**
     * PortletPreferencesの初期化処理。
     * this.requestの設定を行っておくこと。
     *
     * @throws DSWebException DSWebException
     * @throws DSException    DSException
     */
    private void initPreferences() throws DSWebException, DSException {
        // 編集可能なユーザオブジェクトを取得
        user = request.getLoginPrincipal();

        // ポートレットの名前を取得
        String portletName = getPortletName();

        // デフォルトのページングのための1ページあたりの表示項目数を取得
        Integer paging = (Integer) user.get("pagingIncrement");
        // A user without a "pagingIncrement" value keeps the default of 20.
        if (paging != null) {
            pagingIncrement = paging;
        }
        // PortletPreferencesの単体クラスを指定
        pref = new PortletPreferencesImpl(portletName, user);
    }

    /**
     * 指定したフィールドの値(xml形式)を取得する。　ない場合dfault値を返す。
     *
     * @param field        フィールド名
     * @param defaultValue デフォルト値
     * @return フィールド値
     * @throws DSWebException DSWebException
     * @throws DSException    DSException
     */
    protected String getField(String field, String defaultValue) throws DSWebException, DSException {
        if (pref == null) {
            // 初期化処理
            initPreferences();
        }

        // フィールドを指定して値を取得

        String value = pref.getPref(field);
        // A field absent from the preferences yields defaultValue.
        return (value == null) ? defaultValue : value;
    }

    /**
     * 指定したフィールドの値(Integer形式)を取得する。　ない場合dfault値を返す。
     *
     * @param field        フィールド名
     * @param defaultValue デフォルト値
     * @return フィールド値
     * @throws DSWebException DSWebException
     * @throws DSException    DSException
     */
    protected Integer getIntegerField(String field, Integer defaultValue) throws DSWebException, DSException {
        if (pref == null) {
            // 初期化処理
            initPreferences();
        }

        // フィールドを指定して値を取得
        Integer value = pref.getIntegerPref(field);
        // Same rule as getField: a missing or null Integer preference yields defaultValue.
        return (value == null) ? defaultValue : value;
    }

    /**
     * PortletPreferencesのフィールド設定+ユーザプロファイルlayoutDefaultsの変更 <br>
     * <p>引数
     * <li>変更対象フィールド名(フィールド要素を表す。つまり、タグに囲われた文字列)
     * <li>その値
     *
     * @param field フィールド名
     * @param value フィールド値
     * @throws DSWebException DSWebException
     * @throws DSException    DSException
     */
    protected void updateXml(String field, String value) throws DSWebException, DSException {
        String preferences = null;

        if (pref == null) {
            // 初期化処理
            initPreferences();
        }

        // フィールド更新
        pref.setContent(field, value);

        // If serializing fails, a minimal document holding only this portlet's pageSize of 5 is
        // used instead. That document then replaces the user's whole layoutDefaults.
        try {
            // ドキュメントの文字列形式を取得
            preferences = pref.toExternalForm();
        } catch (Exception e) {
            // Let's set some default.
            String portletName = getPortletName();
            preferences = "<?xml version='1.0' encoding='UTF-8'?>"
                    + "<preferenceses><preferences application='" + portletName
                    + "'><pageSize>5</pageSize></preferences></preferenceses>";
        }

        // ユーザのlayoutDefaultsフィールドを更新
        user.set("layoutDefaults", preferences);
        // DB更新
        user.save();
    }

}
