package app.util2

import app.callbacks.MultiCallback
import app.reactive.Subscribable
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
import com.android.billingclient.api.c_2
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.gms.internal.play_billing.zzfb
import com.google.android.gms.internal.play_billing.zzff
import com.google.android.gms.internal.play_billing.zzfj
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.iwawahome2.enums.Account
import com.ralnoro.iwawahome2.ui.ApplicationImpl
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2
import org.zeroturnaround.zip.extra.AsiExtraField
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap
import java.util.zip.ZipEntry
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.`IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$1`
import kotlin.coroutines.intrinsics.`IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$2`
import kotlin.coroutines.intrinsics.`IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$3`
import kotlin.coroutines.intrinsics.`IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$4`
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import v5.l_2

/**
 * The kind given at construction only changes what d() returns.
 */
class AppUtils(@JvmField val kind: Int) : V1.h_2, e2.f, e1.b {

    // Aztec encoding: picks the shortest encoding state, selects the layer count,
    // lays the data out around the bull's eye and scales the result to the requested size.
    @Suppress("UNCHECKED_CAST")
    override fun a(
        contents: String,
        format: BarcodeFormat?,
        width: Int,
        height: Int,
        hints: EnumMap<EncodeHintType, *>?
    ): h2.b {
        // These defaults apply whenever hints is null or lacks a key. Hint values are read through
        // toString(), so an Integer or a numeric String both work; a non-numeric value throws
        // NumberFormatException.
        var charset: Charset = StandardCharsets.ISO_8859_1
        var eccPercent = 33
        val layers: Int
        if (hints != null) {
            val charsetKey = EncodeHintType.CHARACTER_SET
            if (hints.containsKey(charsetKey)) {
                // An unknown or unsupported charset name throws here, before any encoding starts.
                charset = Charset.forName(hints[charsetKey].toString())
            }
            val eccKey = EncodeHintType.ERROR_CORRECTION
            if (hints.containsKey(eccKey)) {
                eccPercent = Integer.parseInt(hints[eccKey].toString())
            }
            val layersKey = EncodeHintType.AZTEC_LAYERS
            // Zero means the layer count is chosen automatically below. A negative value asks for
            // a compact symbol and a positive one for a full symbol.
            layers = if (hints.containsKey(layersKey)) {
                Integer.parseInt(hints[layersKey].toString())
            } else {
                0
            }
        } else {
            layers = 0
        }
        // Runs after the hints are parsed, so a bad hint fails before a wrong or null format does.
        if (format != BarcodeFormat.AZTEC) {
            throw IllegalArgumentException("Can only encode AZTEC, but got " + format)
        }
        val bytes = contents.toByteArray(charset)
        val encoder = g2.d(bytes)
        var states: List<*> = Collections.singletonList(g2.f.e)
        val text: ByteArray = encoder.a
        var index = 0
        while (index < text.size) {
            val nextIndex = index + 1
            // The 0 sentinel at the end of the text means the last byte never forms a pair.
            val nextByte: Int = if (nextIndex < text.size) text[nextIndex].toInt() else 0
            // Two-character sequences that have their own punctuation code
            val pairCode = when (text[index].toInt()) {
                13 -> if (nextByte == 10) 2 else 0
                44 -> if (nextByte == 32) 4 else 0
                46 -> if (nextByte == 32) 3 else 0
                58 -> if (nextByte == 32) 5 else 0
                else -> 0
            }
            if (pairCode > 0) {
                val newStates = LinkedList<g2.f>()
                for (state in states as List<g2.f>) {
                    val stateNoBinary = state.b(index)
                    newStates.add(stateNoBinary.d(4, pairCode))
                    if (state.a != 4) {
                        newStates.add(stateNoBinary.e(4, pairCode))
                    }
                    if (pairCode == 3 || pairCode == 4) {
                        newStates.add(stateNoBinary.d(2, 16 - pairCode).d(2, 1))
                    }
                    if (state.c > 0) {
                        newStates.add(state.a(index).a(nextIndex))
                    }
                }
                states = g2.d.a(newStates)
                index = nextIndex
            } else {
                val newStates = LinkedList<g2.f>()
                for (state in states as List<g2.f>) {
                    // The mask maps the signed byte to 0..255 so that it can index the per-mode
                    // table.
                    val ch = text[index].toInt() and 0xff
                    val charMap = g2.d.d
                    val currentMode = state.a
                    val inCurrentMode = charMap[currentMode][ch] > 0
                    var stateNoBinary: g2.f? = null
                    for (mode in 0..4) {
                        val charCode = charMap[mode][ch]
                        if (charCode > 0) {
                            if (stateNoBinary == null) {
                                stateNoBinary = state.b(index)
                            }
                            if (!inCurrentMode || mode == currentMode || mode == 2) {
                                newStates.add(stateNoBinary.d(mode, charCode))
                            }
                            if (!inCurrentMode && g2.d.e[currentMode][mode] >= 0) {
                                newStates.add(stateNoBinary.e(mode, charCode))
                            }
                        }
                    }
                    if (state.c > 0 || charMap[currentMode][ch] == 0) {
                        newStates.add(state.a(index))
                    }
                }
                states = g2.d.a(newStates)
            }
            index++
        }
        val bestState = Collections.min(states as List<g2.f>, g2.c_2())
        val tokens = LinkedList<g2.g>()
        var token: g2.g? = bestState.b(text.size).b
        while (token != null) {
            tokens.addFirst(token)
            token = token.a
        }
        val bits = h2.a_2()
        for (item in tokens) {
            item.a(bits, text)
        }

        val bitCount = bits.b
        // Example: 100 data bits at the default 33% give 100*33/100 + 11 = 44 check bits, so 144
        // bits in total.
        val eccBits = bitCount * eccPercent / 100 + 11
        val totalSizeBits = bitCount + eccBits
        val wordSizes = g2.b.a
        var compact = false
        var layerCount = 0
        var totalBitsInLayer = 0
        var wordSize = 0
        var stuffedBits: h2.a_2? = null
        if (layers == 0) {
            var found = false
            // Candidates 0..3 try compact symbols with 1..4 layers, and 4..32 try full symbols
            // with 4..32 layers. The first candidate that fits is the smallest one. In this
            // search, full symbols with 1..3 layers are reachable only through the explicit hint.
            for (candidate in 0..32) {
                compact = candidate <= 3
                layerCount = if (compact) candidate + 1 else candidate
                // Capacity grows with layer count. Compact with 1 layer: (88+16)*1 = 104 bits.
                // Compact with 4 layers: (88+64)*4 = 608 bits. Full with 32 layers: (112+512)*32 =
                // 19968 bits.
                totalBitsInLayer = ((if (compact) 88 else 112) + (layerCount shl 4)) * layerCount
                if (totalSizeBits <= totalBitsInLayer) {
                    // Stuffing depends only on the word size, so it is redone only when the word
                    // size for this layer count differs from the previous one.
                    if (stuffedBits == null || wordSize != wordSizes[layerCount]) {
                        wordSize = wordSizes[layerCount]
                        stuffedBits = g2.b.c(bits, wordSize)
                    }
                    // Only whole words count. With 104 bits and a word size of 6, 104 - 104 % 6 =
                    // 102 bits are usable.
                    val usableBitsInLayers = totalBitsInLayer - totalBitsInLayer % wordSize
                    if ((!compact || stuffedBits.b <= wordSize shl 6) && stuffedBits.b + eccBits <= usableBitsInLayers) {
                        found = true
                        break
                    }
                }
            }
            if (!found) {
                throw IllegalArgumentException("Data too large for an Aztec code")
            }
        } else {
            compact = layers < 0
            layerCount = Math.abs(layers)
            // A compact symbol allows 1..4 layers and a full symbol 1..32. A magnitude above that
            // is rejected, and so are the negative hint values -5 and below.
            if (layerCount > (if (compact) 4 else 32)) {
                throw IllegalArgumentException("Illegal value $layers for layers")
            }
            totalBitsInLayer = ((if (compact) 88 else 112) + (layerCount shl 4)) * layerCount
            wordSize = wordSizes[layerCount]
            val usableBitsInLayers = totalBitsInLayer - totalBitsInLayer % wordSize
            val userStuffedBits = g2.b.c(bits, wordSize)
            stuffedBits = userStuffedBits
            val stuffedSize = userStuffedBits.b
            if (eccBits + stuffedSize > usableBitsInLayers) {
                throw IllegalArgumentException("Data to large for user specified layer")
            }
            if (compact && stuffedSize > wordSize shl 6) {
                throw IllegalArgumentException("Data to large for user specified layer")
            }
        }

        val messageBits = g2.b.b(stuffedBits!!, totalBitsInLayer, wordSize)
        val messageSizeInWords = stuffedBits.b / wordSize
        val modeMessage = h2.a_2()
        val modeMessageBits: h2.a_2
        if (compact) {
            modeMessage.b(layerCount - 1, 2)
            modeMessage.b(messageSizeInWords - 1, 6)
            modeMessageBits = g2.b.b(modeMessage, 28, 4)
        } else {
            modeMessage.b(layerCount - 1, 5)
            modeMessage.b(messageSizeInWords - 1, 11)
            modeMessageBits = g2.b.b(modeMessage, 40, 4)
        }

        // The matrix side length before grid lines are added. Compact with 1 layer: 11+4 = 15.
        // Full with 1 layer: 14+4 = 18.
        val baseMatrixSize = (if (compact) 11 else 14) + (layerCount shl 2)
        val alignmentMap = IntArray(baseMatrixSize)
        val matrixSize: Int
        if (compact) {
            for (k in 0 until baseMatrixSize) {
                alignmentMap[k] = k
            }
            matrixSize = baseMatrixSize
        } else {
            val half = baseMatrixSize / 2
            // A full symbol gains 2 modules for every 15 positions on each side of the centre.
            // With base 18: half 9, (8/15)*2 + 19 = 19. With 32 layers: base 142, half 71,
            // (70/15)*2 + 143 = 151.
            matrixSize = (half - 1) / 15 * 2 + (baseMatrixSize + 1)
            val centerIndex = matrixSize / 2
            for (k in 0 until half) {
                val newOffset = k / 15 + k
                alignmentMap[half - k - 1] = centerIndex - newOffset - 1
                alignmentMap[half + k] = newOffset + centerIndex + 1
            }
        }

        val matrix = h2.b(matrixSize, matrixSize)
        var rowOffset = 0
        for (layer in 0 until layerCount) {
            // Each layer is a ring 2 modules thick. Its bits form four consecutive runs of
            // 2*rowSize bits, one run per side, so a layer consumes rowSize*8 bits. Compact with 1
            // layer: rowSize 13, 13*8 = 104 bits, which equals totalBitsInLayer.
            val rowSize = ((layerCount - layer) shl 2) + (if (compact) 9 else 12)
            for (column in 0 until rowSize) {
                val columnOffset = column shl 1
                for (k in 0 until 2) {
                    if (messageBits.d(rowOffset + columnOffset + k)) {
                        val offset = layer shl 1
                        matrix.b(alignmentMap[offset + k], alignmentMap[offset + column])
                    }
                    if (messageBits.d((rowSize shl 1) + rowOffset + columnOffset + k)) {
                        val offset = layer shl 1
                        matrix.b(alignmentMap[offset + column], alignmentMap[baseMatrixSize - 1 - offset - k])
                    }
                    if (messageBits.d((rowSize shl 2) + rowOffset + columnOffset + k)) {
                        val offset = baseMatrixSize - 1 - (layer shl 1)
                        matrix.b(alignmentMap[offset - k], alignmentMap[offset - column])
                    }
                    if (messageBits.d(rowSize * 6 + rowOffset + columnOffset + k)) {
                        val offset = layer shl 1
                        matrix.b(alignmentMap[baseMatrixSize - 1 - offset - column], alignmentMap[offset + k])
                    }
                }
            }
            rowOffset += rowSize shl 3
        }

        val center = matrixSize / 2
        if (compact) {
            // Seven bits per side, four sides, for 28 bits. The two later sides read their indices
            // in reverse so that the bits run continuously around the square.
            for (k in 0 until 7) {
                val offset = center - 3 + k
                if (modeMessageBits.d(k)) {
                    matrix.b(offset, center - 5)
                }
                if (modeMessageBits.d(k + 7)) {
                    matrix.b(center + 5, offset)
                }
                if (modeMessageBits.d(20 - k)) {
                    matrix.b(offset, center + 5)
                }
                if (modeMessageBits.d(27 - k)) {
                    matrix.b(center - 5, offset)
                }
            }
        } else {
            for (k in 0 until 10) {
                // Adding k/5 skips the centre module, so 5 bits sit on each side of it. Ten bits
                // per side give 40 bits.
                val offset = k / 5 + (center - 5 + k)
                if (modeMessageBits.d(k)) {
                    matrix.b(offset, center - 7)
                }
                if (modeMessageBits.d(k + 10)) {
                    matrix.b(center + 7, offset)
                }
                if (modeMessageBits.d(29 - k)) {
                    matrix.b(offset, center + 7)
                }
                if (modeMessageBits.d(39 - k)) {
                    matrix.b(center - 7, offset)
                }
            }
        }

        if (compact) {
            g2.b.a(matrix, center, 5)
        } else {
            g2.b.a(matrix, center, 7)
            // Reference grid lines of the full-size symbol
            var k = 0
            var gridOffset = 0
            // Grid lines sit at 0, 16, 32... modules from the centre. With base 18 only the centre
            // lines are drawn. With base 142 the offsets run 0..64.
            while (k < baseMatrixSize / 2 - 1) {
                // The step of 2 gives alternating dots, and starting at the centre's parity puts a
                // dot on the centre line itself.
                for (position in (center and 1) until matrixSize step 2) {
                    val low = center - gridOffset
                    matrix.b(low, position)
                    val high = center + gridOffset
                    matrix.b(high, position)
                    matrix.b(position, low)
                    matrix.b(position, high)
                }
                k += 15
                gridOffset += 16
            }
        }

        val inputWidth = matrix.a
        // The output is never smaller than the symbol. Each module becomes an integer square and
        // the leftover space is split evenly as padding. Example: a 15-module matrix at width 100
        // and height 100 gives multiple 6 and padding (100-90)/2 = 5.
        val outputWidth = Math.max(width, inputWidth)
        val inputHeight = matrix.b
        val outputHeight = Math.max(height, inputHeight)
        val multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight)
        val leftPadding = (outputWidth - inputWidth * multiple) / 2
        var topPadding = (outputHeight - inputHeight * multiple) / 2
        val output = h2.b(outputWidth, outputHeight)
        var inputY = 0
        while (inputY < inputHeight) {
            var outputX = leftPadding
            var inputX = 0
            while (inputX < inputWidth) {
                if (matrix.a(inputX, inputY)) {
                    output.c(outputX, topPadding, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY++
            topPadding += multiple
        }
        return output
    }

    override fun d(): Any {
        // Any kind other than 14 or 15 gets a LinkedHashMap.
        return when (kind) {
            14 -> LinkedHashSet<Any?>()
            15 -> ConcurrentSkipListMap<Any?, Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    // Default scheduler configuration per priority
    override fun get(): Any {
        val clock = l1.b(0)
        val configs = HashMap<Priority, com.google.android.datatransport.runtime.scheduling.jobscheduling.b>()
        val priority = Priority.DEFAULT
        val flags = Collections.emptySet<SchedulerConfig.Flag>()
        if (flags == null) {
            throw NullPointerException("Null flags")
        }
        configs[priority] = com.google.android.datatransport.runtime.scheduling.jobscheduling.b(30000L, 86400000L, flags)
        val highestPriority = Priority.HIGHEST
        val highestFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[highestPriority] = com.google.android.datatransport.runtime.scheduling.jobscheduling.b(1000L, 86400000L, highestFlags)
        val lowPriority = Priority.VERY_LOW
        if (Collections.emptySet<SchedulerConfig.Flag>() == null) {
            throw NullPointerException("Null flags")
        }
        val idleFlags = arrayOf(SchedulerConfig.Flag.DEVICE_IDLE)
        val lowFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(*idleFlags)))
        if (lowFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[lowPriority] = com.google.android.datatransport.runtime.scheduling.jobscheduling.b(86400000L, 86400000L, lowFlags)
        // Throws unless every Priority value has received an entry above.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any?, Any?>()
        return com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2(clock, configs)
    }

    companion object {
        @JvmStatic
        fun isInstantAppDirectory(mContext: HomeBaseActivity2, pkg: String):Boolean {
            // The path is <external files dir>/instant/.apps/<pkg>. The result is true only for an
            // existing directory, not for a plain file.
            val instantAppFolder: File = getAppsDirFile(mContext, pkg)
            return instantAppFolder.exists() && instantAppFolder.isDirectory()
        }

        /**
         * lastClickTime is shared by isDoubleClick and isDebouncedWithin, so a click through one
         * helper also debounces the other.
         */
        @JvmField
        var lastClickTime: Long = 0

        @JvmField
        var previousTime: Long = 0

        @JvmField
        var toast: Toast? = null

        @JvmStatic
        @JvmName("interceptedOrSelf")
        fun interceptedOrSelf(continuation: d5.c_2<Any?>): d5.c_2<Any?> =
            (continuation as? ContinuationImpl)?.intercepted() ?: continuation

        @JvmStatic
        fun canUseFeature(feature: String):Boolean {
            return if(ApplicationImpl.accountType.toString() == Account.PREMIUM.toString()) {
                false
            } else if(ApplicationImpl.accountType.toString() == Account.PLUS.toString()) {
                println(Account.PREMIUM.toString().equals(feature, ignoreCase = true))
                println("${Account.PREMIUM.toString()}+${feature}")
                Account.PREMIUM.toString().equals(feature, ignoreCase = true)
            } else {
                !Account.BASIC.toString().equals(feature, ignoreCase = true)
            }
        }

        @JvmStatic
        fun isDoubleClick(): Boolean {
            val nowTime = System.currentTimeMillis()
            val timeSpace = nowTime - lastClickTime
            // A click inside the window returns true without updating the timestamp, so the window
            // is measured from the last accepted click. Clicks at 0, 500 and 900 ms return false,
            // true, false. A zero or negative gap, such as the same millisecond or a clock moved
            // back, counts as a new click.
            if (0L < timeSpace && timeSpace < 800L) {
                return true
            }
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
        fun hasUsageStatsPermission(context: Context): Boolean {
            try {
                val packageName = context.packageName
                val packageInfo =
                    context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                if (packageInfo != null) {
                    if (packageInfo.requestedPermissions != null) {
                        for (i in packageInfo.requestedPermissions.indices) {
                            // Looks only at the permissions requested in this app's own manifest.
                            // Any exception yields false.
                            if ("android.permission.PACKAGE_USAGE_STATS"
                                == packageInfo.requestedPermissions[i]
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

        @JvmStatic
        fun loadAssetIntoView(imageView: ImageView, imgPath: String) {
            try {
                // imgPath is a URI whose host is the package that owns the assets. Its path, minus
                // the leading "/", is the asset name. Any failure is printed and the view is left
                // as it was.
                val mUri = URI(imgPath)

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
            // A null or empty path counts as absent.
            if(TextUtils.isEmpty(imgPath)){
                return result
            }
            if(!imgPath.contains("asset")) {
                println("isExists--asset")
                val file = File(imgPath)
                if(file.exists()) {
                    return true
                } else {
                    // If the file is missing, the path is retried without its first six
                    // characters.
                    val subFileName = imgPath.substring(6)
                    println("subFileName:$subFileName")
                    val subFile = File(subFileName)
                    if(subFile.exists()) {
                        return true
                    }
                }
            } else {
                try {
                    val mUri = URI(imgPath)

                    val mInputStream: InputStream? = ApplicationImpl.instance.createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .createPackageContext(mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().getAssets().open(mUri.getPath().substring(1))
                    if (mInputStream != null) {
                        return true
                    }
                } catch (e: Exception) {
                    // AssetManager.open throws rather than returning null when an asset is
                    // missing, so any missing asset ends here as false.
                    return false
                }
            }


            return result
        }

        @JvmStatic
        fun rethrowFatal(throwable: Throwable) {
            // Only these fatal errors propagate. Every other throwable returns normally for the
            // caller to handle.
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
        fun awaitCallback(source: Subscribable, impl: ContinuationImpl): Any? {
            val continuation = l_2<Any?>(1, interceptedOrSelf(impl))
            continuation.s()
            source.subscribe(MultiCallback(continuation, 1))
            return continuation.r()
        }

        @JvmStatic
        fun hasGameController():Boolean {
            for (deviceId in InputDevice.getDeviceIds()) {
                val dev = InputDevice.getDevice(deviceId)
                val sources = dev.sources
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
        fun buildBillingRequest(num: Int, billingResponse: Int, purchases: c_2): zzfb {
            val requestBuilder = zzfb.zzv()
            val resultBuilder = zzfj.zzv()
            resultBuilder.zzj(purchases.a)
            resultBuilder.zzi(purchases.b)
            resultBuilder.zzk(num)
            requestBuilder.zzi(resultBuilder)
            requestBuilder.zzk(billingResponse)
            return requestBuilder.zzc() as zzfb
        }

        @JvmStatic
        fun buildBillingCode(billingResponse: Int): zzff {
            val codeBuilder = zzff.zzv()
            codeBuilder.zzj(billingResponse)
            return codeBuilder.zzc() as zzff
        }

        @JvmStatic
        fun toLowerCaseAscii(str: String): String {
            val length = str.length
            // Only 'A'..'Z' change, regardless of locale, and XOR 32 flips the case bit: 65 'A'
            // becomes 97 'a'. The same instance is returned when nothing changes. Copying starts
            // at the first uppercase character.
            for (i in 0.rangeUntil(length)) {
                val charAt = str.get(i)
                if (charAt.code in 65..90) {
                    val charArray = str.toCharArray()
                    for (i2 in i.rangeUntil(length)) {
                        val c2 = charArray.get(i2)
                        if (c2.code in 65..90) {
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
                // Only 'a'..'z' change. XOR 32 turns 97 'a' into 65 'A'. The input is returned
                // unchanged when it has no lowercase ASCII.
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

        @JvmStatic
        fun equalsNullable(a: Any?, b: Any?): Boolean = a === b || a == b

        @JvmStatic
        fun createCoroutineStackTrace(message: String, exception: Exception):StackTraceElement {
            // The exception must have a non-empty stack trace. Only its top frame supplies the
            // file and line.
            val stackTrace = exception.stackTrace[0]
            return StackTraceElement("_COROUTINE.$message", "_", stackTrace.fileName, stackTrace.lineNumber)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, message: Any?) {
            if (!expression) {
                // A null message gives the text "null".
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun checkArgumentFormat(state: Boolean, str: String, vararg objArr: Any?) {
            if (!state) {
                // The message is formatted only on failure, so passing checks do no formatting
                // work.
                throw IllegalArgumentException(a4.p_2.L(str, *objArr))
            }
        }

        @JvmStatic
        fun checkNoOverflow(x: Boolean, methodName: String, a: Long, b: Long) {
            if (!x) {
                // Example message: "overflow: name(1, 2)".
                throw ArithmeticException("overflow: $methodName($a, $b)")
            }
        }

        @JvmStatic
        fun <T> containsAll(set: Set<T>, elements: Collection<T>): Boolean {
            // An empty elements collection gives true. The loop stops at the first missing
            // element.
            for (element in elements) {
                if (!set.contains(element)) {
                    return false
                }
            }
            return true
        }

        // Creates the coroutine for a suspending function without intercepting it.
        @JvmStatic
        fun createCoroutineUnintercepted(block: l5.l_2<*, *>, completion: d5.c_2<*>): d5.c_2<*> {
            return if (block is BaseContinuationImpl) {
                block.create(completion)
            } else {
                val context = completion.context
                // Identity comparison is enough because EmptyCoroutineContext is a single object.
                if (context === EmptyCoroutineContext) {
                    `IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$1`(completion, block)
                } else {
                    `IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$2`(completion, context, block)
                }
            }
        }

        // Creates the coroutine for a suspending function with a receiver without intercepting it.
        @JvmStatic
        fun createCoroutineUnintercepted(block: l5.p_2<*, *, *>, receiver: Any?, completion: d5.c_2<*>): d5.c_2<*> {
            return if (block is BaseContinuationImpl) {
                block.create(receiver, completion)
            } else {
                val context = completion.context
                if (context === EmptyCoroutineContext) {
                    `IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$3`(completion, block, receiver)
                } else {
                    `IntrinsicsKt__IntrinsicsJvmKt$createCoroutineUnintercepted$$inlined$createCoroutineFromSuspendFunction$IntrinsicsKt__IntrinsicsJvmKt$4`(completion, context, block, receiver)
                }
            }
        }

        @JvmStatic
        fun deleteRecursive(file: File) {
            // A plain-file argument is left untouched. Children go first because File.delete fails
            // on a non-empty directory. Failed deletes are ignored.
            if (file.exists() && file.isDirectory()) {
                for (child in file.listFiles()) {
                    if (child.isFile()) {
                        child.delete()
                    } else if (child.isDirectory()) {
                        deleteRecursive(child)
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
            // Returns 0 at time 0, deltaValue/2 at half the duration and deltaValue at the full
            // duration. Example with delta 100 and duration 2: time 0.5 gives 6.25, time 1.5 gives
            // 93.75. A zero duration gives an infinite or NaN result.
            val t = currentTime / (duration / 2.0f)
            val half = deltaValue / 2.0f
            return if (t < 1.0f) {
                half * t * t * t + 0.0f
            } else {
                val shifted = t - 2.0f
                (shifted * shifted * shifted + 2.0f) * half + 0.0f
            }
        }

        @JvmStatic
        fun <E : Enum<E>> enumEntries(entries: Array<E>): f5.b<E> = f5.b(entries)

        @JvmStatic
        fun loadBitmapFromUri(imgPath: String):Bitmap? {
            var mBitmap: Bitmap? = null
            try {
                val mUri = URI(imgPath)

                // A path containing "asset" reads from the assets of the package named by the URI
                // host. Any other path reads this app's own assets. The result is null on failure
                // or when the data cannot be decoded.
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
                // Without a scheme or host, the joined string is treated as a filesystem
                // directory. A missing directory ends in the catch and returns null.
                if (mUri.getScheme() == null ||
                    mUri.getHost() == null
                ) {
                    val allfiles = File(assetPath + filepath).listFiles()
                    println("allfiles:" + allfiles.size)
                    for (i in allfiles.indices) {
                        val mPath = allfiles[i].absolutePath
                        // Here the whole absolute path is tested, so "_port" in a parent directory
                        // name excludes every entry.
                        if (mPath.lastIndexOf("_port") == -1) {
                            mAssetsFileArrList.add("$mPath/bg_sample.png")
                            println("2mPath:$mPath/bg_sample.png")
                        }
                    }
                } else {
                    val mAssetsFileList_tmp = context.createPackageContext(
                        mUri.getHost(), Context.CONTEXT_IGNORE_SECURITY
                    ).resources.assets.list(mUri.getPath().substring(1, mUri.getPath().length - 1))
                    println("uri.getPath():" + mUri.getPath().substring(1, mUri.getPath().length - 1))
                    println("mAssetsFileList:" + mAssetsFileList_tmp.size)

                    for (i in mAssetsFileList_tmp.indices) {
                        val mPath = mAssetsFileList_tmp[i]
                        println("mPath:$mPath")
                        if (mPath.lastIndexOf("_port") == -1) {
                            mAssetsFileArrList.add("$assetPath$filepath$mPath/bg_sample.png")
                        }
                    }
                }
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
            // Download and update files share the instant folder and get an ".ipk" suffix. App
            // folders have no suffix.
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".apps")
            return File(appsFolder, path)
        }

        @JvmStatic
        fun getIpkFile(name: String):File{
            return File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/res_acmesoft/iwawakids/instant/app/"+name+".ipk");
        }


        @JvmStatic
        fun getDownloadFile(mContext: Context, path: String): File {
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".download")
            return File(appsFolder, "$path.ipk")
        }

        @JvmStatic
        fun getUpdateFile(mContext: Context, path: String): File {
            val appsFolder = File(File(mContext.getExternalFilesDir(null), "instant"), ".update")
            return File(appsFolder, "$path.ipk")
        }

        @JvmStatic
        fun getLanguageName(activity: Activity, language_code: String): String {
            val language_codes =
                activity.resources.getStringArray(R.array.language_codes)
            var get = 0
            while (get < language_codes.size) {
                // The matching index is also used to read language_names, so both arrays must stay
                // in the same order and have the same length.
                if (language_code == language_codes[get]) {
                    break
                }
                get++
            }

            // No exact match: fall back to the first code with the same language part
            if (get == language_codes.size) {
                get = -1
                // Example: "en_GB" with no exact entry takes the first code that starts with "en".
                // A code without any match gets lang_en.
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

            return activity.resources.getStringArray(R.array.language_names)[get]
        }

        @JvmStatic
        fun createDateFormat(style: Int, timeStyle: Int):SimpleDateFormat {
            val p = StringBuilder()
            // Styles 0..3 follow the java.text.DateFormat order FULL, LONG, MEDIUM, SHORT. Time
            // styles 0 and 1 both include the zone.
            val className: String = when (style) {
                0 -> "EEEE, MMMM d, yyyy"
                1 -> "MMMM d, yyyy"
                2 -> "MMM d, yyyy"
                3 -> "M/d/yy"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $style")
            }
            p.append(className).append(" ")

            val pTime: String = when (timeStyle) {
                0, 1 -> "h:mm:ss a z"
                2 -> "h:mm:ss a"
                3 -> "h:mm a"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
            }
            p.append(pTime)

            val patternReal = p.toString()
            // Locale.US keeps month names and the AM/PM marker in English whatever the device
            // language.
            return SimpleDateFormat(patternReal, Locale.US)
        }

        @JvmStatic
        fun parseZipEntryMode(entry: ZipEntry):W5.c_2? {
            var mode: W5.c_2? = null
            try {
                val i = Y5.a_2.b(entry.extra).iterator()
                var extraAsiField: AsiExtraField? = null
                // If several ASI fields are present, the last one wins. Without one, the result is
                // null.
                while (i.hasNext()) {
                    val ze = i.next()
                    if (ze is AsiExtraField) {
                        extraAsiField = ze
                    }
                }
                if (extraAsiField != null) {
                    val m = extraAsiField.a
                    W5.e.a
                    mode = W5.c_2()
                    mode.c = (m and 0x0040) > 0 // owner execute bit
                    mode.f = (m and 0x0008) > 0 // group execute bit
                    mode.i = (m and 0x0001) > 0 // others execute bit
                    mode.b = (m and 0x0080) > 0 // owner write bit
                    mode.e = (m and 0x0010) > 0 // group write bit
                    mode.h = (m and 0x0002) > 0 // others write bit
                    mode.a = (m and 0x0100) > 0 // owner read bit
                    mode.d = (m and 0x0020) > 0 // group read bit
                    mode.g = (m and 0x0004) > 0 // others read bit
                }
                return mode
            } catch (e: java.util.zip.ZipException) {
                // A java.util.zip.ZipException raised inside the try is rethrown wrapped in the
                // zip library's own exception type.
                throw org.zeroturnaround.zip.ZipException(e)
            }
        }

        @JvmStatic
        fun loadScaledBitmap(imgPath: String):Bitmap? {
            val mBitmap: Bitmap?
            try {
                val mUri = URI(imgPath)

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

            return Bitmap.createScaledBitmap(mBitmap!!, mBitmap.width, mBitmap.height, false)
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
                // Direction 0 reads "bg" or "frame" at the asset root. Any other direction reads
                // them under "card_theme".
                if (direction == 0) {
                    mPath = if (scene == 1) {
                        "bg"
                    } else {
                        "frame"
                    }
                    mAssetsFileList = context.assets.list(mPath)
                } else {
                    if (scene == 1) {
                        mPath = "card_theme/bg"
                    } else {
                        mPath = "card_theme/frame"
                    }
                    mAssetsFileList = context.assets.list(mPath)
                }

                for (i in mAssetsFileList.indices) {
                    // Only scene 1 drops "_port" entries and points at bg_sample.png. Every other
                    // scene keeps all entries and points at lab_sample.png.
                    if (scene == 1) {
                        if (mAssetsFileList[i].lastIndexOf("_port") == -1) {
                            mAssetsFileArrList.add(mPath + "/" + mAssetsFileList[i] + "/bg_sample.png")
                        }
                    } else {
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

            return null
        }
    }

}
