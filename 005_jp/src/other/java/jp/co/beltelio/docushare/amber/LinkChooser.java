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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 
 * This class has functionality to help in creating links.  DSObjects
 * can have source or destination links with other objects.
 */
public class LinkChooser extends Chooser {

	private static final String[]
		sourceLinks = { "containment", "workspace", "bulletin", "event" };		// 通常のリンクタイプの配列を表現します。. use
	private static final String[]
	   POSSIBLE_CLASSES = new String[] { "User" , "Group" };					// 登録することができるオブジェクトを表現します。. use

	private static final String LINK_DATA_KEY = "link_data_chooser";		// リンク用オブジェクトを表現します。. use

	public static final int
		SOURCE = 0,															// ソースに対する配列の連番を表現します。. use
		DESTINATION = 1;													// ディスティネーションに対する配列の連番を表現します。. use

	private String[] linkType;												// リンクタイプを表す文字列のセットを表現します。. use
	private List linkTypeList = null;										// リンクタイプを表す任意のセットを表現します。. use
	private int direction;													// リンクの方向を表現します。. use
	private boolean multipleChooser = false;								// マルチ選択の有効・無効を表現します。. use
	private List multiMoveList = null;										// 複数のオブジェクトがマルチで移動する場合のリストを表現します。. use
	private String chosenSpace = null;										// 選択されたスペースを表す文字列を表現します。. use

	String[] sourceClassNames = null;										// ソースのクラス名の配列を表現します。. use
	String[] destinationClassNames = null;									// 送信先のクラス名の配列を表現します。. use

	/** 
	 * create a key to store this chooser in the session
	 */
	public static String createKey() {											// キーを作成します。. use
		return LINK_DATA_KEY;
	}

	public LinkChooser(DSObject dsobject, String linkType, boolean inAdd, String sortByType)
												throws DSException, DSWebException {		// 変数の初期化、外部オブジェクトの整理、チェックを行います。. use
		if (dsobject == null || linkType == null) throw new NullPointerException();

		init(dsobject.getSession(), linkType, inAdd, sortByType);				// 初期化します。. use
		initEntries(dsobject);													// エントリを初期化します。. use
		setSpace(dsobject.getSpace());
		initAllPossibles(dsobject.getSession(), inAdd, "Title");				// 候補のリストを初期化します。. use
	}
	
	public LinkChooser(DSObject dsobject, String linkType, boolean inAdd, String sortByType, List multiMoveList)
		throws DSException, DSWebException {
			if (dsobject == null || linkType == null)
			throw new NullPointerException();

			init(dsobject.getSession(), linkType, inAdd, sortByType); 
			this.multiMoveList = multiMoveList;
			// For a multi-move where the first moved object has no parent, no entries are
			// preselected; otherwise the given object itself becomes the single selected entry.
			if ("Multi".equals(sortByType)) {
				boolean orphans = listContainsOrphans(dsobject, multiMoveList);
				if (orphans) {
					initEntries(null);
				} else {
					initEntries(dsobject);
				}
			} else {
				initEntries(dsobject);
			}
			setSpace(dsobject.getSpace());
			// This call passes the object, not the session as the other constructors do, so the
			// base class gets the object for its exclude set.
			initAllPossibles(dsobject, inAdd, "Title");
	}
	
	public LinkChooser(DSSession s, String linkType, boolean inAdd, String sortByType)
		throws DSException, DSWebException {
			init(s, linkType, inAdd, sortByType);
			// Without an object there is nothing to preselect, so the current entries stay unset.
			initEntries(null);
			setSpace(s.getSpace());
			initAllPossibles(s, inAdd, "Title");
	}

	public LinkChooser(DSSession s, String linkType, boolean inAdd, String sortByType, List multiMoveList)
		throws DSException, DSWebException {
			init(s, linkType, inAdd, sortByType);
			this.multiMoveList = multiMoveList;
			initEntries(null);
			setSpace(s.getSpace());
			initAllPossibles(s, inAdd, "Title");
	}
	
