/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * the presenter kind of a plain list row. The project only tests for it
 * (VideoListNewActivity.isListRowPresenter: a list row moves no focus frame), so it is only a type.
 */
package com.open.androidtvwidget.leanback.mode;

public abstract class ListRowPresenter extends OpenPresenter {
}
