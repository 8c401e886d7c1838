/*
 * Shows the base library in use on three screens. HomeActivity passes the typed bag count to
 * HomePresenter, whose single worker thread posts one Uploaded event per step over EventBus.
 * HomeActivity receives those events on the main thread and turns them into a wait dialog, a
 * progress dialog and a status line. The title bar's right text opens a choice dialog, and
 * HomeNavigator maps the chosen index to TabsActivity or PagesActivity. Both of those screens show
 * PageFragment pages, which count their loads and take their text from PagePresenter; the tab
 * screen loads pages at once, the bottom-navigation screen only when a page is first shown.
 */
package example.baselibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltario.baselibrary.base.cleanmvp.presenter.BaseNavigator;
import com.caltario.baselibrary.base.cleanmvp.presenter.BasePresenter;
import com.caltario.baselibrary.base.cleanmvp.ui.BaseMvpActivity;
import com.caltario.baselibrary.base.cleanmvp.ui.BaseMvpFragment;
import com.caltario.baselibrary.base.core.BaseActivity;
import com.caltario.baselibrary.base.core.BaseBottomNavActivity;
import com.caltario.baselibrary.base.navigation.BaseTabNavigationActivity;
import com.caltario.baselibrary.base.navigation.TabNavigationMenuItem;
import com.caltario.baselibrary.log.LogHelper;
import com.caltario.baselibrary.thread.DefaultThreadFactory;
import com.caltario.baselibrary.widget.RightEditText;
import com.caltario.medicalwasteapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Example caller of the base library: a home screen (MVP, title bar, dialogs, EventBus) that opens a tab screen
 * and a bottom-navigation screen, both showing lazily loaded pages. Run by BaseLibraryExampleTest.
 */
public final class BaseLibraryExample {
    /**
     * Only a holder for the nested classes; it is never instantiated.
     */
    private BaseLibraryExample() {
    }

    /** Posted by the upload worker: 0 when connected, then each bag done. */
    public static class Uploaded {
        public final int done;
        public final int total;

        /**
         * Package-private, so only code in this package, here HomePresenter's worker, creates
         * these events.
         */
        Uploaded(int done, int total) {
            this.done = done;
            this.total = total;
        }
    }

    /**
     * The upload screen; its presenter reaches it through ui, and its navigator opens the other
     * two screens.
     */
    public static class HomeActivity extends BaseMvpActivity<HomePresenter, HomeNavigator> {
        TextView text;
        RightEditText bags;

        /**
         * Turned on because this screen receives Uploaded events in onUploaded; the other screens
         * here turn it off.
         */
        @Override
        protected boolean getUseEventBus() {
            return true;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.example_page;
        }

        @Override
        protected boolean getUseToolbar() {
            return true;
        }

        @Override
        protected HomePresenter createPresenter() {
            return new HomePresenter();
        }

        @Override
        protected HomeNavigator createNavigator() {
            return new HomeNavigator();
        }

        @Override
        protected void initView() {
            // The toolbar's right text is what toolBarRightClick reacts to, and the example text
            // view doubles as the upload button.
            toolBar.setTitle("示例");
            toolBar.setRightText("打开");
            text = findViewById(R.id.example_text);
            text.setText("上传");
            bags = findViewById(R.id.example_input);
        }

        @Override
        protected void setListener() {
            // Only the text view is routed here, so onClick ignores which view was clicked.
            text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The raw text goes to the presenter, which rejects an empty entry before parsing it.
            presenter.upload(bags.getText().toString());
        }

        @Override
        public void toolBarRightClick() {
            // The chosen row's index is passed on unchanged: 0 opens TabsActivity, 1 opens
            // PagesActivity.
            showSingleDialog("打开", new CharSequence[]{"标签导航", "底部导航"}, (dialog, which) -> navigator.open(this, which));
        }

        /**
         * MAIN hands events posted from the worker thread to the UI thread, where the dialog and
         * text view calls below must run.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUploaded(Uploaded event) {
            // The first event (done 0) swaps the wait dialog for a progress dialog sized to total,
            // and later ones only move the bar. For total 2 the events are 0, 1 and 2, so the
            // dialog opens with max 2 and moves to 1, then 2, and the text ends as 已上传 2/2.
            if (event.done == 0) {
                canWait();
                showProgressDialog("上传", "共 " + event.total + " 袋", event.total);
            } else {
                showProgressDialog(event.done);
            }
            text.setText("已上传 " + event.done + "/" + event.total);
        }
    }

    public static class HomePresenter extends BasePresenter<HomeActivity> {
        private static final String TAG = LogHelper.makeLogTag("HomePresenter");
        /**
         * One thread keeps the events of an upload in order; a second upload started before the
         * first ends is queued behind it.
         */
        private final ExecutorService worker = Executors.newSingleThreadExecutor(new DefaultThreadFactory());

        void upload(String bags) {
            // An empty entry only shows an alert; no worker task or wait dialog is started.
            if (bags.isEmpty()) {
                ui.alert("提示", "请输入袋数");
                return;
            }
            int total = Integer.parseInt(bags);
            // The wait dialog stays until the first event calls canWait.
            ui.showWait("上传", "连接中");
            worker.execute(() -> {
                // Runs total + 1 times, from 0 to total inclusive, so an entry of 0 still posts
                // the single event (0, 0).
                for (int done = 0; done <= total; done++) {
                    LogHelper.i(TAG, "上传 ", done, "/", total);
                    EventBus.getDefault().post(new Uploaded(done, total));
                }
            });
        }
    }

