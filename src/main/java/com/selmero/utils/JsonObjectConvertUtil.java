/*
 * Converts org.json objects from a server response into the app's model objects: users and
 * friends, items and banners, materials, posts and replies, channels, styles, cart items,
 * addresses, orders, coupons, gains and masks. Most parsers create a fresh model and copy each
 * known key into a setter only when the key is present and not JSON null, so missing keys leave
 * the model's defaults in place. The list parsers check for a response code of 200, walk a JSON
 * array and wrap each parsed model in an ItemDataObject. The post and reply parsers pass their
 * timestamps through one shared formatter, which turns them into elapsed-time labels.
 */
package com.selmero.utils;

import com.selmero.model.CouponDO;
import com.selmero.model.GainsDO;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.MaskDO;
import com.selmero.model.MaterialDO;
import com.selmero.model.OrderDO;
import com.selmero.model.PostDO;
import com.selmero.model.PostReplyDO;
import com.selmero.model.QzChannelDO;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.model.ShopCarItemDO;
import com.selmero.model.StyleDo;
import com.selmero.model.UserDO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing helpers and is declared abstract, so it is called through the class
 * name rather than instantiated.
 */
public abstract class JsonObjectConvertUtil {

    /**
     * Pattern used by formartTime to read post and comment timestamps such as "2020-01-02
     * 03:04:05"; one instance is shared by every call.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * to parser  userdo
     */
    public static UserDO parserUserJson(JSONObject userJsonObj) throws JSONException {
        // Reads the server's user shape, where most keys carry the usin_ prefix; parseJson2Friend
        // reads the same model from a different key set.
        UserDO userDO = new UserDO();
        if (userJsonObj.has("usin_phone") && !userJsonObj.isNull("usin_phone")){
            userDO.setPhone(userJsonObj.getString("usin_phone"));
        }
        if(userJsonObj.has("usin_name") && !userJsonObj.isNull("usin_name")){
            userDO.setNick(userJsonObj.getString("usin_name"));
        }
        if(userJsonObj.has("usin_id") && !userJsonObj.isNull("usin_id")){
            userDO.setUserId(userJsonObj.getString("usin_id"));
        }
        // These counters are read as longs, so a value the library cannot convert throws
        // JSONException and the whole user parse fails.
        if(userJsonObj.has("funsCount") && !userJsonObj.isNull("funsCount")){
            userDO.setFunsCount(userJsonObj.getLong("funsCount"));
        }
        if(userJsonObj.has("productCount") && !userJsonObj.isNull("productCount")){
            userDO.setProductCount(userJsonObj.getLong("productCount"));
        }
        // The server's postCount key fills the model's content count.
        if(userJsonObj.has("postCount") && !userJsonObj.isNull("postCount")){
            userDO.setContentCount(userJsonObj.getLong("postCount"));
        }
        if(userJsonObj.has("refreshDate") && !userJsonObj.isNull("refreshDate")){
            userDO.setRefreshDate(userJsonObj.getString("refreshDate"));
        }
        if(userJsonObj.has("usin_pic") && !userJsonObj.isNull("usin_pic")){
            userDO.setAvatarUrl(userJsonObj.getString("usin_pic"));
        }
        if(userJsonObj.has("usin_type") && !userJsonObj.isNull("usin_type")) {
            userDO.setUserType(userJsonObj.getString("usin_type"));
        }
        if(userJsonObj.has("deviceId") && !userJsonObj.isNull("deviceId")) {
            userDO.setDeviceId(userJsonObj.getString("deviceId"));
        }
        if(userJsonObj.has("usin_regtime") && !userJsonObj.isNull("usin_regtime")) {
            userDO.setRegTime(userJsonObj.getString("usin_regtime"));
        }
        // Sex is read as an int code and stored unchanged.
        if(userJsonObj.has("usin_sex") && !userJsonObj.isNull("usin_sex")) {
            userDO.setSex(userJsonObj.getInt("usin_sex"));
        }
        if(userJsonObj.has("usin_abstract") && !userJsonObj.isNull("usin_abstract")) {
            userDO.setUsinAbstract(userJsonObj.getString("usin_abstract"));
        }
        if(userJsonObj.has("usin_logincount") && !userJsonObj.isNull("usin_logincount")) {
            userDO.setLoginCount(userJsonObj.getString("usin_logincount"));
        }
        if(userJsonObj.has("usin_logintime") && !userJsonObj.isNull("usin_logintime")) {
            userDO.setLoginTime(userJsonObj.getString("usin_logintime"));
        }
        if(userJsonObj.has("usin_address") && !userJsonObj.isNull("usin_address")) {
            userDO.setUserAddress(userJsonObj.getString("usin_address"));
        }
        // Only the value 1 marks an admin; 0, 2 or any other integer gives false, and an absent or
        // null key leaves the model's default.
        if(userJsonObj.has("usin_isadmin") && !userJsonObj.isNull("usin_isadmin")) {
            userDO.setIsAdmin(userJsonObj.getInt("usin_isadmin") == 1);
        }
        return userDO;
    }


