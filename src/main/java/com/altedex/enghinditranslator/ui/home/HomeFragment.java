package com.altedex.enghinditranslator.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altedex.enghinditranslator.Main2Activity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import terjemahan.bahasa.inggris.R;

public class HomeFragment extends Fragment {


    FloatingActionButton microphoneButton,speakTopButton,speakBottomButton, translateButton, copyButton, clearButton, pasteButton, shareButton;
    EditText inputText;
    TextView outputText;
    AdView adView;
    ProgressBar progressBar;

    Main2Activity activity;

    private void translate(String targetLanguage) {
        String from = inputText.getText().toString();
        try {
            from = URLEncoder.encode(inputText.getText().toString(), "utf-8");
        } catch (Exception e) {

        }

        // Source is fixed to the opposite of the target rather than auto-detected, since only
        // English and Indonesian are paired.
        String from_language = "en";

        if (targetLanguage.equals("en")) {
            from_language = "id";
        } else {
            from_language = "en";
        }

        // {word} is replaced first, so the encoded input cannot contain the {sl} or {tl} markers
        // that follow.
        String url = "https://translate.google" +
                "apis.com/translate_a/single?client=gtx&dt=t&ie=UTF-8&oe=UTF-8&" +
                "&sl={sl}&tl={tl}&q={word}";
        // The translate.host system property, when set, points the request at another server
        // (the stand-in in stubs/); unset, the address stays as written above.
        url = url.replaceFirst("^https://[^/]+", System.getProperty("translate.host", "$0"));
        url = url.replace("{word}", from);
        url = url.replace("{tl}", targetLanguage);
        url = url.replace("{sl}", from_language);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.w("kai", "sending " + url);

        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.w("kai", "success got json array" + response);

                try {
                    // The response's first element holds one array per sentence; its first string
                    // is that sentence's translation, so they are joined in order, e.g. [["Halo.
                    // ","Hello. "],["Apa kabar","How are you"]] gives "Halo. Apa kabar".
                    int numberOfSentences = response.getJSONArray(0).length();
                    String message = "";
                    for (int i = 0; i < numberOfSentences; i++) {
                        message += response.getJSONArray(0).getJSONArray(i).getString(0);
                    }
                    // A malformed array throws into the empty catch, leaving the old output but
                    // still hiding the spinner below.
                    outputText.setText(message);
                } catch (Exception e) {

                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // An object-shaped response is only logged; the output and spinner are left unchanged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.w("kai", "success json object" + response);

            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container,false);

        microphoneButton = root.findViewById(R.id.btnMicrophone);
        speakBottomButton = root.findViewById(R.id.speakBottom);
        speakTopButton = root.findViewById(R.id.speakTop);
        progressBar = root.findViewById(R.id.progressBar1);
        inputText = root.findViewById(R.id.etInput);
        outputText= root.findViewById(R.id.tvOutput);
        translateButton = root.findViewById(R.id.btnTrans);
        clearButton = root.findViewById(R.id.btnClear);
        copyButton = root.findViewById(R.id.btnCopy);
        pasteButton = root.findViewById(R.id.btnPaste);
        shareButton = root.findViewById(R.id.btnShare);
        adView = root.findViewById(R.id.adViewN1);

        // The host activity must be Main2Activity; any other host fails this cast.
        activity = (Main2Activity) getActivity();

        // setup button listener
        microphoneButton.setOnClickListener(v->{
            try {
                activity.startVoiceInput();
            } catch (Exception e){

            }
        });
        copyButton.setOnClickListener(v->{
            try {
                if (outputText.getText().length() > 0) {
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", outputText.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied to clipboard",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        });
        clearButton.setOnClickListener(v->{
            inputText.setText("");
        });

        shareButton.setOnClickListener(v->{
            try {
                if (outputText.getText().length() > 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, outputText.getText().toString());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share translation");
                    activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            } catch (Exception e) {

            }
        });

        pasteButton.setOnClickListener(v->{
            try {
                // Pasting appends the clip's text to the input; a non-text item throws into the
                // empty catch.
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    String pasteData = inputText.getText().toString();
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String clipText = item.getText().toString();
                    pasteData += clipText;
                    inputText.setText(pasteData);
                }
            } catch (Exception e) {

            }
        });

        speakBottomButton.setOnClickListener(v->{
            try {
                // Speaking needs non-empty text; engine errors are shown as a short toast.
                if (outputText.getText().length() > 0) {
                    String text = outputText.getText().toString();
                    activity.speakText(text, false);
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        speakTopButton.setOnClickListener(v->{
            try {
                if (inputText.getText().length() > 0) {
                    String text = inputText.getText().toString();
                    activity.speakText(text, true);
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        translateButton.setOnClickListener(v -> {
            try {
                if (inputText.getText().length() > 0) {
                    // The target code comes from the activity's current from label, so a swap
                    // before tapping reverses the direction.
                    translate(activity.getLanguageCode());
                    hideKeyboard();
                }
            } catch (Exception e) {

            }
        });

        // banner ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return root;
    }

    public void setInputText(String text) {
        inputText.setText(text);
    }

    /**
     * Swapping the texts keeps them matched to the swapped language labels in Main2Activity.
     */
    public void swapTexts() {
        String inputTextValue = inputText.getText().toString();
        String outputTextValue = outputText.getText().toString();

        inputText.setText(outputTextValue);
        outputText.setText(inputTextValue);
    }
}
