// Stand-in for the app's API server (the real one can't be had): teams (join requests between accounts, found by
// referral code) and the accounts an account introduced.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Teams {

    static final class Request {
        int teamMemberRequestId;
        int from;
        int to;
        String status = "PENDING";
    }

    static final List<Request> requests = new ArrayList<>();

    /** The account types that own a team (the others have no join-request screen). */
    private static final List<String> OWNERS = Arrays.asList("FARMER", "MANUFACTURER", "SERVICE_PROVIDER", "RESELLER");

    private static final String[] MEMBER_KEYS = {"userId", "name", "userType", "profilePic", "avgRating",
            "membershipLevel", "membershipNo", "adminHelper", "email", "phone", "referralCode", "referredBy",
            "aadhaarCardNo", "dob", "address", "gender"};

    static void register() {
        ApiServer.route("searchTeam", true, Teams::searchTeam);
        ApiServer.route("sendTeamMemberRequest", true, Teams::sendRequest);
        ApiServer.route("getTeamMemberRequestList", true, Teams::requestList);
        ApiServer.route("acceptRejectTeamMemberRequest", true, Teams::acceptReject);
        ApiServer.route("getTeamJoinedList", true, Teams::joinedList);
        ApiServer.route("leaveTeam", true, Teams::leaveTeam);
        ApiServer.route("getTeamMemberList", true, Teams::memberList);
        ApiServer.route("allRequestListSendByMember", true, Teams::sentList);
        ApiServer.route("getIntroducedUserList", true, Teams::introducedList);
    }

    private static Reply searchTeam(Call call) {
        String code = call.str("searchKey").trim();
        Account found = null;
        for (Account a : Store.accounts) {
            if (!code.isEmpty() && a.referralCode != null && code.equalsIgnoreCase(a.referralCode.trim())
                    && OWNERS.contains(a.userType)) {
                found = a;
                break;
            }
        }
        if (found == null) {
            return Reply.fail("No team found with this referral code");
        }
        JsonObject team = new JsonObject();
        team.add("profileInfo", member(found));
        team.add("businessDetails", found.businessJson());
        JsonObject payload = new JsonObject();
        payload.add("team", team);
        return Reply.ok("", payload);
    }

    private static Reply sendRequest(Call call) {
        Account to = Store.account(call.num("requestTo"));
        if (to == null) {
            return Reply.fail("Search a team first");
        }
        if (to.userId == call.user.userId) {
            return Reply.fail("You cannot join your own team");
        }
        for (Request r : requests) {
            if (r.from == call.user.userId && r.to == to.userId && !r.status.equals("REJECTED")) {
                return Reply.fail(r.status.equals("PENDING") ? "Your request is already pending"
                        : "You are already in this team");
            }
        }
        Request r = new Request();
        r.teamMemberRequestId = Store.nextId();
        r.from = call.user.userId;
        r.to = to.userId;
        requests.add(0, r);
        Store.notify(to.userId, "Team request", call.user.name + " wants to join your team");
        return Reply.ok("Request sent");
    }

    private static Reply requestList(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Request r : requests) {
            if (r.to == call.user.userId && r.status.equals("PENDING")) {
                JsonObject row = person(r.from);
                row.addProperty("teamMemberRequestId", r.teamMemberRequestId);
                rows.add(row);
            }
        }
        return list(call, "teamMemberRequestList", rows);
    }

    private static Reply acceptReject(Call call) {
        Request r = request(call.num("teamMemberRequestId"));
        String status = call.str("status").trim();
        if (r == null || r.to != call.user.userId) {
            return Reply.fail("No such request");
        }
        if (!r.status.equals("PENDING")) {
            return Reply.fail("This request is already " + r.status.toLowerCase());
        }
        if (!status.equals("ACCEPTED") && !status.equals("REJECTED")) {
            return Reply.fail("The status must be ACCEPTED or REJECTED");
        }
        r.status = status;
        Store.notify(r.from, "Team request", call.user.name
                + (status.equals("ACCEPTED") ? " accepted" : " rejected") + " your request to join the team");
        return Reply.ok(status.equals("ACCEPTED") ? "Request accepted" : "Request rejected");
    }

    private static Reply joinedList(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Request r : requests) {
            if (r.from == call.user.userId && r.status.equals("ACCEPTED")) {
                JsonObject row = person(r.to);
                row.addProperty("teamMemberRequestId", r.teamMemberRequestId);
                rows.add(row);
            }
        }
        return list(call, "teamJoinedList", rows);
    }

    private static Reply leaveTeam(Call call) {
        Request r = request(call.num("teamMemberRequestId"));
        if (r == null || r.from != call.user.userId || !r.status.equals("ACCEPTED")) {
            return Reply.fail("You are not in this team");
        }
        requests.remove(r);
        return Reply.ok("You left the team");
    }

    private static Reply memberList(Call call) {
        int owner = call.num("userId");
        List<JsonObject> rows = new ArrayList<>();
        for (Request r : requests) {
            if (r.to == owner && r.status.equals("ACCEPTED")) {
                rows.add(person(r.from));
            }
        }
        return list(call, "myTeamMemberList", rows);
    }

    private static Reply sentList(Call call) {
        int sender = call.num("userId");
        List<JsonObject> rows = new ArrayList<>();
        for (Request r : requests) {
            if (r.from == sender) {
                JsonObject row = person(r.to);
                row.addProperty("status", r.status);
                rows.add(row);
            }
        }
        return list(call, "allRequestList", rows);
    }

    private static Reply introducedList(Call call) {
        Account u = Store.account(call.num("userId"));
        String code = u == null || u.referralCode == null ? "" : u.referralCode.trim();
        List<JsonObject> rows = new ArrayList<>();
        for (Account a : Store.accounts) {
            if (!code.isEmpty() && a.referredBy != null && code.equalsIgnoreCase(a.referredBy.trim())) {
                rows.add(member(a));
            }
        }
        return list(call, "introducedUserList", rows);
    }

    // ---- helpers

    private static Request request(int id) {
        for (Request r : requests) {
            if (r.teamMemberRequestId == id) {
                return r;
            }
        }
        return null;
    }

    /** {name, profilePic} of an account. */
    private static JsonObject person(int userId) {
        Account a = Store.account(userId);
        JsonObject row = new JsonObject();
        row.addProperty("name", a == null || a.name == null ? "" : a.name);
        row.addProperty("profilePic", a == null || a.profilePic == null ? "" : a.profilePic);
        return row;
    }

    /** The 16 member fields, taken from the account's UserModel. */
    private static JsonObject member(Account a) {
        JsonObject user = a.toUserModel();
        JsonObject m = new JsonObject();
        for (String key : MEMBER_KEYS) {
            m.add(key, user.get(key));
        }
        return m;
    }

    /** The asked page ("page", default 1) of the list, 10 rows a page. */
    private static Reply list(Call call, String key, List<JsonObject> rows) {
        JsonObject payload = new JsonObject();
        payload.add(key, Store.page(rows, call.page(), 10));
        return Reply.ok("", payload);
    }
}