	/** 
	 * Initialize as many variables as possible.
	 */
	private void init(DSSession s, String theLinkType, boolean inAdd, String sortByType)
						throws DSException, DSWebException {
		// Clears any state inherited from the base chooser before the fields are filled again.
		cleanup();

		// The link type may be a comma list such as "containment, bulletin"; blanks around commas
		// are dropped, and only the first element decides the direction below.
		this.linkType = theLinkType.split("\\s*,\\s*");
		linkTypeList = Arrays.asList(this.linkType);

		String[] containLinkTypes = null;
		try {
			// If the session cannot report its container link types, the fixed sourceLinks list is
			// used instead, so a failing call never stops construction.
			containLinkTypes = s.getContainerLinkTypes();
		} catch(Exception e) {
			containLinkTypes = sourceLinks;
		}
		// A first link type that is a container type makes this chooser work on sources (parents);
		// anything else is treated as a destination link such as membership.
		if (Arrays.asList(containLinkTypes).contains(this.linkType[SOURCE])) {
			direction = SOURCE;
		} else {
			direction = DESTINATION;
		}
		
		// マルチ選択が有効です。
		if ("Multi".equals(sortByType)) {
			setMultipleLocationChooser(true);
		}
	}
	
	private boolean listContainsOrphans(DSObject dsobject, List multiMoveList) throws DSException, DSWebException {
		boolean containsOrphan = false;
		DSSession session = dsobject.getSession();
		Iterator iter = multiMoveList.iterator();
		// only the first object of the list is checked for parents
		if (iter.hasNext()) {
			// Only the first handle is checked, so a list whose first element has parents counts
			// as having no orphans even if later ones do. An empty list gives false.
			DSHandle child = (DSHandle) iter.next();
			DSObject dso2 = session.makeEmptyObject(child);
			DSObjectIterator parents = dso2.getSources(linkType,
					false, DSSelectSet.NO_PROPERTIES);
			if (parents.size() == 0) {
				containsOrphan = true;
			}
		}
		return containsOrphan;
	}

	/** 
	 * Put the parents of the object (or, for a multiple chooser, the
	 * object itself) in the current entries as selected.
	 */
	private void initEntries(DSObject dsobject)
							throws DSException {
		// A null object leaves currentEntries null, so a later call with an object can still fill
		// them.
		if (dsobject == null)
			return;
		
		// Entries are built only once; a second call keeps the existing map.
		if (currentEntries == null) {
			currentEntries = new HashMap();

			// マルチ選択の場合
			if (isMultipleLocationChooser()) {
				PossibleEntry pe;
				if (dsobject != null) {
					pe = new PossibleEntry(dsobject.getHandle(),
						 saveEntryForSort(dsobject),
						 SELECTED, SELECTED, dsobject.getDSClass().getOriginalClassName());

					pe.setProps(dsobject);
					currentEntries.put(pe.handle, pe);
				}
				return;
			}

			DSObjectIterator parents = getParents(dsobject);
			if (parents != null) {
				while (parents.hasNext()) {
					DSObject obj = parents.nextObject();

					PossibleEntry pe = new PossibleEntry(obj.getHandle(),
						 saveEntryForSort(obj),
						 SELECTED, SELECTED, obj.getDSClass().getOriginalClassName());
					pe.setProps(obj);
					currentEntries.put(pe.handle, pe);
				}
				// The iterator is closed only when it was obtained, which is every path that
				// reaches here.
				parents.close();
			}
		}
	}

	/** 
	 * Get the children or parents depending on the direction.
	 *
	 * @param dsobject    object to get children or parents for
	 */
	private DSObjectIterator getParents(DSObject dsobject)
						throws DSException {
		DSObjectIterator parents = null;

		if (direction == SOURCE) {
			// Sources are read with only the title; destinations also fetch the user name fields
			// so users and groups can be displayed.
			parents = dsobject.getSources(linkType, false,
							new DSSelectSet("title"));
		} else {
			parents = dsobject.getDestinations(linkType, 1,
					new DSSelectSet(new String[] {"title", "first_name", "last_name", "username", "domain"}));
		}
		return parents;
	}

