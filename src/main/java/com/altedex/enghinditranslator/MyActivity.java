package com.altedex.enghinditranslator;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.URLEncoder;
import java.util.Locale;

import terjemahan.bahasa.inggris.R;

public class MyActivity extends AppCompatActivity implements TextToSpeech.OnInitListener
{
    Button hindiButton,englishButton;
    ImageButton speakButton,clearButton;
    EditText inputText;
    ProgressBar progressBar;
    TextView outputText;

    private TextToSpeech tts;

    private AdView adView;


    private void translate(String targetLanguage) {

        AsyncHttpClient client = new AsyncHttpClient();
        // The host name is split over two literals; the full URL is the gtx endpoint with source
        // language auto-detected.
        String url = "https://translate.google" +
                "apis.com/translate_a/single?client=gtx&dt=t&ie=UTF-8&oe=UTF-8&" +
                "&sl=auto&tl={tl}&q={from}";
        // The translate.host system property, when set, points the request at another server
        // (the stand-in in stubs/); unset, the address stays as written above.
        url = url.replaceFirst("^https://[^/]+", System.getProperty("translate.host", "$0"));
        String from = inputText.getText().toString();
        try {
            // If encoding fails the raw text is sent, so spaces or '&' in it would corrupt the
            // query.
            from = URLEncoder.encode(from, "utf-8");
        } catch (Exception e) {

        }
        // {from} is replaced before {tl}, so user text containing "{tl}" is already
        // percent-encoded and cannot be re-substituted.
        url = url.replace("{from}", from);
        url = url.replace("{tl}", targetLanguage);

        client.get(url, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The response's first element holds one array per sentence; its first string
                    // is that sentence's translation, so they are joined in order, e.g.
                    // [[["Halo, teman","Hello, friend",...]]] gives "Halo, teman". A malformed
                    // response leaves the old output.
                    String message = "";
                    try {
                        JSONArray sentences = new JSONArray(responseString).getJSONArray(0);
                        for (int i = 0; i < sentences.length(); i++) {
                            message += sentences.getJSONArray(i).getString(0);
                        }
                        outputText.setText(message);
                    } catch (JSONException e) {

                    }
                    Log.d("responseString",responseString+" "+message);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures only hide the spinner; the previous output text stays.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
    }

    private void hideKeyboard(){
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the catch absorbs the resulting
            // exception.
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    0);
        }
        catch(Exception e){

        }
    }

    private void speakOut() {
        String text = outputText.getText().toString();
        // An empty output speaks a fixed English phrase instead of saying nothing.
        if(text.length()==0){
            tts.speak("no translated text here", TextToSpeech.QUEUE_FLUSH, null);
        }
        else{
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my);

        // banner ads
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        speakButton = findViewById(R.id.btnSpeak);
        clearButton = findViewById(R.id.imageButtonClear);
        inputText = findViewById(R.id.editText);
        outputText = findViewById(R.id.textView);
        hindiButton = findViewById(R.id.button);
        englishButton = findViewById(R.id.btnClear);
        progressBar = findViewById(R.id.progress);

        // The activity is the init listener; onInit enables speakButton only after US English
        // loads.
        tts = new TextToSpeech(getApplicationContext(), this  );

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
            }
        });

        hindiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                translate("hi");
            }
        });
        englishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                translate("en");
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakOut();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy so it releases its resources while the
        // activity is still valid.
        if (adView != null) {
            adView.destroy();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }



    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);

            // Missing data or an unsupported language leaves speakButton in its layout state.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getApplicationContext(), "Language not supported",
                        Toast.LENGTH_LONG).show();
                Log.e("TTS", "Language is not supported");
            } else {
                speakButton.setEnabled(true);
            }

        } else {
            Toast.makeText(this, "TTS Initilization Failed",
                    Toast.LENGTH_LONG).show();
            Log.e("TTS", "Initilization Failed");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
