/*
 * Builds a comma-separated text of elements: the first element's string stands alone, and each
 * later one follows ", ".
 */
package coroutine.context.util

import kotlin.coroutines.CoroutineContext

class ContextNameFolder : Function2<String, CoroutineContext.Element, String> {
    override operator fun invoke(
        acc: String,
        element: CoroutineContext.Element
    ): String {
        if (acc.isEmpty()) return element.toString()
        return acc + ", " + element
    }
}
