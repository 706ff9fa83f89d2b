/*
 * Stand-in for the app's cloud server, which can't be had: a loopback HTTP server that does the work of
 * the endpoints the app calls over a store of its own (DemoStore), seeded from demo-shop.json beside
 * this file. Started by the tests and by the start; the app reaches it through the system property
 * valririo.server (see cn.valririo.www.http.HttpConfig), and its area-domain answer points every base
 * URL of the app at it (the push channel, wsBase, at its PushServer). Endpoints are matched by the end of
 * the path, so any context path works.
 */
package cn.valririo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.valririo.www.util.CryptoUtil;

public class DemoServer {
    private static final Gson GSON = new Gson();
    /**
     * Sync polling: keys given per page of querySyncEntityKeys, and the most the app asks for in one
     * querySyncByEntityKeys.
     */
    private static final int SYNC_KEYS_PER_PAGE = 100;
    private static final int SYNC_KEYS_PER_QUERY = 50;
    /**
     * Notifications given in one answer of queryNotifiCations.
     */
    private static final int NOTIFICATION_PAGE_SIZE = 20;

    private final DemoStore store;
    private HttpServer server;
    private PushServer push;
    /**
     * Every request received: "path body", in order.
     */
    private final List<String> requestLog = new ArrayList<>();

    public DemoServer() {
        this(DemoStore.loadDefault());
    }

