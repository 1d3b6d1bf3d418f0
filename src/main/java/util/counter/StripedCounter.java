package util.counter;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Random;

import sun.misc.Unsafe;

/**
 * Base of a counter that keeps a base value and an array of cells,
 * all of them updated through Unsafe compare-and-swap operations.
 */
public abstract class StripedCounter extends Number {

    /**
     * Per-thread int array.
     */
    public static final ThreadLocal<int[]> threadProbe;

    /**
     * A single cell holding a long value, updated through compare-and-swap.
     */
    public static final class CounterCell {
        public static final sun.misc.Unsafe unsafe;
        public volatile long a;        //!important to ensure visibility (happens-before)
        public static final long valueOffset;

        /**
         * Store reference to unsafe.
         * Find the offset of the value field (looked up by its name "a").
         */
        static {
            try {
                unsafe = obtainUnsafe();
                valueOffset = unsafe.objectFieldOffset(CounterCell.class.getDeclaredField("a"));
            } catch (Exception e) {
                throw new Error(e);
            }
        }

        public CounterCell(final long initialValue) {
            this.a = initialValue;
        }

        public final boolean cas(long oldValue, long newValue) {
            return unsafe.compareAndSwapLong(this, valueOffset, oldValue, newValue);
        }
    }

    /**
     * Shared random source.
     */
    public static final Random random;

    /**
     * The number of processors.
     */
    public static final int processorCount;

    /**
     * Store reference to unsafe.
     */
    public static final sun.misc.Unsafe unsafe;

    /**
     * Field offsets for reflection.
     */
    public static final long baseOffset;
    public static final long cellsBusyOffset;

    /**
     * Store the base value (looked up by its name "b").
     */
    public transient volatile long b;

    /**
     * Store a lock (as a mutable int), looked up by its name "c".
     */
    public transient volatile int c;

    /**
     * Store the cells.
     */
    public transient volatile CounterCell[] cells;


    /**
     * Static initializer.
     */
    static {
        threadProbe = new ThreadLocal<>();
        random = new Random();
        processorCount = Runtime.getRuntime().availableProcessors();
        try {
            unsafe = getUnsafe();
            baseOffset = unsafe.objectFieldOffset
                    (StripedCounter.class.getDeclaredField("b"));
            cellsBusyOffset = unsafe.objectFieldOffset
                    (StripedCounter.class.getDeclaredField("c"));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Try to lock the cell matrix, returns true if successfully acquired the lock.
     *
     * @return true if the lock was acquired.
     */
    public final boolean tryLockCells() {
        return unsafe.compareAndSwapInt(this, cellsBusyOffset, 0, 1);
    }


    /**
     * Compare and set the base value.
     * @param oldValue the old value.
     * @param newValue the new value.
     * @return true if successful (value was replaced).
     */
    public final boolean casBase(final long oldValue, final long newValue) {
        return unsafe.compareAndSwapLong(this, baseOffset, oldValue, newValue);
    }

    /**
     * Returns the Unsafe instance.
     */
    public static Unsafe obtainUnsafe() {
        return getUnsafe();
    }

    /**
     * Returns the Unsafe instance, falling back to reflection when direct access is denied.
     */
    public static Unsafe getUnsafe() {
        try {
            return Unsafe.getUnsafe();
        } catch (SecurityException tryReflectionInstead) {
            // fall through to the reflective lookup below
        }
        try {
            return AccessController.doPrivileged(
                    new PrivilegedExceptionAction<Unsafe>() {
                        @Override
                        public Unsafe run() throws Exception {
                            Class<Unsafe> k = Unsafe.class;
                            for (Field f : k.getDeclaredFields()) {
                                f.setAccessible(true);
                                Object x = f.get(null);
                                if (k.isInstance(x))
                                    return k.cast(x);
                            }
                            throw new NoSuchFieldError("the Unsafe");
                        }});
        } catch (PrivilegedActionException e) {
            throw new RuntimeException("Could not initialize intrinsics", e.getCause());
        }
    }
}
