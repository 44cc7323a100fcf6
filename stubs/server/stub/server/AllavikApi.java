/*
 * Answers each request from an in-memory Store by switching on its action parameter, after reading
 * userId, page, tvId and postId up front. Results are wrapped as a success map holding data or an
 * error map holding a message. The posts, comment, activity, ad and userData helpers build the
 * response shapes. A request with a page above zero whose action equals the store's pagesFail
 * value gets an error before any dispatch.
 */
package stub.server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.StubServer.map;

/**
 * Stands in for com.allavik's API, http(s)://api.example/mobile_api/mobile.php?action=…: GET query or
 * POST form/multipart parameters in, {"status": "success"|"error", "data": …, "error_messages": …} out.
 */
final class AllavikApi {
    private AllavikApi() {}

    static Map<String, Object> handle(Store s, StubServer.Req r) {
        int user = r.num("userId", -1), page = r.num("page", 0), tv = r.num("tvId", 0);
        Store.Post p = s.post(r.num("postId", 0));
        if (page > 0 && r.get("action").equals(s.pagesFail)) return error("page " + page + " failed");
        switch (r.get("action")) {
            case "getListChannel": {
                List<Object> l = new ArrayList<>();
                for (Store.Channel c : Store.page(s.channels(tv), page)) l.add(map("id", c.id, "name", c.name, "description", c.description, "imageUrl", c.imageUrl));
                return ok(map("listChannel", l, "ads", ad(s.ad(page))));
            }
            case "getListActivity": {
                List<Object> l = new ArrayList<>();
                for (Store.Activity a : Store.page(s.activities(tv), page)) l.add(activity(a));
                return ok(map("listActivity", l, "ads", ad(s.ad(page))));
            }
            case "getListPost": {
                Store.Activity on = s.onAir(tv);
                return ok(map("listPost", posts(s, Store.page(s.feed(tv, r.num("postType", 0)), page), user), "ads", ad(s.ad(page)),
                        "onAirActivity", on == null ? null : map("id", String.valueOf(on.id), "activityName", on.name, "text", on.shortDescription,
                                "redirectTo", on.linkUrl, "thumb", on.imageUrl, "isEvent", "1", "wordingJoin", on.wordingJoin)));
            }
            case "getListChannelById":
                return ok(map("listChannel", posts(s, Store.page(s.byChannel(r.num("channelId", 0)), page), user), "ads", ad(s.ad(page))));
            case "getListActivityById":
                return ok(map("listActivity", posts(s, Store.page(s.byActivity(r.num("activityId", 0)), page), user), "ads", ad(s.ad(page))));
            case "getDetailPost":
                return p == null ? error("post not found") : ok(map("listPost", posts(s, Collections.singletonList(p), user), "ads", ad(s.ad(p.id))));
            case "getListComment": {
                if (p == null) return error("post not found");
                List<Object> l = new ArrayList<>();
                for (Store.Comment c : Store.page(p.comments, page)) l.add(comment(s, c));
                return ok(l);
            }
            case "userAddComment": {
                Store.Comment c = s.addComment(r.num("postId", 0), user, r.get("userComment"));
                return c == null ? error("comment not saved") : ok(Collections.singletonList(comment(s, c)));
            }
            case "userDeleteComment":
                return s.deleteComment(r.num("id", 0)) ? ok(null) : error("comment not found");
            case "userLikePost":
            case "userUnlikePost":
                return s.like(r.num("postId", 0), user, r.get("action").equals("userLikePost")) ? ok(map("countLike", p.likes.size())) : error("not changed");
            case "userDeletePost":
                return s.delete(r.num("postId", 0), user) ? ok(null) : error("only the author can delete this post");
            case "userAddPost": {
                Store.Upload video = r.files.get("userPostMediaVideo"), image = r.files.get("userPostMediaImage");
                Store.Activity a = s.activity(r.num("activityId", 0));
                Store.Post n = s.addPost(tv, user, a, r.get("userPostTextContent"), a == null ? null : a.postTitle, video != null ? video : image, video != null);
                return n == null ? error("unknown user") : ok(map("listPost", posts(s, Collections.singletonList(n), user)));
            }
            case "userLogin": {
                String token = r.get("socialMediaAccessToken");
                int status = s.loginStatus(token);
                return ok(map("loginStatus", map("status", status), "userData", status == 109 ? userData(s, s.byToken(token)) : null));
            }
            case "userRegister": {
                Store.User u = s.register(r.params, r.params.get("oAuthToken"), r.params.get("oAuthTokenSecret"));
                return u == null ? error("already registered") : ok(map("userData", userData(s, u)));
            }
            default:
                return error("unknown action " + r.get("action"));
        }
    }

    static Map<String, Object> ok(Object data) { return map("status", "success", "data", data); }

    static Map<String, Object> error(String message) { return map("status", "error", "error_messages", message); }

    static Map<String, Object> ad(Store.Ad a) { return a == null ? null : map("id", a.id, "imageUrl", a.imageUrl, "redirectTo", a.redirectTo); }

    /** The activity shape both APIs read (categoryId and postType as numeric text). */
    static Map<String, Object> activity(Store.Activity a) {
        return map("id", a.id, "name", a.name, "imageUrl", a.imageUrl, "shortDescription", a.shortDescription, "longDescription", a.longDescription,
                "categoryId", String.valueOf(a.categoryId), "postFormHint", a.postFormHint, "postTitle", a.postTitle, "postDetail", a.postDetail,
                "postType", String.valueOf(a.postType), "linkUrl", a.linkUrl, "wordingJoin", a.wordingJoin);
    }

    private static List<Object> posts(Store s, List<Store.Post> ps, int user) {
        List<Object> l = new ArrayList<>();
        for (Store.Post p : ps) {
            String[] by = s.author(p.userId);
            boolean video = p.youtube != null || p.video != null;
            String media = p.youtube != null ? p.youtube : p.video != null ? p.video : p.image != null ? (p.image.startsWith("http") ? "" : "cdn3.mediaportal.example/photo/") + p.image : null;
            l.add(map("id", p.id, "userName", by[0], "userId", String.valueOf(p.userId), "imageUrl", encode(by[1]), "createdDate", p.created,
                    "textContent", encode(p.text), "mediaContent", media, "isHasVideo", video ? "1" : "0", "countComment", p.comments.size(),
                    "countLike", p.likes.size(), "type", p.kind, "isLikeClicked", p.likes.contains(user) ? "1" : "0"));
        }
        return l;
    }

    private static Map<String, Object> comment(Store s, Store.Comment c) {
        String[] by = s.author(c.userId);
        return map("id", c.id, "userName", by[0], "createdDate", c.created, "imageUrl", by[1], "comment", c.text);
    }

    private static Map<String, Object> userData(Store s, Store.User u) {
        return map("userName", s.author(u.id)[0], "userImageUrl", u.imageSmall, "userId", u.id);
    }

    static String encode(String s) { return s == null ? null : URLEncoder.encode(s, UTF_8); }
}
