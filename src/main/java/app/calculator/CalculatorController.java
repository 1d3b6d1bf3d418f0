/*
 * Evaluates the text in a calculator edit field and writes a compact result back into it.
 * evaluateAndDisplay reads the field and calls formatResult. formatResult strips trailing
 * operators, then compiles and evaluates the expression through the shared symbol table. It then
 * shortens the number until it fits in precision characters. Between them the two methods set
 * lastResult and the error flag, which the click handler reads to decide whether backspace clears
 * the whole field.
 */
package app.calculator;

import app.arith.EvaluationContext;
import app.arith.SymbolTable;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.calculator.CalculatorActivity;
import com.ralnoro.iwawahome2.apps.calculator.CalculatorEditText;

import java.util.Locale;

import org.javia.arity.SyntaxException;

public final class CalculatorController {
    public CalculatorActivity activity;
    public CalculatorEditText editText;
    public SymbolTable evaluator;
    /**
     * Serves both as the field width and as the first significant-digit count that formatResult
     * tries.
     */
    public int precision;
    /**
     * Text last written to the field by evaluateAndDisplay, or "NaN" after a syntax error.
     */
    public String lastResult;
    /**
     * Set on a NaN result or a syntax error; nothing in this class resets it.
     */
    public boolean error;

    /**
     * Whether the character is an arithmetic operator.
     */
    public static boolean isOperator(char c) {
        // Covers ASCII + / * and the Unicode minus, multiplication and division signs; the ASCII
        // hyphen is not in the set.
        return "+\u2212\u00D7\u00F7/*".indexOf(c) != -1;
    }

    /**
     * Evaluate the expression and format the result into a nice string
     *
     * @param expression The expression to evaluate; trailing operators are ignored
     */
    public final String formatResult(String expression) throws SyntaxException {
        if (expression.trim().equals("")) {
            return "";
        }
        // Strips every trailing operator, so "12+3×÷" becomes "12+3"; the length check ends the
        // loop when the string is made only of operators.
        while (true) {
            int length = expression.length();
            if (length <= 0) {
                break;
            }
            if (!(isOperator(expression.charAt(length - 1)))) {
                break;
            }
            expression = expression.substring(0,length-1);
        }

        double value;

        // Compilation and evaluation hold the evaluator's lock, so other code that synchronizes on
        // the same table cannot interleave with them.
        synchronized (this.evaluator) {
            value = this.evaluator.compiler.compile(evaluator, expression).evaluate(EvaluationContext.DEFAULT);
        }

        String formatted = "";
        int digits = this.precision;

        // Tries from precision significant digits down to 7, stopping once the text fits in
        // precision characters. With precision 6 or less, the loop is skipped and "" is returned.
        // For example, with precision 12, 1/3 gives 14 characters at digits=12, 13 at digits=11, and
        // "0.3333333333" (12) at digits=10.
        while (digits > 6) {
            // A width of precision pads shorter text with leading spaces, and %g switches to
            // e-notation for very large or very small magnitudes.
            formatted = String.format(Locale.US, "%" + this.precision + '.' + digits + 'g', value);

            if (!formatted.equals("NaN")) {
                String exponent = null;

                // Splits off the exponent so that zero trimming only touches the mantissa:
                // "1.50000e-05" gives mantissa "1.50000" and exponent "-5", after parseInt drops
                // the plus sign and leading zeros.
                int exponentIndex = formatted.indexOf('e');
                if (exponentIndex != -1) {
                    final String mantissa = formatted.substring(0, exponentIndex);
                    exponent = formatted.substring(exponentIndex + 1);
                    if (exponent.startsWith("+")) {
                        exponent = exponent.substring(1);
                    }
                    exponent = String.valueOf(Integer.parseInt(exponent));
                    formatted = mantissa;
                }
                int dotIndex = formatted.indexOf('.');
                if (dotIndex == -1) {
                    dotIndex = formatted.indexOf(',');
                }
                // Zeros are trimmed only when a separator is present, so an integer such as "100"
                // keeps its zeros.
                if (dotIndex != -1) {
                    // remove trailing zeros.
                    while (formatted.length() > 0 && formatted.endsWith("0")) {
                        formatted = formatted.substring(0, formatted.length() - 1);
                    }
                    // remove trailing dot
                    if (formatted.length() == dotIndex + 1) {
                        formatted = formatted.substring(0, formatted.length() - 1);
                    }
                }
                if (exponent != null) {
                    formatted += "e" + exponent;
                }
            } else {
                // Its three characters always fit, because the loop only runs with precision above
                // 6, so a NaN result ends the search at once.
                formatted = "NaN";
                error = true;
            }
            if (formatted.length() <= this.precision) {
                break;
            }
            digits--;
        }

        // Runs after the fitting step, so the Unicode minus does not change the measured length;
        // "-Infinity" becomes the minus sign followed by the error text.
        formatted = formatted.replace('-', '\u2212');
        formatted = formatted.replace("Infinity", this.activity.getString(R.string.formula_divide_by_zero_error));
        formatted = formatted.replace("NaN", this.activity.getString(R.string.formula_divide_by_zero_error));

        return formatted;
    }

    public final void evaluateAndDisplay() {
        String input = this.editText.getText().toString();
        // An error message left in the field is not evaluated again.
        if (input.contains(this.activity.getString(R.string.formula_divide_by_zero_error)))
            return;

        try {
            String result = this.formatResult(input);
            // The field and cursor are left untouched when the input already equals its formatted
            // result.
            if (!input.equals(result)) {
                this.lastResult = result;
                editText.setText(result);
                editText.setSelection(result.length());
            }
        } catch (SyntaxException e) {
            e.printStackTrace();
            this.error = true;
            this.lastResult = "NaN";
            editText.setText("NaN");
            editText.setSelection("NaN".length());
        }
    }
}
