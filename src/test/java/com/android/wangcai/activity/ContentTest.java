/*
 * Robolectric tests drive the content screens (information tab, special topics, topic detail,
 * article reader and collections) against a stub server whose reachability each test switches on
 * and off. Each test builds real activities, triggers loads by clicks, footer taps or a simulated
 * pull, then polls with waitFor until row counts, texts or visibilities settle before asserting. A
 * wrong signing key set as a system property provokes error replies and is always cleared in a
 * finally block so later steps sign normally. The static helpers at the end count data rows
 * without headers and footers, reach the footer view, fake the pull gesture and unpack the article
 * list that every article intent carries.
 */
package com.android.wangcai.activity;

import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.database.CollectionDao;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.model.SpecialTopic;
import com.android.wangcai.util.DeviceInfo;
import com.android.wangcai.widget.WaitView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Issue 9: information tabs, special topics, topic detail, article reader, collections. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh rule whose
     * reachability it toggles freely.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh database and preferences
    }

    @Test
    public void informationTabRetriesPagesRefreshesAndOpensArticles() throws Exception {
        // Starting unreachable makes the first load fail, which turns the wait view into a
        // clickable retry button.
        server.makeUnreachable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = tab(main, 1).getView();
        final WaitView wait = (WaitView) root.findViewById(R.id.wait_view);
        waitFor(() -> wait.isClickable());
        server.makeReachable();
        wait.performClick();
        final ListView list = (ListView) root.findViewById(R.id.information_layout_list);
        // Four data rows is one full first page; the count excludes the pull and banner headers
        // and the footer.
        waitFor(() -> rows(list) == 4);
        assertEquals(View.GONE, wait.getVisibility());
        ViewPager banners = (ViewPager) root.findViewById(R.id.custom_banners_viewpager);
        assertEquals(2, banners.getAdapter().getCount());

        // Tapping the footer fetches the next page; reaching six rows with load-more hidden shows
        // that the second page of two rows was the last.
        footer(list).performClick();
        waitFor(() -> rows(list) == 6);
        assertFalse(loadMoreShown(list));
        // A pull refresh drops back to the first page of four and shows the load-more footer
        // again.
        pull(list);
        waitFor(() -> rows(list) == 4);
        assertTrue(loadMoreShown(list));

        // With two headers in front, list position 3 maps to article index 3 - 2 = 1 in the extra.
        list.performItemClick(null, 3, 3); // pull header, banner header, first item, second item
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(1, article.getIntExtra("index", -1));
        InformationModel read = articles(article).get(1);
        assertEquals("112", read.getId());
        // Opening an article marks it read, so rebuilding its row must give the title the read
        // colour.
        TextView title = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.info_name);
        assertEquals(main.getResources().getColor(R.color.text_color_797979), title.getCurrentTextColor());

        waitFor(() -> banners.getCurrentItem() == 1); // switches by itself after 3.5 s
        banners.getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        // Which banner sits at child 0 after the auto switch is not fixed, so either banner
        // article id is accepted.
        assertTrue(articles(banner).get(banner.getIntExtra("index", -1)).getId().matches("10[12]"));
    }

    @Test
    public void specialTopicsPageRefreshAndOpenTopic() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 is the special topics page, with its own list and wait view.
        View root = tab(main, 4).getView();
        final ListView list = (ListView) root.findViewById(R.id.special_topic_layout_list);
        waitFor(() -> rows(list) == 4);
        assertEquals(View.GONE, root.findViewById(R.id.special_topic_wait_view).getVisibility());
        server.makeUnreachable(); // a failed load-more, then a retry, asks for the same page
        footer(list).performClick();
        // The footer wraps a layout whose second child holds the status text that turns into the
        // retry prompt.
        TextView footerText = (TextView) ((ViewGroup) ((ViewGroup) footer(list)).getChildAt(0)).getChildAt(1);
        waitFor(() -> footerText.getText().toString().equals(main.getString(R.string.refresh_retry)));
        server.makeReachable();
        footer(list).performClick();
        waitFor(() -> rows(list) == 6);
        // Six distinct ids prove the retried load-more asked for the missing page and did not
        // repeat the first one.
        Set<String> topics = new HashSet<String>();
        for (int i = 0; i < 6; i++) {
            topics.add(((SpecialTopic) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getId());
        }
        assertEquals(6, topics.size());
        assertFalse(loadMoreShown(list)); // page 1 of 2 was the last
        pull(list);
        waitFor(() -> rows(list) == 4);
        WaitView wait = (WaitView) root.findViewById(R.id.special_topic_wait_view);
        TextView waitText = (TextView) wait.findViewById(R.id.wait_view_layout_textview);
        String failed = main.getString(R.string.loaded_failed_please_retry2);
        // A key the server does not accept makes the refresh get refused, which must surface the
        // failure text on the wait view.
        System.setProperty(DeviceInfo.SIGN_KEY_PROPERTY, "not-the-servers-key"); // a refused refresh
        try {
            pull(list);
            waitFor(() -> waitText.getText().toString().equals(failed));
        } finally {
            System.clearProperty(DeviceInfo.SIGN_KEY_PROPERTY);
        }
        server.makeUnreachable(); // a retry that fails offers the retry again
        wait.performClick();
        waitFor(() -> waitText.getText().toString().equals(failed));
        server.makeReachable();
        wait.performClick();
        // A successful retry must both show the list again and hide the overlay.
        waitFor(() -> list.getVisibility() == View.VISIBLE && wait.getVisibility() == View.GONE);

        list.performItemClick(null, 2, 2);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The topic id travels as an int extra under "topic_model"; the row at position 2 belongs
        // to topic 8.
        assertEquals(8, topic.getIntExtra("topic_model", -1));
    }

    @Test
    public void topicDetailPagesRefreshesAndHandlesUnknownAndSingleArticleTopics() throws Exception {
        // Topic 7 has six articles over two pages plus a brief shown in a header.
        TopicDetailActivity detail = topic(7);
        final ListView list = (ListView) detail.findViewById(R.id.topic_detail_layout_list);
        waitFor(() -> rows(list) == 4);
        assertEquals("信用卡提额", ((TextView) detail.findViewById(R.id.topic_brief_tv)).getText().toString());
        footer(list).performClick();
        waitFor(() -> rows(list) == 6);
        assertFalse(loadMoreShown(list));
        pull(list);
        View wait = detail.findViewById(R.id.topic_detail_wait_view);
        // Checked right after the gesture, before the reload finishes, to prove the refresh never
        // covers the list.
        assertEquals(View.GONE, wait.getVisibility()); // the pull keeps the list, no overlay
        waitFor(() -> rows(list) == 4);
        list.performItemClick(null, 3, 3); // pull header, brief, articles
        Intent article = shadowOf(detail).getNextStartedActivity();
        // Position 3 minus the two headers gives index 1, the second article.
        assertEquals("702", articles(article).get(article.getIntExtra("index", -1)).getId());
        System.setProperty(DeviceInfo.SIGN_KEY_PROPERTY, "not-the-servers-key"); // an error reply
        try {
            pull(list);
            // An error reply is reported by toasting the server's message, not by replacing the
            // list.
            waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty(DeviceInfo.SIGN_KEY_PROPERTY);
        }
        assertEquals(View.VISIBLE, list.getVisibility()); // the shown articles stay
        assertEquals(4, rows(list));
        ShadowToast.reset();

        // An unknown topic toasts the server's message and leaves the wait view clickable for a
        // retry.
        TopicDetailActivity unknown = topic(99);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("专题不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.findViewById(R.id.topic_detail_wait_view).isClickable());

        TopicDetailActivity single = topic(8);
        // Each poll advances the main looper by 100 ms so delayed work runs; a topic with one
        // article finishes itself and opens that article directly.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return single.isFinishing();
        });
        ArrayList<InformationModel> one = articles(shadowOf(single).getNextStartedActivity());
        assertEquals("801", one.get(0).getId());
    }

    @Test
    public void articleReaderMovesFavouritesSharesAndRetries() throws Exception {
        TopicDetailActivity detail = topic(7);
        final ListView list = (ListView) detail.findViewById(R.id.topic_detail_layout_list);
        waitFor(() -> rows(list) == 4);
        list.performItemClick(null, 2, 2);
        // The reader is built from the exact intent the detail screen started, so it receives the
        // same article list and index.
        ArticleContentActivity reader = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView web = (WebView) reader.findViewById(R.id.browser_layout_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/701.html"));
        // Going back from the first article stays put and toasts instead of moving.
        reader.findViewById(R.id.get_back_article).performClick();
        assertEquals(reader.getString(R.string.first_article), ShadowToast.getTextOfLatestToast());
        // From 701, three taps reach 704 and the fourth finds no next article and toasts.
        for (int i = 0; i < 4; i++) {
            reader.findViewById(R.id.next_article).performClick();
        }
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/704.html"));
        assertEquals(reader.getString(R.string.last_article), ShadowToast.getTextOfLatestToast());

        CollectionDao collections = CollectionDao.getInstance(reader);
        // Menu item 0 toggles the favourite: the first call saves 704, the second removes it
        // again.
        reader.onMenuItemClick(0);
        assertEquals("704", collections.getAllArticles().get(0).getId());
        reader.onMenuItemClick(0);
        assertEquals(0, collections.getAllArticles().size());
        reader.onMenuItemClick(1);
        // Item 1 starts a chooser; the wrapped share intent under EXTRA_INTENT carries the article
        // URL as its text.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/article/704.html"));

        View wait = reader.findViewById(R.id.wait_layout);
        // A simulated load error turns the wait layout into a retry button; clicking it makes it
        // non-clickable while reloading, and a finished page hides it.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "x");
        assertTrue(wait.isClickable());
        wait.performClick();
        assertFalse(wait.isClickable());
        shadowOf(web).getWebViewClient().onPageFinished(web, "x");
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void collectionsFromMenuNewestFirstOpenArticle() {
        // Saved before the main activity starts, so the collection screen reads them on creation.
        CollectionDao dao = CollectionDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveArticle(model("111", "最低还款额的代价"));
        dao.saveArticle(model("701", "第一步：按时全额还款"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.system_grid_view);
        // Grid position 1 opens the collections screen.
        menu.performItemClick(null, 1, 1);
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.collection_activity_layout_list);
        assertEquals(4, list.getCount()); // invisible header and footer
        // Position 1 is the first row after the header; newest first puts 701, saved last, at
        // index 0.
        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, article.getIntExtra("index", -1));
        assertEquals("701", articles(article).get(0).getId());
        assertEquals("111", articles(article).get(1).getId());
    }

    /**
     * Builds the smallest article the screens need, with a loopback URL ending in the id.
     */
    static InformationModel model(String id, String title) {
        InformationModel model = new InformationModel();
        model.setId(id);
        model.setTitle(title);
        model.setItemUrl("http://127.0.0.1/article/" + id + ".html");
        return model;
    }

    /**
     * Passes the topic id the same way the topics list does, so the detail screen reads it from
     * "topic_model".
     */
    static TopicDetailActivity topic(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic_model", id);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    static Fragment tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_page_pager);
        // Idling the main looper after switching pages lets the pager attach the fragment and
        // create its view before callers use it.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static int rows(ListView list) {
        // Returns -1 while no adapter is set, so waitFor conditions expecting a positive count
        // stay false until the list is bound; for example 7 adapter rows with 2 headers and 1
        // footer give 4.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View footer(ListView list) {
        // The footer is the last adapter position, so it is fetched through the adapter rather
        // than as a list child.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static boolean loadMoreShown(ListView list) {
        // Load-more counts as shown when the footer's first child is visible.
        return ((ViewGroup) footer(list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Drags the list down by far more than its pull header and lets go. */
    static void pull(ListView list) {
        // All three events share one timestamp; the move from y 10 to y 600 is a 590 pixel drag,
        // which is then released.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @SuppressWarnings("unchecked")
    static ArrayList<InformationModel> articles(Intent intent) {
        // Asserting the target first makes a wrong intent fail clearly instead of failing on the
        // unchecked cast of the "articles" extra.
        assertEquals(ArticleContentActivity.class.getName(), intent.getComponent().getClassName());
        return (ArrayList<InformationModel>) intent.getSerializableExtra("articles");
    }
}
