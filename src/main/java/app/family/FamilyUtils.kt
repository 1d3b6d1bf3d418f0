/*
 * Static helpers of several kinds: null and empty string checks, argument and state preconditions,
 * lock-free updates of an AtomicLong request counter that stay at Long.MAX_VALUE once there, hash
 * mixing and power-of-two capacity sizing, lenient "%s" formatting, and builders of Firestore
 * references under families/{uid}. The Firestore helpers chain: currentUserId feeds emptyToNull,
 * then familyDocument, then kidDataCollection, and each link yields null instead of throwing when
 * the user id or kid id is null or empty. The instance side holds only kind, which picks the
 * container type made by d(), plus an AtomicLong reader. Apart from the FirebaseAuth and
 * FirebaseFirestore singletons, no state is shared between calls.
 */
package app.family

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import java.io.Closeable
import java.io.IOException
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.KClass

class FamilyUtils(@JvmField val kind: Int) {

    /**
     * Each call returns a new, empty container: 16 gives a TreeSet, 17 an ArrayList, and any other
     * kind a TreeMap.
     */
    fun d(): Any = when (kind) {
        16 -> TreeSet<Any?>()
        17 -> ArrayList<Any?>()
        else -> TreeMap<Any, Any>()
    }

    /**
     * Casts and reads the counter, so a null or non-AtomicLong argument fails at the cast instead
     * of returning a value.
     */
    fun apply(counter: Any?): Any? {
        val mutable = counter as AtomicLong
        return mutable.get()
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun appendToList(list: Any?, value: Any?): Any? {
            return when (list) {
                null -> value
                is ArrayList<*> -> {
                    (list as ArrayList<Any?>).add(value)
                    list
                }
                else -> ArrayList<Any?>(4).apply {
                    add(list)
                    add(value)
                }
            }
        }

        @JvmStatic
        fun isEmptyString(str: String?): Boolean {
            return str == null || str.isEmpty()
        }

        @JvmStatic
        fun isFiniteDouble(x: Double): Boolean {
            // Takes the 11-bit exponent field (the mask also drops the sign bit) and subtracts the
            // bias 1023; only the all-ones field 2047, used by infinities and NaN, gives 1024 and
            // fails, so 1.0 (field 1023 gives 0) passes and Infinity does not.
            return ((java.lang.Double.doubleToRawLongBits(x) shr 52).toInt() and 0x7ff) - 1023 <= 1023
        }

        @JvmStatic
        fun toSingletonList(o: Any?): List<Any?> {
            return Collections.singletonList(o)
        }

        @JvmStatic
        fun logVerbose(message: String) {
            // Log.isLoggable gates the call, so the message reaches logcat only when the
            // "InstallReferrerClient" tag is enabled at that level.
            if (Log.isLoggable("InstallReferrerClient", Log.VERBOSE)) {
                Log.v("InstallReferrerClient", message)
            }
        }

        @JvmStatic
        fun logWarning(message: String) {
            if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
                Log.w("InstallReferrerClient", message)
            }
        }

        @JvmStatic
        fun interleave(originalString: String, firstString: String): String {
            // Alternates characters starting with originalString, which may be at most one longer;
            // e.g. "ace" and "bd" give "abcde", while a longer firstString or a gap of two or more
            // throws.
            if (originalString.length == firstString.length
                || originalString.length == firstString.length + 1
            ) {
                return StringBuilder(originalString.length + firstString.length)
                    .apply {
                        for (i in originalString.indices) {
                            append(originalString[i])
                            if (firstString.length > i) append(firstString[i])
                        }
                    }
                    .toString()
            }
            throw IllegalArgumentException("Invalid input received")
        }

