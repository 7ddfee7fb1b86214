/*
 * Robolectric tests for MyActivity, a screen with one text-to-speech engine and translation to and
 * from Hindi through the loopback server. Each setup builds the activity to resumed and takes the
 * shadow of the last engine created. The tests then call that engine's init listener by hand with
 * chosen statuses, to check when the speak button is enabled and which toast shows.
 */
package com.altedex.enghinditranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import terjemahan.bahasa.inggris.R;
import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {

    private MyActivity activity;
    private ShadowTextToSpeech tts;

    @Before
    public void start() throws Exception {
        System.setProperty("translate.host", TranslateServer.start());
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // This assumes the activity's engine is the latest one created during setup.
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The generic findViewById infers TextView from the return type, so no cast is needed.
     */
    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startsWithSpeakDisabledUntilTheEngineHasUsEnglish() {
        assertFalse(view(R.id.btnSpeak).isEnabled());
        // SUCCESS with no language registered as available gives the not-supported toast and
        // leaves speak disabled.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Language not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.btnSpeak).isEnabled());

        tts.getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("TTS Initilization Failed", ShadowToast.getTextOfLatestToast());

        // Makes the shadow report US English as available, so the next SUCCESS enables speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(view(R.id.btnSpeak).isEnabled());

        // The PopupMenu serves only to supply an empty Menu for the activity to inflate into.
        Menu menu = new PopupMenu(activity, view(R.id.btnSpeak)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void translatesToHindiAndToEnglish() throws Exception {
        text(R.id.editText).setText("hello friend");
        view(R.id.button).performClick();
        MainScreenTest.await(() -> text(R.id.textView).length() > 0);
        assertEquals("नमस्ते दोस्त", text(R.id.textView).getText().toString());

        // Comma and capital survive the word-by-word mapping, so "Halo, teman" gives "Hello,
        // friend". Here the view btnClear is what starts this second translation.
        text(R.id.editText).setText("Halo, teman");
        // Emptied so that await can see the new result arrive.
        text(R.id.textView).setText("");
        view(R.id.btnClear).performClick();
        MainScreenTest.await(() -> text(R.id.textView).length() > 0);
        assertEquals("Hello, friend", text(R.id.textView).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.progress).getVisibility());
    }

    @Test
    public void clearsTheInputAndSpeaksTheOutputOrTheFixedPhrase() {
        text(R.id.editText).setText("hello");
        view(R.id.imageButtonClear).performClick();
        assertEquals("", text(R.id.editText).getText().toString());

        // Enabled by hand, since the engine never reported English as available in this test.
        view(R.id.btnSpeak).setEnabled(true);
        // With the output empty, speak says the fixed phrase; once the output has text, it speaks
        // that text.
        view(R.id.btnSpeak).performClick();
        text(R.id.textView).setText("नमस्ते");
        view(R.id.btnSpeak).performClick();
        assertEquals(Arrays.asList("no translated text here", "नमस्ते"), tts.getSpokenTextList());
    }
}
