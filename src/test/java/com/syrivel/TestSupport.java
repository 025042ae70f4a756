/*
 * Shared helpers for the Robolectric tests. A test first resets the program's static state. It
 * then either writes edition JSON and zip packages into a folder and serves that folder through
 * ContainerServiceStandIn, with container.baseUrl pointing at it, or opens an edition straight
 * from SQL statements. Screens are then driven by polling with the main looper and reading their
 * text.
 */
package com.syrivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.container.ContainerEdition;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;
import com.syrivel.stubs.ContainerServiceStandIn;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

/**
 * What the tests share: the host's set-up, the container service stand-in and edition data.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric gives each test new files; the program's caches of the previous ones are dropped.
     * Retrofit takes its Android platform, as on a device, so that calls answer on the main thread.
     */
    public static void resetProgram() throws Exception {
        // The cached provider is a private static field, reached by reflection; it is closed if
        // set, then cleared.
        Field provider = EditionTrackingProvider.class.getDeclaredField("editionTrackingProvider");
        provider.setAccessible(true);
        if (provider.get(null) != null) {
            ((EditionTrackingProvider) provider.get(null)).close();
        }
        provider.set(null, null);
        SQLiteQueryFactory.close();
        // Retrofit picks its Android platform when java.vm.name is "Dalvik", and only while
        // retrofit2.Platform initialises. Loading the class here with initialize true does that
        // under the faked name, and finally restores the property even if loading fails. Once the
        // class is initialised, later calls do not pick again.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    public static ContainerServiceStandIn startService(Path folder) throws IOException {
        ContainerServiceStandIn service = new ContainerServiceStandIn(folder);
        // A JVM-wide property that stays set after the service is closed.
        System.setProperty("container.baseUrl", service.getBaseUrl());
        return service;
    }

    /**
     * An edition of the stand-in, from March 10 to 12, 2026 in Lyon, with the packages on branch master.
     */
    public static void writeEdition(Path folder, String code, boolean expired, String... packageUrls) throws IOException {
        // The JSON is built by concatenation, so the code must need no JSON escaping. Each package
        // URL becomes one full package of byteSize 1: with "a.zip" and "b.zip", the join yields
        // two package objects.
        Files.writeString(folder.resolve(code + ".json"), "{\"code\": \"" + code + "\", \"title\": \"Title " + code
                + "\", \"subTitle\": \"Sub " + code + "\", \"type\": \"show\", \"description\": \"About " + code
                + "\", \"images\": [\"http://127.0.0.1:1/" + code + ".png\"], \"startDate\": \"2026-03-10\", \"endDate\": \"2026-03-12\","
                + " \"venueCity\": \"Lyon\", \"venueCountry\": \"France\", \"expired\": " + expired + ", \"branches\": [{\"id\": 1,"
                + " \"type\": \"release\", \"githubBranch\": \"master\", \"packages\": [{\"type\": \"full\", \"url\": \""
                + String.join("\", \"byteSize\": 1}, {\"type\": \"full\", \"url\": \"", packageUrls) + "\", \"byteSize\": 1}]}]}");
    }

    public static Edition manifestEdition(Context context) throws IOException {
        // Calls the manifest synchronously and takes its first edition, so the service must be
        // running.
        return ContainerAPI.getManifestAPICall(context).execute().body().getEditions().get(0);
    }

    public static void writePackage(Path file, Map<String, byte[]> files) throws IOException {
        Files.createDirectories(file.getParent());
        // Entries go in the map's iteration order, and closing the stream writes the zip's
        // directory.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
    }

    /**
     * Show data made by the given SQL statements, as an edition's package carries it.
     */
    public static byte[] showData(Path folder, String... statements) throws IOException {
        // nanoTime in the name gives each call a fresh file.
        File file = folder.resolve("showdata-" + System.nanoTime() + ".sqlite").toFile();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            database.execSQL(statement);
        }
        database.close();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Makes an edition without packages the current one, its data filled by the given SQL statements.
     */
    public static void openEdition(Context context, String... statements) {
        // The callback returns Unit.INSTANCE, which a Kotlin Unit-returning function expects when
        // called from Java.
        ContainerCore.initEdition(context, new ContainerEdition("spring", "master"), () -> Unit.INSTANCE);
        for (String statement : statements) {
            // Statements run in order on the database SQLiteQueryFactory gives once the edition is
            // set.
            SQLiteQueryFactory.getDatabase(context).execSQL(statement);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times. Each round sleeps 10 ms so other threads can work, then
        // advances the main looper 10 ms so posted tasks run, about 10 s in all.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more, so one still false after the last round fails the
        // test.
        assertTrue(condition.getAsBoolean());
    }

    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // An invisible or gone view adds no text, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(screenText(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        // Runs of newlines collapse and the ends are trimmed, so empty children leave no blank
        // lines: a layout holding "Welcome" and "Home of spring" gives "Welcome\nHome of spring".
        return text.toString().replaceAll("\n+", "\n").trim();
    }

    /**
     * Taps a button of the alert dialog shown last; its listener runs on the main looper.
     */
    public static AlertDialog clickDialogButton(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static String cardTitle(RecyclerView list, int position) {
        // Measuring and laying out at 2000 by 1000 pixels makes the RecyclerView bind view
        // holders; before a layout, findViewHolderForAdapterPosition returns null. Only positions
        // laid out within that height can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 1000);
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edition_item_title);
        return title.getText().toString();
    }
}
