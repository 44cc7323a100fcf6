package stub.server;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Stands in for the back end behind both feed APIs and Twitter's sign-in: users, channels,
 * activities, ads, posts with likes and comments, uploads and Twitter accounts, in memory, seeded anew by each start.
 */
public final class Store {
    public static final int PAGE = 5;
    public static final int KIND_CHANNEL = 1, KIND_ACTIVITY = 2, KIND_USER = 3, KIND_CELEB = 4;
    public static final int MEDIA_TEXT = 1, MEDIA_IMAGE = 2, MEDIA_YOUTUBE = 3, MEDIA_OFFICIAL = 4, MEDIA_VIDEO = 8;
    public static final String KNOWN_TOKEN = "known-token", KNOWN_SECRET = "known-secret";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User { public int id; public int socialType; public boolean celeb; public String socialId, userName, name,
            phone, email, sex, birth, location, token, secret, imageSmall, imageReal; }
    public static class Channel { public int id, tvId; public String name, description, imageUrl; }
    public static class Activity { public int id, tvId, categoryId, postType; public boolean onAir, alwaysOn;
        public String name, imageUrl, shortDescription, longDescription, postFormHint, postTitle, postDetail, linkUrl, wordingJoin; }
    public static class Ad { public int id, type; public String imageUrl, redirectTo, video; }
    public static class Post { public int id, tvId, kind, media, userId, channelId, activityId; public String text, titling = "",
            image, youtube, video, created; public final Set<Integer> likes = new LinkedHashSet<>(); public final List<Comment> comments = new ArrayList<>(); }
    public static class Comment { public int id, postId, userId; public String text, created; }
    public static class Upload { public int postId, size; public String field, fileName, contentType; }
    public static class TwitterAccount { public long id; public String screenName, name, token, secret, createdAt; }

    public final List<User> users = new ArrayList<>();
    public final List<Channel> channels = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Ad> ads = new ArrayList<>();
    /** Newest first. */
    public final List<Post> posts = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final List<TwitterAccount> twitterAccounts = new ArrayList<>();
    /** Request token to the callback URL it was asked with. */
    public final Map<String, String> requestTokens = new LinkedHashMap<>();
    /** Social tokens that login answers as bad (status 101), as an empty token is. */
    public final Set<String> badTokens = new LinkedHashSet<>();
    /** com.zalsalin API calls, by name, that came over plain http (not https), in order. */
    public final List<String> plainHttp = new ArrayList<>();
    /** com.zalsalin API names that answer with an error (error 1), as a refusing server does. */
    public final Set<String> refused = new LinkedHashSet<>();
    /** Answers carry no charset in their Content-Type. */
    public boolean omitCharset;
    /** The com.allavik action (e.g. getListPost) whose pages after the first answer an error. */
    public String pagesFail;
    private int nextId = 1000;

    Store() {
        user(1, 1, false, "1001", "known_user", "Known User", KNOWN_TOKEN, KNOWN_SECRET);
        user(2, 0, false, "2002", "rina", "Rina Putri", "rina-token", "0");
        user(3, 0, true, "3003", "celeb_star", "Celeb Star", "celeb-token", "0");
        twitterAccount(1001, "known_user", "Known User", KNOWN_TOKEN, KNOWN_SECRET);
        String[] names = {"News", "Sport", "Drama", "Music", "Kids", "Movie"};
        for (int i = 0; i < names.length; i++) channel(11 + i, 0, "RCTI " + names[i]);
        channel(21, 1, "Global News");
        channel(22, 1, "Global Sport");
        activity(1, 0, 101, 2, "Foto Kuis", "Kirim foto terbaikmu", "Ikuti", true, true);
        activity(2, 0, 102, 8, "Video Challenge", "Kirim video kreasimu", "Gabung", false, false);
        activity(3, 1, 103, 2, "Global Quiz", "Jawab kuis Global", "Ikuti", true, false);
        for (int i = 1; i <= 3; i++) {
            Ad a = new Ad(); a.id = i; a.type = i; a.imageUrl = "http://www.tvportal.example/img/ad" + i + ".png";
            a.redirectTo = "http://www.tvportal.example/promo/" + i; a.video = "http://www.channel-zero.example/video/preroll-" + i + ".mp4";
            ads.add(a);
        }
        LocalDateTime base = LocalDateTime.of(2024, 5, 1, 8, 0);
        for (int i = 1; i <= 12; i++) seedPost(i, 0, base.plusHours(i));
        for (int i = 13; i <= 15; i++) seedPost(i, 1, base.plusHours(i));
    }

    private void user(int id, int type, boolean celeb, String socialId, String userName, String name, String token, String secret) {
        User u = new User(); u.id = id; u.socialType = type; u.celeb = celeb; u.socialId = socialId; u.userName = userName;
        u.name = name; u.token = token; u.secret = secret; u.imageSmall = u.imageReal = "http://www.tvportal.example/img/user" + id + ".png";
        users.add(u);
    }

