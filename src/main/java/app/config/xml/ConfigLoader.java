/*
 * Reads a kid-profile XML configuration through pull parsers from KidsConfigParser and writes what
 * it finds into the HomeDataStore: the app catalogue, settings, a parent and a kid, per-day time
 * limits, allowed apps, websites, media buckets and whitelisted apps. importKidProfile is the
 * first-run entry point: it returns early when kids already exist, then saves apps, settings and
 * the parent, inserts the kid, and calls importKidRestrictions and importWhitelist for that kid.
 * Every section is read by a fresh parser that skips to its opening tag, collects child elements
 * and stops at the matching closing tag, so sections may appear in any order. Parse errors are
 * printed and whatever was collected up to that point is still used. The static defaultApps list,
 * built at class load, is merged into each kid's authorized apps, while parseCustomBean separately
 * assembles the start-page and theme description used by the welcome screen.
 */
package app.config.xml;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.HomeDataStore;
import app.data.KidInstantDao;
import app.data.KidProfileDao;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.ZalvovexDefaultApp;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.Parent;
import com.ralnoro.iwawahome2.beans.StartPageInfo;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.beans.custom.AvatarsBean;
import com.ralnoro.iwawahome2.beans.custom.BgBean;
import com.ralnoro.iwawahome2.beans.custom.CardThemeBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.DesktopBean;
import com.ralnoro.iwawahome2.beans.custom.FrameBean;
import com.ralnoro.iwawahome2.beans.custom.LoginBean;
import com.ralnoro.iwawahome2.beans.custom.ScreenshotBean;
import com.ralnoro.iwawahome2.beans.custom.StandardThemeBean;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.Gender;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public final class ConfigLoader {
	
	/**
	 * Built once by the static block below and shared by every caller; importKidRestrictions
	 * inserts each entry into a kid's authorized app list.
	 */
	public static final ArrayList<ZalvovexDefaultApp> defaultApps = new ArrayList<ZalvovexDefaultApp>();
	
	static {
		// The default desktop: one app for each of the app's own shortcuts, in their order, with
		// its icon asset and the index of its name in R.array.kid_home_page_show_names.
		String[] icons = {"ic_app_theme", "ic_app_browser", "ic_app_camera", "ic_app_gallery", "ic_app_video",
				"ic_app_music", "ic_app_calculator", "ic_app_store", "ic_iwawainstantchannel01",
				"ic_iwawainstantchannel02", "ic_iwawainstantchannel03", "ic_iwawainstantchannel04",
				"ic_iwawainstantchannel05", "ic_iwawainstantchannel06", "ic_iwawainstantchannel21", "ic_app_tv"};
		// The icon name at index i belongs to shortcut i, so the shortcut list can hold at most
		// the sixteen names above, or icons[i] throws while the class is loading.
		ArrayList<String> shortcuts = AppUtils.getDefaultShortcuts();
		for (int i = 0; i < shortcuts.size(); i++) {
			ZalvovexDefaultApp app = new ZalvovexDefaultApp();
			app.setEntry(shortcuts.get(i));
			// For example, shortcut 1 gets the image path "frame/skin_default/ic_app_browser.png".
			app.setImgUrl("frame/skin_default/" + icons[i] + ".png");
			app.setIsFolder(0);
			// The stored index keeps each default app's position in the shortcut order.
			app.setIndex(i);
			defaultApps.add(app);
		}
	}
	
	public static final ArrayList<String> folderedEntries = new ArrayList<String>();
	
	/**
	 * Keys switched on together for a kid by importKidProfile when the kid's sound-effect value is
	 * exactly "TRUE".
	 */
	public final static String[] soundEffectKeys = {
			"sound_effect", "wheel_sound_effect", "card_sound_effect"
	};
	
	/**
	 * Keys switched on together for a kid by importKidProfile when the kid's background-music
	 * value is exactly "TRUE".
	 */
	public final static String[] backgroundMusicKeys = {
			"background_music", "wheel_background_music", "card_background_music"
	};

	@SuppressWarnings("unused")
	public static void importKidRestrictions(Context context, HomeDataStore data, int confId, String kidId) {
		String limitCtrlMode = TimeLimitUtils.limitCtrlMode;
		
		HashMap<String, TimeLimit> tls;
		// A null context or a confId of 0 skips the time-limit pass and leaves tls null, so no
		// limits are saved; the sections after it still call KidsConfigParser with the same
		// arguments.
		if (context != null && confId != 0) {
			String configPath = KidsConfigParser.CONFIG_PATH;
			tls = new HashMap<String, TimeLimit>();
			XmlPullParser xlp = KidsConfigParser.openParser(context, confId);
			try {
				int eventType = xlp.getEventType();
				
				// start turns on at <time_limits>, so identically named tags elsewhere in the
				// document are ignored; finish, set at </time_limits>, ends the loop without
				// reading the rest of the file.
				boolean start = false;
				boolean finish = false;
				TimeLimit limit = null;
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName;
					switch (eventType) {
					case XmlPullParser.START_TAG:
						nodeName = xlp.getName();
						if (start) {
							if (nodeName.equalsIgnoreCase("time_limit")) {
								// Each <time_limit> begins a fresh object, and the child tags
								// below fill it in; nextText leaves the parser on the child's end
								// tag, so the next event is the following sibling.
								limit = new TimeLimit();
							} else if (nodeName.equalsIgnoreCase("day_name")) {
								limit.setDayName(xlp.nextText());
							} else if (nodeName.equalsIgnoreCase("ctrl_mode")) {
								limit.setCtrlMode(xlp.nextText());
							} else if (nodeName.equalsIgnoreCase("global_ctrl_enable")) {
								limit.setGlobalCtrlEnable(Boolean.valueOf(xlp.nextText()));
							} else if (nodeName.equalsIgnoreCase("start_time")) {
								limit.setStartTime(xlp.nextText());
							} else if (nodeName.equalsIgnoreCase("end_time")) {
								limit.setEndTime(xlp.nextText());
							} else if (nodeName.equalsIgnoreCase("session_ctrl_enable")) {
								limit.setSessionCtrlEnable(Boolean.valueOf(xlp.nextText()));
							} else if (nodeName.equalsIgnoreCase("session_length")) {
								// Non-numeric text makes Integer.valueOf throw
								// NumberFormatException, which the general catch below handles;
								// the scan then stops and the limits already put in tls are kept.
								limit.setSessionLength(Integer.valueOf(xlp.nextText()));
							} else if (nodeName.equalsIgnoreCase("session_rest_length")) {
								limit.setSessionRestLength(Integer.valueOf(xlp.nextText()));
							} else if (nodeName.equalsIgnoreCase("session_times")) {
								limit.setSessionTimes(Integer.valueOf(xlp.nextText()));
							}
						} else if (nodeName.equalsIgnoreCase("time_limits")) {
							start = true;
						}
						break;
					case XmlPullParser.END_TAG:
						nodeName = xlp.getName();
						if (start && nodeName.equalsIgnoreCase("time_limit")) {
							// Limits are keyed by day name, so a second limit for the same day
							// replaces the first.
							tls.put(limit.getDayName(), limit);
						} else if (nodeName.equalsIgnoreCase("time_limits")) {
							finish = true;
						}
						break;
					}
					if (finish) {
						break;
					}
					eventType = xlp.next();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (tls.size() != 0) {
				// A "SHARED" entry fills in every day that has no limit of its own
				if (tls.containsKey("SHARED")) {
					// Example: if the config holds SHARED and MONDAY, MONDAY keeps its own limit,
					// every other name in TimeLimitUtils.dayNames gets a copy of SHARED renamed to
					// that day, and the SHARED key itself is dropped.
					TimeLimit shared = tls.get("SHARED");
					tls.remove("SHARED");
					for (String dayName : TimeLimitUtils.dayNames) {
						if (!tls.containsKey(dayName)) {
							TimeLimit dayLimit = new TimeLimit(shared);
							dayLimit.setDayName(dayName);
							tls.put(dayName, dayLimit);
						}
					}
				}
			} else {
				// An empty result becomes null so the save below is skipped.
				tls = null;
			}
		} else {
			tls = null;
		}
		
		if (tls != null && tls.size() > 0) {
			data.saveTimeLimit(kidId, tls);
		}
		
		ArrayList<String> kidApps = KidsConfigParser.readAppPackages(context, confId, "authorization_apps");
		// Default shortcuts are merged only when the config lists at least one authorized app.
		// Example: defaults [A, B] and config [X]: j=0 inserts A at 0, giving [A, X]; j=1 inserts
		// B at 1, giving [A, B, X]. A default the config already lists stays where the config put
		// it.
		if (kidApps.size() > 0) {
			for (int j = 0; j < defaultApps.size(); j++) {
				if (!kidApps.contains(defaultApps.get(j).getEntry())) {
					kidApps.add(j, defaultApps.get(j).getEntry());
				}
			}
			
			data.insertKidAppList(kidId, kidApps, AccessStatus.ENABLE.toString());
		}
		
		ArrayList<String> priorityApps = KidsConfigParser.readAppPackages(context, confId, "priority_apps");
		if (priorityApps.size() > 0) {
			// Priority apps are stored with the same ENABLE status and through the same call,
			// after the authorized apps.
			data.insertKidAppList(kidId, priorityApps, AccessStatus.ENABLE.toString());
		}
		
		ArrayList<WebsiteObject> kidWebs = new ArrayList<WebsiteObject>();
		
		// Second pass over the same config, this time collecting every <web> inside
		// <authorization_webs> with its name, url and thumbnail.
		XmlPullParser xlp = KidsConfigParser.openParser(context, confId);
		try {
			int eventType = xlp.getEventType();
			
			boolean start = false;
			boolean finish = false;
			WebsiteObject website = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nodeName = xlp.getName();
					if (start) {
						if (nodeName.equalsIgnoreCase("web")) {
							website = new WebsiteObject();
						} else if (nodeName.equalsIgnoreCase("name")) {
							website.setName(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("url")) {
							website.setUrl(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("thumbnail")) {
							website.setThumbnail(xlp.nextText());
						}
					} else if (nodeName.equalsIgnoreCase("authorization_webs")) {
						start = true;
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = xlp.getName();
					if (start && nodeName.equalsIgnoreCase("web")) {
						// The website is added at its end tag, once all its child fields have been
						// read.
						kidWebs.add(website);
					} else if (nodeName.equalsIgnoreCase("authorization_webs")) {
						finish = true;
					}
					break;
				}
				if (finish) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (kidWebs.size() > 0) {
			ArrayList<String> websites;
			// The store is locked while the websites are saved, the same lock the other writes in
			// this class take; the strings saveAll returns are what insertKidWebsites then links
			// to the kid.
			synchronized (data) {
				websites = data.websiteDao.saveAll(kidWebs);
			}
			
			if (websites.size() > 0) {
				data.insertKidWebsites(kidId, websites, AccessStatus.ENABLE.toString());
			}
		}
		
		// Media buckets are inserted first, and only the ids returned by that insert are linked to
		// the kid.
		ArrayList medias = KidsConfigParser.readMediaBuckets(context, confId);
		if (medias.size() > 0) {
			ArrayList mediaIds = data.insertMediaBuckets(medias);
			if (mediaIds.size() > 0) {
				data.insertKidMediaList(kidId, mediaIds, AccessStatus.ENABLE.toString());
			}
		}
		
		// The four album copies run whatever the config contained, one for each album type.
		KidContentCopier.doCopy(data, kidId, AlbumPaths.IMAGES);
		KidContentCopier.doCopy(data, kidId, AlbumPaths.VIDEOS);
		KidContentCopier.doCopy(data, kidId, AlbumPaths.AUDIOS);
		KidContentCopier.doCopy(data, kidId, AlbumPaths.BOOKS);
		
	}
	
	/**
	 * Returns true when kids already exist (nothing is imported) or once a parent has been
	 * inserted, even when the config holds no kid; returns false when no parent was parsed, when
	 * inserting the parent gives "-1", or when inserting the kid gives "-1".
	 */
	public static boolean importKidProfile(ContextWrapper context, HomeDataStore data, int confId) {
		List<Kid> kids = data.getAllKids();
		if (kids != null && !kids.isEmpty()) {
			return true;
		}
		
		/**导入应用列表(这里要导入所有的应用列表)**/
		ArrayList<AppObject> apps = parseAppCategories(context, confId);  
		// Preferred apps are moved to the front before saving, so the stored order lists them
		// first.
		movePreferredAppsFirst(context, confId, apps);
		data.saveApps(apps);
		
		
		// Each <config> inside <configs> contributes one name-to-value pair; a repeated name
		// overwrites the earlier value, and name and value keep their previous contents between
		// entries.
		Map<String, String> configs = new HashMap<String, String>();
		
		XmlPullParser xlp = KidsConfigParser.openParser(context, confId);
		try {
			int eventType = xlp.getEventType();
			
			boolean start = false;
			boolean finish = false;
			
			String name = null;
			String value = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nodeName = xlp.getName();
					if (start) {
						if (nodeName.equalsIgnoreCase("name")) {
							name = xlp.nextText();
						} else if (nodeName.equalsIgnoreCase("value")) {
							value = xlp.nextText();
						}
					} else if (nodeName.equalsIgnoreCase("configs")) {
						start = true;
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = xlp.getName();
					if (start && nodeName.equalsIgnoreCase("config")) {
						configs.put(name, value);
					} else if (nodeName.equalsIgnoreCase("configs")) {
						finish = true;
					}
					break;
				}
				if (finish) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (configs.size() > 0) {
			synchronized (data) {
				// The cast holds because configs was created as a HashMap above.
				data.settingsDao.putSettings((HashMap<String, String>) configs);
			}
		}
		
		
		Parent parent = null;
		// A fresh parser reads the <parent> element; the Parent object is created at that opening
		// tag, and child tags such as name or email are copied into it until </parent> ends the
		// scan.
		xlp = KidsConfigParser.openParser(context, confId);
		try {
			int eventType = xlp.getEventType();
			
			boolean start = false;
			boolean finish = false;
			
			String nodeName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nodeName = xlp.getName();
					if (start) {
						if (nodeName.equalsIgnoreCase("name")) {
							parent.setName(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("first_name")) {
							parent.setFirstName(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("middle_name")) {
							parent.setMiddleName(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("last_name")) {
							parent.setLastName(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("email")) {
							parent.setEmail(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("language")) {
							parent.setLanguage(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("password")) {
							parent.setPassword(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("login_password")) {
							parent.setLoginPassword(xlp.nextText());
						} else if (nodeName.equalsIgnoreCase("super_password")) {
							parent.setSuperPassword(xlp.nextText());
						}
					} else if (nodeName.equalsIgnoreCase("parent")) {
						parent = new Parent();
						start = true;
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = xlp.getName();
					if (nodeName.equalsIgnoreCase("parent")) {
						finish = true;
					}
					break;
				}
				if (finish) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parent != null) {
			String parentId = data.insertParent(parent);
			
			// "-1" from insertParent means the insert failed, and the method then falls through to
			// return false.
			if (!"-1".equals(parentId)) {
				final Kid kid = KidsConfigParser.readKid(context, confId);
				if (kid!=null) {
					System.out.println("kid:"+kid.getThemeSelect());
					
					kid.setParentId(parentId);
					kid.setIsActive(true);
					
					// Defaults: with no gender the kid becomes a boy with avatar "0"; with a
					// gender but no avatar, a girl (matched case-insensitively) gets "1" and
					// anyone else gets "0".
					if (kid.getGender() == null) {
						kid.setGender(Gender.BOY.toString());
						kid.setAvatar("0");
					} else if (kid.getAvatar() == null) {
						if (kid.getGender().equalsIgnoreCase(Gender.GIRL.toString())) {
							kid.setAvatar("1");
						} else {
							kid.setAvatar("0");
						}
					}
					
					// The music and sound-effect settings below are written after the insert and
					// before kidId is compared with "-1".
					String kidId = data.insertKid(kid);
					
					// Only the exact string "TRUE" switches on all three background-music keys;
					// any other value leaves them as they are.
					if ("TRUE".equals(kid.getmBackgroundMusic())) {
						for (int i = 0; i < backgroundMusicKeys.length; i++) {
							KidSettings.putBoolean(context, kid, backgroundMusicKeys[i], true);
						}
					}

					if ("TRUE".equals(kid.getmSoundEffect())) {
						for (int i = 0; i < soundEffectKeys.length; i++) {
							KidSettings.putBoolean(context, kid, soundEffectKeys[i], true);
						}
					}
				
					if ("-1".equals(kidId)) {
						return false;
					}
					// An album directory named after the kid is ensured under AlbumPaths.ROOT; it
					// is skipped when the name is empty.
					if (!TextUtils.isEmpty(kid.getName()))
					{
						String albumUrl = kid.getName();
						AlbumPaths.ensureAlbumDir(AlbumPaths.ROOT, albumUrl);
					}
					String kidName = kid.getName();
					
					// Restrictions are linked to the kidId just returned by the insert, while the
					// whitelist goes to whatever kid the store reports as active.
					importKidRestrictions(context, data, confId, kidId);
					importWhitelist(context, data, confId, data.getActiveKidId(), AccessStatus.ENABLE.toString());
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Collects the text of every <app> inside <whitelist_apps>, then writes them all for kidId
	 * with the given status. The writes share one database transaction under the store's lock: if
	 * any add throws, the transaction is never marked successful, so endTransaction rolls back
	 * every entry. An empty list still opens and closes a transaction but writes nothing.
	 */
	public static void importWhitelist(Context context, HomeDataStore data, int confId, String kidId, String status) {
		String configPath = KidsConfigParser.CONFIG_PATH;
		ArrayList<String> whitelists = new ArrayList<String>();
		XmlPullParser xlp = KidsConfigParser.openParser(context, confId);
		try {
			int eventType = xlp.getEventType();
			
			boolean start = false;
			boolean finish = false;
			
			String nodeName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nodeName = xlp.getName();
					if (start) {
						if (nodeName.equalsIgnoreCase("app")) {
							whitelists.add(xlp.nextText());
						}
					} else if (nodeName.equalsIgnoreCase("whitelist_apps")) {
						start = true;
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = xlp.getName();
					if (nodeName.equalsIgnoreCase("whitelist_apps")) {
						finish = true;
					}
					break;
				}
				if (finish) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (data) {
			KidInstantDao dao = data.appInfoDao;
			SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (String entry : whitelists) {
					dao.addWhiteListApp(kidId, entry, status);
				}
				// Marked successful only after the whole loop, which makes the write
				// all-or-nothing.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * The kid row is deleted by _id while the store is locked; the per-kid rows in the other
	 * tables are then removed through the store's helpers, outside that lock.
	 */
	public static void deleteKid(HomeDataStore data, String kidId) {
		synchronized (data) {
			KidProfileDao dao = data.kidDao;
			String[] args = {kidId};
			dao.dbHelper.getWritableDatabase().delete("kid", "_id = ?", args);
		}
		data.deleteTimeLimit(kidId);
		data.deleteKidAppsOfKid(kidId);
		data.deleteKidWebsites(kidId);
		data.deleteKidMedia(kidId);
		data.deleteUrlSuggestions(kidId);
		data.deleteUsageStats(kidId);
	}
	
	/**
	 * Reorders the list in place so that apps named in the config's preferred_apps come first, in
	 * the preferred order, with the rest keeping their relative order. Example: list [A, B, C, D]
	 * and preferred [C, X, A] give movingAppList [C, A] (X matches nothing and is skipped);
	 * removal leaves [B, D], and prepending gives [C, A, B, D].
	 */
	public static void movePreferredAppsFirst(ContextWrapper context,
			int currentConfigId, ArrayList<AppObject> SupportAppInfoList) {
		ArrayList<String> preferredApps = KidsConfigParser.readAppPackages(context, currentConfigId, "preferred_apps");
		ArrayList<AppObject> appList = new ArrayList<AppObject>();
		ArrayList<AppObject> movingAppList = new ArrayList<AppObject>();
		for (String preferredApp : preferredApps) {
			for (AppObject supportApp : SupportAppInfoList) {
				if (preferredApp.equals(supportApp.getEntry())) {
					movingAppList.add(supportApp);
					// Only the first app whose entry matches is taken for each preferred name.
					break;
				}
			}
		}
		
		// The loop below walks this copy while removing from the original list, so the original is
		// never changed while it is being iterated.
		for (AppObject supportApp : SupportAppInfoList) {
			appList.add(supportApp);
		}
		for (AppObject appInfo : appList) {
			for (AppObject movingApp : movingAppList) {
				if (appInfo.getEntry().equals(movingApp.getEntry())) {
					SupportAppInfoList.remove(movingApp);
				}
			}
		}
		SupportAppInfoList.addAll(0, movingAppList);
	}
	
	/**
	 * Reads each <app> inside <app_category> into a map of id, category, imgurl, iconname and
	 * nameid, then builds an AppObject from the id, imgurl, category and nameid. A missing
	 * category becomes the string "NULL".
	 */
	public static ArrayList<AppObject> parseAppCategories(ContextWrapper context, int confId) {
		ArrayList<AppObject> SupportAppInfoList = new ArrayList<AppObject>();
		
		String configPath = KidsConfigParser.CONFIG_PATH;
		
		String tagName = null;
		
		ArrayList<HashMap<String, String>> mAppCategories = new ArrayList<HashMap<String,String>>();
		
		XmlPullParser xlp = KidsConfigParser.openParser(context, confId);
		try {
			int eventType = xlp.getEventType();
			HashMap<String, String> mCategory = null; 
			boolean startAppCategory = false;
			boolean finishAppCategory = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xlp.getName();
					if (startAppCategory) {
						if (tagName.equalsIgnoreCase("app")) {
							mCategory = new HashMap<String, String>();
						} else if (tagName.equalsIgnoreCase("id")) {
							mCategory.put("id", xlp.nextText());
						} else if (tagName.equalsIgnoreCase("category")) {
							mCategory.put("category", xlp.nextText());
						} else if (tagName.equalsIgnoreCase("imgurl")) {
							mCategory.put("imgurl", xlp.nextText());
						} else if (tagName.equalsIgnoreCase("iconname")) { 
							mCategory.put("iconname", xlp.nextText());
						} else if (tagName.equalsIgnoreCase("nameid")) {
							mCategory.put("nameid", xlp.nextText());
						}
					} else if (tagName.equalsIgnoreCase("app_category")) {
						startAppCategory = true; 
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xlp.getName();
					if (startAppCategory && tagName.equalsIgnoreCase("app")) {
						mAppCategories.add(mCategory);
					} else if (tagName.equalsIgnoreCase("app_category")) {
						finishAppCategory = true;
					}
					break;
				}
				if (finishAppCategory) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The default shortcuts decide which entries from this app's own package are kept in the
		// filter below.
		ArrayList<String> shortCuts = AppUtils.getDefaultShortcuts();
		
		
		
		for (int index = 0; index < mAppCategories.size(); index++) {
			HashMap<String, String> category = mAppCategories.get(index);
			// Example: an id from another package is always kept; an id containing this app's
			// package name is kept only when it appears exactly in the shortcut list.
			if (!category.get("id").contains(context.getPackageName()) || shortCuts.contains(category.get("id"))) {
				String categoryName = category.get("category") == null ? "NULL" : category.get("category");

				AppObject app = new AppObject(category.get("id"), null,
						category.get("imgurl"), false,
						categoryName,
						category.get("nameid"), 0);
				SupportAppInfoList.add(app);
			}
		}
		return SupportAppInfoList;
	}
	
	/**
	 * Builds the welcome-screen description in two passes. The first reads <boot_logo> inside
	 * <boot> into a StartPageInfo, and a CustomBean is created only when one was found. The second
	 * pass, at <custom>, creates the CustomBean if needed and assembles the login background,
	 * avatars and desktop themes. isFromUrls selects openLocalParser instead of openParser.
	 * Returns null when the config has neither a boot logo nor a custom section.
	 */
	public static CustomBean parseCustomBean(WelcomeActivity context, int configId, boolean isFromUrls) {
		StartPageInfo mStartPageInfo = null;
		String tagName = null;
		
		XmlPullParser xlp = null;
		if (isFromUrls) {
			xlp = KidsConfigParser.openLocalParser(context, configId);
		} else {
			xlp = KidsConfigParser.openParser(context, configId);
		}
		try {
			int eventType = xlp.getEventType();
			boolean startBoot = false;
			boolean finishBoot = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xlp.getName();
					if (startBoot) {
						if (tagName.equalsIgnoreCase("boot_logo")) {
							mStartPageInfo = new StartPageInfo();
						} else if (tagName.equalsIgnoreCase("screen_orientation")) {
							mStartPageInfo.setScreenOrientation(xlp.nextText());
						} else if (tagName.equalsIgnoreCase("landscape_image_file")) {
							mStartPageInfo.setLandscapeImageFile(xlp.nextText());
						} else if (tagName.equalsIgnoreCase("portrait_image_file")) {
							mStartPageInfo.setPortraitImageFile(xlp.nextText());
						}
					} else if (tagName.equalsIgnoreCase("boot")) {
						startBoot = true; 
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xlp.getName();
					// Nothing is done at the end of boot_logo; the StartPageInfo is already
					// complete and is attached after the loop.
					if (startBoot && tagName.equalsIgnoreCase("boot_logo")) {
					} else if (tagName.equalsIgnoreCase("boot")) {
						finishBoot = true;
					}
					break;
				}
				if (finishBoot) {
					break;
				}
				eventType = xlp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("mStartPageInfo:"+mStartPageInfo);
		
		CustomBean mCustomBean = null;
		if (mStartPageInfo != null) {
			mCustomBean = new CustomBean();
			mCustomBean.setStartPageInfo(mStartPageInfo);
		}
		XmlPullParser xlp2 = null;
		if (isFromUrls) {
			xlp2 = KidsConfigParser.openLocalParser(context, configId);
		} else {
			xlp2 = KidsConfigParser.openParser(context, configId);
		}
		try {
			int eventType = xlp2.getEventType();
			boolean startCustom = false;
			boolean finish = false;
			LoginBean mLogin = null;
			AvatarsBean mAvatarsBean = null;
			List<String> imageList = null;
			List<String> image_fileList = null;
			DesktopBean mDesktopBean = null;
			StandardThemeBean mStandardThemeBean = null;
			CardThemeBean mCardThemeBean = null;
			BgBean mBgBean = null;
			ScreenshotBean mScreenshotBean = null;
			FrameBean mFrameBean = null;
			// imageType records which of bg, frame or screenshot was opened last, so that a
			// following <image_path> is stored on that bean.
			String imageType = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xlp2.getName();
					if (startCustom) {
						if (tagName.equalsIgnoreCase("background")) {
							mLogin = new LoginBean();
						} else if (tagName.equalsIgnoreCase("screen_orientation")) {
							mLogin.setScreenOrientation(xlp2.nextText());
						} else if (tagName.equalsIgnoreCase("landscape_image_file")) {
							mLogin.setLandscapeImageFile(xlp2.nextText());
						} else if (tagName.equalsIgnoreCase("portrait_image_file")) {
							mLogin.setPortraitImageFile(xlp2.nextText());
						} else if (tagName.equalsIgnoreCase("avatars")) {
							mAvatarsBean = new AvatarsBean();
							imageList = new ArrayList<String>();
							image_fileList = new ArrayList<String>();
						} else if (tagName.equalsIgnoreCase("image_file")) {
							String imageFile = xlp2.nextText();
							imageList.add(imageFile);
							image_fileList.add("file://" + imageFile);
						} else if (tagName.equalsIgnoreCase("desktop")) {
							mDesktopBean = new DesktopBean();
						} else if (tagName.equalsIgnoreCase("standard_theme")) {
							mStandardThemeBean = new StandardThemeBean();
						} else if (tagName.equalsIgnoreCase("bg")) {
							mBgBean = new BgBean();
							imageType = "bg";
						} else if (tagName.equalsIgnoreCase("screenshot")) {
							mScreenshotBean = new ScreenshotBean();
							imageType = "screenshot";
						} else if (tagName.equalsIgnoreCase("image_path")) {
							if ("bg".equals(imageType)) {
								String imagePath = xlp2.nextText();
								// A trailing slash is added when missing, so "skins/bg" becomes
								// "skins/bg/"; an empty path stays empty.
								if(imagePath.length() > 0 && !"/".equals(imagePath.substring(imagePath.length()-1))) {
									imagePath = imagePath + "/";
								}
								System.out.println("imagePath:"+imagePath);
								mBgBean.setImage_path(imagePath);
								
							} else if ("frame".equals(imageType)) {
								String imagePath = xlp2.nextText();
								if(imagePath.length() > 0 && !"/".equals(imagePath.substring(imagePath.length()-1))) {
									imagePath = imagePath + "/";
								}
								System.out.println("imagePath:"+imagePath);
								mFrameBean.setImage_path(imagePath);
							} else if ("screenshot".equals(imageType)) {
								String imagePath = xlp2.nextText();
								if(imagePath.length() > 0 && !"/".equals(imagePath.substring(imagePath.length()-1))) {
									imagePath = imagePath + "/";
								}
								System.out.println("imagePath:"+imagePath);
								mScreenshotBean.setImage_path(imagePath);
							}
						} else if (tagName.equalsIgnoreCase("image_default")) {
							mBgBean.setImage_default(xlp2.nextText());
						} else if (tagName.equalsIgnoreCase("frame")) {
							mFrameBean = new FrameBean();
							imageType = "frame";
						} else if (tagName.equalsIgnoreCase("card_theme")) {
							mCardThemeBean = new CardThemeBean();
						}
					} else if (tagName.equalsIgnoreCase("custom")) {
						System.out.println("mCustomBean:"+mCustomBean);
						if (mCustomBean == null) {
							mCustomBean = new CustomBean();
						}
						startCustom = true;
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xlp2.getName();
					// At </custom> the desktop and avatars are attached to the result; the login
					// bean is attached earlier, at </background>.
					if (tagName.equalsIgnoreCase("custom")) {
						if (mCustomBean != null) {
							mCustomBean.setDesktop(mDesktopBean);
							mCustomBean.setAvatars(mAvatarsBean);
						}
						finish = true;
					} else if (tagName.equalsIgnoreCase("background")) {
						if (mCustomBean != null) {
							mCustomBean.setLogin(mLogin);
						}
					} else if (tagName.equalsIgnoreCase("avatars")) {
						if (mAvatarsBean != null) {
							mAvatarsBean.setImage(imageList);
							mAvatarsBean.setImage_file(image_fileList);
						}
					} else if (tagName.equalsIgnoreCase("desktop")) {
						if (mDesktopBean != null) {
							// The desktop takes whichever theme beans exist when </desktop> is
							// reached.
							mDesktopBean.setCard_theme(mCardThemeBean);
							mDesktopBean.setStandard_theme(mStandardThemeBean);
						}
					} else if (tagName.equalsIgnoreCase("standard_theme")) {
						if (mStandardThemeBean != null) {
							// The bg, frame and screenshot beans are shared variables: a theme
							// gets the most recently opened ones, so a card theme without its own
							// <bg> uses the bg left over from the standard theme.
							mStandardThemeBean.setBg(mBgBean);
							mStandardThemeBean.setFrame(mFrameBean);
							mStandardThemeBean.setScreenshot(mScreenshotBean);
						}
					} else if (tagName.equalsIgnoreCase("card_theme")) {
						if (mCardThemeBean != null) {
							mCardThemeBean.setBg(mBgBean);
							mCardThemeBean.setFrame(mFrameBean);
							mCardThemeBean.setScreenshot(mScreenshotBean);
						}
					}
					break;
				}
				if (finish) {
					break;
				}
				eventType = xlp2.next();
			}

		} catch (XmlPullParserException e) {
			// On a parse error the beans built so far are still returned.
			System.out.println("XmlPullParserException:"+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception:"+e.getMessage());
			e.printStackTrace();
		}
		return mCustomBean; 
	}
	
	/**
	 * The entry must have the form "package/class". For example, "com.example/.Main" gives package
	 * "com.example" and class ".Main". An entry without "/" makes entryParts[1] throw.
	 */
	public static KidHomeAppInfo createKidHomeAppInfo(HomeBaseActivity2 activity, AppObject appObject, boolean isFolder) {
		// Every result gets an empty folder entry list and empty folder data, whether or not it is
		// a folder; the app name is set only when the description is non-empty, after passing
		// through resolveAppName.
		KidHomeAppInfo info = new KidHomeAppInfo();
		// instanceof is false only when appObject is null, and in that case only the folder fields
		// below are set.
		if (appObject instanceof AppObject) {
			String entry = appObject.getEntry();

			String[] entryParts = entry.split("/");
			String appPackageName = entryParts[0];
			String appMainClassName = entryParts[1];
			info.setAppPackageName(appPackageName);
			info.setAppMainClassName(appMainClassName);

			info.setmEntry(appObject.getEntry());

			info.setAppIconUrl(appObject.getIcon());
			if (!TextUtils.isEmpty(appObject.getDescription())) {
				String appName = appObject.getDescription();
				appName = resolveAppName(activity, appName);
				info.setAppName(appName);
			}

		}

		info.setFolder(isFolder);

		ArrayList<FolderAppInfo> data = new ArrayList<FolderAppInfo>();
        FolderEntry folderEntry = new FolderEntry();
        folderEntry.setmEntry(new ArrayList<String>());
        info.setFolderEntry(folderEntry);
        FolderAppInfoData folderData = new FolderAppInfoData(data);
        info.setData(folderData);
		return info;
	}
	
	/**
	 * A null or empty name returns the "appname_null" string. Any other name is passed as a key to
	 * AppUtils.resolveString; if that throws or returns null, the given name comes back unchanged.
	 */
	public static String resolveAppName(HomeBaseActivity2 activity, String appName) {
		if (appName == null || appName.isEmpty()) {
			return AppUtils.resolveString(activity, "appname_null");
		} else {
			String resolveName = null;
			try {
				resolveName = AppUtils.resolveString(activity, appName);
			} catch (Exception e) {
				resolveName = appName;
			}
			appName = resolveName != null ? resolveName : appName;
			return appName;
		}
	}
}
