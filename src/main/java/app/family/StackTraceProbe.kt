/*
 * Object initialization runs once on first access: it passes a new Exception with a_2's simple
 * class name to j4.c_2.b and resolves two class names, falling back to literals if lookup fails.
 */
package app.family

object StackTraceProbe  {
    @JvmField
    val probeValue: Int = 0

    init {
        val e = Exception()

        j4.c_2.b(a.a_2::class.java.simpleName, e)

        val baseContinuationImplClassName =
            runCatching { Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName }.getOrElse {
               "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
            }
        val stackTraceRecoveryClassName =
            runCatching { StackTraceProbe::class.java.canonicalName }.getOrElse {
                 "kotlinx.coroutines.internal.StackTraceRecoveryKt"
            }
    }
}