    /**
     * to parser  userdo
     */
    public static UserDO parseJson2Friend(JSONObject userJsonObj) throws JSONException {
        // Same target model as parserUserJson, but for the plain key names (phone, nick, id,
        // pic...) used by the friend list payload.
        UserDO userDO = new UserDO();
        if (userJsonObj.has("phone") && !userJsonObj.isNull("phone")){
            userDO.setPhone(userJsonObj.getString("phone"));
        }
        if(userJsonObj.has("nick") && !userJsonObj.isNull("nick")){
            userDO.setNick(userJsonObj.getString("nick"));
        }
        // The id arrives as a number and is stored as its decimal string, for example 42 becomes
        // "42", to match the String user id used elsewhere.
        if(userJsonObj.has("id") && !userJsonObj.isNull("id")){
            userDO.setUserId(String.valueOf(userJsonObj.getLong("id")));
        }
        if(userJsonObj.has("refreshDate") && !userJsonObj.isNull("refreshDate")){
            userDO.setRefreshDate(userJsonObj.getString("refreshDate"));
        }
        if(userJsonObj.has("pic") && !userJsonObj.isNull("pic")){
            userDO.setAvatarUrl(userJsonObj.getString("pic"));
        }
        if(userJsonObj.has("userType") && !userJsonObj.isNull("userType")) {
            userDO.setUserType(userJsonObj.getString("userType"));
        }
        if(userJsonObj.has("deviceId") && !userJsonObj.isNull("deviceId")) {
            userDO.setDeviceId(userJsonObj.getString("deviceId"));
        }
        // gmtCreated is stored as the registration time, in the same field parserUserJson fills
        // from usin_regtime.
        if(userJsonObj.has("gmtCreated") && !userJsonObj.isNull("gmtCreated")) {
            userDO.setRegTime(userJsonObj.getString("gmtCreated"));
        }
        if(userJsonObj.has("sex") && !userJsonObj.isNull("sex")) {
            userDO.setSex(userJsonObj.getInt("sex"));
        }
        return userDO;
    }



