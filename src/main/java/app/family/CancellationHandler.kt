/*
 * A one-argument function that ignores its cause, calls a_2.a with the stored block, value and
 * context, then returns Z4.h_2.a.
 */
package app.family

import kotlin.jvm.internal.Lambda

class CancellationHandler(
    @JvmField val block: l5.l_2<Any?, Z4.h_2>,
    @JvmField val value: Any?,
    @JvmField val context: kotlin.coroutines.d
) : Lambda<Z4.h_2>(1), l5.l_2<Any?, Z4.h_2> {

    override fun invoke(cause: Any?): Z4.h_2 {
        a_2.a(block, value, context)
        return Z4.h_2.a
    }
}
