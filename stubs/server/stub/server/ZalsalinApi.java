/*
 * Routes each named call to a Store operation and wraps the result as ok (error 0) or error (error
 * 1, empty arr_data). Any call named in s.refused always fails, and a call over plain HTTP is
 * added to s.plainHttp before that check.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.server.AllavikApi.encode;
import static stub.server.StubServer.map;

/**
 * Stands in for com.zalsalin's API, http(s)://&lt;host&gt;/mobileapi/api/&lt;name&gt;: form or multipart POST
 * parameters in, {"error": int (0 = ok), "error_message": …, "arr_data": {…}} out.
 */
final class ZalsalinApi {
    private ZalsalinApi() {}

    static Map<String, Object> handle(Store s, String name, StubServer.Req r) {
        int user = r.num("userId", 0), page = r.num("page", 0), tv = r.num("tvId", 0);
        Store.Post p = s.post(r.num("postId", 0));
        if (!r.secure) s.plainHttp.add(name);
        if (s.refused.contains(name)) return error("refused");
        switch (name) {
            case "get_list_channel": {
                List<Object> l = new ArrayList<>();
                for (Store.Channel c : Store.page(s.channels(tv), page)) l.add(map("userId", c.id, "name", c.name, "imageUrl", c.imageUrl));
                return ok(map("listChannel", l, "ads", ad(s.ad(page))));
            }
            case "get_list_activity": {
                List<Object> l = new ArrayList<>();
                for (Store.Activity a : Store.page(s.activities(tv), page)) l.add(AllavikApi.activity(a));
                return ok(map("listActivity", l, "ads", ad(s.ad(page))));
            }
            case "get_all_feed":
            case "get_feed": {
                int type = name.equals("get_all_feed") ? 0 : r.num("feedType", 0);
                List<Store.Post> all = type == 5 ? s.byChannel(r.num("channelId", 0))
                        : type == 6 ? byCategory(s, r.num("categoryId", 0)) : s.feed(tv, type);
                Store.Activity on = s.onAir(tv);
                return ok(map("listPost", posts(s, Store.page(all, page), user), "ads", ad(s.ad(page)),
                        "onAirActivity", on == null ? Collections.emptyList() : Collections.singletonList(AllavikApi.activity(on))));
            }
            case "get_detail_feed":
                // the detail screen reads arr_data.ads.ads
                return p == null ? error("post not found") : ok(map("post", posts(s, Collections.singletonList(p), user), "ads", map("ads", ad(s.ad(p.id)))));
            case "get_list_comment": {
                if (p == null) return error("post not found");
                List<Object> l = new ArrayList<>();
                for (Store.Comment c : Store.page(p.comments, page)) {
                    String[] by = s.author(c.userId);
                    l.add(map("id", c.id, "name", by[0], "createdAt", c.created, "profilePicture", by[1], "text", c.text));
                }
                return ok(map("listComment", l));
            }
            case "add_comment": {
                Store.Comment c = s.addComment(r.num("postId", 0), user, r.get("text"));
                return c == null ? error("comment not saved") : ok(map("commentId", c.id, "countComment", p.comments.size()));
            }
            case "like_post":
            case "unlike_post":
                return s.like(r.num("postId", 0), user, name.equals("like_post")) ? ok(map("countLike", p.likes.size())) : error("not changed");
            case "delete_content":
                return s.delete(r.num("postId", 0), user) ? ok(map()) : error("only the author can delete this post");
            case "add_content": {
                Store.Upload media = r.files.get("media");
                Store.Activity a = r.get("isActivity").equals("1") ? s.byCategory(r.num("categoryId", 0)) : null;
                Store.Post n = s.addPost(tv, user, a, r.get("text"), r.get("titling"), media, r.num("type", 1) == Store.MEDIA_VIDEO);
                return n == null ? error("unknown user") : ok(map("post", posts(s, Collections.singletonList(n), user)));
            }
            case "get_ads":
                return ok(map("ads", ad(s.ad(tv))));
            case "get_always_on_activity": {
                Store.Activity a = s.alwaysOn(tv);
                return ok(map("activity", a == null ? Collections.emptyList() : Collections.singletonList(AllavikApi.activity(a))));
            }
            case "get_preroll": {
                Store.Ad a = s.ad(tv);
                return ok(map("videos", map("prerollVideo", a == null ? null : a.video,
                        "mainVideo", "http://www.channel-zero.example/video/" + encode(r.get("youtubeVideoId")) + ".mp4")));
            }
            case "login": {
                String token = r.get("accessToken");
                int status = s.loginStatus(token);
                return ok(map("status", status, "user", status == 109 ? user(s, s.byToken(token)) : null));
            }
            case "register": {
                Store.User u = s.register(r.params, r.params.get("accessToken"), r.params.get("accessTokenSecret"));
                return u == null ? error("already registered") : ok(map("user", user(s, u)));
            }
            default:
                return error("unknown api " + name);
        }
    }

    static Map<String, Object> ok(Map<String, Object> data) { return map("error", 0, "error_message", "", "arr_data", data); }

    static Map<String, Object> error(String message) { return map("error", 1, "error_message", message, "arr_data", map()); }

    private static Map<String, Object> ad(Store.Ad a) {
        return a == null ? null : map("id", a.id, "type", a.type, "contentImage", a.imageUrl, "contentFile", a.redirectTo);
    }

    private static List<Store.Post> byCategory(Store s, int category) {
        Store.Activity a = s.byCategory(category);
        return a == null ? new ArrayList<>() : s.byActivity(a.id);
    }

    private static Map<String, Object> user(Store s, Store.User u) {
        return map("userName", s.author(u.id)[0], "userImageUrl", u.imageSmall, "userId", String.valueOf(u.id));
    }

    private static List<Object> posts(Store s, List<Store.Post> ps, int user) {
        List<Object> l = new ArrayList<>();
        for (Store.Post p : ps) {
            String[] by = s.author(p.userId);
            Store.Activity a = s.activityOf(p);
            String file = p.youtube != null ? "http://www.youtube.com/watch?v=" + p.youtube
                    : p.video != null ? "http://www.youtube.com/watch?v=upload" + p.id : "";
            l.add(map("id", p.id, "countComment", p.comments.size(), "countLike", p.likes.size(), "type", p.media, "titling", p.titling,
                    "name", by[0], "text", encode(p.text), "createdAt", p.created, "contentImage", encode(p.image == null ? "" : p.image),
                    "contentFile", encode(file), "profilePicture", by[1], "categoryId", a == null ? 0 : a.categoryId, "userType", p.kind,
                    "userId", p.userId, "isTitlingOn", p.titling.isEmpty() ? "0" : "1", "isLikeClicked", p.likes.contains(user) ? "1" : "0",
                    "isOwner", p.userId == user ? "1" : "0"));
        }
        return l;
    }
}
