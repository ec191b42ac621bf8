package app;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.fragments.HomeFragment;
import app.model.Category;

import com.starwebindia.mycityinbox.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The README's start command: launches the app against the backend stand-in and prints what the
 * home screen shows. Its name keeps it out of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        HomeFragment home = waitForScreen(HomeFragment.class);
        final RecyclerView categories = home.getView().findViewById(R.id.rvCategory);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A failed answer leaves the adapter unset. Waiting for a snackbar as well lets
                // the wait end on failure too.
                return categories.getAdapter() != null || snackbar() != null;
            }
        });
        ViewPager slider = home.getView().findViewById(R.id.vpSlider);
        // The slider has no adapter when no home answer was handled, so it counts as zero slides.
        System.out.println("Home screen: " + (slider.getAdapter() == null ? 0 : slider.getAdapter().getCount()) + " slides");
        if (snackbar() != null) {
            System.out.println("Message: " + snackbar());
        }
        if (categories.getAdapter() != null) {
            for (Category category : ((CategoryAdapter) categories.getAdapter()).items) {
                System.out.println("  " + category.getName());
            }
        }
    }
}
