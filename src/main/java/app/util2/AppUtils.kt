/*
 * Collects static Android helpers that an activity or the application object calls directly. Some
 * locate images by a URI whose host names another installed package and whose path names an asset
 * inside it; these open that package's assets and decode bitmaps or list sample images. Others
 * build paths under the external files directory, throttle repeated clicks through one shared
 * timestamp, gate features by account type, check input devices, do ASCII case conversion, format
 * dates and validate arguments. The helpers share no state except the click timestamp, so they can
 * be called in any order.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.view.InputDevice
import android.widget.ImageView
import android.widget.Toast
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.iwawahome2.enums.Account
import com.ralnoro.iwawahome2.ui.ApplicationImpl
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Holds an integer kind that decides which empty collection d builds.
 */
class AppUtils(@JvmField val kind: Int) {

    /**
     * Returns a new, empty, mutable collection on each call: kind 14 gives an insertion-ordered
     * set, kind 15 a sorted concurrent map, and any other kind an insertion-ordered map.
     */
    fun d(): Any {
        return when (kind) {
            14 -> LinkedHashSet<Any?>()
            15 -> ConcurrentSkipListMap<Any?, Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    companion object {
        @JvmStatic
        fun isInstantAppDirectory(mContext: HomeBaseActivity2, pkg: String):Boolean {
            // The folder is resolved through getAppsDirFile, so pkg is a path under instant/.apps
            // in the external files directory.
            val instantAppFolder: File = getAppsDirFile(mContext, pkg)
            // A plain file with the same name does not count, and neither does a missing path.
            return instantAppFolder.exists() && instantAppFolder.isDirectory()
        }

        /**
         * Stores the time of the last accepted click in milliseconds. It is shared by
         * isDoubleClick and isDebouncedWithin, so a click checked through one of them also counts
         * for the other.
         */
        @JvmField
        var lastClickTime: Long = 0

        @JvmField
        var previousTime: Long = 0

        @JvmField
        var toast: Toast? = null

        @JvmStatic
        @JvmName("interceptedOrSelf")
        fun <T> interceptedOrSelf(continuation: Continuation<T>): Continuation<T> =
            continuation.intercepted()

        @JvmStatic
        fun canUseFeature(feature: String):Boolean {
            // Accounts are compared by the string form of their enum values. A PREMIUM account
            // gets false for every feature.
            return if(ApplicationImpl.accountType.toString() == Account.PREMIUM.toString()) {
                false
            } else if(ApplicationImpl.accountType.toString() == Account.PLUS.toString()) {
                println(Account.PREMIUM.toString().equals(feature, ignoreCase = true))
                println("${Account.PREMIUM.toString()}+${feature}")
                // A PLUS account gets true only when the feature text equals the PREMIUM name,
                // ignoring case, so "premium" gives true and "basic" gives false.
                Account.PREMIUM.toString().equals(feature, ignoreCase = true)
            } else {
                // Any other account type gets true for every feature except one named BASIC,
                // ignoring case.
                !Account.BASIC.toString().equals(feature, ignoreCase = true)
            }
        }

        @JvmStatic
        fun isDoubleClick(): Boolean {
            val nowTime = System.currentTimeMillis()
            val timeSpace = nowTime - lastClickTime
            // For example, with lastClickTime at 1000 and now at 1500, the gap of 500 is under
            // 800, so the click counts as a double click. A gap of zero or less, such as two
            // clicks in the same millisecond or a clock moved back, is not treated as a double
            // click.
            if (0L < timeSpace && timeSpace < 800L) {
                return true
            }
            // The timestamp moves only when a click is accepted, so the 800 ms window is always
            // measured from the last accepted click, not from the rejected ones.
            lastClickTime = nowTime
            return false
        }

        @JvmStatic
        fun isDebouncedWithin(interval: Int): Boolean {
            val nowTime = System.currentTimeMillis()
            val timeSpace = nowTime - lastClickTime
            if (0L < timeSpace && timeSpace < interval) {
                return true
            }
            lastClickTime = nowTime
            return false
        }

        @JvmStatic
        fun isFastClick(interval: Int): Boolean = isDebouncedWithin(interval)

        @JvmStatic
        fun hasUsageStatsPermission(context: Context): Boolean {
            try {
                // This checks only whether the app's own manifest requests PACKAGE_USAGE_STATS. It
                // does not check whether the user has granted usage access.
                val packageName = context.packageName
                val packageInfo =
                    context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                if (packageInfo != null) {
                    if (packageInfo.requestedPermissions != null) {
                        for (i in packageInfo.requestedPermissions!!.indices) {
                            if ("android.permission.PACKAGE_USAGE_STATS"
                                == packageInfo.requestedPermissions!![i]
                            ) {
                                return true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        // Usage access can be asked for only when the manifest requests PACKAGE_USAGE_STATS
        @JvmStatic
        fun isUsageAccessSupported(context: Context): Boolean = hasUsageStatsPermission(context)

        /**
         * Gives the same answer as hasUsageStatsPermission: true exactly when the manifest
         * requests usage stats.
         */
        @JvmStatic
        fun hasPendingStart(context: Context): Boolean = hasUsageStatsPermission(context)

        @JvmStatic
        fun loadAssetIntoView(imageView: ImageView, imgPath: String) {
            try {
                val mUri = URI(imgPath)

                // CONTEXT_IGNORE_SECURITY lets the code open another package's context so that its
                // resources can be read.
                val mInputStream: InputStream = ApplicationImpl.instance.createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                    .getResources().getAssets().open(mUri.getPath().substring(1))

                val bitmap = BitmapFactory.decodeStream(mInputStream)
                imageView.setImageBitmap(bitmap)
                mInputStream.close()
            } catch (e: Exception) {
                println("e:${e.message}")
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun fileOrAssetExists(imgPath: String):Boolean {
            var result = false
            // Null is not accepted by the signature, so only an empty string takes this early exit
            // and returns false.
            if(TextUtils.isEmpty(imgPath)){
                return result
            }
            // Paths that do not contain "asset" are checked as files on disk.
            if(!imgPath.contains("asset")) {
                println("isExists--asset")
                val file = File(imgPath)
                if(file.exists()) {
                    return true
                } else {
                    // If the full path does not exist, the check is retried with the first six
                    // characters removed.
                    val subFileName = imgPath.drop(6)
                    println("subFileName:$subFileName")
                    val subFile = File(subFileName)
                    if(subFile.exists()) {
                        return true
                    }
                }
            } else {
                // Paths that contain "asset" exist when the asset can be opened from the host
                // package. The stream is closed at once because only its opening matters.
                try {
                    val mUri = URI(imgPath)

                    val mInputStream: InputStream? = ApplicationImpl.instance.createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().getAssets().open(mUri.getPath().substring(1))
                    if (mInputStream != null) {
                        mInputStream.close()
                        return true
                    }
                } catch (e: Exception) {
                    // Any failure, such as a malformed URI, an unknown package or a missing asset,
                    // means the asset does not exist.
                    return false
                }
            }


            return result
        }

        @JvmStatic
        fun rethrowFatal(throwable: Throwable) {
            if (throwable is VirtualMachineError) {
                throw throwable
            }
            if (throwable is ThreadDeath) {
                throw throwable
            }
            if (throwable is LinkageError) {
                throw throwable
            }
        }

        @JvmStatic
        fun hasGameController():Boolean {
            // Scans every connected input device and stops at the first one that qualifies.
            for (deviceId in InputDevice.getDeviceIds()) {
                val dev = InputDevice.getDevice(deviceId)
                val sources = dev!!.sources
                // Verify that the device has gamepad buttons, control sticks, or both.
                if ((sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                    (sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                ) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun toLowerCaseAscii(str: String): String {
            val length = str.length
            for (i in 0.rangeUntil(length)) {
                val charAt = str.get(i)
                // The string is copied only after the first uppercase letter is found, and
                // conversion starts from there. A string with no uppercase letters is returned as
                // the same instance.
                if (charAt.code in 65..90) {
                    val charArray = str.toCharArray()
                    for (i2 in i.rangeUntil(length)) {
                        val c2 = charArray.get(i2)
                        if (c2.code in 65..90) {
                            // XOR with 32 flips the ASCII case bit: 'A' (65) becomes 'a' (97).
                            charArray[i2] = (c2.code xor 32).toChar()
                        }
                    }
                    return String(charArray)
                }
            }
            return str
        }

        @JvmStatic
        fun toUpperCaseAscii(str: String): String {
            val length = str.length
            for (i in 0.rangeUntil(length)) {
                val charAt = str.get(i)
                // This mirrors toLowerCaseAscii for a–z: 'a' (97) XOR 32 gives 'A' (65).
                if (charAt.code in 97..122) {
                    val charArray = str.toCharArray()
                    for (i2 in i.rangeUntil(length)) {
                        val c2 = charArray.get(i2)
                        if (c2.code in 97..122) {
                            charArray[i2] = (c2.code xor 32).toChar()
                        }
                    }
                    return String(charArray)
                }
            }
            return str
        }

        /**
         * The identity check short-circuits, and Kotlin's == then treats two nulls as equal and a
         * single null as unequal.
         */
        @JvmStatic
        fun equalsNullable(a: Any?, b: Any?): Boolean = a === b || a == b

        @JvmStatic
        fun createCoroutineStackTrace(message: String, exception: Exception):StackTraceElement {
            // Takes the file and line from the exception's top frame, so the exception must carry
            // at least one stack frame.
            val stackTrace = exception.stackTrace[0]
            // Builds a marker frame with class "_COROUTINE.<message>" and method "_" at that file
            // and line.
            return StackTraceElement("_COROUTINE.$message", "_", stackTrace.fileName, stackTrace.lineNumber)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, message: Any?) {
            if (!expression) {
                // A null message becomes the text "null".
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun checkArgumentFormat(state: Boolean, str: String, vararg objArr: Any?) {
            if (!state) {
                // The message is formatted with String.format only when the check fails, so a
                // passing check does no formatting.
                throw IllegalArgumentException(String.format(str, *objArr))
            }
        }

        @JvmStatic
        fun checkNoOverflow(x: Boolean, methodName: String, a: Long, b: Long) {
            if (!x) {
                // For example, checkNoOverflow(false, "add", 1, 2) throws "overflow: add(1, 2)".
                throw ArithmeticException("overflow: $methodName($a, $b)")
            }
        }

        @JvmStatic
        fun <T> containsAll(set: Set<T>, elements: Collection<T>): Boolean {
            // An empty elements collection gives true. The loop stops at the first element missing
            // from the set.
            for (element in elements) {
                if (!set.contains(element)) {
                    return false
                }
            }
            return true
        }

        // Creates the coroutine for a suspending function without intercepting it.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun createCoroutine(block: Function1<*, *>, completion: Continuation<*>): Continuation<Unit> {
            // The unchecked cast requires block to be a suspend lambda with no parameters. A
            // different function type fails when it is invoked, not here.
            return (block as suspend () -> Any?).createCoroutineUnintercepted(completion as Continuation<Any?>)
        }

        // Creates the coroutine for a suspending function with a receiver without intercepting it.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun createCoroutineWithReceiver(block: Function2<*, *, *>, receiver: Any?, completion: Continuation<*>): Continuation<Unit> {
            // Here block must be a suspend lambda with a receiver, and the receiver is passed as
            // its this.
            return (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion as Continuation<Any?>)
        }

        @JvmStatic
        fun deleteRecursively(file: File) {
            // Only an existing directory is deleted. A plain file passed in directly is left in
            // place.
            if (file.exists() && file.isDirectory()) {
                // The children are removed first, because a directory can be deleted only once it
                // is empty.
                for (child in file.listFiles()) {
                    if (child.isFile()) {
                        child.delete()
                    } else if (child.isDirectory()) {
                        deleteRecursively(child)
                    }
                }
                file.delete()
            }
        }

        // Cubic ease-in-out starting at 0 over the given duration
        @JvmStatic
        fun easeInOutCubic(
            currentTime: Float,
            deltaValue: Float,
            duration: Float
        ):Float {
            // t runs from 0 to 2 over the duration, and each half of the curve covers half of
            // deltaValue. The duration must be nonzero: at zero the float division gives infinity
            // or NaN rather than throwing.
            val t = currentTime / (duration / 2.0f)
            val half = deltaValue / 2.0f
            return if (t < 1.0f) {
                // The first half accelerates. For example, with duration 2 and delta 10, time 0.5
                // gives t = 0.5 and 5 × 0.125 = 0.625.
                half * t * t * t + 0.0f
            } else {
                // The second half decelerates. At time 1.5, shifted = −0.5, so (−0.125 + 2) × 5 =
                // 9.375. At time 2 the result is exactly 10.
                val shifted = t - 2.0f
                (shifted * shifted * shifted + 2.0f) * half + 0.0f
            }
        }

        @JvmStatic
        fun loadBitmapFromUri(imgPath: String):Bitmap? {
            var mBitmap: Bitmap? = null
            try {
                val mUri = URI(imgPath)

                // A path that contains "asset" is read from the host package named in the URI. Any
                // other path is read from this app's own assets, using only the URI path.
                val mInputStream: InputStream = if (imgPath.contains("asset")) {
                    ApplicationImpl.instance.createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().getAssets()
                } else {
                    ApplicationImpl.instance.getResources().getAssets()
                }.open(
                    mUri.getPath().substring(1)
                )

                mBitmap = BitmapFactory.decodeStream(mInputStream)
                mInputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns null when opening fails or when the data cannot be decoded.
            return mBitmap
        }

        @JvmStatic
        fun listSampleBackgrounds(
            context: HomeBaseActivity2,
            assetPath: String?,
            filepath: String
        ):Array<String?>? {
            val mAssetsFileArrList: MutableList<String> = ArrayList()
            try {
                val mUri = URI(assetPath + filepath)
                // Without a scheme or a host, the combined string is treated as a folder on disk.
                if (mUri.getScheme() == null ||
                    mUri.getHost() == null
                ) {
                    val allfiles = File(assetPath + filepath).listFiles()
                    println("allfiles:" + allfiles.size)
                    for (i in allfiles.indices) {
                        val mPath = allfiles[i].absolutePath
                        // Subfolders whose path contains "_port" are skipped. Each remaining
                        // subfolder contributes its bg_sample.png.
                        if (mPath.lastIndexOf("_port") == -1) {
                            mAssetsFileArrList.add("$mPath/bg_sample.png")
                            println("2mPath:$mPath/bg_sample.png")
                        }
                    }
                } else {
                    val mAssetsFileList_tmp = context.createPackageContext(
                        mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY
                    ).resources.assets.list(mUri.getPath().substring(1, mUri.getPath().length - 1))!!
                    println("uri.getPath():" + mUri.getPath().substring(1, mUri.getPath().length - 1))
                    println("mAssetsFileList:" + mAssetsFileList_tmp.size)

                    for (i in mAssetsFileList_tmp.indices) {
                        val mPath = mAssetsFileList_tmp[i]
                        println("mPath:$mPath")
                        if (mPath.lastIndexOf("_port") == -1) {
                            // The entries keep the caller's assetPath + filepath prefix, so they
                            // can be passed back to the URI-based loaders.
                            mAssetsFileArrList.add("$assetPath$filepath$mPath/bg_sample.png")
                        }
                    }
                }
                // Copies the list into a nullable array of the same size, so every slot ends up
                // filled.
                val mAssetsFileList = arrayOfNulls<String>(mAssetsFileArrList.size)
                for (i in 0 until mAssetsFileArrList.size) {
                    mAssetsFileList[i] = mAssetsFileArrList[i]
                }

                return mAssetsFileList
            } catch (e: Exception) {
                println("e:$e")
            }

            return null
        }

        @JvmStatic
        fun getAppsDirFile(mContext: Context, path: String): File {
            // Resolves to <external files>/instant/.apps/<path>. Nothing is created on disk.
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".apps")
            return File(appsFolder, path)
        }

        @JvmStatic
        fun getIpkFile(name: String):File{
            // This path is built from the external storage root rather than the app's own files
            // directory. The result is name + ".ipk".
            return File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/res_acmesoft/iwawakids/instant/app/"+name+".ipk");
        }


        @JvmStatic
        fun getDownloadFile(mContext: Context, path: String): File {
            // Resolves to <external files>/instant/.download/<path>.ipk.
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".download")
            return File(appsFolder, "$path.ipk")
        }

        @JvmStatic
        fun getUpdateFile(mContext: Context, path: String): File {
            // Resolves to <external files>/instant/.update/<path>.ipk.
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".update")
            return File(appsFolder, "$path.ipk")
        }

        // The finished game update that GameLaunchUI installs on its next start
        @JvmStatic
        fun getGamePackageFile(mContext: Context, path: String): File = getUpdateFile(mContext, path)

        @JvmStatic
        fun getLanguageName(activity: Activity, language_code: String): String {
            val language_codes =
                activity.resources.getStringArray(R.array.language_codes)
            var get = 0
            // Searches for an exact match, and stops with get equal to the array size when there
            // is none.
            while (get < language_codes.size) {
                if (language_code == language_codes[get]) {
                    break
                }
                get++
            }

            // No exact match: fall back to the first code with the same language part
            if (get == language_codes.size) {
                get = -1
                // Compares only the part before the first underscore. For example, "pt_BR" can
                // match the first code that starts with "pt_".
                val languageSplit = language_code.split("_".toRegex()).toTypedArray()
                for (i in language_codes.indices) {
                    val languageSplit2 = language_codes[i].split("_".toRegex()).toTypedArray()
                    if (languageSplit[0] == languageSplit2[0]) {
                        get = i
                        break
                    }
                }

                if (get == -1) {
                    return activity.getString(R.string.lang_en)
                }
            }

            // Relies on language_names being in the same order as language_codes.
            return activity.resources.getStringArray(R.array.language_names)[get]
        }

        @JvmStatic
        fun createDateFormat(style: Int, timeStyle: Int):SimpleDateFormat {
            val p = StringBuilder()
            // For example, style 1 with timeStyle 3 gives the pattern "MMMM d, yyyy h:mm a". An
            // out-of-range style throws before any formatter is built.
            val datePattern: String = when (style) {
                0 -> "EEEE, MMMM d, yyyy"
                1 -> "MMMM d, yyyy"
                2 -> "MMM d, yyyy"
                3 -> "M/d/yy"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $style")
            }
            p.append(datePattern).append(" ")

            val pTime: String = when (timeStyle) {
                // Time styles 0 and 1 both add the time-zone field.
                0, 1 -> "h:mm:ss a z"
                2 -> "h:mm:ss a"
                3 -> "h:mm a"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
            }
            p.append(pTime)

            val patternReal = p.toString()
            // Locale.US keeps month and day names, and the AM/PM marker, in English whatever the
            // device locale is.
            return SimpleDateFormat(patternReal, Locale.US)
        }

        @JvmStatic
        fun loadScaledBitmap(imgPath: String):Bitmap? {
            val mBitmap: Bitmap?
            try {
                val mUri = URI(imgPath)

                // The source is chosen the same way as in loadBitmapFromUri.
                val mInputStream: InputStream = if (imgPath.contains("asset")) {
                    ApplicationImpl.instance.createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().getAssets()
                } else {
                    ApplicationImpl.instance.getResources().getAssets()
                }.open(
                    mUri.getPath().substring(1)
                )

                mBitmap = BitmapFactory.decodeStream(mInputStream)
                mInputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            if (mBitmap == null) {
                return null
            }
            // Rescales to the bitmap's own width and height with filtering turned off.
            return Bitmap.createScaledBitmap(mBitmap, mBitmap.width, mBitmap.height, false)
        }

        @JvmStatic
        fun listThemeAssets(
            context: HomeBaseActivity2,
            scene: Int,
            direction: Int
        ):Array<String?>? {
            val mAssetsFileArrList: MutableList<String> = ArrayList()
            context.assets
            try {
                val mPath: String
                val mAssetsFileList: Array<String>
                // Direction 0 lists top-level folders. Any other direction lists the same folders
                // under card_theme.
                if (direction == 0) {
                    mPath = if (scene == 1) {
                        "bg"
                    } else {
                        "frame"
                    }
                    // Scene 1 lists the "bg" folder and every other scene lists "frame".
                    mAssetsFileList = context.assets.list(mPath)!!
                } else {
                    if (scene == 1) {
                        mPath = "card_theme/bg"
                    } else {
                        mPath = "card_theme/frame"
                    }
                    mAssetsFileList = context.assets.list(mPath)!!
                }

                for (i in mAssetsFileList.indices) {
                    if (scene == 1) {
                        // Background entries whose name contains "_port" are skipped, and the rest
                        // point to bg_sample.png.
                        if (mAssetsFileList[i].lastIndexOf("_port") == -1) {
                            mAssetsFileArrList.add(mPath + "/" + mAssetsFileList[i] + "/bg_sample.png")
                        }
                    } else {
                        // Frame entries are all kept and point to lab_sample.png.
                        mAssetsFileArrList.add(mPath + "/" + mAssetsFileList[i] + "/lab_sample.png")
                    }
                }

                val result = arrayOfNulls<String>(mAssetsFileArrList.size)
                for (i in 0 until mAssetsFileArrList.size) {
                    result[i] = mAssetsFileArrList[i]
                }

                return result
            } catch (e: IOException) {
            }

            // Reached only after an IOException from listing the assets, which is caught silently.
            return null
        }
    }

}
