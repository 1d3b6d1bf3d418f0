/*
 * Exposes one static field through which a shared InstanceHolder object is reached.
 */
package app.config.xml;

public final class InstanceHolder {
    public static InstanceHolder instance;
}