    public DemoServer(DemoStore store) {
        this.store = store;
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free port. Started again after stop(), the push channel listens on the
     * port it had, as a server keeps its ports (the app dials the wsBase port it was given at login).
     */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "DemoServer");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
        push = new PushServer(push == null ? 0 : push.getPort());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            push.stop();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public DemoStore getStore() {
        return store;
    }

    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] raw = readBytes(exchange.getRequestBody());
        String body = new String(raw, "UTF-8");
        synchronized (this) {
            requestLog.add(path + " " + body);
        }
        if ("PUT".equals(exchange.getRequestMethod())) {
            int status = upload(path, raw, exchange);
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        String picture = adPicture(path);
        byte[] uploaded = store.getFile(path);
        if (picture != null || uploaded != null) {
            byte[] bytes = uploaded;
            if (picture != null) {
                InputStream in = DemoStore.openDataFile(picture);
                try {
                    bytes = readBytes(in);
                } finally {
                    in.close();
                }
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        Map<String, Object> answer;
        try {
            if (path.endsWith("pos/v1/image/sendproductimage")) {
                answer = sendProductImage(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
            } else {
                answer = dispatch(path, query, body, exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(null, "服务器内部错误: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * The picture of a second-screen ad the store holds, at its fileUrl under the store image URL (the server's
     * root): the name of that file beside demo-shop.json. Null for any other path.
     */
    private String adPicture(String path) {
        for (Map<String, Object> ad : store.getRows("SyncSecondScreenAD")) {
            if (path.equals("/" + ad.get("fileUrl"))) {
                return String.valueOf(ad.get("fileUrl"));
            }
        }
        return null;
    }

    /**
     * Upload grants given by UpyunUpload/RestApiAuthCode and not used yet: the upload path, then the
     * Authorization, Date and Content-MD5 the PUT must carry, and the file's full path.
     */
    private final Map<String, String[]> uploadGrants = new LinkedHashMap<>();

    /**
     * A file PUT to the image storage (as the cloud storage's REST upload): kept under its full path (then
     * served at the store image root) when the path was granted and the request carries that grant's
     * Authorization, Date and Content-MD5, and the bytes have that MD5. The HTTP status to answer.
     */
    private int upload(String path, byte[] bytes, HttpExchange exchange) {
        String[] grant;
        synchronized (this) {
            grant = uploadGrants.get(path);
        }
        if (grant == null) {
            return 404;
        }
        if (!grant[0].equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !grant[1].equals(exchange.getRequestHeaders().getFirst("Date"))
                || !grant[2].equals(exchange.getRequestHeaders().getFirst("Content-MD5"))) {
            return 401;
        }
        if (!grant[2].equalsIgnoreCase(DemoStore.md5Hex(bytes))) {
            return 400;
        }
        synchronized (this) {
            uploadGrants.remove(path);
        }
        store.putFile(grant[3], bytes);
        return 200;
    }

    /**
     * UpyunUpload/RestApiAuthCode: the grant to PUT one file (FilePath + FileName, ContentMd5) to the image
     * storage. Signed with the account's password (CryptoUtil.sign), no token. Answers the upload URL, the
     * Date and Authorization headers to send, the file's public URL and full path.
     */
    private Map<String, Object> uploadAuthCode(JsonObject request, String body, String signature) {
        if (signature == null || !signature.equals(CryptoUtil.sign(body, store.getPassword()))) {
            return error(1032, "账号或密码错误");
        }
        String filePath = string(request, "FilePath");
        String fileName = string(request, "FileName");
        String md5 = string(request, "ContentMd5");
        if (filePath == null || fileName == null || fileName.isEmpty() || md5 == null || md5.isEmpty()) {
            return error(null, "请求参数错误");
        }
        String fullPath = (filePath.startsWith("/") ? "" : "/") + filePath + (filePath.endsWith("/") ? "" : "/") + fileName;
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = gmt.format(new Date());
        String uploadPath = "/upload" + fullPath;
        String authorization = "UPYUN demo:" + CryptoUtil.sign("PUT&" + uploadPath + "&" + date + "&" + md5, store.getPassword());
        synchronized (this) {
            uploadGrants.put(uploadPath, new String[]{authorization, date, md5, fullPath});
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uploadUrl", getBaseUrl() + uploadPath.substring(1));
        result.put("gmtDate", date);
        result.put("authorization", authorization);
        result.put("publicUrl", getBaseUrl() + fullPath.substring(1));
        result.put("fileFullPath", fullPath);
        return success(result);
    }

    /**
     * pos/v1/image/sendproductimage: one product image as a multipart form (the account, the product's barcode,
     * the file under uploadImage), no token; the account must be the store's. Keeps the image for the product
     * (not the cover; updateProductImage marks that) and answers its uid and imagePath.
     */
    private Map<String, Object> sendProductImage(byte[] raw, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return error(null, "请求参数错误");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] image = null;
        String form = new String(raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : form.split(java.util.regex.Pattern.quote("--" + contentType.substring(b + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head || !part.endsWith("\r\n")) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            if (key.equals("uploadImage")) {
                image = value;
            } else {
                fields.put(key, new String(value, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        if (!store.getAccount().equals(fields.get("account"))) {
            return error(1032, "账号或密码错误");
        }
        if (image == null || image.length == 0) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> kept = store.addProductImage(fields.get("barcode"), image);
        if (kept == null) {
            return error(null, "商品不存在");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", kept.get("uid"));
        result.put("imagePath", kept.get("path"));
        return success(result);
    }

    private Map<String, Object> dispatch(String path, String query, String body, HttpExchange exchange) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        JsonObject request = parse(body);
        String timestamp = exchange.getRequestHeaders().getFirst("time-stamp");
        String tokenSignature = exchange.getRequestHeaders().getFirst("data-token-signature");

        // 不需要令牌的接口
        if (p.endsWith("dispatch/queryAreaDomainConfig.do")) {
            return areaDomains(queryParam(query, "account"));
        }
        if (p.endsWith("auth/user/signin")) {
            return signIn(request, body, exchange.getRequestHeaders().getFirst("data-signature"), true);
        }
        if (p.endsWith("auth/user/bindDeviceUid")) {
            return signIn(request, body, exchange.getRequestHeaders().getFirst("data-signature"), false);
        }
        if (p.endsWith("auth/user/refreshAccessToken")) {
            return refreshToken(request, body, timestamp, tokenSignature);
        }
        if (p.endsWith("version/get")) {
            return versionGet(request);
        }
        if (p.endsWith("pos/v1/version/queryLatestUserUpdateVersion")) {
            // 用账号密码签名（CryptoUtil.sign），不带令牌；替身没有给账号配置更新版本
            String signature = exchange.getRequestHeaders().getFirst("data-signature");
            if (signature == null || !signature.equals(CryptoUtil.sign(body, store.getPassword()))) {
                return error(1032, "账号或密码错误");
            }
            return success(null);
        }
        if (p.endsWith("pos/v1_02/UpyunUpload/RestApiAuthCode")) {
            return uploadAuthCode(request, body, exchange.getRequestHeaders().getFirst("data-signature"));
        }
        if (p.endsWith("pos/v1/clientSplashScreen/query")) {
            return success(store.getSplashScreens());
        }
        // 注册新商户：登录前的两步（账号与密码摘要，再补商户资料）
        if (p.endsWith("mobile/user/add")) {
            return registerShop(request, exchange.getRequestHeaders().getFirst("data-signature"));
        }
        if (p.endsWith("auth/user/update/info")) {
            String account = string(request, "account");
            if (account == null || exchange.getRequestHeaders().getFirst("data-signature") == null) {
                return error(1032, "账号或密码错误");
            }
            return store.updateRegisteredShop(account, GSON.fromJson(request, Map.class)) ? success(null) : error(null, "账号不存在");
        }

        // 以下接口要求 accessToken 签名
        DemoStore.Session session = store.findSessionBySignature(body, timestamp, tokenSignature);
        if (session == null) {
            return error(1028, "accessToken无效");
        }
        if (session.isAccessTokenExpired()) {
            return error(1028, "accessToken已过期");
        }
        // 新注册的商户：自己的资料；首次下载时还没有任何数据
        Map<String, Object> registeredShop = store.findRegisteredShop(session);
        if (registeredShop != null && p.endsWith("auth/user/get/info")) {
            Map<String, Object> user = new LinkedHashMap<>(registeredShop);
            user.remove("encryptPassword");
            Map<String, Object> answer = success(user);
            answer.putAll(user);
            return answer;
        }
        if (registeredShop != null && p.endsWith("pos/v1/sync/sync")) {
            return sync(request, false);
        }

        if (p.endsWith("system/querySystemTime")) {
            Map<String, Object> answer = success(null);
            answer.put("systeTime", DemoStore.now());
            return answer;
        }
        if (p.endsWith("auth/user/get/info")) {
            Map<String, Object> user = store.getUserInfo();
            Map<String, Object> answer = success(user);
            answer.putAll(user);
            return answer;
        }
        if (p.endsWith("pos/v1/user/isChildStore")) {
            return success(store.getChildStore());
        }
        if (p.endsWith("pos/v1/promotionCouponAlliance/queryCommisionDistributedInfo")) {
            Map<String, Object> answer = success(null);
            answer.put("data", store.getCommissionInfos());
            return answer;
        }
        if (p.endsWith("auth/pad/cashier/signin")) {
            return cashierSignIn(request);
        }
        if (p.endsWith("auth/pad/cashier/handover")) {
            return handover(request);
        }
        if (p.endsWith("pos/v1/sync/sync")) {
            return sync(request, true);
        }
        if (p.endsWith("pos/v1/sync/getSyncPollInitData")) {
            Map<String, Object> init = new LinkedHashMap<>();
            init.put("maxSizeOfQuerySyncByEntityKeys", SYNC_KEYS_PER_QUERY);
            init.put("postBackKey", store.getPollCursor());
            return success(init);
        }
        if (p.endsWith("pos/v1/sync/querySyncEntityKeys")) {
            return syncEntityKeys(longValue(request, "postBackKey"));
        }
        if (p.endsWith("pos/v1/sync/querySyncByEntityKeys")) {
            List<String> keys = strings(request, "entityKeys");
            if (keys == null) {
                return error(null, "请求参数错误");
            }
            Map<String, Object> answer = success(null);
            answer.put("data", store.findSyncChanges(keys));
            return answer;
        }
        if (p.endsWith("pos/v1/sync/addSyncConfirmed")) {
            List<String> keys = strings(request, "entityKeys");
            if (keys == null || store.confirmSyncChanges(string(request, "deviceNumber"), keys) == 0) {
                return error(null, "请求参数错误");
            }
            return success(null);
        }
        if (p.endsWith("pos/v1/ticket/add")) {
            return ticketAdd(request);
        }
        if (p.toLowerCase().endsWith("pos/v1/unifiedpayment/posscanclient")) {
            // 顾客出示付款码，收银机扫码收款：付款码像样（16–24 位数字）就扣款成功，记下这笔支付
            String code = string(request, "code");
            String paymentId = string(request, "paymentId");
            if (paymentId == null || !request.has("totalAmount") || code == null || !code.matches("\\d{16,24}")) {
                return error(null, "付款码无效");
            }
            Map<String, Object> payment = store.payByCustomerCode(paymentId, string(request, "paymethod"),
                    request.get("totalAmount").getAsBigDecimal(), code);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("externalOrderNo", payment.get("externalOrderNo"));
            result.put("localOrderNo", payment.get("localOrderNo"));
            return success(result);
        }
        if (p.endsWith("auth/pad/products/insertorupdate")) {
            return productsInsertOrUpdate(request);
        }
        if (p.endsWith("pos/v1/image/updateProductImage")) {
            Long uid = longValue(request, "productImageUid");
            if (uid == null || !request.has("isCover")) {
                return error(null, "请求参数错误");
            }
            return store.setProductImageCover(uid, request.get("isCover").getAsBoolean()) ? success(null) : error(null, "图片不存在");
        }
        if (p.endsWith("auth/pad/products/get/stock")) {
            Long startId = longValue(request, "limitStartId");
            Long size = longValue(request, "limitSize");
            return success(store.findProductStocks(startId == null ? 0 : startId, size == null ? 1000 : size.intValue()));
        }
        if (p.endsWith("pos/v1/product/unPackByNeedStock")) {
            return unpackByNeedStock(request);
        }
        if (p.endsWith("auth/pad/stocktaking/add")) {
            return stockTakingAdd(request);
        }
        if (p.endsWith("auth/pad/stockflows/in")) {
            return stockFlowsIn(request);
        }
        if (p.endsWith("auth/productrequest/add")) {
            return productRequestAdd(request);
        }
        if (p.endsWith("auth/pad/usergroups/users/get")) {
            return success(store.getGroupStores());
        }
        if (p.endsWith("pos/v1/stockFlow/queryStockFlowBySyncUid")) {
            Long syncUid = longValue(request, "syncUid");
            Map<String, Object> transfer = syncUid == null ? null : store.findTransferIn(syncUid);
            if (transfer == null) {
                return success(null);
            }
            Map<String, Object> flow = new LinkedHashMap<>();
            flow.put("syncUid", syncUid);
            flow.put("confirmed", transfer.get("confirmed"));
            return success(flow);
        }
        if (p.endsWith("pos/v1/stockFlow/queryStockFlowPages")) {
            // 标签打印 → 入库打印：按日期分页列出店里的库存流水
            Long startOfSet = longValue(request, "startOfSet");
            Long pageSize = longValue(request, "defaultPageSize");
            if (startOfSet == null || pageSize == null || pageSize <= 0) {
                return error(null, "请求参数错误");
            }
            return success(store.findStockFlows(string(request, "startTime"), string(request, "excludeEndTime"),
                    startOfSet.intValue(), pageSize.intValue()));
        }
        if (p.endsWith("auth/pad/sync/update/confirmed")) {
            return syncUpdateConfirmed(request);
        }
        if (p.endsWith("pos/v1/discardInventory/add")) {
            return discardInventoryAdd(request);
        }
        if (p.endsWith("pos/v1/product/queryProduceConfig")) {
            return success(store.getProduceConfigs());
        }
        if (p.endsWith("pos/v1/product/produce")) {
            return produce(request);
        }
        if (p.endsWith("pos/v1/product/estimateProductStock")) {
            return estimateProductStock(request);
        }
        if (p.endsWith("pos/v1/customer/queryCustomerPage")) {
            return customerPage(string(request, "number"));
        }
        // 宠物店：会员号、手机号或宠物名查找
        if (p.endsWith("pos/v1/customer/queryCustomerPageByPetName")) {
            String number = string(request, "number");
            Map<String, Object> answer = customerPage(number);
            if (number != null && !number.trim().isEmpty()) {
                List<Map<String, Object>> customers = (List<Map<String, Object>>) ((Map<String, Object>) answer.get("result")).get("sdkCustomers");
                for (Map<String, Object> owner : store.findPetOwners(number.trim())) {
                    if (!customers.contains(owner)) {
                        customers.add(owner);
                    }
                }
                ((Map<String, Object>) answer.get("result")).put("totalSize", customers.size());
            }
            return answer;
        }
        // 按完整的会员号或手机号查找（预约单输入 11 位电话时）
        if (p.endsWith("pos/v1/customer/queryCustomerPageByEqualsCondition")) {
            return customerPage(string(request, "number"));
        }
        if (p.endsWith("auth/pad/customer/recharge")) {
            return customerRecharge(request);
        }
        if (p.endsWith("auth/pad/customer/add")) {
            return customerAdd(request);
        }
        if (p.endsWith("auth/customercategories/get")) {
            return success(store.getCustomerCategories());
        }
        // 会员付费升级（payUpGradeCategoryDto: customerUid, customerCategoryUid, upgradePayAmount…）：只升到开放付费升级的等级，
        // 付的钱要等于那个等级的价格
        if (p.endsWith("auth/customer/payUpgradeCategory")) {
            return payUpgrade(request);
        }
        if (p.endsWith("pos/v1/customer/queryCustomerByUid")) {
            return customerByUid(request);
        }
        if (p.endsWith("pos/v1/customer/queryAttachedInfo")) {
            return customerAttachedInfo(request);
        }
        // 贴会员标签：tagUids 是会员的全部标签，替换原有的
        if (p.endsWith("pos/v1/customer/pasteTags")) {
            Long customerUid = longValue(request, "customerUid");
            List<String> tagUids = strings(request, "tagUids");
            if (customerUid == null || tagUids == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.pasteCustomerTags(customerUid, tagUids);
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/productDeposit/queryCustomerDeposit")) {
            Long customerUid = longValue(request, "customerUid");
            return customerUid == null ? error(null, "请求参数错误") : success(store.findProductDeposits(customerUid));
        }
        if (p.endsWith("pos/v1/productDeposit/qureyDepositHistory")) {
            return depositHistory(request);
        }
        if (p.endsWith("pos/v1/productDeposit/addDeposit")) {
            return addDeposit(request);
        }
        if (p.endsWith("pos/v1/prepaidCard/queryPrepaidCard")) {
            // 应用从 data 读取预付卡；没有这张卡时 data 为空
            Map<String, Object> answer = success(null);
            answer.put("data", store.findPrepaidCard(string(request, "number")));
            return answer;
        }
        if (p.endsWith("pos/v1/prepaidCard/batchActivateCard")) {
            return batchActivateCard(request);
        }
        if (p.endsWith("pos/v1/passproduct/buyPassProduct")) {
            Long uid = longValue(request, "uid");
            Long customerUid = longValue(request, "customerUid");
            Long passProductUid = longValue(request, "passProductUid");
            Long cashierUid = longValue(request, "cashierUid");
            if (uid == null || customerUid == null || passProductUid == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.buyPassProduct(uid, customerUid, passProductUid, cashierUid == null ? 0L : cashierUid,
                    string(request, "payMethod"));
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/passProduct/queryCardAvailableTimes")) {
            Long customerUid = longValue(request, "customerUid");
            return customerUid == null ? error(null, "请求参数错误") : success(store.findCustomerPassProducts(customerUid));
        }
        if (p.endsWith("pos/v1/customer/buyGiftPackage")) {
            // giftPackageSellInfo: uid, customerUid, cashierUid, items (giftPackageUid, giftPackageSellQuantity...), totalAmount
            JsonObject info = request.has("giftPackageSellInfo") && request.get("giftPackageSellInfo").isJsonObject()
                    ? request.getAsJsonObject("giftPackageSellInfo") : null;
            if (info == null || longValue(info, "uid") == null || longValue(info, "customerUid") == null
                    || !info.has("items") || !info.get("items").isJsonArray()) {
                return error(null, "请求参数错误");
            }
            String refused = store.buyGiftPackage(GSON.fromJson(info, Map.class));
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("auth/promotioncoupon/validate")) {
            // 应用从 data 读取券码所属的优惠券（SdkPromotionCoupon）
            String code = string(request, "code");
            Object valid = code == null ? "请求参数错误" : store.validateCouponCode(code);
            return valid instanceof String ? error(null, (String) valid) : success(valid);
        }
        if (p.endsWith("auth/promotioncouponcode/use")) {
            String code = string(request, "code");
            Long couponUid = longValue(request, "promotionCouponUid");
            Long customerUid = longValue(request, "customerUid");
            if (code == null || couponUid == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.useCouponCode(code, couponUid, customerUid == null ? 0L : customerUid,
                    string(request, "ticketUid"));
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/notifiCation/queryNotifiCations")) {
            return notifications(string(request, "startTime"));
        }
        if (p.endsWith("auth/pad/productguess/get")) {
            return productGuess(string(request, "barcode"));
        }
        if (p.endsWith("auth/mobile/shop/dailycashiersummaries/get")) {
            return dailySummariesGet(request);
        }
        if (p.endsWith("auth/mobile/shop/dailycashiersummaries/add")) {
            return dailySummariesAdd(request);
        }
        if (p.endsWith("pos/v1/incomeExpenses/addRecord")) {
            return incomeExpenseAdd(request);
        }
        if (p.endsWith("pos/v1/appointment/addappomient")) {
            return appointmentAdd(request);
        }
        if (p.endsWith("pos/v1/appointment/queryappointment")) {
            return appointmentQuery(request);
        }
        if (p.endsWith("pos/v1/appointment/countByDate")) {
            return appointmentCount(string(request, "startTime"), string(request, "endTime"));
        }
        // 区域（宠物寄养）预约：未完成的按区域计数，按区域号查询
        if (p.endsWith("pos/v1/appointment/countUnCompleteAppointmentByAreaNumber")) {
            return areaAppointmentCount();
        }
        if (p.endsWith("pos/v1/appointment/queryUnCompleteAppointmentByAreaNumber")) {
            Long areaNumber = longValue(request, "areaNumber");
            if (areaNumber == null) {
                return error(null, "请求参数错误");
            }
            Map<String, Object> answer = success(null);
            answer.put("data", store.findUncompletedAreaAppointments(areaNumber));
            return answer;
        }
        if (p.endsWith("pos/v1/productOrder/queryUnCompleteOrdersIncludeCancelOrder")) {
            return unCompleteOrders(string(request, "startTime"));
        }
        // 外卖订单状态：0 新订单，1 已通知收到，8 已接单，2 已发货待收款，4 已完成，3 已取消
        if (p.endsWith("pos/v1_02/order/NewOrderReceived")) {
            return changeOrderState(string(request, "orderNo"), new int[]{0, 1}, 1);
        }
        if (p.endsWith("pos/v1_02/order/neworderconfirm")) {
            return changeOrderState(string(request, "orderNo"), new int[]{0, 1}, 8);
        }
        if (p.endsWith("pos/v1_02/order/ship")) {
            return changeOrderState(string(request, "orderNo"), new int[]{0, 1, 8, 5, 100, -1, 101}, 2);
        }
        if (p.endsWith("pos/v1_02/order/complete")) {
            return changeOrderState(string(request, "orderNo"), new int[]{2, 8, 5, 100, -1, 101}, 4);
        }
        if (p.endsWith("pos/v1_02/order/cancel")) {
            return changeOrderState(string(request, "orderNo"), new int[]{0, 1, 8, 5, 100, -1, 101, 2}, 3);
        }
        // 核销：按订单号查订单，核销即完成订单
        if (p.endsWith("pos/v1/productOrder/queryOrderByNo")) {
            return verificationOrder(store.findTakeoutOrder(string(request, "orderNo")));
        }
        if (p.endsWith("pos/v1/productOrder/completeOrder")) {
            String orderNo = string(request, "orderNo");
            Integer before = store.verifyTakeoutOrder(orderNo);
            if (before == null) {
                return error(null, "订单不存在: " + orderNo);
            }
            if (before == 3) {
                return error(null, "订单已取消");
            }
            Map<String, Object> order = store.findTakeoutOrder(orderNo);
            if (before == 4 || ((Number) order.get("state")).intValue() != 4) {
                return error(null, "订单已完成，不能核销");
            }
            return success(verificationDetail(order));
        }
        // 平台核销码（口碑核销）：核销码所属的订单核销即完成，答该订单（ProductOrderAndItems）
        if (p.endsWith("pos/v1/productOrder/verifyOrder")) {
            String platform = string(request, "platform");
            String verifyCode = string(request, "verifyCode");
            if (platform == null || verifyCode == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.verifyTakeoutCode(platform, verifyCode);
            if (refused != null) {
                return error(null, refused);
            }
            return success(store.findTakeoutOrder(String.valueOf(store.findTakeoutVerifyCode(platform, verifyCode).get("orderNo"))));
        }
        // 在线支付：顾客出示付款码（PayOnline、payment/pay），顾客扫收银机上的码（生成、等待付款、查询、取消）
        if (p.endsWith("pos/v1/payment/PayOnline") || p.endsWith("payment/pay")) {
            return payByCode(request, p.endsWith("payment/pay"));
        }
        if (p.endsWith("pos/v1/QrCodePayment/Generate") || p.endsWith("pos/v1/UnifiedPayment/clientscanpos")) {
            return qrPayment(request, p.endsWith("Generate") ? "ticketUid" : "paymentId");
        }
        if (p.endsWith("payment/prePay")) {
            Long paymentId = longValue(request, "paymentId");
            if (paymentId == null || !request.has("totalAmount")) {
                return error(null, "请求参数错误");
            }
            Map<String, Object> payment = store.createQrPayment(String.valueOf(paymentId), string(request, "paymethodCode"),
                    request.get("totalAmount").getAsBigDecimal());
            Map<String, Object> qrCode = new LinkedHashMap<>();
            qrCode.put("qrCode", payment.get("qrCode"));
            qrCode.put("localOrderNo", payment.get("localOrderNo"));
            return success(qrCode);
        }
        if (p.endsWith("pos/v1/QrCodePayment/WaitForUserPaying") || p.endsWith("pos/v1/UnifiedPayment/WaitForUserPaying")) {
            // 顾客扫码付款：替身替顾客付了这一笔。顾客扫码、确认要一会儿，等待付款的请求像服务器那样等到付了才答
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Map<String, Object> payment = store.customerPays(string(request, "localOrderNo"));
            if (payment == null || !"paid".equals(payment.get("state"))) {
                return error(null, payment == null ? "支付单不存在" : "支付已取消");
            }
            Map<String, Object> paid = new LinkedHashMap<>();
            paid.put("paymethod", payment.get("paymethod"));
            paid.put("externalOrderNo", payment.get("externalOrderNo"));
            return success(paid);
        }
        if (p.endsWith("pos/v1/UnifiedPayment/cancel")) {
            String localOrderNo = string(request, "localOrderNo");
            Map<String, Object> payment = store.cancelOnlinePayment(localOrderNo != null ? localOrderNo : string(request, "paymentId"));
            if (payment == null) {
                return error(null, "支付单不存在");
            }
            Map<String, Object> cancel = new LinkedHashMap<>();
            cancel.put("payed", "paid".equals(payment.get("state")));
            cancel.put("payResult", payResult(payment));
            return success(cancel);
        }
        if (p.endsWith("payment/query") || p.endsWith("payment/cancel")) {
            String localOrderNo = string(request, "localOrderNo");
            Map<String, Object> payment = p.endsWith("payment/query") ? store.customerPays(localOrderNo) : store.cancelOnlinePayment(localOrderNo);
            return payment == null ? error(null, "支付单不存在") : success(payResult(payment));
        }
        // 会员：修改资料、优惠券、积分兑换、取存货、消费记录、宠物、购物卡
        if (p.endsWith("pos/v1/customer/updateCustomer")) {
            return updateCustomer(request);
        }
        // 会员详情页的请求地址末尾带一个空格
        if (p.trim().endsWith("pos/v1/promotionCoupon/queryCustomerCouponCode")) {
            Long customerUid = longValue(request, "customerUid");
            return customerUid == null ? error(null, "请求参数错误") : success(store.findCustomerCouponCodes(customerUid));
        }
        if (p.endsWith("pos/v1/shoppingCard/queryCustomerShoppingCards")) {
            Long customerUid = longValue(request, "customerUid");
            return customerUid == null ? error(null, "请求参数错误") : success(store.findCustomerShoppingCards(customerUid));
        }
        if (p.endsWith("auth/pad/customer/pointexchange")) {
            Long customerUid = longValue(request, "customerUid");
            String points = string(request, "pointToExchange");
            if (customerUid == null || points == null || !points.trim().matches("\\d+(\\.\\d+)?")) {
                return error(null, "请求参数错误");
            }
            String refused = store.exchangePoints(customerUid, new BigDecimal(points.trim()), string(request, "remark"));
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/productDeposit/takeDepositSupportFromChainStore")) {
            return takeDeposits(request);
        }
        if (p.endsWith("pos/v1/ticket/queryCustomerHistoryTickets")) {
            return customerHistoryTickets(request);
        }
        if (p.endsWith("pos/v1/ticket/queryTicketDetails")) {
            Map<String, Object> ticket = store.findTicketBySn(String.valueOf(string(request, "ticketSn")));
            return ticket == null ? error(null, "单据不存在") : success(ticket);
        }
        if (p.endsWith("pos/v1/ticket/queryCustomerLatestSellTicketInTimeRange")) {
            Long customerUid = longValue(request, "customerUid");
            if (customerUid == null) {
                return error(null, "请求参数错误");
            }
            List<Map<String, Object>> tickets = store.findCustomerTickets(customerUid, string(request, "startTime"), string(request, "endTime"));
            return success(tickets.isEmpty() ? null : store.findTicketBySn(String.valueOf(tickets.get(tickets.size() - 1).get("sn"))));
        }
        if (p.endsWith("pos/v1/customer/addPet") || p.endsWith("pos/v1/customer/updatePet") || p.endsWith("pos/v1/customer/delPet")) {
            JsonElement petInfo = request.get("petInfo");
            if (petInfo == null || !petInfo.isJsonObject() || longValue(petInfo.getAsJsonObject(), "uid") == null
                    || longValue(petInfo.getAsJsonObject(), "customerUid") == null) {
                return error(null, "请求参数错误");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> pet = (Map<String, Object>) numbersExact(petInfo);
            if (p.endsWith("delPet")) {
                pet.put("enable", 0L);
            }
            String refused = store.putCustomerPet(pet, p.endsWith("addPet"));
            return refused == null ? success(null) : error(null, refused);
        }
        // 历史单据反结账
        if (p.endsWith("auth/tickets/reverse/v2")) {
            JsonElement items = request.get("reverTicketItems");
            if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
                return error(null, "请求参数错误");
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> reversals = (List<Map<String, Object>>) numbersExact(items);
            for (Map<String, Object> reversal : reversals) {
                if (!(reversal.get("ticketUid") instanceof Number)) {
                    return error(null, "请求参数错误");
                }
            }
            String refused = store.reverseTickets(reversals);
            return refused == null ? success(null) : error(null, refused);
        }
        // 外卖退款申请（近三天的新申请，同意、拒绝）与下单配送
        if (p.endsWith("pos/v1/productOrder/queryLatest3DaysNewRefundRequest")) {
            return success(store.findNewRefundRequests(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000))));
        }
        if (p.endsWith("pos/v1/productOrder/agreeRefundRequestState") || p.endsWith("pos/v1/productOrder/disAgreeRefundRequestState")) {
            Long uid = longValue(request, "refundRequestUid");
            if (uid == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.answerRefundRequest(uid, p.endsWith("agreeRefundRequestState") && !p.endsWith("disAgreeRefundRequestState") ? 1 : 2);
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/logisticsOrder/addByProductOrder")) {
            String orderNo = string(request, "webOrderNo");
            Long logisticsOrderUid = longValue(request, "logisticsOrderUid");
            if (orderNo == null || logisticsOrderUid == null) {
                return error(null, "请求参数错误");
            }
            if (store.findTakeoutOrder(orderNo) == null) {
                return error(null, "订单不存在: " + orderNo);
            }
            Map<String, Object> logistics = store.addLogisticsOrder(orderNo, logisticsOrderUid, longValue(request, "cargoType"));
            if (logistics == null) {
                return error(null, "订单状态已变更，不能下单配送");
            }
            if (logistics.get("logisticsPlatform") == null) {
                return error(null, "门店未开通第三方配送");
            }
            Map<String, Object> deliver = new LinkedHashMap<>();
            deliver.put("logisticsPlatform", logistics.get("logisticsPlatform"));
            return success(deliver);
        }
        // 收银台上传的操作日志、收银台发出的优惠券码；会员生日提醒
        if (p.endsWith("pos/v1/ticket/addOperateLogs")) {
            JsonElement logs = request.get("operateLogs");
            if (logs == null || !logs.isJsonArray()) {
                return error(null, "请求参数错误");
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rows = (List<Map<String, Object>>) numbersExact(logs);
            store.addOperateLogs(rows);
            return success(null);
        }
        if (p.endsWith("auth/promotioncouponcode/add")) {
            String code = string(request, "code");
            Long couponUid = longValue(request, "promotionCouponUid");
            if (code == null || couponUid == null) {
                return error(null, "请求参数错误");
            }
            String refused = store.addCouponCode(code, couponUid, longValue(request, "customerUid"), string(request, "ticketUid"));
            return refused == null ? success(null) : error(null, refused);
        }
        if (p.endsWith("pos/v1/customer/queryBirthdayCustomers")) {
            Long days = longValue(request, "days");
            Long page = longValue(request, "currentPage");
            Long pageSize = longValue(request, "pageSize");
            if (days == null || page == null || pageSize == null || pageSize <= 0) {
                return error(null, "请求参数错误");
            }
            List<Map<String, Object>> found = store.findBirthdayCustomers(days.intValue());
            int from = (int) Math.min(found.size(), Math.max(0, (page - 1) * pageSize));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("sdkCustomers", new ArrayList<>(found.subList(from, (int) Math.min(found.size(), from + pageSize))));
            result.put("totalSize", found.size());
            result.put("pageSize", pageSize);
            return success(result);
        }
        // 护理记录（宠物店）：新增、按会员分页查询；疫苗提醒（remindType 1）
        if (p.endsWith("pos/v1/serviceProject/addServiceProject")) {
            JsonElement project = request.get("serviceProject");
            if (project == null || !project.isJsonObject()) {
                return error(null, "请求参数错误");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) numbersExact(project);
            if (!(row.get("uid") instanceof Number) || !(row.get("customerUid") instanceof Number)
                    || row.get("title") == null || String.valueOf(row.get("title")).isEmpty()) {
                return error(null, "请求参数错误");
            }
            return store.addServiceProject(row) ? success(null) : error(null, "护理记录已存在");
        }
        if (p.endsWith("pos/v1/serviceProject/queryCustomerServiceProjects") || p.endsWith("pos/v1/ticket/queryCustomerNeedRemindTickets")) {
            Long customerUid = longValue(request, "customerUid");
            Long page = longValue(request, "currentPage");
            Long pageSize = longValue(request, "pageSize");
            if (customerUid == null || page == null || pageSize == null || pageSize <= 0) {
                return error(null, "请求参数错误");
            }
            List<Map<String, Object>> found = p.endsWith("queryCustomerServiceProjects") ? store.findServiceProjects(customerUid)
                    : store.findPetReminders(customerUid, Integer.parseInt(string(request, "remindType")));
            int from = (int) Math.min(found.size(), Math.max(0, (page - 1) * pageSize));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("result", new ArrayList<>(found.subList(from, (int) Math.min(found.size(), from + pageSize))));
            result.put("totalSize", found.size());
            result.put("pageSize", pageSize);
            return success(result);
        }
        return error(null, "接口不存在: " + path);
    }

    /**
     * Take-out orders not completed (cancelled ones included) changed since startTime, as
     * QueryUnCompleteOrdersResult; the next poll starts from now.
     */
    private Map<String, Object> unCompleteOrders(String startTime) {
        Map<String, Object> result = new LinkedHashMap<>();
        String next = DemoStore.now();
        result.put("orders", store.findUncompletedOrders(startTime == null || startTime.isEmpty() ? null : startTime));
        result.put("nextQueryStartTime", next);
        return success(result);
    }

    /**
     * The order as the verification screen reads it (VerificationOrderDetial under "data"), or an error.
     */
    private static Map<String, Object> verificationOrder(Map<String, Object> order) {
        if (order == null) {
            return error(null, "订单不存在");
        }
        Map<String, Object> answer = success(null);
        answer.put("data", verificationDetail(order));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> verificationDetail(Map<String, Object> order) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("orderNo", order.get("orderNo"));
        detail.put("daySeq", order.get("daySeq"));
        detail.put("time", order.get("datetime"));
        detail.put("state", order.get("state"));
        detail.put("kdsState", order.get("kdsState") == null ? 0 : order.get("kdsState"));
        List<Map<String, Object>> items = new ArrayList<>();
        Object orderItems = order.get("orderItems");
        if (orderItems instanceof List) {
            for (Map<String, Object> orderItem : (List<Map<String, Object>>) orderItems) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("productName", orderItem.get("productName"));
                item.put("productQuantity", orderItem.get("productQuantity"));
                item.put("attrs", orderItem.get("attrs") == null ? new ArrayList<>() : orderItem.get("attrs"));
                items.add(item);
            }
        }
        detail.put("items", items);
        return detail;
    }

    /**
     * Moves a take-out order on when its state allows it, answering OrderStateResult (state, isDirty).
     * Completing an order already completed answers its state with isDirty 1; any other state that does
     * not allow the step is refused with the order's current state.
     */
    private Map<String, Object> changeOrderState(String orderNo, int[] from, int to) {
        if (orderNo == null) {
            return error(null, "请求参数错误");
        }
        Integer before = store.changeTakeoutOrderState(orderNo, from, to);
        if (before == null) {
            return error(null, "订单不存在: " + orderNo);
        }
        int state = ((Number) store.findTakeoutOrder(orderNo).get("state")).intValue();
        Map<String, Object> stateResult = new LinkedHashMap<>();
        stateResult.put("state", state);
        stateResult.put("isDirty", before == to && to == 4 ? 1 : 0);
        if (state != to) {
            Map<String, Object> answer = error(null, "订单状态已变更，不能执行该操作");
            answer.put("result", stateResult);
            return answer;
        }
        return success(stateResult);
    }

    /**
     * The keys of the changes after the cursor (postBackKey, from getSyncPollInitData or the last answer), a page
     * at a time, as SyncEntityKeys: the next cursor, and needQueryNextPage 1 while more changes follow.
     */
    private Map<String, Object> syncEntityKeys(Long postBackKey) {
        if (postBackKey == null) {
            return error(null, "请求参数错误");
        }
        List<Map<String, Object>> changes = store.findSyncChangesAfter(postBackKey.intValue(), SYNC_KEYS_PER_PAGE + 1);
        boolean more = changes.size() > SYNC_KEYS_PER_PAGE;
        List<Map<String, Object>> keys = new ArrayList<>();
        long cursor = postBackKey;
        for (Map<String, Object> change : changes.subList(0, Math.min(changes.size(), SYNC_KEYS_PER_PAGE))) {
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("key", change.get("key"));
            key.put("datetime", change.get("datetime"));
            keys.add(key);
            cursor = ((Number) change.get("id")).longValue();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("syncEntityKeys", keys);
        result.put("postBackKey", String.valueOf(cursor));
        result.put("needQueryNextPage", more ? 1 : 0);
        return success(result);
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> areaDomains(String account) {
        if (account == null || !(store.hasAccount(account) || store.findRegisteredShop(account) != null)) {
            return error(null, "账号不存在");
        }
        String[] contextPaths = {"valririo-api", "valririo-api2", "wsBase", "/valririo-pay", "storeimage", "storeapi",
                "invoice", "valririo-ext"};
        List<Map<String, Object>> configs = new ArrayList<>();
        int id = 1;
        for (String contextPath : contextPaths) {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("areaid", store.getAreaId());
            config.put("contextpath", contextPath);
            config.put("domain", "127.0.0.1");
            config.put("forapiurl", "");
            config.put("id", id++);
            config.put("port", "wsBase".equals(contextPath) ? push.getPort() : getPort());
            config.put("protocol", "http");
            configs.add(config);
        }
        return success(configs);
    }

    /**
     * The body is the plain JSON; data-signature is CryptoUtil.encrypt(body, password) made by the app, so
     * it decrypts with the account's password to the body itself.
     */
    private Map<String, Object> signIn(JsonObject request, String body, String signature, boolean openSession) {
        String account = string(request, "account");
        if (account != null && store.findRegisteredShop(account) != null) {
            // 注册时只收到密码的摘要，验不了用密码加密的 data-signature：带着它就接受
            if (signature == null) {
                return error(1032, "账号或密码错误");
            }
            if (!openSession) {
                return success(null);
            }
            Map<String, Object> answer = success(null);
            answer.put("isMaster", false);
            answer.put("token", store.openSession(store.findRegisteredShop(account)).toToken());
            return answer;
        }
        if (account == null || !store.hasAccount(account)) {
            return error(1032, "账号或密码错误");
        }
        String signedBody = signature == null ? null : CryptoUtil.decrypt(signature, store.getPassword());
        if (signedBody == null || !signedBody.equals(body)) {
            return error(1032, "账号或密码错误");
        }
        if (!openSession) {
            // 绑定设备：账号和密码对即可
            return success(null);
        }
        DemoStore.Session session = store.openSession();
        Map<String, Object> answer = success(null);
        answer.put("isMaster", store.isMaster());
        answer.put("token", session.toToken());
        return answer;
    }

    /**
     * Signed with the refresh token instead of the access token; a stale refresh token answers 1027.
     */
    private Map<String, Object> refreshToken(JsonObject request, String body, String timestamp, String signature) {
        DemoStore.Session session = store.findSessionByRefreshSignature(body, timestamp, signature);
        if (session == null || session.isRefreshTokenExpired()) {
            return error(1027, "refreshToken已过期，请重新登录");
        }
        session.renewAccessToken();
        return success(session.toToken());
    }

    private Map<String, Object> versionGet(JsonObject request) {
        Map<String, Object> version = store.findVersion(string(request, "edition"));
        if (version == null) {
            return error(null, "没有该版本的信息");
        }
        // 上传的安装包在本服务器上的下载地址
        String url = String.valueOf(version.get("url"));
        if (url.startsWith("/")) {
            version.put("url", getBaseUrl() + url.substring(1));
        }
        return success(version);
    }

    private Map<String, Object> cashierSignIn(JsonObject request) {
        Map<String, Object> cashier = store.findCashier(string(request, "cashierJobNumber"), string(request, "cashierPassword"));
        if (cashier == null) {
            return error(null, "收银员工号或密码错误");
        }
        store.addCashierSignIn(cashier, string(request, "loginDatetime"));
        Map<String, Object> answer = success(cashier);
        answer.put("serverTime", DemoStore.now());
        return answer;
    }

    private Map<String, Object> handover(JsonObject request) {
        JsonElement cashierUid = request.get("cashierUid");
        if (cashierUid == null || cashierUid.isJsonNull() || !store.hasCashierUid(cashierUid.getAsLong())) {
            return error(null, "收银员不存在");
        }
        store.addHandover(GSON.fromJson(request, Map.class));
        return success(null);
    }

    /**
     * The download of the entities asked for: the demo shop's rows, or for a shop just registered (demoShop false)
     * each entity with no rows yet.
     */
    private Map<String, Object> sync(JsonObject request, boolean demoShop) {
        JsonObject definition = request.getAsJsonObject("syncDefinition");
        if (definition == null || !definition.has("syncDefinitionItems")) {
            return error(null, "请求参数错误");
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement element : definition.getAsJsonArray("syncDefinitionItems")) {
            JsonObject item = element.getAsJsonObject();
            if (!"select".equals(string(item, "actionName"))) {
                continue;
            }
            if (demoShop && "SyncProduct".equals(string(item, "entityName"))) {
                store.markDownloaded();
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("itemId", item.get("id").getAsInt());
            if (demoShop) {
                result.put("result", store.select(string(item, "entityName")));
            } else {
                Map<String, Object> empty = new LinkedHashMap<>();
                empty.put("fields", new ArrayList<>());
                empty.put("rowResults", new ArrayList<>());
                result.put("result", empty);
            }
            results.add(result);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("syncDefinitionItemExecuteResults", results);
        return success(data);
    }

    private Map<String, Object> ticketAdd(JsonObject request) {
        if (!request.has("tickets") || !request.get("tickets").isJsonArray()) {
            return error(null, "请求参数错误");
        }
        for (JsonElement ticket : request.getAsJsonArray("tickets")) {
            store.addTicket(GSON.fromJson(ticket, Map.class));
        }
        return success(null);
    }

    /**
     * Adds or replaces the products sent (sdkProducts, as the app's SdkProduct) in the shop's SyncProduct rows,
     * keyed by uid; a barcode another product already has is refused.
     */
    private Map<String, Object> productsInsertOrUpdate(JsonObject request) {
        if (!request.has("sdkProducts") || !request.get("sdkProducts").isJsonArray()) {
            return error(null, "请求参数错误");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement element : request.getAsJsonArray("sdkProducts")) {
            JsonObject product = element.getAsJsonObject();
            String barcode = string(product, "barcode");
            String name = string(product, "name");
            if (!product.has("uid") || barcode == null || name == null || name.trim().isEmpty()) {
                return error(null, "商品条码和名称不能为空");
            }
            long uid = product.get("uid").getAsLong();
            if (store.hasOtherProductWithBarcode(uid, barcode)) {
                return error(null, "条码已存在: " + barcode);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", store.getUserInfo().get("id"));
            row.put("uid", uid);
            JsonObject category = product.has("sdkCategory") && product.get("sdkCategory").isJsonObject()
                    ? product.getAsJsonObject("sdkCategory") : null;
            row.put("categoryUid", category != null && category.has("uid") ? category.get("uid").getAsLong() : 0L);
            String[] columns = {"name", "barcode", "buyPrice", "sellPrice", "stock", "maxStock", "minStock", "pinyin",
                    "sellPrice2", "customerPrice", "productionDate", "shelfLife", "isPoint", "isCustomerDiscount", "enable",
                    "isGift", "description", "createdDatetime", "updatedDatetime"};
            for (String column : columns) {
                JsonElement value = product.get(column);
                if (value != null && !value.isJsonNull()) {
                    row.put(column, value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                            ? value.getAsBigDecimal() : value.getAsString());
                }
            }
            rows.add(row);
        }
        for (Map<String, Object> row : rows) {
            store.putProduct(row);
        }
        return success(null);
    }

    /**
     * A stock taking (sdkStockTaking: cashierUid, remark, sdkStockTakingItems of productUid and newStock) sets each
     * product's stock to the counted quantity; the taking is kept. A zero stock taking (盘零, which the app sends with
     * the remark "沽清") also sets every product it doesn't count to 0 and sends those to the till (it sets the
     * counted ones itself).
     */
    private Map<String, Object> stockTakingAdd(JsonObject request) {
        JsonObject taking = request.has("sdkStockTaking") && request.get("sdkStockTaking").isJsonObject()
                ? request.getAsJsonObject("sdkStockTaking") : null;
        synchronized (store) {
            List<JsonObject> items = taking == null ? null : stockItems(taking, "sdkStockTakingItems", "newStock");
            if (items == null) {
                return error(null, "请求参数错误或商品不存在");
            }
            java.util.Set<Long> counted = new java.util.HashSet<>();
            for (JsonObject item : items) {
                store.changeProductStock(item.get("productUid").getAsLong(), item.get("newStock").getAsBigDecimal(), true);
                counted.add(item.get("productUid").getAsLong());
            }
            if ("沽清".equals(string(taking, "remark"))) {
                store.zeroUncountedStock(counted);
            }
            store.addStockRecord("stocktaking", GSON.fromJson(taking, Map.class));
        }
        return success(null);
    }

    /**
     * The shop's answer to a transfer sent to it (sdkSync: uid, confirmed 1 or 2, remarks; sdkStockFlowVariances of
     * productUid and actualQuantity where the shop counted otherwise).
     */
    private Map<String, Object> syncUpdateConfirmed(JsonObject request) {
        if (!request.has("sdkSync") || !request.get("sdkSync").isJsonObject()) {
            return error(null, "请求参数错误");
        }
        JsonObject sync = request.getAsJsonObject("sdkSync");
        Long syncUid = longValue(sync, "uid");
        Long confirmed = longValue(sync, "confirmed");
        Map<Long, BigDecimal> actual = new java.util.HashMap<>();
        if (request.has("sdkStockFlowVariances") && request.get("sdkStockFlowVariances").isJsonArray()) {
            for (JsonElement element : request.getAsJsonArray("sdkStockFlowVariances")) {
                JsonObject variance = element.getAsJsonObject();
                if (longValue(variance, "productUid") != null && variance.has("actualQuantity")) {
                    actual.put(longValue(variance, "productUid"), variance.get("actualQuantity").getAsBigDecimal());
                }
            }
        }
        if (syncUid == null || confirmed == null
                || !store.answerTransferIn(syncUid, confirmed.intValue(), string(sync, "remarks"), actual)) {
            return error(null, "单据不存在或已处理");
        }
        return success(null);
    }

    /**
     * Unpacking a case product (unPackUid, caseItemProductUid, atLeastNeedCaseItemProductStock): by the shop's case
     * relation of the retail product (SyncCaseProductItemForRetail), as many whole cases are opened as bring the retail
     * stock up to the quantity needed; the case stock drops by them, the retail stock rises by their contents. The
     * answer is the new stock of both (productUid, stock). An unpack already kept (same unPackUid) is answered again
     * without opening cases twice.
     */
    private Map<String, Object> unpackByNeedStock(JsonObject request) {
        Long unpackUid = longValue(request, "unPackUid");
        Long retailUid = longValue(request, "caseItemProductUid");
        String need = string(request, "atLeastNeedCaseItemProductStock");
        synchronized (store) {
            Map<String, Object> rule = null;
            for (Map<String, Object> row : store.getRows("SyncCaseProductItemForRetail")) {
                if (retailUid != null && retailUid == ((Number) row.get("caseItemProductUid")).longValue()) {
                    rule = row;
                }
            }
            if (unpackUid == null || rule == null || need == null) {
                return error(null, "请求参数错误或商品没有拆零关系");
            }
            long caseUid = ((Number) rule.get("caseProductUid")).longValue();
            boolean done = false;
            for (Map<String, Object> unpack : store.getStockRecords("unpack")) {
                done |= unpackUid.equals(unpack.get("unPackUid"));
            }
            if (!done) {
                BigDecimal perCase = new BigDecimal(String.valueOf(rule.get("caseItemProductQuantity")));
                BigDecimal shortage = new BigDecimal(need).subtract(productStock(retailUid));
                BigDecimal cases = shortage.signum() <= 0 ? BigDecimal.ZERO
                        : shortage.divide(perCase, 0, java.math.RoundingMode.CEILING);
                if (cases.compareTo(productStock(caseUid)) > 0) {
                    return error(null, "箱装商品库存不足");
                }
                store.changeProductStock(caseUid, cases.negate(), false);
                store.changeProductStock(retailUid, cases.multiply(perCase), false);
                Map<String, Object> unpack = GSON.fromJson(request, Map.class);
                unpack.put("unPackUid", unpackUid);
                unpack.put("caseProductUid", caseUid);
                unpack.put("cases", cases);
                store.addStockRecord("unpack", unpack);
            }
            List<Map<String, Object>> stocks = new ArrayList<>();
            for (long uid : new long[]{caseUid, retailUid}) {
                Map<String, Object> stock = new LinkedHashMap<>();
                stock.put("productUid", uid);
                stock.put("stock", productStock(uid));
                stocks.add(stock);
            }
            return success(stocks);
        }
    }

    private BigDecimal productStock(long uid) {
        for (Map<String, Object> product : store.getRows("SyncProduct")) {
            if (((Number) product.get("uid")).longValue() == uid) {
                Object stock = product.get("stock");
                return stock == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(stock));
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * A stock flow (uid, stockFlowsInItems of productUid and productQuantity, toSdkUser, confirmationRequired):
     * without toSdkUser it is stock in and adds the quantities (with the gift quantities received), with one it goes out to that store and takes them
     * away, and each moved product's new stock goes to the till (sync 11); one that needs confirmation is kept without
     * moving stock. Each is kept with the time it arrived (createdDatetime). A flow already kept (same uid) is answered
     * again without moving stock twice.
     */
    private Map<String, Object> stockFlowsIn(JsonObject request) {
        Long uid = longValue(request, "uid");
        synchronized (store) {
            List<JsonObject> items = stockItems(request, "stockFlowsInItems", "productQuantity");
            if (items == null || uid == null) {
                return error(null, "请求参数错误或商品不存在");
            }
            for (Map<String, Object> flow : store.getStockRecords("stockflow")) {
                if (uid.equals(flow.get("uid"))) {
                    return success(null);
                }
            }
            boolean out = request.has("toSdkUser") && request.get("toSdkUser").isJsonObject();
            boolean pending = "true".equals(string(request, "confirmationRequired"));
            if (!pending) {
                java.util.Set<Long> moved = new java.util.LinkedHashSet<>();
                for (JsonObject item : items) {
                    BigDecimal qty = item.get("productQuantity").getAsBigDecimal();
                    // 录入的赠送数量（giftUnitQuantity）随货收到，也入库
                    if (!out && item.has("giftUnitQuantity") && !item.get("giftUnitQuantity").isJsonNull()) {
                        qty = qty.add(item.get("giftUnitQuantity").getAsBigDecimal());
                    }
                    store.changeProductStock(item.get("productUid").getAsLong(), out ? qty.negate() : qty, false);
                    moved.add(item.get("productUid").getAsLong());
                }
                // 收银机的进出仓不改本地库存，新库存随商品更新（同步 11）过去
                for (long productUid : moved) {
                    store.sendProductStock(productUid);
                }
            }
            Map<String, Object> flow = GSON.fromJson(request, Map.class);
            flow.put("uid", uid);
            flow.put("confirmed", !pending);
            flow.put("createdDatetime", DemoStore.now());
            store.addStockRecord("stockflow", flow);
        }
        return success(null);
    }

    /**
     * A product request to head office (sdkProductRequestItems of productUid, quantity, supplierUid; remarks) is kept
     * as a "productrequest" record with the time it arrived; stock changes only when head office sends the goods.
     */
    private Map<String, Object> productRequestAdd(JsonObject request) {
        synchronized (store) {
            List<JsonObject> items = stockItems(request, "sdkProductRequestItems", "quantity");
            if (items == null) {
                return error(null, "请求参数错误或商品不存在");
            }
            Map<String, Object> productRequest = new LinkedHashMap<>();
            productRequest.put("remarks", string(request, "remarks"));
            productRequest.put("createdDatetime", DemoStore.now());
            productRequest.put("items", GSON.fromJson(request.get("sdkProductRequestItems"), List.class));
            store.addStockRecord("productrequest", productRequest);
        }
        return success(null);
    }

    /**
     * A discard (cashierUid, remarks, createdDateTime, items of productUid, quantity, reason) takes the quantities
     * out of stock; the discard is kept.
     */
    private Map<String, Object> discardInventoryAdd(JsonObject request) {
        synchronized (store) {
            List<JsonObject> items = stockItems(request, "items", "quantity");
            if (items == null) {
                return error(null, "请求参数错误或商品不存在");
            }
            for (JsonObject item : items) {
                store.changeProductStock(item.get("productUid").getAsLong(), item.get("quantity").getAsBigDecimal().negate(), false);
            }
            store.addStockRecord("discard", GSON.fromJson(request, Map.class));
        }
        return success(null);
    }

    /**
     * Production (produceItems of uid, semiFinishedProductUid, quantity, cashierUid, produceTime): the app sends the
     * production setting's uid as semiFinishedProductUid; each quantity goes into the stock of that setting's
     * finished product (the store's products have a single unit). The items are kept as a "produce" record.
     */
    private Map<String, Object> produce(JsonObject request) {
        if (!request.has("produceItems") || !request.get("produceItems").isJsonArray()
                || request.getAsJsonArray("produceItems").size() == 0) {
            return error(null, "请求参数错误");
        }
        synchronized (store) {
            Map<Long, Long> finished = new java.util.HashMap<>();
            for (Map<String, Object> config : store.getProduceConfigs()) {
                if (config.get("finishedProductUid") != null) {
                    finished.put(((Number) config.get("uid")).longValue(), ((Number) config.get("finishedProductUid")).longValue());
                }
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : request.getAsJsonArray("produceItems")) {
                JsonObject item = element.getAsJsonObject();
                Long configUid = longValue(item, "semiFinishedProductUid");
                Long productUid = configUid == null ? null : finished.get(configUid);
                if (productUid == null || !store.hasProduct(productUid) || !item.has("quantity")
                        || item.get("quantity").getAsBigDecimal().signum() <= 0) {
                    return error(null, "请求参数错误或半成品不存在");
                }
                items.add(item);
            }
            for (JsonObject item : items) {
                store.changeProductStock(finished.get(longValue(item, "semiFinishedProductUid")),
                        item.get("quantity").getAsBigDecimal(), false);
            }
            store.addStockRecord("produce", GSON.fromJson(request, Map.class));
        }
        return success(null);
    }

    /**
     * Estimated stock (沽清; estimateProductDto: uid, cashierUid, remark, dateTime, estimateProducts of productUid,
     * takingStock, takingStockUnitUid) sets each product's stock to the estimate; the document is kept as an
     * "estimate" record.
     */
    private Map<String, Object> estimateProductStock(JsonObject request) {
        JsonObject dto = request.has("estimateProductDto") && request.get("estimateProductDto").isJsonObject()
                ? request.getAsJsonObject("estimateProductDto") : null;
        synchronized (store) {
            List<JsonObject> items = dto == null ? null : stockItems(dto, "estimateProducts", "takingStock");
            if (items == null) {
                return error(null, "请求参数错误或商品不存在");
            }
            for (JsonObject item : items) {
                store.changeProductStock(item.get("productUid").getAsLong(), item.get("takingStock").getAsBigDecimal(), true);
            }
            store.addStockRecord("estimate", GSON.fromJson(dto, Map.class));
        }
        return success(null);
    }

    /**
     * The items of a stock document, or null when there are none or one lacks its quantity or names a product the
     * store doesn't hold.
     */
    private List<JsonObject> stockItems(JsonObject document, String name, String qtyName) {
        if (!document.has(name) || !document.get(name).isJsonArray() || document.getAsJsonArray(name).size() == 0) {
            return null;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : document.getAsJsonArray(name)) {
            JsonObject item = element.getAsJsonObject();
            Long productUid = longValue(item, "productUid");
            if (productUid == null || !store.hasProduct(productUid) || !item.has(qtyName) || item.get(qtyName).isJsonNull()) {
                return null;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Day-end totals of the sales kept in the store between startDate and endDate ("yyyy-MM-dd HH:mm:ss");
     * without them, from the end of the last day-end committed (or today 00:00:00) until now. Pay method
     * codes 1, 2 and 3 are cash, member card (stored value) and bank card (银联).
     */
    private Map<String, Object> dailySummariesGet(JsonObject request) {
        String start = string(request, "startDate");
        String end = string(request, "endDate");
        if (start == null) {
            start = store.getLastDailySummaryEnd();
        }
        if (end == null) {
            end = DemoStore.now();
        }
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal[] byKind = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        Map<Integer, BigDecimal> byCode = new LinkedHashMap<>();
        int count = 0;
        for (Map<String, Object> ticket : store.getTickets()) {
            String datetime = String.valueOf(ticket.get("datetime"));
            if (datetime.compareTo(start) < 0 || datetime.compareTo(end) > 0) {
                continue;
            }
            count++;
            total = total.add(decimal(ticket.get("totalAmount")));
            profit = profit.add(decimal(ticket.get("totalProfit")));
            Object payments = ticket.get("ticketpayments");
            if (payments instanceof List) {
                for (Object payment : (List<?>) payments) {
                    Map<?, ?> pay = (Map<?, ?>) payment;
                    if (!(pay.get("payMethodCode") instanceof Number)) {
                        continue;
                    }
                    int code = ((Number) pay.get("payMethodCode")).intValue();
                    BigDecimal amount = decimal(pay.get("amount"));
                    BigDecimal sum = byCode.get(code);
                    byCode.put(code, sum == null ? amount : sum.add(amount));
                    if (code >= 1 && code <= 3) {
                        byKind[code] = byKind[code].add(amount);
                    }
                }
            }
        }
        List<Map<String, Object>> paymethodSummary = new ArrayList<>();
        for (Map.Entry<Integer, BigDecimal> entry : byCode.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("payMethodCode", entry.getKey());
            row.put("sellTotalAmount", entry.getValue());
            paymethodSummary.add(row);
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("startDate", start);
        summary.put("endDate", end);
        summary.put("totalAmount", total);
        summary.put("totalQuantity", count);
        summary.put("totalProfit", profit);
        summary.put("totalAmountPassProduct", BigDecimal.ZERO);
        summary.put("totalAmountCash", byKind[1]);
        summary.put("totalAmountCard", byKind[3]);
        summary.put("totalAmountSavingCard", byKind[2]);
        summary.put("totalRechargeMoney", BigDecimal.ZERO);
        summary.put("totalGiftMoney", BigDecimal.ZERO);
        summary.put("rechargeAmountList", new ArrayList<>());
        summary.put("paymethodSummary", paymethodSummary);
        summary.put("customPaymethodTotalAmounts", new ArrayList<>());
        summary.put("inStoreTicketCount", count);
        summary.put("inStoreSpendTotalAmount", total);
        return success(summary);
    }

    private Map<String, Object> dailySummariesAdd(JsonObject request) {
        String start = string(request, "startDate");
        String end = string(request, "endDate");
        if (start == null || end == null || start.compareTo(end) >= 0) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("startDate", start);
        summary.put("endDate", end);
        summary.put("data", request.has("data") ? GSON.fromJson(request.get("data"), Map.class) : null);
        store.addDailySummary(summary);
        return success(null);
    }

    /**
     * A cash income (amount above 0) or expense (below 0) taken at the till by a known cashier.
     */
    private Map<String, Object> incomeExpenseAdd(JsonObject request) {
        Long cashierUid = longValue(request, "cashierUid");
        if (cashierUid == null || !store.hasCashierUid(cashierUid)) {
            return error(null, "收银员不存在");
        }
        if (decimal(string(request, "amount")).signum() == 0 || string(request, "datetime") == null) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("cashierUid", cashierUid);
        record.put("amount", decimal(string(request, "amount")));
        record.put("datetime", string(request, "datetime"));
        record.put("remark", string(request, "remark"));
        record.put("payMethodCode", longValue(request, "payMethodCode"));
        record.put("typeUid", longValue(request, "typeUid"));
        store.addIncomeExpense(record);
        return success(null);
    }

    /**
     * A new appointment (built by the app with its own uid, times "yyyy-MM-dd HH:mm:ss" and its products),
     * kept in the store with status 0 (not completed). One without products, or with an end before its
     * begin, or whose uid is taken, is refused.
     */
    private Map<String, Object> appointmentAdd(JsonObject request) {
        JsonElement appointment = request.get("appointment");
        if (appointment == null || !appointment.isJsonObject()) {
            return error(null, "请求参数错误");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) numbersExact(appointment);
        String begin = (String) row.get("beginDateTime");
        String end = (String) row.get("endDateTime");
        if (!(row.get("uid") instanceof Number) || begin == null || end == null || !(row.get("products") instanceof List)
                || ((List<?>) row.get("products")).isEmpty()) {
            return error(null, "请求参数错误");
        }
        if (end.compareTo(begin) < 0) {
            return error(null, "结束时间不能早于开始时间");
        }
        if (!store.addAppointment(row)) {
            return error(null, "预约已存在");
        }
        return success(null);
    }

    /**
     * The appointments beginning in condition's range (beginDateTime..endDateTime), narrowed to a customer
     * phone or name holding condition.customerTel when it is given; as a list under "data".
     */
    private Map<String, Object> appointmentQuery(JsonObject request) {
        JsonElement condition = request.get("condition");
        if (condition == null || !condition.isJsonObject()) {
            return error(null, "请求参数错误");
        }
        String begin = string(condition.getAsJsonObject(), "beginDateTime");
        String end = string(condition.getAsJsonObject(), "endDateTime");
        if (begin == null || end == null) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> answer = success(null);
        answer.put("data", store.findAppointments(begin, end, string(condition.getAsJsonObject(), "customerTel")));
        return answer;
    }

    /**
     * How many area appointments are not completed in each area, as PetAreaStatus rows (areaNumber, count)
     * under "data", for the areas that have any.
     */
    private Map<String, Object> areaAppointmentCount() {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> appointment : store.findUncompletedAreaAppointments(null)) {
            long area = ((Number) appointment.get("areaNumber")).longValue();
            counts.put(area, counts.containsKey(area) ? counts.get(area) + 1 : 1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, Integer> count : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("areaNumber", count.getKey());
            row.put("count", count.getValue());
            rows.add(row);
        }
        Map<String, Object> answer = success(null);
        answer.put("data", rows);
        return answer;
    }

    /**
     * How many appointments begin on each day from startTime to endTime (both "yyyy-MM-dd"), as CountByDate
     * rows (date, count) under "data", for the days that have any.
     */
    private Map<String, Object> appointmentCount(String startDate, String endDate) {
        if (startDate == null || endDate == null) {
            return error(null, "请求参数错误");
        }
        Map<String, Long> counts = new java.util.TreeMap<>();
        for (Map<String, Object> appointment : store.findAppointments(startDate + " 00:00:00", endDate + " 23:59:59", null)) {
            String day = String.valueOf(appointment.get("beginDateTime")).substring(0, 10);
            counts.put(day, counts.containsKey(day) ? counts.get(day) + 1 : 1L);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> count : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("date", count.getKey());
            row.put("count", count.getValue());
            rows.add(row);
        }
        Map<String, Object> answer = success(null);
        answer.put("data", rows);
        return answer;
    }

    /**
     * A JSON value as maps, lists and plain values, whole numbers as longs and others as BigDecimal (uids
     * exceed a double's precision).
     */
    private static Object numbersExact(JsonElement value) {
        if (value.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                map.put(field.getKey(), numbersExact(field.getValue()));
            }
            return map;
        }
        if (value.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(numbersExact(item));
            }
            return list;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            BigDecimal decimal = value.getAsBigDecimal();
            return decimal.stripTrailingZeros().scale() <= 0 ? (Object) decimal.longValue() : decimal;
        }
        return GSON.fromJson(value, Object.class);
    }

    private static BigDecimal decimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Members whose number or phone contains the text, as SdkCustomerSearch (sdkCustomers, totalSize, pageSize).
     */
    private Map<String, Object> customerPage(String number) {
        if (number == null || number.trim().isEmpty()) {
            return error(null, "请输入会员号或手机号");
        }
        List<Map<String, Object>> customers = store.findCustomers(number.trim());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("sdkCustomers", customers);
        page.put("totalSize", customers.size());
        page.put("pageSize", 20);
        return success(page);
    }

    /**
     * A member recharge: rechargeMoney plus giftMoney go onto the member's balance; the same recharge uid sent
     * again is not booked twice.
     */
    private Map<String, Object> customerRecharge(JsonObject request) {
        JsonElement customerUid = request.get("customerUid");
        JsonElement rechargeMoney = request.get("rechargeMoney");
        if (customerUid == null || customerUid.isJsonNull() || rechargeMoney == null || rechargeMoney.isJsonNull()) {
            return error(null, "请求参数错误");
        }
        // 按 chargeType 1 的规则充值是买一张购物卡：会员得到一张那个规则的卡，余额为所付金额，储值余额不变
        Long chargeRuleUid = longValue(request, "chargeRuleUid");
        for (Map<String, Object> rule : store.getRows("SyncChargeRule")) {
            if (chargeRuleUid != null && ((Number) rule.get("uid")).longValue() == chargeRuleUid
                    && rule.get("chargeType") instanceof Number && ((Number) rule.get("chargeType")).intValue() == 1) {
                Long uid = longValue(request, "uid");
                String refused = uid == null ? "请求参数错误" : store.buyShoppingCard(uid, customerUid.getAsLong(), rule);
                return refused == null ? success(store.findCustomer(customerUid.getAsLong())) : error(null, refused);
            }
        }
        java.math.BigDecimal recharge;
        java.math.BigDecimal gift;
        try {
            recharge = new java.math.BigDecimal(rechargeMoney.getAsString());
            String giftMoney = string(request, "giftMoney");
            gift = giftMoney == null || giftMoney.trim().isEmpty() ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(giftMoney.trim());
        } catch (NumberFormatException e) {
            return error(null, "充值金额错误");
        }
        Map<String, Object> customer = store.recharge(customerUid.getAsLong(), string(request, "uid"), recharge, gift);
        if (customer == null) {
            return error(null, "会员不存在");
        }
        return success(customer);
    }

    /**
     * A new member (sdkCustomer, built by the app with its own uid): kept in the store, so queryCustomerPage and
     * queryCustomerByUid find it afterwards. A member number already in use is refused.
     */
    private Map<String, Object> customerAdd(JsonObject request) {
        JsonElement sdkCustomer = request.get("sdkCustomer");
        if (sdkCustomer == null || !sdkCustomer.isJsonObject()) {
            return error(null, "请求参数错误");
        }
        // 数字按原样保存（uid 超出 double 的精度）
        Map<String, Object> customer = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : sdkCustomer.getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                BigDecimal decimal = value.getAsBigDecimal();
                customer.put(field.getKey(), decimal.scale() <= 0 ? (Object) decimal.longValueExact() : decimal);
            } else {
                customer.put(field.getKey(), GSON.fromJson(value, Object.class));
            }
        }
        String number = customer.get("number") == null ? "" : String.valueOf(customer.get("number")).trim();
        if (!(customer.get("uid") instanceof Number) || number.isEmpty() || customer.get("name") == null) {
            return error(null, "请求参数错误");
        }
        if (!store.addCustomer(customer)) {
            return error(null, "会员号已存在");
        }
        return success(null);
    }

    /**
     * The member with this uid (the app sends it as customrUid), as SdkCustomer.
     */
    private Map<String, Object> customerByUid(JsonObject request) {
        Long customerUid = longValue(request, "customrUid");
        if (customerUid == null) {
            customerUid = longValue(request, "customerUid");
        }
        if (customerUid == null) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> customer = store.findCustomer(customerUid);
        return customer == null ? error(null, "会员不存在") : success(customer);
    }

    /**
     * CustomerAttachedInfo of a member: consume statistics over the member's kept sales, the number of sales
     * within countConsumeTimesStartTime..countConsumeTimesEndTime, and for the sections asked for the member's kept
     * pass products, shopping cards, coupon codes, tags and pets (the stand-in keeps no archives: empty).
     */
    private Map<String, Object> customerAttachedInfo(JsonObject request) {
        Long customerUid = longValue(request, "customerUid");
        if (customerUid == null) {
            return error(null, "请求参数错误");
        }
        if (store.findCustomer(customerUid) == null) {
            return error(null, "会员不存在");
        }
        List<Map<String, Object>> tickets = store.findCustomerTickets(customerUid, null, null);
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> ticket : tickets) {
            total = total.add(decimal(ticket.get("totalAmount")));
        }
        Map<String, Object> statistics = new LinkedHashMap<>();
        statistics.put("consumeTimes", tickets.size());
        statistics.put("averageAmount", tickets.isEmpty() ? BigDecimal.ZERO
                : total.divide(BigDecimal.valueOf(tickets.size()), 2, BigDecimal.ROUND_HALF_UP));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("consumeStatistics", statistics);
        info.put("consumeTimesCount", store.findCustomerTickets(customerUid,
                string(request, "countConsumeTimesStartTime"), string(request, "countConsumeTimesEndTime")).size());
        String[][] sections = {{"needPassProduct", "customerPassProducts"}, {"needShoppingCard", "shoppingCards"},
                {"needCouponCode", "couponCodeDtos"}, {"needCustomerTag", "customerTags"}, {"needCustomerPet", "customerPets"}};
        for (String[] section : sections) {
            Long need = longValue(request, section[0]);
            if (need != null && need == 1) {
                info.put(section[1], "customerPets".equals(section[1]) ? store.findCustomerPets(customerUid)
                        : "customerPassProducts".equals(section[1]) ? store.findCustomerPassProducts(customerUid)
                        : "shoppingCards".equals(section[1]) ? store.findCustomerShoppingCards(customerUid)
                        : "couponCodeDtos".equals(section[1]) ? store.findCustomerCouponCodes(customerUid)
                        : store.findCustomerTags(customerUid));
            }
        }
        Long needArchives = longValue(request, "needCustomerArchives");
        if (needArchives != null && needArchives == 1) {
            info.put("customerArchives", new LinkedHashMap<>());
        }
        return success(info);
    }

    /**
     * One page (pageStart, pageSize) of the member's deposit history, as SdkProductDepositHistory[].
     */
    private Map<String, Object> depositHistory(JsonObject request) {
        Long customerUid = longValue(request, "customerUid");
        Long pageStart = longValue(request, "pageStart");
        Long pageSize = longValue(request, "pageSize");
        if (customerUid == null || pageStart == null || pageSize == null) {
            return error(null, "请求参数错误");
        }
        return success(store.findDepositHistory(customerUid, pageStart.intValue(), pageSize.intValue()));
    }

    /**
     * A member deposits products (deposit: SdkProductDeposit with its items); the store adds each item's
     * quantity to the member's deposit of that product and keeps the history.
     */
    /**
     * Activates the prepaid cards sold at the till (activateCardInfos: uid, prepaidCardUid, sellPrice), so that
     * queryPrepaidCard then finds them active.
     */
    private Map<String, Object> batchActivateCard(JsonObject request) {
        JsonElement infos = request.get("activateCardInfos");
        if (infos == null || !infos.isJsonArray() || infos.getAsJsonArray().size() == 0) {
            return error(null, "请求参数错误");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement element : infos.getAsJsonArray()) {
            JsonObject info = element.getAsJsonObject();
            Long uid = longValue(info, "uid");
            Long cardUid = longValue(info, "prepaidCardUid");
            if (uid == null || cardUid == null) {
                return error(null, "请求参数错误");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", uid);
            row.put("prepaidCardUid", cardUid);
            row.put("sellPrice", info.has("sellPrice") ? info.get("sellPrice").getAsBigDecimal() : BigDecimal.ZERO);
            rows.add(row);
        }
        Long cashierUid = longValue(request, "cashierUid");
        String refused = store.activatePrepaidCards(rows, cashierUid == null ? 0L : cashierUid, string(request, "payMethodCode"));
        return refused == null ? success(null) : error(null, refused);
    }

    private Map<String, Object> addDeposit(JsonObject request) {
        JsonElement element = request.get("deposit");
        if (element == null || !element.isJsonObject()) {
            return error(null, "请求参数错误");
        }
        JsonObject deposit = element.getAsJsonObject();
        Long uid = longValue(deposit, "uid");
        Long customerUid = longValue(deposit, "customerUid");
        Long cashierUid = longValue(deposit, "cashierUid");
        JsonElement items = deposit.get("items");
        if (uid == null || customerUid == null || items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return error(null, "请求参数错误");
        }
        if (store.findCustomer(customerUid) == null) {
            return error(null, "会员不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement item : items.getAsJsonArray()) {
            JsonObject depositItem = item.getAsJsonObject();
            Long productUid = longValue(depositItem, "productUid");
            String quantity = string(depositItem, "depositQuantity");
            BigDecimal qty;
            try {
                qty = quantity == null ? null : new BigDecimal(quantity.trim());
            } catch (NumberFormatException e) {
                qty = null;
            }
            if (productUid == null || qty == null || qty.signum() <= 0) {
                return error(null, "存货数量错误");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("productUid", productUid);
            row.put("quantity", qty);
            row.put("remark", string(depositItem, "remark"));
            rows.add(row);
        }
        String unknown = store.addProductDeposit(uid, customerUid, cashierUid == null ? 0L : cashierUid,
                string(deposit, "depositTime"), rows);
        return unknown == null ? success(null) : error(null, "商品不存在: " + unknown);
    }

    /**
     * Notifications created after startTime, one page of at most NOTIFICATION_PAGE_SIZE, as the result
     * MessageListResponse (result, postBackParameter, pageSize); a page shorter than pageSize is the last.
     */
    private Map<String, Object> notifications(String startTime) {
        List<Map<String, Object>> messages = store.findNotifications(startTime == null || startTime.isEmpty() ? null : startTime);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("result", new ArrayList<>(messages.subList(0, Math.min(messages.size(), NOTIFICATION_PAGE_SIZE))));
        page.put("postBackParameter", new LinkedHashMap<>());
        page.put("pageSize", NOTIFICATION_PAGE_SIZE);
        return success(page);
    }

    /**
     * The product the shop has under this barcode, as a guess for a new product's name and price.
     */
    private Map<String, Object> productGuess(String barcode) {
        Map<String, Object> product = barcode == null ? null : store.findProductByBarcode(barcode);
        if (product == null) {
            return error(null, "未找到该条码的商品");
        }
        Map<String, Object> guess = new LinkedHashMap<>();
        guess.put("barcode", product.get("barcode"));
        guess.put("productName", product.get("name"));
        guess.put("sellPrice", product.get("sellPrice"));
        return success(guess);
    }

    // ---------------------------------------------------------------- registration, online payments, member jobs

    /**
     * A new shop account (account, tel, company, email, industry, address, source, encryptPassword: the password's
     * hash), signed with the password (data-signature), which the stand-in can't check without the password.
     */
    private Map<String, Object> registerShop(JsonObject request, String signature) {
        String account = string(request, "account");
        String hash = string(request, "encryptPassword");
        if (account == null || account.trim().isEmpty() || hash == null || hash.isEmpty() || signature == null) {
            return error(null, "请求参数错误");
        }
        @SuppressWarnings("unchecked")
        String refused = store.registerShop(GSON.fromJson(request, Map.class));
        return refused == null ? success(null) : error(null, refused);
    }

    /**
     * The customer's payment code read at the till (PayOnline: ticketUid; payment/pay: paymentId; code, totalAmount,
     * paymethodCode): paid at once when the code looks like one (16-24 digits). payment/pay answers SdkOnlinePayResult.
     */
    private Map<String, Object> payByCode(JsonObject request, boolean payService) {
        String orderNo = string(request, payService ? "paymentId" : "ticketUid");
        String code = string(request, "code");
        if (orderNo == null || !request.has("totalAmount") || code == null || !code.matches("\\d{16,24}")) {
            return error(null, "付款码无效");
        }
        Map<String, Object> payment = store.payByCustomerCode(orderNo, string(request, "paymethodCode"),
                new BigDecimal(string(request, "totalAmount")), code);
        return success(payService ? payResult(payment) : null);
    }

    /**
     * A code for the customer to scan (QrCodePayment/Generate: ticketUid; UnifiedPayment/clientscanpos: paymentId;
     * totalAmount, paymethods), as PayQrCodeData: localOrderNo to wait on, and the code of each pay method.
     */
    private Map<String, Object> qrPayment(JsonObject request, String orderField) {
        String orderNo = string(request, orderField);
        List<String> paymethods = strings(request, "paymethods");
        if (orderNo == null || !request.has("totalAmount") || paymethods == null || paymethods.isEmpty()) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> payment = store.createQrPayment(orderNo, paymethods.get(0), request.get("totalAmount").getAsBigDecimal());
        List<Map<String, Object>> codes = new ArrayList<>();
        for (String paymethod : paymethods) {
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("paymethod", paymethod);
            code.put("qrCodeData", payment.get("qrCode"));
            codes.add(code);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("localOrderNo", payment.get("localOrderNo"));
        result.put("sdkQrCodeDatas", codes);
        return success(result);
    }

    /**
     * A kept payment as SdkOnlinePayResult: payStatus 2 waiting, 3 paid, 5 cancelled.
     */
    private static Map<String, Object> payResult(Map<String, Object> payment) {
        Map<String, Object> result = new LinkedHashMap<>();
        Object state = payment.get("state");
        result.put("localOrderNo", payment.get("localOrderNo"));
        result.put("externalOrderNo", payment.get("externalOrderNo"));
        result.put("paymethod", payment.get("paymethod"));
        result.put("payStatus", "paid".equals(state) ? 3 : "cancelled".equals(state) ? 5 : 2);
        result.put("receiptAmount", payment.get("totalAmount"));
        result.put("buyerPayAmount", "paid".equals(state) ? payment.get("totalAmount") : BigDecimal.ZERO);
        return result;
    }

    /**
     * A paid upgrade (payUpGradeCategoryDto: customerUid, customerCategoryUid, upgradePayAmount): the member takes the
     * level when it is open to paid upgrade (payUpgrade 1) and the amount paid is its purchaseAmount.
     */
    private Map<String, Object> payUpgrade(JsonObject request) {
        JsonObject dto = request.has("payUpGradeCategoryDto") && request.get("payUpGradeCategoryDto").isJsonObject()
                ? request.getAsJsonObject("payUpGradeCategoryDto") : null;
        Long customerUid = dto == null ? null : longValue(dto, "customerUid");
        Long categoryUid = dto == null ? null : longValue(dto, "customerCategoryUid");
        String paid = dto == null ? null : string(dto, "upgradePayAmount");
        if (customerUid == null || categoryUid == null || paid == null) {
            return error(null, "请求参数错误");
        }
        for (Map<String, Object> category : store.getCustomerCategories()) {
            if (((Number) category.get("uid")).longValue() == categoryUid) {
                if (!(category.get("payUpgrade") instanceof Number) || ((Number) category.get("payUpgrade")).intValue() != 1 || category.get("purchaseAmount") == null
                        || new java.math.BigDecimal(String.valueOf(category.get("purchaseAmount"))).compareTo(new java.math.BigDecimal(paid)) != 0) {
                    return error(null, "该等级不能按此金额升级");
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("customerCategoryUid", categoryUid);
                return store.updateCustomer(customerUid, fields) == null ? error(null, "会员不存在") : success(null);
            }
        }
        return error(null, "会员等级不存在");
    }

    /**
     * A member's details from the edit page (customerUid; name, tel, customerCategoryUid, birthday, expiryDate,
     * address, remarks, customerExt as JSON text). Name and tel must not be empty.
     */
    private Map<String, Object> updateCustomer(JsonObject request) {
        Long customerUid = longValue(request, "customerUid");
        String name = string(request, "name");
        String tel = string(request, "tel");
        if (customerUid == null || name == null || name.trim().isEmpty() || tel == null || tel.trim().isEmpty()) {
            return error(null, "请求参数错误");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String field : new String[]{"name", "tel", "birthday", "expiryDate", "address", "remarks"}) {
            if (request.has(field)) {
                fields.put(field, string(request, field));
            }
        }
        if (longValue(request, "customerCategoryUid") != null) {
            fields.put("customerCategoryUid", longValue(request, "customerCategoryUid"));
        }
        String ext = string(request, "customerExt");
        if (ext != null) {
            fields.put("customerExt", numbersExact(parse(ext)));
        }
        return store.updateCustomer(customerUid, fields) == null ? error(null, "会员不存在") : success(null);
    }

    /**
     * Products taken out of a member's deposits (deposits: SdkProductDeposit with its items).
     */
    private Map<String, Object> takeDeposits(JsonObject request) {
        JsonElement deposits = request.get("deposits");
        if (deposits == null || !deposits.isJsonArray() || deposits.getAsJsonArray().size() == 0) {
            return error(null, "请求参数错误");
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> takes = (List<Map<String, Object>>) numbersExact(deposits);
        for (Map<String, Object> take : takes) {
            if (!(take.get("uid") instanceof Number) || !(take.get("customerUid") instanceof Number) || !(take.get("items") instanceof List)) {
                return error(null, "请求参数错误");
            }
            for (Object item : (List<?>) take.get("items")) {
                if (!(((Map<?, ?>) item).get("productUid") instanceof Number) || !(((Map<?, ?>) item).get("depositQuantity") instanceof Number)) {
                    return error(null, "请求参数错误");
                }
            }
        }
        String refused = store.takeProductDeposits(takes);
        return refused == null ? success(null) : error(null, refused);
    }

    /**
     * The member's kept sales from startTime to endTime, newest first, those with an item whose name holds
     * productName when given, as CustomerHistoryResult (customerHistoryTickets of sn, datetime, totalAmount,
     * userId, refund; pageSize). All of them come in the first answer; a request for the next page
     * (postBackParameter) gets none.
     */
    private Map<String, Object> customerHistoryTickets(JsonObject request) {
        Long customerUid = longValue(request, "customerUid");
        if (customerUid == null) {
            return error(null, "请求参数错误");
        }
        String productName = string(request, "productName");
        List<Map<String, Object>> rows = new ArrayList<>();
        boolean nextPage = request.has("postBackParameter") && !request.get("postBackParameter").isJsonNull();
        List<Map<String, Object>> tickets = nextPage ? new ArrayList<Map<String, Object>>()
                : store.findCustomerTickets(customerUid, string(request, "startTime"), string(request, "endTime"));
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Map<String, Object> ticket = tickets.get(i);
            boolean named = productName == null || productName.trim().isEmpty();
            if (!named && ticket.get("ticketItems") instanceof List) {
                for (Object item : (List<?>) ticket.get("ticketItems")) {
                    named |= String.valueOf(((Map<?, ?>) item).get("name")).contains(productName.trim());
                }
            }
            if (!named) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sn", ticket.get("sn"));
            row.put("datetime", ticket.get("datetime"));
            row.put("totalAmount", ticket.get("totalAmount"));
            row.put("userId", store.getUserInfo().get("id"));
            row.put("refund", ticket.get("refund") instanceof Number ? ((Number) ticket.get("refund")).intValue() : 0);
            rows.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("customerHistoryTickets", rows);
        result.put("pageSize", 20);
        return success(result);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> success(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("messages", new String[0]);
        answer.put("result", result);
        return answer;
    }

    static Map<String, Object> error(Integer errorCode, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "error");
        answer.put("messages", new String[]{message});
        answer.put("message", message);
        answer.put("errorCode", errorCode);
        return answer;
    }

    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element != null && element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // 不是JSON的请求体（如上传文件）
        }
        return new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static List<String> strings(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (JsonElement value : element.getAsJsonArray()) {
            values.add(value.getAsString());
        }
        return values;
    }

        private static Long longValue(JsonObject object, String name) {
        String value = string(object, name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value.trim()).longValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return pair.substring(i + 1);
                }
            }
        }
        return null;
    }
}