        /**
         * Formats the specified template string by replacing every occurrence of "%s" with the corresponding
         * argument value from `args`. If more arguments are provided than there are placeholders, the
         * extra arguments are appended to the formatted string enclosed in square brackets. If more place holders
         * are provided than there are arguments, the extra place holders are left untouched in the
         * formatted string.
         *
         * If an argument's toString method throws, the argument is replaced by its class name, identity
         * hash and the class name of the thrown exception, and the exception is logged.
         *
         * @param template the template string, which may contain "%s" placeholders
         * @param args the arguments for replacing the place holders in the template. If no arguments are
         * provided, the template is not modified.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun lenientFormat(template: String?, vararg args: Any?): String {
            // A null template is formatted as the literal text "null".
            val template = template ?: "null"
            // turn every argument into its string form in place
            val values = args as Array<Any?>
            for (index in values.indices) {
                val arg = values[index]
                values[index] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        // Fallback text such as "<com.x.Foo@1a2b threw
                        // java.lang.RuntimeException>" keeps one bad argument from aborting the
                        // whole format.
                        val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }

            // start substituting the arguments into the '%s' placeholders
            val builder = StringBuilder(template.length + 16 * args.size)
            var templateStart = 0
            var i = 0
            // Each pass consumes one placeholder and one argument, and the loop stops when either
            // runs out; e.g. "a%sb%s" with one argument 1 gives "a1b%s", and "x=%s" with 1 and 2
            // gives "x=1" followed by the extra " [2]".
            while (i < args.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(args[i++])
                // Skips past the two characters of "%s" so the next search starts after it.
                templateStart = placeholderStart + 2
            }
            builder.append(template, templateStart, template.length)

            // if we run out of placeholders, append the extra args in square braces
            if (i < args.size) {
                builder.append(" [")
                builder.append(args[i++])
                while (i < args.size) {
                    builder.append(", ")
                    builder.append(args[i++])
                }
                builder.append(']')
            }

            return builder.toString()
        }

        @JvmStatic
        fun subtractRequested(requested: AtomicLong, n: Long) {
            // Compare-and-set loop: Long.MAX_VALUE marks an unbounded count and is never
            // decreased; an underflow is reported to RxJavaPlugins.onError and clamped, e.g.
            // current 5 with n 7 gives -2 and stores 0; a concurrent change between get and
            // compareAndSet makes the loop retry.
            while (true) {
                val current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return
                }

                var update = current - n
                if (update < 0) {
                    io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
                    update = 0L
                }
                if (requested.compareAndSet(current, update)) {
                    return
                }
            }
        }

        @JvmStatic
        fun rethrowUnchecked(ex: IOException) {
            // Always throws, wrapping the checked IOException so callers need not declare it.
            throw RuntimeException(ex)
        }

        @JvmStatic
        fun smearHash(hashCode: Int): Int {
            var hashCode = hashCode
            // Mixes bits by a multiply, a 15-bit left rotation and a second multiply, all wrapping
            // on Int overflow; hashObject feeds it 0 for null.
            hashCode *= -0x3361d2af
            return Integer.rotateLeft(hashCode, 15) * 0x1b873593
        }

        @JvmStatic
        fun hashObject(o: Any?): Int = smearHash(o?.hashCode() ?: 0)

        @JvmStatic
        fun clearSlot(i: Int, table: Array<Any?>) {
            // Only indices at or past the end are ignored; a negative i still throws
            // ArrayIndexOutOfBoundsException.
            if (i < table.size) {
                table[i] = null
            }
        }

        @JvmStatic
        fun addRequested(requested: AtomicLong, n: Long) {
            // Same retry pattern as subtractRequested, but the sum saturates, e.g. Long.MAX_VALUE
            // - 1 plus 5 stores Long.MAX_VALUE, which later calls of either method leave
            // untouched.
            while (true) {
                val current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return
                }

                val update = saturatedAdd(current, n)
                if (requested.compareAndSet(current, update)) {
                    return
                }
            }
        }

        @JvmStatic
        fun saturatedAdd(a: Long, b: Long): Long {
            // Overflow of two non-negative longs wraps to a negative value, e.g. Long.MAX_VALUE +
            // 1 becomes Long.MIN_VALUE and returns Long.MAX_VALUE; any negative sum is treated the
            // same way.
            val naiveSum = a + b
            return if (naiveSum < 0L) Long.MAX_VALUE else naiveSum
        }

        @JvmStatic
        fun addSuppressed(`this`: Throwable, that: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException on self-suppression, so the
            // identity check skips that case.
            if (`this` !== that) {
                `this`.addSuppressed(that)
            }
        }

        @JvmStatic
        fun checkEntry(k: Any?, v: Any?) {
            // Each message prints the other half of the entry to show which pair was bad.
            k ?: throw NullPointerException("null key in entry: null=$v")
            v ?: throw NullPointerException("null value in entry: $k=null")
        }

        @JvmStatic
        fun checkNonNegative(x: Int, message: String) {
            // require throws IllegalArgumentException; zero passes here but fails checkPositive.
            require(x >= 0) { "$message cannot be negative but was: $x" }
        }

        @JvmStatic
        fun checkDistance(distance: Long) {
            require(distance >= 0) { "distance cannot be negative but was: $distance" }
        }

        @JvmStatic
        fun checkPositive(x: Int, message: String) {
            require(x > 0) { "$message must be positive but was: $x" }
        }

        @JvmStatic
        fun checkRemoveCalled(canRemove: Boolean) {
            // check throws IllegalStateException, unlike the require-based checks above.
            check(canRemove) { "no calls to next() since the last call to remove()" }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun closeWithSuppression(closeable: Closeable?, thrown: Throwable?) {
            // A null closeable is a no-op; with no pending throwable, a close failure propagates,
            // otherwise it is attached to thrown as suppressed so thrown stays the primary error.
            if (closeable == null) {
                return
            }

            if (thrown == null) {
                closeable.close()
                return
            }

            try {
                closeable.close()
            } catch (e: Throwable) {
                addSuppressed(thrown, e)
            }
        }

        @JvmStatic
        fun capacityFor(size: Int, loadFactor: Double): Int {
            // Rounds down to a power of two and doubles it if the load factor would be exceeded;
            // e.g. size 12 at 0.75 gives 8, 8 * 0.75 = 6 < 12, so 16; sizes below 2 count as 2,
            // which also yields 4.
            val clampedSize = Math.max(size, 2)
            val tableSize = Integer.highestOneBit(clampedSize)
            return if (clampedSize > (loadFactor * tableSize).toInt()) {
                // avoid integer overflow
                if (tableSize shl 1 > 0) tableSize shl 1 else 1 shl 30
            } else {
                tableSize
            }
        }

        @JvmStatic
        fun emptyToNull(string: String?): String? =
            string.takeIf { !it.isNullOrEmpty() }

        @JvmStatic
        fun compareDoubles(a: Double, b: Double): Int {
            // NaN ranks above every number and equals NaN: NaN vs 1.0 falls through to the first
            // NaN test and gives 1, 1.0 vs NaN gives -1; 0.0 and -0.0 compare equal through ==.
            return when {
                a < b -> -1
                a > b -> 1
                a == b -> 0
                !java.lang.Double.isNaN(b) -> 1
                !java.lang.Double.isNaN(a) -> -1
                else -> 0
            }
        }

        /**
         *  Convenience methods
         */
        @JvmStatic
        fun currentUserId(): String? {
            // Null when no user is signed in.
            return FirebaseAuth.getInstance().currentUser?.uid
        }

