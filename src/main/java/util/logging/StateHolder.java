/*
 * Contract for objects that report whether they are ready and can be reset.
 */
package util.logging;

public interface StateHolder {
    public boolean isReady();

    public void reset();
}