    private void channel(int id, int tv, String name) {
        Channel c = new Channel(); c.id = id; c.tvId = tv; c.name = name; c.description = "Semua tentang " + name;
        c.imageUrl = "http://www.tvportal.example/img/channel" + id + ".png";
        channels.add(c);
    }

    private void activity(int id, int tv, int category, int postType, String name, String text, String join, boolean onAir, boolean alwaysOn) {
        Activity a = new Activity(); a.id = id; a.tvId = tv; a.categoryId = category; a.postType = postType; a.name = name;
        a.imageUrl = "http://www.tvportal.example/img/activity" + id + ".png"; a.shortDescription = text;
        a.longDescription = text + ": ikuti " + name + " dan menangkan hadiahnya."; a.postFormHint = "Tulis cerita untuk " + name;
        a.postTitle = name; a.postDetail = "Syarat dan ketentuan " + name; a.linkUrl = "http://www.tvportal.example/activity/" + id;
        a.wordingJoin = join; a.onAir = onAir; a.alwaysOn = alwaysOn;
        activities.add(a);
    }

    private TwitterAccount twitterAccount(long id, String screenName, String name, String token, String secret) {
        TwitterAccount t = new TwitterAccount(); t.id = id; t.screenName = screenName; t.name = name; t.token = token; t.secret = secret;
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // createdAt is computed from the id, one minute per id step after a fixed instant, while
        // Twitter reports the time the account was actually created.
        t.createdAt = f.format(new java.util.Date(1577865600000L + id * 60000L));
        twitterAccounts.add(t);
        return t;
    }

    /** Seeded post i: kinds rotate channel, activity, user (the known user), celeb. */
    private void seedPost(int i, int tv, LocalDateTime at) {
        Post p = new Post(); p.id = i; p.tvId = tv; p.kind = (i - 1) % 4 + 1; p.created = DATE.format(at);
        switch (p.kind) {
            case KIND_CHANNEL: p.userId = p.channelId = channels.stream().filter(c -> c.tvId == tv).skip((i / 4) % 2).findFirst().get().id;
                p.media = MEDIA_OFFICIAL; p.text = "Berita terbaru nomor " + i; break;
            case KIND_ACTIVITY: Activity a = activities.stream().filter(x -> x.tvId == tv).skip(tv == 0 && i > 6 ? 1 : 0).findFirst().get();
                p.userId = 2; p.activityId = a.id; p.titling = a.postTitle; p.text = "Ikut " + a.name + " #" + i;
                if (a.postType == MEDIA_VIDEO) { p.media = MEDIA_YOUTUBE; p.youtube = String.format("seedVideo%02d", i); }
                else { p.media = MEDIA_IMAGE; p.image = "seed-" + i + ".jpg"; }
                break;
            case KIND_USER: p.userId = 1; p.text = "Halo semua & selamat pagi! 100% seru #" + i;
                if (i % 8 == 3) { p.media = MEDIA_YOUTUBE; p.youtube = String.format("seedVideo%02d", i); } else p.media = MEDIA_TEXT;
                break;
            default: p.userId = 3; p.media = MEDIA_TEXT; p.text = "Salam dari Celeb Star #" + i;
        }
        if (i % 2 == 0) p.likes.add(2);
        if (i % 3 == 0) p.likes.add(1);
        for (int c = 0; c < i % 3; c++) {
            Comment m = new Comment(); m.id = i * 10 + c; m.postId = i; m.userId = 2 + c % 2; m.text = "Komentar " + (c + 1) + " untuk #" + i;
            m.created = DATE.format(at.plusMinutes(10 + c)); p.comments.add(0, m);
        }
        posts.add(0, p);
    }

    public static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private <T> List<T> where(List<T> all, Predicate<T> p) { List<T> l = new ArrayList<>(); for (T t : all) if (p.test(t)) l.add(t); return l; }

