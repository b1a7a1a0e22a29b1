package com.android.wangcai.activity;

import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.widget.WaitView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Issue 9: information tabs, special topics, topic detail, article reader, collections. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void informationTabRetriesPagesRefreshesAndOpensArticles() throws Exception {
        server.makeUnreachable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = tab(main, 1).getView();
        final WaitView wait = (WaitView) root.findViewById(R.id.wait_view);
        waitFor(() -> wait.isClickable());
        server.makeReachable();
        wait.performClick();
        final ListView list = (ListView) root.findViewById(R.id.information_layout_list);
        waitFor(() -> rows(list) == 4);
        assertEquals(View.GONE, wait.getVisibility());
        ViewPager banners = (ViewPager) root.findViewById(R.id.custom_banners_viewpager);
        assertEquals(2, banners.getAdapter().getCount());

        footer(list).performClick();
        Thread.sleep(2000); shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DBG rows=" + rows(list) + " reqs=" + server.backend().getRequests());
        waitFor(() -> rows(list) == 6);
        assertFalse(loadMoreShown(list));
        pull(list);
        Thread.sleep(2000); shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DBG2 rows=" + rows(list) + " reqs=" + server.backend().getRequests().size() + " first=" + list.getFirstVisiblePosition()+ " h=" + list.getHeight());
        waitFor(() -> rows(list) == 4);
        assertTrue(loadMoreShown(list));

        list.performItemClick(null, 3, 3); // pull header, banner header, first item, second item
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(1, article.getIntExtra("index", -1));
        InformationModel read = articles(article).get(1);
        assertEquals("112", read.getId());
        TextView title = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.info_name);
        assertEquals(main.getResources().getColor(R.color.text_color_797979), title.getCurrentTextColor());

        waitFor(() -> banners.getCurrentItem() == 1); // switches by itself after 3.5 s
        banners.getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertTrue(articles(banner).get(banner.getIntExtra("index", -1)).getId().matches("10[12]"));
    }

    static Fragment tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_page_pager);
        pager.setCurrentItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static boolean loadMoreShown(ListView list) {
        return ((ViewGroup) footer(list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Drags the list down by far more than its pull header and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @SuppressWarnings("unchecked")
    static ArrayList<InformationModel> articles(Intent intent) {
        assertEquals(ArticleContentActivity.class.getName(), intent.getComponent().getClassName());
        return (ArrayList<InformationModel>) intent.getSerializableExtra("articles");
    }
}
