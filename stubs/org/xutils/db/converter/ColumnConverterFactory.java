// Stand-in for xUtils3's ColumnConverterFactory: the converters of field types that are no plain column type.
package org.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {
    private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> converters = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
        converters.put(columnType, converter);
    }

    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return converters.get(columnType);
    }
}
