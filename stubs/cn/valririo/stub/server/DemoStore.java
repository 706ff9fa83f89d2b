/*
 * The server stand-in's store (see DemoServer): the demo shop read from demo-shop.json (account, area,
 * versions, and the rows of each sync entity by the local table's column names, take-out orders), plus
 * what the app sends: sign-in sessions, uploaded tickets, cashier sign-ins and handovers, take-out order states,
 * and the list of changes (sync messages) the app polls for.
 */
package cn.valririo.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.valririo.www.util.CryptoUtil;

public class DemoStore {
    public static final String DATA_FILE = "stubs/cn/valririo/stub/server/demo-shop.json";

    private final Map<String, Object> data;
    private final Map<String, Object> account;
    private final Map<String, List<Map<String, Object>>> entities;
    private final long tokenSeconds;
    private final long refreshTokenSeconds;

    private final List<Session> sessions = new ArrayList<>();
    private final List<Map<String, Object>> tickets = new ArrayList<>();
    private final List<Map<String, Object>> onlinePayments = new ArrayList<>();
    private final List<Map<String, Object>> handovers = new ArrayList<>();
    private final List<Map<String, Object>> dailySummaries = new ArrayList<>();
    private final List<Map<String, Object>> incomeExpenses = new ArrayList<>();
    private final List<Map<String, Object>> cashierSignIns = new ArrayList<>();
    private final List<Map<String, Object>> recharges = new ArrayList<>();
    private final List<Map<String, Object>> syncChanges = new ArrayList<>();
    private final List<Map<String, Object>> stockRecords = new ArrayList<>();
    private final List<Map<String, Object>> prepaidCardSales = new ArrayList<>();
    private final Set<String> syncConfirmations = new LinkedHashSet<>();
    /**
     * The poll cursor as of the last full download of the shop's products, null before one.
     */
    private String downloadCursor;
    /**
     * Sync message uids of this store start here, so that no two stores give the same key.
     */
    private final long syncUidBase = System.currentTimeMillis() * 1000;

