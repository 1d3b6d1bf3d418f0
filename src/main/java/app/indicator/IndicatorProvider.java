package app.indicator;

/**
 * A pager adapter that gives the page indicator the drawable of its dots.
 */
public interface IndicatorProvider {
    int getIndicatorRes();
}
