/*
 * One gallery section: its title, a type code and its items.
 */
package app.gallery;

import java.util.ArrayList;

public final class PhotoItem {
    public String title;
    public int type;
    public ArrayList items;

    public PhotoItem() {
    }
}
