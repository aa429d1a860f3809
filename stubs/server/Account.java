// Stand-in for the app's API server (the real one can't be had): one registered user and the business details they keep.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Account {
    public int userId;
    public String name = "";
    public String email = "";
    public String password = "";
    public String phone = "";
    public String userType = "";
    public String gender = "";
    public String dob = "";
    public String address = "";
    public String district = "";
    public String state = "";
    public String pincode = "";
    public String aadhaarCardNo = "";
    public String referralCode = "";
    public String referredBy = "";
    public String adminHelper = "NA";
    public String profilePic = "";
    public String membershipLevel = "SILVER";
    public String membershipNo = "";
    public String qualification = "NA";
    public String passingYear = "NA";
    public String keySkills = "";
    public String resumeUrl = "NA";
    public String deviceToken = "";
    public Business business;
    /** Rater userId -> rating 1..5. */
    public Map<Integer, Integer> ratings = new HashMap<>();
    /** Newest first; each {title, date, msg}. Starts with data.json's notifications. */
    public List<JsonObject> notifications = new ArrayList<>();

    public static final class Business {
        public int businessDetailsId;
        public String businessName = "";
        public String address = "";
        public String phone = "";
        public String email = "";
        public String pincode = "";
        public String state = "";
        public String district = "";
        public String image = "";
        public String hidePhone = "0";
        public String hideEmail = "0";
    }

    public Account() {
        JsonElement start = Store.data.get("notifications");
        if (start != null && start.isJsonArray()) {
            JsonArray list = start.getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                if (!n.has("date")) {
                    n.addProperty("date", Store.now());
                }
                notifications.add(n);
            }
        }
    }

    /** "0" when nobody rated, else the mean with at most one decimal, e.g. "3.5". */
    public String avgRating() {
        if (ratings.isEmpty()) {
            return "0";
        }
        int sum = 0;
        for (int r : ratings.values()) {
            sum += r;
        }
        BigDecimal mean = new BigDecimal(sum).divide(new BigDecimal(ratings.size()), 1, RoundingMode.HALF_UP);
        return mean.stripTrailingZeros().toPlainString();
    }

    public JsonObject toUserModel() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("name", name);
        o.addProperty("userType", userType);
        o.addProperty("profilePic", profilePic);
        o.addProperty("adminHelper", adminHelper);
        o.addProperty("avgRating", avgRating());
        o.addProperty("membershipLevel", membershipLevel);
        o.addProperty("membershipNo", membershipNo);
        o.addProperty("email", email);
        o.addProperty("phone", phone);
        o.addProperty("referralCode", referralCode);
        o.addProperty("referredBy", referredBy);
        o.addProperty("aadhaarCardNo", aadhaarCardNo);
        o.addProperty("dob", dob);
        o.addProperty("address", address);
        o.addProperty("gender", gender);
        o.addProperty("qualification", qualification);
        o.addProperty("passingYear", passingYear);
        o.addProperty("keySkills", keySkills);
        o.addProperty("resumeUrl", resumeUrl);
        o.addProperty("pincode", pincode);
        o.addProperty("state", state);
        o.addProperty("district", district);
        return o;
    }

    /** The BusinessDetails keys; all "" / hide flags "0" / id 0 when no business yet. */
    public JsonObject businessJson() {
        Business b = business == null ? new Business() : business;
        JsonObject o = new JsonObject();
        o.addProperty("businessDetailsId", b.businessDetailsId);
        o.addProperty("businessName", b.businessName);
        o.addProperty("address", b.address);
        o.addProperty("phone", b.phone);
        o.addProperty("email", b.email);
        o.addProperty("pincode", b.pincode);
        o.addProperty("state", b.state);
        o.addProperty("district", b.district);
        o.addProperty("image", b.image);
        o.addProperty("hidePhone", b.hidePhone);
        o.addProperty("hideEmail", b.hideEmail);
        return o;
    }
}
