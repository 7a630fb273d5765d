/*
 * PlateList is a ListViewBase whose rows are PlateRow wrappers that show each string in
 * simple_list_item_1. Page exposes an ObservableList through @AttachList on android.R.id.list. The
 * setup places the list under a root, binds a Page to it, and lays it out. Each test changes the
 * ObservableList with add, remove or clone and lays the list out again before reading the rows.
 */
package net.zenvevik.android.widget.viewwrappers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.zenvevik.android.bindings.annotations.attach.AttachList;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.lists.ObservableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * A list bound through @AttachList shows the rows of its ObservableList and follows its changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBindingTest {

    private static class PlateList extends ListViewBase<String> {
        PlateList(Context context) {
            // android.R.attr.listViewStyle is passed as the default style attribute.
            super(context, null, android.R.attr.listViewStyle);
        }

        @Override
        public ItemViewWrapper<String> createViewWrapper() {
            return new PlateRow();
        }
    }

    private static class PlateRow extends ItemViewWrapper<String> {
        @Override
        public int getLayoutId() {
            // The TextView in simple_list_item_1 has the id text1, which the @AttachText below
            // targets.
            return android.R.layout.simple_list_item_1;
        }

        @AttachText(android.R.id.text1)
        public String getPlate() {
            // object is the row's string itself.
            return object;
        }
    }

    private static class Page extends ViewWrapper<Void> {
        final ObservableList<String> plates = new ObservableList<String>("B 10 AAA", "CJ 20 BBB");

        @AttachList(android.R.id.list)
        public ObservableList<String> getPlates() {
            return plates;
        }
    }

    private PlateList list;
    private Page page;

    @Before
    public void bindPage() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        list = new PlateList(context);
        list.setId(android.R.id.list);
        root.addView(list);
        page = new Page();
        page.initComponents(root);
        // Page is typed Void, so null is attached, yet the bound list is still expected to show
        // getPlates.
        page.attachData(null);
        layOut();
    }

    /**
     * The list must be measured and laid out again after each change before its children reflect
     * the data.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private String rowText(int position) {
        // The child index equals the position because 800 px fits every row, so nothing is
        // scrolled off.
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void rowsFollowAddsAndRemovals() {
        assertEquals(2, list.getChildCount());
        assertEquals("CJ 20 BBB", rowText(1));

        // The list goes from [B 10 AAA, CJ 20 BBB], to [B 10 AAA, CJ 20 BBB, IS 30 CCC] after add,
        // to [CJ 20 BBB, IS 30 CCC] after remove(0).
        page.plates.add("IS 30 CCC");
        page.plates.remove(0);
        layOut();

        assertEquals(2, list.getChildCount());
        assertEquals("CJ 20 BBB", rowText(0));
        assertEquals("IS 30 CCC", rowText(1));
    }

    @Test
    public void cloningAnotherListReplacesTheRows() {
        // clone is expected to replace the contents, not append, leaving one row.
        page.plates.clone(Arrays.asList("TM 40 DDD"));
        layOut();

        assertEquals(1, list.getChildCount());
        assertEquals("TM 40 DDD", rowText(0));
    }

    @Test
    public void cloningAnEmptyListClearsTheRows() {
        // Cloning an empty list must leave no rows at all.
        page.plates.clone(Collections.<String>emptyList());
        layOut();

        assertEquals(0, list.getChildCount());
    }
}
