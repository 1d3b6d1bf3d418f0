/*
 * Formats chart values with digit grouping and exactly one decimal place, then appends the suffix
 * given at construction; for example, 1234.56 with suffix km gives 1,234.6km. Both overloads
 * produce the same text for any axis and any sign.
 */
package app.config.xml;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Value formatter that appends a suffix to formatted values.
 */
public final class ValueSuffixFormatter extends ValueFormatter {
    /**
     * The ##0.0 tail forces one fractional digit and at least one integer digit, so 0.04 prints as
     * 0.0.
     */
    public final DecimalFormat formatter = new DecimalFormat("###,###,###,##0.0");
    public final String suffix;

    public ValueSuffixFormatter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final String getFormattedValue(float value, AxisBase axisBase) {
        return (axisBase instanceof XAxis)
           ? formatter.format(value) + suffix
           : value > 0.0f
              ? formatter.format(value) + suffix
              : formatter.format(value) + suffix;
    }

    @Override
    public final String getFormattedValue(float value) {
        return formatter.format(value) + suffix;
    }
}
