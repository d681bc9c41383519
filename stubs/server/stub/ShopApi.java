package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Paths of the stub backend for the home area's screens: banners, product classes, products (lists, detail, likes,
 * edit, delete), follows, cart lines, materials and the two open-API lists.
 * State (seed keys): "ads" {ad_id, typeId, ad_picUrl, ad_title, ad_url, class_id, class_name}; "products" (the
 * fields parseJson2ItemInfo reads, the author user_id (and usin_id, read by the cart and order lines), the style
 * productid and its colour colorid, up_state 0 only me/1 off shelf/2 everybody, type 1 新品/2 推荐/3 活动, new designs
 * count as 新品); "zans" {productid, usin_id}; "midItems"; "baoyouItems". Shared: the product classes (款式) are
 * DiyApi's "diyStyles", whose sizes and the product's colour are what a product is sold in; "materials" (DiyApi's;
 * mate_typeid is the type the lists ask for, usin_id the optional author); "follows" {userId, focusUserId} (UserApi's);
 * "carts" (OrderApi's cart/list).
 */
public class ShopApi {

	/** Secret of the signed open API (the app's Item99baoyouActivity signs with it). */
	static final String OPEN_API_SECRET = "YOUR_SERVER_SECRET";

	static void register(StubServer s) {
		s.route("ad/getAdList", req -> {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : StubServer.rows(s.list("ads")))
				if (ad.get("typeId").toString().equals(req.param("typeId")))
					ads.put(ad);
			return StubServer.desOk(ads);
		});
		s.route("productclass/getAllProductClass", req -> {
			JSONArray classes = new JSONArray();
			for (JSONObject style : StubServer.rows(s.list("diyStyles")))
				classes.put(new JSONObject().put("id", style.get("prin_id")).put("className", style.getString("prin_name"))
						.put("picUrl", style.getString("prin_picUrl")));
			return StubServer.desOk(classes);
		});

		s.route("diyproduct/getProductInfo", req -> {
			JSONArray found = new JSONArray();
			for (JSONObject p : StubServer.rows(s.list("products")))
				if (p.getInt("up_state") == 2 && same(p, "productid", req.param("classId"))
						&& (req.param("type") == null || req.param("type").equals(String.valueOf(p.optInt("type", 1)))))
					found.put(item(s, p, req));
			return StubServer.desOk(pageOf(req, found, 20));
		});
		s.route("diyproduct/getOtherProducts", req -> {
			JSONArray found = new JSONArray();
			for (JSONObject p : StubServer.rows(s.list("products")))
				if (p.getInt("up_state") == 2 && p.get("user_id").toString().equals(req.param("itemUserId")))
					found.put(item(s, p, req));
			return StubServer.desOk(pageOf(req, found, 20));
		});
		s.route("diyproduct/getDiyProductByMateId", req -> {
			JSONArray found = new JSONArray();
			for (JSONObject p : StubServer.rows(s.list("products")))
				if (p.getInt("up_state") == 2 && p.opt("material_id") != null
						&& p.get("material_id").toString().equals(req.param("mate_id")))
					found.put(item(s, p, req));
			return StubServer.ok(new JSONObject().put("list", found));
		});
		s.route("diyproduct/getProductDetail", req -> {
			JSONObject p = s.find("products", "id", req.param("id"));
			if (p == null || (p.getInt("up_state") != 2 && !p.get("user_id").toString().equals(req.userId())))
				return StubServer.fail(404, "商品不存在或已下架");
			return StubServer.ok(item(s, p, req));
		});

		s.route("diyproduct/addZan", StubServer.loggedIn(req -> {
			if (s.find("products", "id", req.param("productid")) == null)
				return StubServer.fail(404, "商品不存在");
			if (zan(s, req.param("productid"), req.userId()) >= 0)
				return StubServer.fail(400, "已经点过赞了");
			s.list("zans").put(new JSONObject().put("productid", req.param("productid")).put("usin_id", req.userId()));
			return StubServer.ok(null);
		}));
		s.route("diyproduct/deleteZan", StubServer.loggedIn(req -> {
			int at = zan(s, req.param("productid"), req.userId());
			if (at < 0)
				return StubServer.fail(400, "还没有点赞");
			s.list("zans").remove(at);
			return StubServer.ok(null);
		}));
		s.route("foucs/add", StubServer.loggedIn(req -> {
			String focusUserId = req.param("diyUserId");
			if (s.find("users", "usin_id", focusUserId) == null)
				return StubServer.fail(404, "用户不存在");
			if (focusUserId.equals(req.userId()))
				return StubServer.fail(400, "不能关注自己");
			if (follow(s, req.userId(), focusUserId) >= 0)
				return StubServer.fail(400, "已经关注过了");
			s.list("follows").put(new JSONObject().put("userId", req.userId()).put("focusUserId", focusUserId));
			return StubServer.ok(null);
		}));
		s.route("foucs/delete", StubServer.loggedIn(req -> {
			int at = follow(s, req.userId(), req.param("diyUserId"));
			if (at < 0)
				return StubServer.fail(400, "还没有关注");
			s.list("follows").remove(at);
			return StubServer.ok(null);
		}));

		s.route("cart/save", StubServer.loggedIn(req -> {
			JSONObject p = s.find("products", "id", req.param("productId"));
			if (p == null || p.getInt("up_state") == 1)
				return StubServer.fail(404, "商品不存在或已下架");
			int num = req.intParam("productNum", 0);
			if (num < 1)
				return StubServer.fail(400, "购买数量不对");
			JSONObject sku = item(s, p, req);
			JSONObject size = option(sku, "sizes", req.param("sizeId"));
			JSONObject color = option(sku, "colors", req.param("colorId"));
			if (size == null || color == null)
				return StubServer.fail(400, "请选择尺码和颜色");
			for (JSONObject line : StubServer.rows(s.list("carts")))
				if (line.get("usin_id").toString().equals(req.userId()) && line.getString("cart_productId").equals(p.get("id").toString())
						&& line.getString("cart_sizeId").equals(size.optString("id")) && line.getString("color_id").equals(color.optString("id"))) {
					line.put("cart_productNum", String.valueOf(Integer.parseInt(line.getString("cart_productNum")) + num));
					return StubServer.ok(null);
				}
			s.list("carts").put(new JSONObject().put("cart_id", String.valueOf(s.newId())).put("usin_id", req.userId())
					.put("cart_productId", p.get("id").toString()).put("cart_sizeId", size.optString("id"))
					.put("cart_sizeName", size.optString("name")).put("color_id", color.optString("id"))
					.put("color_name", color.optString("name")).put("cart_productNum", String.valueOf(num)));
			return StubServer.ok(null);
		}));

		s.route("diyproduct/update", req -> {
			JSONObject p = own(s, req, req.param("id"));
			if (p == null)
				return StubServer.fail(404, "只能修改自己的商品");
			if (req.param("title") == null || req.param("title").trim().isEmpty())
				return StubServer.fail(400, "商品描述不能为空");
			// seeFlag 1 = everybody (up_state 2), 0 = only me (up_state 0)
			p.put("title", req.param("title")).put("up_state", "1".equals(req.param("seeFlag")) ? 2 : 0);
			return StubServer.ok(new JSONObject().put("id", p.get("id")));
		});
		s.route("diyproduct/del", req -> {
			String id = req.param("itemId") != null ? req.param("itemId") : req.param("productId");
			JSONObject p = own(s, req, id);
			if (p == null)
				return StubServer.fail(404, "只能删除自己的商品");
			StubServer.remove(s.list("products"), p);
			return StubServer.ok(null);
		});

		s.route("material/getMaterialByType", req -> {
			int type = req.intParam("type", 0);
			String keyword = req.param("keyword");
			JSONArray found = new JSONArray();
			for (JSONObject m : StubServer.rows(s.list("materials"))) {
				if (type != 0 && m.getInt("mate_typeid") != Math.abs(type))
					continue;
				if (keyword != null && !m.getString("mate_name").contains(keyword))
					continue;
				JSONObject author = s.find("users", "usin_id", m.opt("usin_id"));
				JSONObject material = new JSONObject(m.toString()).put("diyUser", author == null ? new JSONObject()
						: StubServer.publicUser(author).put("usin_relName", author.getString("usin_name")));
				found.put(material);
			}
			// a negative type lists the newest first
			if (type < 0) {
				JSONArray newest = new JSONArray();
				for (int i = found.length() - 1; i >= 0; i--)
					newest.put(found.get(i));
				found = newest;
			}
			return StubServer.desOk(pageOf(req, found, 20));
		});

		s.route("openApi/index/getMidItems", req -> {
			int categoryId = req.intParam("categoryId", 0);
			String brandName = req.param("brandName") == null ? null : URLDecoder.decode(req.param("brandName"), "UTF-8");
			JSONArray found = new JSONArray();
			for (JSONObject item : StubServer.rows(s.list("midItems")))
				if ((categoryId == 0 || item.getInt("categoryId") == categoryId)
						&& (brandName == null || brandName.equals(item.getString("brandName")))
						&& same(item, "brandItemCatId", req.param("brandItemCatId")))
					found.put(item);
			return StubServer.desOk(StubServer.page(found, req.intParam("page", 1), req.intParam("pageSize", 20)));
		});
		s.route("openApi/item/get99BaoYouItems", req -> {
			if (!StubServer.signOk(req, OPEN_API_SECRET, "serverKey", "timestamp", "extrasJsonParams"))
				return StubServer.fail(403, "签名错误");
			int page = new JSONObject(req.param("extrasJsonParams")).optInt("page", 1);
			return StubServer.ok(StubServer.page(s.list("baoyouItems"), page, 20));
		});
	}

	/**
	 * A product as the app gets it: the row with its author, like count, the viewer's like and follow, and what it is
	 * sold in: the sizes of its style and its colour.
	 */
	static JSONObject item(StubServer s, JSONObject p, StubServer.Req req) throws Exception {
		JSONObject item = new JSONObject(p.toString());
		String me = req.userId();
		String authorId = p.get("user_id").toString();
		item.put("diyUser", StubServer.publicUser(s.find("users", "usin_id", authorId)));
		int zanCount = 0;
		for (JSONObject z : StubServer.rows(s.list("zans")))
			if (z.get("productid").toString().equals(p.get("id").toString()))
				zanCount++;
		item.put("zanCount", String.valueOf(zanCount));
		item.put("isZan", me != null && zan(s, p.get("id").toString(), me) >= 0 ? "1" : "0");
		item.put("isFocus", me != null && follow(s, me, authorId) >= 0 ? "1" : "0");
		item.put("h5Url", s.url + "m/product.html?id=" + p.get("id"));
		JSONObject style = s.find("diyStyles", "prin_id", p.opt("productid"));
		JSONArray sizes = new JSONArray(), colors = new JSONArray();
		for (JSONObject size : StubServer.rows(style == null ? null : style.optJSONArray("sizes")))
			sizes.put(new JSONObject().put("id", size.get("sizeid").toString()).put("name", size.getString("sizename")));
		for (JSONObject color : StubServer.rows(style == null ? null : style.optJSONArray("colors")))
			if (color.get("prpi_colorid").toString().equals(String.valueOf(p.opt("colorid"))))
				colors.put(new JSONObject().put("id", color.get("prpi_colorid").toString()).put("name", color.getString("prco_name")));
		if (sizes.length() > 0)
			item.put("sizes", sizes);
		if (colors.length() > 0)
			item.put("colors", colors);
		return item;
	}

	/** {list, totalPage} of the requested page (page, rows). */
	private static JSONObject pageOf(StubServer.Req req, JSONArray all, int defaultRows) throws Exception {
		int rows = req.intParam("rows", defaultRows);
		return new JSONObject().put("list", StubServer.page(all, req.intParam("page", 1), rows))
				.put("totalPage", (all.length() + rows - 1) / rows);
	}

	/** Whether the row's field equals the requested value; an absent request value matches every row. */
	private static boolean same(JSONObject row, String field, String value) throws Exception {
		return value == null || value.isEmpty() || value.equals(row.opt(field) == null ? null : row.get(field).toString());
	}

	/** The size or colour with that id; a product without that list takes none and answers an empty option. */
	private static JSONObject option(JSONObject p, String key, String id) throws Exception {
		JSONArray options = p.optJSONArray(key);
		if (options == null || options.length() == 0)
			return id == null || id.isEmpty() ? new JSONObject() : null;
		for (JSONObject o : StubServer.rows(options))
			if (o.get("id").toString().equals(id))
				return o;
		return null;
	}

	private static JSONObject own(StubServer s, StubServer.Req req, String id) throws Exception {
		JSONObject p = s.find("products", "id", id);
		return req.user == null || p == null || !p.get("user_id").toString().equals(req.userId()) ? null : p;
	}

	private static int zan(StubServer s, String productId, String userId) throws Exception {
		JSONArray zans = s.list("zans");
		for (int i = 0; i < zans.length(); i++)
			if (zans.getJSONObject(i).get("productid").toString().equals(productId)
					&& zans.getJSONObject(i).get("usin_id").toString().equals(userId))
				return i;
		return -1;
	}

	private static int follow(StubServer s, String userId, String focusUserId) throws Exception {
		JSONArray follows = s.list("follows");
		for (int i = 0; i < follows.length(); i++)
			if (follows.getJSONObject(i).get("userId").toString().equals(userId)
					&& follows.getJSONObject(i).get("focusUserId").toString().equals(String.valueOf(focusUserId)))
				return i;
		return -1;
	}

}
