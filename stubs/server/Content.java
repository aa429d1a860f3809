// Stand-in for the app's API server (the real one can't be had): fixed texts and lists, feedback, notifications, donations.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Content {
    /** Every feedback received: {userId, feedback, date}. */
    static final List<JsonObject> feedback = new ArrayList<>();
    /** Donation orders by ORDER_ID: the checkSum sent back plus userId and status. */
    static final Map<String, JsonObject> orders = new HashMap<>();

    private Content() {
    }

    static void register() {
        ApiServer.route("getAboutUs", true, call -> text("aboutUs", "aboutUs"));
        ApiServer.route("getPrivacyPolicy", true, call -> text("privacyPolicy", "privacyPolicy"));
        ApiServer.route("getTermsConditions", true, call -> text("termsCondition", "termsCondition"));
        ApiServer.route("getFaqList", true, Content::getFaqList);
        ApiServer.route("saveFeedback", true, Content::saveFeedback);
        ApiServer.route("getNotificationList", true, Content::getNotificationList);
        ApiServer.route("getDonationContent", true, Content::getDonationContent);
        ApiServer.route("donationCheckout", true, Content::donationCheckout);
        ApiServer.route("getStateList", true, Content::getStateList);
        ApiServer.route("getStateWiseDistrictList", true, Content::getStateWiseDistrictList);
        ApiServer.route("getProductCategoryList", true, Content::getProductCategoryList);
    }

    private static Reply text(String dataKey, String payloadKey) {
        JsonObject p = new JsonObject();
        p.addProperty(payloadKey, Store.data.get(dataKey).getAsString());
        return Reply.ok("", p);
    }

    private static Reply getFaqList(Call call) {
        JsonObject p = new JsonObject();
        p.add("list", Store.data.getAsJsonArray("faq").deepCopy());
        return Reply.ok("", p);
    }

    private static Reply saveFeedback(Call call) {
        String text = call.str("feedback").trim();
        if (text.isEmpty()) {
            return Reply.fail("Please write your feedback first");
        }
        JsonObject f = new JsonObject();
        f.addProperty("userId", call.user.userId);
        f.addProperty("feedback", text);
        f.addProperty("date", Store.now());
        feedback.add(f);
        return Reply.ok("Thank you for your feedback");
    }

    private static Reply getNotificationList(Call call) {
        JsonObject page = Store.page(call.user.notifications, call.page(), 10);
        JsonObject list = new JsonObject();
        list.add("current_page", page.get("currentPage"));
        list.add("last_page", page.get("lastPage"));
        list.add("dataList", page.get("list"));
        JsonObject p = new JsonObject();
        p.add("notificationList", list);
        return Reply.ok("", p);
    }

    private static Reply getDonationContent(Call call) {
        JsonObject p = new JsonObject();
        p.add("donationContent", Store.data.getAsJsonObject("donation").deepCopy());
        return Reply.ok("", p);
    }

    private static Reply donationCheckout(Call call) {
        String amount = call.str("amount").trim();
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return Reply.fail("Choose an amount from the list");
        }
        boolean listed = false;
        for (JsonElement e : Store.data.getAsJsonObject("donation").getAsJsonArray("amountList")) {
            if (new BigDecimal(e.getAsString()).compareTo(value) == 0) {
                listed = true;
            }
        }
        if (!listed) {
            return Reply.fail("Choose an amount from the list");
        }
        String orderId = "ORDER" + Store.nextId();
        byte[] raw = new byte[16];
        Store.random.nextBytes(raw);
        StringBuilder txnToken = new StringBuilder();
        for (byte b : raw) {
            txnToken.append(String.format("%02x", b & 0xff));
        }
        JsonObject body = new JsonObject();
        body.addProperty("txnToken", txnToken.toString());
        JsonObject token = new JsonObject();
        token.add("body", body);
        JsonObject checkSum = new JsonObject();
        checkSum.addProperty("ORDER_ID", orderId);
        checkSum.addProperty("MID", Store.data.get("merchantId").getAsString());
        checkSum.addProperty("TXN_AMOUNT", amount);
        checkSum.addProperty("CALLBACK_URL", "https://api-server.example/api/donationCallback?ORDER_ID=" + orderId);
        checkSum.add("token", token);

        JsonObject order = checkSum.deepCopy();
        order.addProperty("userId", call.user.userId);
        order.addProperty("status", "CREATED");
        order.addProperty("date", Store.now());
        orders.put(orderId, order);

        JsonObject p = new JsonObject();
        p.add("checkSum", checkSum);
        return Reply.ok("Order created", p);
    }

    private static Reply getStateList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement s : Store.data.getAsJsonArray("states")) {
            JsonObject o = new JsonObject();
            o.addProperty("state", s.getAsString());
            list.add(o);
        }
        JsonObject p = new JsonObject();
        p.add("list", list);
        return Reply.ok("", p);
    }

    private static Reply getStateWiseDistrictList(Call call) {
        JsonArray list = new JsonArray();
        JsonElement districts = Store.data.getAsJsonObject("districts").get(call.str("state").trim());
        if (districts != null) {
            for (JsonElement d : districts.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("district", d.getAsString());
                list.add(o);
            }
        }
        JsonObject p = new JsonObject();
        p.add("list", list);
        return Reply.ok("", p);
    }

    private static Reply getProductCategoryList(Call call) {
        JsonElement categories = Store.data.getAsJsonObject("categories").get(call.str("userType").trim());
        JsonObject p = new JsonObject();
        p.add("list", categories == null ? new JsonArray() : categories.getAsJsonArray().deepCopy());
        return Reply.ok("", p);
    }
}