	/** 
	 * Find the current parents of the object and mark the corresponding
	 * possible entries as selected.  Entries that started as selected but
	 * are no longer parents are made possible again.
	 *
	 * @param theObject    the object whose parents are looked up
	 * @exception DSException
	 */
	public void updateParentsInSelectedList(DSObject theObject)
							throws DSException {
		// Handles of the current parents, used afterwards to find entries that have stopped being
		// parents.
		Set parts = new HashSet();

		DSObjectIterator sources = getParents(theObject);
		// record all of the new parents in the parts list
		if (sources != null) {
			while (sources.hasNext()) {
				DSObject obj = sources.nextObject();
				DSHandle h = obj.getHandle();
				parts.add(h);
				if (possibleEntries != null) {
					for (int i = 0; i < possibleEntries.length; i++) {
						// make it selected if it's not already
						if (possibleEntries[i].handle.equals(h)
								&& possibleEntries[i].initBoxLocation != SELECTED) {
							possibleEntries[i].boxLocation = SELECTED;
							possibleEntries[i].initBoxLocation = SELECTED;
							// A handle appears at most once in possibleEntries, so the search
							// stops at the first match.
							break;
						}
					}
				}
			}

			// unselect any entries that are no longer parents
			if (possibleEntries != null) {
				for (int i = 0; i < possibleEntries.length; i++) {
					// is something marked as selected,
					//	started as selected, but is not one
					//	of our parents?
					if (possibleEntries[i].boxLocation == SELECTED &&
							possibleEntries[i].initBoxLocation == SELECTED &&
							!parts.contains(possibleEntries[i].handle)) {
						possibleEntries[i].boxLocation = POSSIBLE;
						possibleEntries[i].initBoxLocation = POSSIBLE;
					}
				}
			}
		}
	}

	/** 
	 * Get a set of handles that we don't want to be in the set to choose
	 * from - for example, ourselves.
	 */
	@Override
	protected Set getExcludeSet(DSObject dsobject) throws DSException {
		
		Set excludes = new HashSet();
		DSHandle handle = null;

		if (dsobject != null) {
			handle = dsobject.getHandle();
		}

		// For membership the object itself and domain principal 1 are excluded; bulletin excludes
		// only the object, subscriber only principal 1.
		if (linkTypeList.contains("membership")) {
			if (handle != null) {
				excludes.add(handle);
			}
			// dsobject is null when created from a session only.
			if (dsobject != null) {	// dsobject is null when created from a session only
				excludes.add(dsobject.getSession().getDomainPrincipal(1));
			}
		} else {
			if (linkTypeList.contains("bulletin")) {		
				if (handle != null) {
					excludes.add(handle);
				}
			} else {
				if (linkTypeList.contains("subscriber")) {
					if (dsobject != null) {
						excludes.add(dsobject.getSession().getDomainPrincipal(1));
					}
				}
			}
		}

		return excludes;
	}

	/** 
	 * Get a set of handles that we don't want to be in the set to choose
	 * from.
	 */
	@Override
	protected Set getExcludeSet(DSSession s)  throws DSException {
		HashSet excludes = new HashSet();

		// With only a session there is no object to exclude, so only principal 1 is removed for
		// membership and subscriber.
		if (linkTypeList.contains("membership")
		 || linkTypeList.contains("subscriber")) {
			excludes.add(s.getDomainPrincipal(1));
		}
		return excludes;
	}

	@Override
	public String[] setWhoCanDo(DSSession s, String featureCode) throws DSException {
		userLevels = s.whoCanDo(featureCode);
		return userLevels;
	}

	/**
	 * Per-user and per-class permission lookups are not used by this chooser and give null.
	 */
	@Override
	public String[] setWhoCanDo(DSSession s, DSObject user) throws DSException {
		return null;
	}

