/*
 * Starts a fresh BackendStub around each Robolectric test and gives helpers that launch the app,
 * wait on the main looper and read its screens. waiting works by polling: waitUntil sleeps in
 * short steps and runs the queued main-looper tasks between checks, so responses delivered to the
 * main thread get handled. The waitFor helpers build on it to find the fragment in the container,
 * a list's rows or a snackbar's text. writeSession and giveLocation prepare preferences and
 * location before launch.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.facebook.soloader.SoLoader;
import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in around each test and drives the app as its launcher and its user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BaseActivity activity;

    @Before
    public void startBackend() throws Exception {
        // Robolectric gives no native library folder, which Fresco's SoLoader looks in.
        SoLoader.setInTestMode();
        BackendStub.start();
    }

    @After
    public void stopBackend() {
        BackendStub.stop();
    }

    protected BaseActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start, resume and visible. The first
        // fragment may still need the looper to run before it shows, which waitForScreen allows
        // for.
        activity = Robolectric.buildActivity(BaseActivity.class, launcher).setup().get();
        return activity;
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 400 tries of 25 ms make the ten seconds. The condition is checked before each sleep, so
        // one that already holds returns at once.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        // A last check after the loop catches a condition that came true during the final idle.
        assertTrue("timed out", condition.call());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view check matters because a fragment can be in the container before its
                // view has been created.
                return type.isInstance(shown()) && shown().getView() != null;
            }
        });
        return type.cast(shown());
    }

    /** Waits until the list has the given number of rows and lays them out. */
    protected static RecyclerView waitForRows(final View root, final int listId, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = root.findViewById(listId);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        RecyclerView list = root.findViewById(listId);
        // The list is measured and laid out by hand at 1080 by 4000 px so that its view holders
        // exist. findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected String snackbar() {
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        // null means no snackbar is on screen, which polling callers read as "not yet".
        return message == null ? null : message.getText().toString();
    }

    protected void waitForSnackbar(final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(snackbar());
            }
        });
    }

    /** The session that a sign-in outside this program would leave. */
    protected static void writeSession() {
        // commit writes synchronously, so the session is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("name", "Asha Verma").putString("mobile", "5550100111").putString("userid", "7").commit();
    }

    /** Grants the location permission, turns the GPS on and gives it a fix. */
    protected static void giveLocation(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // This is the fix that LocationService.isLocationAvailable reads right after it registers
        // for updates, so a position exists without any update arriving.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
