// Stand-in for the app's API server (the real one can't be had): products and services of the accounts, with their
// images and brochures, and the products a reseller adds to its own list.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class Catalog {

    private static final int PER_PAGE = 10;

    static final class Product {
        int productId;
        int ownerId;
        int productCategoryId;
        String productName, productDescription, dispatchTime, quantity, address, phone, email, state, district,
                pincode, image = "", brochure = "";
    }

    static final class Service {
        int serviceId;
        int ownerId;
        int productCategoryId;
        String serviceName, serviceDescription, address, phone, email, state, district, pincode, image = "",
                brochure = "";
    }

    /** Newest first. */
    static final List<Product> products = new ArrayList<>();
    static final List<Service> services = new ArrayList<>();
    /** Products resellers added to their lists: {resellerId, productId}, newest first. */
    static final List<int[]> resold = new ArrayList<>();

    static void register() {
        ApiServer.route("getMyProductList", true, Catalog::myProducts);
        ApiServer.route("getProductList", true, Catalog::productList);
        ApiServer.route("getProductDetails", true, Catalog::productDetails);
        ApiServer.route("deleteProduct", true, Catalog::deleteProduct);
        ApiServer.route("saveProduct", true, call -> saveProduct(call, false));
        ApiServer.route("updateProduct", true, call -> saveProduct(call, true));
        ApiServer.route("saveResellerProduct", true, Catalog::saveResellerProduct);
        ApiServer.route("getMyServiceList", true, Catalog::myServices);
        ApiServer.route("getServiceList", true, Catalog::serviceList);
        ApiServer.route("getServiceDetails", true, Catalog::serviceDetails);
        ApiServer.route("deleteService", true, Catalog::deleteService);
        ApiServer.route("saveService", true, call -> saveService(call, false));
        ApiServer.route("updateService", true, call -> saveService(call, true));
    }

    /** Whether the account has a product (its own or one it resells) or a service in that category. */
    static boolean hasCategory(int userId, int categoryId) {
        for (Product p : productsOf(userId)) {
            if (p.productCategoryId == categoryId) {
                return true;
            }
        }
        for (Service s : services) {
            if (s.ownerId == userId && s.productCategoryId == categoryId) {
                return true;
            }
        }
        return false;
    }

    static Product product(int productId) {
        for (Product p : products) {
            if (p.productId == productId) {
                return p;
            }
        }
        return null;
    }

    static Service service(int serviceId) {
        for (Service s : services) {
            if (s.serviceId == serviceId) {
                return s;
            }
        }
        return null;
    }

    /** The account's own products, then the products it added as a reseller. */
    static List<Product> productsOf(int userId) {
        List<Product> list = new ArrayList<>();
        for (Product p : products) {
            if (p.ownerId == userId) {
                list.add(p);
            }
        }
        for (int[] link : resold) {
            Product p = product(link[1]);
            if (link[0] == userId && p != null) {
                list.add(p);
            }
        }
        return list;
    }

    // ---- products

    /** The user's own products, then those it added as a reseller (a reseller's list holds only these). */
    private static Reply myProducts(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Product p : productsOf(call.user.userId)) {
            rows.add(productRow(p));
        }
        JsonObject list = Store.page(rows, call.page(), PER_PAGE);
        list.add("productList", list.get("list"));
        JsonObject payload = new JsonObject();
        payload.add("myProductsList", list);
        return Reply.ok("", payload);
    }

    private static Reply productList(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Product p : productsOf(call.num("userId"))) {
            rows.add(productRow(p));
        }
        JsonObject payload = new JsonObject();
        payload.add("productList", Store.page(rows, call.page(), PER_PAGE));
        return Reply.ok("", payload);
    }

    private static JsonObject productRow(Product p) {
        JsonObject row = new JsonObject();
        row.addProperty("productId", p.productId);
        row.addProperty("productName", p.productName);
        row.addProperty("productDescription", p.productDescription);
        row.addProperty("image", p.image);
        return row;
    }

    private static Reply productDetails(Call call) {
        Product p = product(call.num("productId"));
        if (p == null) {
            return Reply.fail("No such product");
        }
        JsonObject owner = businessOf(p.ownerId);
        JsonObject d = new JsonObject();
        d.addProperty("productCategoryId", p.productCategoryId);
        d.addProperty("productName", p.productName);
        d.addProperty("productDescription", p.productDescription);
        d.addProperty("image", p.image);
        d.addProperty("dispatchTime", p.dispatchTime);
        d.addProperty("quantity", p.quantity);
        d.addProperty("address", p.address);
        d.addProperty("district", p.district);
        d.addProperty("state", p.state);
        d.addProperty("pincode", p.pincode);
        d.addProperty("phone", p.phone);
        d.addProperty("email", p.email);
        d.addProperty("hidePhone", owner.get("hidePhone").getAsString());
        d.addProperty("hideEmail", owner.get("hideEmail").getAsString());
        d.addProperty("brochure", p.brochure);
        JsonObject payload = new JsonObject();
        payload.add("productDetails", d);
        return Reply.ok("", payload);
    }

    private static Reply deleteProduct(Call call) {
        Product p = product(call.num("productId"));
        if (p == null) {
            return Reply.fail("No such product");
        }
        if (p.ownerId != call.user.userId) {
            return Reply.fail("Only the owner can delete this product");
        }
        products.remove(p);
        resold.removeIf(link -> link[1] == p.productId);
        return Reply.ok("Product deleted");
    }

    private static Reply saveProduct(Call call, boolean update) {
        Product p;
        if (update) {
            p = product(call.num("productId"));
            if (p == null) {
                return Reply.fail("No such product");
            }
            if (p.ownerId != call.user.userId) {
                return Reply.fail("Only the owner can update this product");
            }
        } else {
            p = new Product();
            p.productId = Store.nextId();
            p.ownerId = call.user.userId;
        }
        int category = call.num("productCategory");
        if (!update || category != 0) {
            p.productCategoryId = category;
        }
        p.productName = call.str("productName").trim();
        p.productDescription = call.str("productDescription").trim();
        p.dispatchTime = call.str("dispatchTime").trim();
        p.quantity = call.str("quantity").trim();
        p.address = call.str("address").trim();
        p.phone = call.str("phone").trim();
        p.email = call.str("email").trim();
        p.state = call.str("state").trim();
        p.district = call.str("district").trim();
        p.pincode = call.str("pincode").trim();
        p.image = upload(call.str("image"), imageExt(call.str("image")), p.image);
        p.brochure = upload(call.str("brochure"), "pdf", p.brochure);
        if (update) {
            return Reply.ok("Product updated");
        }
        products.add(0, p);
        return Reply.ok("Product saved");
    }

    private static Reply saveResellerProduct(Call call) {
        if (!"RESELLER".equals(call.user.userType)) {
            return Reply.fail("Only a reseller can add products to its list");
        }
        Product p = product(call.num("productId"));
        if (p == null) {
            return Reply.fail("No such product");
        }
        if (p.ownerId == call.user.userId) {
            return Reply.fail("This is your own product");
        }
        for (int[] link : resold) {
            if (link[0] == call.user.userId && link[1] == p.productId) {
                return Reply.fail("This product is already in your list");
            }
        }
        resold.add(0, new int[]{call.user.userId, p.productId});
        return Reply.ok("Product added to your list");
    }

    // ---- services

    private static Reply myServices(Call call) {
        JsonObject list = Store.page(serviceRows(call.user.userId), call.page(), PER_PAGE);
        list.add("productList", list.get("list"));
        JsonObject payload = new JsonObject();
        payload.add("myServiceList", list);
        return Reply.ok("", payload);
    }

    private static Reply serviceList(Call call) {
        JsonObject payload = new JsonObject();
        payload.add("serviceList", Store.page(serviceRows(call.num("userId")), call.page(), PER_PAGE));
        return Reply.ok("", payload);
    }

    private static List<JsonObject> serviceRows(int userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (Service s : services) {
            if (s.ownerId == userId) {
                JsonObject row = new JsonObject();
                row.addProperty("serviceId", s.serviceId);
                row.addProperty("serviceName", s.serviceName);
                row.addProperty("serviceDescription", s.serviceDescription);
                row.addProperty("image", s.image);
                rows.add(row);
            }
        }
        return rows;
    }

    private static Reply serviceDetails(Call call) {
        Service s = service(call.num("serviceId"));
        if (s == null) {
            return Reply.fail("No such service");
        }
        JsonObject owner = businessOf(s.ownerId);
        JsonObject d = new JsonObject();
        d.addProperty("serviceName", s.serviceName);
        d.addProperty("serviceDescription", s.serviceDescription);
        d.addProperty("image", s.image);
        d.addProperty("address", s.address);
        d.addProperty("district", s.district);
        d.addProperty("state", s.state);
        d.addProperty("pincode", s.pincode);
        d.addProperty("phone", s.phone);
        d.addProperty("email", s.email);
        d.addProperty("brochure", s.brochure);
        d.addProperty("hidePhone", owner.get("hidePhone").getAsString());
        d.addProperty("hideEmail", owner.get("hideEmail").getAsString());
        JsonObject payload = new JsonObject();
        payload.add("serviceDetails", d);
        return Reply.ok("", payload);
    }

    private static Reply deleteService(Call call) {
        Service s = service(call.num("serviceId"));
        if (s == null) {
            return Reply.fail("No such service");
        }
        if (s.ownerId != call.user.userId) {
            return Reply.fail("Only the owner can delete this service");
        }
        services.remove(s);
        return Reply.ok("Service deleted");
    }

    private static Reply saveService(Call call, boolean update) {
        Service s;
        if (update) {
            s = service(call.num("serviceId"));
            if (s == null) {
                return Reply.fail("No such service");
            }
            if (s.ownerId != call.user.userId) {
                return Reply.fail("Only the owner can update this service");
            }
        } else {
            s = new Service();
            s.serviceId = Store.nextId();
            s.ownerId = call.user.userId;
        }
        int category = call.num("productCategory");
        if (!update || category != 0) {
            s.productCategoryId = category;
        }
        s.serviceName = call.str("serviceName").trim();
        s.serviceDescription = call.str("serviceDescription").trim();
        s.address = call.str("address").trim();
        s.phone = call.str("phone").trim();
        s.email = call.str("email").trim();
        s.state = call.str("state").trim();
        s.district = call.str("district").trim();
        s.pincode = call.str("pincode").trim();
        s.image = upload(call.str("image"), imageExt(call.str("image")), s.image);
        s.brochure = upload(call.str("brochure"), "pdf", s.brochure);
        if (update) {
            return Reply.ok("Service updated");
        }
        services.add(0, s);
        return Reply.ok("Service saved");
    }

    // ---- helpers

    /** The owner's business details ("0" hide flags when there are none). */
    private static JsonObject businessOf(int userId) {
        Account owner = Store.account(userId);
        if (owner == null) {
            JsonObject none = new JsonObject();
            none.addProperty("hidePhone", "0");
            none.addProperty("hideEmail", "0");
            return none;
        }
        return owner.businessJson();
    }

    /** Stores a new upload; an empty one keeps the old URL. */
    private static String upload(String content, String ext, String old) {
        if (content.trim().isEmpty()) {
            return old;
        }
        return Store.saveFile(content.trim(), ext);
    }

    /** "png" or "jpg", from the first bytes of the Base64 content. */
    private static String imageExt(String content) {
        String b64 = content.trim();
        int comma = b64.indexOf(',');
        if (b64.startsWith("data:") && comma >= 0) {
            b64 = b64.substring(comma + 1);
        }
        b64 = b64.replaceAll("\\s", "");
        if (b64.length() > 16) {
            b64 = b64.substring(0, 16);
        }
        try {
            byte[] head = Base64.getDecoder().decode(b64);
            if (head.length >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return "png";
            }
        } catch (IllegalArgumentException e) {
            // not Base64: stored as a jpg like any other picture
        }
        return "jpg";
    }
}
