package app.json;

import com.google.api.client.util.n_2;

import java.util.Collection;
import java.util.HashSet;

public final class JsonStringSet implements n_2 {

    /**
     * The backing set of values.
     */
    public final HashSet values;

    public JsonStringSet(Builder builder) {
        // Copies the builder's values, so later changes to the builder do not reach this set.
        // Duplicates collapse.
        values = new HashSet<>(builder.values);
    }

    /**
     * Builder for {@link JsonStringSet}.
     */
    public static final class Builder {
        public Collection<String> values;
    }
}
