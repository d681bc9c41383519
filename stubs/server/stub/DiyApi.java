package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Paths of the stub backend for the diy area's screens: the designer's old API (styles, colours, filter properties,
 * materials, stickers, sizes, user info, upload, add to cart), filterpic/getFilterPic and diyproduct/save.
 * State (seed keys): "diyStyles" (each with its "colors", "sizes" and filter "props" {prab_fileName: prab_id}),
 * "diyProperties", "mateTypes", "materials", "stickers", "filterPics"; a saved design becomes a row of "products"
 * (served by ShopApi), a buy from the designer a private product plus a row of "carts".
 */
public class DiyApi {

	static final int STYLE_PAGE = 6, MATE_PAGE = 8;

	static void register(StubServer s) {
		// 100105 styles, paged by PN; every other parameter named like a property's prab_fileName filters by it
		s.code(100105, req -> {
			JSONArray matching = new JSONArray();
			JSONArray styles = s.list("diyStyles");
			for (int i = 0; i < styles.length(); i++) {
				JSONObject style = styles.getJSONObject(i);
				if (matches(s, style, req))
					matching.put(styleRow(style));
			}
			return paged(matching, req.intParam("PN", 1), STYLE_PAGE);
		});
		// 100106 the colours (shirt pictures with print areas) of a style
		s.code(100106, req -> {
			JSONObject style = s.find("diyStyles", "prin_id", req.param("productid"));
			if (style == null)
				return StubServer.old(false, "款式不存在", null);
			JSONArray colors = new JSONArray();
			JSONArray all = style.optJSONArray("colors");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject color = new JSONObject(all.getJSONObject(i).toString());
				color.put("prpi_productId", style.get("prin_id")).put("prin_title", style.get("prin_title"))
						.put("prin_typeId", style.opt("prin_typeId"));
				colors.put(color);
			}
			return StubServer.old(true, "", colors);
		});
		// 100109 filter properties, 100110 the values of one
		s.code(100109, req -> {
			JSONArray list = new JSONArray();
			JSONArray all = s.list("diyProperties");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				list.put(new JSONObject().put("prab_fileMemo", p.get("prab_fileMemo")).put("prab_fileName",
						p.get("prab_fileName")));
			}
			return StubServer.old(true, "", list);
		});
		s.code(100110, req -> {
			JSONObject p = s.find("diyProperties", "prab_fileName", req.param("filename"));
			if (p == null)
				return StubServer.old(false, "没有该属性", null);
			JSONArray items = new JSONArray();
			JSONArray all = p.getJSONArray("items");
			for (int i = 0; i < all.length(); i++)
				items.put(new JSONObject(all.getJSONObject(i).toString()).put("prab_fileMemo", p.get("prab_fileMemo"))
						.put("prab_fileName", p.get("prab_fileName")));
			return StubServer.old(true, "", items);
		});
		// 100102 material types, 100104 the materials of a type (paged), 100111 stickers (paged)
		s.code(100102, req -> StubServer.old(true, "", s.list("mateTypes")));
		s.code(100104, req -> {
			JSONArray matching = new JSONArray();
			JSONArray all = s.list("materials");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("mate_typeid").equals(req.param("typeid")))
					matching.put(all.get(i));
			return paged(matching, req.intParam("PN", 1), MATE_PAGE);
		});
		s.code(100111, req -> paged(s.list("stickers"), req.intParam("PN", 1), MATE_PAGE));
		// 100108 sizes of a style in a colour
		s.code(100108, req -> {
			JSONObject style = s.find("diyStyles", "prin_id", req.param("productid"));
			if (style == null || color(style, req.param("colorid")) == null)
				return StubServer.old(false, "没有该颜色的尺码", null);
			return StubServer.old(true, "", style.getJSONArray("sizes"));
		});
		// 100114 user info: isadmin
		s.code(100114, req -> {
			JSONObject user = s.find("users", "usin_id", req.param("userid"));
			return user == null ? StubServer.old(false, "用户不存在", null)
					: StubServer.old(true, "", new JSONObject().put("isadmin", user.optInt("usin_isadmin")));
		});
		// upload (InterfaceCode 10011 effect picture, 10012 design): the stored picture's name
		s.route("upload", req -> {
			StubServer.Req.Part file = null;
			for (StubServer.Req.Part part : req.files)
				if ("file".equals(part.name))
					file = part;
			if (file == null || file.data.length == 0)
				return StubServer.old(false, "没有上传文件", null);
			String name = s.store(file).substring(s.url.length());
			return StubServer.old(true, "上传成功", new JSONObject().put("picname", name));
		});
		// 100107 add a design to the cart: a private product of the user, then a cart row of it
		s.code(100107, req -> {
			JSONObject user = s.find("users", "usin_id", req.param("userid"));
			if (user == null)
				return StubServer.old(false, "请先登录", null);
			JSONObject style = s.find("diyStyles", "prin_id", req.param("productid"));
			JSONObject color = style == null ? null : color(style, req.param("colorid"));
			JSONObject size = style == null ? null : StubServer.find(style.getJSONArray("sizes"), "sizeid", req.param("sizeid"));
			if (color == null || size == null)
				return StubServer.old(false, "款式、颜色或尺码不存在", null);
			if (StubServer.empty(req.param("picURL")) || StubServer.empty(req.param("fpicURL")))
				return StubServer.old(false, "没有设计图片", null);
			int count = req.intParam("productnum", 0);
			if (count < 1)
				return StubServer.old(false, "数量不正确", null);
			JSONObject product = product(s, user, style, color, "0", style.optString("prin_title"), "0", null,
					s.url + req.param("picURL"), s.url + req.param("fpicURL"));
			JSONObject cart = new JSONObject().put("cart_id", String.valueOf(s.newId())).put("usin_id", user.get("usin_id"))
					.put("cart_productId", product.get("id")).put("cart_sizeId", size.get("sizeid"))
					.put("cart_sizeName", size.get("sizename")).put("cart_productNum", String.valueOf(count))
					.put("color_id", color.get("prpi_colorid")).put("color_name", color.optString("prco_name"));
			s.list("carts").put(cart);
			return StubServer.old(true, "已添加到购物车", cart);
		});
		// frames of the mask screen
		s.route("filterpic/getFilterPic", req -> StubServer.ok(s.list("filterPics")));
		// a published (or bought-for-self) design: multipart {diyprice, title, seeFlag, productid, colorid, mate_id} + the
		// effect picture and the design
		s.route("diyproduct/save", StubServer.loggedIn(req -> {
			JSONObject style = s.find("diyStyles", "prin_id", req.param("productid"));
			JSONObject color = style == null ? null : color(style, req.param("colorid"));
			if (color == null)
				return StubServer.fail(400, "款式或颜色不存在");
			BigDecimal premium;
			try {
				premium = new BigDecimal(req.param("diyprice").trim());
			} catch (RuntimeException e) {
				return StubServer.fail(400, "溢价不正确");
			}
			if (premium.signum() < 0 || premium.compareTo(new BigDecimal(99)) > 0)
				return StubServer.fail(400, "溢价在0~99范围内");
			String effect = null, design = null;
			for (StubServer.Req.Part part : req.files) {
				if (part.fileName.contains("effectBit"))
					effect = s.store(part);
				else if (part.fileName.contains("resultBit"))
					design = s.store(part);
			}
			if (effect == null || design == null)
				return StubServer.fail(400, "没有设计图片");
			String title = StubServer.empty(req.param("title")) ? style.optString("prin_title") : req.param("title").trim();
			JSONObject product = product(s, req.user, style, color, premium.toPlainString(), title,
					"1".equals(req.param("seeFlag")) ? "1" : "0", req.param("mate_id"), effect, design);
			return StubServer.ok(new JSONObject().put("id", product.get("id")));
		}));
	}

	/** A new product of the user in the shared store "products": the style's price plus the premium. */
	static JSONObject product(StubServer s, JSONObject user, JSONObject style, JSONObject color, String premium,
			String title, String seeFlag, String mateId, String picUrl, String designUrl) throws Exception {
		BigDecimal base = new BigDecimal(style.get("prin_price2").toString());
		JSONObject product = new JSONObject().put("id", s.newId()).put("usin_id", user.get("usin_id"))
				.put("user_id", user.get("usin_id").toString()).put("title", title)
				.put("productPrice", base.toPlainString()).put("diyPrice", premium)
				.put("price", base.add(new BigDecimal(premium)).toPlainString()).put("pic_url", picUrl)
				.put("design_url", designUrl).put("prin_picUrl", style.optString("prin_picUrl"))
				.put("prpi_pic", color.optString("prpi_pic")).put("prin_name", style.optString("prin_name"))
				.put("prin_title", style.optString("prin_title")).put("productid", style.get("prin_id"))
				.put("colorid", color.get("prpi_colorid")).put("up_state", "1".equals(seeFlag) ? 2 : 0)
				.put("zanCount", "0").put("favorCount", "0").put("sort", 0);
		if (!StubServer.empty(mateId))
			product.put("material_id", Integer.parseInt(mateId.trim()));
		s.list("products").put(product);
		return product;
	}

	/** The style as the lists show it: without its colours, sizes and filter values. */
	private static JSONObject styleRow(JSONObject style) throws Exception {
		JSONObject row = new JSONObject(style.toString());
		row.remove("colors");
		row.remove("sizes");
		row.remove("props");
		return row;
	}

	/** Every filter parameter (a property's prab_fileName = checked prab_ids) must hold the style's value. */
	private static boolean matches(StubServer s, JSONObject style, StubServer.Req req) throws Exception {
		JSONArray properties = s.list("diyProperties");
		for (int i = 0; i < properties.length(); i++) {
			String name = properties.getJSONObject(i).getString("prab_fileName");
			String wanted = req.param(name);
			if (StubServer.empty(wanted))
				continue;
			List<String> ids = Arrays.asList(wanted.split(","));
			JSONObject props = style.optJSONObject("props");
			if (props == null || !ids.contains(props.optString(name)))
				return false;
		}
		return true;
	}

	private static JSONObject paged(JSONArray all, int pn, int size) throws Exception {
		int count = (all.length() + size - 1) / size;
		return StubServer.old(true, "", new JSONObject().put("TotalNum", all.length()).put("PageSize", size)
				.put("PN", pn).put("PageCount", count).put("Details", StubServer.page(all, pn, size)));
	}

	private static JSONObject color(JSONObject style, String colorId) throws Exception {
		JSONArray colors = style.optJSONArray("colors");
		return colors == null ? null : StubServer.find(colors, "prpi_colorid", colorId);
	}

}
