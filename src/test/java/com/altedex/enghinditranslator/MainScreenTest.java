/*
 * Robolectric tests that drive Main2Activity by typing into its views and clicking them, then
 * check texts, visibility, toasts, started intents and the text-to-speech shadows. Each test gets
 * a new activity, built to resumed by start, with translate.host pointing at the loopback
 * translation server. Translation answers arrive off the main thread, so the tests wait for them
 * with await, which both sleeps in real time and idles the paused main looper so that the posted
 * result reaches the views.
 */
package com.altedex.enghinditranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.altedex.enghinditranslator.ui.home.HomeFragment;
import com.google.android.material.navigation.NavigationView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import terjemahan.bahasa.inggris.R;
import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept beside the activity so that a test can drive later lifecycle steps, as the speak test
     * does with destroy.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    @Before
    public void start() throws Exception {
        // The property is process-wide, and one test points it at another server, so it is set
        // again before every setup. TranslateServer.start gives the same address on each call
        // after the first.
        System.setProperty("translate.host", TranslateServer.start());
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
    }

    /** Idles the paused main looper until done holds, for two seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // There are at most 40 rounds of 50 ms, about two seconds. The real sleep gives the
        // background request time to finish, and idleFor then runs what it posted to the main
        // looper. With a supplier that never holds, as in await(() -> false), the full two seconds
        // pass; the tests use this to show that something did not change.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The cast also covers the EditText input and the Buttons, since both extend TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no focus change and no key events.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener on the spot, so its effect can be checked on the
     * next line.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsWithToolbarLanguagesAndHomeFragment() {
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                instanceof HomeFragment);
        // The screen starts from English to Indonesian.
        assertTrue(text(R.id.translation_btn_from).startsWith("Eng"));
        assertTrue(text(R.id.translation_btn_to).startsWith("Ind"));
    }

    @Test
    public void eachLanguageButtonSwapsLabelsAndTexts() {
        // All three controls must swap the direction. Labels are read again on each pass, so every
        // swap is checked against the state the one before it left.
        for (int id : new int[] {R.id.translation_btn_from, R.id.translation_btn_to,
                R.id.translation_img_btn_reverse}) {
            String from = text(R.id.translation_btn_from);
            String to = text(R.id.translation_btn_to);
            type(R.id.etInput, "in");
            type(R.id.tvOutput, "out");
            tap(id);
            assertEquals(to, text(R.id.translation_btn_from));
            assertEquals(from, text(R.id.translation_btn_to));
            assertEquals("out", text(R.id.etInput));
            assertEquals("in", text(R.id.tvOutput));
            // A non-null animation shows that the tapped control started one when clicked.
            assertNotNull(activity.findViewById(id).getAnimation());
        }
    }

    @Test
    public void translatesEachSentenceAndTheOtherWayAfterASwap() throws Exception {
        // The server splits this into two sentences and maps it word by word, keeping capitals, so
        // "Good morning." gives "Bagus pagi.".
        type(R.id.etInput, "Good morning. I love you.");
        tap(R.id.btnTrans);
        await(() -> text(R.id.tvOutput).length() > 0);
        assertEquals("Bagus pagi. Saya cinta kamu.", text(R.id.tvOutput));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

        // After the reverse, the input holds the Indonesian output and the direction is Indonesian
        // to English. The output is emptied so that await can see the new result arrive.
        tap(R.id.translation_img_btn_reverse);
        type(R.id.tvOutput, "");
        tap(R.id.btnTrans);
        await(() -> text(R.id.tvOutput).length() > 0);
        assertEquals("Good morning. I love you.", text(R.id.tvOutput));

        // For empty input, the old output is still there after the full wait, so no translation
        // replaced it.
        type(R.id.etInput, "");
        tap(R.id.btnTrans);
        await(() -> false);
        assertEquals("Good morning. I love you.", text(R.id.tvOutput));

        // An error status with a JSON body hides the spinner too.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 503 with the two-byte body "{}"; the length given to sendResponseHeaders matches
        // those two bytes.
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        busy.start();
        System.setProperty("translate.host", "http://127.0.0.1:" + busy.getAddress().getPort());
        type(R.id.etInput, "hello");
        tap(R.id.btnTrans);
        await(() -> false);
        // Stopped only after the wait, so that the request has been answered first.
        busy.stop(0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void speakButtonsUseTheEngineOfTheirLanguage() {
        // Reads the private fields englishTts and indonesianTts of the activity by reflection.
        ShadowTextToSpeech english = shadowOf((TextToSpeech) ReflectionHelpers.getField(activity, "englishTts"));
        ShadowTextToSpeech indonesian = shadowOf((TextToSpeech) ReflectionHelpers.getField(activity, "indonesianTts"));
        tap(R.id.speakTop);
        tap(R.id.speakBottom);
        // With both texts empty, neither engine speaks.
        assertNull(english.getLastSpokenText());
        assertNull(indonesian.getLastSpokenText());

        type(R.id.etInput, "hello");
        type(R.id.tvOutput, "halo");
        // Trace: speakTop sends "hello" to the English engine and speakBottom sends "halo" to the
        // Indonesian one. After the reverse, the input holds "halo" under the Indonesian label, so
        // speakTop sends it to the Indonesian engine again. That gives one English entry and two
        // Indonesian ones.
        tap(R.id.speakTop);
        tap(R.id.speakBottom);
        tap(R.id.translation_img_btn_reverse);
        tap(R.id.speakTop);
        assertEquals(Arrays.asList("hello"), english.getSpokenTextList());
        assertEquals(Arrays.asList("halo", "halo"), indonesian.getSpokenTextList());

        // Destroying the activity must stop and shut down both engines.
        controller.destroy();
        assertTrue(english.isShutdown() && english.isStopped());
        assertTrue(indonesian.isShutdown() && indonesian.isStopped());
    }

    @Test
    public void microphoneAsksInTheLabelLocaleAndFillsTheInput() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the started intent. Here that is the speech recognizer, and the app answers
        // with this toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(R.id.btnMicrophone);
        assertEquals("Sorry your device not supported", ShadowToast.getTextOfLatestToast());

        // With the check off, the start is only recorded, so the test can inspect it.
        shadowOf(activity.getApplication()).checkActivities(false);
        tap(R.id.translation_img_btn_reverse);
        tap(R.id.btnMicrophone);
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        Intent request = started.intent;
        // After the reverse, the top label is Indonesian, so the request asks for in_ID under
        // request code 100.
        assertEquals(100, started.requestCode);
        assertEquals("in_ID", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // receiveResult delivers the result to onActivityResult. Only the first of the two
        // candidates, "halo", ends up in the input.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("halo", "hallo"))));
        assertEquals("halo", text(R.id.etInput));
    }

    @Test
    public void copyPasteShareAndClear() {
        // With the output empty, copy shows no toast and share starts nothing.
        tap(R.id.btnCopy);
        tap(R.id.btnShare);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(R.id.tvOutput, "halo");
        tap(R.id.btnCopy);
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals("halo", activity.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
        tap(R.id.btnPaste);
        assertEquals("halo", text(R.id.etInput));
        // Paste adds to the text already in the input: "halo" then "halohalo".
        tap(R.id.btnPaste);
        assertEquals("halohalo", text(R.id.etInput));

        // The shared text rides inside the chooser as its EXTRA_INTENT.
        tap(R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("halo", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.btnClear);
        assertEquals("", text(R.id.etInput));
    }

    @Test
    public void drawerItemsOpenTheirPagesAndBackClosesTheDrawer() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The second address is built from the package name, so it follows whatever package the
        // test build uses.
        String[] pages = {"https://privacy-policy.example/",
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()};
        int[] items = {R.id.nav_privacy, R.id.nav_rate};
        // The drawer slides shut over frames that draw it; computeScroll plays one frame.
        BooleanSupplier closed = () -> {
            // computeScroll plays one frame of the slide, so each await round both moves the
            // drawer and checks it.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        };
        for (int i = 0; i < items.length; i++) {
            // Opens the drawer at once, without the animation, so each pass starts from an open
            // drawer.
            drawer.openDrawer(Gravity.START, false);
            // Runs the item's navigation listener as a tap on it would.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
            await(closed);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }

        drawer.openDrawer(Gravity.START, false);
        // The first back only closes the open drawer and leaves the activity running; the second
        // one finishes it.
        activity.onBackPressed();
        await(closed);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
