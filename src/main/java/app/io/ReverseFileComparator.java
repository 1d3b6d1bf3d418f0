/*
 * Wraps another file comparator and reverses its order by calling it with the two Files swapped:
 * if the delegate puts a before b, this puts b before a. toString adds the delegate's string in
 * brackets.
 */
package app.io;

import java.io.File;
import java.io.Serializable;

public final class ReverseFileComparator extends BaseFileComparator implements Serializable {

    private static final long serialVersionUID = -4808255005272229056L;
    public final BaseFileComparator delegate;

    public ReverseFileComparator(BaseFileComparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second) {
        File file = (File) first;
        File file2 = (File) second;
        return this.delegate.compare(file2, file);
    }

    @Override
    public final String toString() {
        return super.toString() + "[" + this.delegate.toString() + "]";
    }
}
