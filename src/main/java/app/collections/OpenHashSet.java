package app.collections;

import app.model.Element;

/**
 * A simple, open-addressing hash set.
 * @param <T> the element type
 */
public final class OpenHashSet<T> {
    /**
     * The mask applied on the hashcode to fit it into the table.
     */
    public int mask;

    /**
     * The current table.
     */
    public T[] table;

    /**
     * The number of elements in the table.
     */
    public int size;

    /**
     * The threshold when to resize the table.
     */
    public int threshold;

    /**
     * Adds t unless an equal element is present. The table length must be a power of two, with
     * mask equal to length minus one and threshold below length, or probing may never reach a null
     * slot.
     */
    public final void add(Element t) {
        T[] tab = table;
        int msk = mask;
        // The high 16 bits are folded into the low bits because the mask keeps only the low bits.
        int h = t.hashCode() * -1640531527;
        int idx = (h ^ h >>> 16) & msk;
        T curr = tab[idx];

        for (;;) {
            if (curr == null) {
                break;
            }
            if (curr.equals(t)) {
                return;
            }

            for (;;) {
                idx++;
                idx &= msk;
                curr = tab[idx];

                if (curr == null) {
                    break;
                }
                if (curr.equals(t)) {
                    return;
                }
            }
            break;
        }

        // The probe stopped on a null slot, so t is new and takes that slot.
        tab[idx] = (T) t;
        int sz = size + 1;
        size = sz;

        if (sz < threshold) {
            return;
        }

        T[] old = table;
        int oc = old.length;

        // Doubling keeps the length a power of two: 16 becomes 32, with mask 31 and threshold 24.
        int nc = oc << 1;
        int nmsk = nc - 1;

        Object[] n = new Object[nc];

        int sz2 = sz;

        // Takes exactly sz non-null slots, scanning down from the end. sz must equal the real
        // element count, or oc goes below zero.
        while (sz2-- != 0) {
            do {
                oc--;
                curr = old[oc];
            } while (curr == null);

            h = curr.hashCode() * -1640531527;
            int oid = (h ^ h >>> 16) & nmsk;

            T c2 = (T)n[oid];
            if (c2 != null) {
                while (true) {
                    oid++;
                    oid &= nmsk;
                    c2 = (T)n[oid];
                    if (c2 == null) {
                        break;
                    }
                }
            }

            n[oid] = old[oc];
        }

        mask = nmsk;
        threshold = (int)(nc * 0.75f);
        @SuppressWarnings("unchecked")
        var nn = (T[])n;
        table = nn;
    }

    /**
     * Clears the slot at idx and moves later entries of the same probe run back
     * so that every remaining entry stays reachable from its home slot.
     */
    public final void shiftBack(int idx, int msk, Object[] tab) {
        // size is decremented first, so idx must be an occupied slot.
        size--;
        for (;;) {
            int next = idx + 1;
            for (;;) {
                next &= msk;
                Object curr = tab[next];

                if (curr == null) {
                    tab[idx] = null;
                    return;
                }
                int h = curr.hashCode() * -1640531527;
                int i = (h ^ h >>> 16) & msk;
                // curr moves back only if its home slot i lies outside the cyclic range (idx,
                // next]. The second branch covers next having wrapped past the end.
                if (idx <= next ? idx >= i || i > next : idx >= i && i > next) {
                    tab[idx] = curr;
                    idx = next;
                    break;
                }

                next++;
            }
        }
    }
}
