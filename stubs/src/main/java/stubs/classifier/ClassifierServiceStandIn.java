/* Stand-in for the host's classifier service (an outside HTTP server, named by the setting askzia.reports.internal.domain) that the conversation's skill classifier (SpacyClassifier) and dependency parser (SpacyDependencyParser) call at GET /predict?model=...&sentence=...&dictionary=...: the dictionary holds one feature per word of the sentence ("None", or DICT_<type>_START / _END / _START_END when the word belongs to a data-model entry). Models conv and conv_action answer {"type": "ZIA"} when a word of the sentence is a data-model word (a measure, dimension or value), a chart word, a date it asks data for (with a number, first, or after in/for/since/only/remove/exclude/drop/without/skip/get rid of/replace/change/switch/swap and the like) or a date function after "by", else {"type": "CHITCHAT"}; model extract_actions answers {"output": {"action": first word, "criterias": [{"key": type, "value": [words]}]}} from the data-model entries. A request without the signature of com.adventnet.iam.security.SecurityUtil.sign() (parameter iscsignature) gets 400. Run: java stubs.classifier.ClassifierServiceStandIn <port>. */
package stubs.classifier;

import com.adventnet.iam.security.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifierServiceStandIn {

    /** A measure, dimension or value of the data model; and a chart word ("as a chart" sets the report type of the question). */
    private static final Set<String> DATA_TYPES = Set.of("measure", "dimension", "criteria", "reporttype");
    private static final Set<String> DATE_ASKS = Set.of("in", "for", "since", "from", "during", "about", "only", "remove", "exclude", "except", "drop", "without", "skip", "out", "of", "replace", "change", "switch", "swap");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the service on localhost (port 0: a free port, see getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/predict", ClassifierServiceStandIn::predict);
        server.start();
        return server;
    }

    private static void predict(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = parameter.split("=", 2);
            parameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        if (!SecurityUtil.sign().equals(parameters.get("iscsignature"))) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String[] words = parameters.getOrDefault("sentence", "").trim().split("\\s+");
        String[] features = parameters.getOrDefault("dictionary", "").trim().split("\\s+");
        JSONObject answer;
        if ("extract_actions".equals(parameters.get("model"))) {
            JSONArray criterias = new JSONArray();
            JSONObject criteria = null;
            for (int i = 0; i < features.length && i < words.length; i++) {
                if (features[i].startsWith("DICT_") && features[i].contains("_START")) {
                    criteria = new JSONObject().put("key", features[i].substring(5, features[i].lastIndexOf("_START"))).put("value", new JSONArray());
                    criterias.put(criteria);
                }
                if (criteria != null && features[i].startsWith("DICT_")) {
                    criteria.getJSONArray("value").put(words[i]);
                }
                if (!features[i].startsWith("DICT_") || features[i].endsWith("_END")) {
                    criteria = null;
                }
            }
            answer = new JSONObject().put("output", new JSONObject().put("action", words[0]).put("criterias", criterias));
        } else {
            // A word of DATA_TYPES, a date the sentence asks data for (one with a number, one that
            // opens the sentence, or one after (or starting with) a word of DATE_ASKS, also past a
            // "the" before last/past/previous/current/next: "for the previous month", or after a removal
            // word: "remove the monday", "take out the monday"), or a date
            // function after "by" ("and by month"). The program's other constants (function, date
            // function elsewhere, negation, sort) count for nothing alone ("have a good week",
            // "not today thanks").
            boolean dataModelWord = false;
            for (int i = 0; i < features.length && i < words.length; i++) {
                String type = features[i].replaceFirst("^DICT_(.*?)_(START|CONTINUE|END).*$", "$1");
                int ask = i > 1 && words[i - 1].equals("the") && (words[i].matches("last|past|previous|current|next") || words[i - 2].matches("remove|exclude|except|drop|without|skip|out")) ? i - 2 : i - 1;
                boolean date = type.equals("datecriteria") && (words[i].matches(".*\\d.*") || features[i].contains("_START")
                        && (i == 0 || DATE_ASKS.contains(words[ask]) || DATE_ASKS.contains(words[i])));
                boolean byDateFunction = type.equals("datefunction") && i > 0 && words[i - 1].equals("by");
                dataModelWord |= DATA_TYPES.contains(type) || date || byDateFunction;
            }
            answer = new JSONObject().put("type", dataModelWord ? "ZIA" : "CHITCHAT");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
