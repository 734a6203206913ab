package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
 * This class has functionality to help in creating links.  DSObjects
 * can have source or destination links with other objects.
 * <p>Two kinds of info are stored: the "entries" and the "pool".  The
 * "entries" are those objects which already have a link of the correct
 * type.  The "pool" is other objects that have the possibility of
 * getting the link.  Both entries and pool can change dynamically.
 * <p>To set up the DataSet, call a constructor with parameters.
 * To manipulate the data, call one or more methods, adding or
 * removing by the object's handle.  Every change to entries or
 * pool updates both entries and possibles so that they are always in
 * synch.
 */
public class LinkDataSet extends CandidateDataSet {

	private static final String[]
		sourceLinks = { "containment", "bulletin", "event" };		// 通常のリンクタイプの配列を表現します。. use

	private static final String[]
		SEARCH_PROPS = { "title" };									// 検索プロパティ。. use
	private static final String[]
		SEARCH_MEMBERS_PROPS = { "title", "username" };				// 検索プロパティ(メンバー用)。. use

	private static final String LINK_DATA_KEY = "link_data";		// リンク用オブジェクトを表現します。. use

	public static final int
		SOURCE = 0,													// ソースに対する配列の連番を表現します。. use
		DESTINATION = 1;											// ディスティネーションに対する配列の連番を表現します。. use

	private String linkType;										// リンクタイプを表す文字列を表現します。. use
	private int direction;											// リンクの方向を表現します。. use
	private List entries;											// 現在リンクされているオブジェクトのハンドルのリストです。
	private DSHandle handle;

	String[] sourceClassNames = null;								// ソースのクラス名の配列を表現します。. use
	String[] destinationClassNames = null;							// 送信先のクラス名の配列を表現します。. use

	/** 
	 * create a key to store this DataSet in the session from the given handle 
	 * and linkType
	 *
	 * @param handle DSHandle of the linked object
	 * @param linkType link type of the data set
	 */
	public static String createKey(DSHandle handle, String linkType) {	// キーを作成します。. use
		// The key joins prefix, link type and handle text, so each object and link type gets its
		// own session slot.
		return LINK_DATA_KEY + linkType + handle.toString();
	}

	public LinkDataSet(DSObject dsobject, String linkType)
												throws DSException, DSWebException {		// 変数の初期化、外部オブジェクトの整理、チェックを行います。. use
		if (dsobject == null || linkType == null) throw new NullPointerException();

		this.linkType = linkType;										// リンクタイプをセットします。. use
		String[] containLinkTypes = null;
		try {
			containLinkTypes = dsobject.getSession().getContainerLinkTypes();
		} catch(Exception e) {
			// If the session cannot report container link types, the fixed list is used; it lacks
			// "workspace" unlike the chooser's list.
			containLinkTypes = sourceLinks;
		}
		// Unlike the chooser, the whole link type string is compared, so a comma list always
		// counts as a destination link.
		if (Arrays.asList(containLinkTypes).contains(linkType)) {		// linkTypeが通常のリンクタイプに含まれているかチェックします。. use
			direction = SOURCE;
		} else {
			direction = DESTINATION;
		}
		entries = new ArrayList();										// ArrayList()オブジェクトの生成

		handle = dsobject.getHandle();									// dsobjectからハンドルを取得します。. use
		// Class names must be set before the possibles are built, since getPossibleClasses returns
		// them.
		initClassNames(dsobject.getSession());							// initializeクラス名を取得します。. use
		// Entries must be read before the default possibles so getExcludeSet can leave current
		// links out of the pool.
		initEntries(dsobject);											// リストを初期化します。. use
		initDefaultPossibles(dsobject.getSession());					// 候補のリストを初期化します。. use
	}

	/** 
	 * Collect the handles of the objects currently linked to the object,
	 * depending on the direction.
	 *
	 * @param dsobject    リンク元のdsobjectを表現します。
	 */
	private void initEntries(DSObject dsobject)
							throws DSException {
		if (dsobject == null) return;

		DSObjectIterator objIter = null;
		if (direction == SOURCE) {										// ソースリンクを取得します。. use
			objIter = dsobject.getSources(linkType, false, new DSSelectSet());
		} else {														// 送信先のリンクを取得します。. use
			objIter = dsobject.getDestinations(
				   linkType,
				   1,
				   new DSSelectSet());
		}
		// リンクが存在します。. use
		if (objIter != null) {											// 全オブジェクトを取得し、ハンドルを抽出し、リストを作成します。. use
			while (objIter.hasNext()) {
				DSObject obj = objIter.nextObject();
				entries.add(obj.getHandle());
			}
			objIter.close();

		}
	}

