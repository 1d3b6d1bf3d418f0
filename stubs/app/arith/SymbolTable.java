package app.arith;

/**
 * Stand-in for the Arity library's symbol table (Arity is not served), renamed here as the app's
 * copy names it. It holds only the compiler that the calculator calls; the evaluation is handed
 * to exp4j.
 */
public class SymbolTable {
    public final ExpressionCompiler compiler = new ExpressionCompiler();
}