	@Override
	public String[] setWhoCanDo(DSSession s, DSClass dsclass) throws DSException {
		return null;
	}

	/** 
	 * Get a list of possible class names, for use in looking up the
	 * possibles.  Depends on the direction.
	 */
	@Override
	protected String[] getPossibleClasses(DSSession globalSession) throws DSException {					// 可能性のあるクラス名のリストを取得します。. use

		Set sourceNames = new HashSet();
		Set destinationNames = new HashSet();
		for (int j = 0; j < linkTypeList.size(); j++) {
			if (direction == SOURCE) {										// ソースの場合

				String[] legalSourceClasses = null;
				// For source links the legal container classes of every listed link type are
				// merged; the set removes duplicates across types.
				legalSourceClasses = globalSession.getLegalContainerSourceClasses((String) linkTypeList.get(j), 2);

				if (legalSourceClasses != null) {
					for (int i = 0; i < legalSourceClasses.length; i++) {
						sourceNames.add(legalSourceClasses[i]);
					}
				}
			}
			else {																			// 送信先の場合

				String[] legalDestClasses =
					globalSession.getLegalDestinationClasses((String) linkTypeList.get(j));

				if (legalDestClasses != null) {
					for (int i = 0; i < legalDestClasses.length; i++) {
						destinationNames.add(legalDestClasses[i]);
					}
				}
			}
		}
		if (direction == SOURCE) {
			String[] sourceClassNames = (String[]) sourceNames.toArray(
					new String[sourceNames.size()]);
			return sourceClassNames;
		}
		else {
			// For destinations a non-empty displayClass overrides the collected names: users only,
			// both, or otherwise groups only.
			if (displayClass.length() > 0) {
				if (displayClass.equals(CLASS_USERS)) {
					return new String[] { "User" };
				} else if (displayClass.equals(CLASS_BOTH)) {
					return POSSIBLE_CLASSES;
				} else {
					return new String[] { "Group" };
				}
			}
		}
		
		// Reached only for destinations with an empty displayClass.
		String[] destinationClassNames = (String[]) destinationNames.toArray(
				new String[destinationNames.size()]);
		return destinationClassNames;
	}

	/** 
	 * Get a list of possible class names, for use in looking up the
	 * possibles.  Depends on the direction.
	 */
	@Override
	protected String[] getPossibleClasses() throws DSException {											// 可能性のあるクラス名のリストを取得します。. use
		// Without a session the source direction has no class list, so no possibles are offered.
		if (direction == SOURCE) {
			return new String[0];
		}
		else {
			return POSSIBLE_CLASSES;
		}
	}


	/** 
	 * Determine if this is a chooser where the selection list is
	 * not linked to a current object.  This means the selections
	 * in the browse window have not been linked to an object.
	 *
	 * @return true if this is a chooser operating on the browsable
	 *		objects, rather than a single object
	 */
	protected boolean isMultipleLocationChooser() {
		return multipleChooser;
	}

	/** 
	 * Set whether this is a chooser where the selection list is
	 * not linked to a current object.
	 */
	protected void setMultipleLocationChooser(boolean multipleChooser) {
		this.multipleChooser = multipleChooser;
	}

    /**
     * Determines if a check should be done to determine if some entries are
     * legal for the current user.
     */
	@Override
	protected boolean doCheckWritable() {
		// Writability is checked for parents, and also for associatedCollection links in the
		// destination direction.
		return direction == SOURCE || linkTypeList.contains("associatedCollection");
	}

	/** 
	 * Return 'title' for sources, user properties otherwise.
	 */
	@Override
	protected DSSelectSet getSelectSet() {
		if (direction == SOURCE) {
			return TITLE;
		} else {
			return USER;
		}
	}

