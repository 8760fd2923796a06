/*
 * Keeps a static, process-wide registry of menu items, each pointing at either a class or an
 * external package and activity name, together with the item currently marked active. Items are
 * stored both in insertion order and in a map by id. The Fragment for an item is created lazily
 * from the shared context, so setContext must run before any getView call can return a view.
 */
package com.rentalor.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the content items shown by the user interface.
 */
public class DummyContent {
    public static Context ctx = null;
    /**
     * An array of sample (dummy) items.
     */
    private static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    private static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    public static DummyItem activeItem = null;

    public static void setContext(Context _ctx) {
        ctx = _ctx;
    }

    /**
     * A repeated id adds a second list entry but replaces the map entry, so findItemByTag then
     * returns the newer item.
     */
    public static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    public static DummyItem getActive() {
        return activeItem;
    }

    public static void setActive(DummyItem item) {
        activeItem = item;
    }

    public static DummyItem getItem(int pos) {
        return ITEMS.get(pos);
    }

    /**
     * Returns -1 when absent; DummyItem does not override equals, so this matches by identity.
     */
    public static int findItem(DummyItem t) {
        return ITEMS.indexOf(t);
    }

    public static DummyItem findItemByTag(String tag) {
        return ITEM_MAP.get(tag);
    }

    /**
     * Builds a new list on each call, keeping registration order.
     */
    public static ArrayList<DummyItem> getVisableDummy() {
        ArrayList<DummyItem> ml = new ArrayList<DummyItem>();
        for (DummyItem t: ITEMS) {
            if (t.visable) {
                ml.add(t);
            }
        }
        return ml;
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public int resId;
        public String id;
        public String menu;
        public String content;
        public Bundle args;
        public Class<?> clss;
        public String pkgName = "";
        public String activityName = "";
        public boolean visable;
        public Fragment view = null;

        public DummyItem(String _tag, String _menu, String _content, Class<?> _class,
                         String _args, boolean _visable) {
            id = _tag;
            menu = _menu;
            content = _content;
            clss = _class;
            args = new Bundle();
            visable = _visable;
            resId = 0;
            // Runs after id is assigned because setBundle copies id into the bundle as item_id;
            // the other constructors keep the same order.
            setBundle(_args);
        }

        public DummyItem(String _tag, String _menu, String _content, Class<?> _class,
                         String _args, boolean _visable, int _resId) {
            id = _tag;
            menu = _menu;
            content = _content;
            clss = _class;
            args = new Bundle();
            visable = _visable;
            resId = _resId;
            setBundle(_args);
        }

        public DummyItem(String _tag, String _menu, String _content, String _pkg, String _activityName,
                         String _args, boolean _visable, int _resId) {
            id = _tag;
            menu = _menu;
            content = _content;
            clss = null;
            pkgName = _pkg;
            activityName = _activityName;
            args = new Bundle();
            visable = _visable;
            resId = _resId;
            setBundle(_args);
        }

        @Override
        public String toString() {
            return menu;
        }

        // Parses "key=value,key=value" pairs into the argument bundle
        public void setBundle(String _args) {
            // An empty string returns before the bundle is cleared, leaving the fresh bundle
            // without even item_id.
            if (_args.isEmpty())
                return;
            args.clear();
            String[] aa = _args.split(",");
            for (String arg : aa) {
                // Only pieces with exactly one '=' are kept: for "mode=1,x,a=b=c" only mode=1 is
                // stored.
                String[] kv = arg.split("=");
                if (kv.length == 2) {
                    args.putString(kv[0], kv[1]);
                }
            }
            // Written after the pairs, so it overrides any pair that is also named item_id.
            args.putString("item_id", id);
        }

        public boolean isClass() {
            return clss != null;
        }

        public boolean isActivity() {
            // True only for an item built without a class and with both names non-empty.
            return clss == null && !pkgName.isEmpty() & !activityName.isEmpty();
        }

        public boolean hasView() {
            return view != null;
        }

        public Fragment getView() {
            // Creates the fragment once and caches it; with no context set, or with a class that
            // is not a Fragment, the cached value (null at first) is returned.
            if (view == null && ctx != null) {
                if (Fragment.class.isAssignableFrom(clss)) {
                    view = Fragment.instantiate(ctx, clss.getName(), args);
                } else  if (clss.isAssignableFrom(Activity.class)) {

                }
            }
            return view;
        }
    }

}
