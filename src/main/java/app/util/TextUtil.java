/*
 * Stateless static helpers: they map result codes to names, do small integer arithmetic, build a
 * one-entry Bundle, and join or print strings through StringBuilder. RegisterInfoManager uses
 * printLine to log its JSON.
 */
package app.util;

import android.os.Bundle;

import java.io.PrintStream;

/**
 * Small string, builder and bundle helpers.
 */
public final class TextUtil {

    /**
     * Maps 1 to success, 2 to cancel and 3 to error; any other value runs throw null, which raises
     * a NullPointerException.
     */
    public static String resultName(int result) {
        if (result == 1) {
            return "success";
        }
        if (result != 2) {
            if (result != 3) {
                throw null;
            }
            return "error";
        }
        return "cancel";
    }

    /**
     * Division truncates before doubling, e.g. (7, 2, 1) gives 3 + 3 + 1 = 7; a zero divisor
     * throws ArithmeticException.
     */
    public static int twiceQuotientPlus(int value, int divisor, int offset) {
        int quotient = value / divisor;
        return quotient + quotient + offset;
    }

    /**
     * Multiplies before dividing to keep precision, e.g. (5, 3, 2, 1) gives 15 / 2 = 7, plus 1 =
     * 8; the product can overflow int.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return value * multiplier / divisor + offset;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * A null later argument is appended as "null", while a null first argument makes the
     * StringBuilder constructor throw.
     */
    public static String concat3(String first, String second, String third) {
        StringBuilder sb2 = new StringBuilder(first);
        sb2.append(second);
        sb2.append(third);
        return sb2.toString();
    }

    public static String concat4(String first, String second, String third, String fourth) {
        StringBuilder sb2 = new StringBuilder(first);
        sb2.append(second);
        sb2.append(third);
        sb2.append(fourth);
        return sb2.toString();
    }

    public static String concat5(String first, String second, String third, String fourth, String fifth) {
        StringBuilder sb2 = new StringBuilder(first);
        sb2.append(second);
        sb2.append(third);
        sb2.append(fourth);
        sb2.append(fifth);
        return sb2.toString();
    }

    /**
     * Mutates the caller's builder and returns its whole content, e.g. a builder holding "w=" with
     * 10 and ';' yields "w=10;".
     */
    public static String appendAndBuild(StringBuilder sb2, int value, char suffix) {
        sb2.append(value);
        sb2.append(suffix);
        return sb2.toString();
    }

    /**
     * Returns the builder so callers can keep appending; e.g. ("id", ";", 42) holds "id42;".
     */
    public static StringBuilder builderWithLong(String prefix, String suffix, long value) {
        StringBuilder sb2 = new StringBuilder(prefix);
        sb2.append(value);
        sb2.append(suffix);
        return sb2;
    }

    public static StringBuilder buildStringBuilder(String first, String second, String third) {
        StringBuilder sb2 = new StringBuilder(first);
        sb2.append(second);
        sb2.append(third);
        return sb2;
    }

    public static StringBuilder builderOf5(String first, String second, String third, String fourth, String fifth) {
        StringBuilder sb2 = new StringBuilder(first);
        sb2.append(second);
        sb2.append(third);
        sb2.append(fourth);
        sb2.append(fifth);
        return sb2;
    }

    /**
     * Appends the exception message to the caller's builder, giving "null" when there is no
     * message, then prints the whole line.
     */
    public static void printError(Exception exception, StringBuilder sb2, PrintStream stream) {
        sb2.append(exception.getMessage());
        stream.println(sb2.toString());
    }

    public static void printLine(String prefix, String text, PrintStream stream) {
        StringBuilder sb2 = new StringBuilder(prefix);
        sb2.append(text);
        stream.println(sb2.toString());
    }

    /**
     * For example (sb, 3, "x", 4, "") appends "3x4".
     */
    public static void appendPair(StringBuilder sb2, int first, String separator, int second, String suffix) {
        sb2.append(first);
        sb2.append(separator);
        sb2.append(second);
        sb2.append(suffix);
    }

    public static void appendAll(StringBuilder sb2, String first, String second, String third, String fourth) {
        sb2.append(first);
        sb2.append(second);
        sb2.append(third);
        sb2.append(fourth);
    }
}
