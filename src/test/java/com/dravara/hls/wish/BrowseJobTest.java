/*
 * Drives the app from its main screen under Robolectric against StubServer answers, covering home
 * tabs, category rows, slideshow and popup ads, the adult passcode flow, search, the mailbox and
 * the rental lists. Helpers poll through AppHost.runUntil until a fragment, adapter or view holder
 * exists, because screens fill in asynchronously. They also read the next intent the app asked to
 * start from AppHost.nextStartedIntent without starting it. target() reduces such an intent to a
 * short name, so tests compare screens by simple class name, or by action and data for links. Some
 * tests change StubServer.store() before starting the app so the app sees that data.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.fragments.AdsPopupFragment;
import com.dravara.hls.wish.fragments.AdultCategoryListFragment;
import com.dravara.hls.wish.fragments.CategoryProgramGridFragment;
import com.dravara.hls.wish.fragments.CategoryProgramListFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import host.AppHost;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing from the main screen against the stand-in server. */
public class BrowseJobTest extends JobTest {

    private static Fragment content(MainActivity main) {
        // Tests compare the identity of this fragment before and after an action to see that the
        // content was replaced.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The filled row of posters of the home content's n-th category, or null. */
    private static RecyclerView row(MainActivity main, int n) {
        Fragment f = content(main);
        // Returns null rather than failing, so callers can poll until the home fragment, its view,
        // row n and its adapter all exist.
        if (!(f instanceof CategoryProgramListFragment) || f.getView() == null) {
            return null;
        }
        LinearLayout rows = f.getView().findViewById(R.id.ll_content);
        // An index past the rows added so far gives null, e.g. n = 2 while only two rows exist.
        RecyclerView rv = n < rows.getChildCount() ? rows.getChildAt(n).findViewById(R.id.rvCategory) : null;
        return rv != null && rv.getAdapter() != null ? rv : null;
    }

    private static RecyclerView homeRow(MainActivity main, int n) {
        // row() looks the row up afresh on each call, so it is called again after the wait to
        // return it.
        assertTrue(AppHost.runUntil(() -> row(main, n) != null));
        return row(main, n);
    }

    /** The item view at an adapter position, once laid out. */
    private static View item(RecyclerView rv, int position) {
        // View holders exist only after the RecyclerView lays out, so the position is polled
        // first.
        assertTrue(AppHost.runUntil(() -> rv.findViewHolderForAdapterPosition(position) != null));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The director a film list shows in a row, once laid out. */
    private static String director(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // An empty string for a row not yet laid out lets polling conditions compare it with
        // equals and keep waiting.
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.filmlist_item_director)).getText().toString();
    }

    /** The next activity the app asked for, not started. */
    private static Intent started() {
        Intent next = AppHost.nextStartedIntent();
        // Fails with a message when the app asked to start nothing.
        assertNotNull("nothing was started", next);
        return next;
    }

    private static String target(Intent intent) {
        // Explicit intents give the class name after its last dot, e.g. com.x.MovieDetailActivity
        // gives MovieDetailActivity; implicit ones give action, a space, then the data URI, e.g.
        // android.intent.action.VIEW followed by the link.
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString()
                : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Clicks every page a pager has built while turned through all of its pages; what each click starts. */
    private static Set<String> clickPages(ViewPager pager, int count) {
        // A ViewPager keeps neighbouring pages as children, so the same view shows up at several
        // positions; the LinkedHashSet keeps each page once in the order first seen.
        Set<View> pages = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            pager.setCurrentItem(i, false);
            // A condition that is at once true hands control to AppHost a single time, so the page
            // change is handled before the children are read.
            AppHost.runUntil(() -> true);
            for (int c = 0; c < pager.getChildCount(); c++) {
                pages.add(pager.getChildAt(c));
            }
        }
        Set<String> targets = new LinkedHashSet<>();
        for (View page : pages) {
            // performClick returns false for a page with no click listener; the message lists the
            // targets collected so far.
            assertTrue("page without action after " + targets, page.performClick());
            // Pages leading to the same screen add one target, which is why callers check
            // containsAll rather than equality.
            targets.add(target(started()));
        }
        return targets;
    }

    /** Runs the app for a while, for what must not happen. */
    private static void idleFor(long ms) {
        // Wall-clock deadline; the result of runUntil is ignored because the point is only to let
        // time pass so a wrong outcome could show.
        long end = System.currentTimeMillis() + ms;
        AppHost.runUntil(() -> System.currentTimeMillis() > end);
    }

