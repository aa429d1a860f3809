// Stand-in for the app's API server (the real one can't be had): sign-up, log-in, passwords, profile and business details.
package server;

import com.google.gson.JsonObject;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Accounts {

    /** Live password-reset codes: userId -> code. The code goes out only by mail. */
    private static final Map<Integer, String> resetCodes = new HashMap<>();
    /** The stand-in's outbox (it can't send mail): address (lower case) -> the last mail's text; only tests read it. */
    private static final Map<String, String> outbox = new HashMap<>();

    private Accounts() {
    }

    static void register() {
        ApiServer.route("auth/signUp", false, Accounts::signUp);
        ApiServer.route("auth/login", false, Accounts::login);
        ApiServer.route("auth/logout", true, Accounts::logout);
        ApiServer.route("forgotPassword", false, Accounts::forgotPassword);
        ApiServer.route("resetPassword", false, Accounts::resetPassword);
        ApiServer.route("changePassword", true, Accounts::changePassword);
        ApiServer.route("updatePhoneNo", true, Accounts::updatePhoneNo);
        // FcmService may send the token before anyone has logged in.
        ApiServer.route("updateDeviceToken", false, Accounts::updateDeviceToken);
        ApiServer.route("getProfileData", true, Accounts::getProfileData);
        ApiServer.route("uploadProfilePic", true, Accounts::uploadProfilePic);
        ApiServer.route("uploadResume", true, Accounts::uploadResume);
        ApiServer.route("saveJobSeekerSkill", true, Accounts::saveJobSeekerSkill);
        ApiServer.route("getBusinessDetails", true, Accounts::getBusinessDetails);
        ApiServer.route("saveBusinessDetails", true, Accounts::saveBusinessDetails);
        ApiServer.route("updateBusinessDetails", true, Accounts::updateBusinessDetails);
        ApiServer.route("hideUnhidePhoneEmail", true, Accounts::hideUnhidePhoneEmail);
    }

    private static Account byEmail(String email) {
        for (Account a : Store.accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /** {tokenType:"Bearer", token, userModel} with a new token for the account. */
    private static JsonObject session(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("tokenType", "Bearer");
        p.addProperty("token", Store.newToken(a));
        p.add("userModel", a.toUserModel());
        return p;
    }

    private static Reply signUp(Call call) {
        String email = call.str("email").trim();
        String password = call.str("password");
        if (email.isEmpty() || password.isEmpty()) {
            return Reply.invalid("Email and password are required");
        }
        if (byEmail(email) != null) {
            return Reply.fail("This email is already registered");
        }
        Account a = new Account();
        a.userId = Store.nextId();
        a.name = call.str("name").trim();
        a.email = email;
        a.password = password;
        a.phone = call.str("phone").trim();
        a.userType = call.str("userType").trim().replace(' ', '_').toUpperCase(Locale.ROOT);
        a.gender = call.str("gender").trim();
        a.dob = call.str("dob").trim();
        a.address = call.str("address").trim();
        a.district = call.str("district").trim();
        a.state = call.str("state").trim();
        a.pincode = call.str("pincode").trim();
        a.aadhaarCardNo = call.str("adharCardNo").trim();
        a.referredBy = call.str("referralCode").trim();
        String helper = call.str("adminHelper").trim();
        a.adminHelper = helper.isEmpty() ? "NA" : helper;
        a.referralCode = "REF" + a.userId;
        a.membershipNo = String.format(Locale.ROOT, "M%06d", a.userId);
        Store.accounts.add(a);
        return Reply.ok("Registered successfully", session(a));
    }

    private static Reply login(Call call) {
        Account a = byEmail(call.str("email").trim());
        if (a == null) {
            return Reply.fail("No account with this email");
        }
        if (!a.password.equals(call.str("password"))) {
            return Reply.fail("Wrong password");
        }
        return Reply.ok("Logged in successfully", session(a));
    }

    private static Reply logout(Call call) {
        Store.tokens.remove(call.token);
        return Reply.ok("Logged out successfully");
    }

    /** {email}: mails a new reset code; {email, otp}: checks the code the user typed. */
    private static Reply forgotPassword(Call call) {
        Account a = byEmail(call.str("email").trim());
        if (a == null) {
            return Reply.fail("No account with this email");
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", a.userId);
        if (call.body.has("otp")) {
            if (!call.str("otp").trim().equals(resetCodes.get(a.userId))) {
                return Reply.fail("Invalid OTP");
            }
            return Reply.ok("OTP verified", p);
        }
        String code = String.valueOf(100000 + Store.random.nextInt(900000));
        resetCodes.put(a.userId, code);
        outbox.put(a.email.toLowerCase(Locale.ROOT), "Your OTP to reset your password is " + code);
        return Reply.ok("OTP generated", p);
    }

    private static Reply resetPassword(Call call) {
        Account a = Store.account(call.num("userId"));
        if (a == null) {
            return Reply.fail("No such user");
        }
        if (!call.str("otp").trim().equals(resetCodes.get(a.userId))) {
            return Reply.fail("Invalid OTP");
        }
        String password = call.str("password");
        if (password.isEmpty()) {
            return Reply.fail("Password is required");
        }
        a.password = password;
        resetCodes.remove(a.userId);
        return Reply.ok("Password reset successfully");
    }

    /** GET /__mail?email=...: {text} of the last mail the stand-in "sent" to that address ("" when none). */
    static Reply mail(Call call) {
        JsonObject p = new JsonObject();
        p.addProperty("text", outbox.getOrDefault(call.str("email").trim().toLowerCase(Locale.ROOT), ""));
        return Reply.ok("", p);
    }

    private static Reply changePassword(Call call) {
        if (!call.user.password.equals(call.str("currentPassword"))) {
            return Reply.fail("Current password is wrong");
        }
        String password = call.str("newPassword");
        if (password.isEmpty()) {
            return Reply.fail("New password is required");
        }
        call.user.password = password;
        return Reply.ok("Password changed successfully");
    }

    private static Reply updatePhoneNo(Call call) {
        String phone = call.str("phone").trim();
        if (phone.isEmpty()) {
            return Reply.fail("Phone number is required");
        }
        call.user.phone = phone;
        return Reply.ok("Phone number updated");
    }

    private static Reply updateDeviceToken(Call call) {
        if (call.user == null) {
            return Reply.fail("Log in to register a device");
        }
        call.user.deviceToken = call.str("deviceToken").trim();
        return Reply.ok("Device token updated");
    }

    private static Reply getProfileData(Call call) {
        JsonObject p = new JsonObject();
        p.add("userModel", call.user.toUserModel());
        return Reply.ok("", p);
    }

    /** "png" or "jpg" from the decoded bytes' magic numbers, null when neither (or not Base64). */
    private static String imageExt(String base64) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        return null;
    }

    private static Reply uploadProfilePic(Call call) {
        String image = call.str("profilePic").trim();
        if (image.isEmpty()) {
            return Reply.fail("No picture was sent");
        }
        String ext = imageExt(image);
        if (ext == null) {
            return Reply.fail("The picture must be a PNG or JPEG image");
        }
        call.user.profilePic = Store.saveFile(image, ext);
        return Reply.ok("Profile picture updated");
    }

    private static Reply uploadResume(Call call) {
        String resume = call.str("resume").trim();
        String prefix = "data:application/";
        int semi = resume.indexOf(";base64,");
        if (!resume.startsWith(prefix) || semi < 0) {
            return Reply.fail("The resume must be sent as a data URI");
        }
        String ext = resume.substring(prefix.length(), semi).toLowerCase(Locale.ROOT);
        if (!ext.equals("pdf") && !ext.equals("doc") && !ext.equals("docx")) {
            return Reply.fail("The resume must be a PDF, DOC or DOCX file");
        }
        String content = resume.substring(semi + ";base64,".length());
        if (content.isEmpty()) {
            return Reply.fail("The resume file is empty");
        }
        try {
            Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return Reply.fail("The resume is not valid Base64");
        }
        call.user.resumeUrl = Store.saveFile(content, ext);
        JsonObject p = new JsonObject();
        p.addProperty("resume", call.user.resumeUrl);
        return Reply.ok("Resume uploaded", p);
    }

    private static Reply saveJobSeekerSkill(Call call) {
        call.user.keySkills = call.str("keySkills").trim();
        call.user.qualification = call.str("qualification").trim();
        call.user.passingYear = call.str("passingYear").trim();
        return Reply.ok("Qualification details saved");
    }

    private static Reply getBusinessDetails(Call call) {
        JsonObject p = new JsonObject();
        p.add("businessDetails", call.user.businessJson());
        return Reply.ok("", p);
    }

    /** Copies the form into b; an empty image keeps the old one. Returns a refusal message, or null when done. */
    private static String fill(Account.Business b, Call call) {
        String image = call.str("image").trim();
        String url = null;
        if (!image.isEmpty()) {
            String ext = imageExt(image);
            if (ext == null) {
                return "The image must be a PNG or JPEG image";
            }
            url = Store.saveFile(image, ext);
        }
        b.businessName = call.str("businessName").trim();
        b.address = call.str("address").trim();
        b.phone = call.str("phone").trim();
        b.email = call.str("email").trim();
        b.state = call.str("state").trim();
        b.district = call.str("district").trim();
        b.pincode = call.str("pincode").trim();
        if (url != null) {
            b.image = url;
        }
        return null;
    }

    private static Reply saveBusinessDetails(Call call) {
        Account.Business b = call.user.business == null ? new Account.Business() : call.user.business;
        String refused = fill(b, call);
        if (refused != null) {
            return Reply.fail(refused);
        }
        if (b.businessDetailsId == 0) {
            b.businessDetailsId = Store.nextId();
        }
        call.user.business = b;
        return Reply.ok("Business details saved");
    }

    private static Reply updateBusinessDetails(Call call) {
        Account.Business b = call.user.business;
        if (b == null || b.businessDetailsId != call.num("businessDetailsId")) {
            return Reply.fail("No such business details");
        }
        String refused = fill(b, call);
        if (refused != null) {
            return Reply.fail(refused);
        }
        return Reply.ok("Business details updated");
    }

    private static Reply hideUnhidePhoneEmail(Call call) {
        Account.Business b = call.user.business;
        if (b == null || b.businessDetailsId != call.num("businessDetailsId")) {
            return Reply.fail("Save your business details first");
        }
        String type = call.str("type").trim();
        String flag = call.str("flag").trim();
        if (!flag.equals("0") && !flag.equals("1")) {
            return Reply.fail("Flag must be 0 or 1");
        }
        if (type.equals("PHONE")) {
            b.hidePhone = flag;
            return Reply.ok(flag.equals("1") ? "Phone number hidden" : "Phone number shown");
        }
        if (type.equals("EMAIL")) {
            b.hideEmail = flag;
            return Reply.ok(flag.equals("1") ? "Email hidden" : "Email shown");
        }
        return Reply.fail("Type must be PHONE or EMAIL");
    }
}
