/*
 * Folds one context element into an accumulated coroutine context. Any element with the same key
 * is removed first, so a duplicate key replaces the old entry instead of adding a second one. If
 * the accumulator holds a continuation interceptor, it is taken out and put back last, after the
 * new element. The class has the shape of the operation taken by a fold over context elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.context.util

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 合并指定上下文对象
 */
class ContextCombiner :
    Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    override operator fun invoke(
        acc: CoroutineContext,
        element: CoroutineContext.Element
    ): CoroutineContext {
        // Removing the element's key from the accumulator turns a repeated key into a replacement.
        val minusKey: CoroutineContext = acc.minusKey(element.key)
        if (minusKey !== EmptyCoroutineContext) {
            val element2: ContinuationInterceptor? =
                minusKey.get(ContinuationInterceptor.Key)
            // the continuation interceptor is kept as the outermost element
            return if (element2 == null) {
                CombinedContext(minusKey, element)
            } else {
                val minusKey2: CoroutineContext = minusKey.minusKey(ContinuationInterceptor.Key)
                // Only the interceptor was left besides the new element, so the result holds just
                // those two, with the interceptor last.
                if (minusKey2 === EmptyCoroutineContext) {
                    CombinedContext(element, element2)
                } else {
                    CombinedContext(CombinedContext(minusKey2, element), element2)
                }
            }
        } else {
            // The accumulator held nothing else, so the element alone is the whole context.
            return element
        }
    }
}
