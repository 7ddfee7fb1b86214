// Stand-in for the public translation endpoint (/translate_a/single), which these machines can't
// reach: a loopback HTTP server that translates word by word through the word list words.tsv and
// answers in the JSON shape that HomeFragment.translate and MyActivity.translate parse. The start
// and the tests point the app at it through the translate.host system property.
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {

    private static final Pattern SENTENCE = Pattern.compile("[^.!?]+[.!?]*\\s*|[.!?]+\\s*");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}]+");

    private static String address;

    /** Starts the server once on a free loopback port and returns its address, e.g. http://127.0.0.1:41234. */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/translate_a/single", new TranslateServer(readWords())::handle);
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return address;
    }

    private static List<String[]> readWords() throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                TranslateServer.class.getResourceAsStream("/words.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private final List<String> languages;
    private final List<String[]> words;

    private TranslateServer(List<String[]> rows) {
        languages = Arrays.asList(rows.get(0));
        words = rows.subList(1, rows.size());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String text = query.get("q");
        String sl = query.get("sl");
        int to = languages.indexOf(query.get("tl"));
        // Detection here only counts words found in words.tsv. Text with no listed word is taken
        // for the first column's language, whereas the real service detects from the text itself.
        int from = "auto".equals(sl) ? detect(text) : languages.indexOf(sl);
        int status = 400;
        byte[] body = "bad request".getBytes(StandardCharsets.UTF_8);
        if (text != null && from >= 0 && to >= 0) {
            JSONArray sentences = new JSONArray();
            Matcher matcher = SENTENCE.matcher(text);
            while (matcher.find()) {
                String sentence = matcher.group();
                sentences.put(new JSONArray().put(translate(sentence, from, to)).put(sentence)
                        .put(JSONObject.NULL).put(JSONObject.NULL).put(1));
            }
            status = 200;
            body = new JSONArray().put(sentences).put(JSONObject.NULL).put(languages.get(from))
                    .toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The source language is the column that knows most of the text's words; a tie goes to the first. */
    private int detect(String text) {
        if (text == null) {
            return -1;
        }
        int best = 0;
        int[] known = new int[languages.size()];
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            for (int column = 0; column < known.length; column++) {
                if (find(matcher.group(), column) != null) {
                    known[column]++;
                }
            }
        }
        for (int column = 1; column < known.length; column++) {
            if (known[column] > known[best]) {
                best = column;
            }
        }
        return best;
    }

    private String[] find(String word, int column) {
        for (String[] row : words) {
            if (row[column].equalsIgnoreCase(word)) {
                return row;
            }
        }
        return null;
    }

    /** Replaces each known word, keeping a capital first letter; unknown words and the rest stay. */
    private String translate(String sentence, int from, int to) {
        StringBuffer out = new StringBuffer();
        Matcher matcher = WORD.matcher(sentence);
        while (matcher.find()) {
            String word = matcher.group();
            String[] row = find(word, from);
            String translated = row == null ? word : row[to];
            if (row != null && Character.isUpperCase(word.charAt(0))) {
                translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
