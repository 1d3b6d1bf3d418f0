package app.arith;

/** Stand-in for Arity's evaluation context (see SymbolTable): only the default one is called. */
public class EvaluationContext {
    public static final EvaluationContext DEFAULT = new EvaluationContext();
}
