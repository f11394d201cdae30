/*
 * Stand-in for the SwipeMenuListView library's SwipeMenu (thirdpart.swipe): the menu items of one
 * row, filled by the list's SwipeMenuCreator.
 */
package thirdpart.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
