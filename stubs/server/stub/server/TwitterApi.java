/*
 * Answers twitter4j's sign-in and user lookup from a shared Store without checking OAuth
 * signatures, which Twitter verifies on every call.
 */
package stub.server;

import java.util.Map;

import static stub.server.AllavikApi.encode;
import static stub.server.StubServer.map;

/**
 * Stands in for Twitter's sign-in on api.twitter.com as twitter4j 4.0.7 calls it: /oauth/request_token,
 * /oauth/authenticate (a small page), /oauth/access_token and /1.1/users/show.json. A verifier that starts with
 * "new" gives a new Twitter account that no app user holds; any other gives the known user's (token known-token).
 */
final class TwitterApi {
    private TwitterApi() {}

    static StubServer.Reply handle(Store s, String path, StubServer.Req r) {
        switch (path) {
            case "/oauth/request_token": {
                String token = s.newRequestToken(param(r, "oauth_callback"));
                return form("oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
            }
            case "/oauth/authenticate":
            case "/oauth/authorize": {
                String token = r.get("oauth_token"), callback = s.requestTokens.get(token);
                if (callback == null) return new StubServer.Reply(401, "text/html", "<html><body>Unknown request token</body></html>");
                // The page has no sign-in form and always sends back verifier "known", where
                // Twitter asks the user to log in and issues its own verifier.
                String back = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + encode(token) + "&oauth_verifier=known";
                return new StubServer.Reply(200, "text/html", "<html><body><p>Sign in to the app with Twitter</p><a href=\"" + back + "\">Authorize app</a></body></html>");
            }
            case "/oauth/access_token": {
                if (!s.requestTokens.containsKey(param(r, "oauth_token"))) return new StubServer.Reply(401, "text/plain", "Invalid request token.");
                // Only the verifier's prefix matters here, and the request token stays valid after
                // use, unlike Twitter, which checks the verifier and lets a request token be
                // exchanged only once.
                Store.TwitterAccount a = param(r, "oauth_verifier").startsWith("new") ? s.newTwitterAccount() : s.twitterAccount(1001);
                return form("oauth_token=" + a.token + "&oauth_token_secret=" + a.secret + "&user_id=" + a.id + "&screen_name=" + a.screenName);
            }
            case "/1.1/users/show.json": {
                Store.TwitterAccount a = null;
                try { a = s.twitterAccount(Long.parseLong(r.get("user_id"))); } catch (NumberFormatException e) { /* by screen name below */ }
                for (Store.TwitterAccount t : s.twitterAccounts) if (a == null && t.screenName.equals(r.get("screen_name"))) a = t;
                if (a == null) return new StubServer.Reply(404, "application/json", StubServer.json(map("errors",
                        java.util.Collections.singletonList(map("code", 50, "message", "User not found.")))));
                String image = "//api.twitter.com/profile_images/" + a.id + "/photo_normal.png";
                Map<String, Object> u = map("id", a.id, "id_str", String.valueOf(a.id), "name", a.name, "screen_name", a.screenName,
                        "location", "", "description", "", "protected", false, "verified", false, "followers_count", 0, "friends_count", 0,
                        "listed_count", 0, "favourites_count", 0, "statuses_count", 0, "created_at", a.createdAt,
                        "profile_image_url", "http:" + image, "profile_image_url_https", "https:" + image, "default_profile_image", false, "lang", "en");
                return StubServer.Reply.json(u);
            }
            default:
                return new StubServer.Reply(404, "application/json", StubServer.json(map("errors",
                        java.util.Collections.singletonList(map("code", 34, "message", "Sorry, that page does not exist.")))));
        }
    }

    /** An OAuth parameter from the form body or query, else from the Authorization header. */
    private static String param(StubServer.Req r, String k) {
        String v = r.get(k);
        return v.isEmpty() ? r.oauth.getOrDefault(k, "") : v;
    }

    private static StubServer.Reply form(String body) { return new StubServer.Reply(200, "application/x-www-form-urlencoded", body); }
}