    private static AlertDialog dialogAfter(AlertDialog previous) {
        // Compared by identity; with previous null any shown dialog counts.
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homeShowsTabsSlideshowAndRowsOfPosters() {
        MainActivity main = startApp();
        RecyclerView movies = homeRow(main, 0);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.main_category_tab)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.sub_category_tab)).getAdapter().getItemCount());
        assertEquals(5, movies.getAdapter().getItemCount());
        // The first poster must show its type icon.
        assertNotNull(((ImageView) item(movies, 0).findViewById(R.id.vodTypeImage)).getDrawable());
        item(movies, 0).findViewById(R.id.ll_item).performClick();
        Intent detail = started();
        assertEquals("SeasonDetailActivity", target(detail));
        assertEquals("SE0002", detail.getStringExtra("programGuid"));

        // The slideshow's ViewPager is the first child of the banner container.
        ViewPager slides = (ViewPager) ((ViewGroup) content(main).getView().findViewById(R.id.banner_home)).getChildAt(0);
        Set<String> opened = clickPages(slides, 5);
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("MovieDetailActivity", "CategoryMoreFilmListActivity",
                "SubscribableMonthlyPlanActivity", "SeasonDetailActivity", Intent.ACTION_VIEW + " http://www.example.com/en/mobile/about-us")));

        Fragment home = content(main);
        // Tapping the second main tab must replace the home fragment and fill row 1, with the sub
        // tabs and slideshow then hidden.
        item(main.findViewById(R.id.main_category_tab), 1).findViewById(R.id.ll_item).performClick();
        assertTrue(AppHost.runUntil(() -> content(main) != home && row(main, 1) != null));
        assertEquals(View.GONE, main.findViewById(R.id.sub_category_tab).getVisibility());
        assertEquals(View.GONE, content(main).getView().findViewById(R.id.banner_home).getVisibility());
    }

    @Test
    public void subTabShowsGridAndCategoryMoreListFillsEachRow() {
        MainActivity main = startApp();
        homeRow(main, 0);
        RecyclerView subTabs = main.findViewById(R.id.sub_category_tab);
        // The second sub tab swaps the content for a grid fragment, whose adapter is polled until
        // at least five items arrive.
        item(subTabs, 1).findViewById(R.id.ll_item).performClick();
        assertTrue(AppHost.runUntil(() -> content(main) instanceof CategoryProgramGridFragment && content(main).getView() != null));
        RecyclerView grid = content(main).getView().findViewById(R.id.rv_home_grid);
        assertTrue(AppHost.runUntil(() -> grid.getAdapter().getItemCount() >= 5));
        item(grid, 1).performClick();
        assertEquals("MovieDetailActivity", target(started()));

        // The more-list is started directly with title "Dramas" and category id "20".
        Activity more = AppHost.start(CategoryMoreFilmListActivity.CreateIntent.of(main, "Dramas", "20", ""));
        RecyclerView list = more.findViewById(R.id.recyclerView);
        // Rows first, then the directors from each row's own detail call.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 2
                && (director(list, 0).equals("Gao Peng") || director(list, 1).equals("Mak Wai"))));
        item(list, 0).performClick();
        Intent detail = started();
        assertEquals("SE0002", detail.getStringExtra("programGuid"));
        // Rows of this list mark the detail intent with "from" = "more".
        assertEquals("more", detail.getStringExtra("from"));
        // The grid menu item switches the layout; the second item's cover is then tapped.
        shadowOf(more).clickMenuItem(R.id.actionbar_grid);
        item(list, 1).findViewById(R.id.film_cover).performClick();
        assertEquals("SE0001", started().getStringExtra("programGuid"));
        // The list holds the request queue until its refresh ends.
        SwipeRefreshLayout refresh = more.findViewById(R.id.swipe_refresh_layout);
        assertTrue(AppHost.runUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void categoryMoreListOfAnUnknownCategoryEndsItsRefresh() {
        // Category id "999" has no data, and the refresh indicator must still stop with an empty
        // list.
        Activity more = AppHost.start(CategoryMoreFilmListActivity.CreateIntent.of(startApp(), "Gone", "999", ""));
        SwipeRefreshLayout refresh = more.findViewById(R.id.swipe_refresh_layout);
        assertTrue(AppHost.runUntil(() -> !refresh.isRefreshing()));
        assertEquals(0, ((RecyclerView) more.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void adultRowWarnsAsksPasscodeAndOpensAdultPage() {
        MainActivity main = startLoggedIn();
        // The adult row is the third category row of the logged-in home.
        RecyclerView adult = homeRow(main, 2);
        assertEquals(4, adult.getAdapter().getItemCount());
        // The second item of this row opens a web link and asks no passcode.
        item(adult, 1).findViewById(R.id.ll_item).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/en/mobile/about-us", target(started()));

        // Holds the last passcode dialog, so each round waits for a newer warning; the first round
        // enters the wrong code 1234, the second the accepted 0000.
        AlertDialog passcode = null;
        for (String code : new String[] {"1234", "0000"}) {
            item(adult, 0).findViewById(R.id.ll_item).performClick();
            AlertDialog warning = dialogAfter(passcode);
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            passcode = dialogAfter(warning);
            ((EditText) passcode.findViewById(R.id.passcode)).setText(code);
            passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (code.equals("1234")) {
                // Three seconds of waiting show that the wrong code never opens the adult page.
                idleFor(3000);
                assertNull(main.getSupportFragmentManager().findFragmentByTag(AdultCategoryListFragment.TAG));
            }
        }
        assertTrue(AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(AdultCategoryListFragment.TAG) != null));
        View page = main.getSupportFragmentManager().findFragmentByTag(AdultCategoryListFragment.TAG).getView();
        RecyclerView rows = page.findViewById(R.id.rv_adult);
        assertTrue(AppHost.runUntil(() -> rows.getAdapter().getItemCount() == 2));
        ViewGroup banner = item(rows, 0).findViewById(R.id.banner_home);
        // The adult page's banner pager must hold exactly one page, whose click opens the web
        // link.
        assertTrue(AppHost.runUntil(() -> ((ViewPager) banner.getChildAt(0)).getChildCount() == 1));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/en/mobile/about-us", clickPages((ViewPager) banner.getChildAt(0), 1).iterator().next());
        View row = item(rows, 1);
        row.findViewById(R.id.seeAll).performClick();
        Intent seeAll = started();
        assertEquals("CategoryMoreFilmListActivity", target(seeAll));
        item(row.findViewById(R.id.rvProgram), 0).findViewById(R.id.ll_item).performClick();
        // Programs on the adult page mark their detail intent with "from" = "adultSubCategory".
        assertEquals("adultSubCategory", started().getStringExtra("from"));

        // Back removes the adult page's fragment again.
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(AdultCategoryListFragment.TAG) == null));
    }

    @Test
    public void parentalCodeTurnedOffReloadsHomeAndAdultRowSkipsPasscode() {
        MainActivity main = startLoggedIn();
        homeRow(main, 2);
        Fragment before = content(main);
        Activity account = openFromMenu(main, R.id.main_menu_my_account);
        account.findViewById(R.id.my_account_set_parental_code).performClick();
        // Turning the parental code off asks for the passcode first; accepting 0000 reloads home,
        // seen as a new content fragment with row 2 filled.
        AppHost.follow().findViewById(R.id.parental_code_on_off).performClick();
        AlertDialog passcode = dialogAfter(null);
        ((EditText) passcode.findViewById(R.id.passcode)).setText("0000");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> content(main) != before && row(main, 2) != null));

        item(row(main, 2), 0).findViewById(R.id.ll_item).performClick();
        // The warning still appears, but after its OK the adult page opens directly.
        AlertDialog warning = dialogAfter(passcode);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(AdultCategoryListFragment.TAG) != null));
        // The latest dialog is still the warning, since it has no passcode field, so no passcode
        // dialog followed it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passcode));
    }

    private SearchActivity search(MainActivity main, String words) {
        SearchActivity search = (SearchActivity) openFromMenu(main, R.id.main_menu_search);
        AutoCompleteTextView box = search.findViewById(R.id.searchbar_keyword);
        box.setText(words);
        // Sends the search action, as the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchSuggestsWhileTypingAndListsResults() {
        MainActivity main = startApp();
        SearchActivity search = search(main, "Harb");
        AutoCompleteTextView box = search.findViewById(R.id.searchbar_keyword);
        assertTrue(AppHost.runUntil(() -> box.getAdapter().getCount() == 1));
        // The one suggestion offered while "Harb" is typed.
        assertEquals("海港燈火", box.getAdapter().getItem(0));
        // The dropdown's own click on its first line.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("MV0001", started().getStringExtra("programGuid"));
        RecyclerView results = search.findViewById(R.id.recyclerView);
        assertTrue(AppHost.runUntil(() -> results.getAdapter().getItemCount() >= 1));
        item(results, 0).performClick();
        Intent detail = started();
        assertEquals("MV0001", detail.getStringExtra("programGuid"));
    }

    @Test
    public void emptySearchSaysNoResultOnce() {
        SearchActivity search = search(startApp(), "");
        // A search with no words must still answer, with a single no-result toast.
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(search.getString(R.string.no_matching_result), ShadowToast.getTextOfLatestToast());
        // Two seconds of waiting would let a second toast be counted.
        idleFor(2000);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void popupAdsOpenByActionAndCloseForGood() {
        MainActivity main = startApp();
        AdsPopupFragment ads = (AdsPopupFragment) main.getSupportFragmentManager().findFragmentByTag(AdsPopupFragment.TAG);
        ViewPager pager = ads.getView().findViewById(R.id.ads_viewPager);
        // The popup ads fragment shows when the app starts; its pager must fill with four ads
        // before each page is clicked.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        Set<String> opened = clickPages(pager, 4);
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("MovieDetailActivity", "CategoryMoreFilmListActivity",
                "SubscribableMonthlyPlanActivity", Intent.ACTION_VIEW + " https://www.example.com/en/mobile/about-us")));

        ads.getView().findViewById(R.id.ads_fab_close).performClick();
        AppHost.runUntil(() -> true);
        // Closing records "SEEN" through AjaxApi, removes the fragment and hides its container.
        assertEquals("SEEN", AjaxApi.getInstance().getADS());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(AdsPopupFragment.TAG));
        assertEquals(View.GONE, main.findViewById(R.id.ads_container).getVisibility());
    }

    @Test
    public void popupAdsThatFailToLoadAreAskedForOnceMore() {
        // the server can't build the list: each ask ends in an error
        ((JsonObject) ReflectionHelpers.getField(StubServer.store(), "cat")).remove("popupAds");
        int[] asked = new int[1];
        // Counts finished requests tagged "SLIDE"; the one-element array lets the lambda change
        // the count.
        AjaxApi.getInstance().getQueue().addRequestFinishedListener(request -> asked[0] += "SLIDE".equals(request.getTag()) ? 1 : 0);
        startApp();
        idleFor(3000);
        // Exactly two requests in three seconds: the first and one more after it fails.
        assertEquals(2, asked[0]);
    }

    @Test
    public void mailboxListsMessagesAndMarksTheUnreadRead() {
        MainActivity main = startLoggedIn();
        Activity mailbox = openFromMenu(main, R.id.main_menu_mailbox);
        ListView list = mailbox.findViewById(R.id.mailList);
        Store.User user = StubServer.store().users.get("852:" + MOBILE);
        // The list must show both messages and the server must count both as read, so opening the
        // mailbox marks the unread one.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 2 && user.readMessages.size() == 2));
    }

    /** A rental of the demo user made some hours ago. */
    private static void rented(String guid, int hoursAgo) {
        Store.Rental rental = new Store.Rental();
        rental.guid = guid;
        rental.price = 20;
        // hoursAgo times 3600L times 1000 is millisecond arithmetic kept in long; e.g. 80 hours is
        // 288,000,000 ms before now.
        rental.time = System.currentTimeMillis() - hoursAgo * 3600L * 1000;
        // Each rental expires 48 hours after it was made, so one rented 80 hours ago ended 32
        // hours ago.
        rental.expires = rental.time + 48 * 3600 * 1000;
        // Users are keyed by country code 852, a colon and the mobile number.
        StubServer.store().users.get("852:" + MOBILE).rentals.add(rental);
    }

    /** Opens a list screen of the menu and taps its first row once its detail is filled in. */
    private Intent openFirstRow(MainActivity main, int menuItemId) {
        RecyclerView list = openFromMenu(main, menuItemId).findViewById(R.id.recyclerView);
        // Waits for exactly one row and for its director, which is filled in later by the row's
        // own detail call.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 1 && director(list, 0).equals("Wong Siu Ming")));
        item(list, 0).performClick();
        return started();
    }

    @Test
    public void viewHistoryListsPaidRentals() {
        // Two rentals an hour old, of which the history must list MV0001 first.
        rented("MV0001", 1);
        rented("MV0002", 1);
        Intent detail = openFirstRow(startLoggedIn(), R.id.main_menu_view_history);
        assertEquals("MV0001", detail.getStringExtra("programGuid"));
    }

    @Test
    public void purchasedListShowsOnlyPurchasesOfTheLastTwoDays() {
        rented("MV0001", 1);
        // 80 hours ago is outside the two-day window, so only MV0001 is listed and it opens
        // MovieDetailActivity.
        rented("MV0003", 80);
        Intent detail = openFirstRow(startLoggedIn(), R.id.main_menu_purchased_list);
        assertEquals("MovieDetailActivity", target(detail));
        assertEquals("MV0001", detail.getStringExtra("programGuid"));
    }
}