        @JvmStatic
        fun isSignedIn(): Boolean {
            return FirebaseAuth.getInstance().currentUser != null
        }

        @JvmStatic
        fun familyDocument(userId: String?): DocumentReference? {
            // Builds families/{userId}; a null or empty id yields null rather than an invalid
            // path.
            return userId.takeIf { !it.isNullOrEmpty() }?.let {
                FirebaseFirestore.getInstance()
                    .collection("families")
                    .document(it)
            }
        }

        @JvmStatic
        fun kidDataCollection(userId: String?, kid: String?): CollectionReference? {
            // Builds families/{userId}/kids/{kid}/data; the !! cannot fail because takeIf already
            // rejected a null or empty kid.
            return familyDocument(userId)
                ?.collection("kids")
                ?.takeIf { !kid.isNullOrEmpty() }
                ?.document(kid!!)
                ?.collection("data")
        }

        @JvmStatic
        fun websitesCollection(): CollectionReference? {
            // Yields null when no user is signed in, like the other helpers based on the current
            // user.
            return familyDocument(emptyToNull(currentUserId()))
                ?.collection("websites")
        }

        @JvmStatic
        fun addRequestsCollection(): CollectionReference? {
            return familyDocument(emptyToNull(currentUserId()))
                ?.collection("addRequests")
        }

        @JvmStatic
        fun currentFamilyDocument(): DocumentReference? {
            return familyDocument(emptyToNull(currentUserId()))
        }

        @JvmStatic
        fun kidsCollection(): CollectionReference? {
            return familyDocument(emptyToNull(currentUserId()))
                ?.collection("kids")
        }

        @JvmStatic
        fun websitesDocument(kid: String?): DocumentReference? {
            // Points at families/{uid}/kids/{kid}/data/websites, null if either id is missing.
            return kidDataCollection(emptyToNull(currentUserId()), kid)
                ?.document("websites")
        }

        @JvmStatic
        fun timeLimitDocument(kid: String?): DocumentReference? {
            return kidDataCollection(emptyToNull(currentUserId()), kid)
                ?.document("timeLimits")
        }

        @JvmStatic
        fun getFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()

        @JvmStatic
        fun getFamilyDocument(firestore: FirebaseFirestore): DocumentReference? =
            emptyToNull(currentUserId())?.let { firestore.collection("families").document(it) }

        @JvmStatic
        fun getKidCollection(family: DocumentReference?, kid: String?): CollectionReference? =
            kidDataCollection(family?.id, kid)

        @JvmStatic
        fun toBoxedClass(type: KClass<*>): Class<*> {
            val clazz: Class<*> = type.java
            if (!clazz.isPrimitive) return clazz
            return when (clazz.name) {
                "boolean" -> kotlin.Boolean::class.javaObjectType
                "byte" -> kotlin.Byte::class.javaObjectType
                "char" -> kotlin.Char::class.javaObjectType
                "short" -> kotlin.Short::class.javaObjectType
                "int" -> kotlin.Int::class.javaObjectType
                "float" -> kotlin.Float::class.javaObjectType
                "long" -> kotlin.Long::class.javaObjectType
                "double" -> kotlin.Double::class.javaObjectType
                "void" -> java.lang.Void::class.java
                else -> clazz
            }
        }

        @JvmStatic
        fun getSingleElement(values: List<*>): Any? {
            val iterator = values.iterator()
            val first = iterator.next()
            if (!iterator.hasNext()) {
                return first
            }

            val message = StringBuilder("expected one element but was: <").append(first)
            for (i in 0..3) {
                if (!iterator.hasNext()) break
                message.append(", ").append(iterator.next())
            }
            if (iterator.hasNext()) {
                message.append(", ...")
            }
            message.append('>')

            throw IllegalArgumentException(message.toString())
        }
    }
}
