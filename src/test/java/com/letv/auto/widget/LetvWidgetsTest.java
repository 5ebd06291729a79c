/*
 * Robolectric checks for the shared widgets. ThreeTabs subclasses the tab activity and supplies a
 * three-page adapter plus tab names. One test checks that the tab strip mirrors them, that tab 0
 * starts selected, and that a click moves both the pager and the selection. The other builds a
 * switch row and a text row from attribute sets created in code, then checks their inflated
 * children and listener callbacks.
 */
package com.letv.auto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.auto.app.LetvTabActionBarActivity;
import com.letv.auto.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetvWidgetsTest {

    /** A small tab screen: three pages, each a text. */
    public static class ThreeTabs extends LetvTabActionBarActivity {
        /**
         * getCount and getTabName both read NAMES, so the number of pages and the number of tab
         * labels always match.
         */
        private static final String[] NAMES = {"One", "Two", "Three"};

        @Override
        public PagerAdapter getPagerAdapter() {
            // getPagerAdapter builds a fresh adapter on every call.
            return new PagerAdapter() {
                @Override
                public int getCount() {
                    return NAMES.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page's key object is its own TextView, so identity comparison is enough
                    // here.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // instantiateItem adds the page to the container itself and returns it as the
                    // key that destroyItem later receives.
                    TextView page = new TextView(container.getContext());
                    page.setText("page " + NAMES[position]);
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The cast holds because instantiateItem only ever returns a View.
                    container.removeView((View) object);
                }
            };
        }

        @Override
        public CharSequence getTabName(int position) {
            // A position outside 0..2 throws ArrayIndexOutOfBoundsException.
            return NAMES[position];
        }
    }

    @Test
    public void tabScreenShowsItsTabsAndSwitchesPages() {
        // setup() takes the activity through create, start, resume and visible, so the tab strip
        // is built before it is read.
        ThreeTabs a = Robolectric.buildActivity(ThreeTabs.class).setup().get();
        LinearLayout tabs = (LinearLayout) a.findViewById(R.id.tab);
        // One child per name, in adapter order, so child 1 carries "Two".
        assertEquals(3, tabs.getChildCount());
        assertEquals("Two", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Clicking the third tab has to set pager item 2 and move the selected state off tab 0.
        tabs.getChildAt(2).performClick();
        ViewPager pager = a.getViewPager();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
        // The selected tab's text has to use the tab_selected_color resource.
        int selected = a.getResources().getColor(R.color.tab_selected_color);
        assertEquals(selected, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void switchAndTextRowsTakeTheirXmlAttributesAndReportChanges() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute set gives the constructor the same attributes an XML layout would.
        LetvSwitchView row = new LetvSwitchView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.switchTitle, "Voice")
                .addAttribute(R.attr.switchIcon, "@drawable/btn_arrow_up")
                .addAttribute(R.attr.summaryOn, "On")
                .addAttribute(R.attr.summaryOff, "Off")
                .build());
        row.onFinishInflate(); // as the layout inflater does once the element is read
        assertEquals("Voice", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        TextView summary = (TextView) row.findViewById(R.id.summary);
        // The row starts unchecked, so the summary shows the summaryOff text.
        assertEquals("Off", summary.getText().toString());
        List<Boolean> changes = new ArrayList<>();
        // The list records each checked value the listener gets, so both the count and the value
        // can be asserted.
        row.setOnSwitchChangeListener((v, checked) -> changes.add(checked));
        // The click goes to the row container, not the inner SwitchButton. It has to flip the row,
        // the summary and the inner switch, and fire the listener exactly once with true.
        row.findViewById(R.id.id_ll_switch).performClick();
        assertTrue(row.isChecked());
        assertEquals("On", summary.getText().toString());
        assertTrue(((com.kyleduo.switchbutton.SwitchButton) row.findViewById(R.id.id_switch)).isChecked());
        assertEquals(1, changes.size());
        assertTrue(changes.get(0));

        // The text row gets a title, a content string and a content image. Each is checked on its
        // own child view.
        LetvTextView text = new LetvTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textTitle, "Version")
                .addAttribute(R.attr.textContent, "1.0")
                .addAttribute(R.attr.textContentImg, "@drawable/letv_default_btn_red")
                .build());
        text.onFinishInflate();
        assertEquals("Version", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1.0", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(((ImageView) text.findViewById(R.id.tv_content_img)).getDrawable());
        List<View> clicks = new ArrayList<>();
        // clicks::add records the view the listener is handed.
        text.setOnViewClickListener(clicks::add);
        View inner = text.findViewById(R.id.id_text_view);
        inner.performClick();
        assertEquals(1, clicks.size());
        // The listener receives the inner id_text_view, not the outer LetvTextView.
        assertSame(inner, clicks.get(0));
    }
}
