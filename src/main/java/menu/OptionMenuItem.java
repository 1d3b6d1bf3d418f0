package menu;

/**
 * One entry of a game's option menu.
 */
public class OptionMenuItem {
    public String title;
}
