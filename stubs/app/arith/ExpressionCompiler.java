// Stand-in for the Arity library's expression compiler (Arity is not served): the calculator's text is handed to exp4j.
package app.arith;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

import org.javia.arity.SyntaxException;

/**
 * Stand-in for Arity's compiler (see SymbolTable): turns the calculator's text into an exp4j
 * expression. It reads the calculator signs (×, ÷, −), Arity's ln and log (natural and base 10)
 * and closes parentheses left open, as Arity does. Division by zero gives an infinity, as in
 * Arity, where exp4j's own division would throw. What exp4j cannot evaluate (an empty "()") is
 * a syntax error, as Arity raises it.
 */
public class ExpressionCompiler {
    static final Operator DIVISION = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
        @Override
        public double apply(double... args) {
            return args[0] / args[1];
        }
    };

    public CompiledExpression compile(SymbolTable symbols, String source) throws SyntaxException {
        String text = source.replace('\u00D7', '*').replace('\u00F7', '/').replace('\u2212', '-')
                .replaceAll("\\blog\\b", "log10").replaceAll("\\bln\\b", "log");
        int open = 0;
        for (int i = 0; i < text.length(); i++) {
            open += text.charAt(i) == '(' ? 1 : text.charAt(i) == ')' ? -1 : 0;
        }
        StringBuilder closed = new StringBuilder(text);
        for (; open > 0; open--) {
            closed.append(')');
        }
        try {
            Expression expression = new ExpressionBuilder(closed.toString()).operator(DIVISION).build();
            if (expression.validate(false).isValid()) {
                expression.evaluate();
                return new CompiledExpression(expression);
            }
        } catch (RuntimeException e) {
            throw new SyntaxException(source, e);
        }
        throw new SyntaxException(source, null);
    }

    /** Stand-in for Arity's compiled function: evaluates the expression. */
    public static class CompiledExpression {
        public final Expression expression;

        CompiledExpression(Expression expression) {
            this.expression = expression;
        }

        public double evaluate(EvaluationContext context) {
            return expression.evaluate();
        }
    }
}
