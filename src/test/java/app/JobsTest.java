/*
 * Drives the app through whole user tasks against BackendStub: home loading and its offline
 * fallback, search, category and subcategory browsing, the vendor detail with its outside apps and
 * rating dialog, the menu pages, contact and logout, and the location checks. Each test launches
 * the activity, acts through views, and waits on the main looper for the screen or rows it expects
 * before asserting. Outside apps are observed as the intents the application records, read one at
 * a time by nextStarted. The chat and maps apps are made present by registering them with the
 * shadow package manager.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import app.database.HomeDataStore;
import app.fragments.ContactUsFragment;
import app.fragments.HomeFragment;
import app.fragments.MenuFragment;
import app.fragments.SearchVendorsFragment;
import app.fragments.SubCategoryFragment;
import app.fragments.VendorDetailFragment;
import app.fragments.VendorListFragment;
import app.fragments.WebPageFragment;
import app.model.Category;

import backend.BackendStub;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job, each started from the launcher against the backend stand-in.
 */
public class JobsTest extends AppTestBase {

    /**
     * The fix handed to giveLocation by the tests that need a location before a search or category
     * opens.
     */
    private static final double LATITUDE = 26.8467;
    private static final double LONGITUDE = 80.9462;

    @Test
    public void startsOnHomeAndNavigatesToMenuAndBack() throws Exception {
        launch();
        waitForScreen(HomeFragment.class);
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        // setSelectedItemId fires the listener BaseActivity registers, which replaces the
        // container's fragment; waitForScreen then confirms the swap.
        navigation.setSelectedItemId(R.id.nav_menu);
        waitForScreen(MenuFragment.class);
        navigation.setSelectedItemId(R.id.nav_home);
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void homeShowsAndStoresSlidesAndCategories() throws Exception {
        launch();
        View home = waitForScreen(HomeFragment.class).getView();
        RecyclerView categories = waitForRows(home, R.id.rvCategory, 3);
        List<String> expected = Arrays.asList("Restaurants", "Hospitals", "Schools");
        assertEquals(expected, rowTexts(categories, R.id.txtCategory));
        // The pager's adapter and the dot row are both expected to hold two, since BannerSlider
        // builds one dot per slide.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.sliderCountDots)).getChildCount());

        // A new HomeDataStore reads what the home screen saved, which shows the data was stored
        // and not only displayed.
        HomeDataStore store = new HomeDataStore(activity);
        List<String> stored = new ArrayList<>();
        for (Category category : store.getCategories()) {
            stored.add(category.getName());
        }
        assertEquals(expected, stored);
        assertEquals(2, store.getSliders().size());
    }

    @Test
    public void homeOfflineShowsErrorAndStoredData() throws Exception {
        launch();
        waitForRows(waitForScreen(HomeFragment.class).getView(), R.id.rvCategory, 3);
        // With the stub stopped, the second launch cannot reach the server, so the rows asserted
        // below must come from the store written by the first launch.
        BackendStub.stop();

        launch();
        View home = waitForScreen(HomeFragment.class).getView();
        // Any snackbar counts; the error text itself is not pinned here.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbar() != null;
            }
        });
        assertEquals(Arrays.asList("Restaurants", "Hospitals", "Schools"),
                rowTexts(waitForRows(home, R.id.rvCategory, 3), R.id.txtCategory));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpSlider)).getAdapter().getCount());
    }

    @Test
    public void searchListsMatchingVendorsNearestFirst() throws Exception {
        // The location is given before launch so the search passes the permission and provider
        // checks that locationIsCheckedBeforeSearchAndCategory covers.
        giveLocation(LATITUDE, LONGITUDE);
        launch();
        SearchView search = waitForScreen(HomeFragment.class).getView().findViewById(R.id.searchView);
        // An upper-case query is still expected to give three rows, so matching must not depend on
        // case.
        search.setQuery("COFFEE", true);
        RecyclerView vendors = waitForRows(waitForScreen(SearchVendorsFragment.class).getView(), R.id.rvVendors, 3);
        assertEquals(Arrays.asList("Blue Cup Cafe", "Sugar Corner", "Morning Brew"), rowTexts(vendors, R.id.txtShopName));
        // Distances are compared as displayed, two decimals with a km suffix, rising down the
        // list.
        assertEquals(Arrays.asList("0.53 km", "1.62 km", "3.19 km"), rowTexts(vendors, R.id.txtDistance));
    }

    @Test
    public void categoryOpensSubcategoriesOrItsVendorsWhenItHasNone() throws Exception {
        giveLocation(LATITUDE, LONGITUDE);
        launch();
        // Position 0 has subcategories and opens the subcategory screen. Position 1 has none and
        // goes straight to its vendor list.
        openCategory(0);
        View subcategory = waitForScreen(SubCategoryFragment.class).getView();
        assertEquals(Arrays.asList("Cafes", "Sweet Shops"),
                rowTexts(waitForRows(subcategory, R.id.rvSubcategory, 2), R.id.txtCategory));
        assertEquals(2, ((ViewPager) subcategory.findViewById(R.id.vpSlider)).getAdapter().getCount());

        // Back is expected to return to home, so the subcategory screen must have gone onto the
        // back stack.
        activity.onBackPressed();
        openCategory(1);
        RecyclerView vendors = waitForRows(waitForScreen(VendorListFragment.class).getView(), R.id.rvVendors, 1);
        assertEquals(Arrays.asList("City Care Hospital"), rowTexts(vendors, R.id.txtShopName));
    }

    @Test
    public void subcategoryListsItsVendorsNearestFirst() throws Exception {
        RecyclerView vendors = openCafes();
        assertEquals(Arrays.asList("Blue Cup Cafe", "Morning Brew"), rowTexts(vendors, R.id.txtShopName));
        assertEquals(Arrays.asList("0.53 km", "3.19 km"), rowTexts(vendors, R.id.txtDistance));
        // The review count has no singular form, so a single review reads "(1 reviews)".
        assertEquals(Arrays.asList("(2 reviews)", "(1 reviews)"), rowTexts(vendors, R.id.txtTotalReviews));
        View first = vendors.findViewHolderForAdapterPosition(0).itemView;
        // The full address joins address, area and city with commas, then state and pincode after
        // a dash.
        assertEquals("12 Park Road, Civil Lines, Lucknow, Uttar Pradesh - 226001", text(first, R.id.txtFullAddress));
        // 4.5 is getRatingStars' parse of the avg rating string; the delta allows for float
        // rounding.
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.ratingBarVendor)).getRating(), 0.01f);
    }

    @Test
    public void vendorDetailShowsTheVendorAndStartsItsApps() throws Exception {
        tap(openCafes(), 0);
        View detail = waitForScreen(VendorDetailFragment.class).getView();
        assertEquals("Blue Cup Cafe", text(detail, R.id.txtShopName));
        assertEquals("4.5", text(detail, R.id.txtAvgRating));
        assertEquals("(2 reviews)", text(detail, R.id.txtTotalReviews));
        assertEquals("12 Park Road, Civil Lines, Lucknow, Uttar Pradesh - 226001", text(detail, R.id.txtFullAddress));
        // The about text is loaded into a WebView as HTML, so the shadow's last loaded data is
        // compared rather than view text.
        assertEquals("<p>Fresh coffee and snacks.</p>",
                shadowOf((WebView) detail.findViewById(R.id.wvAbout)).getLastLoadDataWithBaseURL().data);

        detail.findViewById(R.id.txtCall).performClick();
        // Intent has no value equality, so comparing toUri(0) strings checks action and data
        // together.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100101")).toUri(0), nextStarted().toUri(0));
        detail.findViewById(R.id.txtWebsite).performClick();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("http://bluecup.example")).toUri(0), nextStarted().toUri(0));

        // Without the chat app installed, the tap shows a toast and starts nothing. After
        // installWhatsApp, the same tap opens a conversation whose jid is the number prefixed with
        // 91.
        detail.findViewById(R.id.txtWhatsapp).performClick();
        assertEquals("Whatsapp is not installed. Please install whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        installWhatsApp();
        detail.findViewById(R.id.txtWhatsapp).performClick();
        assertWhatsAppChat("915550100102@s.whatsapp.net", nextStarted());

        // The expected maps intent names the maps package and a geo URI with zoom 21 and a query
        // point.
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?z=21&q=26.8500,80.9500"))
                .setPackage("com.google.android.apps.maps");
        detail.findViewById(R.id.txtMap).performClick();
        // Until a resolver is registered for exactly this intent, the test expects nothing to
        // start.
        assertNull(nextStarted());
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(map, maps);
        detail.findViewById(R.id.txtMap).performClick();
        assertEquals(map.toUri(0), nextStarted().toUri(0));
    }

    @Test
    public void ratingIsSentOnSubmitAndNotOnNotNow() throws Exception {
        // A session is written before launch so the rating flow finds a user id in preferences.
        writeSession();
        giveLocation(LATITUDE, LONGITUDE);
        launch();
        // Category 1 holds a single vendor with no rating yet, so the rating text is empty and the
        // stars read 0.
        openCategory(1);
        tap(waitForRows(waitForScreen(VendorListFragment.class).getView(), R.id.rvVendors, 1), 0);
        View detail = waitForScreen(VendorDetailFragment.class).getView();
        assertEquals("", text(detail, R.id.txtAvgRating)); // no rating yet
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.ratingBarVendor)).getRating(), 0f);

        detail.findViewById(R.id.btnGiveRating).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBarVendor)).setRating(4);
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The success snackbar, the request log entry and the vendor's new totals together show
        // that the submission reached the stub.
        waitForSnackbar("Successfully Submit Rating.");
        assertTrue(BackendStub.requests.contains("https saveVendorRating"));
        // backendVendor asks the stub directly, so the totals reflect its stored state rather than
        // what the app shows: one review of 4 gives "1" and "4.0".
        JSONObject recorded = backendVendor("2");
        assertEquals("1", recorded.getString("total_reviews"));
        assertEquals("4.0", recorded.getString("avg_rating"));

        detail.findViewById(R.id.btnGiveRating).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBarVendor)).setRating(1);
        dialog.findViewById(R.id.btnNotNow).performClick();
        // A fixed sleep is used instead of waitUntil because the thing checked is an absence, with
        // no event to wait for.
        Thread.sleep(500); // time for a request that should not have been sent
        idle();
        assertFalse(dialog.isShowing());
        // Still one review, so Not Now sent nothing.
        assertEquals("1", backendVendor("2").getString("total_reviews"));
    }

    @Test
    public void menuShowsSessionOpensPagesAndContactAndLogsOut() throws Exception {
        writeSession();
        launch();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        navigation.setSelectedItemId(R.id.nav_menu);
        View menu = waitForScreen(MenuFragment.class).getView();
        assertEquals("Asha Verma", text(menu, R.id.txtName));
        assertEquals("5550100111", text(menu, R.id.txtMobile));

        // Buttons and headings pair by index. Each page is expected to begin with its heading in
        // an h1.
        int[] buttons = {R.id.btnNewRegistration, R.id.btnPaymentDetails, R.id.btnPrivacyPolicy, R.id.btnTermsCondition};
        String[] headings = {"New Registration", "Payment Details", "Privacy Policy", "Terms and Conditions"};
        for (int i = 0; i < buttons.length; i++) {
            waitForScreen(MenuFragment.class).getView().findViewById(buttons[i]).performClick();
            final WebView page = waitForScreen(WebPageFragment.class).getView().findViewById(R.id.wvPages);
            // The page content comes from the backend, so the WebView is polled until HTML has
            // been loaded.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(page).getLastLoadDataWithBaseURL() != null;
                }
            });
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h1>" + headings[i] + "</h1>"));
            // Back must return to the menu for the next button, so each page goes onto the back
            // stack.
            activity.onBackPressed();
        }
        assertTrue(BackendStub.requests.contains("https loadData"));

        waitForScreen(MenuFragment.class).getView().findViewById(R.id.btnContactUs).performClick();
        waitForScreen(ContactUsFragment.class);
        activity.onBackPressed();

        waitForScreen(MenuFragment.class).getView().findViewById(R.id.btnLogout).performClick();
        // After logout the stored userid reads null, because logout clears every preference key.
        assertNull(new SessionManager(activity).getUserDetails().get("userid"));
        Intent restart = nextStarted();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent must carry exactly these two flags, which logout sets so the old task
        // is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void contactUsDialsMailsAndChats() throws Exception {
        launch();
        // Opened directly through showFragment, on the back stack, rather than through the menu.
        activity.showFragment(ContactUsFragment.newInstance(), true, "nav_menu");
        View contact = waitForScreen(ContactUsFragment.class).getView();
        contact.findViewById(R.id.btnCall).performClick();
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100199")).toUri(0), nextStarted().toUri(0));

        contact.findViewById(R.id.btnEmail).performClick();
        // Email goes through a chooser, and the SENDTO intent inside it carries the mailto data.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@localdirectory.example", mail.getDataString());

        installWhatsApp();
        contact.findViewById(R.id.btnWhatsapp).performClick();
        assertWhatsAppChat("915550100199@s.whatsapp.net", nextStarted());
    }

    @Test
    public void locationIsCheckedBeforeSearchAndCategory() throws Exception {
        launch();
        final SearchView search = waitForScreen(HomeFragment.class).getView().findViewById(R.id.searchView);
        waitForRows(shown().getView(), R.id.rvCategory, 3);
        // Both actions need a location: submitting a search and tapping the first category.
        Runnable[] actions = {
                new Runnable() {
                    @Override
                    public void run() {
                        search.setQuery("coffee", true);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView categories = shown().getView().findViewById(R.id.rvCategory);
                        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
                    }
                }
        };
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Each action passes through three states in order: permission denied; permission granted
        // but both providers off; a provider on but no last fix.
        for (Runnable action : actions) {
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            action.run();
            // Only the fine permission is requested, with request code 1.
            assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Consumes the started permission screen, so later nextStarted calls see only the
            // intents that follow.
            nextStarted(); // the system's permission screen

            // Granting only the coarse permission is expected to pass the permission step, since
            // the settings dialog follows rather than a new request.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            // With both providers off, the app offers location settings, and the dialog's positive
            // button starts the settings screen.
            action.run();
            AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
            settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
            // Resetting the shadow dialogs keeps the next loop's getLatestAlertDialog from
            // returning this one.
            ShadowAlertDialog.reset();

            // The network provider is on but has no last fix, so LocationService keeps 0.0 and the
            // app shows a toast instead of going on.
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            action.run();
            assertEquals("Please try again Gps take some time to initialize", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            idle();
            // Home is still shown, so no search or category screen opened without a fix.
            assertEquals(HomeFragment.class, shown().getClass());
        }
    }

    private void openCategory(int position) throws Exception {
        tap(waitForRows(waitForScreen(HomeFragment.class).getView(), R.id.rvCategory, 3), position);
    }

    /**
     * The shared path to the cafe vendors: location, launch, first category, first subcategory,
     * then a wait for its two vendor rows.
     */
    private RecyclerView openCafes() throws Exception {
        giveLocation(LATITUDE, LONGITUDE);
        launch();
        openCategory(0);
        tap(waitForRows(waitForScreen(SubCategoryFragment.class).getView(), R.id.rvSubcategory, 2), 0);
        return waitForRows(waitForScreen(VendorListFragment.class).getView(), R.id.rvVendors, 2);
    }

    private static void tap(RecyclerView list, int position) {
        // Works only on rows that waitForRows has laid out; otherwise the holder is null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads every row by index, so all rows must be laid out, which the tall size in
        // waitForRows provides.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return texts;
    }

    private Intent nextStarted() {
        // Each call pops one intent from the application's queue of started activities, or returns
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering the package is what the app's installed check sees.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    private static void assertWhatsAppChat(String jid, Intent chat) {
        assertEquals("com.whatsapp/com.whatsapp.Conversation", chat.getComponent().flattenToString());
        assertEquals(jid, chat.getStringExtra("jid"));
    }

    /** The vendor of the category as the backend now lists it. */
    private static JSONObject backendVendor(String categoryId) throws Exception {
        // Posts the category id with a zero position as form data straight to the stub's vendor
        // endpoint and takes the first vendor of the reply. readAllBytes needs Java 9 or later.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.vendorhub.example/mobileapp/getVendors").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("c_id=" + categoryId + "&latitude=0&longitude=0").getBytes(StandardCharsets.UTF_8));
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONArray("vendors").getJSONObject(0);
    }
}