	/** 
	 * Get a set of handles that we don't want to be in the set to choose
	 * from - for example, the current entries and ourselves.
	 */
	@Override
	protected Set getExcludeSet(DSSession globalSession) throws DSException {			// ExcludeSetは、除外リストを選択します。. use
		// The pool never offers something already linked.
		HashSet excludes = new HashSet(entries);


		String[] containLinkTypes = null;
		try {
			containLinkTypes = globalSession.getContainerLinkTypes();
		} catch(Exception e) {
			containLinkTypes = sourceLinks;
		}

		// For container link types the object cannot become its own parent.
		if (Arrays.asList(containLinkTypes).contains(linkType)) {
			excludes.add(handle);
		}

		if (linkType.equals("membership")) {					// If we're membership... use
			excludes.add(handle);								// we don't want to be
			// Membership also excludes domain principals 1003 and 1 along with the object itself.
			excludes.add(globalSession.getDomainPrincipal(1003));
			excludes.add(globalSession.getDomainPrincipal(1));
		}																// end... use
		return excludes;
	}

	/** 
	 * Get a list of possible class names, for use in looking up the
	 * possibles.  Depends on the direction.
	 */
	@Override
	protected String[] getPossibleClasses() {					// 可能性のあるクラスを取得します。. use
		if (direction == SOURCE) {								// ソースに対する情報を返します。. use
			return sourceClassNames;
		} else {												// 送信先に対する情報を返します。. use
			return destinationClassNames;
		}
	}

	/** 
	 * Return one or more properties to be searched for regex.
	 * Return just 'title' for containment. Also users for membership.
	 */
	@Override
	protected String[] getSearchProperties() {									// 検索プロパティを取得します。. use
		if (linkType.equals("membership")) {									// メンバーシップのみユーザーを追加します。. use
			return SEARCH_MEMBERS_PROPS;
		} else {
			return SEARCH_PROPS;
		}
	}

	/** 
	 * Determine if the possibles should be checked for writability.
	 * Only done for source links.
	 */
	@Override
	protected boolean doCheckWritable() {
		return direction == SOURCE;
	}

	/** 
	 * A user has selected a new entry dynamically.
	 *
	 * @param handle    the handle for this entry
	 */
	public void addEntry(DSHandle handle) {										// 画面からリストに何かハンドルが追加されたときに行います。. use
		// Duplicates are not stored; the handle then leaves the pool so entries and pool stay
		// disjoint.
		synchronized (entries) {
			if (!entries.contains(handle))
				entries.add(handle);
		}
		removePossible(handle);
	}

	/** 
	 * A user has selected an entry to be removed dynamically.
	 *
	 * @param handle    the handle for this entry
	 */
	public void removeEntry(DSHandle handle) {									// 画面からリストにある何かハンドルが削除されたときに行います。
		synchronized (entries) {
			if (entries.contains(handle))
				entries.remove(handle);
		}
		// A removed entry goes back into the pool even if it was not in entries.
		addPossible(handle);
	}

	/** 
	 * Return all the handles currently used for entries.
	 *
	 * @return all the handles for the entries
	 */
	public DSHandle[] getEntries() {											// ハンドルを取得します。. use
		return (DSHandle[])
			   (entries.toArray(new DSHandle[entries.size()]));
	}

	/**
	 * Clean up any unnecessary memory in use.  Should be
	 * called whenever we are finished using it.
	 */
	@Override
	public void cleanup() {														// すべてのオブジェクトをクリーンに初期化します。
		super.cleanup();
		entries.clear();
		// After cleanup the set cannot be used again; entries is null and later calls would throw.
		entries = null;
		linkType = null;
	}

	/** 
	 * Get the class names from the session object, for use with
	 * link validation.
	 */
	private void initClassNames(DSSession session) throws DSException {			// クラス名を取得します。. use
		ArrayList sourceNames = new ArrayList();
		ArrayList destinationNames = new ArrayList();
		DSClass [] classes = session.getDSClasses();							// クラスを取得します。. use
		for (int i = 0; i < classes.length; i++) {								// 配列のサイズ分ループを回します。. use
			String [] classSourceLinkNames = classes[i].getSourceLinkTypes();	// ソースリンクを取得します。. use
			if (classSourceLinkNames != null) {
				for (int j = 0; j < classSourceLinkNames.length; j++) {
					// A class is listed once for each time the link type appears in its link
					// names; the list keeps duplicates.
					if (classSourceLinkNames[j].equals(linkType)) {
						sourceNames.add(classes[i].getName());							// linkType名が一致したら、sourceNamesにクラス名を追加します。. use
					}
				}
			}
			String [] classDestinationLinkNames = classes[i].getDestinationLinkTypes();
			if (classDestinationLinkNames != null) {
				for (int j = 0; j < classDestinationLinkNames.length; j++) {
					if (classDestinationLinkNames[j].equals(linkType)) {
						destinationNames.add(classes[i].getName());						// linkType名が一致したら、destinationNamesにクラス名を追加します。. use
					}
				}
			}
		}
		sourceClassNames = (String[]) sourceNames.toArray(new String[sourceNames.size()]);						// sourceNamesに対しreturnでクラス名のリストをセットします。. use
		destinationClassNames = (String[]) destinationNames.toArray(new String[destinationNames.size()]);		// destinationNamesに対しreturnでクラス名のリストをセットします。. use
	}
}
