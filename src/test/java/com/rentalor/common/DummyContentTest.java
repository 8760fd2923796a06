/*
 * Exercises DummyContent's registry of items: lookup by index and by tag, visibility, and the
 * active item. It also checks how an item's argument text becomes its fragment's Bundle, and that
 * the fragment is created once and reused.
 */
package com.rentalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DummyContentTest {
    @Test
    public void registryFindsItemsAndKeepsTheActiveOne() {
        DummyContent.DummyItem shown = new DummyContent.DummyItem("shown", "Shown", "", Fragment.class, "", true);
        // Passing false keeps this item out of getVisableDummy. The extra 7 selects the
        // constructor with one more argument.
        DummyContent.DummyItem hidden = new DummyContent.DummyItem("hidden", "Hidden", "", Fragment.class, "", false, 7);
        DummyContent.addItem(shown);
        DummyContent.addItem(hidden);
        // findItem gives back the position that getItem accepts.
        assertSame(hidden, DummyContent.getItem(DummyContent.findItem(hidden)));
        assertSame(shown, DummyContent.findItemByTag("shown"));
        assertNull(DummyContent.findItemByTag("nothing"));
        assertTrue(DummyContent.getVisableDummy().contains(shown));
        assertFalse(DummyContent.getVisableDummy().contains(hidden));
        DummyContent.setActive(hidden);
        assertSame(hidden, DummyContent.getActive());
    }

    @Test
    public void argumentsBecomeTheFragmentsBundle() {
        DummyContent.setContext(RuntimeEnvironment.getApplication());
        DummyContent.DummyItem item = new DummyContent.DummyItem("page", "Page", "", WebviewFragment.class,
                "url=http://localhost/a.html,mode=kiosk,broken", true);
        Bundle args = item.args;
        assertEquals("http://localhost/a.html", args.getString("url"));
        assertEquals("kiosk", args.getString("mode"));
        assertEquals("page", args.getString("item_id"));
        assertFalse(args.containsKey("broken"));
        assertTrue(item.isClass());
        assertFalse(item.isActivity());

        Fragment view = item.getView();
        assertTrue(view instanceof WebviewFragment);
        assertEquals("kiosk", view.getArguments().getString("mode"));
        // getView creates the fragment on its first call and returns the same instance afterwards.
        assertSame(view, item.getView());
        assertTrue(item.hasView());
    }
}