    @SuppressWarnings("unchecked")
    public DemoStore(Reader reader) {
        data = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {
        }.getType());
        account = (Map<String, Object>) data.get("account");
        entities = (Map<String, List<Map<String, Object>>>) data.get("entities");
        tokenSeconds = ((Number) data.get("tokenSeconds")).longValue();
        refreshTokenSeconds = ((Number) data.get("refreshTokenSeconds")).longValue();
    }

    /**
     * A file of the store's data (demo-shop.json, an ad's picture) from the class path, else from beside DATA_FILE
     * under the working directory.
     */
    static InputStream openDataFile(String name) throws IOException {
        InputStream is = DemoStore.class.getResourceAsStream(name);
        return is != null ? is : new FileInputStream(new File(new File(System.getProperty("user.dir"), DATA_FILE).getParentFile(), name));
    }

    /**
     * demo-shop.json, read by openDataFile.
     */
    public static DemoStore loadDefault() {
        try {
            InputStream is = openDataFile("demo-shop.json");
            Reader reader = new InputStreamReader(is, "UTF-8");
            try {
                return new DemoStore(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("demo-shop.json not readable", e);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- account and sessions

    public String getAccount() {
        return (String) account.get("account");
    }

    public String getPassword() {
        return (String) account.get("password");
    }

    public boolean hasAccount(String name) {
        return getAccount().equals(name.trim());
    }

    public boolean isMaster() {
        return Boolean.TRUE.equals(account.get("isMaster"));
    }

    public int getAreaId() {
        return ((Number) data.get("areaId")).intValue();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUserInfo() {
        return new LinkedHashMap<>((Map<String, Object>) data.get("user"));
    }

    /**
     * The stores (SyncUser) of this account's user group: this shop itself first, then the other stores in
     * "groupStores".
     */
    public synchronized List<Map<String, Object>> getGroupStores() {
        List<Map<String, Object>> stores = new ArrayList<>();
        stores.add(getUserInfo());
        for (Map<String, Object> store : dataList("groupStores")) {
            stores.add(new LinkedHashMap<>(store));
        }
        return stores;
    }

    public int getChildStore() {
        return ((Number) data.get("childStore")).intValue();
    }

    public Object getCommissionInfos() {
        return data.get("commissionInfos");
    }

    public Object getSplashScreens() {
        return data.get("splashScreens");
    }

    public synchronized Session openSession() {
        Session session = new Session();
        sessions.add(session);
        return session;
    }

    /**
     * The session whose access token signs this body and time stamp, as the app signs it.
     */
    public synchronized Session findSessionBySignature(String body, String timestamp, String signature) {
        if (timestamp == null || signature == null) {
            return null;
        }
        for (Session session : sessions) {
            if (signature.equals(CryptoUtil.sign(body + timestamp + session.accessToken))) {
                return session;
            }
        }
        return null;
    }

    public synchronized Session findSessionByRefreshSignature(String body, String timestamp, String signature) {
        if (timestamp == null || signature == null) {
            return null;
        }
        for (Session session : sessions) {
            if (signature.equals(CryptoUtil.sign(body + timestamp + session.refreshToken))) {
                return session;
            }
        }
        return null;
    }

    /**
     * Ends the life of every access token given so far (their refresh tokens stay good).
     */
    public synchronized void expireAccessTokens() {
        for (Session session : sessions) {
            session.accessExpiresAt = System.currentTimeMillis() - 1000;
        }
    }

    public class Session {
        private String accessToken;
        private String refreshToken;
        private long accessExpiresAt;
        private long refreshExpiresAt;

        Session() {
            refreshToken = UUID.randomUUID().toString();
            refreshExpiresAt = System.currentTimeMillis() + refreshTokenSeconds * 1000;
            renewAccessToken();
        }

        public void renewAccessToken() {
            accessToken = UUID.randomUUID().toString();
            accessExpiresAt = System.currentTimeMillis() + tokenSeconds * 1000;
        }

        public boolean isAccessTokenExpired() {
            return System.currentTimeMillis() > accessExpiresAt;
        }

        public boolean isRefreshTokenExpired() {
            return System.currentTimeMillis() > refreshExpiresAt;
        }

        public Map<String, Object> toToken() {
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("accessToken", accessToken);
            token.put("refreshToken", refreshToken);
            token.put("accessTokenExpiresAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(accessExpiresAt)));
            return token;
        }
    }

    // ---------------------------------------------------------------- versions

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> findVersion(String edition) {
        for (Map<String, Object> version : (List<Map<String, Object>>) data.get("versions")) {
            if (version.get("edition").equals(edition)) {
                Map<String, Object> result = new LinkedHashMap<>(version);
                result.remove("edition");
                return result;
            }
        }
        return null;
    }

    /**
     * A newer build released on the server (a test's setting) with its uploaded package: version/get then answers
     * number and news for every edition, so a till whose version is lower is offered the update at start, and
     * the package's path (served at the server's root) and md5.
     */
    @SuppressWarnings("unchecked")
    public synchronized void releaseVersion(String number, String news, byte[] apk) {
        String fullPath = "/apk/valririo_pos_" + number + ".apk";
        putFile(fullPath, apk);
        for (Map<String, Object> version : (List<Map<String, Object>>) data.get("versions")) {
            version.put("number", number);
            version.put("news", news);
            version.put("url", fullPath);
            version.put("md5", md5Hex(apk));
        }
    }

    // ---------------------------------------------------------------- sync entities

    /**
     * All rows of an entity as a select result: the union of the rows' columns, and each row's values in
     * that order (null where a row lacks the column).
     */
    public synchronized Map<String, Object> select(String entityName) {
        List<Map<String, Object>> rows = entities.get(entityName);
        if (rows == null) {
            rows = Collections.emptyList();
        }
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            names.addAll(row.keySet());
        }
        List<Map<String, Object>> fields = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("name", name);
            fields.add(field);
        }
        List<Map<String, Object>> rowResults = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            List<Object> values = new ArrayList<>();
            for (String name : names) {
                values.add(integral(row.get(name)));
            }
            Map<String, Object> rowResult = new LinkedHashMap<>();
            rowResult.put("values", values);
            rowResults.add(rowResult);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fields", fields);
        result.put("rowResults", rowResults);
        return result;
    }

    /**
     * Gson reads every JSON number as a double; whole numbers go back out as longs (uids are 19 digits).
     */
    private static Object integral(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return (long) d;
            }
        }
        return value;
    }

    public List<Map<String, Object>> getRows(String entityName) {
        List<Map<String, Object>> rows = entities.get(entityName);
        return rows == null ? Collections.<Map<String, Object>>emptyList() : rows;
    }

    // ---------------------------------------------------------------- products

    public synchronized boolean hasOtherProductWithBarcode(long uid, String barcode) {
        for (Map<String, Object> product : getRows("SyncProduct")) {
            if (barcode.equals(String.valueOf(product.get("barcode"))) && ((Number) product.get("uid")).longValue() != uid) {
                return true;
            }
        }
        return false;
    }

    public synchronized Map<String, Object> findProductByBarcode(String barcode) {
        for (Map<String, Object> product : getRows("SyncProduct")) {
            if (barcode.equals(String.valueOf(product.get("barcode")))) {
                return new LinkedHashMap<>(product);
            }
        }
        return null;
    }

    /**
     * Adds a product row, or replaces the one with the same uid.
     */
    public synchronized void putProduct(Map<String, Object> row) {
        List<Map<String, Object>> products = entities.get("SyncProduct");
        if (products == null) {
            products = new ArrayList<>();
            entities.put("SyncProduct", products);
        }
        long uid = ((Number) row.get("uid")).longValue();
        for (int i = 0; i < products.size(); i++) {
            if (((Number) products.get(i).get("uid")).longValue() == uid) {
                products.set(i, row);
                addSyncChange(11, Collections.singletonList(row));
                return;
            }
        }
        products.add(row);
        addSyncChange(10, Collections.singletonList(row));
    }

    /**
     * Adds a case relation (SyncCaseProductItemForRetail: uid, caseProductUid, caseItemProductUid,
     * caseItemProductQuantity), as the back office sets one up for a retail product sold out of a case.
     */
    public synchronized void addCaseProductItemForRetail(Map<String, Object> row) {
        List<Map<String, Object>> rows = entities.get("SyncCaseProductItemForRetail");
        if (rows == null) {
            rows = new ArrayList<>();
            entities.put("SyncCaseProductItemForRetail", rows);
        }
        rows.add(row);
    }

    // ---------------------------------------------------------------- stock (taking, flows in and out, discards)

    /**
     * The stock of every product as the stock query pages it (ProductStock: id, productUid, stock): id is the
     * product's place in the list, from 1; the rows after startId, at most size of them.
     */
    public synchronized List<Map<String, Object>> findProductStocks(long startId, int size) {
        List<Map<String, Object>> stocks = new ArrayList<>();
        List<Map<String, Object>> products = getRows("SyncProduct");
        for (int i = (int) Math.max(startId, 0); i < products.size() && stocks.size() < size; i++) {
            Map<String, Object> stock = new LinkedHashMap<>();
            stock.put("id", i + 1);
            stock.put("productUid", integral(products.get(i).get("uid")));
            stock.put("stock", products.get(i).get("stock"));
            stocks.add(stock);
        }
        return stocks;
    }

    public synchronized boolean hasProduct(long uid) {
        return findProductRow(uid) != null;
    }

    /**
     * Sets a product's stock (absolute, for a stock taking) or moves it by the quantity (flows, discards).
     */
    public synchronized void changeProductStock(long uid, java.math.BigDecimal qty, boolean absolute) {
        Map<String, Object> product = findProductRow(uid);
        Object stock = product.get("stock");
        java.math.BigDecimal old = stock == null ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(String.valueOf(stock));
        product.put("stock", absolute ? qty : old.add(qty));
    }

    private Map<String, Object> findProductRow(long uid) {
        for (Map<String, Object> product : getRows("SyncProduct")) {
            if (((Number) product.get("uid")).longValue() == uid) {
                return product;
            }
        }
        return null;
    }

    /**
     * Keeps a stock document as sent: kind "stocktaking", "stockflow" or "discard".
     */
    public synchronized void addStockRecord(String kind, Map<String, Object> record) {
        record.put("kind", kind);
        stockRecords.add(record);
    }

    public synchronized List<Map<String, Object>> getStockRecords(String kind) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : stockRecords) {
            if (kind.equals(record.get("kind"))) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * One page (offset, size) of the shop's stock flows created from start (inclusive) to excludeEnd (exclusive; a
     * bare "yyyy-MM-dd" keeps that whole day), newest first, as SdkStockFlowDetail (id, stockflowTypeNumber 12 in or
     * 13 out, operatorUserCompany of the store goods came from, createdDateTime, items of productUid, barcode,
     * buyPrice, categoryUid, productName, sellPrice, updateStock, remarks). The flows are the shop's earlier ones in
     * "stockFlows" (fromUserId a group store) and the stock flows the till sent that moved stock.
     */
    public synchronized List<Map<String, Object>> findStockFlows(String start, String excludeEnd, int offset, int size) {
        List<Map<String, Object>> flows = new ArrayList<>();
        List<Map<String, Object>> kept = new ArrayList<>(dataList("stockFlows"));
        for (Map<String, Object> flow : getStockRecords("stockflow")) {
            if (Boolean.TRUE.equals(flow.get("confirmed"))) {
                kept.add(flow);
            }
        }
        for (Map<String, Object> flow : kept) {
            String created = String.valueOf(flow.get("createdDatetime"));
            if ((start != null && created.compareTo(start) < 0) || (excludeEnd != null && (excludeEnd.length() == 10
                    ? created.substring(0, 10).compareTo(excludeEnd) > 0 : created.compareTo(excludeEnd) >= 0))) {
                continue;
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("id", ((Number) flow.get("uid")).longValue());
            detail.put("stockflowTypeNumber", flow.get("toSdkUser") instanceof Map ? 13 : 12);
            Object fromUserId = flow.get("fromUserId");
            for (Map<String, Object> from : dataList("groupStores")) {
                if (fromUserId != null && ((Number) from.get("id")).longValue() == ((Number) fromUserId).longValue()) {
                    detail.put("operatorUserCompany", from.get("company"));
                }
            }
            detail.put("createdDateTime", created);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object line : (List<?>) flow.get("stockFlowsInItems")) {
                Map<?, ?> sent = (Map<?, ?>) line;
                long productUid = ((Number) sent.get("productUid")).longValue();
                Map<String, Object> product = findProductRow(productUid);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("productUid", productUid);
                item.put("barcode", sent.containsKey("barcode") ? sent.get("barcode") : product.get("barcode"));
                item.put("buyPrice", sent.containsKey("buyPrice") ? sent.get("buyPrice") : product.get("buyPrice"));
                item.put("categoryUid", integral(sent.containsKey("categoryUid") ? sent.get("categoryUid") : product.get("categoryUid")));
                item.put("productName", sent.containsKey("productName") ? sent.get("productName") : product.get("name"));
                item.put("sellPrice", sent.containsKey("sellPrice") ? sent.get("sellPrice") : product.get("sellPrice"));
                item.put("updateStock", sent.get("productQuantity"));
                item.put("remarks", flow.get("remark"));
                items.add(item);
            }
            detail.put("items", items);
            flows.add(detail);
        }
        Collections.sort(flows, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(b.get("createdDateTime")).compareTo(String.valueOf(a.get("createdDateTime")));
            }
        });
        int from = Math.max(0, Math.min(offset, flows.size()));
        int to = Math.max(from, Math.min(from + Math.max(size, 0), flows.size()));
        return new ArrayList<>(flows.subList(from, to));
    }

    /**
     * The shop's production settings (SyncSemiFinishedProduct: uid, semiFinishedProductUid, finishedProductUid,
     * finishedProductUnitUid, finishedProductQuantity), as the production popup lists them.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> getProduceConfigs() {
        List<Map<String, Object>> configs = (List<Map<String, Object>>) data.get("semiFinishedProducts");
        List<Map<String, Object>> copies = new ArrayList<>();
        if (configs != null) {
            for (Map<String, Object> config : configs) {
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : config.entrySet()) {
                    copy.put(entry.getKey(), integral(entry.getValue()));
                }
                copies.add(copy);
            }
        }
        return copies;
    }

    /**
     * Another store (fromUser) sends goods to this shop: items are product_ck lines (sdkProduct, updateStock,
     * giftQuantity). The document reaches the shop as sync message 12 and is kept as a "transferin" record
     * (syncUid, confirmed 0 until the shop answers). Returns the message's uid (the document's syncUid).
     */
    public synchronized long sendStockToShop(Map<String, Object> fromUser, List<Map<String, Object>> items) {
        addSyncChange(12, items);
        Map<String, Object> sync = syncChanges.get(syncChanges.size() - 1);
        sync.put("fromSdkUser", fromUser);
        sync.put("toSdkUser", getUserInfo());
        Map<String, Object> transfer = new LinkedHashMap<>();
        transfer.put("syncUid", sync.get("uid"));
        transfer.put("confirmed", 0);
        transfer.put("items", items);
        addStockRecord("transferin", transfer);
        return ((Number) sync.get("uid")).longValue();
    }

    /**
     * Sends a product's new stock to the till as an update of the product (sync 11), for stock moved here that the
     * till's own flow leaves to the server.
     */
    public synchronized void sendProductStock(long uid) {
        addSyncChange(11, Collections.singletonList(findProductRow(uid)));
    }

    public synchronized Map<String, Object> findTransferIn(long syncUid) {
        for (Map<String, Object> transfer : getStockRecords("transferin")) {
            if (((Number) transfer.get("syncUid")).longValue() == syncUid) {
                return transfer;
            }
        }
        return null;
    }

    /**
     * The shop's answer to a transfer still open: 1 takes the goods into stock (the shop's actual quantity where it
     * sent one, else the quantity sent) and sends each product's new stock as an update (sync 11); 2 refuses.
     */
    public synchronized boolean answerTransferIn(long syncUid, int confirmed, String remarks,
                                                 Map<Long, java.math.BigDecimal> actualQuantities) {
        Map<String, Object> transfer = findTransferIn(syncUid);
        if (transfer == null || ((Number) transfer.get("confirmed")).intValue() != 0 || (confirmed != 1 && confirmed != 2)) {
            return false;
        }
        transfer.put("confirmed", confirmed);
        transfer.put("remarks", remarks);
        if (confirmed == 1) {
            for (Object line : (List<?>) transfer.get("items")) {
                long uid = ((Number) ((Map<?, ?>) ((Map<?, ?>) line).get("sdkProduct")).get("uid")).longValue();
                java.math.BigDecimal qty = actualQuantities.containsKey(uid) ? actualQuantities.get(uid)
                        : new java.math.BigDecimal(String.valueOf(((Map<?, ?>) line).get("updateStock")));
                changeProductStock(uid, qty, false);
                sendProductStock(uid);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- sync changes (polled by the app)

    /**
     * Records a change as a sync message (SdkSync: id, uid, toUserId, syncTypeNumber, json, datetime, key); the
     * key is built as SyncManager builds it from the ids, "id:%d_toUserid:%d_uid:%d". json is what SyncManager
     * reads for the type: an array of rows for 10/11 (products added, updated) and 12/13 (stock in, out), one
     * object for 40/41 (a cashier) and 111 (an area with its tables), a sync definition for 140.
     */
    public synchronized void addSyncChange(int syncTypeNumber, Object json) {
        long id = syncChanges.size() + 1;
        long uid = syncUidBase + id;
        long toUserId = ((Number) getUserInfo().get("id")).longValue();
        Map<String, Object> sync = new LinkedHashMap<>();
        sync.put("id", id);
        sync.put("uid", uid);
        sync.put("toUserId", toUserId);
        sync.put("syncTypeNumber", syncTypeNumber);
        sync.put("json", new Gson().toJson(plain(json)));
        sync.put("datetime", now());
        sync.put("key", String.format("id:%1$d_toUserid:%2$d_uid:%3$d", id, toUserId, uid));
        syncChanges.add(sync);
    }

    /**
     * Notes where the changes stood when the till downloaded the shop's products in full (its first download).
     */
    public synchronized void markDownloaded() {
        downloadCursor = getSyncCursor();
    }

    /**
     * Where a till's poll begins (getSyncPollInitData): after the changes its last full download already held, so
     * changes made since reach it; without a download, after every change so far.
     */
    public synchronized String getPollCursor() {
        return downloadCursor != null ? downloadCursor : getSyncCursor();
    }

    /**
     * The poll cursor (postBackKey) of the change recorded last: its id, "0" before any change.
     */
    public synchronized String getSyncCursor() {
        return String.valueOf(syncChanges.size());
    }

    /**
     * The changes recorded after the cursor, at most max of them, in order.
     */
    public synchronized List<Map<String, Object>> findSyncChangesAfter(int cursor, int max) {
        int from = Math.max(0, Math.min(cursor, syncChanges.size()));
        return new ArrayList<>(syncChanges.subList(from, Math.min(syncChanges.size(), from + max)));
    }

    /**
     * The changes with these keys, in the order asked; unknown keys are skipped.
     */
    public synchronized List<Map<String, Object>> findSyncChanges(List<String> keys) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String key : keys) {
            for (Map<String, Object> sync : syncChanges) {
                if (sync.get("key").equals(key)) {
                    found.add(sync);
                }
            }
        }
        return found;
    }

    /**
     * Marks the changes with these keys as consumed by the device; returns how many keys were known.
     */
    public synchronized int confirmSyncChanges(String deviceNumber, List<String> keys) {
        List<Map<String, Object>> found = findSyncChanges(keys);
        for (Map<String, Object> sync : found) {
            syncConfirmations.add(deviceNumber + " " + sync.get("key"));
        }
        return found.size();
    }

    public synchronized Set<String> getSyncConfirmations() {
        return new LinkedHashSet<>(syncConfirmations);
    }

    /**
     * The back office opens the shop's dining areas ("diningAreas", each with its tables):
     * they join the shop's SyncRestaurantArea and SyncRestaurantTable rows, and each area with its tables reaches
     * the till as sync message 111.
     */
    @SuppressWarnings("unchecked")
    public synchronized void openDiningAreas() {
        for (Map<String, Object> area : (List<Map<String, Object>>) data.get("diningAreas")) {
            Map<String, Object> row = new LinkedHashMap<>(area);
            List<Map<String, Object>> tables = (List<Map<String, Object>>) row.remove("tables");
            rows("SyncRestaurantArea").add(row);
            rows("SyncRestaurantTable").addAll(tables);
            addSyncChange(111, area);
        }
    }

    /**
     * Orders customers place by scanning a table's code ("selfServiceOrders", each with its items) reach the till
     * as one sync definition (message 140) that inserts the orders (SyncSelfServiceOrder) and their items
     * (SyncSelfServiceOrderItem), field by field.
     */
    @SuppressWarnings("unchecked")
    public synchronized void placeSelfServiceOrders() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> order : (List<Map<String, Object>>) data.get("selfServiceOrders")) {
            Map<String, Object> row = new LinkedHashMap<>(order);
            List<Map<String, Object>> orderItems = (List<Map<String, Object>>) row.remove("items");
            items.add(insertItem(items.size() + 1, "SyncSelfServiceOrder", row));
            for (Map<String, Object> orderItem : orderItems) {
                items.add(insertItem(items.size() + 1, "SyncSelfServiceOrderItem", orderItem));
            }
        }
        addSyncInserts(items);
    }

    /**
     * The back office adds rows of these entities that the shop's data holds for later ("addedLater", entity name
     * → rows; e.g. a combo with its rule, option package, group and items, or another pass product): they join the
     * shop's rows, so a full download made after this holds them, and reach the till as one sync definition
     * (message 140) that inserts them, entity by entity in the order named.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addLater(String... entityNames) {
        Map<String, List<Map<String, Object>>> later = (Map<String, List<Map<String, Object>>>) data.get("addedLater");
        List<Map<String, Object>> items = new ArrayList<>();
        for (String entityName : entityNames) {
            for (Map<String, Object> row : later.get(entityName)) {
                rows(entityName).add(row);
                items.add(insertItem(items.size() + 1, entityName, row));
            }
        }
        addSyncInserts(items);
    }

    /**
     * Orders customers place on the web for a table ("tableWebOrders": delivery type 1 with the area and table
     * names) join the take-out orders, stamped now, so the till's next poll brings them.
     */
    @SuppressWarnings("unchecked")
    public synchronized void placeTableWebOrders() {
        for (Map<String, Object> order : (List<Map<String, Object>>) data.get("tableWebOrders")) {
            order.put("updateTime", now());
            ((List<Map<String, Object>>) data.get("takeoutOrders")).add(order);
        }
    }

    /**
     * The rows (insertItem) reach the till as one sync definition (message 140) that inserts them.
     */
    private void addSyncInserts(List<Map<String, Object>> items) {
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("version", "android_pos_58");
        definition.put("syncDefinitionItems", items);
        addSyncChange(140, definition);
    }

    private static Map<String, Object> insertItem(int id, String entityName, Map<String, Object> row) {
        List<Map<String, Object>> expressions = new ArrayList<>();
        for (Map.Entry<String, Object> value : row.entrySet()) {
            Map<String, Object> expression = new LinkedHashMap<>();
            expression.put("field", Collections.singletonMap("name", value.getKey()));
            expression.put("parameter", value.getValue());
            expressions.add(expression);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("actionName", "insert");
        item.put("entityName", entityName);
        item.put("assignExpressions", expressions);
        return item;
    }

    private List<Map<String, Object>> rows(String entityName) {
        List<Map<String, Object>> rows = entities.get(entityName);
        if (rows == null) {
            rows = new ArrayList<>();
            entities.put(entityName, rows);
        }
        return rows;
    }

    // ---------------------------------------------------------------- customers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> customers() {
        List<Map<String, Object>> customers = (List<Map<String, Object>>) data.get("customers");
        return customers == null ? Collections.<Map<String, Object>>emptyList() : customers;
    }

    /**
     * Enabled members whose number or phone contains the text, as the app's SdkCustomer.
     */
    public synchronized List<Map<String, Object>> findCustomers(String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> customer : customers()) {
            if (((Number) customer.get("enable")).intValue() == 1
                    && (String.valueOf(customer.get("number")).contains(text) || String.valueOf(customer.get("tel")).contains(text))) {
                found.add(toSdkCustomer(customer));
            }
        }
        return found;
    }

    /**
     * Books a recharge (and its gift) onto the member's balance; a recharge uid already booked changes nothing.
     * Returns the member afterwards, or null when there is no such member.
     */
    public synchronized Map<String, Object> recharge(long customerUid, String rechargeUid, java.math.BigDecimal money,
                                                     java.math.BigDecimal gift) {
        for (Map<String, Object> customer : customers()) {
            if (((Number) customer.get("uid")).longValue() != customerUid) {
                continue;
            }
            if (rechargeUid != null) {
                for (Map<String, Object> done : recharges) {
                    if (rechargeUid.equals(done.get("uid"))) {
                        return toSdkCustomer(customer);
                    }
                }
            }
            java.math.BigDecimal balance = new java.math.BigDecimal(String.valueOf(customer.get("money")));
            customer.put("money", balance.add(money).add(gift));
            Map<String, Object> done = new LinkedHashMap<>();
            done.put("uid", rechargeUid);
            done.put("customerUid", customerUid);
            done.put("rechargeMoney", money);
            done.put("giftMoney", gift);
            done.put("datetime", now());
            recharges.add(done);
            return toSdkCustomer(customer);
        }
        return null;
    }

    public synchronized List<Map<String, Object>> getRecharges() {
        return new ArrayList<>(recharges);
    }

    /**
     * Keeps a new member (the app's SdkCustomer) so that later searches find it; false when the uid or the
     * member number is already taken.
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean addCustomer(Map<String, Object> customer) {
        List<Map<String, Object>> customers = (List<Map<String, Object>>) data.get("customers");
        if (customers == null) {
            customers = new ArrayList<>();
            data.put("customers", customers);
        }
        for (Map<String, Object> existing : customers) {
            if (String.valueOf(existing.get("number")).equals(String.valueOf(customer.get("number")))
                    || ((Number) existing.get("uid")).longValue() == ((Number) customer.get("uid")).longValue()) {
                return false;
            }
        }
        customers.add(new LinkedHashMap<>(customer));
        return true;
    }

    /**
     * The member categories (SdkCustomerCategory) of the shop.
     */
    public synchronized List<Map<String, Object>> getCustomerCategories() {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> category : dataList("customerCategories")) {
            found.add(toSdkCustomer(category));
        }
        return found;
    }

    /**
     * The member with this uid, as the app's SdkCustomer, or null.
     */
    public synchronized Map<String, Object> findCustomer(long customerUid) {
        for (Map<String, Object> customer : customers()) {
            if (((Number) customer.get("uid")).longValue() == customerUid) {
                return toSdkCustomer(customer);
            }
        }
        return null;
    }

    /**
     * The members owning an enabled pet whose name holds petName, as SdkCustomer.
     */
    public synchronized List<Map<String, Object>> findPetOwners(String petName) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> pet : dataList("customerPets")) {
            Map<String, Object> owner = findCustomer(((Number) pet.get("customerUid")).longValue());
            if (((Number) pet.get("enable")).intValue() == 1 && String.valueOf(pet.get("petName")).contains(petName)
                    && owner != null && !found.contains(owner)) {
                found.add(owner);
            }
        }
        return found;
    }

    /**
     * The member's enabled pets (CustomerPets: uid, customerUid, petName, petType, petSex, ...).
     */
    public synchronized List<Map<String, Object>> findCustomerPets(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> pet : dataList("customerPets")) {
            if (((Number) pet.get("customerUid")).longValue() == customerUid && ((Number) pet.get("enable")).intValue() == 1) {
                found.add(toSdkCustomer(pet));
            }
        }
        return found;
    }

    /**
     * The tags pasted on each member (CustomerTagMapping: customerTagUid, userId, customerUid), by member uid.
     */
    private final Map<Long, List<Map<String, Object>>> customerTags = new LinkedHashMap<>();

    /**
     * Replaces the member's tags by the shop's SyncCustomerTag rows of tagUids (an empty list takes every tag off).
     * Returns null when done, else why not (nothing changes then).
     */
    public synchronized String pasteCustomerTags(long customerUid, List<String> tagUids) {
        if (customerRow(customerUid) == null) {
            return "会员不存在";
        }
        List<Map<String, Object>> pasted = new ArrayList<>();
        for (String tagUid : tagUids) {
            Map<String, Object> mapping = null;
            for (Map<String, Object> tag : getRows("SyncCustomerTag")) {
                if (String.valueOf(integral(tag.get("uid"))).equals(tagUid)) {
                    mapping = new LinkedHashMap<>();
                    mapping.put("customerTagUid", integral(tag.get("uid")));
                    mapping.put("userId", integral(tag.get("userId")));
                    mapping.put("customerUid", customerUid);
                }
            }
            if (mapping == null) {
                return "标签不存在: " + tagUid;
            }
            pasted.add(mapping);
        }
        customerTags.put(customerUid, pasted);
        return null;
    }

    /**
     * The member's tags, as CustomerTagMapping.
     */
    public synchronized List<Map<String, Object>> findCustomerTags(long customerUid) {
        List<Map<String, Object>> pasted = customerTags.get(customerUid);
        return pasted == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(pasted);
    }

    /**
     * The kept sales made to this member whose datetime lies within [start, end] (either may be null).
     */
    public synchronized List<Map<String, Object>> findCustomerTickets(long customerUid, String start, String end) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> ticket : tickets) {
            // 上传的单据（SdkTicketAdd）带 customerUid
            Object sdkCustomer = ticket.get("sdkCustomer");
            Object uid = sdkCustomer instanceof Map ? ((Map<?, ?>) sdkCustomer).get("uid") : ticket.get("customerUid");
            if (!(uid instanceof Number) || ((Number) uid).doubleValue() != (double) customerUid) {
                continue;
            }
            String datetime = String.valueOf(ticket.get("datetime"));
            if ((start == null || datetime.compareTo(start) >= 0) && (end == null || datetime.compareTo(end) <= 0)) {
                found.add(ticket);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> dataList(String name) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get(name);
        return rows == null ? Collections.<Map<String, Object>>emptyList() : rows;
    }

    /**
     * The member's product deposits (SdkCustomerProductDeposit), each with its product as sdkProduct.
     */
    public synchronized List<Map<String, Object>> findProductDeposits(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> deposit : dataList("productDeposits")) {
            if (((Number) deposit.get("customerUid")).longValue() != customerUid) {
                continue;
            }
            Map<String, Object> result = toSdkCustomer(deposit);
            long productUid = ((Number) deposit.get("productUid")).longValue();
            for (Map<String, Object> product : getRows("SyncProduct")) {
                if (((Number) product.get("uid")).longValue() == productUid) {
                    result.put("sdkProduct", toSdkCustomer(product));
                }
            }
            found.add(result);
        }
        return found;
    }

    /**
     * One page of the member's deposit history (SdkProductDepositHistory), newest first.
     */
    public synchronized List<Map<String, Object>> findDepositHistory(long customerUid, int pageStart, int pageSize) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> history : dataList("depositHistories")) {
            if (((Number) history.get("customerUid")).longValue() == customerUid) {
                found.add(toSdkCustomer(history));
            }
        }
        Collections.sort(found, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(b.get("depositTime")).compareTo(String.valueOf(a.get("depositTime")));
            }
        });
        int from = Math.max(0, Math.min(pageStart, found.size()));
        int to = Math.max(from, Math.min(from + Math.max(pageSize, 0), found.size()));
        return new ArrayList<>(found.subList(from, to));
    }

    /**
     * Books a member's deposit (SdkProductDeposit uid) of products, each item a map of productUid, quantity and
     * remark: the quantity goes onto the member's deposit of that product (a new deposit when there is none), and
     * a history row (depositType 1) records it. A deposit uid already booked changes nothing. Returns the name of
     * an item's product that the shop does not have, or null when booked.
     */
    @SuppressWarnings("unchecked")
    public synchronized String addProductDeposit(long uid, long customerUid, long cashierUid, String depositTime,
                                                 List<Map<String, Object>> items) {
        for (Map<String, Object> history : dataList("depositHistories")) {
            if (((Number) history.get("depositUid")).longValue() == uid) {
                return null;
            }
        }
        Map<Long, Map<String, Object>> products = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            long productUid = (Long) item.get("productUid");
            for (Map<String, Object> product : getRows("SyncProduct")) {
                if (((Number) product.get("uid")).longValue() == productUid) {
                    products.put(productUid, product);
                }
            }
            if (!products.containsKey(productUid)) {
                return String.valueOf(productUid);
            }
        }
        List<Map<String, Object>> deposits = (List<Map<String, Object>>) data.get("productDeposits");
        List<Map<String, Object>> histories = (List<Map<String, Object>>) data.get("depositHistories");
        if (deposits == null) {
            deposits = new ArrayList<>();
            data.put("productDeposits", deposits);
        }
        if (histories == null) {
            histories = new ArrayList<>();
            data.put("depositHistories", histories);
        }
        long userId = ((Number) getUserInfo().get("id")).longValue();
        for (Map<String, Object> item : items) {
            long productUid = (Long) item.get("productUid");
            java.math.BigDecimal quantity = (java.math.BigDecimal) item.get("quantity");
            Map<String, Object> deposit = null;
            for (Map<String, Object> row : deposits) {
                if (((Number) row.get("customerUid")).longValue() == customerUid
                        && ((Number) row.get("productUid")).longValue() == productUid) {
                    deposit = row;
                }
            }
            if (deposit == null) {
                deposit = new LinkedHashMap<>();
                deposit.put("uid", uid + deposits.size());
                deposit.put("chargeUserId", userId);
                deposit.put("customerUserId", userId);
                deposit.put("customerUid", customerUid);
                deposit.put("productUid", productUid);
                deposit.put("quantity", java.math.BigDecimal.ZERO);
                deposit.put("depositStoreName", getUserInfo().get("company"));
                deposit.put("remark", item.get("remark"));
                deposits.add(deposit);
            }
            deposit.put("quantity", new java.math.BigDecimal(String.valueOf(deposit.get("quantity"))).add(quantity));
            Map<String, Object> history = new LinkedHashMap<>();
            history.put("depositUid", uid);
            history.put("customerDepositUid", deposit.get("uid"));
            history.put("cashierUid", cashierUid);
            history.put("customerUid", customerUid);
            history.put("depositTime", depositTime == null ? now() : depositTime);
            history.put("depositType", 1);
            history.put("depositQuantity", quantity);
            history.put("productUid", productUid);
            history.put("depositRemark", item.get("remark"));
            history.put("productName", products.get(productUid).get("name"));
            history.put("chargeUserId", userId);
            history.put("operateUserId", userId);
            history.put("customerUserId", userId);
            history.put("chargeUserCompany", getUserInfo().get("company"));
            history.put("operateUserCompany", getUserInfo().get("company"));
            histories.add(history);
        }
        return null;
    }

    /**
     * Notifications (SdkMessage) created after startTime (all when null), oldest first.
     */
    public synchronized List<Map<String, Object>> findNotifications(String startTime) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> notification : dataList("notifications")) {
            if (startTime == null || String.valueOf(notification.get("createdDatetime")).compareTo(startTime) > 0) {
                found.add(toSdkCustomer(notification));
            }
        }
        return found;
    }

    private static Map<String, Object> toSdkCustomer(Map<String, Object> customer) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : customer.entrySet()) {
            result.put(entry.getKey(), integral(entry.getValue()));
        }
        return result;
    }

    // ---------------------------------------------------------------- prepaid cards, pass products

    /**
     * The prepaid card with this number (PrepaidCard: uid, cardNumber, ruleUid, balance, enable), or null.
     */
    public synchronized Map<String, Object> findPrepaidCard(String cardNumber) {
        for (Map<String, Object> card : dataList("prepaidCards")) {
            if (String.valueOf(card.get("cardNumber")).equals(cardNumber)) {
                return toSdkCustomer(card);
            }
        }
        return null;
    }

    /**
     * Activates the cards sold (each info: uid, prepaidCardUid, sellPrice): a card becomes enabled with its
     * rule's face value as balance, and the sale is kept. Returns null when done, else why nothing was
     * activated (a card unknown or already active activates none).
     */
    public synchronized String activatePrepaidCards(List<Map<String, Object>> infos, long cashierUid, String payMethod) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> info : infos) {
            Map<String, Object> found = null;
            for (Map<String, Object> card : dataList("prepaidCards")) {
                if (((Number) card.get("uid")).longValue() == (Long) info.get("prepaidCardUid")) {
                    found = card;
                }
            }
            if (found == null) {
                return "预付卡不存在";
            }
            if (((Number) found.get("enable")).intValue() == 1 || cards.contains(found)) {
                return "预付卡已激活: " + found.get("cardNumber");
            }
            cards.add(found);
        }
        for (int i = 0; i < cards.size(); i++) {
            Map<String, Object> card = cards.get(i);
            Object faceValue = null;
            for (Map<String, Object> rule : getRows("SyncPrepaidCardRule")) {
                if (((Number) rule.get("uid")).longValue() == ((Number) card.get("ruleUid")).longValue()) {
                    faceValue = rule.get("cardAmount");
                }
            }
            card.put("enable", 1);
            card.put("balance", faceValue == null ? 0 : faceValue);
            Map<String, Object> sale = new LinkedHashMap<>(infos.get(i));
            sale.put("cashierUid", cashierUid);
            sale.put("payMethod", payMethod);
            sale.put("datetime", now());
            prepaidCardSales.add(sale);
        }
        return null;
    }

    public synchronized List<Map<String, Object>> getPrepaidCardSales() {
        return new ArrayList<>(prepaidCardSales);
    }

    /**
     * A member's pass product bought (SyncCustomerPassProduct): the pass product's times become the member's
     * available times. Returns null when done, else why not.
     */
    @SuppressWarnings("unchecked")
    public synchronized String buyPassProduct(long uid, long customerUid, long passProductUid, long cashierUid, String payMethod) {
        Map<String, Object> passProduct = null;
        for (Map<String, Object> row : getRows("SyncPassProduct")) {
            if (((Number) row.get("uid")).longValue() == passProductUid && ((Number) row.get("enable")).intValue() == 1) {
                passProduct = row;
            }
        }
        if (passProduct == null) {
            return "次卡不存在";
        }
        if (findCustomer(customerUid) == null) {
            return "会员不存在";
        }
        List<Map<String, Object>> owned = (List<Map<String, Object>>) data.get("customerPassProducts");
        if (owned == null) {
            owned = new ArrayList<>();
            data.put("customerPassProducts", owned);
        }
        for (Map<String, Object> row : owned) {
            if (((Number) row.get("uid")).longValue() == uid) {
                // 同一次购买重发
                return null;
            }
        }
        Map<String, Object> bought = new LinkedHashMap<>();
        bought.put("uid", uid);
        bought.put("customerUid", customerUid);
        bought.put("passProductUid", passProductUid);
        bought.put("availableTimes", ((Number) passProduct.get("times")).intValue());
        bought.put("buyAvailableTimes", ((Number) passProduct.get("times")).intValue());
        bought.put("buyPrice", passProduct.get("price"));
        bought.put("buyDate", now());
        bought.put("payMethod", payMethod);
        bought.put("cashierUid", cashierUid);
        bought.put("enable", 1);
        owned.add(bought);
        return null;
    }

    /**
     * Sells a shopping card by a charge rule of chargeType 1 (SyncChargeRule: requireAmount, chargeShoppingCardRuleUid):
     * the member gets a new card of that rule holding the amount paid, valid for the rule's durationInDays. The uid
     * of the recharge becomes the card's; a uid already sold changes nothing. Returns null when done, else why not.
     */
    @SuppressWarnings("unchecked")
    public synchronized String buyShoppingCard(long uid, long customerUid, Map<String, Object> chargeRule) {
        Map<String, Object> cardRule = null;
        for (Map<String, Object> row : getRows("SyncShoppingCardRule")) {
            if (chargeRule.get("chargeShoppingCardRuleUid") instanceof Number && ((Number) row.get("uid")).longValue()
                    == ((Number) chargeRule.get("chargeShoppingCardRuleUid")).longValue() && ((Number) row.get("enable")).intValue() == 1) {
                cardRule = row;
            }
        }
        if (cardRule == null) {
            return "购物卡规则不存在";
        }
        if (findCustomer(customerUid) == null) {
            return "会员不存在";
        }
        List<Map<String, Object>> cards = (List<Map<String, Object>>) data.get("shoppingCards");
        if (cards == null) {
            cards = new ArrayList<>();
            data.put("shoppingCards", cards);
        }
        for (Map<String, Object> card : cards) {
            if (((Number) card.get("uid")).longValue() == uid) {
                return null;
            }
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("uid", uid);
        card.put("customerUid", customerUid);
        card.put("shoppingCardRuleUid", cardRule.get("uid"));
        card.put("shoppingCardRuleUserId", String.valueOf(cardRule.get("userId")));
        card.put("balance", new java.math.BigDecimal(String.valueOf(chargeRule.get("requireAmount"))));
        card.put("enable", 1);
        card.put("startUseDateTime", now());
        int days = cardRule.get("durationInDays") instanceof Number ? ((Number) cardRule.get("durationInDays")).intValue() : 0;
        card.put("expireDateTime", days > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(System.currentTimeMillis() + days * 86400000L)) : null);
        card.put("purchaseDateTime", now());
        cards.add(card);
        return null;
    }

    /**
     * The member's usable pass products (enabled, times left), as SyncCustomerPassProduct.
     */
    public synchronized List<Map<String, Object>> findCustomerPassProducts(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : dataList("customerPassProducts")) {
            if (((Number) row.get("customerUid")).longValue() == customerUid && ((Number) row.get("enable")).intValue() == 1
                    && ((Number) row.get("availableTimes")).intValue() > 0) {
                found.add(toSdkCustomer(row));
            }
        }
        return found;
    }

    /**
     * A member buys gift packages (GiftPackageSellInfo): each package's items (SyncGiftPackageItem) go to the member
     * times the quantity bought — giftType 0 onto the balance, 1 onto the points; the sale is kept. The same sale uid
     * sent again changes nothing. Returns null when done, else why not.
     */
    @SuppressWarnings("unchecked")
    public synchronized String buyGiftPackage(Map<String, Object> sellInfo) {
        long uid = ((Number) sellInfo.get("uid")).longValue();
        for (Map<String, Object> done : dataList("giftPackageSells")) {
            if (((Number) done.get("uid")).longValue() == uid) {
                return null;
            }
        }
        Map<String, Object> customer = null;
        for (Map<String, Object> row : customers()) {
            if (((Number) row.get("uid")).longValue() == ((Number) sellInfo.get("customerUid")).longValue()) {
                customer = row;
            }
        }
        if (customer == null) {
            return "会员不存在";
        }
        java.math.BigDecimal money = new java.math.BigDecimal(String.valueOf(customer.get("money")));
        java.math.BigDecimal point = new java.math.BigDecimal(String.valueOf(customer.get("point")));
        for (Map<String, Object> item : (List<Map<String, Object>>) sellInfo.get("items")) {
            long packageUid = ((Number) item.get("giftPackageUid")).longValue();
            java.math.BigDecimal quantity = new java.math.BigDecimal(String.valueOf(item.get("giftPackageSellQuantity")));
            boolean known = false;
            for (Map<String, Object> row : getRows("SyncGiftPackage")) {
                known |= ((Number) row.get("uid")).longValue() == packageUid;
            }
            if (!known) {
                return "礼包不存在";
            }
            for (Map<String, Object> gift : getRows("SyncGiftPackageItem")) {
                if (((Number) gift.get("giftPackageUid")).longValue() != packageUid) {
                    continue;
                }
                java.math.BigDecimal amount = new java.math.BigDecimal(String.valueOf(gift.get("quantity"))).multiply(quantity);
                int type = ((Number) gift.get("giftType")).intValue();
                if (type == 0) {
                    money = money.add(amount);
                } else if (type == 1) {
                    point = point.add(amount);
                } else {
                    return "替身不发放这类礼包内容: " + type;
                }
            }
        }
        customer.put("money", money);
        customer.put("point", point);
        List<Map<String, Object>> sells = (List<Map<String, Object>>) data.get("giftPackageSells");
        if (sells == null) {
            sells = new ArrayList<>();
            data.put("giftPackageSells", sells);
        }
        sellInfo.put("datetime", now());
        sells.add(sellInfo);
        return null;
    }

    public synchronized List<Map<String, Object>> getGiftPackageSells() {
        return new ArrayList<>(dataList("giftPackageSells"));
    }

    // ---------------------------------------------------------------- coupon codes

    public synchronized Map<String, Object> findCouponCode(String code) {
        for (Map<String, Object> row : dataList("promotionCouponCodes")) {
            if (row.get("code").equals(code)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The coupon (SyncPromotionCoupon, enabled, in its dates) a code not yet used belongs to; a String saying why
     * not otherwise.
     */
    public synchronized Object validateCouponCode(String code) {
        Map<String, Object> found = findCouponCode(code);
        if (found == null) {
            return "优惠券不存在";
        }
        if (((Number) found.get("used")).intValue() == 1) {
            return "优惠券已使用";
        }
        for (Map<String, Object> coupon : getRows("SyncPromotionCoupon")) {
            if (((Number) coupon.get("uid")).longValue() == ((Number) found.get("promotionCouponUid")).longValue()
                    && ((Number) coupon.get("enable")).intValue() == 1 && String.valueOf(coupon.get("startDate")).compareTo(now()) <= 0
                    && String.valueOf(coupon.get("endDate")).compareTo(now()) > 0) {
                return coupon;
            }
        }
        return "优惠券已失效";
    }

    /**
     * Marks a code of the coupon used by the ticket (and member); null when done, else why not.
     */
    public synchronized String useCouponCode(String code, long promotionCouponUid, long customerUid, String ticketUid) {
        Object valid = validateCouponCode(code);
        if (valid instanceof String) {
            return (String) valid;
        }
        if (((Number) ((Map<String, Object>) valid).get("uid")).longValue() != promotionCouponUid) {
            return "优惠券不符";
        }
        Map<String, Object> found = findCouponCode(code);
        found.put("used", 1);
        found.put("customerUid", customerUid);
        found.put("ticketUid", ticketUid);
        found.put("usedDatetime", now());
        return null;
    }

    // ---------------------------------------------------------------- cashiers, tickets, handovers

    public synchronized Map<String, Object> findCashier(String jobNumber, String password) {
        for (Map<String, Object> cashier : getRows("SyncCashier")) {
            if (String.valueOf(cashier.get("jobNumber")).equals(jobNumber)
                    && String.valueOf(cashier.get("password")).equals(password)
                    && ((Number) cashier.get("enable")).intValue() == 1) {
                Map<String, Object> result = new LinkedHashMap<>(cashier);
                result.remove("password");
                result.put("uid", integral(cashier.get("uid")));
                return result;
            }
        }
        return null;
    }

    public synchronized boolean hasCashierUid(long uid) {
        for (Map<String, Object> cashier : getRows("SyncCashier")) {
            if (((Number) cashier.get("uid")).longValue() == uid) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addCashierSignIn(Map<String, Object> cashier, String loginDatetime) {
        Map<String, Object> signIn = new LinkedHashMap<>();
        signIn.put("cashierUid", cashier.get("uid"));
        signIn.put("loginDatetime", loginDatetime);
        cashierSignIns.add(signIn);
    }

    /**
     * Keeps a sale; one sent again with the same uid replaces the first.
     */
    public synchronized void addTicket(Map<String, Object> ticket) {
        Object uid = ticket.get("uid");
        if (uid != null) {
            for (int i = 0; i < tickets.size(); i++) {
                if (uid.equals(tickets.get(i).get("uid"))) {
                    tickets.set(i, ticket);
                    return;
                }
            }
        }
        tickets.add(ticket);
        chargeStoredValue(ticket);
        chargeKeptBalances(ticket);
    }

    /**
     * A new ticket of a member (customerUid) paid by stored value (ticketpayments, payMethodCode 2) is paid against the member's
     * balance: a sale takes the amount off, a refund puts it back.
     */
    @SuppressWarnings("unchecked")
    private void chargeStoredValue(Map<String, Object> ticket) {
        Object customerUid = ticket.get("customerUid");
        Object payments = ticket.get("ticketpayments");
        if (!(customerUid instanceof Number) || !(payments instanceof List)) {
            return;
        }
        boolean refund = ticket.get("refund") instanceof Number && ((Number) ticket.get("refund")).intValue() == 1;
        for (Map<String, Object> customer : customers()) {
            if (((Number) customer.get("uid")).longValue() != ((Number) customerUid).longValue()) {
                continue;
            }
            for (Map<String, Object> pay : (List<Map<String, Object>>) payments) {
                if (pay.get("payMethodCode") instanceof Number && ((Number) pay.get("payMethodCode")).intValue() == 2) {
                    java.math.BigDecimal amount = new java.math.BigDecimal(String.valueOf(pay.get("amount"))).abs();
                    java.math.BigDecimal balance = new java.math.BigDecimal(String.valueOf(customer.get("money")));
                    customer.put("money", refund ? balance.add(amount) : balance.subtract(amount));
                }
            }
        }
    }

    public synchronized void addHandover(Map<String, Object> handover) {
        handovers.add(handover);
    }

    public synchronized List<Map<String, Object>> getTickets() {
        return new ArrayList<>(tickets);
    }

    /**
     * An online payment by the customer's payment code: created for the till's paymentId and paid at once; the same
     * paymentId sent again returns the payment already made.
     */
    public synchronized Map<String, Object> payByCustomerCode(String paymentId, String paymethod, java.math.BigDecimal amount,
                                                              String code) {
        for (Map<String, Object> payment : onlinePayments) {
            if (paymentId.equals(payment.get("localOrderNo"))) {
                return payment;
            }
        }
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("localOrderNo", paymentId);
        payment.put("paymethod", paymethod);
        payment.put("totalAmount", amount);
        payment.put("state", "created");
        onlinePayments.add(payment);
        payment.put("externalOrderNo", "T" + now().replaceAll("\\D", "") + onlinePayments.size());
        payment.put("payerCode", code.substring(0, 4) + "****" + code.substring(code.length() - 4));
        payment.put("state", "paid");
        return payment;
    }

    public synchronized List<Map<String, Object>> getOnlinePayments() {
        return new ArrayList<>(onlinePayments);
    }

    public synchronized List<Map<String, Object>> getHandovers() {
        return new ArrayList<>(handovers);
    }

    /**
     * Keeps a committed day-end (startDate, endDate, data).
     */
    public synchronized void addDailySummary(Map<String, Object> summary) {
        dailySummaries.add(summary);
    }

    /**
     * Where the next day-end starts: the end of the last one committed, or today 00:00:00.
     */
    public synchronized String getLastDailySummaryEnd() {
        if (dailySummaries.isEmpty()) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        }
        return String.valueOf(dailySummaries.get(dailySummaries.size() - 1).get("endDate"));
    }

    /**
     * Keeps a cash income/expense record taken at a till (cashierUid, amount, datetime, remark, payMethodCode, typeUid).
     */
    public synchronized void addIncomeExpense(Map<String, Object> record) {
        incomeExpenses.add(record);
    }

    public synchronized List<Map<String, Object>> getIncomeExpenses() {
        return new ArrayList<>(incomeExpenses);
    }

    // ---------------------------------------------------------------- appointments

    private final List<Map<String, Object>> appointments = new ArrayList<>();

    /**
     * Keeps a new appointment of this shop, not completed (status 0); false when its uid is already kept.
     */
    public synchronized boolean addAppointment(Map<String, Object> appointment) {
        for (Map<String, Object> kept : appointments) {
            if (kept.get("uid").equals(appointment.get("uid"))) {
                return false;
            }
        }
        appointment.put("userId", getUserInfo().get("id"));
        appointment.put("status", 0L);
        appointment.put("updateDateTime", now());
        appointments.add(appointment);
        return true;
    }

    /**
     * The appointments beginning from begin to end ("yyyy-MM-dd HH:mm:ss", both included), whose customer
     * phone or name holds keyword when one is given, in order of their begin.
     */
    public synchronized List<Map<String, Object>> findAppointments(String begin, String end, String keyword) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> appointment : appointments) {
            String at = String.valueOf(appointment.get("beginDateTime"));
            if (at.compareTo(begin) < 0 || at.compareTo(end) > 0) {
                continue;
            }
            if (keyword != null && !String.valueOf(appointment.get("customerTel")).contains(keyword)
                    && !String.valueOf(appointment.get("customerName")).contains(keyword)) {
                continue;
            }
            found.add(appointment);
        }
        Collections.sort(found, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(a.get("beginDateTime")).compareTo(String.valueOf(b.get("beginDateTime")));
            }
        });
        return found;
    }

    /**
     * The area (queue, appointmentType 1) appointments not completed (status 0), of one area (areaNumber) or
     * of all areas (null), in the order they were kept.
     */
    public synchronized List<Map<String, Object>> findUncompletedAreaAppointments(Long areaNumber) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> appointment : appointments) {
            if (((Number) appointment.get("status")).intValue() != 0 || !(appointment.get("appointmentType") instanceof Number)
                    || ((Number) appointment.get("appointmentType")).intValue() != 1) {
                continue;
            }
            if (areaNumber == null || (appointment.get("areaNumber") instanceof Number
                    && ((Number) appointment.get("areaNumber")).longValue() == areaNumber)) {
                found.add(appointment);
            }
        }
        return found;
    }

    public synchronized List<Map<String, Object>> getAppointments() {
        return new ArrayList<>(appointments);
    }

    // ---------------------------------------------------------------- care records (pet shops)

    private final List<Map<String, Object>> serviceProjects = new ArrayList<>();

    /**
     * Keeps a new care record (ServiceProject: uid, customerUid, title, items, images, ...); false when its uid is
     * already kept.
     */
    public synchronized boolean addServiceProject(Map<String, Object> project) {
        for (Map<String, Object> kept : serviceProjects) {
            if (kept.get("uid").equals(project.get("uid"))) {
                return false;
            }
        }
        serviceProjects.add(project);
        return true;
    }

    /**
     * The member's care records, the newest first.
     */
    public synchronized List<Map<String, Object>> findServiceProjects(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> project : serviceProjects) {
            if (((Number) project.get("customerUid")).longValue() == customerUid) {
                found.add(0, project);
            }
        }
        return found;
    }

    public synchronized List<Map<String, Object>> getServiceProjects() {
        return new ArrayList<>(serviceProjects);
    }

    // ---------------------------------------------------------------- uploaded files (the image storage)

    /**
     * Files uploaded to the image storage, by their full path ("/ServiceProjectImage/" + name), and the packages
     * of released versions ("/apk/" + name).
     */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /**
     * The bytes' MD5 in lower-case hex (an uploaded file's Content-MD5, a package's md5).
     */
    static String md5Hex(byte[] bytes) {
        try {
            return CryptoUtil.toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void putFile(String fullPath, byte[] bytes) {
        files.put(fullPath, bytes.clone());
    }

    /**
     * The bytes of the file uploaded at fullPath; null when none was.
     */
    public synchronized byte[] getFile(String fullPath) {
        byte[] bytes = files.get(fullPath);
        return bytes == null ? null : bytes.clone();
    }

    // ---------------------------------------------------------------- product images

    /**
     * Product images (uid, productUid, barcode, path, isCover), in the order they were uploaded.
     */
    private final List<Map<String, Object>> productImages = new ArrayList<>();

    /**
     * Keeps a product's uploaded image: the bytes under "/ProductImage/" + uid + ".jpg" (served at the store
     * image root), not the cover. The kept image; null when no product has the barcode.
     */
    public synchronized Map<String, Object> addProductImage(String barcode, byte[] bytes) {
        Map<String, Object> product = barcode == null ? null : findProductByBarcode(barcode);
        if (product == null) {
            return null;
        }
        long uid = syncUidBase + 700000 + productImages.size() + 1;
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("uid", uid);
        image.put("productUid", integral(product.get("uid")));
        image.put("barcode", barcode);
        image.put("path", "/ProductImage/" + uid + ".jpg");
        image.put("isCover", 0);
        putFile((String) image.get("path"), bytes);
        productImages.add(image);
        return new LinkedHashMap<>(image);
    }

    /**
     * Marks the image as its product's cover (the product's other images lose it) or unmarks it; false when no
     * image has the uid.
     */
    public synchronized boolean setProductImageCover(long uid, boolean cover) {
        Map<String, Object> image = null;
        for (Map<String, Object> kept : productImages) {
            if (((Number) kept.get("uid")).longValue() == uid) {
                image = kept;
            }
        }
        if (image == null) {
            return false;
        }
        for (Map<String, Object> kept : productImages) {
            if (cover && kept.get("productUid").equals(image.get("productUid"))) {
                kept.put("isCover", 0);
            }
        }
        image.put("isCover", cover ? 1 : 0);
        return true;
    }

    /**
     * The product's images, in upload order.
     */
    public synchronized List<Map<String, Object>> findProductImages(String barcode) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> image : productImages) {
            if (image.get("barcode").equals(barcode)) {
                found.add(new LinkedHashMap<>(image));
            }
        }
        return found;
    }

    /**
     * The member's pet reminders of remindType (TicketNextConsumptionReminder: petName, productUid,
     * nextconsumptiontime, ...), in the order the data holds them.
     */
    public synchronized List<Map<String, Object>> findPetReminders(long customerUid, int remindType) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> reminder : dataList("petReminders")) {
            if (((Number) reminder.get("customeruid")).longValue() == customerUid
                    && ((Number) reminder.get("remindType")).intValue() == remindType) {
                found.add(toSdkCustomer(reminder));
            }
        }
        return found;
    }

    public synchronized List<Map<String, Object>> getCashierSignIns() {
        return new ArrayList<>(cashierSignIns);
    }

    // ---------------------------------------------------------------- take-out orders

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> takeoutOrders() {
        List<Map<String, Object>> orders = (List<Map<String, Object>>) data.get("takeoutOrders");
        return orders == null ? Collections.<Map<String, Object>>emptyList() : orders;
    }

    /**
     * Orders not completed (state 4), cancelled ones included, changed at or after the time given
     * ("yyyy-MM-dd HH:mm:ss"; null for all), as the app's ProductOrderAndItems.
     */
    public synchronized List<Map<String, Object>> findUncompletedOrders(String since) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> order : takeoutOrders()) {
            if (((Number) order.get("state")).intValue() == 4) {
                continue;
            }
            if (since != null && String.valueOf(order.get("updateTime")).compareTo(since) < 0) {
                continue;
            }
            found.add((Map<String, Object>) plain(order));
        }
        return found;
    }

    /**
     * The order with this number as the app reads it, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> findTakeoutOrder(String orderNo) {
        for (Map<String, Object> order : takeoutOrders()) {
            if (String.valueOf(order.get("orderNo")).equals(orderNo)) {
                return (Map<String, Object>) plain(order);
            }
        }
        return null;
    }

    /**
     * Verifies (核销) the order: one neither cancelled (3) nor completed (4) becomes completed with kdsState 15
     * (verified). Returns the order's state before, or null when there is no such order.
     */
    public synchronized Integer verifyTakeoutOrder(String orderNo) {
        Integer before = changeTakeoutOrderState(orderNo, new int[]{0, 1, 8, 2, 5, 100, -1, 101}, 4);
        if (before != null && before != 3 && before != 4) {
            for (Map<String, Object> order : takeoutOrders()) {
                if (String.valueOf(order.get("orderNo")).equals(orderNo)) {
                    order.put("kdsState", 15);
                }
            }
        }
        return before;
    }

    /**
     * A platform's verify code (口碑核销码, "takeoutVerifyCodes": platform, verifyCode, the orderNo it belongs to and,
     * once used, usedTime), or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> findTakeoutVerifyCode(String platform, String verifyCode) {
        Map<String, Object> code = takeoutVerifyCode(platform, verifyCode);
        return code == null ? null : (Map<String, Object>) plain(code);
    }

    /**
     * Verifies (核销) the order a platform's verify code belongs to, as verifyTakeoutOrder does, and marks the code
     * used. Returns null when done, else why not.
     */
    public synchronized String verifyTakeoutCode(String platform, String verifyCode) {
        Map<String, Object> code = takeoutVerifyCode(platform, verifyCode);
        if (code == null) {
            return "核销码不存在: " + verifyCode;
        }
        if (code.get("usedTime") != null) {
            return "核销码已使用: " + verifyCode;
        }
        String orderNo = String.valueOf(code.get("orderNo"));
        Integer before = verifyTakeoutOrder(orderNo);
        if (before == null) {
            return "订单不存在: " + orderNo;
        }
        if (before == 3) {
            return "订单已取消";
        }
        if (before == 4) {
            return "订单已完成，不能核销";
        }
        code.put("usedTime", now());
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> takeoutVerifyCode(String platform, String verifyCode) {
        List<Map<String, Object>> codes = (List<Map<String, Object>>) data.get("takeoutVerifyCodes");
        for (Map<String, Object> code : codes == null ? Collections.<Map<String, Object>>emptyList() : codes) {
            if (String.valueOf(code.get("platform")).equals(platform) && String.valueOf(code.get("verifyCode")).equals(verifyCode)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Moves the order to state "to" when its state is one of "from", and stamps updateTime. Returns the
     * order's state before the change, or null when there is no such order.
     */
    public synchronized Integer changeTakeoutOrderState(String orderNo, int[] from, int to) {
        for (Map<String, Object> order : takeoutOrders()) {
            if (!String.valueOf(order.get("orderNo")).equals(orderNo)) {
                continue;
            }
            int state = ((Number) order.get("state")).intValue();
            for (int allowed : from) {
                if (state == allowed) {
                    order.put("state", to);
                    order.put("updateTime", now());
                    break;
                }
            }
            return state;
        }
        return null;
    }

    /**
     * A deep copy with whole numbers as longs (see integral).
     */
    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(plain(item));
            }
            return copy;
        }
        return integral(value);
    }

    // ---------------------------------------------------------------- registered shops (注册新商户)

    private final List<Map<String, Object>> registeredShops = new ArrayList<>();
    private final Map<Session, Map<String, Object>> registeredSessions = new java.util.IdentityHashMap<>();

    /**
     * Keeps a new shop account (mobile/user/add: account, tel, company, email, industry, address, source and the
     * password's hash encryptPassword) as a user of its own with the next free id. Returns null when kept, else why
     * not (the account is taken).
     */
    public synchronized String registerShop(Map<String, Object> shop) {
        String name = String.valueOf(shop.get("account")).trim();
        if (hasAccount(name) || findRegisteredShop(name) != null) {
            return "账号已存在";
        }
        long id = ((Number) getUserInfo().get("id")).longValue();
        for (Map<String, Object> store : getGroupStores()) {
            id = Math.max(id, ((Number) store.get("id")).longValue());
        }
        for (Map<String, Object> registered : registeredShops) {
            id = Math.max(id, ((Number) registered.get("id")).longValue());
        }
        Map<String, Object> user = new LinkedHashMap<>(shop);
        user.put("id", id + 1);
        user.put("account", name);
        user.put("createdDatetime", now());
        registeredShops.add(user);
        return null;
    }

    /**
     * The registered shop with this account, or null.
     */
    public synchronized Map<String, Object> findRegisteredShop(String name) {
        for (Map<String, Object> shop : registeredShops) {
            if (shop.get("account").equals(name.trim())) {
                return shop;
            }
        }
        return null;
    }

    /**
     * The registered shop whose sign-in opened this session, or null for the demo shop's sessions.
     */
    public synchronized Map<String, Object> findRegisteredShop(Session session) {
        return registeredSessions.get(session);
    }

    /**
     * The shop's own details as the second registration step sends them (auth/user/update/info): tel, company,
     * email, industry, address. False when there is no such registered shop.
     */
    public synchronized boolean updateRegisteredShop(String name, Map<String, Object> info) {
        Map<String, Object> shop = findRegisteredShop(name);
        if (shop == null) {
            return false;
        }
        for (String field : new String[]{"tel", "company", "email", "industry", "address"}) {
            if (info.get(field) != null) {
                shop.put(field, info.get(field));
            }
        }
        shop.put("updatedDatetime", now());
        return true;
    }

    /**
     * A session for a registered shop's sign-in.
     */
    public synchronized Session openSession(Map<String, Object> registeredShop) {
        Session session = openSession();
        registeredSessions.put(session, registeredShop);
        return session;
    }

    public synchronized List<Map<String, Object>> getRegisteredShops() {
        return new ArrayList<>(registeredShops);
    }

    // ---------------------------------------------------------------- online payments the customer makes

    /**
     * A payment the customer pays by scanning the till's code (QrCodePayment/Generate, UnifiedPayment/clientscanpos,
     * payment/prePay): kept under the till's order number (localOrderNo) with the code shown, state "created".
     * The same order number asked again gives the payment already kept.
     */
    public synchronized Map<String, Object> createQrPayment(String localOrderNo, String paymethod, java.math.BigDecimal amount) {
        Map<String, Object> payment = findOnlinePayment(localOrderNo);
        if (payment != null) {
            return payment;
        }
        payment = new LinkedHashMap<>();
        payment.put("localOrderNo", localOrderNo);
        payment.put("paymethod", paymethod);
        payment.put("totalAmount", amount);
        payment.put("state", "created");
        payment.put("qrCode", "https://pay.valririo.example/qr/" + localOrderNo);
        onlinePayments.add(payment);
        return payment;
    }

    public synchronized Map<String, Object> findOnlinePayment(String localOrderNo) {
        for (Map<String, Object> payment : onlinePayments) {
            if (String.valueOf(payment.get("localOrderNo")).equals(localOrderNo)) {
                return payment;
            }
        }
        return null;
    }

    /**
     * The customer pays a payment still open: it becomes "paid" with the pay platform's order number. A payment
     * already paid stays as it is; a cancelled one is not paid. Returns the payment, or null when there is none.
     */
    public synchronized Map<String, Object> customerPays(String localOrderNo) {
        Map<String, Object> payment = findOnlinePayment(localOrderNo);
        if (payment != null && "created".equals(payment.get("state"))) {
            payment.put("externalOrderNo", "T" + now().replaceAll("\\D", "") + onlinePayments.indexOf(payment));
            payment.put("paidDatetime", now());
            payment.put("state", "paid");
        }
        return payment;
    }

    /**
     * Cancels a payment not yet paid; returns it (still "paid" if the customer had paid), or null.
     */
    public synchronized Map<String, Object> cancelOnlinePayment(String localOrderNo) {
        Map<String, Object> payment = findOnlinePayment(localOrderNo);
        if (payment != null && "created".equals(payment.get("state"))) {
            payment.put("state", "cancelled");
        }
        return payment;
    }

    // ---------------------------------------------------------------- member jobs

    @SuppressWarnings("unchecked")
    private Map<String, Object> customerRow(long customerUid) {
        for (Map<String, Object> customer : customers()) {
            if (((Number) customer.get("uid")).longValue() == customerUid) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Changes a member's details (updateCustomer: name, tel, customerCategoryUid, birthday, expiryDate, address,
     * remarks, customerExt); the member's level (sdkCustomerCategory) becomes the one of customerCategoryUid.
     * Returns the member afterwards, or null when there is no such member.
     */
    public synchronized Map<String, Object> updateCustomer(long customerUid, Map<String, Object> fields) {
        Map<String, Object> customer = customerRow(customerUid);
        if (customer == null) {
            return null;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            customer.put(field.getKey(), field.getValue());
        }
        // 会员等级跟着 customerCategoryUid 走（没有这个等级即无等级）
        if (fields.containsKey("customerCategoryUid")) {
            customer.remove("sdkCustomerCategory");
            for (Map<String, Object> category : dataList("customerCategories")) {
                if (((Number) category.get("uid")).longValue() == ((Number) fields.get("customerCategoryUid")).longValue()) {
                    customer.put("sdkCustomerCategory", new LinkedHashMap<>(category));
                }
            }
        }
        return toSdkCustomer(customer);
    }

    /**
     * Takes points off a member (pointexchange: a manual exchange with its remark); the exchange is kept. Returns
     * null when done, else why not.
     */
    public synchronized String exchangePoints(long customerUid, java.math.BigDecimal points, String remark) {
        Map<String, Object> customer = customerRow(customerUid);
        if (customer == null) {
            return "会员不存在";
        }
        java.math.BigDecimal point = new java.math.BigDecimal(String.valueOf(customer.get("point")));
        if (points.signum() <= 0 || points.compareTo(point) > 0) {
            return "积分不足";
        }
        customer.put("point", point.subtract(points));
        Map<String, Object> exchange = new LinkedHashMap<>();
        exchange.put("customerUid", customerUid);
        exchange.put("point", points);
        exchange.put("remark", remark);
        exchange.put("datetime", now());
        pointExchanges.add(exchange);
        return null;
    }

    private final List<Map<String, Object>> pointExchanges = new ArrayList<>();

    public synchronized List<Map<String, Object>> getPointExchanges() {
        return new ArrayList<>(pointExchanges);
    }

    /**
     * The member's coupon codes not used (CustomerCoupon: promotionCouponUid, code, expiredDate, createdDateTime, valid
     * while not expired).
     */
    public synchronized List<Map<String, Object>> findCustomerCouponCodes(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : dataList("promotionCouponCodes")) {
            if (row.get("customerUid") instanceof Number && ((Number) row.get("customerUid")).longValue() == customerUid
                    && ((Number) row.get("used")).intValue() == 0) {
                Map<String, Object> coupon = new LinkedHashMap<>();
                coupon.put("promotionCouponUid", integral(row.get("promotionCouponUid")));
                coupon.put("code", row.get("code"));
                coupon.put("expiredDate", row.get("expiredDate"));
                coupon.put("createdDateTime", row.get("createdDateTime"));
                coupon.put("valid", row.get("expiredDate") == null || String.valueOf(row.get("expiredDate")).compareTo(now()) >= 0);
                found.add(coupon);
            }
        }
        return found;
    }

    /**
     * The member's shopping cards (SdkShoppingCard: uid, shoppingCardRuleUid, balance, startUseDateTime,
     * expireDateTime, enable, purchaseDateTime, shoppingCardRuleUserId).
     */
    public synchronized List<Map<String, Object>> findCustomerShoppingCards(long customerUid) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> card : dataList("shoppingCards")) {
            if (((Number) card.get("customerUid")).longValue() == customerUid) {
                found.add(toSdkCustomer(card));
            }
        }
        return found;
    }

    /**
     * Takes products out of the member's deposits (each deposit: uid, customerUid, cashierUid, depositTime, items
     * of productUid and depositQuantity): the quantity comes off the member's deposit of that product and a history
     * row (depositType 2) records it. A deposit uid already booked changes nothing. Returns null when done, else why
     * not (nothing is taken then).
     */
    @SuppressWarnings("unchecked")
    public synchronized String takeProductDeposits(List<Map<String, Object>> takes) {
        List<Object[]> changes = new ArrayList<>();
        for (Map<String, Object> take : takes) {
            long uid = ((Number) take.get("uid")).longValue();
            boolean done = false;
            for (Map<String, Object> history : dataList("depositHistories")) {
                done |= ((Number) history.get("depositUid")).longValue() == uid;
            }
            if (done) {
                continue;
            }
            long customerUid = ((Number) take.get("customerUid")).longValue();
            for (Map<String, Object> item : (List<Map<String, Object>>) take.get("items")) {
                long productUid = ((Number) item.get("productUid")).longValue();
                java.math.BigDecimal quantity = new java.math.BigDecimal(String.valueOf(item.get("depositQuantity")));
                Map<String, Object> deposit = null;
                for (Map<String, Object> row : dataList("productDeposits")) {
                    if (((Number) row.get("customerUid")).longValue() == customerUid
                            && ((Number) row.get("productUid")).longValue() == productUid) {
                        deposit = row;
                    }
                }
                if (deposit == null) {
                    return "会员没有存这个商品";
                }
                java.math.BigDecimal left = new java.math.BigDecimal(String.valueOf(deposit.get("quantity"))).subtract(quantity);
                if (quantity.signum() <= 0 || left.signum() < 0) {
                    return "存货数量不足";
                }
                changes.add(new Object[]{take, deposit, quantity, left});
            }
        }
        for (Object[] change : changes) {
            Map<String, Object> take = (Map<String, Object>) change[0];
            Map<String, Object> deposit = (Map<String, Object>) change[1];
            deposit.put("quantity", change[3]);
            Map<String, Object> history = new LinkedHashMap<>();
            history.put("depositUid", ((Number) take.get("uid")).longValue());
            history.put("customerDepositUid", deposit.get("uid"));
            history.put("cashierUid", take.get("cashierUid") instanceof Number ? ((Number) take.get("cashierUid")).longValue() : 0L);
            history.put("customerUid", deposit.get("customerUid"));
            history.put("depositTime", take.get("depositTime") == null ? now() : take.get("depositTime"));
            history.put("depositType", 2);
            history.put("depositQuantity", change[2]);
            history.put("productUid", deposit.get("productUid"));
            Map<String, Object> product = findProductRow(((Number) deposit.get("productUid")).longValue());
            history.put("productName", product == null ? null : product.get("name"));
            history.put("chargeUserId", deposit.get("chargeUserId"));
            history.put("operateUserId", getUserInfo().get("id"));
            history.put("customerUserId", deposit.get("customerUserId"));
            history.put("chargeUserCompany", deposit.get("depositStoreName"));
            history.put("operateUserCompany", getUserInfo().get("company"));
            ((List<Map<String, Object>>) data.get("depositHistories")).add(history);
        }
        return null;
    }

    /**
     * Adds, changes (same uid) or removes (enable 0) a member's pet (CustomerPets). Returns null when done, else why
     * not.
     */
    @SuppressWarnings("unchecked")
    public synchronized String putCustomerPet(Map<String, Object> pet, boolean adding) {
        long uid = ((Number) pet.get("uid")).longValue();
        if (customerRow(((Number) pet.get("customerUid")).longValue()) == null) {
            return "会员不存在";
        }
        List<Map<String, Object>> pets = (List<Map<String, Object>>) data.get("customerPets");
        if (pets == null) {
            pets = new ArrayList<>();
            data.put("customerPets", pets);
        }
        for (int i = 0; i < pets.size(); i++) {
            if (((Number) pets.get(i).get("uid")).longValue() == uid) {
                if (adding) {
                    return "宠物已存在";
                }
                pets.set(i, pet);
                return null;
            }
        }
        if (!adding) {
            return "宠物不存在";
        }
        pet.put("customerUserId", getUserInfo().get("id"));
        pets.add(pet);
        return null;
    }

    /**
     * The kept ticket with this sn as the app reads it (SdkTicketAdd), or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> findTicketBySn(String sn) {
        for (Map<String, Object> ticket : tickets) {
            if (String.valueOf(ticket.get("sn")).equals(sn)) {
                return (Map<String, Object>) plain(ticket);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- balances paid in sales, reversals

    /**
     * A new ticket of a member paid with balances the server keeps (besides stored value, code 2): prepaid cards
     * (48, prepaidCardCostList), shopping cards (19, shoppingCardCostList), pass products (4, each item's
     * sdkcustomerPassProductCost) and points (customerPoint: the points the sale paid with, their money in
     * moneyFromCustomerPoint; the till sends no pay method for them). A sale takes them off, a refund puts them back.
     */
    @SuppressWarnings("unchecked")
    private void chargeKeptBalances(Map<String, Object> ticket) {
        Object payments = ticket.get("ticketpayments");
        if (!(payments instanceof List)) {
            return;
        }
        Set<Integer> codes = new LinkedHashSet<>();
        for (Map<String, Object> pay : (List<Map<String, Object>>) payments) {
            if (pay.get("payMethodCode") instanceof Number) {
                codes.add(((Number) pay.get("payMethodCode")).intValue());
            }
        }
        int sign = ticket.get("refund") instanceof Number && ((Number) ticket.get("refund")).intValue() == 1 ? 1 : -1;
        if (codes.contains(48) && ticket.get("prepaidCardCostList") instanceof List) {
            for (Map<String, Object> cost : (List<Map<String, Object>>) ticket.get("prepaidCardCostList")) {
                for (Map<String, Object> card : dataList("prepaidCards")) {
                    if (String.valueOf(card.get("cardNumber")).equals(String.valueOf(cost.get("cardNumber")))) {
                        card.put("balance", dec(card.get("balance")).add(dec(cost.get("amount")).abs().multiply(java.math.BigDecimal.valueOf(sign))));
                    }
                }
            }
        }
        if (codes.contains(19) && ticket.get("shoppingCardCostList") instanceof List) {
            for (Map<String, Object> cost : (List<Map<String, Object>>) ticket.get("shoppingCardCostList")) {
                for (Map<String, Object> card : dataList("shoppingCards")) {
                    if (((Number) card.get("uid")).doubleValue() == ((Number) cost.get("uid")).doubleValue()) {
                        card.put("balance", dec(card.get("balance")).add(dec(cost.get("amount")).abs().multiply(java.math.BigDecimal.valueOf(sign))));
                    }
                }
            }
        }
        if (codes.contains(4) && ticket.get("ticketItems") instanceof List) {
            for (Map<String, Object> item : (List<Map<String, Object>>) ticket.get("ticketItems")) {
                Object cost = item.get("sdkcustomerPassProductCost");
                if (!(cost instanceof Map) || !(((Map<?, ?>) cost).get("uid") instanceof Number)
                        || !(((Map<?, ?>) cost).get("useTime") instanceof Number)) {
                    continue;
                }
                for (Map<String, Object> owned : dataList("customerPassProducts")) {
                    if (((Number) owned.get("uid")).doubleValue() == ((Number) ((Map<?, ?>) cost).get("uid")).doubleValue()) {
                        int times = ((Number) ((Map<?, ?>) cost).get("useTime")).intValue();
                        owned.put("availableTimes", ((Number) owned.get("availableTimes")).intValue() + sign * Math.abs(times));
                    }
                }
            }
        }
        Object customerUid = ticket.get("customerUid");
        if (customerUid instanceof Number) {
            Map<String, Object> customer = null;
            for (Map<String, Object> row : customers()) {
                if (((Number) row.get("uid")).doubleValue() == ((Number) customerUid).doubleValue()) {
                    customer = row;
                }
            }
            if (customer != null) {
                customer.put("point", dec(customer.get("point")).add(dec(ticket.get("customerPoint")).abs().multiply(java.math.BigDecimal.valueOf(sign))));
            }
        }
    }

    /**
     * Reverses (反结账) kept sales (reverTicketItems: ticketUid, cashierUid, reverTime, remark): each is marked reversed
     * and what it paid from balances the server keeps goes back, as for a refund. A ticket already reversed is not
     * reversed twice. Returns null when done, else why not (nothing is reversed then).
     */
    @SuppressWarnings("unchecked")
    public synchronized String reverseTickets(List<Map<String, Object>> items) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> ticket = null;
            for (Map<String, Object> kept : tickets) {
                if (kept.get("uid") instanceof Number && ((Number) kept.get("uid")).doubleValue() == ((Number) item.get("ticketUid")).doubleValue()) {
                    ticket = kept;
                }
            }
            if (ticket == null) {
                return "单据不存在";
            }
            found.add(ticket);
        }
        for (int i = 0; i < found.size(); i++) {
            Map<String, Object> ticket = found.get(i);
            if (Boolean.TRUE.equals(ticket.get("reversedOnServer"))) {
                continue;
            }
            Map<String, Object> undo = new LinkedHashMap<>(ticket);
            undo.put("refund", ticket.get("refund") instanceof Number && ((Number) ticket.get("refund")).intValue() == 1 ? 0 : 1);
            chargeStoredValue(undo);
            chargeKeptBalances(undo);
            ticket.put("reversed", 1);
            ticket.put("reversedOnServer", true);
            ticket.put("reverCashierUid", items.get(i).get("cashierUid"));
            ticket.put("reverTime", items.get(i).get("reverTime"));
            ticket.put("reverRemark", items.get(i).get("remark"));
        }
        return null;
    }

    private static java.math.BigDecimal dec(Object value) {
        return value == null ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(String.valueOf(value));
    }

    // ---------------------------------------------------------------- stock taking of the whole shop (盘零)

    /**
     * A zero stock taking: every product of the shop not among the counted ones gets stock 0. The till sets only
     * the counted ones itself, so each product whose stock this moves goes to it as an update (sync 11).
     */
    public synchronized void zeroUncountedStock(Set<Long> counted) {
        for (Map<String, Object> product : getRows("SyncProduct")) {
            long uid = ((Number) product.get("uid")).longValue();
            if (!counted.contains(uid) && dec(product.get("stock")).signum() != 0) {
                product.put("stock", java.math.BigDecimal.ZERO);
                sendProductStock(uid);
            }
        }
    }

    // ---------------------------------------------------------------- take-out refund requests, logistics

    private final List<Map<String, Object>> refundRequests = new ArrayList<>();
    private final List<Map<String, Object>> logisticsOrders = new ArrayList<>();

    /**
     * The customer of a take-out order asks for a refund (as the shop's web shop passes it on): a new request
     * (SyncProductOrderRefundRequest: uid, productOrderId, productOrderUserId, state 0, comment, createDateTime,
     * updateDateTime) that reaches the till as a sync definition (message 140) inserting it. Returns it, or null when
     * there is no such order.
     */
    public synchronized Map<String, Object> requestTakeoutRefund(String orderNo, String comment) {
        for (Map<String, Object> order : takeoutOrders()) {
            if (String.valueOf(order.get("orderNo")).equals(orderNo)) {
                Map<String, Object> request = new LinkedHashMap<>();
                request.put("uid", syncUidBase + 500000 + refundRequests.size() + 1);
                request.put("productOrderId", integral(order.get("id")));
                request.put("productOrderUserId", getUserInfo().get("id"));
                request.put("state", 0);
                request.put("comment", comment);
                request.put("createDateTime", now());
                request.put("updateDateTime", now());
                refundRequests.add(request);
                addSyncInserts(Collections.singletonList(insertItem(1, "SyncProductOrderRefundRequest", request)));
                return new LinkedHashMap<>(request);
            }
        }
        return null;
    }

    /**
     * New (state 0) refund requests made since the time given ("yyyy-MM-dd HH:mm:ss").
     */
    public synchronized List<Map<String, Object>> findNewRefundRequests(String since) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : refundRequests) {
            if (((Number) request.get("state")).intValue() == 0 && String.valueOf(request.get("createDateTime")).compareTo(since) >= 0) {
                found.add(new LinkedHashMap<>(request));
            }
        }
        return found;
    }

    /**
     * Answers a new refund request: 1 agreed (the order is marked refunded, refundStauts 1), 2 refused. Returns null
     * when done, else why not.
     */
    public synchronized String answerRefundRequest(long uid, int state) {
        for (Map<String, Object> request : refundRequests) {
            if (((Number) request.get("uid")).longValue() != uid) {
                continue;
            }
            if (((Number) request.get("state")).intValue() != 0) {
                return "退款申请已处理";
            }
            request.put("state", state);
            request.put("updateDateTime", now());
            if (state == 1) {
                for (Map<String, Object> order : takeoutOrders()) {
                    if (((Number) order.get("id")).longValue() == ((Number) request.get("productOrderId")).longValue()) {
                        order.put("refundStauts", 1);
                        order.put("updateTime", now());
                    }
                }
            }
            return null;
        }
        return "退款申请不存在";
    }

    public synchronized List<Map<String, Object>> getRefundRequests() {
        return new ArrayList<>(refundRequests);
    }

    /**
     * Hands a take-out order to delivery (addByProductOrder: webOrderNo, logisticsOrderUid, cargoType): the logistics
     * order is kept with the platform that takes it (the shop's "logisticsPlatform") and the order becomes delivering
     * (101). Returns the logistics order, or null when the order can't be delivered (no such order, or not accepted
     * yet).
     */
    public synchronized Map<String, Object> addLogisticsOrder(String orderNo, long logisticsOrderUid, Object cargoType) {
        for (Map<String, Object> order : takeoutOrders()) {
            if (!String.valueOf(order.get("orderNo")).equals(orderNo)) {
                continue;
            }
            for (Map<String, Object> kept : logisticsOrders) {
                if (((Number) kept.get("logisticsOrderUid")).longValue() == logisticsOrderUid) {
                    return kept;
                }
            }
            int state = ((Number) order.get("state")).intValue();
            if (state != 8 && state != 100 && state != -1) {
                return null;
            }
            if (data.get("logisticsPlatform") == null) {
                // 门店没有开通第三方配送
                return new LinkedHashMap<>();
            }
            Map<String, Object> logistics = new LinkedHashMap<>();
            logistics.put("logisticsOrderUid", logisticsOrderUid);
            logistics.put("orderNo", orderNo);
            logistics.put("cargoType", cargoType);
            logistics.put("logisticsPlatform", data.get("logisticsPlatform"));
            logistics.put("datetime", now());
            logisticsOrders.add(logistics);
            order.put("state", 101);
            order.put("logisticsOrderUid", logisticsOrderUid);
            order.put("updateTime", now());
            return logistics;
        }
        return null;
    }

    public synchronized List<Map<String, Object>> getLogisticsOrders() {
        return new ArrayList<>(logisticsOrders);
    }

    // ---------------------------------------------------------------- operation logs, coupon codes from tills, birthdays

    private final List<Map<String, Object>> operateLogs = new ArrayList<>();

    /**
     * Keeps the operation logs a till uploads (uid, operateType, operateContent, operateDateTime, cashierUid,
     * guiderUid); a log uid already kept is not kept twice.
     */
    public synchronized void addOperateLogs(List<Map<String, Object>> logs) {
        for (Map<String, Object> log : logs) {
            boolean kept = false;
            for (Map<String, Object> old : operateLogs) {
                kept |= old.get("uid") != null && old.get("uid").equals(log.get("uid"));
            }
            if (!kept) {
                operateLogs.add(log);
            }
        }
    }

    public synchronized List<Map<String, Object>> getOperateLogs() {
        return new ArrayList<>(operateLogs);
    }

    /**
     * A coupon code a till gave out (code, promotionCouponUid, customerUid, ticketUid) becomes a code of that coupon,
     * not used yet. Returns null when kept (or kept before), else why not.
     */
    @SuppressWarnings("unchecked")
    public synchronized String addCouponCode(String code, long promotionCouponUid, Long customerUid, String ticketUid) {
        Map<String, Object> kept = findCouponCode(code);
        if (kept != null) {
            return ((Number) kept.get("promotionCouponUid")).longValue() == promotionCouponUid ? null : "优惠券号已经存在";
        }
        boolean known = false;
        for (Map<String, Object> coupon : getRows("SyncPromotionCoupon")) {
            known |= ((Number) coupon.get("uid")).longValue() == promotionCouponUid;
        }
        if (!known) {
            return "优惠券不存在";
        }
        List<Map<String, Object>> codes = (List<Map<String, Object>>) data.get("promotionCouponCodes");
        if (codes == null) {
            codes = new ArrayList<>();
            data.put("promotionCouponCodes", codes);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("code", code);
        row.put("promotionCouponUid", promotionCouponUid);
        row.put("used", 0);
        if (customerUid != null && customerUid != 0) {
            row.put("customerUid", customerUid);
        }
        row.put("ticketUid", ticketUid);
        row.put("createdDateTime", now());
        codes.add(row);
        return null;
    }

    /**
     * Enabled members whose birthday (yyyy-MM-dd, any year) falls today or within the next days, soonest first.
     */
    public synchronized List<Map<String, Object>> findBirthdayCustomers(int days) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        List<String> monthDays = new ArrayList<>();
        for (int i = 0; i <= Math.max(days, 0); i++) {
            monthDays.add(new SimpleDateFormat("MM-dd").format(day.getTime()));
            day.add(java.util.Calendar.DATE, 1);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (String monthDay : monthDays) {
            for (Map<String, Object> customer : customers()) {
                String birthday = customer.get("birthday") == null ? "" : String.valueOf(customer.get("birthday"));
                if (((Number) customer.get("enable")).intValue() == 1 && birthday.length() >= 10
                        && birthday.substring(5, 10).equals(monthDay)) {
                    found.add(toSdkCustomer(customer));
                }
            }
        }
        return found;
    }
}
