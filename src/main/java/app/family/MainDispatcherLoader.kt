/*
 * Creates the main dispatcher once when the object is first initialized, choosing among a fixed
 * list of factories instead of ServiceLoader.
 */
package app.family

import java.util.ServiceConfigurationError
import v5.A0_2

object MainDispatcherLoader {
    @JvmField
    val mainDispatcher: A0_2 = run {
        val fastServiceLoader = try {
            System.getProperty("kotlinx.coroutines.fast.service.loader")
        } catch (e: SecurityException) {
            null
        }
        if (fastServiceLoader != null) {
            java.lang.Boolean.parseBoolean(fastServiceLoader)
        }

        // The factories are built directly instead of being looked up through ServiceLoader
        val providers = try {
            // Errors while building the list are rethrown as ServiceConfigurationError.
            arrayOf<o_2>(w5.a_2()).asList().iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        val factories = providers.asSequence().toList()

        // The factory whose c() value is largest is chosen, and it receives the whole list.
        val factory = factories.maxByOrNull { it.c() }
        val dispatcher = factory?.let {
            // If b fails, a() is called and the original error is rethrown.
            try {
                it.b(factories)
            } catch (e: Throwable) {
                it.a()
                throw e
            }
        }
        // No factory at all means no dispatcher and an IllegalStateException.
        dispatcher ?: throw IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'")
    }
}
