/*
 * Writes each element it is called with into the next slot of the shared array and advances the
 * shared counter; the accumulator argument is ignored.
 */
package coroutine.context.util

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class ElementCollector(
    val elements: Array<CoroutineContext?>,
    val index: Ref.IntRef
) : Function2<CoroutineContext, CoroutineContext.Element, Unit> {
    override operator fun invoke(
        unused: CoroutineContext,
        element: CoroutineContext.Element
    ) {
        val i: Int
        val ref: Ref.IntRef = this.index
        val idx: Int = ref.element
        // The counter is read, then bumped. A value of 2 writes slot 2 and leaves 3, and the array
        // must have room for every element.
        ref.element = idx + 1
        i = idx
        this.elements[i] = element
    }
}
