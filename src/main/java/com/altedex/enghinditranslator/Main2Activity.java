package com.altedex.enghinditranslator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.altedex.enghinditranslator.ui.home.HomeFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

import terjemahan.bahasa.inggris.R;

public class Main2Activity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    private Button fromButton;
    private Button toButton;
    private ImageButton reverseButton;
    private HomeFragment homeFragment;

    private void swapLanguageButtons() {
        String fromButtonText = fromButton.getText().toString();
        String toButtonText = toButton.getText().toString();

        toButton.setText(fromButtonText);
        fromButton.setText(toButtonText);
        homeFragment.swapTexts();
    }

    private TextToSpeech indonesianTts;
    private TextToSpeech englishTts;

    public void speakText(String text, boolean topButton) {
        TextToSpeech tts = null;
        // The from button's label picks the engine: the top box is in the "from" language, the
        // bottom box in the other one, so topButton with "eng" and bottom with "ind" both mean
        // English text.
        if ( (topButton && fromButton.getText().toString().toLowerCase().startsWith("eng")) || (!topButton && fromButton.getText().toString().toLowerCase().startsWith("ind")) ) {
            tts = englishTts;
        } else if ( (topButton && fromButton.getText().toString().toLowerCase().startsWith("ind")) || (!topButton && fromButton.getText().toString().toLowerCase().startsWith("eng")) ) {
            tts = indonesianTts;
        } else {
            // A from label starting with neither "eng" nor "ind" matches no engine, so nothing is
            // spoken.
            return;
        }
        // QUEUE_FLUSH drops whatever is still being spoken, so a new tap interrupts the previous
        // utterance.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Recognition locale follows the from label: "ind..." gives "in_ID", anything else falls back
     * to "en_US".
     */
    public String getSpeechLocale() {
        if ( fromButton.getText().toString().toLowerCase().startsWith("ind")) {
            return "in_ID";
        } else {
            return "en_US";
        }
    }

    /**
     * Returns the target code, the opposite of the from label: "eng..." gives "id", anything else
     * gives "en".
     */
    public  String getLanguageCode() {
        if ( fromButton.getText().toString().toLowerCase().startsWith("eng")) {
            return "id";
        } else {
            return "en";
        }
    }

    public void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getSpeechLocale());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to record text");
        try {
            // Request code 100 must match the check in onActivityResult, or recognized text is
            // ignored.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    "Sorry your device not supported",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK and a non-null intent carry recognized text; cancelled
        // or foreign results return here.
        if (requestCode != 100 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first, top-ranked recognition result is used; an empty result list would throw
        // here.
        homeFragment.setInputText(result.get(0));
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The fragment is created and kept here so swapLanguageButtons and onActivityResult can
        // call it directly.
        homeFragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.nav_host_fragment, homeFragment);
        fragmentTransaction.commit();

        fromButton = findViewById(R.id.translation_btn_from);
        toButton = findViewById(R.id.translation_btn_to);
        reverseButton = findViewById(R.id.translation_img_btn_reverse);

        // setLanguage runs in the init callback because the engine cannot take a language before
        // it reports SUCCESS; until then speaking may use the default voice.
        indonesianTts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                indonesianTts.setLanguage(new Locale("in", "ID"));
            }
        });
        englishTts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                englishTts.setLanguage(new Locale("en"));
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        reverseButton.setAnimation(animation);
        // All three buttons do the same swap, so tapping either label or the arrow reverses the
        // direction.
        fromButton.setOnClickListener(v -> {
            v.startAnimation(animation);
            swapLanguageButtons();
        });
        toButton.setOnClickListener(v -> {
            v.startAnimation(animation);
            swapLanguageButtons();
        });
        reverseButton.setOnClickListener(v -> {
            v.startAnimation(animation);
            swapLanguageButtons();
        });

        // setup listener
        navigationView.setNavigationItemSelectedListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.nav_privacy: {
                    Uri uri = Uri.parse("https://privacy-policy.example/");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                case R.id.nav_rate: {
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (Exception exception) {

                    }
                    break;
                }
                default:
                    break;
            }

            // The drawer closes after any item, including unknown ones, and true marks the item as
            // handled.
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });

        // get firebase analytics
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both engines are stopped and shut down so they release their service connections when
        // the activity goes away.
        if (englishTts != null) {
            englishTts.stop();
            englishTts.shutdown();
        }
        if (indonesianTts != null) {
            indonesianTts.stop();
            indonesianTts.shutdown();
        }
    }
}
