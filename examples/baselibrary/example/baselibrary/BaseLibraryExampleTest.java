/*
 * Drives the example screens under Robolectric and checks the base library's behaviour through
 * them. Each test opens a screen with open, which records its controller so closeScreens can take
 * it down afterwards. The tests click real views, read the latest dialog from ShadowDialog, and
 * idle the main looper so that posted work runs before they assert; that work includes EventBus
 * deliveries and fragment transactions. Pages are found by the title argument that PageFragment.of
 * stores.
 */
package example.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caltario.baselibrary.component.badge.QBadgeView;
import com.caltario.baselibrary.log.LogHelper;
import com.caltario.baselibrary.widget.BottomNavigationViewEx;
import com.caltario.baselibrary.widget.CanScrollViewPager;
import com.caltario.baselibrary.widget.toolbar.TitleToolBar;
import com.caltario.medicalwasteapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import example.baselibrary.BaseLibraryExample.HomeActivity;
import example.baselibrary.BaseLibraryExample.PageFragment;
import example.baselibrary.BaseLibraryExample.PagesActivity;
import example.baselibrary.BaseLibraryExample.TabsActivity;

/** Runs the base library example in the host: each screen opens, and its navigation, dialogs and badges act. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryExampleTest {
    /**
     * Every controller opened in a test, taken down in order by closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views and pages exist when the test continues.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each screen is moved back through pause and stop to destroy, the reverse of setup.
            controller.pause().stop().destroy();
        }
    }

    private static PageFragment page(FragmentActivity screen, String title) {
        // Searches the fragments currently added to the screen and returns the one whose title
        // argument matches; no match fails the test with an AssertionError.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (title.equals(fragment.getArguments().getString("title"))) {
                return (PageFragment) fragment;
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeHasItsTitleBarAndOpensTheOtherScreens() {
        HomeActivity home = open(HomeActivity.class);
        ViewGroup content = home.findViewById(R.id.ll_base_root);
        assertNotNull(content.findViewById(R.id.example_text));
        // The title set in initView shows in the toolbar's title view, found by searching from the
        // window's decor view.
        assertEquals("示例", text(home.getWindow().getDecorView(), R.id.tv_toolbar_title));

        // Clicking the right text calls toolBarRightClick; item 1 of the choice dialog reaches
        // HomeNavigator.open as which = 1, which starts PagesActivity.
        home.findViewById(R.id.tv_toolbar_right).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(PagesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        EditText bags = home.findViewById(R.id.example_input);
        // The test expects the input's gravity to be left and vertically centred once it has
        // focus.
        bags.requestFocus();
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, bags.getGravity());

        // The test expects the toolbar's left view to finish the screen.
        home.findViewById(R.id.tv_toolbar_left).performClick();
        assertTrue(home.isFinishing());

        // A toolbar created in code, outside any layout, still shows a title set on it.
        TitleToolBar made = new TitleToolBar(home);
        made.setTitle("称重");
        assertEquals("称重", text(made, R.id.tv_toolbar_title));
    }

    @Test
    public void uploadAsksForBagsThenWaitsAndShowsTheWorkersProgress() {
        HomeActivity home = open(HomeActivity.class);
        // With the input empty, the click reaches HomePresenter.upload, which only shows the alert
        // checked here.
        home.findViewById(R.id.example_text).performClick();
        assertEquals("请输入袋数", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ((EditText) home.findViewById(R.id.example_input)).setText("2");
        // With 2 entered, the presenter shows the wait dialog before starting the worker, so it is
        // the latest dialog right after the click.
        home.findViewById(R.id.example_text).performClick();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Idles the main looper, which delivers the events the worker posted, until the text reads
        // 已上传 2/2 or five seconds of uptime pass.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!"已上传 2/2".equals(text(home.getWindow().getDecorView(), R.id.example_text)) && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("已上传 2/2", text(home.getWindow().getDecorView(), R.id.example_text));
        // The first event called canWait, which the test expects to close the wait dialog.
        assertFalse(wait.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog opened by the first event has max 2; the test expects the bar at 1
        // and the dialog closed after the last event.
        assertEquals(2, progress.getMax());
        assertEquals(1, progress.getProgress());
        assertFalse("closed when the last bag is done", progress.isShowing());
        // The worker logs once per step, so the entries for the tag are 0/2, 1/2 and 2/2, and
        // index 2 is the last one.
        assertEquals("上传 2/2", ShadowLog.getLogsForTag(LogHelper.makeLogTag("HomePresenter")).get(2).msg);
    }

    @Test
    public void tabButtonsSwitchPagesAndTheBadgeFollowsItsMenuItem() {
        TabsActivity tabs = open(TabsActivity.class);
        ViewGroup bar = tabs.findViewById(R.id.navigation);
        // One child per menu item; the first one's badge shows the text 3 it was built with.
        assertEquals(2, bar.getChildCount());
        TextView badge = bar.getChildAt(0).findViewById(R.id.tv_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Tab pages are not lazy, so the first page has loaded by the end of setup.
        assertEquals("待交接 已加载", text(page(tabs, "待交接").getView(), R.id.example_text));

        // Switching to the second tab hides the first page rather than removing it; idling lets
        // the fragment transaction run.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(tabs, "待交接").isHidden());
        assertEquals("称重 已加载", text(page(tabs, "称重").getView(), R.id.example_text));

        // The same click opened the count dialog from onNavigationClick; confirming 5 writes it
        // into the first item's badge text.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("5");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", badge.getText().toString());

        // Recreating the screen restores its pages from saved state; the test expects exactly the
        // two restored pages and 称重's page hidden.
        TabsActivity turned = (TabsActivity) opened.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the restored pages, none added over them", 2, turned.getSupportFragmentManager().getFragments().size());
        assertTrue(page(turned, "称重").isHidden());
    }

    @Test
    public void bottomNavigationSwitchesPagesLoadingEachOnceWhenShown() {
        PagesActivity pages = open(PagesActivity.class);
        CanScrollViewPager pager = pages.findViewById(R.id.vp_pager);
        BottomNavigationViewEx nav = pages.findViewById(R.id.bnv_nav);
        // After setup only the shown page has loaded, and only once.
        assertEquals(1, page(pages, "待交接").loads);
        // The pager creates the neighbouring page too, but being lazy it has not loaded.
        assertEquals("made beside the shown page, not loaded", 0, page(pages, "称重").loads);
        ViewGroup bagsItem = (ViewGroup) nav.getBottomNavigationItemView(0);
        // bindTarget adds a badge as the last child of a ViewGroup target, so the badge is looked
        // for there.
        assertTrue(bagsItem.getChildAt(bagsItem.getChildCount() - 1) instanceof QBadgeView);
        // With isCanScroll off, the test expects the pager to refuse even a touch down.
        assertFalse("swipes are off", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // Selecting item 1 through the bar moves the pager, sets the title through onItemSelected
        // exactly once, and loads that page for the first time.
        nav.getBottomNavigationItemView(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("称重", pages.getTitle().toString());
        assertEquals("told of the page once", 1, pages.selections);
        assertEquals(1, page(pages, "称重").loads);
        assertEquals("称重 已加载", text(page(pages, "称重").getView(), R.id.example_text));

        // Returning to item 0 must not reload its page, which loaded during setup.
        nav.getBottomNavigationItemView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("loaded the first time only", 1, page(pages, "待交接").loads);
    }
}
