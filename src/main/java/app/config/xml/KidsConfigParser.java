/*
 * Loads the kids home XML configuration and reads sections of it with pull parsers. openParser
 * picks the source: an asset from an overlay package, a file on external storage, a file under
 * /system, or the bundled XML resource, and it keeps the bundled one when its version is newer.
 * readAppPackages, readMediaBuckets and readKid each open a fresh parser, walk events to the start
 * tag of their section, collect its children and stop at that section's end tag; errors are
 * printed and the partial result is returned.
 */
package app.config.xml;

import android.content.Context;
import android.os.Environment;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.ui.WelcomeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import common.AppContextHolder;

public final class KidsConfigParser {

	/**
	 * Only openLocalParser reads this path, and it checks it before the override path.
	 */
	public static final String CONFIG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/kidshome.cfg";
	public static final String OVERRIDE_CONFIG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/res_senca/kidshome.cfg";

	/**
	 * Collects the text of each app element after the first start tag named type (matched without
	 * case) and stops at the first end tag named type. Example: with type "allowed",
	 * <allowed><app>a</app><app>b</app></allowed> gives [a, b]; app elements before that section
	 * are skipped, and a missing section gives an empty list.
	 */
	public static ArrayList readAppPackages(Context context,
			int configResourceId, String type) {
		ArrayList<String> pkgNamesList = new ArrayList<String>();
		XmlPullParser parser = openParser(context, configResourceId);
		try {
			int eventType = parser.getEventType();
			boolean isStart = false;
			boolean isEnd = false;
			String name;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (isStart && name.equalsIgnoreCase("app")) {
						// nextText leaves the parser on the app end tag, so the next() that
						// follows moves past it without reaching the switch.
						pkgNamesList.add(parser.nextText());
					} else if (name.equalsIgnoreCase(type)) {
						isStart = true;
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(type)) {
						isEnd = true;
					}

					break;
				}
				if (isEnd) {
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pkgNamesList;
	}

	/**
	 * Inside authorization_medias, each media start tag begins a new MediaBucket, path and
	 * path_type fill it, and the media end tag appends it. Example: path "/sdcard/Pictures" is
	 * stored as "/sdcard/Pictures/" and path_type "image" as "IMAGE"; the display name and bucket
	 * id come from FileUtils, using the path with its trailing separator.
	 */
	public static ArrayList readMediaBuckets(Context context,
			int configResourceId) {
		ArrayList<MediaBucket> buckets = new ArrayList<MediaBucket>();
		XmlPullParser parser = openParser(context, configResourceId);
		try {
			int eventType = parser.getEventType();
			boolean isStart = false;
			boolean isEnd = false;
			String name;
			MediaBucket bucket = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (isStart) {
						if (name.equalsIgnoreCase("media")) {
							bucket = new MediaBucket();
						} else if (name.equalsIgnoreCase("path")) {
							String path = parser.nextText();
							if (!path.endsWith(File.separator)) {
								path += File.separator;
							}
							// A path or path_type that comes before any media element finds bucket
							// null; the exception is caught and the buckets gathered so far are
							// returned.
							bucket.setPath(path);
							bucket.setBucketDisplayName(FileUtils
									.getBucketDisplayName(path));
							bucket.setBucketId(String.valueOf(FileUtils.getBucketId(path)));
						} else if (name.equalsIgnoreCase("path_type")) {
							bucket.setPathType(parser.nextText()
									.toUpperCase(Locale.US));
						}
					} else if (name.equalsIgnoreCase("authorization_medias")) {
						isStart = true;
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (isStart && name.equalsIgnoreCase("media")) {
						buckets.add(bucket);
					} else if (name.equalsIgnoreCase("authorization_medias")) {
						isEnd = true;
					}

					break;
				}
				if (isEnd) {
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buckets;
	}

	/**
	 * Returns the first attribute of the first configurations element, whatever that attribute is
	 * named, or null if there is none or parsing fails. It stops on that start tag without
	 * advancing, so a parser passed here can still be read afterwards for the elements inside it.
	 */
	public static String readConfigVersion(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			String name;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("configurations")) {
						// read the first attribute always, <configurations
						// version="1" xmlns:xsi=.....
						return parser.getAttributeValue(0);
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Tries sources in this order: the overlay package asset, then OVERRIDE_CONFIG_PATH, then
	 * /system/res_senca/kidshome.cfg, then the bundled resource, which is returned at once with no
	 * version check. Any exception, including a version that is not a number, also falls back to
	 * the bundled resource.
	 */
	public static XmlPullParser openParser(Context context, int resId) {
		InputStream is;
        // get assets
		try {
			// createPackageContext throws when that package is not installed; is then stays null
			// and the file paths are tried.
			Context ctx = AppContextHolder.context.createPackageContext("com.ralnoro.zalvovex.iwawahomeoverlay", Context.CONTEXT_IGNORE_SECURITY);
			is = ctx.getResources().getAssets().open("res_senca/kidshome.cfg");
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		try {
			XmlPullParser parser = null;
			if (is == null) {
				File file = new File(OVERRIDE_CONFIG_PATH);
				if (!file.exists()) {
					file = new File("/system/res_senca/kidshome.cfg");
					if (!file.exists()) {
						return context.getResources().getXml(resId);
					}
				}
				if(is == null)
					is = new FileInputStream(file);
			}
			is = readFully(is);
			// readFully has already copied the chosen source into memory and closed it, so this
			// parser reads bytes decoded as UTF-8, with namespaces on.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			parser.setInput(is, "utf-8");

			// This second parser serves only to supply the bundled version number.
			XmlPullParser resourceParser = context.getResources().getXml(resId);
			String versionInRes = readConfigVersion(resourceParser);
			String versionInStorage = readConfigVersion(parser);

			// check the version
			if (versionInRes != null && !versionInRes.isEmpty()) {
				// When a bundled version exists, a missing external version or a lower one selects
				// the bundled XML. Example: bundled "3" with external "2" gives the bundled
				// resource, while external "3" or "4" keeps the external parser; with no bundled
				// version, the external parser is always used.
				if (versionInStorage == null || versionInStorage.isEmpty()) {
					parser = context.getResources().getXml(resId);
				} else {
					int resourceVersion = Integer.parseInt(versionInRes);
					int storageVersion = Integer.parseInt(versionInStorage);
					if (resourceVersion > storageVersion) {
						parser = context.getResources().getXml(resId);
					}
				}
			}
			return parser;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return context.getResources().getXml(resId);
	}

	/**
	 * Copies the whole stream into memory in 4096-byte reads and closes the source even when
	 * reading fails.
	 */
	private static InputStream readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			in.close();
		}
	}

	/**
	 * Uses the same file fallback as openParser but starts with CONFIG_PATH, skips the overlay
	 * asset and does no version check. An I/O or parser setup error gives the bundled resource.
	 */
	public static XmlPullParser openLocalParser(WelcomeActivity ctx, int resId) {
		File file = new File(CONFIG_PATH);
		if (!file.exists()) {
			file = new File(OVERRIDE_CONFIG_PATH);
			if (!file.exists()) {
				file = new File("/system/res_senca/kidshome.cfg");
				if (!file.exists()) {
					return ctx.getResources().getXml(resId);
				}
			}
		}

		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			parser.setInput(readFully(new FileInputStream(file)), "utf-8");
			return parser;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ctx.getResources().getXml(resId);
	}

	/**
	 * Returns null unless a kid element occurs. Otherwise it returns a Kid filled from the known
	 * child tags of the first kid element and stops at that element's end tag; unknown children
	 * are ignored.
	 */
	public static Kid readKid(Context context, int configResourceId) {
		Kid kid = null;
		XmlPullParser parser = openParser(context, configResourceId);
		try {
			int eventType = parser.getEventType();
			boolean isStart = false;
			boolean isEnd = false;
			String name;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (isStart) {
						if (name.equalsIgnoreCase("name")) {
							kid.setName(parser.nextText());
						} else if (name.equalsIgnoreCase("first_name")) {
							kid.setFirstName(parser.nextText());
						} else if (name.equalsIgnoreCase("middle_name")) {
							kid.setMiddleName(parser.nextText());
						} else if (name.equalsIgnoreCase("last_name")) {
							kid.setLastName(parser.nextText());
						} else if (name.equalsIgnoreCase("gender")) {
							kid.setGender(parser.nextText());
						} else if (name.equalsIgnoreCase("avatar")) {
							kid.setAvatar(parser.nextText());
						} else if (name.equalsIgnoreCase("birthday")) {
							kid.setBirthday(parser.nextText());
						} else if (name.equalsIgnoreCase("password_type")) {
							kid.setPasswordType(parser.nextText());
						} else if (name.equalsIgnoreCase("password")) {
							kid.setPassword(parser.nextText());
						} else if (name.equalsIgnoreCase("background")) {
							kid.setBackground(parser.nextText());
						} else if (name.equalsIgnoreCase("desktop_theme")) {
							kid.setDesktopTheme(parser.nextText());
						} else if (name.equalsIgnoreCase("login_theme")) {
							kid.setLoginTheme(parser.nextText());
						} else if (name.equalsIgnoreCase("web_access_mode")) {
							kid.setWebAccessMode(parser.nextText());
						} else if (name.equalsIgnoreCase("time_limit_mode")) {
							kid.setTimeLimitMode(parser.nextText());
						} else if (name.equalsIgnoreCase("background_music")) {
							kid.setmBackgroundMusic(parser.nextText());
						} else if (name.equalsIgnoreCase("sound_effect")) {
							kid.setmSoundEffect(parser.nextText());
						} else if (name.equalsIgnoreCase("desktop_icon_size")) {
							kid.setmDesktopIconSize(parser.nextText());
						}
					} else if (name.equalsIgnoreCase("kid")) {
						// Tags before this point are skipped because isStart is still false, so
						// the field checks above see only tags inside kid.
						kid = new Kid();
						isStart = true;
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("kid")) {
						isEnd = true;
					}

					break;
				}
				if (isEnd) {
					break;
				} else {
					eventType = parser.next();
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return kid;

	}
}
