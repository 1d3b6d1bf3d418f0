package app.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzbk;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.internal.play_billing.zzbi;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import filter.ObjectFilter;

import store.LocalStore;

import java.io.PrintStream;
import java.util.List;

/**
 * One object serves several single-method interfaces; kind only picks the branch in then(), and
 * the other overrides ignore it.
 */
public final class TextUtil implements ObjectFilter, LibraryVersionComponent.VersionExtractor, Continuation, LocalStore.Mapper {
    public final int kind;

    public TextUtil(int kind) {
        this.kind = kind;
    }

    /**
     * Maps result codes 1, 2 and 3 to success, cancel and error; any other code throws a
     * NullPointerException.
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
     * Integer division truncates before doubling, so (7, 2, 1) gives 3 + 3 + 1 = 7, not 8; a zero
     * divisor throws ArithmeticException.
     */
    public static int twiceQuotientPlus(int value, int divisor, int offset) {
        int quotient = value / divisor;
        return quotient + quotient + offset;
    }

    /**
     * Multiplies before dividing, so (5, 3, 2, 1) gives 15 / 2 + 1 = 8; a large product can
     * overflow int before the division.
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
     * The zzh check runs first, so if it throws, list.get is never reached.
     */
    public static Object checkedGet(zzbk operation, int expected, List list, int index) {
        zzh.zza(operation.name(), expected, list);
        return list.get(index);
    }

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
     * The caller's builder keeps the appended value and suffix, so reusing sb2 afterwards sees
     * them.
     */
    public static String appendAndBuild(StringBuilder sb2, int value, char suffix) {
        sb2.append(value);
        sb2.append(suffix);
        return sb2.toString();
    }

    /**
     * Returns the builder rather than a string so callers can keep appending.
     */
    public static StringBuilder builderWithLong(String prefix, String suffix, long value) {
        StringBuilder sb2 = new StringBuilder(prefix);
        sb2.append(value);
        sb2.append(suffix);
        return sb2;
    }

    public static StringBuilder builderOf3(String first, String second, String third) {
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
     * Appends the message to the caller's builder before printing, so sb2 stays changed
     * afterwards.
     */
    public static void printWithMessage(Exception exception, StringBuilder sb2, PrintStream stream) {
        sb2.append(exception.getMessage());
        stream.println(sb2.toString());
    }

    public static void printLine(String prefix, String text, PrintStream stream) {
        StringBuilder sb2 = new StringBuilder(prefix);
        sb2.append(text);
        stream.println(sb2.toString());
    }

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

    public static int sizePlus(int value, int first, int second, int third) {
        return zzbi.zzx(value) + first + second + third;
    }

    /**
     * Expects a Class; any other object throws ClassCastException.
     */
    @Override
    public boolean accept(Object obj) {
        return ((Class) obj).isInterface();
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        return FirebaseCommonRegistrar.d((Context) obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        // Kind 18 routes to DefaultFirebaseAppCheck; every other kind routes to FirestoreClient.
        switch (this.kind) {
            case 18:
                return DefaultFirebaseAppCheck.f(task);
            default:
                return FirestoreClient.h(task);
        }
    }

    @Override
    public Object apply(Object obj) {
        // True when the cursor has at least one row; the cursor is neither moved nor closed here.
        return ((Cursor) obj).getCount() > 0;
    }
}
