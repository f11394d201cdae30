/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuCreator (thirdpart.swipe).
 */
package thirdpart.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