    public static class HomeNavigator implements BaseNavigator {
        void open(BaseActivity from, int which) {
            // Any index other than 0 opens PagesActivity.
            from.gotoActivity(which == 0 ? TabsActivity.class : PagesActivity.class);
        }
    }

    /** A page: loads its data the first time it is shown when lazy, at once otherwise. */
    public static class PageFragment extends BaseMvpFragment<PagePresenter, HomeNavigator> {
        /**
         * Counts initData calls; the tests use it to check that a lazy page loads only once.
         */
        public int loads;
        TextView text;

        /**
         * Title and lazy flag travel as fragment arguments, which Android restores with the
         * fragment after recreation, so pages made here keep them.
         */
        static PageFragment of(String title, boolean lazy) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putBoolean("lazy", lazy);
            PageFragment page = new PageFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        protected boolean getUseEventBus() {
            return false;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.example_page;
        }

        @Override
        protected boolean isLazyLoad() {
            // Read from the arguments set in of: PagesActivity asks for lazy pages, TabsActivity
            // for pages loaded at once.
            return getArguments().getBoolean("lazy");
        }

        @Override
        protected void initView() {
            text = rootView.findViewById(R.id.example_text);
        }

        @Override
        protected void initData() {
            // Counted before loading, so loads reflects every initData call; the title 称重 becomes
            // the text 称重 已加载.
            loads++;
            text.setText(getPresenter().load(getArguments().getString("title")));
        }

        @Override
        protected PagePresenter createPresenter() {
            return new PagePresenter();
        }

        @Override
        protected HomeNavigator createNavigator() {
            return new HomeNavigator();
        }
    }

    /**
     * Builds a page's text from its title without touching the attached UI.
     */
    public static class PagePresenter extends BasePresenter<PageFragment> {
        String load(String title) {
            return title + " 已加载";
        }
    }

    /** Tab buttons over pages; the weighing tab asks for the badge of the first tab. */
    public static class TabsActivity extends BaseTabNavigationActivity {
        @Override
        protected void initFirst() {
            // The first item is built with badge text "3" and the second with none. The list order
            // is the tab order that getFragment indexes into.
            menuItems = Arrays.asList(
                    new TabNavigationMenuItem("待交接", android.R.drawable.star_big_off, android.R.drawable.star_big_on,
                            "#666666", "#1976D2", true, "3"),
                    new TabNavigationMenuItem("称重", android.R.drawable.star_big_off, android.R.drawable.star_big_on, false, null));
        }

        @Override
        protected Fragment getFragment(int position) {
            // Tabs get non-lazy pages titled with the tab's own text, which is also how the tests
            // look pages up.
            return PageFragment.of(menuItems.get(position).getTabText(), false);
        }

        @Override
        public void onNavigationClick(View view, int status) {
            // Only status 1 opens the dialog; the tests expect a click on the second tab to arrive
            // with that status.
            if (status == 1) {
                RightEditText count = new RightEditText(this);
                showConfigDialog("待交接袋数", count, (dialog, which) -> {
                    // The entered text is copied as typed into the first item's badge text, then
                    // updateBadge(0) redraws that tab; entering 5 shows 5.
                    menuItems.get(0).setBadgeViewText(count.getText().toString());
                    updateBadge(0);
                }, null);
            }
        }

        @Override
        protected boolean getUseEventBus() {
            return false;
        }

        @Override
        protected void setListener() {
        }

        @Override
        protected boolean getUseToolbar() {
            return true;
        }
    }

    /** Bottom navigation over pages that only the bar changes; the first item shows the bags waiting. */
    public static class PagesActivity extends BaseBottomNavActivity {
        @Override
        protected void initFirst() {
            // Turns off swiping, so the pager changes page only through the bottom bar; the tests
            // expect the pager to refuse a touch.
            isCanScroll = false;
        }

        @Override
        protected void initView() {
            super.initView();
            // Puts the number 3 on the first item's badge.
            setBadgeAt(0, 3);
        }

        @Override
        protected int initMenuRes() {
            return R.menu.example_bottom_nav;
        }

        @Override
        protected void initFragments() {
            // Fragments and titles are added in the same order, so index i of each list belongs to
            // the same page and menu item.
            for (String title : new String[]{"待交接", "称重", "我的"}) {
                // Lazy, so a page made beside the shown one is not loaded until it is selected.
                fragments.add(PageFragment.of(title, true));
                titles.add(title);
            }
        }

        @Override
        protected int getItemIconTintList() {
            return 0;
        }

        @Override
        protected int getItemTextColor() {
            return 0;
        }

        /**
         * Counts onItemSelected calls for the tests.
         */
        int selections;

        @Override
        protected void onItemSelected(int index) {
            selections++;
            // The screen title follows the selected page; index 1 gives 称重.
            setTitle(titles.get(index));
        }

        @Override
        protected boolean getUseEventBus() {
            return false;
        }

        @Override
        protected boolean getUseToolbar() {
            return false;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
