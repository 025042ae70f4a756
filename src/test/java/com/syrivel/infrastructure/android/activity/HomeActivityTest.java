/*
 * Runs the home screen on an opened edition whose page table holds a home page and an agenda page.
 * The home helper builds each activity and keeps its controller so tearDown can pause them all.
 * The tests cover choosing a page from the PAGE_KEY extra, reloading after a sync event, finishing
 * on a container reset, the quit dialog with its exit, and relaunching from history.
 */
package com.syrivel.infrastructure.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnSyncFinishedEvent;
import com.syrivel.atouch.infrastructure.android.task.EditionLoaderActivity;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
        TestSupport.openEdition(context,
                "INSERT INTO page VALUES ('home', 'Welcome', 'Home page')",
                "INSERT INTO page VALUES ('agenda', 'Agenda', 'Your agenda')");
    }

    /**
     * Every controller built during a test, paused in tearDown in the order they were created.
     */
    private final List<ActivityController<HomeActivity>> started = new ArrayList<>();

    private HomeActivity home(Intent intent) {
        started.add(Robolectric.buildActivity(HomeActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    @After
    public void tearDown() {
        started.forEach(ActivityController::pause);
    }

    private static String shown(HomeActivity home) {
        return TestSupport.screenText(home.findViewById(android.R.id.content));
    }

    @Test
    public void showsTheMainPageOrANonEmptyPageKeyAndStoresItInTheHistory() {
        // An empty PAGE_KEY falls back to the main page, whose id is home. A non-empty key such as
        // agenda selects that page.
        assertEquals("Welcome\nHome page", shown(home(new Intent(context, HomeActivity.class).putExtra("PAGE_KEY", ""))));
        assertEquals("main_page_id", "home", PageFragmentActivity.getCurrentPageId());
        assertEquals("Agenda\nYour agenda", shown(home(new Intent(context, HomeActivity.class).putExtra("PAGE_KEY", "agenda"))));
    }

    @Test
    public void aSyncReloadsThePageAndAnEditionResetFinishesIt() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        // Changes the stored page behind the open screen; the test expects the posted sync event
        // to make the new content appear.
        SQLiteQueryFactory.getDatabase(context).execSQL("UPDATE page SET content = 'New home' WHERE id = 'home'");
        ApplicationBus.get().post(new OnSyncFinishedEvent());
        assertEquals("Welcome\nNew home", shown(home));
        assertFalse(home.isFinishing());
        // The screen is checked as still running first, so the finishing afterwards is due to the
        // container reset.
        ContainerCore.reset(context);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backThenOkRunsTheClosingTasksAndExits() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        SQLiteDatabase database = SQLiteQueryFactory.getDatabase(context);
        // Back opens a quit dialog whose message is formatted with the application name.
        home.onBackPressed();
        assertEquals(context.getString(R.string.quit_message, "Syrivel"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SecurityManager securityManager = System.getSecurityManager();
        String[] exit = new String[1];
        // Installed only around the dialog click. checkPermission is left empty so other
        // permission checks pass. checkExit records the status and throws, which stops the JVM
        // from exiting and lets the test see that exit was asked for with status 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = "exit " + status;
                throw new SecurityException(exit[0]);
            }
        });
        // The SecurityException from checkExit comes out of the click and is expected. The finally
        // block restores the previous manager even if something else is thrown.
        try {
            TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(securityManager);
        }
        assertEquals("exit 0", exit[0]);
        // The database handle was taken before the click, and the closing tasks must have closed
        // it.
        assertFalse("the edition's data is closed", database.isOpen());
        assertTrue(home.isFinishing());
        // Exiting also starts an activity whose first category is CATEGORY_HOME.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(home).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void relaunchedFromHistoryItRestartsTheApplicationLoad() {
        // With FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, the screen finishes right away. Once the main
        // looper has run its queued work, the edition loader is the next activity started.
        HomeActivity home = home(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertTrue(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditionLoaderActivity.class.getName(), started.getComponent().getClassName());
    }
}
