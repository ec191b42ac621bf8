/*
 * Tests rules of the home data store and of how the app handles backend answers. The first test
 * works on HomeDataStore alone: it inserts categories and sliders that repeat an id or lack a
 * parent, then clears both tables. The second launches the app once, switches the backend to an
 * empty home answer with serve, launches again and checks that the stored rows survive. The third
 * test opens a page and a vendor that the data lacks, and checks the snackbar message that each
 * failed request produces.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;

import app.database.HomeDataStore;
import app.fragments.HomeFragment;
import app.fragments.VendorDetailFragment;
import app.fragments.WebPageFragment;
import app.model.Vendor;

import backend.BackendStub;

import com.starwebindia.mycityinbox.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that the jobs rest on, where a fault would hide.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void storeKeepsTheFirstRowOfARepeatedIdAndClears() throws Exception {
        // The store is built on the application context, with no activity launched, so only the
        // insert, get and clear calls are under test.
        HomeDataStore store = new HomeDataStore(RuntimeEnvironment.getApplication());
        // a repeated id keeps the first row; an element without parent is skipped and the rest still go in
        store.insertCategories(new JSONArray("[{\"c_id\":\"5\",\"category\":\"Banks\",\"image\":\"a.png\",\"parent\":\"0\"},"
                + "{\"c_id\":\"6\",\"category\":\"Gyms\",\"image\":\"c.png\"},"
                + "{\"c_id\":\"5\",\"category\":\"Bakeries\",\"image\":\"b.png\",\"parent\":\"0\"},"
                + "{\"c_id\":\"7\",\"category\":\"Parks\",\"image\":\"d.png\",\"parent\":\"0\"}]"));
        // Of the four elements, only ids 5 (Banks) and 7 (Parks) remain, kept in insertion order.
        assertEquals(2, store.getCategories().size());
        assertEquals("Banks", store.getCategories().get(0).getName());
        assertEquals("Parks", store.getCategories().get(1).getName());
        store.insertSliders(new JSONArray("[{\"id\":\"1\",\"image\":\"x.jpg\",\"category\":\"5\"},"
                + "{\"id\":\"1\",\"image\":\"y.jpg\",\"category\":\"5\"}]"));
        // Both sliders share id 1, so the first one wins: the image is x.jpg and only one row
        // exists.
        assertEquals("x.jpg", store.getSliders().get(0).getImage());
        assertEquals(1, store.getSliders().size());

        store.clearCategories();
        store.clearSliders();
        assertEquals(0, store.getCategories().size());
        assertEquals(0, store.getSliders().size());
    }

    @Test
    public void emptyHomeAnswerKeepsTheStoredSlidesAndCategories() throws Exception {
        launch();
        // The first launch must have stored three categories before the answer changes; the last
        // asserts compare against this count.
        waitForRows(waitForScreen(HomeFragment.class).getView(), R.id.rvCategory, 3);
        // From here on, the home action returns an empty slider array, and its categories list
        // holds no element whose parent is "0".
        serve("{\"sliders\": [], \"categories\": [], \"vendors\": [], \"pages\": {}}");

        launch();
        waitForScreen(HomeFragment.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the progress dialog closes when the answer has been handled
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // A fresh store reads what is persisted: the three categories and two sliders from the
        // first launch, so an empty answer must not wipe them.
        HomeDataStore store = new HomeDataStore(activity);
        assertEquals(3, store.getCategories().size());
        assertEquals(2, store.getSliders().size());
    }

    @Test
    public void failedAnswersAreShownToTheUser() throws Exception {
        writeSession();
        launch();
        // For a page name that the data has no entry for, loadData answers status 404, which the
        // app shows as the message below.
        activity.showFragment(WebPageFragment.newInstance("unknownPage"), true, "nav_menu");
        waitForSnackbar("Server error 404. Please try again!");

        // For id 999, saveVendorRating finds no vendor and answers "0", which should produce the
        // error message below.
        Vendor unknown = new Vendor("999", "Owner", "Gone Shop", "1 Road", "Area", "City", "State", "100001",
                "5550100000", "5550100000", "", "shop.jpg", "0", "0", "<p>Closed.</p>", "1.00", "26.8", "80.9");
        activity.showFragment(VendorDetailFragment.newInstance(unknown, "nav_home"), true, "nav_home");
        waitForScreen(VendorDetailFragment.class).getView().findViewById(R.id.btnGiveRating).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBarVendor)).setRating(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        waitForSnackbar("Some error found. Please try again!");
    }

    /** Restarts the backend stand-in on the given data. */
    private static void serve(String data) throws Exception {
        // BackendStub.start reads its data only from a file path, so the string is written to a
        // temporary file first.
        File file = File.createTempFile("backend", ".json");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        BackendStub.stop();
        System.setProperty("backend.data", file.getPath());
        try {
            BackendStub.start();
        } finally {
            // The property is cleared once start has read it, so a later start falls back to
            // stubs/backend.json.
            System.clearProperty("backend.data");
        }
    }
}