    public List<Channel> channels(int tv) { return where(channels, c -> c.tvId == tv); }
    public List<Activity> activities(int tv) { return where(activities, a -> a.tvId == tv); }
    /** kind 0 = every post of the tv, 1–4 = by kind. */
    public List<Post> feed(int tv, int kind) { return where(posts, p -> p.tvId == tv && (kind == 0 || p.kind == kind)); }
    public List<Post> byChannel(int channelId) { return where(posts, p -> p.channelId == channelId); }
    public List<Post> byActivity(int activityId) { return where(posts, p -> p.activityId == activityId); }
    public Post post(int id) { for (Post p : posts) if (p.id == id) return p; return null; }
    public User user(int id) { for (User u : users) if (u.id == id) return u; return null; }
    public User byToken(String token) { for (User u : users) if (u.token != null && u.token.equals(token)) return u; return null; }
    public Activity activity(int id) { for (Activity a : activities) if (a.id == id) return a; return null; }
    public Activity byCategory(int category) { for (Activity a : activities) if (a.categoryId == category) return a; return null; }
    public Activity onAir(int tv) { for (Activity a : activities) if (a.tvId == tv && a.onAir) return a; return null; }
    public Activity alwaysOn(int tv) { for (Activity a : activities) if (a.tvId == tv && a.alwaysOn) return a; return null; }
    /** Login status: 109 known user, 103 unknown token, 101 bad token. */
    public int loginStatus(String token) { return token == null || token.isEmpty() || badTokens.contains(token) ? 101 : byToken(token) == null ? 103 : 109; }
    public Ad ad(int n) { return ads.isEmpty() ? null : ads.get(Math.abs(n) % ads.size()); }
    public TwitterAccount twitterAccount(long id) { for (TwitterAccount t : twitterAccounts) if (t.id == id) return t; return null; }
    public Activity activityOf(Post p) { return activity(p.activityId); }

    /** Name and picture of a post's or comment's author: a user, or the channel that posted. */
    public String[] author(int id) {
        User u = user(id);
        if (u != null) return new String[] {u.name != null && !u.name.isEmpty() ? u.name : u.userName, u.imageSmall};
        for (Channel c : channels) if (c.id == id) return new String[] {c.name, c.imageUrl};
        return new String[] {"", ""};
    }

    public boolean like(int postId, int userId, boolean like) {
        Post p = post(postId);
        if (p == null || user(userId) == null) return false;
        return like ? p.likes.add(userId) : p.likes.remove(userId);
    }

    /** Only the author may delete. */
    public boolean delete(int postId, int userId) {
        Post p = post(postId);
        return p != null && p.userId == userId && user(userId) != null && posts.remove(p);
    }

    public Comment addComment(int postId, int userId, String text) {
        Post p = post(postId);
        if (p == null || user(userId) == null || text == null || text.isEmpty()) return null;
        Comment c = new Comment(); c.id = nextId++; c.postId = postId; c.userId = userId; c.text = text; c.created = now();
        p.comments.add(0, c);
        return c;
    }

    public boolean deleteComment(int id) {
        for (Post p : posts) for (Comment c : p.comments) if (c.id == id) return p.comments.remove(c);
        return false;
    }

    /** A user's new post at the head of the feed; an upload, if any, is kept and named in the post. */
    public Post addPost(int tv, int userId, Activity a, String text, String titling, Upload up, boolean video) {
        User u = user(userId);
        if (u == null) return null;
        Post p = new Post(); p.id = nextId++; p.tvId = a != null ? a.tvId : tv; p.userId = userId; p.text = text == null ? "" : text;
        p.kind = a != null ? KIND_ACTIVITY : u.celeb ? KIND_CELEB : KIND_USER; p.activityId = a != null ? a.id : 0;
        p.titling = titling == null || titling.equals("0") ? "" : titling; p.created = now(); p.media = MEDIA_TEXT;
        if (up != null) {
            up.postId = p.id; uploads.add(up);
            String name = "upload-" + p.id + "-" + up.fileName;
            if (video) { p.media = MEDIA_VIDEO; p.video = name; } else { p.media = MEDIA_IMAGE; p.image = name; }
        }
        posts.add(0, p);
        return p;
    }

    /** Stores a new user; null when a user already holds the token. */
    public User register(Map<String, String> f, String token, String secret) {
        if (token == null || byToken(token) != null) return null;
        User u = new User(); u.id = nextId++; u.token = token; u.secret = secret == null ? "" : secret;
        try { u.socialType = Integer.parseInt(f.getOrDefault("socialMediaType", "0")); } catch (NumberFormatException e) { u.socialType = 0; }
        u.socialId = f.get("socialMediaId"); u.userName = f.get("userName"); u.name = f.get("name"); u.phone = f.get("noHandphone");
        u.email = f.get("email"); u.sex = f.get("sex"); u.birth = f.get("dateOfBirth"); u.location = f.get("location");
        u.imageSmall = f.get("profileImageUrlSmall"); u.imageReal = f.get("profileImageUrlReal");
        if (u.imageSmall == null || u.imageSmall.isEmpty()) u.imageSmall = u.imageReal;
        users.add(u);
        return u;
    }

    public String newRequestToken(String callback) {
        String t = "request-token-" + nextId++;
        requestTokens.put(t, callback == null ? "" : callback);
        return t;
    }

    /** A Twitter account that no app user holds yet (a verifier starting with "new" asks for one). */
    public TwitterAccount newTwitterAccount() {
        int n = nextId++;
        // Token and secret are built from a counter here, whereas Twitter issues unpredictable
        // ones.
        return twitterAccount(2000 + n, "new_user_" + n, "New User " + n, "tw-token-" + n, "tw-secret-" + n);
    }

    private static String now() { return DATE.format(LocalDateTime.now()); }
}