    private  void parseJson2FriendList(JSONObject jsonObject) throws JSONException {

        LinkedList<ItemDataObject> itemDataObjects = new LinkedList<ItemDataObject>();
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for(int i = 0; i < jsonArray.length(); i ++){
            JSONObject userJsonObj = jsonArray.getJSONObject(i);
            UserDO userDO = parseJson2Friend(userJsonObj);
            ItemDataObject itemDataObject = new ItemDataObject();
            itemDataObject.setData(userDO);
            itemDataObjects.add(itemDataObject);
        }

        ContactFactory.getInstance().setItemDataObjects(itemDataObjects);
    }
    /**
     * to parser banners
     */
    public static List<ItemDataObject> parseBannersJsonObject(JSONObject jsonObject) {
        // The list is created first so every exit path, including null input, a non-200 code or a
        // parse error, returns a list and never null.
        List<ItemDataObject> itemDataObjectList = new ArrayList<ItemDataObject>();
        if (jsonObject == null){
            return itemDataObjectList;
        }
        try {
            // Only a response whose code is exactly 200 is read; any other code, or a missing code
            // key, returns the empty list.
            if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                // For banners, data is the array itself, unlike parseItemsJsonObject where the
                // array sits under data.list.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i = 0; i < jsonArray.length(); i++) {
                    ItemDataObject itemDataObject = new ItemDataObject();
                    JSONObject json = jsonArray.getJSONObject(i);
                    ItemInfoDO itemInfoDO = new ItemInfoDO();
                    if (json.has("ad_picUrl") && !json.isNull("ad_picUrl")){
                        itemInfoDO.setPicUrl(json.getString("ad_picUrl"));
                    }
                    if (json.has("ad_title") && !json.isNull("ad_title")){
                        itemInfoDO.setTitle(json.getString("ad_title"));
                    }
                    // Banner keys are mapped onto ItemInfoDO fields: ad_id becomes the item id,
                    // ad_url the H5 url, class_id the material id and class_name the name.
                    if (json.has("ad_id") && !json.isNull("ad_id")){
                        itemInfoDO.setItemId(json.getLong("ad_id"));
                    }
                    if (json.has("ad_url") && !json.isNull("ad_url")){
                        itemInfoDO.setH5Url(json.getString("ad_url"));
                    }
                    if (json.has("class_id") && !json.isNull("class_id")){
                        itemInfoDO.setMaterialId(json.getInt("class_id"));
                    }
                    if (json.has("class_name") && !json.isNull("class_name")){
                        itemInfoDO.setName(json.getString("class_name"));
                    }
                    // Each banner is wrapped in its own ItemDataObject so the list holds the same
                    // wrapper type as the other list parsers.
                    itemDataObject.setData(itemInfoDO);
                    itemDataObjectList.add(itemDataObject);

                }
            }
        } catch (JSONException e) {
            // The exception is only printed; banners added before the failing element stay in the
            // returned list, so a bad third entry yields a list of two.
            e.printStackTrace();
        }
        return  itemDataObjectList;

    }

    public static List<ItemDataObject> parseItemsJsonObject(JSONObject jsonObject) {
        // Same error handling as parseBannersJsonObject: null input, a non-200 code or a JSON
        // error all still return a list.
        List<ItemDataObject> itemDataObjectList = new ArrayList<ItemDataObject>();
        if (jsonObject == null){
            return itemDataObjectList;
        }
        try {
            if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                // Items sit one level deeper than banners, in the list array inside the data
                // object; a missing data or list key throws and leaves the list empty.
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                for(int i = 0; i < jsonArray.length(); i++) {
                    ItemDataObject itemDataObject = new ItemDataObject();
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Field mapping is delegated to parseJson2ItemInfo; if it throws for element
                    // i, elements 0 to i-1 are kept and the rest are skipped.
                    ItemInfoDO itemInfoDO = parseJson2ItemInfo(json);
                    itemDataObject.setData(itemInfoDO);
                    itemDataObjectList.add(itemDataObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  itemDataObjectList;
    }

    public static ItemInfoDO parseJson2ItemInfo(JSONObject json) throws JSONException {

        // Builds one item from a single product JSON object; it is also called directly by code
        // that already holds that object.
        ItemInfoDO itemInfoDO = new ItemInfoDO();
        if (json.has("id") && !json.isNull("id")){
            itemInfoDO.setItemId(json.getLong("id"));
        }
        if (json.has("pic_url") && !json.isNull("pic_url")){
            itemInfoDO.setPicUrl(json.getString("pic_url"));
        }
        if (json.has("prin_picUrl") && !json.isNull("prin_picUrl")){
            itemInfoDO.setPrinPicUrl(json.getString("prin_picUrl"));
        }
        if (json.has("prpi_pic") && !json.isNull("prpi_pic")){
            itemInfoDO.setPrpiPic(json.getString("prpi_pic"));
        }
        if (json.has("user_id") && !json.isNull("user_id")){
            itemInfoDO.setUserId(json.getString("user_id"));
        }
        if (json.has("material_id") && !json.isNull("material_id")){
            itemInfoDO.setMaterialId(json.getInt("material_id"));
        }
        if (json.has("prin_name") && !json.isNull("prin_name")){
            itemInfoDO.setName(json.getString("prin_name"));
        }
        if (json.has("prin_title") && !json.isNull("prin_title")){
            itemInfoDO.setPrintTitle(json.getString("prin_title"));
        }
        if (json.has("title") && !json.isNull("title")){
            itemInfoDO.setTitle(json.getString("title"));
        }
        // Prices and counts are kept as strings exactly as sent, so any arithmetic or formatting
        // is left to the caller.
        if (json.has("price") && !json.isNull("price")){
            itemInfoDO.setPrice(json.getString("price"));
        }
        if (json.has("originalPrice") && !json.isNull("originalPrice")){
            itemInfoDO.setOrgPrice(json.getString("originalPrice"));
        }
        if (json.has("productPrice") && !json.isNull("productPrice")){
            itemInfoDO.setProductPrice(json.getString("productPrice"));
        }
        if (json.has("diyPrice") && !json.isNull("diyPrice")){
            itemInfoDO.setDiyPrice(json.getString("diyPrice"));
        }
        if (json.has("favorCount") && !json.isNull("favorCount")){
            itemInfoDO.setFavorCount(json.getString("favorCount"));
        }
        if (json.has("sort") && !json.isNull("sort")){
            itemInfoDO.setSort(json.getInt("sort"));
        }
        if (json.has("isFocus") && !json.isNull("isFocus")){
            itemInfoDO.setIsFoucs(json.getString("isFocus"));
        }
        if (json.has("isZan") && !json.isNull("isZan")){
            itemInfoDO.setIsZan(json.getString("isZan"));
        }
        if (json.has("zanCount") && !json.isNull("zanCount")){
            itemInfoDO.setZanCount(json.getString("zanCount"));
        }
        if (json.has("fansCount") && !json.isNull("fansCount")){
            itemInfoDO.setFansCount(json.getString("fansCount"));
        }
        // up_state is read as an int; a non-numeric value throws JSONException out of this method.
        if (json.has("up_state") && !json.isNull("up_state")){
            itemInfoDO.setUpState(json.getInt("up_state"));
        }
        // Only the diyUser object itself is null-checked; its three keys are read without guards,
        // so if any one is missing the JSONException escapes and no item is returned.
        if (json.has("diyUser") && !json.isNull("diyUser")){
            JSONObject userJson = json.getJSONObject("diyUser");
            itemInfoDO.setAuthorId(userJson.getString("usin_id") );
            itemInfoDO.setAuthorNick(userJson.getString("usin_name"));
            itemInfoDO.setAuthorPic(userJson.getString("usin_pic"));
        }
        return itemInfoDO;
    }
    public static MaterialDO parseJson2Material(JSONObject json) throws JSONException {
        // Unlike the item parser, diyUser is required here: getJSONObject throws if the key is
        // missing or null, before any material field is read.
        MaterialDO materialDO = new MaterialDO();
        JSONObject userJson = json.getJSONObject("diyUser");
        // Inside diyUser each author key is guarded, so a partial user object still yields a
        // material with the known author fields set.
        if (userJson.has("usin_id") && !userJson.isNull("usin_id")){
            materialDO.setAuthorUserId(userJson.getString("usin_id"));
        }
        if (userJson.has("usin_name") && !userJson.isNull("usin_name")){
            materialDO.setAuthorUserName(userJson.getString("usin_name"));
        }
        if (userJson.has("usin_pic") && !userJson.isNull("usin_pic")){
            materialDO.setAuthorUserPic(userJson.getString("usin_pic"));
        }
        if (userJson.has("usin_relName") && !userJson.isNull("usin_relName")){
            materialDO.setAuthorUserRealName(userJson.getString("usin_relName"));
        }
        if (json.has("mate_holdtype") && !json.isNull("mate_holdtype")){
            materialDO.setMateHoldtype(json.getString("mate_holdtype"));
        }
        // The material id is kept as a string, while ItemInfoDO stores material_id as an int.
        if (json.has("mate_id") && !json.isNull("mate_id")){
            materialDO.setMateId(json.getString("mate_id"));
        }
        if (json.has("mate_name") && !json.isNull("mate_name")){
            materialDO.setMateName(json.getString("mate_name"));
        }
        if (json.has("mate_price") && !json.isNull("mate_price")){
            materialDO.setMatePrice(json.getString("mate_price"));
        }
        if (json.has("mate_url") && !json.isNull("mate_url")){
            materialDO.setMateUrl(json.getString("mate_url"));
        }
        if (json.has("mate_urlsmall") && !json.isNull("mate_urlsmall")){
            materialDO.setMateUrlsmall(json.getString("mate_urlsmall"));
        }
        return materialDO;
    }

    public static PostDO parseJson2PostDO(JSONObject json) throws JSONException {
        // Builds a post from one JSON object; the caller supplies the object, and this method adds
        // no wrapper.
        PostDO postDO = new PostDO();
        if (json.has("contentid") && !json.isNull("contentid")){
            postDO.setId(json.getLong("contentid"));
        }
        if (json.has("userLevel") && !json.isNull("userLevel")){
            postDO.setUserLevel(json.getInt("userLevel"));
        }
        // The file value is one string of picture paths joined by "#"; splitting "a.jpg#b.jpg"
        // gives a list of two paths.
        if (json.has("file") && !json.isNull("file")){
            // String.split drops trailing empty pieces, so "a.jpg#" gives one path, while a
            // leading "#" yields an empty first entry.
            String [] files = json.getString("file").split("#");
            List<String> fileList = new ArrayList<String>();
            for (String file : files) {
                fileList.add(file);
            }
            postDO.setPic(fileList);
        }
        if (json.has("userid") && !json.isNull("userid")){
            postDO.setUserid(json.getLong("userid"));
        }
        if (json.has("username") && !json.isNull("username")){
            postDO.setUserName(json.getString("username"));
        }
        if (json.has("userpic") && !json.isNull("userpic")){
            postDO.setUserPhoto(json.getString("userpic"));
        }
        // commentcount fills the post's generic count field.
        if (json.has("commentcount") && !json.isNull("commentcount")){
            postDO.setCount(json.getLong("commentcount"));
        }
        if (json.has("zanCount") && !json.isNull("zanCount")){
            postDO.setZanCount(json.getString("zanCount"));
        }
        if (json.has("isZan") && !json.isNull("isZan")){
            postDO.setIsZan(json.getString("isZan"));
        }
        if (json.has("isFocus") && !json.isNull("isFocus")){
            postDO.setIsFocus(json.getString("isFocus"));
        }
        if (json.has("content") && !json.isNull("content")){
            postDO.setPostContent(json.getString("content"));
        }
        // The raw datetime is not kept; only the relative label from formartTime is stored, and an
        // unparseable value stores an empty string.
        if (json.has("datetime") && !json.isNull("datetime")){
            String createdTime = json.getString("datetime");
            postDO.setLastTime(formartTime(createdTime));
        }
        return postDO;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a label for the time elapsed until now,
     * choosing the largest whole unit of days, hours or minutes.
     */
    private static String formartTime(String createdTime) {
        Date createdDate;
        try {
            // Parsing goes through the shared df, so the timestamp is read in the JVM's default
            // time zone.
            createdDate = df.parse(createdTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A timestamp that cannot be parsed yields an empty label instead of an exception, so
            // one bad date does not fail the whole post or reply.
            return "";
        }
        Date currDate = new Date();
        // The elapsed time in milliseconds; it is negative for a timestamp in the future.
        long diff = currDate.getTime() - createdDate.getTime();
        // Integer division truncates, so 47 hours gives 1 day; 1000 * 60 * 60 * 24 is 86,400,000,
        // which still fits in an int.
        long days = diff / (1000 * 60 * 60 * 24);
        String s = "";
        // Days take priority; hours are checked only when less than one full day has passed, and
        // minutes only when less than one hour.
        if(days <= 0){
            // For example 2 hours 30 minutes is 9,000,000 ms, so hours is 2 and the label is
            // "2小时前".
            long hours = diff / (1000 * 60 * 60);
            if(hours <= 0){
                long minute = diff / (1000 * 60);
                if(minute <= 0){
                    // Reached when under one minute has passed, and also for every future
                    // timestamp, because a negative difference gives zero or negative counts at
                    // each level.
                    s = "刚刚";
                }else{
                    s = minute + "分钟前";
                }
            }else{
                s = hours + "小时前";
            }
        }else{
            // For example 25 hours ago gives days 1 and the label "1天前".
            s = days + "天前";
        }
        return s;
    }

    public static QzChannelDO parseJson2Channel(JSONObject json) throws JSONException {
        // Here keys are tested with has alone, unlike the has-and-not-null checks in the other
        // parsers.
        QzChannelDO channelDO = new QzChannelDO();
        if (json.has("id")){
            channelDO.setId(json.getLong("id"));
        }
        if (json.has("pv")){
            // The pv value fills the channel's member count.
            channelDO.setMemberCount(json.getInt("pv"));
        }
        if (json.has("img")){
            channelDO.setPic(json.getString("img"));
        }
        if (json.has("name")){
            channelDO.setName(json.getString("name"));
        }
        if (json.has("desc")){
            channelDO.setDesc(json.getString("desc"));
        }
        return channelDO;
    }

    public static ItemDataObject parseJson2PostReplyDo(JSONObject json, PostDO postDO) throws JSONException {
        // A null object returns null instead of a wrapper, so callers must check the result before
        // using it.
        if(json == null){
            return null;
        }
        PostReplyDO postReplyDO = new PostReplyDO();
        if (json.has("commentid") && !json.isNull("commentid")){
            postReplyDO.setId(json.getLong("commentid"));
        }
        if (json.has("commenttext") && !json.isNull("commenttext")){
            postReplyDO.setReplyContent(json.getString("commenttext"));
        }
        if (json.has("commenttime") && !json.isNull("commenttime")){
            String createdTime = json.getString("commenttime");
            postReplyDO.setCreateTime(formartTime(createdTime));
        }
        if (json.has("userid") && !json.isNull("userid")){
            postReplyDO.setUserid(json.getLong("userid"));
        }
        if (json.has("username") && !json.isNull("username")){
            postReplyDO.setUserName(json.getString("username"));
        }
        if (json.has("userpic") && !json.isNull("userpic")){
            postReplyDO.setUserPhoto(json.getString("userpic"));
        }
        // Only one level of quoted reply is read: the nested object is mapped with the same keys
        // as the outer reply, and any refPostReply inside it is not followed.
        if(json.has("refPostReply") && !json.isNull("refPostReply")){
            JSONObject refJsonObj = json.getJSONObject("refPostReply");
            PostReplyDO replyDO = new PostReplyDO();
            if (refJsonObj.has("commentid") && !refJsonObj.isNull("commentid")){
                replyDO.setId(refJsonObj.getLong("commentid"));
            }
            if (refJsonObj.has("commenttext") && !refJsonObj.isNull("commenttext")){
                replyDO.setReplyContent(refJsonObj.getString("commenttext"));
            }
            if (refJsonObj.has("commenttime") && !refJsonObj.isNull("commenttime")){
                // The quoted reply's time also passes through formartTime, so both levels show
                // relative labels.
                String createdTime = refJsonObj.getString("commenttime");
                replyDO.setCreateTime(formartTime(createdTime));
            }
            if (refJsonObj.has("userid") && !refJsonObj.isNull("userid")){
                replyDO.setUserid(refJsonObj.getLong("userid"));
            }
            if (refJsonObj.has("username") && !refJsonObj.isNull("username")){
                replyDO.setUserName(refJsonObj.getString("username"));
            }
            if (refJsonObj.has("userpic") && !refJsonObj.isNull("userpic")){
                replyDO.setUserPhoto(refJsonObj.getString("userpic"));
            }
            postReplyDO.setRefPost(replyDO);
        }
        // The reply is returned inside an ItemDataObject, matching the wrapper type used by the
        // list parsers.
        ItemDataObject itemDataObject = new ItemDataObject();
        itemDataObject.setData(postReplyDO);
        return  itemDataObject;
    }

    public static StyleDo parseJson2StyleDo(JSONObject json) throws JSONException {
        // Null input returns null, as in the reply and cart parsers.
        if(json == null){
            return null;
        }
        StyleDo styleDo = new StyleDo();
        if(json.has("className") && !json.isNull("className")){
            styleDo.setStyleName(json.getString("className"));
        }
        if(json.has("picUrl") && !json.isNull("picUrl")){
            styleDo.setStylePic(json.getString("picUrl"));
        }
        // The style id is read as a string, whatever its JSON type.
        if(json.has("id") && !json.isNull("id")){
            styleDo.setStyleId(json.getString("id"));
        }
        return styleDo;
    }

    /**
     * Maps one cart entry; cart ids, quantities and prices all stay strings as sent.
     */
    public static ShopCarItemDO parseJson2ShopCarItem(JSONObject json) throws JSONException {
        if (json == null){
            return null;
        }
        ShopCarItemDO shopCarItemDO = new ShopCarItemDO();
        if (json.has("cart_id") && !json.isNull("cart_id")){
            shopCarItemDO.setCartId(json.getString("cart_id"));
        }
        if(json.has("cart_productId") && !json.isNull("cart_productId")){
            shopCarItemDO.setItemId(json.getString("cart_productId"));
        }
        if(json.has("cart_sizeId") && !json.isNull("cart_sizeId")){
            shopCarItemDO.setSizeId(json.getString("cart_sizeId"));
        }
        if(json.has("cart_sizeName") && !json.isNull("cart_sizeName")){
            shopCarItemDO.setSizeName(json.getString("cart_sizeName"));
        }
        // cart_productNum, the quantity, is stored as a string in the item count field.
        if(json.has("cart_productNum") && !json.isNull("cart_productNum")){
            shopCarItemDO.setItemCount(json.getString("cart_productNum"));
        }
        if(json.has("pic_url") && !json.isNull("pic_url")){
            shopCarItemDO.setItemPic(json.getString("pic_url"));
        }
        if(json.has("title") && !json.isNull("title")){
            shopCarItemDO.setItemTitle(json.getString("title"));
        }
        if(json.has("color_id") && !json.isNull("color_id")){
            shopCarItemDO.setColorId(json.getString("color_id"));
        }
        if(json.has("color_name") && !json.isNull("color_name")){
            shopCarItemDO.setColorName(json.getString("color_name"));
        }
        if(json.has("price") && !json.isNull("price")){
            shopCarItemDO.setItemPrice(json.getString("price"));
        }
        // As in parseJson2ItemInfo, only diyUser itself is guarded; a missing usin_id, usin_name
        // or usin_pic inside it throws JSONException out of this method.
        if(json.has("diyUser") && !json.isNull("diyUser")){
            JSONObject userJson = json.getJSONObject("diyUser");
            shopCarItemDO.setUserId(userJson.getString("usin_id"));
            shopCarItemDO.setUserName(userJson.getString("usin_name"));
            shopCarItemDO.setUserPic(userJson.getString("usin_pic"));
        }
        return shopCarItemDO;
    }

    public static final ReceiverAddressDO parseJson2ReceiverAddress(JSONObject json) throws JSONException {
        // Unlike the cart and style parsers there is no null check here, so a null argument fails
        // on the first has call.
        ReceiverAddressDO receiverAddressDO = new ReceiverAddressDO();
        if (json.has("addr_id") && !json.isNull("addr_id")){
            receiverAddressDO.setReceiverId(json.getString("addr_id"));
        }
        if(json.has("addr_name") && !json.isNull("addr_name")){
            receiverAddressDO.setReceiverName(json.getString("addr_name"));
        }
        if (json.has("addr_address") && !json.isNull("addr_address")){
            receiverAddressDO.setReceiverAddress(json.getString("addr_address"));
        }
        if (json.has("addr_tel") && !json.isNull("addr_tel")){
            receiverAddressDO.setReceiverPhone(json.getString("addr_tel"));
        }
        if (json.has("addr_area") && !json.isNull("addr_area")){
            receiverAddressDO.setReceiverArea(json.getString("addr_area"));
        }
        if (json.has("addr_city") && !json.isNull("addr_city")){
            receiverAddressDO.setReceiverCity(json.getString("addr_city"));
        }
        if (json.has("addr_province") && !json.isNull("addr_province")){
            receiverAddressDO.setReceiverProv(json.getString("addr_province"));
        }
        // addr_top is copied as a string; this method does not interpret it.
        if (json.has("addr_top") && !json.isNull("addr_top")){
            receiverAddressDO.setReceiverAddrTop(json.getString("addr_top"));
        }
        return receiverAddressDO;
    }

    /**
     * order_productPrice is the unit price (orderProductPrice), order_price the total (orderPrice).
     */
    public static final OrderDO parseJson2OrderDo(JSONObject jsonObject) throws JSONException {
        // Every order field is copied as a string; no value is converted or checked.
        OrderDO orderDO = new OrderDO();
        if (jsonObject.has("order_id") && !jsonObject.isNull("order_id")){
            orderDO.setOrderId(jsonObject.getString("order_id"));
        }
        if(jsonObject.has("order_orderCode") && !jsonObject.isNull("order_orderCode")){
            orderDO.setOrderCode(jsonObject.getString("order_orderCode"));
        }
        if(jsonObject.has("order_productPrice") && !jsonObject.isNull("order_productPrice")){
            orderDO.setOrderProductPrice(jsonObject.getString("order_productPrice"));
        }
        if(jsonObject.has("order_num") && !jsonObject.isNull("order_num")){
            orderDO.setOrderNum(jsonObject.getString("order_num"));
        }
        if(jsonObject.has("order_state") && !jsonObject.isNull("order_state")){
            orderDO.setOrderState(jsonObject.getString("order_state"));
        }
        if(jsonObject.has("order_price") && !jsonObject.isNull("order_price")){
            orderDO.setOrderPrice(jsonObject.getString("order_price"));
        }
        if(jsonObject.has("orderStateName") && !jsonObject.isNull("orderStateName")){
            orderDO.setOrderStateName(jsonObject.getString("orderStateName"));
        }
        if(jsonObject.has("order_payType") && !jsonObject.isNull("order_payType")){
            orderDO.setOrderPayType(jsonObject.getString("order_payType"));
        }
        if(jsonObject.has("order_sendPrice") && !jsonObject.isNull("order_sendPrice")){
            orderDO.setOrderSendPrice(jsonObject.getString("order_sendPrice"));
        }
        if(jsonObject.has("order_payTime") && !jsonObject.isNull("order_payTime")){
            orderDO.setOrderPayTime(jsonObject.getString("order_payTime"));
        }
        if(jsonObject.has("order_about") && !jsonObject.isNull("order_about")){
            orderDO.setOrderAbout(jsonObject.getString("order_about"));
        }
        // order_time fills the creation time and is kept as the raw string, not passed through
        // formartTime.
        if(jsonObject.has("order_time") && !jsonObject.isNull("order_time")){
            orderDO.setOrderCreateTime(jsonObject.getString("order_time"));
        }
        if(jsonObject.has("order_userId") && !jsonObject.isNull("order_userId")){
            orderDO.setOrderUserId(jsonObject.getString("order_userId"));
        }
        if (jsonObject.has("order_pic") && !jsonObject.isNull("order_pic")){
            orderDO.setOrderPic(jsonObject.getString("order_pic"));
        }
        return orderDO;
    }

    public static final CouponDO parseJson2Coupon(JSONObject jsonObject) throws JSONException {
        // As with orders, all coupon values are kept as strings apart from the status, which is
        // mapped to a label.
        CouponDO couponDO = new CouponDO();
        if(jsonObject.has("id") && !jsonObject.isNull("id")){
            couponDO.setCouponId(jsonObject.getString("id"));
        }
        if(jsonObject.has("coupon_name") && !jsonObject.isNull("coupon_name")){
            couponDO.setCouponName(jsonObject.getString("coupon_name"));
        }
        if (jsonObject.has("status") && !jsonObject.isNull("status")){
            // Only the exact string "1" maps to "有效"; "0", "2" or any other value maps to "无效",
            // and an absent or null status leaves the field unset.
            couponDO.setCouponStatus(jsonObject.getString("status").equals("1") ? "有效" : "无效");
        }
        if (jsonObject.has("money") && !jsonObject.isNull("money")){
            couponDO.setCouponValue(jsonObject.getString("money"));
        }
        if (jsonObject.has("start_date") && !jsonObject.isNull("start_date")){
            couponDO.setCouponStart(jsonObject.getString("start_date"));
        }
        if (jsonObject.has("end_date") && !jsonObject.isNull("end_date")){
            couponDO.setCouponEnd(jsonObject.getString("end_date"));
        }
        if (jsonObject.has("coupon_img") && !jsonObject.isNull("coupon_img")){
            couponDO.setCouponImage(jsonObject.getString("coupon_img"));
        }
        return couponDO;
    }

    public static final GainsDO parseJson2Gains(JSONObject jsonObject) throws JSONException{
        // Maps one earnings record; only productNum is converted to a number.
        GainsDO gainsDO = new GainsDO();
        if (jsonObject.has("orderCode") && !jsonObject.isNull("orderCode")){
            gainsDO.setOrderCode(jsonObject.getString("orderCode"));
        }
        if(jsonObject.has("orderTime") && !jsonObject.isNull("orderTime")){
            gainsDO.setOrderTime(jsonObject.getString("orderTime"));
        }
        if(jsonObject.has("productTitle") && !jsonObject.isNull("productTitle")){
            gainsDO.setProductTitle(jsonObject.getString("productTitle"));
        }
        if(jsonObject.has("productCode") && !jsonObject.isNull("productCode")){
            gainsDO.setProductCode(jsonObject.getString("productCode"));
        }
        if(jsonObject.has("picUrl") && !jsonObject.isNull("picUrl")){
            gainsDO.setPicUrl(jsonObject.getString("picUrl"));
        }
        if(jsonObject.has("productNum") && !jsonObject.isNull("productNum")){
            // productNum is read as an int, so a non-numeric value throws JSONException and the
            // record is not returned.
            gainsDO.setProductNum(jsonObject.getInt("productNum"));
        }
        if(jsonObject.has("singlePrice") && !jsonObject.isNull("singlePrice")){
            gainsDO.setSinglePrice(jsonObject.getString("singlePrice"));
        }
        if(jsonObject.has("diyPrice") && !jsonObject.isNull("diyPrice")){
            gainsDO.setDiyPrice(jsonObject.getString("diyPrice"));
        }
        if(jsonObject.has("buyerName") && !jsonObject.isNull("buyerName")){
            gainsDO.setBuyerName(jsonObject.getString("buyerName"));
        }
        return gainsDO;
    }

    public static final MaskDO parseJson2MaskDO(JSONObject jsonObject) throws JSONException {
        // Only title and picUrl are read; any other key in the object is ignored.
        MaskDO maskDO = new MaskDO();
        if(jsonObject.has("title") && !jsonObject.isNull("title")){
            maskDO.setTitle(jsonObject.getString("title"));
        }
        if(jsonObject.has("picUrl") && !jsonObject.isNull("picUrl")){
            maskDO.setPicUrl(jsonObject.getString("picUrl"));
        }
        return maskDO;
    }
}
