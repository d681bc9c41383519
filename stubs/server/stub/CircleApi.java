package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stub backend for the circle area's screens: circles (seed "circles"), their posts (seed "posts", rows
 * in the shape the app parses, likes in "zanUsers") and the comments of the posts (seed "comments").
 */
public class CircleApi {

	static void register(final StubServer s) {
		// topic/list {page?}: the circles, 10 a page (all without a page), under both key sets the app reads
		s.route("topic/list", req -> {
			JSONArray all = new JSONArray();
			for (JSONObject c : StubServer.rows(s.list("circles"))) {
				all.put(new JSONObject(c.toString()).put("memberCount", c.opt("pv")).put("picurl", c.opt("img"))
						.put("channelName", c.opt("name")).put("channelDesc", c.opt("desc")));
			}
			return StubServer.desOk(req.param("page") == null ? all : StubServer.page(all, req.intParam("page", 1), 10));
		});
		// content/list {page, pageSize, topicid}: the circle's posts, newest first
		s.route("content/list", req -> {
			JSONArray posts = new JSONArray();
			JSONArray all = s.list("posts");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject post = all.getJSONObject(i);
				if (post.get("topicid").toString().equals(req.param("topicid")))
					posts.put(shown(post, req.user));
			}
			return StubServer.desOk(new JSONObject().put("list",
					StubServer.page(posts, req.intParam("page", 1), req.intParam("pageSize", 20))));
		});
		// content/save {topicid, content} + pictures (multipart "file"): a new post of the logged-in user
		s.route("content/save", StubServer.loggedIn(req -> {
			if (s.find("circles", "id", req.param("topicid")) == null)
				return StubServer.fail(404, "圈子不存在");
			String content = req.param("content");
			if (content == null || content.trim().isEmpty())
				return StubServer.fail(500, "帖子内容不能为空");
			StringBuilder file = new StringBuilder();
			for (StubServer.Req.Part part : req.files)
				file.append(file.length() == 0 ? "" : "#").append(s.store(part));
			long id = s.newId();
			JSONObject post = new JSONObject().put("contentid", id).put("topicid", Long.parseLong(req.param("topicid")))
					.put("userid", req.user.getLong("usin_id")).put("username", req.user.opt("usin_name"))
					.put("userpic", req.user.opt("usin_pic")).put("content", content).put("datetime", StubServer.now())
					.put("commentcount", 0).put("zanCount", "0").put("zanUsers", new JSONArray());
			if (file.length() > 0)
				post.put("file", file.toString());
			s.list("posts").put(post);
			return StubServer.ok(new JSONObject().put("contentid", id));
		}));
		// content/addZan, content/deleteZan {contentid}: the logged-in user likes / stops liking the post
		s.route("content/addZan", StubServer.loggedIn(req -> zan(s, req, true)));
		s.route("content/deleteZan", StubServer.loggedIn(req -> zan(s, req, false)));
		// content/delete {contentid} or {postId, action:"del"}: by its author or an "sp" user; its comments go too
		s.route("content/delete", StubServer.loggedIn(req -> {
			String id = req.param("contentid") != null ? req.param("contentid") : req.param("postId");
			JSONObject post = s.find("posts", "contentid", id);
			if (post == null)
				return StubServer.fail(404, "帖子不存在");
			if (!post.get("userid").toString().equals(req.userId()) && !sp(req.user))
				return StubServer.fail(403, "没有删除权限");
			StubServer.remove(s.list("posts"), post);
			for (JSONObject comment : StubServer.rows(s.list("comments")))
				if (comment.get("contentId").toString().equals(id))
					StubServer.remove(s.list("comments"), comment);
			return StubServer.ok(null);
		}));
		// comment/list {page, contentId}: the post's comments, oldest first (floors), 20 a page
		s.route("comment/list", req -> {
			JSONArray comments = new JSONArray();
			for (JSONObject comment : StubServer.rows(s.list("comments"))) {
				if (comment.get("contentId").toString().equals(req.param("contentId"))) {
					JSONObject shown = new JSONObject(comment.toString());
					JSONObject ref = s.find("comments", "commentid", comment.optString("refrenceid"));
					if (ref != null)
						shown.put("refPostReply", ref);
					comments.put(shown);
				}
			}
			return StubServer.desOk(new JSONObject().put("list",
					StubServer.page(comments, req.intParam("page", 1), 20)));
		});
		// comment/save {contentId, commenttext, refrenceid} + one picture (multipart "file"): a new comment
		s.route("comment/save", StubServer.loggedIn(req -> {
			JSONObject post = s.find("posts", "contentid", req.param("contentId"));
			if (post == null)
				return StubServer.fail(404, "帖子不存在");
			String text = req.param("commenttext");
			if (text == null || text.trim().isEmpty())
				return StubServer.fail(500, "评论内容不能为空");
			long id = s.newId();
			JSONObject comment = new JSONObject().put("commentid", id).put("contentId", post.getLong("contentid"))
					.put("userid", req.user.getLong("usin_id")).put("username", req.user.opt("usin_name"))
					.put("userpic", req.user.opt("usin_pic")).put("commenttext", text).put("commenttime", StubServer.now())
					.put("refrenceid", req.param("refrenceid") == null ? "" : req.param("refrenceid"));
			if (!req.files.isEmpty())
				comment.put("pic", s.store(req.files.get(0)));
			s.list("comments").put(comment);
			post.put("commentcount", post.optLong("commentcount") + 1);
			return StubServer.ok(new JSONObject().put("commentId", id));
		}));
		// openApi/postreply/update {postId, action:"del"}: an "sp" user deletes a comment
		s.route("openApi/postreply/update", req -> {
			if (req.user == null || !sp(req.user))
				return StubServer.fail(403, "没有删除权限");
			if (!"del".equals(req.param("action")))
				return StubServer.fail(500, "不支持的操作");
			JSONObject comment = s.find("comments", "commentid", req.param("postId"));
			if (comment == null)
				return StubServer.fail(404, "回帖不存在");
			StubServer.remove(s.list("comments"), comment);
			JSONObject post = s.find("posts", "contentid", comment.get("contentId"));
			if (post != null)
				post.put("commentcount", Math.max(0, post.optLong("commentcount") - 1));
			return StubServer.ok(null);
		});
		// openApi/user/friend/add {userId, friendId}: the user accepts the friend's request; both become friends
		s.route("openApi/user/friend/add", req -> {
			String userId = req.param("userId"), friendId = req.param("friendId");
			if (s.find("users", "usin_id", userId) == null || s.find("users", "usin_id", friendId) == null)
				return StubServer.fail(500, "用户不存在");
			for (JSONObject row : StubServer.rows(s.list("friends")))
				if (row.get("userId").toString().equals(userId) && row.get("friendId").toString().equals(friendId))
					return StubServer.fail(500, "你们已经是好友了");
			for (JSONObject apply : StubServer.rows(s.list("friend_applies")))
				if (apply.get("userId").toString().equals(friendId) && apply.get("friendId").toString().equals(userId))
					StubServer.remove(s.list("friend_applies"), apply);
			s.list("friends").put(new JSONObject().put("userId", Long.parseLong(userId)).put("friendId", Long.parseLong(friendId)));
			s.list("friends").put(new JSONObject().put("userId", Long.parseLong(friendId)).put("friendId", Long.parseLong(userId)));
			return StubServer.ok(null);
		});
	}

	private static JSONObject zan(StubServer s, StubServer.Req req, boolean add) throws Exception {
		JSONObject post = s.find("posts", "contentid", req.param("contentid"));
		if (post == null)
			return StubServer.fail(404, "帖子不存在");
		JSONArray zanUsers = post.optJSONArray("zanUsers");
		if (zanUsers == null)
			post.put("zanUsers", zanUsers = new JSONArray());
		int at = indexOf(zanUsers, req.user.get("usin_id"));
		if (add == at >= 0)
			return StubServer.fail(500, add ? "你已经赞过了" : "你还没有赞过");
		if (add)
			zanUsers.put(req.user.get("usin_id"));
		else
			zanUsers.remove(at);
		post.put("zanCount", String.valueOf(zanUsers.length()));
		return StubServer.ok(null);
	}

	/** A post as the viewer gets it: isZan "1" when the viewer likes it. */
	private static JSONObject shown(JSONObject post, JSONObject viewer) throws Exception {
		JSONObject shown = new JSONObject(post.toString());
		JSONArray zanUsers = post.optJSONArray("zanUsers");
		shown.remove("zanUsers");
		shown.put("isZan", viewer != null && zanUsers != null && indexOf(zanUsers, viewer.get("usin_id")) >= 0 ? "1" : "0");
		return shown;
	}

	private static boolean sp(JSONObject user) {
		return "sp".equals(user.optString("usin_type"));
	}

	private static int indexOf(JSONArray array, Object value) throws Exception {
		for (int i = 0; i < array.length(); i++)
			if (array.get(i).toString().equals(value.toString()))
				return i;
		return -1;
	}

}