	/** 
	 * Return the handles of the entries that started as selected
	 * and have been unselected.
	 */
	public ArrayList getRemove(DSSession session) throws DSException {
		ArrayList removeThese = new ArrayList();
		// An entry is removed when it started in a box other than POSSIBLE and has moved. Throws
		// if possibleEntries has not been built.
		for (int i = 0; i < possibleEntries.length; i++) {
			if (possibleEntries[i].boxLocation != possibleEntries[i].initBoxLocation
					&& possibleEntries[i].initBoxLocation != POSSIBLE) {
				removeThese.add(possibleEntries[i].handle);
			}
		}
		return removeThese;
	}
	/** 
	 * Cause the server to remove or add objects in the pool.
	 * The ones which are marked in the addList will be added
	 * and the ones in the removeList will be removed.
	 * 
	 * @exception DSException 
	 */
	public void update(DSSession globalSession, DSObject dsobj, String inLinkType)
					throws DSWebException, DSException {

		if (inLinkType == null) throw new NullPointerException();

		// 合法なエントリをリストで作成します。
		List<LegalEntry> legalEntryList = initLegalEntries(globalSession, inLinkType);

		// 変更されたエントリをリンクタイプごとに追加・削除リストへ振り分けます。
		if (possibleEntries != null) {
			// Each changed entry is assigned to the first link type whose legal classes include
			// its class, so it is added or removed under one type only.
			for (int i = 0; i < possibleEntries.length; i++) {
				String classname = possibleEntries[i].handle.getClassName();
				for (LegalEntry data : legalEntryList) {
					if (data.getLegalClasses().contains(classname)) {
						if (possibleEntries[i].boxLocation != possibleEntries[i].initBoxLocation) {
							if (possibleEntries[i].initBoxLocation == Chooser.POSSIBLE) {
						    	DSHandle possibleHandle = possibleEntries[i].handle;
							    // A bulletin chosen as its own link target is skipped rather than
							    // added.
							    if (globalSession.isTypeOf(dsobj.getHandle().getClassName(), "Bulletin")
									&& dsobj.getHandle().equals(possibleHandle)) {
									// a bulletin is not linked to itself
								} else {
									data.addObject(globalSession.makeEmptyObject(possibleEntries[i].handle));
								}
							} else {
								data.removeObject(globalSession.makeEmptyObject(possibleEntries[i].handle));
							}
							break;
						}
					}
				}
			}
		}

		for (LegalEntry data : legalEntryList) {
			// ソース方向で追加と削除が同時にある場合は、一括で置き換えます。
			if (data.getAddList().size() > 0 && data.getRemoveList().size() > 0 && direction == SOURCE) {
				DSHandle[] addHandles = new DSHandle[data.getAddList().size()];
				List addList = data.getAddList();
                for (int i = 0; i < addList.size(); i++) {
                     addHandles[i] = ((DSObject)addList.get(i)).getHandle();
                }
				DSHandle[] removeHandles = new DSHandle[data.getRemoveList().size()];
				List removeList = data.getRemoveList();
                for (int i = 0; i < removeList.size(); i++) {
                     removeHandles[i] = ((DSObject)removeList.get(i)).getHandle();
                }
				dsobj.getSession().replaceSources(dsobj.getHandle(), removeHandles, addHandles, data.linkType);
			} else {
				if (data.getAddList().size() > 0) {
					try {
						if (direction == SOURCE) {
							addSources(globalSession, dsobj,
									  (DSObject[]) data.getAddList().toArray(new DSObject[data.getAddList().size()]), data.linkType);
						} else {
							dsobj.addDestinations(data.linkType,
								 (DSObject[])data.getAddList().toArray(new DSObject[data.getAddList().size()]));
						}

					} catch (DSException e) {
						// Error 1519 from adding is ignored; other errors are rethrown with the
						// same code, using the detail when present.
						if (e.errorCode != 1519) {
							throw new DSException(e.errorCode, (e.detail == null)?e:e.detail);
						}
					} catch (Exception ex) {
						throw new DSException(ex);
					}
				}
				if (data.getRemoveList().size() > 0) {
					try {
						if (direction == SOURCE) {
							dsobj.removeSources(data.linkType,
								 (DSObject[])data.getRemoveList().toArray(new DSObject[data.getRemoveList().size()]));
						} else {
							dsobj.removeDestinations(data.linkType,
								 (DSObject[])data.getRemoveList().toArray(new DSObject[data.getRemoveList().size()]));
						}
					} catch(DSException e) {
						// On removal both 1519 and 1533 are ignored, as they are when adding
						// sources.
						if (e.errorCode != 1519
						 && e.errorCode != 1533) {
							throw new DSException(e.errorCode, (e.detail == null)?e:e.detail);
						}
					} catch (Exception ex) {
						throw new DSException(ex);
					}
				}
			}
		}
	}
	// add the parents as sources of the child if the child is in the chosen space.
	private void addSources(DSSession globalSession, DSObject child, DSObject[] parents, String linkType)
				throws DSException, Exception {
		try {
			String childSpace = child.getSpace();
			// A null child space matches only the single blank that setSpace stores for null; the
			// reference comparison holds because both are the same string literal.
			boolean sameParentChildSpace = (childSpace == null) ?(chosenSpace == " ") : childSpace.equals(chosenSpace);

			if (!sameParentChildSpace) {
				// Adding parents across spaces is refused before any link is made.
				throw new DSWebInfoException("illegal_space_move");
			}
			child.addSources(linkType, parents);
		} catch (DSException e) {
			if (e.errorCode != 1519
			 && e.errorCode != 1533) {
				throw new DSException(e.errorCode, (e.detail == null)?e:e.detail);
			}
		}
	}

