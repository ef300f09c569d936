/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * here serves: a small working version written from the app's own calls, with only the members
 * the app uses. Not the library's code.
 */
package com.baoyz.swipemenulistview;

/** Fills the menu that a row of the list shows when it is swiped. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