	/**
	 * LinkTypeが","区切りで情報を持っているため、合法なエントリをLinkTypeごとにリスト化があるようにする
	 */
	private List<LegalEntry> initLegalEntries(DSSession globalSession, String linkType) throws DSException {		// 合法なエントリを持つリスト(下位レベル)を作成します。
		List<LegalEntry> legalEntryList = new ArrayList<LegalEntry>();
		// Splits the comma list the same way as init, giving one LegalEntry per link type in the
		// same order.
		String[] linkTypeArray = linkType.split("\\s*,\\s*");
		String[] legalClasses = null;
		for (int j = 0; j < linkTypeArray.length; j++) {										// LinkTypeごとに有効な(合法的な)エントリを取得します。
			if (direction == SOURCE) {
				legalClasses = globalSession.getLegalSourceClasses(linkTypeArray[j]);
			} else {
				legalClasses = globalSession.getLegalDestinationClasses(linkTypeArray[j]);
			}
			// Throws if the session returns null legal classes for a type.
			List legalClassList = Arrays.asList(legalClasses);
			LegalEntry entry = new LegalEntry(linkTypeArray[j], legalClassList);						// <linktype, legalClassList>で作成します。
			legalEntryList.add(entry);
		}
		return legalEntryList;
	}

	/** 
	 * LinkTypeごとのエントリ情報を持つクラスです。
	 */
	class LegalEntry {
		public String linkType;						// linkType
		private List legalClasses;					// 有効なクラスのset
		private List addList = new ArrayList();		// 追加対象リスト
		private List removeList = new ArrayList();	// 削除対象リスト

		public LegalEntry(String linkType, List legalClasses) {
			this.linkType = linkType;
			this.legalClasses = legalClasses;
		}
		public List getLegalClasses() {
			return legalClasses;
		}
		public void addObject(DSObject theObject) {
			addList.add(theObject);
		}
		public void removeObject(DSObject theObject) {
			removeList.add(theObject);
		}
		public List getAddList() {
			return addList;
		}
		public List getRemoveList() {
			return removeList;
		}
	}

	/** 
	 * @param space space to move from and to; null is stored as a single blank
	 */
	public void setSpace(String space) {
		// Null is stored as a single blank so addSources can compare spaces without a null check.
		if (space == null) {
			space = " ";
		}
		chosenSpace = space;
	}

	/** 
	 * @return String space to move from and to
	 */
	public String getSpace() {
		return chosenSpace;
	}

	public String[] getLinkType() {
		return linkType;
	}


}
