/*
 * Persistent app settings are kept as string values under fixed keys, and the class holds no state
 * of its own beyond the preferences file name. Most public methods pair one key with a private
 * writer (put for plain values, putObject for JSON) or a typed reader (getBoolean, getLong,
 * getInt, getFloat, getDouble, getDecimal, getString, getObject), and they pass their own default
 * for a missing value. A null value passed to a writer is handed to OptionStore.remove instead of
 * being stored as text. Many public methods read or write the same key under different names, so
 * renaming one key string changes all of them. Bulk clearing lists the stored keys through prefs()
 * and removes exact names or matching names, while reset wipes the whole file and then records a
 * reset flag.
 */
package cn.valririo.www.hang;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkUser;

/**
 * 应用的本地设置，存放在 OptionStore（SharedPreferences "valririo.options"）里，重启后仍在。
 * 每个设置一个键，值一律以字符串保存；未保存过的设置读出缺省值。
 */
public class SettingsStore {

    /**
     * Name of the SharedPreferences file that prefs() opens. reset and removeMatching work on this
     * file directly, and the class comment places OptionStore's settings in this same file, so
     * those two methods see the keys the other methods write.
     */
    private static final String OPTIONS_NAME = "valririo.options";

    // ---------------------------------------------------------------- 读写

    private static void put(String key, Object value) {
        // A null value is passed to OptionStore.remove rather than stored as the text "null", so
        // the setting then reads as unset and its getter returns the default. Any other value is
        // stored as String.valueOf(value): true becomes "true", 7 becomes "7", 1500L becomes
        // "1500", and a BigDecimal of 12.50 becomes "12.50".
        if (value == null) {
            OptionStore.remove(key);
        } else {
            OptionStore.putString(key, String.valueOf(value));
        }
    }

    private static void putObject(String key, Object value) {
        // Same null rule as put. A non-null object is serialized to JSON text by JsonUtil, and
        // that text has to be read back through getObject or getAreaDomainConfigs with a matching
        // type, not through the plain typed readers.
        if (value == null) {
            OptionStore.remove(key);
        } else {
            OptionStore.putString(key, JsonUtil.getInstance().toJson(value));
        }
    }

    private static <T> T getObject(String key, Class<T> cls) {
        String json = OptionStore.getString(key);
        // An absent or empty value returns null before the JSON parser is reached, so a key that
        // was never saved costs no parsing.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Any exception while parsing is logged through LogUtil2 and turned into null. For
            // example, text stored under "account" by setAccount that is not a ValririoAccount
            // document ends up here. Callers such as loadAccount, getCachedLoginUser,
            // getEnabledPrinterSlots, getPrinterModelList and getLabelContentFlags must therefore
            // handle a null result.
            return JsonUtil.getInstance().fromJson(json, cls);
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }

    private static String getString(String key, String defaultValue) {
        // Hands the caller's default to OptionStore and does no parsing. A key written by put with
        // a boolean or a number comes back as its text, for example "true" or "30".
        return OptionStore.getStringWithDefault(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        String value = OptionStore.getString(key);
        // Missing or empty text means the setting was never saved or was removed, so the caller's
        // default applies.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        // Once any text is present the default is ignored. Only "true" in any letter case, or
        // exactly "1", reads as true. "false", "0", "yes" and " true" with a leading space all
        // read as false. Example: after put(k, 1), the stored "1" yields true.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static long getLong(String key, long defaultValue) {
        String value = OptionStore.getString(key);
        // Missing or empty text returns the caller's default.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        // Boolean text maps to 1 and 0 so that a key saved from a boolean can still be read as a
        // number. setTableNo(true) stores "true", and getTableNo then returns 1.
        if ("true".equalsIgnoreCase(value)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(value)) {
            return 0;
        }
        try {
            // Parsing through BigDecimal accepts decimal and exponent forms, and longValue drops
            // the fraction: "12.9" gives 12, "-3.7" gives -3, "1E+2" gives 100. A value outside
            // the long range keeps only its low 64 bits instead of failing. The trim lets " 42 "
            // parse as 42, while whitespace-only text trims to "" and falls into the catch.
            return new BigDecimal(value.trim()).longValue();
        } catch (NumberFormatException e) {
            // Text that is not a number returns the default. For example, "abc" with a default of
            // 30 gives 30.
            return defaultValue;
        }
    }

    private static int getInt(String key, int defaultValue) {
        // Narrows the long result by a cast, so values beyond the int range wrap: a stored
        // "4294967297" reads as 1. Fractions are already truncated by getLong, so "2.7" gives 2.
        return (int) getLong(key, defaultValue);
    }

    private static float getFloat(String key, float defaultValue) {
        // Reads through getDouble and narrows to float, so digits beyond float precision are lost.
        // The boolean words are not handled here and return the default.
        return (float) getDouble(key, defaultValue);
    }

    private static double getDouble(String key, double defaultValue) {
        String value = OptionStore.getString(key);
        // Missing or empty text returns the caller's default.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        try {
            // Double.parseDouble accepts forms such as "1e3", "NaN" and "Infinity". Unlike
            // getLong, it has no mapping for "true" or "false", so those fall into the catch and
            // return the default.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static BigDecimal getDecimal(String key, BigDecimal defaultValue) {
        String value = OptionStore.getString(key);
        // Missing or empty text returns the caller's default, which the callers in this class pass
        // as BigDecimal.ZERO.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        try {
            // The BigDecimal keeps the scale of the stored text, so "12.50" has two decimals. It
            // equals 12.5 under compareTo but not under equals. Text that is not a number returns
            // the default.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static SharedPreferences prefs() {
        // Looked up on every call rather than cached. Android hands back one shared instance per
        // file name within a process, and MODE_PRIVATE keeps the file readable by this app alone.
        return PosApplication.getInstance().getSharedPreferences(OPTIONS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 删掉键名以 prefix 开头或含 part 的设置
     */
    private static void removeMatching(String prefix, String... parts) {
        // The key set is copied into a list before anything is removed, so the loop walks a fixed
        // snapshot while entries are being deleted.
        List<String> keys = new ArrayList<>(prefs().getAll().keySet());
        for (String key : keys) {
            // A null prefix switches off the prefix test and leaves only the substring tests.
            // Called with no parts, as in clearLabelSettings, only the prefix test applies. Both
            // tests are case-sensitive, which is why callers pass several spellings.
            boolean match = prefix != null && key.startsWith(prefix);
            for (String part : parts) {
                // One matching part is enough. For example, "ledSerialPortPath" does not start
                // with "serial" but contains "PortPath", so clearSerialSettings removes it.
                if (key.contains(part)) {
                    match = true;
                }
            }
            if (match) {
                OptionStore.remove(key);
            }
        }
    }

    private static void removeKeys(String... keys) {
        // Removes the listed names exactly as spelled, with no prefix or substring matching, so a
        // key spelled even slightly differently stays.
        for (String key : keys) {
            OptionStore.remove(key);
        }
    }

    // ---------------------------------------------------------------- 恢复出厂

    /**
     * 清掉全部设置，只记下已经重置过
     */
    public static void reset() {
        // clear() followed by commit() writes the emptied file synchronously before returning. The
        // boolean result of commit is not checked.
        prefs().edit().clear().commit();
        // Written after the clear so the flag survives the wipe. isReset then reads true, and
        // every other getter returns its default until something is saved again.
        put("reset", true);
    }

    public static boolean isReset() {
        // False while the "reset" key is absent, which is the case until reset has run.
        return getBoolean("reset", false);
    }

    public static void clearLoginInfo() {
        // Removes only these exact cashier login keys. The serialized account under "account" and
        // the plain "password" key are left for clearAccountData.
        removeKeys("cashierAccount", "cashierPassword", "rememberPassword", "loginType", "loginAccountInfo");
    }

    public static void clearPrinterSettings() {
        // The null prefix leaves four case variants to match anywhere in a key. The match is
        // broad: "printerType", "useBluetoothPrinter", "printRemark", "receiptPrintEnabled",
        // "useNetKitchenPrinter" and every "kitchenPrinterFlagN" slot are removed together.
        removeMatching(null, "printer", "Printer", "print", "Print");
    }

    public static void clearLabelSettings() {
        // Prefix match only. "labelWidth", "labelAddress", "labelContentFlags" and
        // "labelBluetoothUsed" are removed, but "w58Label" stays because it does not start with
        // "label".
        removeMatching("label");
    }

    public static void clearSerialSettings() {
        // The prefix catches "serialPrinterPort", "serialLedPort", "serialScalePort",
        // "serialPortPath" and "serialPortEnabled". The substrings add keys such as
        // "ledSerialPortPath" that start with something else.
        removeMatching("serial", "PortPath", "portPath");
    }

    public static void clearSyncTime() {
        // Exact names of the sync bookmarks. After this, getLastSyncDatetime falls back to its
        // fixed default text, and getNextQueryStartTime and getSyncDatetime return "".
        removeKeys("syncTime", "lastSyncTime", "lastSyncDatetime", "syncDatetime", "nextQueryStartTime", "nextQueryTime");
    }

    public static void clearDeviceSettings() {
        // The prefix removes "deviceName". The substring "Device" also catches "faceDeviceId" and
        // "cardReadDevice".
        removeMatching("device", "Device");
    }

    public static void clearTakeoutSettings() {
        // Four spellings are needed because contains is case-sensitive. "takeoutEnabled",
        // "takeoutSync" and "takeoutPrint" match "takeout", while "takeOutAuto" and
        // "takeOutPolling" match only "takeOut".
        removeMatching("takeout", "takeOut", "Takeout", "TakeOut");
    }

    public static void clearSelfCheckoutSettings() {
        // Prefix match removes the "selfCheckout" flag itself together with every
        // "selfCheckoutXxx" setting, including the stored "selfCheckoutPassword".
        removeMatching("selfCheckout");
    }

    public static void clearAccountData() {
        // Exact keys for the saved account, its password, the cached login user and data, the
        // login account info and the domain list. Afterwards loadAccount returns null and
        // getAreaDomainConfigs returns an empty list.
        removeKeys("account", "password", "loginUser", "loginData", "loginAccountInfo", "areaDomainConfigs");
    }

    public static void clearCache() {
        // Shares "loginUser" with clearAccountData, so getCachedLoginUser returns null after
        // either call.
        removeKeys("cachedValue", "loginUser");
    }

    public static void clearSession() {
        // Overlaps with clearCache on "cachedValue" and with clearLoginInfo and clearAccountData
        // on "loginAccountInfo".
        removeKeys("cachedValue", "loginAccountInfo");
    }

    public static void clearLoginData() {
        // Removes only the login data object. The account and the cached user stay.
        removeKeys("loginData");
    }

    public static void resetSaleCounters() {
        // Writes "0" instead of removing the key. This is the same key that saveFaceDetectUsedCnt
        // writes.
        put("faceDetectUsedCnt", 0);
    }

    public static void markTestStarted() {
        put("testStarted", true);
    }

    public static void markFirstRunDone(boolean done) {
        // Stored as "true" or "false". isFirstRunDone reads it back and defaults to false when it
        // is missing.
        put("firstRunDone", done);
    }

    public static boolean isFirstRunDone() {
        return getBoolean("firstRunDone", false);
    }

    // ---------------------------------------------------------------- 账号

    public static ValririoAccount loadAccount() {
        // Returns null when nothing is saved or when the stored text does not parse as a
        // ValririoAccount. The JSON comes from saveAccount or from setAccount.
        return getObject("account", ValririoAccount.class);
    }

    public static ValririoAccount getValririoAccount() {
        // Same result as loadAccount under another name.
        return loadAccount();
    }

    public static void saveAccount(ValririoAccount account) {
        // The whole account is stored as one JSON document. A null account removes the key, which
        // logs the user out in the same way as setAccount(null).
        putObject("account", account);
    }

    /**
     * 传入空值即退出登录：删掉保存的账号
     */
    public static void setAccount(String account) {
        // Any non-empty text is stored as given, not serialized. loadAccount later parses it as
        // JSON, so the text has to be a ValririoAccount document, otherwise loadAccount logs and
        // returns null.
        if (account == null || account.length() == 0) {
            OptionStore.remove("account");
        } else {
            OptionStore.putString("account", account);
        }
    }

    /**
     * 把新的令牌存进保存的账号
     */
    public static void saveToken(ValririoTocken tocken) {
        // Read-modify-write: the stored account is parsed, its token replaced, and the whole
        // object serialized again under "account".
        ValririoAccount account = loadAccount();
        // With no saved account, or one that fails to parse, the token is dropped and nothing is
        // written.
        if (account != null) {
            account.setValririoTocken(tocken);
            saveAccount(account);
        }
    }

    public static void saveValririoTocken(ValririoTocken tocken) {
        // Same effect as saveToken under another name.
        saveToken(tocken);
    }

    public static List<AreaDomainConfig> getAreaDomainConfigs() {
        String json = OptionStore.getString("areaDomainConfigs");
        // A missing or empty value returns a new, empty, mutable list rather than null.
        if (json == null || json.length() == 0) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries the full List<AreaDomainConfig> type, so the
        // JSON array is read into AreaDomainConfig elements. A plain List.class would lose the
        // element type.
        List<AreaDomainConfig> list = JsonUtil.getInstance().fromJson(json, new TypeToken<List<AreaDomainConfig>>() {
        }.getType());
        // A parse result of null, for example from stored text "null", is also replaced by an
        // empty list, so callers never receive null from this method.
        return list == null ? new ArrayList<AreaDomainConfig>() : list;
    }

    public static void saveAreaDomainConfigs(List<AreaDomainConfig> configs) {
        // The list is stored as a JSON array that getAreaDomainConfigs parses back. A null list
        // removes the key, and clearAccountData removes it as well.
        putObject("areaDomainConfigs", configs);
    }

    public static void saveDomainConfigs(List<AreaDomainConfig> configs) {
        // Same key as saveAreaDomainConfigs under another name.
        saveAreaDomainConfigs(configs);
    }

    public static void saveDomains(List<AreaDomainConfig> configs) {
        // Same key as saveAreaDomainConfigs under another name.
        saveAreaDomainConfigs(configs);
    }

    public static void saveLoginUser(SdkUser user) {
        // Stored as JSON for getCachedLoginUser. clearAccountData and clearCache both remove it.
        putObject("loginUser", user);
    }

    public static SdkUser getCachedLoginUser() {
        // Null when the user was never saved, was cleared, or fails to parse as SdkUser.
        return getObject("loginUser", SdkUser.class);
    }

    public static void setLoginAccountInfo(Object info) {
        // Stored as JSON. clearLoginInfo, clearAccountData and clearSession all remove this key.
        putObject("loginAccountInfo", info);
    }

    public static void saveLoginData(Object data) {
        // Stored as JSON. clearAccountData and clearLoginData both remove this key.
        putObject("loginData", data);
    }

    public static void setCachedValue(Object value) {
        // Stored as JSON. clearCache and clearSession remove it.
        putObject("cachedValue", value);
    }

    public static void saveRawData(String rawData) {
        // Stored as plain text through put, not JSON, so a null string removes the key.
        put("rawData", rawData);
    }

    public static void setLoginType(int loginType) {
        // Stored as decimal text. clearLoginInfo removes it.
        put("loginType", loginType);
    }

    public static void setUserOption(Object option) {
        putObject("userOption", option);
    }

    public static void setConfiguration(Object configuration) {
        putObject("configuration", configuration);
    }

    public static void setFaceConfig(Object config) {
        putObject("faceConfig", config);
    }

    public static void setPrinterInfo(Object info) {
        // The key "printerInfo" contains "printer", so clearPrinterSettings removes it along with
        // the other printer keys.
        putObject("printerInfo", info);
    }

    // ---------------------------------------------------------------- 厨房打印机

    public static void setKitchenPrinterFlag(int index, int flag) {
        // One key per slot, built by appending the index: index 2 writes "kitchenPrinterFlag2".
        // Each such key contains "Printer", so clearPrinterSettings removes every slot.
        put("kitchenPrinterFlag" + index, flag);
    }

    public static int getKitchenPrinterFlag(int index) {
        // An unset slot reads as 0.
        return getInt("kitchenPrinterFlag" + index, 0);
    }

    /**
     * index 0 为全部厨房打印机，1 至 3 为各台
     */
    public static int getKitchenPrinterDeviceType(long index) {
        // The long index is appended in decimal, so 1L and an int 1 build the same key,
        // "kitchenPrinterDeviceType1". An unset slot reads as 0.
        return getInt("kitchenPrinterDeviceType" + index, 0);
    }

    // ---------------------------------------------------------------- 牌号

    public static String getMarkNo() {
        // Plain text with "" as the default. saveMarkNo writes it, and getWeightRange reads the
        // same key.
        return getString("markNo", "");
    }

    public static void saveMarkNo(String markNo) {
        // A null mark number removes the key, so getMarkNo returns "".
        put("markNo", markNo);
    }

    public static int getMarkNoSeq() {
        // Reads the running counter that getNextMarkNo advances, narrowed to int. A value beyond
        // the int range wraps as described in getInt.
        return getInt("markNoSeq", 0);
    }

    public static long getCurrentMarkNo() {
        // The same counter as getMarkNoSeq, read as a long without narrowing.
        return getLong("markNoSeq", 0);
    }

    /**
     * 取下一个牌号并记下
     */
    public static long getNextMarkNo() {
        // Starts from 0 when the counter was never set, so the first call returns 1 and the next
        // returns 2. The new value is stored before it is returned, and getMarkNoSeq and
        // getCurrentMarkNo then report that last number.
        long next = getLong("markNoSeq", 0) + 1;
        put("markNoSeq", next);
        return next;
    }

    // ---------------------------------------------------------------- 各项设置

    public static void setLanguageCode(String value) {
        // A null code removes the key, and getLanguageCode then falls back to "zh_CN".
        put("languageCode", value);
    }

    public static void setLanguageTag(String value) {
        // A null tag removes the key, and getLanguageTag then returns "".
        put("languageTag", value);
    }

    public static boolean isCompactLayout() {
        // Written by setCompactLayout. False when never set.
        return getBoolean("compactLayout", false);
    }

    /**
     * 行业即 industryIndex：0 零售，1 餐饮，2 服装，3 服务，4 母婴，5 宠物，6 烘焙，7 生鲜
     */
    public static void setIndustry(int value) {
        // Writes the same key as setIndustryIndex, which getIndustryIndex reads. The key contains
        // "Printer", so clearPrinterSettings also removes it and the index returns to -1.
        put("defaultPrinterIndex", value);
    }

    public static int getIndustryIndex() {
        // The default of -1 marks an industry that was never chosen, so it cannot be confused with
        // 0.
        return getInt("defaultPrinterIndex", -1);
    }

    public static void saveFlowScanMode(int value) {
        // Shares "flowScanMode" with setScanMode, so whichever of the two is called last wins.
        put("flowScanMode", value);
    }

    public static boolean isWholesaleMode() {
        // Shares "wholesaleMode" with getWholesaleMode, setWholesaleMode and saveWholesaleMode.
        // All four use false as the default.
        return getBoolean("wholesaleMode", false);
    }

    public static void setWholesaleMode(boolean value) {
        // Same key as saveWholesaleMode.
        put("wholesaleMode", value);
    }

    public static boolean getWholesaleMode() {
        // Same value as isWholesaleMode.
        return getBoolean("wholesaleMode", false);
    }

    public static void saveWholesaleMode(boolean value) {
        // Same key as setWholesaleMode.
        put("wholesaleMode", value);
    }

    public static boolean isAutoVerification() {
        // Written by setAutoVerification. False when never set.
        return getBoolean("autoVerification", false);
    }

    public static void setAutoVerification(boolean value) {
        put("autoVerification", value);
    }

    public static void setScanMode(int value) {
        // Same key as saveFlowScanMode.
        put("flowScanMode", value);
    }

    public static boolean isWebOrderEnabled() {
        // Reads "takeOutAuto", which isSocketOrderEnabled, useWebOrderExecutor and getTakeOutAuto
        // also read and setTakeOutAuto writes. clearTakeoutSettings removes it through the
        // "takeOut" spelling.
        return getBoolean("takeOutAuto", false);
    }

    public static boolean isOrderVerifyEnabled() {
        // Written by setOrderVerify. False when never set.
        return getBoolean("orderVerify", false);
    }

    public static void setLabelHeight(int value) {
        // Starts with "label", so clearLabelSettings removes it, and getLabelHeight then returns
        // 30 again.
        put("labelHeight", value);
    }

    public static int getLabelHeight() {
        // Defaults to 30 when nothing is stored or the stored text is not a number.
        return getInt("labelHeight", 30);
    }

    public static int getCurrencyIndex() {
        // Same key as getCurrencySymbolIndex and setCurrencySymbolIndex.
        return getInt("currencySymbolIndex", 0);
    }

    public static String getPostBackKey() {
        return getString("postBackKey", "");
    }

    public static void setPostBackKey(String value) {
        // A null key removes the setting, and getPostBackKey then returns "".
        put("postBackKey", value);
    }

    public static boolean isAutoGenerateMarkNo() {
        return getBoolean("autoGenerateMarkNo", false);
    }

    public static int getAdIntervalIndex() {
        // Same key as getAdRefreshTime and setAdRefreshTime. This key is separate from
        // "adRefreshTimeIndex".
        return getInt("adRefreshTime", 0);
    }

    public static void saveEnableScaleSearch(boolean value) {
        // Read back by isScaleSearch.
        put("enableScaleSearch", value);
    }

    public static void saveDensityDpi(int value) {
        put("densityDpi", value);
    }

    public static int getDensityDpi() {
        // 0 means no density has been saved.
        return getInt("densityDpi", 0);
    }

    public static boolean getLabelSwitch() {
        // Starts with "label", so clearLabelSettings resets it to false.
        return getBoolean("labelSwitch", false);
    }

    public static void setLabelSwitch(boolean value) {
        put("labelSwitch", value);
    }

    public static boolean getBtSwitch() {
        // Written by setBtSwitch. False when never set.
        return getBoolean("btSwitch", false);
    }

    public static void setBtSwitch(boolean value) {
        put("btSwitch", value);
    }

    public static void setLabelBluetoothUsed(boolean value) {
        put("labelBluetoothUsed", value);
    }

    public static boolean isLabelBluetoothUsed() {
        // Starts with "label", so clearLabelSettings removes it.
        return getBoolean("labelBluetoothUsed", false);
    }

    public static void setReceiptBluetoothUsed(boolean value) {
        put("receiptBluetoothUsed", value);
    }

    public static boolean isReceiptBluetoothUsed() {
        // Written by setReceiptBluetoothUsed. False when never set.
        return getBoolean("receiptBluetoothUsed", false);
    }

    public static boolean isAutoReceive() {
        // Reads "autoReceive" as a boolean. isAutoConfirmOrder reads the same flag, and
        // getAutoReceive returns its raw text.
        return getBoolean("autoReceive", false);
    }

    public static void setAutoReceive(boolean value) {
        put("autoReceive", value);
    }

    public static String getAutoReceive() {
        // Returns the raw stored text of the same key: "true" or "false" after setAutoReceive, and
        // "" when it was never set.
        return getString("autoReceive", "");
    }

    public static boolean isAutoCompleteOrder() {
        // Same key as getAutoCheckout and setAutoCheckout.
        return getBoolean("autoCheckout", false);
    }

    public static int getCardDataType() {
        // Written by setCardDataType. 0 when never set.
        return getInt("cardDataType", 0);
    }

    public static void setCardDataType(int value) {
        put("cardDataType", value);
    }

    public static int getCounterStart() {
        return getInt("counterStart", 0);
    }

    public static void setLoggedIn(boolean value) {
        put("loggedIn", value);
    }

    public static void setServerIp(String value) {
        // Stored as given. getServerIp and getHangHostIp both read this key.
        put("serverIp", value);
    }

    public static String getServerIp() {
        return getString("serverIp", "");
    }

    public static void setManagePort(String value) {
        // Kept as text, so getManagePort returns exactly what was saved, or "".
        put("managePort", value);
    }

    public static String getManagePort() {
        return getString("managePort", "");
    }

    public static void setLabelGap(int value) {
        // Starts with "label", so clearLabelSettings removes it.
        put("labelGap", value);
    }

    public static int getLabelGap() {
        // Defaults to 2. On a fresh install the label settings read as 40 wide, 30 high and 2
        // apart.
        return getInt("labelGap", 2);
    }

    public static void setLabelWidth(int value) {
        put("labelWidth", value);
    }

    public static int getLabelWidth() {
        // Defaults to 40 when nothing is stored or the text is not a number.
        return getInt("labelWidth", 40);
    }

    public static void setSerialPortPath(String value) {
        // Removed by clearSerialSettings through its "serial" prefix.
        put("serialPortPath", value);
    }

    public static void setLastSyncTime(long value) {
        // Stored as decimal text under the same key as the String overload. Java picks the
        // overload from the argument's static type, so setLastSyncTime(0L) writes "0".
        put("lastSyncTime", value);
    }

    /**
     * 空串即清掉上次同步时间
     */
    public static void setLastSyncTime(String value) {
        // Both null and "" become null, which put turns into a removal of the key.
        put("lastSyncTime", value == null || value.length() == 0 ? null : value);
    }

    public static void setScaleFlag(boolean value) {
        put("scaleFlag", value);
    }

    public static void setWxFacePayEnabled(boolean value) {
        put("wxFacePayEnabled", value);
    }

    public static boolean isWxFacePayEnabled() {
        // Written by setWxFacePayEnabled. False when never set.
        return getBoolean("wxFacePayEnabled", false);
    }

    public static String getPaperWidth() {
        // Defaults to "58mm". setReceiptPaperWidth writes this key, and getReceiptPaperWidth
        // delegates here.
        return getString("receiptPaperWidth", "58mm");
    }

    public static boolean isW58Kitchen() {
        // Written by setW58Kitchen. False when never set.
        return getBoolean("w58Kitchen", false);
    }

    public static void setW58Kitchen(boolean value) {
        put("w58Kitchen", value);
    }

    public static int getTablePaperMode() {
        // Written by setPrinterTableType. The key contains "printer", so clearPrinterSettings
        // resets it to 0.
        return getInt("printerTableType", 0);
    }

    public static boolean isW58Table() {
        // Written by setW58Table. False when never set.
        return getBoolean("w58Table", false);
    }

    public static void setW58Table(boolean value) {
        put("w58Table", value);
    }

    public static boolean isDelayedPrint() {
        // Defaults to true until "delayedPrint" is written. setEnableDelayedPrint and
        // saveNeedTableCnt both write this key.
        return getBoolean("delayedPrint", true);
    }

    public static boolean isSeparateBill() {
        // Reads "hangAddMerge", the same key that getHangAddMerge reads and saveHangAddMerge
        // writes.
        return getBoolean("hangAddMerge", false);
    }

    public static int getScaleType() {
        return getInt("scaleType", 0);
    }

    public static void setScaleType(int value) {
        // Written as decimal text. getScaleType reads it back with a default of 0.
        put("scaleType", value);
    }

    public static int getScaleBaudRateIndex() {
        // Reads "scaleBarcodeType", the same key as getScaleBarcodeType and setScaleBarcodeType.
        return getInt("scaleBarcodeType", 0);
    }

    public static int getPackageLabelModeIndex() {
        return getInt("packageLabelModeIndex", 0);
    }

    public static void setPackageLabelModeIndex(int value) {
        // Written as decimal text. getPackageLabelModeIndex reads it back with a default of 0.
        put("packageLabelModeIndex", value);
    }

    public static int getTableNo() {
        // Because getLong maps boolean text, the "true" or "false" stored by setTableNo reads as 1
        // or 0. A number stored under this key is returned unchanged.
        return getInt("tableNo", 0);
    }

    public static void setTableNo(boolean value) {
        // A boolean is stored as "true" or "false", and getTableNo reads that as 1 or 0.
        put("tableNo", value);
    }

    public static BigDecimal getRevolvingAmount() {
        // Zero when the value is missing or is not a number.
        return getDecimal("revolvingAmount", BigDecimal.ZERO);
    }

    public static int getPendingSyncCount() {
        return getInt("pendingSyncCount", 0);
    }

    public static void setLocalVersion(String value) {
        put("localVersion", value);
    }

    public static String getLocalVersion() {
        // The default is the text "0.00", not a number.
        return getString("localVersion", "0.00");
    }

    public static void setSyncTime(long value) {
        // Same key as saveSyncTime. clearSyncTime removes it.
        put("syncTime", value);
    }

    public static void saveSyncTime(long value) {
        // Same key as setSyncTime.
        put("syncTime", value);
    }

    public static String getBluetoothPrinterAddress() {
        // The key contains "Printer", so clearPrinterSettings resets it to "".
        return getString("bluetoothPrinterAddress", "");
    }

    public static void setBluetoothPrinterAddress(String value) {
        put("bluetoothPrinterAddress", value);
    }

    public static boolean isDeliveryTypeEnabled() {
        // A different key from "deliveryType", which showDeliveryType and getDeliveryType read.
        return getBoolean("deliveryTypeEnabled", false);
    }

    public static String getQueueFooter() {
        return getString("queueFooter", "");
    }

    public static String getHangPort() {
        return getString("hangPort", "");
    }

    public static boolean isReceiveWebOrderEnabled() {
        return getBoolean("receiveWebOrderEnabled", false);
    }

    public static boolean isAiRecommendListShown() {
        return getBoolean("aiRecommendListShown", false);
    }

    public static void setAiRecommendListShown(boolean value) {
        put("aiRecommendListShown", value);
    }

    public static boolean getPrintChecked() {
        // Shares "printChecked" with isPrintFlowOut, isPrintFlowIn and isPrintStockFlow. The key
        // starts with "print", so clearPrinterSettings removes it.
        return getBoolean("printChecked", false);
    }

    public static void setPrintChecked(boolean value) {
        put("printChecked", value);
    }

    public static boolean isSplitEnabled() {
        // Same key as getHangSplit and saveHangSplit.
        return getBoolean("hangSplit", false);
    }

    public static boolean isAdVideoEnabled() {
        // Same key as isAdUseVideo and isUseAdVideo. setAdUseVideo and setUseAdVideo both write
        // it.
        return getBoolean("adUseVideo", false);
    }

    public static boolean isAdPictureEnabled() {
        // Same key as isAdUsePicture and isUseAdPicture.
        return getBoolean("adUsePicture", false);
    }

    public static boolean isAdAudioEnabled() {
        // Same key as isAdUseVoice and isUseAdVoice.
        return getBoolean("adUseVoice", false);
    }

    public static void saveRevolvingSetting(boolean value) {
        put("revolvingSetting", value);
    }

    public static boolean isWebOrderNotifyEnabled() {
        // Defaults to true, so notifications stay on until setWebOrderNotifyEnabled(false) is
        // called.
        return getBoolean("webOrderNotifyEnabled", true);
    }

    public static void setWebOrderNotifyEnabled(boolean value) {
        put("webOrderNotifyEnabled", value);
    }

    public static void saveCheckScanMode(int value) {
        // getCheckMode reads this key back with a default of 0.
        put("checkScanMode", value);
    }

    public static String getWeightRange() {
        // 设置里的重量范围由 WeightInputFragment 经 saveMarkNo 保存
        return getString("markNo", "");
    }

    public static boolean isAiStickEnabled() {
        // Same key as isUsbComputeStickEnabled and isCalculateRodsEnabled.
        return getBoolean("calculateRodsEnabled", false);
    }

    public static void saveFaceDetectUsedCnt(int value) {
        // The same key that resetSaleCounters sets back to 0.
        put("faceDetectUsedCnt", value);
    }

    public static void setAdWaitTime(int value) {
        put("adWaitTime", value);
    }

    public static int getAdWaitTime() {
        // Same key as getIdleTimeoutLevel. 0 when never set.
        return getInt("adWaitTime", 0);
    }

    public static void setAdRefreshTime(int value) {
        put("adRefreshTime", value);
    }

    public static int getAdRefreshTime() {
        // Same key as getAdIntervalIndex.
        return getInt("adRefreshTime", 0);
    }

    public static void setStillPlayMusic(boolean value) {
        put("stillPlayMusic", value);
    }

    public static boolean isStillPlayMusic() {
        return getBoolean("stillPlayMusic", false);
    }

    public static void setCurrencySymbolIndex(int value) {
        put("currencySymbolIndex", value);
    }

    public static int getCurrencySymbolIndex() {
        // Same key as getCurrencyIndex.
        return getInt("currencySymbolIndex", 0);
    }

    public static void setTyro(boolean value) {
        put("tyro", value);
    }

    public static boolean isTyro() {
        // Written by setTyro. False when never set.
        return getBoolean("tyro", false);
    }

    public static void setTyroSurcharge(boolean value) {
        put("tyroSurcharge", value);
    }

    public static boolean isTyroSurcharge() {
        // Written by setTyroSurcharge. False when never set.
        return getBoolean("tyroSurcharge", false);
    }

    public static void setTyroReceipt(boolean value) {
        put("tyroReceipt", value);
    }

    public static boolean isTyroReceipt() {
        // Written by setTyroReceipt. False when never set.
        return getBoolean("tyroReceipt", false);
    }

    public static boolean getUseReceiptRemarks() {
        return getBoolean("useReceiptRemarks", false);
    }

    public static void setUseReceiptRemarks(boolean value) {
        put("useReceiptRemarks", value);
    }

    public static boolean getShowCustomerSet() {
        // Shares "showCustomerSet" with isCustomerSettingEnabled and
        // setCustomerSettingPromptEnabled.
        return getBoolean("showCustomerSet", false);
    }

    public static void setShowCustomerSet(boolean value) {
        put("showCustomerSet", value);
    }

    public static boolean getHangMarknoSet() {
        // Written by setHangMarknoSet. False when never set.
        return getBoolean("hangMarknoSet", false);
    }

    public static void setHangMarknoSet(boolean value) {
        put("hangMarknoSet", value);
    }

    public static void setCombinePayChange(boolean value) {
        put("combinePayChange", value);
    }

    public static int getMinMarkno() {
        // A bound kept beside "maxMarkno" and "startNum". getNextMarkNo does not consult any of
        // the three.
        return getInt("minMarkno", 0);
    }

    public static void setMinMarkno(int value) {
        put("minMarkno", value);
    }

    public static void setBluetoothPrinterConnected(boolean value) {
        // The key contains "Printer", so clearPrinterSettings removes it.
        put("bluetoothPrinterConnected", value);
    }

    public static boolean useTyroSimulator() {
        return getBoolean("tyroSimulator", false);
    }

    public static void setVerificationType(int value) {
        put("verificationType", value);
    }

    public static int getVerificationType() {
        // Written by setVerificationType. 0 when never set.
        return getInt("verificationType", 0);
    }

    public static boolean isKoubeiHexiaoEnabled() {
        // Same key as getKoubeiHexiao and setKoubeiHexiao.
        return getBoolean("koubeiHexiao", false);
    }

    public static boolean isAutoShipOrder() {
        // Same key as getAutoDelivery and setAutoDelivery.
        return getBoolean("autoDelivery", false);
    }

    public static boolean getCardSkipAuth() {
        // Shares "cardReadWithoutSector" with isCardReadWithoutSector and isCardReadById.
        // setCardReadWithoutSector writes it.
        return getBoolean("cardReadWithoutSector", false);
    }

    public static int getCardSector() {
        // Written by setCardSector. 0 when never set.
        return getInt("cardSector", 0);
    }

    public static void setCardSector(int value) {
        put("cardSector", value);
    }

    public static int getCardSectorBlock() {
        // Same key as getCardBlock and setCardBlock.
        return getInt("cardBlock", 0);
    }

    public static String getCardKey() {
        // Same key as getCardPassword and setCardPassword. It is a different key from the plain
        // "password" that clearAccountData removes.
        return getString("cardPassword", "");
    }

    public static void setCardReadWithoutSector(boolean value) {
        put("cardReadWithoutSector", value);
    }

    public static boolean isCardReadWithoutSector() {
        return getBoolean("cardReadWithoutSector", false);
    }

    public static boolean isKitchenPrintByCategory() {
        // 厨房打印机设置页存下的选择（useNetKitchenPrinter）；没填过旧的厨打地址时该页总是用网络厨房打印机
        return isUseNetKitchenPrinter() || (getKitchenIp() + getKitchenIp1() + getKitchenIp2() + getKitchenIp3()).trim().isEmpty();
    }

    public static int getCounterLimit() {
        // 0 when never set or not a number.
        return getInt("counterLimit", 0);
    }

    public static void setFirstLaunch(boolean value) {
        put("firstLaunch", value);
    }

    public static void setPassword(String value) {
        // clearAccountData removes this key.
        put("password", value);
    }

    public static void setCashierAccount(String value) {
        // clearLoginInfo removes this key.
        put("cashierAccount", value);
    }

    public static void setCashierPassword(String value) {
        // clearLoginInfo removes this key.
        put("cashierPassword", value);
    }

    public static void setRememberPassword(boolean value) {
        // clearLoginInfo removes this key.
        put("rememberPassword", value);
    }

    public static void setShopIndex(int value) {
        put("shopIndex", value);
    }

    public static void setShopName(String value) {
        // Writes "shopName", which is a separate key from the "storeName" that setStoreName and
        // getStoreName use.
        put("shopName", value);
    }

    public static void setShopAddress(String value) {
        // Writes "shopAddress", separate from "storeAddress".
        put("shopAddress", value);
    }

    public static void setShopPhone(String value) {
        // Writes "shopPhone", separate from "storePhone".
        put("shopPhone", value);
    }

    public static void setTicketHeader(String value) {
        // Plain text. A null header removes the key.
        put("ticketHeader", value);
    }

    public static void setTicketFooter(String value) {
        put("ticketFooter", value);
    }

    public static void setTicketRemark(String value) {
        put("ticketRemark", value);
    }

    public static void setShowGuide(boolean value) {
        put("showGuide", value);
    }

    public static void setHostIndex(int value) {
        // Stored as decimal text.
        put("hostIndex", value);
    }

    public static void setClientIp(String value) {
        put("clientIp", value);
    }

    public static void setServicePort(String value) {
        // Port numbers are kept as text under these keys.
        put("servicePort", value);
    }

    public static void setHostIp(String value) {
        put("hostIp", value);
    }

    public static void setSyncPort(String value) {
        put("syncPort", value);
    }

    public static void setHostId(String value) {
        put("hostId", value);
    }

    public static void setWifiPrinterEnabled(boolean value) {
        // The "Printer" in this key and the next two lets clearPrinterSettings remove them.
        put("wifiPrinterEnabled", value);
    }

    public static void setWifiPrinterIp(String value) {
        put("wifiPrinterIp", value);
    }

    public static void setWifiPrinterPort(String value) {
        put("wifiPrinterPort", value);
    }

    public static void setLedDisplayName(String value) {
        put("ledDisplayName", value);
    }

    public static void setLedDisplayEnabled(boolean value) {
        put("ledDisplayEnabled", value);
    }

    public static void setScaleName(String value) {
        put("scaleName", value);
    }

    public static void setScaleEnabled(boolean value) {
        put("scaleEnabled", value);
    }

    public static void setKitchenPrintEnabled(boolean value) {
        // The key contains "Print", so clearPrinterSettings removes it. It is separate from
        // "kitchenPrintOn", which isKitchenPrintOn reads.
        put("kitchenPrintEnabled", value);
    }

    public static void setTablePrintEnabled(boolean value) {
        put("tablePrintEnabled", value);
    }

    public static void setReceiptPrintEnabled(boolean value) {
        // isPrintReceiptEnabled reads this key back.
        put("receiptPrintEnabled", value);
    }

    public static void setDecimalMode(int value) {
        put("decimalMode", value);
    }

    public static void setLabelPrintEnabled(boolean value) {
        put("labelPrintEnabled", value);
    }

    public static void setRoundingMode(int value) {
        put("roundingMode", value);
    }

    public static void setCashDrawerEnabled(boolean value) {
        // isCashDrawer reads this key back.
        put("cashDrawerEnabled", value);
    }

    public static void setSoundEnabled(boolean value) {
        put("soundEnabled", value);
    }

    public static void setAutoPrintEnabled(boolean value) {
        put("autoPrintEnabled", value);
    }

    public static void setCustomerDisplayEnabled(boolean value) {
        put("customerDisplayEnabled", value);
    }

    public static void setDiscountMode(int value) {
        put("discountMode", value);
    }

    public static void setAutoUpdateEnabled(boolean value) {
        put("autoUpdateEnabled", value);
    }

    public static void setPrintCopies(int value) {
        // The key starts with "print", so clearPrinterSettings removes it.
        put("printCopies", value);
    }

    public static int getPrintCopies() {
        // 0 when never set.
        return getInt("printCopies", 0);
    }

    public static void setLabelOffsetX(int value) {
        // Starts with "label", so clearLabelSettings resets it and getLabelOffsetX then returns 0.
        put("labelOffsetX", value);
    }

    public static int getLabelOffsetX() {
        // 0 when never set or not a number.
        return getInt("labelOffsetX", 0);
    }

    public static void setLabelOffsetY(int value) {
        put("labelOffsetY", value);
    }

    public static int getLabelOffsetY() {
        // 0 when never set or not a number.
        return getInt("labelOffsetY", 0);
    }

    public static void setPrinterCopyCount(int value) {
        // The key contains "printer", so clearPrinterSettings removes it.
        put("printerCopyCount", value);
    }

    public static int getPrinterCopyCount() {
        return getInt("labelTextSpace", 0);
    }

    public static void setAutoSyncEnabled(boolean value) {
        put("autoSyncEnabled", value);
    }

    public static void setPrintLogoEnabled(boolean value) {
        put("printLogoEnabled", value);
    }

    public static void setPrintQrcodeEnabled(boolean value) {
        put("printQrcodeEnabled", value);
    }

    public static void setPrintBarcodeEnabled(boolean value) {
        put("printBarcodeEnabled", value);
    }

    public static void setPrintProductEnabled(boolean value) {
        put("printProductEnabled", value);
    }

    public static void setSerialPortEnabled(boolean value) {
        put("serialPortEnabled", value);
    }

    public static void setLedSerialPortPath(String value) {
        // clearSerialSettings removes this key through the substring "PortPath".
        put("ledSerialPortPath", value);
    }

    public static void setScaleTypeIndex(int value) {
        put("scaleTypeIndex", value);
    }

    public static void setExpireDate(String value) {
        put("expireDate", value);
    }

    public static void setConfigurationLoaded(boolean value) {
        put("configurationLoaded", value);
    }

    public static void setDeviceName(String value) {
        // clearDeviceSettings removes this key through its "device" prefix.
        put("deviceName", value);
    }

    public static void setKitchenPrintCopies(int value) {
        put("kitchenPrintCopies", value);
    }

    public static void setTablePrintCopies(int value) {
        put("tablePrintCopies", value);
    }

    public static void setTakeoutEnabled(boolean value) {
        // clearTakeoutSettings removes this key and the next through the "takeout" prefix.
        put("takeoutEnabled", value);
    }

    public static void setTakeoutAutoAccept(boolean value) {
        put("takeoutAutoAccept", value);
    }

    public static void setSelfServiceEnabled(boolean value) {
        put("selfServiceEnabled", value);
    }

    public static void setMaxPrintCopies(int value) {
        // getMaxPrintCopies reads this key back.
        put("maxPrintCopies", value);
    }

    public static int getMaxPrintCopies() {
        // Defaults to 100 when nothing is stored.
        return getInt("maxPrintCopies", 100);
    }

    public static void setTableServiceEnabled(boolean value) {
        put("tableServiceEnabled", value);
    }

    public static void setBluetoothPrintEnabled(boolean value) {
        // This key and the three below contain "Print", so clearPrinterSettings removes them
        // together.
        put("bluetoothPrintEnabled", value);
    }

    public static void setNetPrintEnabled(boolean value) {
        put("netPrintEnabled", value);
    }

    public static void setUsbPrintEnabled(boolean value) {
        put("usbPrintEnabled", value);
    }

    public static void setCloudPrintEnabled(boolean value) {
        put("cloudPrintEnabled", value);
    }

    public static void setCardReaderEnabled(boolean value) {
        put("cardReaderEnabled", value);
    }

    public static void setKeyboardSoundEnabled(boolean value) {
        put("keyboardSoundEnabled", value);
    }

    public static void setShowProductImage(boolean value) {
        put("showProductImage", value);
    }

    public static void setShowStock(boolean value) {
        put("showStock", value);
    }

    public static void setGuiderEnabled(boolean value) {
        put("guiderEnabled", value);
    }

    public static void setGuiderMode(int value) {
        put("guiderMode", value);
    }

    public static void setMemberRequired(boolean value) {
        put("memberRequired", value);
    }

    public static void setMemberMode(int value) {
        put("memberMode", value);
    }

    public static void setShiftRequired(boolean value) {
        put("shiftRequired", value);
    }

    public static void setPaymentMerchantId(String value) {
        put("paymentMerchantId", value);
    }

    public static void setPaymentMode(int value) {
        put("paymentMode", value);
    }

    public static void setShowPaymentDialog(boolean value) {
        put("showPaymentDialog", value);
    }

    public static void setFacePayEnabled(boolean value) {
        put("facePayEnabled", value);
    }

    public static void setFaceLoginEnabled(boolean value) {
        put("faceLoginEnabled", value);
    }

    public static void setFaceDetectIndex(int value) {
        put("faceDetectIndex", value);
    }

    public static void setShowCategory(boolean value) {
        put("showCategory", value);
    }

    public static void setCompactLayout(boolean value) {
        put("compactLayout", value);
    }

    public static void setSelectedPrinterIndex(int value) {
        // The key contains "Printer", so clearPrinterSettings removes it.
        put("selectedPrinterIndex", value);
    }

    public static void setVoiceBroadcast(boolean value) {
        put("voiceBroadcast", value);
    }

    public static void setAutoCloseDialog(boolean value) {
        put("autoCloseDialog", value);
    }

    public static void setDebugMode(boolean value) {
        put("debugMode", value);
    }

    public static void setSelfCheckoutMode(int value) {
        // The "selfCheckout" prefix shared by this key and the self-checkout keys below makes
        // clearSelfCheckoutSettings remove them together.
        put("selfCheckoutMode", value);
    }

    public static void setSelfCheckoutTitle(String value) {
        put("selfCheckoutTitle", value);
    }

    public static void setSelfCheckoutSubtitle(String value) {
        put("selfCheckoutSubtitle", value);
    }

    public static void setSelfCheckoutLogo(String value) {
        put("selfCheckoutLogo", value);
    }

    public static void setSelfCheckoutAd(String value) {
        put("selfCheckoutAd", value);
    }

    public static void setSelfCheckoutCash(boolean value) {
        put("selfCheckoutCash", value);
    }

    public static void setSelfCheckoutCard(boolean value) {
        put("selfCheckoutCard", value);
    }

    public static void setSelfCheckoutMember(boolean value) {
        put("selfCheckoutMember", value);
    }

    public static void setSelfCheckoutPrinterIndex(int value) {
        // The key also contains "Printer", so clearPrinterSettings removes it as well as
        // clearSelfCheckoutSettings.
        put("selfCheckoutPrinterIndex", value);
    }

    public static void setSelfCheckoutPassword(String value) {
        // Stored as plain text like the other strings.
        put("selfCheckoutPassword", value);
    }

    public static void setSelfCheckoutReceipt(boolean value) {
        put("selfCheckoutReceipt", value);
    }

    public static void setSelfCheckoutEnabled(boolean value) {
        put("selfCheckoutEnabled", value);
    }

    public static void setTrainingModeType(int value) {
        put("trainingModeType", value);
    }

    public static void setTrainingMode(boolean value) {
        put("trainingMode", value);
    }

    public static void setSyncExpireDate(String value) {
        put("syncExpireDate", value);
    }

    public static void setOfflineModeEnabled(boolean value) {
        put("offlineModeEnabled", value);
    }

    public static void setPriceCheckEnabled(boolean value) {
        put("priceCheckEnabled", value);
    }

    public static void setPrintPreviewEnabled(boolean value) {
        put("printPreviewEnabled", value);
    }

    public static void setFaceDeviceId(String value) {
        // clearDeviceSettings removes this key through the substring "Device".
        put("faceDeviceId", value);
    }

    public static int getManagerFunction() {
        // Same key as getFunType and setFunType.
        return getInt("funType", 0);
    }

    public static boolean isAutoSearch() {
        return getBoolean("autoSearch", false);
    }

    public static boolean isTouchDisplay() {
        // Defaults to true when never set.
        return getBoolean("touchDisplay", true);
    }

    public static int getKitchenPaperMode() {
        // Same key as getKitchenUseReceiptPrinterFlag and setKitchenUseReceiptPrinterFlag.
        return getInt("kitchenUseReceiptPrinterFlag", 0);
    }

    public static boolean isMultiTable() {
        return getBoolean("multiTable", false);
    }

    public static boolean isTakeoutPrint() {
        // Defaults to true. The key starts with "takeout", so clearTakeoutSettings removes it and
        // the default comes back.
        return getBoolean("takeoutPrint", true);
    }

    public static boolean isAutoSync() {
        // Defaults to true when never set.
        return getBoolean("autoSync", true);
    }

    public static boolean isRetryQueue() {
        // Defaults to true when never set.
        return getBoolean("retryQueue", true);
    }

    public static int getMainPrinterIndex() {
        // Defaults to 1, not 0. The key contains "Printer".
        return getInt("mainPrinterIndex", 1);
    }

    public static boolean isUseDispatchPrinter() {
        return getBoolean("useDispatchPrinter", false);
    }

    public static int getTablePrinterIndex() {
        // Defaults to 1. The key contains "Printer", so clearPrinterSettings brings the default
        // back.
        return getInt("tablePrinterIndex", 1);
    }

    public static boolean isW58Pack() {
        return getBoolean("w58Pack", false);
    }

    public static boolean isW58Label() {
        return getBoolean("w58Label", false);
    }

    public static boolean isTicketCut() {
        return getBoolean("ticketCut", false);
    }

    public static boolean isBeepAlarm() {
        return getBoolean("beepAlarm", false);
    }

    public static boolean isWeightCheck() {
        // Defaults to true when never set.
        return getBoolean("weightCheck", true);
    }

    public static boolean isSplitPayment() {
        return getBoolean("splitPayment", false);
    }

    public static boolean isKeyboardInput() {
        return getBoolean("keyboardInput", false);
    }

    public static int getPrinterTypeFlag() {
        // The key contains "printer", so clearPrinterSettings resets it to 0.
        return getInt("printerTypeFlag", 0);
    }

    /**
     * 厨房单蜂鸣，即厨房打印机页的“打印厨房单时蜂鸣”（同一个键）
     */
    public static boolean isStockCheck() {
        return isKitchenBeep();
    }

    public static String getPrinterPortName() {
        // Same key as getSerialPrinterPort and setSerialPrinterPort. The "serial" prefix makes
        // clearSerialSettings remove it.
        return getString("serialPrinterPort", "");
    }

    public static String getLedPortName() {
        // Same key as getSerialLedPort and getPortPath.
        return getString("serialLedPort", "");
    }

    public static String getScalePortName() {
        // Same key as getSerialScalePort and setSerialScalePort.
        return getString("serialScalePort", "");
    }

    /**
     * 厨房单印金额，即厨房打印机页的“厨房单打印价格”（同一个键）
     */
    public static boolean isPrintReceiptAuto() {
        return isPrintPrice();
    }

    public static boolean isLabelPrint() {
        return getBoolean("labelPrint", false);
    }

    public static boolean isSelfCheckout() {
        // The key equals the "selfCheckout" prefix, so clearSelfCheckoutSettings removes it too.
        return getBoolean("selfCheckout", false);
    }

    public static boolean isScanPay() {
        return getBoolean("scanPay", false);
    }

    public static boolean isFaceDetect() {
        return getBoolean("faceDetect", false);
    }

    public static boolean isCustomerScreen() {
        return getBoolean("customerScreen", false);
    }

    public static int getScaleDecimalPlaces() {
        return getInt("scaleDecimalPlaces", 0);
    }

    public static boolean isQrPayment() {
        return getBoolean("qrPayment", false);
    }

    public static boolean isCardPayment() {
        return getBoolean("cardPayment", false);
    }

    public static boolean isFacePay() {
        return getBoolean("facePay", false);
    }

    public static boolean isCouponScan() {
        return getBoolean("couponScan", false);
    }

    public static int getDecimalPlacesIndex() {
        return getInt("decimalPlacesIndex", 0);
    }

    public static boolean isAutoPrintOrder() {
        return getBoolean("autoPrintOrder", false);
    }

    public static boolean isHeadlessPrint() {
        return getBoolean("headlessPrint", false);
    }

    public static boolean isMultiDisplay() {
        return getBoolean("multiDisplay", false);
    }

    public static boolean isMemberPrice() {
        // Defaults to true when never set.
        return getBoolean("memberPrice", true);
    }

    public static boolean isWifiPrint() {
        return getBoolean("revolvingSetting", false);
    }

    public static int getPrinterIndex() {
        // Defaults to 1 when never set.
        return getInt("printerIndex", 1);
    }

    public static boolean isAutoWeigh() {
        return getBoolean("autoWeigh", false);
    }

    public static boolean[] getEnabledPrinterSlots() {
        // Parsed from a JSON array: "[true,false,true]" gives three slots. The result is null when
        // the key is missing or the text does not parse.
        return getObject("enabledPrinterSlots", boolean[].class);
    }

    public static String getPrinterStatusText() {
        return getString("printerStatusText", "");
    }

    public static int getCheckMode() {
        // Reads "checkScanMode", which saveCheckScanMode writes.
        return getInt("checkScanMode", 0);
    }

    public static int getCheckCount() {
        return getInt("flowScanMode", 0);
    }

    public static boolean isQuickPay() {
        return getBoolean("quickPay", false);
    }

    public static boolean isCashierPrint() {
        return getBoolean("childStore", false);
    }

    public static boolean isMemberPrint() {
        return getBoolean("customerBirthday", false);
    }

    public static boolean isReceiptEmail() {
        return getBoolean("shelfLife", false);
    }

    public static boolean isAutoScan() {
        return getBoolean("autoScan", false);
    }

    public static boolean isPrintPreview() {
        return getBoolean("printPreview", false);
    }

    public static boolean isScaleAutoRead() {
        return getBoolean("sideCustomerEnabled", true);
    }

    public static boolean isScaleAccurateSearch() {
        return getBoolean("scaleAccurateSearch", false);
    }

    public static String getDomain() {
        return getString("domain", "");
    }

    public static boolean isScaleSearch() {
        // Reads "enableScaleSearch", which saveEnableScaleSearch writes.
        return getBoolean("enableScaleSearch", false);
    }

    public static boolean isWeighedTicket() {
        return getBoolean("autoFinishHangMarkNumDialog", false);
    }

    public static boolean isSpecialPrice() {
        return getBoolean("scaleUnitExchange", false);
    }

    public static int getMaxOrderItems() {
        return getInt("scaleUnit", 0);
    }

    public static boolean isRoundDown() {
        return getBoolean("hangWait", false);
    }

    public static boolean isAutoLogin() {
        // Defaults to true when never set.
        return getBoolean("autoLogin", true);
    }

    public static boolean isSearchByCode() {
        // Defaults to true when never set.
        return getBoolean("searchByCode", true);
    }

    public static boolean isOfflinePay() {
        // Defaults to true when never set.
        return getBoolean("offlinePay", true);
    }

    public static boolean isTakeoutSync() {
        // The "takeout" prefix makes clearTakeoutSettings remove this key.
        return getBoolean("takeoutSync", false);
    }

    public static String[] getPrinterModelList() {
        // Parsed from a JSON array of strings, for example ["A","B"]. The result is null when the
        // key is missing or unparsable, and the key contains "printer".
        return getObject("printerModelList", String[].class);
    }

    public static int getScanType() {
        return getInt("scanType", 0);
    }

    public static boolean isSoundAlarm() {
        return getBoolean("printCheck", false);
    }

    public static String getInterceptValue() {
        return getString("interceptValue", "");
    }

    public static void setInterceptValue(String value) {
        // A null value removes the key, and getInterceptValue then returns "".
        put("interceptValue", value);
    }

    public static boolean isKitchenCopy() {
        return getBoolean("aicloudEnabled", false);
    }

    public static int getPrinterQueueCount() {
        return getInt("collectTypeIndex", 0);
    }

    public static boolean isMemberCard() {
        return getBoolean("memberCard", false);
    }

    public static boolean isCloudSync() {
        return getBoolean("cloudSync", false);
    }

    public static boolean isTableOpen() {
        return getBoolean("tableOpen", false);
    }

    public static boolean isPrintAfterPay() {
        return getBoolean("autoGetOnlyHangReceipt", false);
    }

    public static int getFaceDetectMode() {
        return getInt("faceDetectMode", 0);
    }

    public static boolean isCashDrawer() {
        // Written by setCashDrawerEnabled.
        return getBoolean("cashDrawerEnabled", false);
    }

    public static boolean isInvoiceNo() {
        return getBoolean("invoiceNo", false);
    }

    public static boolean isMemberPoint() {
        return getBoolean("memberPoint", false);
    }

    public static boolean isCouponUse() {
        return getBoolean("couponUse", false);
    }

    public static boolean isBarcodeScan() {
        return getBoolean("barcodeScan", false);
    }

    public static boolean isDoubleCheck() {
        return getBoolean("doubleCheck", false);
    }

    public static boolean isAutoPrintTicket() {
        return getBoolean("autoPrintTicket", false);
    }

    public static boolean isAutoPrintKitchen() {
        return getBoolean("autoPrintKitchen", false);
    }

    public static boolean isTicketPreview() {
        // Defaults to true. saveTicketPreviewEnabled writes this key.
        return getBoolean("ticketPreviewEnabled", true);
    }

    public static boolean isLabelAutoPrint() {
        return getBoolean("combinePayChange", false);
    }

    public static boolean isLabelPreview() {
        return getBoolean("customerBalanceWarning", false);
    }

    public static String getCashierSeq() {
        // Returned as text, with the default "0" as text rather than a number.
        return getString("cashierSeq", "0");
    }

    public static String getCashierName() {
        return getString("cashierName", "");
    }

    public static int getCashierRole() {
        return getInt("cashierRole", 0);
    }

    public static boolean isHangingEnabled() {
        return getBoolean("hangingEnabled", false);
    }

    public static String getLanguageTag() {
        return getString("languageTag", "");
    }

    public static String getLanguageCode() {
        // Defaults to "zh_CN" when no code is stored.
        return getString("languageCode", "zh_CN");
    }

    public static boolean isHangEnabled() {
        return getBoolean("hangEnabled", false);
    }

    public static boolean isKitchenEnabled() {
        return getBoolean("kitchenEnabled", false);
    }

    public static boolean isPayEnabled() {
        return getBoolean("payEnabled", false);
    }

    public static boolean isReceiveEnabled() {
        return getBoolean("receiveEnabled", false);
    }

    public static boolean isSocketOrderEnabled() {
        return getBoolean("takeOutAuto", false);
    }

    public static boolean isTableModeEnabled() {
        return getBoolean("autoHangAdd", false);
    }

    public static void setSdkVersion(int value) {
        put("sdkVersion", value);
    }

    public static void setUpgradeFlag(int value) {
        put("upgradeFlag", value);
    }

    public static int getTicketSaveTime() {
        // Same key as getTicketSaveTimeIndex and setTicketSaveTimeIndex.
        return getInt("ticketSaveTimeIndex", 0);
    }

    public static String getKitchenAllPrinterIp() {
        // Same key as getKitchenIp. The three getters below mirror getKitchenIp1 to getKitchenIp3.
        return getString("kitchenIp", "");
    }

    public static String getKitchenPrinter1Ip() {
        return getString("kitchenIp1", "");
    }

    public static String getKitchenPrinter2Ip() {
        return getString("kitchenIp2", "");
    }

    public static String getKitchenPrinter3Ip() {
        return getString("kitchenIp3", "");
    }

    public static String getPrinterIp() {
        // Same key as getTableIp and setTableIp.
        return getString("tableIp", "");
    }

    public static boolean isBluetoothPrinterEnabled() {
        // Written by setUseBluetoothPrinter. The key contains "Printer".
        return getBoolean("useBluetoothPrinter", false);
    }

    public static String getQueueHeader() {
        return getString("queueHeader", "");
    }

    public static boolean isQueuePrintPeopleCount() {
        return getBoolean("queuePrintPeopleCount", false);
    }

    public static boolean isQueuePrintWaitCount() {
        return getBoolean("queuePrintWaitCount", false);
    }

    public static boolean isQueuePrintTime() {
        return getBoolean("queuePrintTime", false);
    }

    public static String getMerchantTel() {
        return getString("merchantTel", "");
    }

    public static boolean isQueuePrintQrCode() {
        return getBoolean("queuePrintQrCode", false);
    }

    public static boolean shouldPrintCashier() {
        // This key and the other "printXxx" keys below start with "print", so clearPrinterSettings
        // removes them together.
        return getBoolean("printCashier", false);
    }

    public static boolean shouldPrintCustomerName() {
        return getBoolean("printCustomerName", false);
    }

    public static boolean shouldPrintCustomerPhone() {
        return getBoolean("printCustomerPhone", false);
    }

    public static boolean shouldPrintCustomerAddress() {
        return getBoolean("printCustomerAddress", false);
    }

    public static boolean shouldPrintBarcode() {
        return getBoolean("printBarcode", false);
    }

    public static boolean shouldPrintUnit() {
        return getBoolean("printUnit", false);
    }

    public static boolean shouldPrintCustomerBalance() {
        return getBoolean("printCustomerBalance", false);
    }

    public static boolean shouldPrintCustomerPoint() {
        return getBoolean("printCustomerPoint", false);
    }

    public static boolean shouldPrintArrears() {
        return getBoolean("printArrears", false);
    }

    public static boolean shouldPrintStoreInfo() {
        return getBoolean("printStoreInfo", false);
    }

    public static boolean shouldPrintReturnInstructions() {
        return getBoolean("printReturnInstructions", false);
    }

    public static String getReturnInstructions() {
        // "" when never set.
        return getString("returnInstructions", "");
    }

    public static boolean showDeliveryType() {
        // Reads "deliveryType", the same key as getDeliveryType, getDeliveryTypeChecked,
        // setDeliveryType and setDeliveryTypeChecked.
        return getBoolean("deliveryType", false);
    }

    public static boolean getDeliveryType() {
        return getBoolean("deliveryType", false);
    }

    public static void setDeliveryType(boolean value) {
        // Same key as setDeliveryTypeChecked.
        put("deliveryType", value);
    }

    public static int getImageRecognitionRemainingTimes() {
        // 0 when never set.
        return getInt("imageRecognitionRemainingTimes", 0);
    }

    public static void setImageRecognitionRemainingTimes(int value) {
        put("imageRecognitionRemainingTimes", value);
    }

    public static String getNextQueryStartTime() {
        // clearSyncTime removes this key. It is separate from "nextQueryTime".
        return getString("nextQueryStartTime", "");
    }

    public static void setNextQueryStartTime(String value) {
        put("nextQueryStartTime", value);
    }

    public static boolean isTakeOutPollingEnabled() {
        // Same key as getTakeOutPolling. clearTakeoutSettings removes it through "takeOut".
        return getBoolean("takeOutPolling", false);
    }

    public static String getClientDisplayHost() {
        // Reads "displayerIp", which setDisplayerIp writes. The port is kept under its own key.
        return getString("displayerIp", "");
    }

    public static String getClientDisplayPort() {
        return getString("clientDisplayPort", "");
    }

    public static String getHangHostIp() {
        // Same key as getServerIp.
        return getString("serverIp", "");
    }

    public static void saveNextQueryTime(String value) {
        // getSyncDatetime reads this key back. clearSyncTime removes it.
        put("nextQueryTime", value);
    }

    public static String getSyncDatetime() {
        // Reads "nextQueryTime", the key saveNextQueryTime writes, and returns "" when it is
        // absent.
        return getString("nextQueryTime", "");
    }

    public static void setMaxSizeOfQuerySyncByEntityKeys(int value) {
        put("maxSizeOfQuerySyncByEntityKeys", value);
    }

    public static int getMaxSizeOfQuerySyncByEntityKeys() {
        // 0 when never set.
        return getInt("maxSizeOfQuerySyncByEntityKeys", 0);
    }

    public static void setAiNoticeEnabled(boolean value) {
        put("aiNoticeEnabled", value);
    }

    public static boolean isAiNoticeEnabled() {
        return getBoolean("aiNoticeEnabled", false);
    }

    public static boolean isUsbComputeStickEnabled() {
        // Same key as isAiStickEnabled and isCalculateRodsEnabled.
        return getBoolean("calculateRodsEnabled", false);
    }

    public static void saveTargetWidth(int value) {
        put("targetWidth", value);
    }

    public static void saveTargetHeight(int value) {
        put("targetHeight", value);
    }

    public static void saveResolutionWidth(int value) {
        put("resolutionWidth", value);
    }

    public static void saveResolutionHeight(int value) {
        put("resolutionHeight", value);
    }

    public static void setCustomerSettingPromptEnabled(boolean value) {
        // Same key as setShowCustomerSet.
        put("showCustomerSet", value);
    }

    public static void saveLabelPreviewEnabled(boolean value) {
        // Writes "customerBalanceWarning", which isLabelPreview reads and
        // setCustomerBalanceWarning also writes.
        put("customerBalanceWarning", value);
    }

    public static boolean isCustomerSettingEnabled() {
        // Same value as getShowCustomerSet.
        return getBoolean("showCustomerSet", false);
    }

    public static boolean isGuiderRequired() {
        return getBoolean("guiderRequired", false);
    }

    public static void setPrintCheck(boolean value) {
        // The key starts with "print", so clearPrinterSettings removes it.
        put("printCheck", value);
    }

    public static BigDecimal getMaxAmountError() {
        // Zero when the value is missing or is not a number.
        return getDecimal("maxAmountError", BigDecimal.ZERO);
    }

    public static BigDecimal getMaxPayMoney() {
        // Zero when the value is missing or is not a number.
        return getDecimal("maxPayMoney", BigDecimal.ZERO);
    }

    public static boolean showCameraInPanel() {
        return getBoolean("cameraInPanel", false);
    }

    public static void saveLabelContentFlags(Object value) {
        // Saved as JSON and read back as boolean[], so the object must serialize to an array of
        // booleans. A boolean[] of {true, false} becomes "[true,false]"; anything else makes
        // getLabelContentFlags log and return null.
        putObject("labelContentFlags", value);
    }

    public static boolean[] getLabelContentFlags() {
        // Null when the key is missing or the text does not parse as a boolean array.
        return getObject("labelContentFlags", boolean[].class);
    }

    public static String getLabelRemark() {
        return getString("labelRemark", "");
    }

    public static void saveLabelRemark(String value) {
        // Starts with "label", so clearLabelSettings removes it.
        put("labelRemark", value);
    }

    public static void saveTicketPreviewEnabled(boolean value) {
        // isTicketPreview reads this key, with true as its default.
        put("ticketPreviewEnabled", value);
    }

    public static void saveWeighedTicketPrint(boolean value) {
        // Writes "autoFinishHangMarkNumDialog", the key isWeighedTicket reads and
        // setAutoFinishHangMarkNumDialog writes.
        put("autoFinishHangMarkNumDialog", value);
    }

    public static boolean getNeedTableCnt() {
        // Reads "delayedPrint" with a default of true, the same as isDelayedPrint.
        return getBoolean("delayedPrint", true);
    }

    public static void saveNeedTableCnt(boolean value) {
        // Same key as setEnableDelayedPrint.
        put("delayedPrint", value);
    }

    public static boolean getHangAddMerge() {
        return getBoolean("hangAddMerge", false);
    }

    public static void saveHangAddMerge(boolean value) {
        // isSeparateBill and getHangAddMerge read this key back.
        put("hangAddMerge", value);
    }

    public static boolean getHangSplit() {
        return getBoolean("hangSplit", false);
    }

    public static void saveHangSplit(boolean value) {
        // isSplitEnabled and getHangSplit read this key back.
        put("hangSplit", value);
    }

    public static boolean shouldSkipSelfOrderCount() {
        return getBoolean("skipSelfOrderCount", false);
    }

    public static long getSelectedAreaUid() {
        // Same key as getHangAreaUid and getCurrentAreaUid. 0 means no area stored.
        return getLong("hangAreaUid", 0L);
    }

    public static long getSelectedTableUid() {
        // Same key as getHangTableUid and getCurrentTableUid. 0 means no table stored.
        return getLong("hangTableUid", 0L);
    }

    public static long getHangAreaUid() {
        return getLong("hangAreaUid", 0L);
    }

    public static void setHangAreaUid(long value) {
        // Stored as decimal text and read through getLong, so the full long range comes back
        // unchanged.
        put("hangAreaUid", value);
    }

    public static long getHangTableUid() {
        return getLong("hangTableUid", 0L);
    }

    public static void setHangTableUid(long value) {
        // Stored as decimal text, like setHangAreaUid.
        put("hangTableUid", value);
    }

    public static void setEnableDelayedPrint(boolean value) {
        // Same key as saveNeedTableCnt.
        put("delayedPrint", value);
    }

    public static void setEnableAutoPrintTicket(boolean value) {
        // isAutoPrintTicket reads this key back.
        put("autoPrintTicket", value);
    }

    public static boolean isDefaultHintNeeded() {
        return getBoolean("defaultHintNeeded", false);
    }

    /**
     * 行业即 industryIndex：0 零售，1 餐饮，2 服装，3 服务，4 母婴，5 宠物，6 烘焙，7 生鲜
     */
    public static void setIndustryIndex(int value) {
        // Writes the same key as setIndustry.
        put("defaultPrinterIndex", value);
    }

    public static String getLastJobNumber() {
        return getString("lastJobNumber", "");
    }

    public static void setChildStore(boolean value) {
        put("childStore", value);
    }

    public static void setSyncedVersion(String value) {
        put("syncedVersion", value);
    }

    public static boolean isVersionUpdateNeeded() {
        return getBoolean("versionUpdateNeeded", false);
    }

    public static void setVersionUpdatePending(boolean value) {
        put("versionUpdatePending", value);
    }

    public static boolean isVersionPromptShown() {
        // Written by setVersionPromptShown. False when never set.
        return getBoolean("versionPromptShown", false);
    }

    public static void setVersionPromptShown(boolean value) {
        put("versionPromptShown", value);
    }

    public static String getSplashImageUrl() {
        return getString("splashImageUrl", "");
    }

    public static void saveSplashImageUrl(String value) {
        put("splashImageUrl", value);
    }

    public static String getSplashStartTime() {
        // Written from a long by saveSplashStartTime but returned as text: 1500L comes back as
        // "1500", and "" when never saved.
        return getString("splashStartTime", "");
    }

    public static void saveSplashStartTime(long value) {
        // The long is stored as decimal text.
        put("splashStartTime", value);
    }

    public static String getSplashEndTime() {
        // Returned as text, like getSplashStartTime.
        return getString("splashEndTime", "");
    }

    public static void saveSplashEndTime(long value) {
        put("splashEndTime", value);
    }

    public static String getSplashUrl() {
        return getString("splashUrl", "");
    }

    public static void saveSplashUrl(String value) {
        put("splashUrl", value);
    }

    public static boolean isPrintProductRequest() {
        // Shares "printRemark" with isAutoPrintProductRequest, isPrintRemark and setPrintRemark.
        return getBoolean("printRemark", false);
    }

    public static boolean isPrintFlowOut() {
        return getBoolean("printChecked", false);
    }

    public static boolean isPrintFlowIn() {
        return getBoolean("printChecked", false);
    }

    public static boolean isSelfServiceOrderAutoAccept() {
        // Same key as isAutoHang and setAutoHang.
        return getBoolean("autoHang", false);
    }

    public static int getSyncIntervalOption() {
        // Same key as getNotifyIntervalIndex and setNotifyIntervalIndex.
        return getInt("notifyIntervalIndex", 0);
    }

    public static int getIdleTimeoutLevel() {
        // Reads "adWaitTime", the key setAdWaitTime writes.
        return getInt("adWaitTime", 0);
    }

    public static int getScaleUnit() {
        return getInt("scaleUnit", 0);
    }

    public static void setScaleUnit(int value) {
        put("scaleUnit", value);
    }

    public static int getLightLevel() {
        return getInt("lightLevel", 0);
    }

    public static void setLightLevel(int value) {
        put("lightLevel", value);
    }

    public static boolean isPhoneVerifyEnabled() {
        // Same key as isPhonePswEnabled and setPhonePswEnabled.
        return getBoolean("phonePswEnabled", false);
    }

    public static int getBirthdayDaysOption() {
        // Same key as getCustomerBirthdayRangeIndex.
        return getInt("customerBirthdayRangeIndex", 0);
    }

    public static int getRemindDaysOption() {
        // Same key as getShelfLifeWarnIndex.
        return getInt("shelfLifeWarnIndex", 0);
    }

    public static boolean isAutoPrintProductRequest() {
        return getBoolean("printRemark", false);
    }

    public static boolean isPrintRemark() {
        return getBoolean("printRemark", false);
    }

    public static void setPrintRemark(boolean value) {
        put("printRemark", value);
    }

    public static boolean isFlowInSelectSupplier() {
        // isSupplierEnabled reads this key too.
        return getBoolean("flowInSelectSupplier", false);
    }

    public static void setFlowInSelectSupplier(boolean value) {
        put("flowInSelectSupplier", value);
    }

    public static boolean isFlowInSetGiftQty() {
        // isGiftQtyEnabled reads this key too.
        return getBoolean("flowInSetGiftQty", false);
    }

    public static void setFlowInSetGiftQty(boolean value) {
        put("flowInSetGiftQty", value);
    }

    public static int getCollectTypeIndex() {
        // Written by setCollectTypeIndex.
        return getInt("collectTypeIndex", 0);
    }

    public static void setCollectTypeIndex(int value) {
        put("collectTypeIndex", value);
    }

    public static boolean isSideCustomerEnabled() {
        return getBoolean("sideCustomerEnabled", false);
    }

    public static void setSideCustomerEnabled(boolean value) {
        put("sideCustomerEnabled", value);
    }

    public static boolean isAicloudEnabled() {
        return getBoolean("aicloudEnabled", false);
    }

    public static void setAicloudEnabled(boolean value) {
        put("aicloudEnabled", value);
    }

    public static boolean isCalculateRodsEnabled() {
        return getBoolean("calculateRodsEnabled", false);
    }

    public static void setCalculateRodsEnabled(boolean value) {
        put("calculateRodsEnabled", value);
    }

    public static boolean isPresentationEnabled() {
        // getAiPresentationEnabled reads this key too.
        return getBoolean("presentationEnabled", false);
    }

    public static void setPresentationEnabled(boolean value) {
        put("presentationEnabled", value);
    }

    public static boolean isPhonePswEnabled() {
        return getBoolean("phonePswEnabled", false);
    }

    public static void setPhonePswEnabled(boolean value) {
        put("phonePswEnabled", value);
    }

    public static String getThresholdValue() {
        return getString("thresholdValue", "");
    }

    public static void setThresholdValue(String value) {
        // Kept as text, so getThresholdValue returns exactly what was saved.
        put("thresholdValue", value);
    }

    public static int getFaceIdentifyTimesIndex() {
        return getInt("faceIdentifyTimesIndex", 0);
    }

    public static void setFaceIdentifyTimesIndex(int value) {
        put("faceIdentifyTimesIndex", value);
    }

    public static void setProductCamera(String value) {
        put("productCamera", value);
    }

    public static String getProductCamera() {
        return getString("productCamera", "");
    }

    public static String getLastSyncDatetime() {
        // The default is a fixed timestamp text rather than "", and it returns after clearSyncTime
        // removes the key.
        return getString("lastSyncDatetime", "1970-01-01 00:00:00");
    }

    public static void setLastSyncDatetime(String value) {
        put("lastSyncDatetime", value);
    }

    public static void setAdPlayFlag(boolean value) {
        put("adPlayFlag", value);
    }

    public static boolean getAdPlayFlag() {
        return getBoolean("adPlayFlag", false);
    }

    public static void setAdUseVideo(boolean value) {
        // Same key as setUseAdVideo. It is separate from the "useVideoAd" key that setUseVideoAd
        // writes.
        put("adUseVideo", value);
    }

    public static boolean isAdUseVideo() {
        return getBoolean("adUseVideo", false);
    }

    public static void setAdUsePicture(boolean value) {
        // Same key as setUseAdPicture. It is separate from "usePictureAd".
        put("adUsePicture", value);
    }

    public static boolean isAdUsePicture() {
        return getBoolean("adUsePicture", false);
    }

    public static void setAdUseVoice(boolean value) {
        // Same key as setUseAdVoice. It is separate from "useVoiceAd".
        put("adUseVoice", value);
    }

    public static boolean isAdUseVoice() {
        return getBoolean("adUseVoice", false);
    }

    public static void setShowAd(boolean value) {
        put("showAd", value);
    }

    public static boolean isShowAd() {
        return getBoolean("showAd", false);
    }

    public static void setUseAdVideo(boolean value) {
        // Writes "adUseVideo", the same key as setAdUseVideo.
        put("adUseVideo", value);
    }

    public static boolean isUseAdVideo() {
        return getBoolean("adUseVideo", false);
    }

    public static void setUseAdPicture(boolean value) {
        put("adUsePicture", value);
    }

    public static boolean isUseAdPicture() {
        return getBoolean("adUsePicture", false);
    }

    public static void setUseAdVoice(boolean value) {
        put("adUseVoice", value);
    }

    public static boolean isUseAdVoice() {
        return getBoolean("adUseVoice", false);
    }

    public static boolean isDiscountEnabled() {
        return getBoolean("discountEnabled", false);
    }

    public static void setDiscountEnabled(boolean value) {
        put("discountEnabled", value);
    }

    public static String getLabelAddress() {
        // Same key as getLabelBluetoothAddress. The "label" prefix makes clearLabelSettings remove
        // it.
        return getString("labelAddress", "");
    }

    public static void setLabelAddress(String value) {
        put("labelAddress", value);
    }

    public static String getBtAddress() {
        // Same key as getReceiptBluetoothAddress.
        return getString("btAddress", "");
    }

    public static void setBtAddress(String value) {
        put("btAddress", value);
    }

    public static void setFunType(int value) {
        put("funType", value);
    }

    public static int getFunType() {
        return getInt("funType", 0);
    }

    public static void setDisplayerIp(String value) {
        // getDisplayerIp and getClientDisplayHost both read this key.
        put("displayerIp", value);
    }

    public static String getDisplayerIp() {
        return getString("displayerIp", "");
    }

    public static void setHelpYourselfInitiative(boolean value) {
        put("helpYourselfInitiative", value);
    }

    public static boolean isHelpYourselfInitiative() {
        return getBoolean("helpYourselfInitiative", false);
    }

    public static void setClientCheckout(boolean value) {
        put("clientCheckout", value);
    }

    public static boolean isClientCheckout() {
        return getBoolean("clientCheckout", false);
    }

    public static void setHysNoDwdh(boolean value) {
        put("hysNoDwdh", value);
    }

    public static boolean isHysNoDwdh() {
        return getBoolean("hysNoDwdh", false);
    }

    public static void setHysNoInput(boolean value) {
        put("hysNoInput", value);
    }

    public static boolean isHysNoInput() {
        return getBoolean("hysNoInput", false);
    }

    public static void setHysShowDetail(boolean value) {
        put("hysShowDetail", value);
    }

    public static boolean isHysShowDetail() {
        return getBoolean("hysShowDetail", false);
    }

    public static void setHysSupportCustomerPay(boolean value) {
        put("hysSupportCustomerPay", value);
    }

    public static boolean isHysSupportCustomerPay() {
        return getBoolean("hysSupportCustomerPay", false);
    }

    public static void setHostPrintHangTable(boolean value) {
        put("hostPrintHangTable", value);
    }

    public static boolean isHostPrintHangTable() {
        return getBoolean("hostPrintHangTable", false);
    }

    public static void setRetailUseKitchen(boolean value) {
        put("retailUseKitchen", value);
    }

    public static boolean isRetailUseKitchen() {
        return getBoolean("retailUseKitchen", false);
    }

    public static boolean isShowArticleNo() {
        return getBoolean("showArticleNo", false);
    }

    public static int getQuickFlowAdd() {
        return getInt("quickFlowAdd", 0);
    }

    public static boolean isQuickAddProduct() {
        // Defaults to true when never set.
        return getBoolean("quickAddProduct", true);
    }

    public static boolean isQuickEditProduct() {
        // Defaults to true when never set.
        return getBoolean("quickEditProduct", true);
    }

    public static long getCurrentAreaUid() {
        // Same key as getHangAreaUid.
        return getLong("hangAreaUid", 0L);
    }

    public static long getCurrentTableUid() {
        // Same key as getHangTableUid.
        return getLong("hangTableUid", 0L);
    }

    public static void setStoreName(String value) {
        // Writes "storeName", which is separate from the "shopName" key.
        put("storeName", value);
    }

    public static String getStoreName() {
        return getString("storeName", "");
    }

    public static void setStoreAddress(String value) {
        put("storeAddress", value);
    }

    public static String getStoreAddress() {
        return getString("storeAddress", "");
    }

    public static void setStorePhone(String value) {
        put("storePhone", value);
    }

    public static String getStorePhone() {
        return getString("storePhone", "");
    }

    public static void setStorePromotion(String value) {
        put("storePromotion", value);
    }

    public static String getStorePromotion() {
        return getString("storePromotion", "");
    }

    public static void setCombine(boolean value) {
        put("combine", value);
    }

    public static boolean isCombine() {
        return getBoolean("combine", false);
    }

    public static void setGuider(boolean value) {
        put("guider", value);
    }

    public static boolean isGuider() {
        return getBoolean("guider", false);
    }

    public static void setGuiderNotice(boolean value) {
        put("guiderNotice", value);
    }

    public static boolean isGuiderNotice() {
        return getBoolean("guiderNotice", false);
    }

    public static void setNeedBarcode(boolean value) {
        put("needBarcode", value);
    }

    public static boolean isNeedBarcode() {
        return getBoolean("needBarcode", false);
    }

    public static void setScanIndex(int value) {
        put("scanIndex", value);
    }

    public static int getScanIndex() {
        return getInt("scanIndex", 0);
    }

    public static void setSearchAutoAdd(boolean value) {
        put("searchAutoAdd", value);
    }

    public static boolean isSearchAutoAdd() {
        return getBoolean("searchAutoAdd", false);
    }

    public static void setOnlinePayUseScanner(int value) {
        put("onlinePayUseScanner", value);
    }

    public static int getOnlinePayUseScanner() {
        return getInt("onlinePayUseScanner", 0);
    }

    public static void setUseRevolving(boolean value) {
        // "useRevolving" is a different key from "revolvingSetting", which saveRevolvingSetting
        // writes.
        put("useRevolving", value);
    }

    public static boolean isUseRevolving() {
        return getBoolean("useRevolving", false);
    }

    public static void setNetPrinterByCmd(boolean value) {
        // The key contains "Printer", so clearPrinterSettings removes it.
        put("netPrinterByCmd", value);
    }

    public static boolean isNetPrinterByCmd() {
        return getBoolean("netPrinterByCmd", false);
    }

    public static void setReceiptFeedback(boolean value) {
        put("receiptFeedback", value);
    }

    public static boolean isReceiptFeedback() {
        return getBoolean("receiptFeedback", false);
    }

    public static void setNetTypeIndex(int value) {
        put("netTypeIndex", value);
    }

    public static int getNetTypeIndex() {
        return getInt("netTypeIndex", 0);
    }

    public static void setAutoPrintFlag(boolean value) {
        // The key contains "Print", so clearPrinterSettings removes it.
        put("autoPrintFlag", value);
    }

    public static boolean getAutoPrintFlag() {
        return getBoolean("autoPrintFlag", false);
    }

    public static void setScaleDigitIndex(int value) {
        put("scaleDigitIndex", value);
    }

    public static int getScaleDigitIndex() {
        return getInt("scaleDigitIndex", 0);
    }

    public static void setNotifyIntervalIndex(int value) {
        put("notifyIntervalIndex", value);
    }

    public static int getNotifyIntervalIndex() {
        return getInt("notifyIntervalIndex", 0);
    }

    public static void setTicketSaveTimeIndex(int value) {
        put("ticketSaveTimeIndex", value);
    }

    public static int getTicketSaveTimeIndex() {
        return getInt("ticketSaveTimeIndex", 0);
    }

    public static void setProductShowTypeIndex(int value) {
        put("productShowTypeIndex", value);
    }

    public static int getProductShowTypeIndex() {
        return getInt("productShowTypeIndex", 0);
    }

    public static void setCustomerBirthdayRangeIndex(int value) {
        put("customerBirthdayRangeIndex", value);
    }

    public static int getCustomerBirthdayRangeIndex() {
        return getInt("customerBirthdayRangeIndex", 0);
    }

    public static void setCustomerBirthday(boolean value) {
        put("customerBirthday", value);
    }

    public static boolean isCustomerBirthday() {
        return getBoolean("customerBirthday", false);
    }

    public static void setShelfLifeWarnIndex(int value) {
        put("shelfLifeWarnIndex", value);
    }

    public static int getShelfLifeWarnIndex() {
        return getInt("shelfLifeWarnIndex", 0);
    }

    public static void setShelfLife(boolean value) {
        put("shelfLife", value);
    }

    public static boolean isShelfLife() {
        return getBoolean("shelfLife", false);
    }

    public static void setExternalScan(boolean value) {
        put("externalScan", value);
    }

    public static boolean isExternalScan() {
        return getBoolean("externalScan", false);
    }

    public static void setCombineSubOption(boolean value) {
        put("combineSubOption", value);
    }

    public static void setAlipayBrushFace(boolean value) {
        put("alipayBrushFace", value);
    }

    public static boolean isAlipayBrushFace() {
        return getBoolean("alipayBrushFace", false);
    }

    public static void setPayVoice(boolean value) {
        put("payVoice", value);
    }

    public static boolean isPayVoice() {
        return getBoolean("payVoice", false);
    }

    public static void setPayOnMain(boolean value) {
        put("payOnMain", value);
    }

    public static boolean isPayOnMain() {
        return getBoolean("payOnMain", false);
    }

    public static String getLaneIdSettings() {
        return getString("laneIdSettings", "");
    }

    public static void setKitchenUseReceiptPrinterFlag(int value) {
        put("kitchenUseReceiptPrinterFlag", value);
    }

    public static int getKitchenUseReceiptPrinterFlag() {
        return getInt("kitchenUseReceiptPrinterFlag", 0);
    }

    public static void setKitchenIp(String value) {
        // The four kitchen addresses are read together by isKitchenPrintByCategory. Saving
        // non-blank text in any of them makes that method false unless useNetKitchenPrinter is
        // true.
        put("kitchenIp", value);
    }

    public static String getKitchenIp() {
        return getString("kitchenIp", "");
    }

    public static void setKitchenIp1(String value) {
        put("kitchenIp1", value);
    }

    public static String getKitchenIp1() {
        return getString("kitchenIp1", "");
    }

    public static void setKitchenIp2(String value) {
        put("kitchenIp2", value);
    }

    public static String getKitchenIp2() {
        return getString("kitchenIp2", "");
    }

    public static void setKitchenIp3(String value) {
        put("kitchenIp3", value);
    }

    public static String getKitchenIp3() {
        return getString("kitchenIp3", "");
    }

    public static void setPrinterTableType(int value) {
        // getTablePaperMode reads this key back.
        put("printerTableType", value);
    }

    public static void setTableIp(String value) {
        put("tableIp", value);
    }

    public static String getTableIp() {
        return getString("tableIp", "");
    }

    public static void setOneZeroChecked(boolean value) {
        put("oneZeroChecked", value);
    }

    public static boolean isOneZeroChecked() {
        return getBoolean("oneZeroChecked", false);
    }

    public static void setOneChecked(boolean value) {
        put("oneChecked", value);
    }

    public static boolean isOneChecked() {
        return getBoolean("oneChecked", false);
    }

    public static void setKitchenBeep(boolean value) {
        put("kitchenBeep", value);
    }

    public static boolean isKitchenBeep() {
        // Defaults to true. isStockCheck delegates here.
        return getBoolean("kitchenBeep", true);
    }

    public static void setPrintPrice(boolean value) {
        put("printPrice", value);
    }

    public static boolean isPrintPrice() {
        // Defaults to true. isPrintReceiptAuto delegates here.
        return getBoolean("printPrice", true);
    }

    public static void setPrintCustomer(boolean value) {
        put("printCustomer", value);
    }

    public static boolean isPrintCustomer() {
        return getBoolean("printCustomer", false);
    }

    public static void setUseNetKitchenPrinter(boolean value) {
        // True here makes isKitchenPrintByCategory true whatever addresses are stored. The key
        // contains "Printer", so clearPrinterSettings removes it.
        put("useNetKitchenPrinter", value);
    }

    public static boolean isUseNetKitchenPrinter() {
        return getBoolean("useNetKitchenPrinter", false);
    }

    public static void setReverseKitchenPrint(boolean value) {
        put("reverseKitchenPrint", value);
    }

    public static boolean isReverseKitchenPrint() {
        return getBoolean("reverseKitchenPrint", false);
    }

    public static void setDeliveryIp(String value) {
        put("deliveryIp", value);
    }

    public static String getDeliveryIp() {
        return getString("deliveryIp", "");
    }

    public static void setW58Delivery(boolean value) {
        put("w58Delivery", value);
    }

    public static boolean isW58Delivery() {
        return getBoolean("w58Delivery", false);
    }

    public static void setLabelPrinterIp(String value) {
        // Starts with "label", so clearLabelSettings removes it. It also contains "Printer", so
        // clearPrinterSettings removes it too.
        put("labelPrinterIp", value);
    }

    public static String getLabelPrinterIp() {
        return getString("labelPrinterIp", "");
    }

    public static void setLabelPrintBarcode(boolean value) {
        // This key and the other "labelPrintXxx" keys below match both the "label" prefix and the
        // "Print" substring, so clearLabelSettings and clearPrinterSettings each remove them.
        put("labelPrintBarcode", value);
    }

    public static boolean isLabelPrintBarcode() {
        return getBoolean("labelPrintBarcode", false);
    }

    public static void setLabelPrintDatetime(boolean value) {
        put("labelPrintDatetime", value);
    }

    public static boolean isLabelPrintDatetime() {
        return getBoolean("labelPrintDatetime", false);
    }

    public static void setLabelPrintShelfLife(boolean value) {
        put("labelPrintShelfLife", value);
    }

    public static boolean isLabelPrintShelfLife() {
        return getBoolean("labelPrintShelfLife", false);
    }

    public static void setLabelPrintDeliveryType(boolean value) {
        put("labelPrintDeliveryType", value);
    }

    public static boolean isLabelPrintDeliveryType() {
        return getBoolean("labelPrintDeliveryType", false);
    }

    public static void setLabelPrintEnd(boolean value) {
        put("labelPrintEnd", value);
    }

    public static boolean isLabelPrintEnd() {
        return getBoolean("labelPrintEnd", false);
    }

    public static void setLabelType(int value) {
        put("labelType", value);
    }

    public static int getLabelType() {
        return getInt("labelType", 0);
    }

    public static void setLabelTopMargin(int value) {
        put("labelTopMargin", value);
    }

    public static int getLabelTopMargin() {
        return getInt("labelTopMargin", 0);
    }

    public static void setLabelLeftMargin(int value) {
        put("labelLeftMargin", value);
    }

    public static int getLabelLeftMargin() {
        return getInt("labelLeftMargin", 0);
    }

    public static void setLabelTextSpace(int value) {
        // Written as decimal text. getLabelTextSpace reads it back with a default of 0.
        put("labelTextSpace", value);
    }

    public static int getLabelTextSpace() {
        return getInt("labelTextSpace", 0);
    }

    public static void setLabelPrintDaySeq(boolean value) {
        put("labelPrintDaySeq", value);
    }

    public static boolean isLabelPrintDaySeq() {
        return getBoolean("labelPrintDaySeq", false);
    }

    public static void setLabelReversePrint(boolean value) {
        put("labelReversePrint", value);
    }

    public static boolean isLabelReversePrint() {
        return getBoolean("labelReversePrint", false);
    }

    public static String getLabelBluetoothAddress() {
        // Same key as getLabelAddress.
        return getString("labelAddress", "");
    }

    public static void setLabelTopOffset(int value) {
        put("labelTopOffset", value);
    }

    public static void setLabelLeftOffset(int value) {
        put("labelLeftOffset", value);
    }

    public static void setMaxAmount(BigDecimal value) {
        // Stored through String.valueOf, which uses BigDecimal.toString. new BigDecimal("1E+3") is
        // stored as "1E+3", and getDecimal parses it back to a value that compareTo finds equal. A
        // null amount removes the key, so getMaxAmount returns zero.
        put("maxAmount", value);
    }

    public static BigDecimal getMaxAmount() {
        // Zero when the value is missing or is not a number.
        return getDecimal("maxAmount", BigDecimal.ZERO);
    }

    public static void setMinDiscount(BigDecimal value) {
        // Stored as BigDecimal text. A null value removes the key, so getMinDiscount returns zero.
        put("minDiscount", value);
    }

    public static BigDecimal getMinDiscount() {
        return getDecimal("minDiscount", BigDecimal.ZERO);
    }

    public static boolean getTableNoChecked() {
        // "tableNoChecked" is a different key from "tableNo", which setTableNo writes.
        return getBoolean("tableNoChecked", false);
    }

    public static void setTableNoChecked(boolean value) {
        put("tableNoChecked", value);
    }

    public static boolean getDeliveryTypeChecked() {
        // Same key as getDeliveryType.
        return getBoolean("deliveryType", false);
    }

    public static void setDeliveryTypeChecked(boolean value) {
        put("deliveryType", value);
    }

    public static boolean getPaymentNeedMarkNo() {
        // Same key as getPaymentNeedMarkNoPop and setPaymentNeedMarkNoPop.
        return getBoolean("paymentNeedMarkNoPop", false);
    }

    public static void setPaymentNeedMarkNo(boolean value) {
        put("paymentNeedMarkNoPop", value);
    }

    public static void setAutoFinishHangMarkNumDialog(boolean value) {
        put("autoFinishHangMarkNumDialog", value);
    }

    public static void setHangWait(boolean value) {
        put("hangWait", value);
    }

    public static void setBeautyReceipts(boolean value) {
        put("beautyReceipts", value);
    }

    public static boolean getBeautyReceipts() {
        return getBoolean("beautyReceipts", false);
    }

    public static void setCustomerBalanceWarning(boolean value) {
        put("customerBalanceWarning", value);
    }

    public static void setAutoGetOnlyHangReceipt(boolean value) {
        put("autoGetOnlyHangReceipt", value);
    }

    public static boolean getPaymentNeedMarkNoPop() {
        return getBoolean("paymentNeedMarkNoPop", false);
    }

    public static void setPaymentNeedMarkNoPop(boolean value) {
        put("paymentNeedMarkNoPop", value);
    }

    public static boolean getUseDefaultMarkno() {
        return getBoolean("useDefaultMarkno", false);
    }

    public static void setUseDefaultMarkno(boolean value) {
        put("useDefaultMarkno", value);
    }

    public static int getStartNum() {
        // 0 when never set.
        return getInt("startNum", 0);
    }

    public static void setStartNum(int value) {
        put("startNum", value);
    }

    public static int getMaxMarkno() {
        // 0 when never set.
        return getInt("maxMarkno", 0);
    }

    public static void setMaxMarkno(int value) {
        put("maxMarkno", value);
    }

    public static boolean getOrderCurrent() {
        return getBoolean("orderCurrent", false);
    }

    public static void setOrderCurrent(boolean value) {
        put("orderCurrent", value);
    }

    public static boolean getOrderTake() {
        return getBoolean("orderTake", false);
    }

    public static void setOrderTake(boolean value) {
        put("orderTake", value);
    }

    public static boolean getOrderSend() {
        return getBoolean("orderSend", false);
    }

    public static void setOrderSend(boolean value) {
        put("orderSend", value);
    }

    public static void setReceiptIp(String value) {
        // Kept as text. getReceiptIp returns "" when nothing is stored.
        put("receiptIp", value);
    }

    public static String getReceiptIp() {
        return getString("receiptIp", "");
    }

    public static void setReceiptPrintTimes(int value) {
        put("receiptPrintTimes", value);
    }

    public static int getReceiptPrintTimes() {
        // Defaults to 1 print when never set.
        return getInt("receiptPrintTimes", 1);
    }

    public static void setReceiptPaperWidth(String value) {
        put("receiptPaperWidth", value);
    }

    public static String getReceiptPaperWidth() {
        // Delegates to getPaperWidth, so both report "58mm" until a width is saved.
        return getPaperWidth();
    }

    public static void setReceiptPrintLogo(boolean value) {
        put("receiptPrintLogo", value);
    }

    public static boolean isReceiptPrintLogo() {
        return getBoolean("receiptPrintLogo", false);
    }

    public static String getReceiptBluetoothAddress() {
        // Reads "btAddress", the key setBtAddress writes.
        return getString("btAddress", "");
    }

    public static void setScaleBarcodeSearch(boolean value) {
        put("scaleBarcodeSearch", value);
    }

    public static boolean isScaleBarcodeSearch() {
        return getBoolean("scaleBarcodeSearch", false);
    }

    public static void setPlayAd(boolean value) {
        // getAdAtSale reads this key too.
        put("playAd", value);
    }

    public static boolean getPlayAd() {
        return getBoolean("playAd", false);
    }

    public static void setUseVideoAd(boolean value) {
        // getUseVideo reads "useVideoAd", which is separate from "adUseVideo".
        put("useVideoAd", value);
    }

    public static boolean getUseVideoAd() {
        return getBoolean("useVideoAd", false);
    }

    public static void setUsePictureAd(boolean value) {
        // getUsePicture reads this key.
        put("usePictureAd", value);
    }

    public static boolean getUsePictureAd() {
        return getBoolean("usePictureAd", false);
    }

    public static void setUseVoiceAd(boolean value) {
        // getUseAudio reads this key.
        put("useVoiceAd", value);
    }

    public static boolean getUseVoiceAd() {
        return getBoolean("useVoiceAd", false);
    }

    public static void setAdRefreshTimeIndex(int value) {
        // getAdIntervalType reads this key. It is separate from "adRefreshTime".
        put("adRefreshTimeIndex", value);
    }

    public static int getAdRefreshTimeIndex() {
        return getInt("adRefreshTimeIndex", 0);
    }

    public static void setCouponLotteryEnabled(boolean value) {
        put("couponLotteryEnabled", value);
    }

    public static boolean getCouponLotteryEnabled() {
        return getBoolean("couponLotteryEnabled", false);
    }

    public static void setLotteryProbability(int value) {
        // Stored as given, as decimal text.
        put("lotteryProbability", value);
    }

    public static int getLotteryProbability() {
        return getInt("lotteryProbability", 0);
    }

    public static void setAdvertisingBillingEnabled(boolean value) {
        // getAdAtBilling reads this key.
        put("advertisingBillingEnabled", value);
    }

    public static boolean getAdvertisingBillingEnabled() {
        return getBoolean("advertisingBillingEnabled", false);
    }

    public static void setFixedLeftShoppingAreaEnabled(boolean value) {
        put("fixedLeftShoppingAreaEnabled", value);
    }

    public static boolean getFixedLeftShoppingAreaEnabled() {
        // Defaults to true. getLeftShoppingArea delegates here.
        return getBoolean("fixedLeftShoppingAreaEnabled", true);
    }

    public static void setPrinterType(int value) {
        // The key contains "printer", so clearPrinterSettings removes it, along with
        // "printerBaudrate" below.
        put("printerType", value);
    }

    public static int getPrinterType() {
        return getInt("printerType", 0);
    }

    public static void setPrinterBaudrate(int value) {
        put("printerBaudrate", value);
    }

    public static int getPrinterBaudrate() {
        return getInt("printerBaudrate", 0);
    }

    public static void setDspBaudrate(int value) {
        put("dspBaudrate", value);
    }

    public static int getDspBaudrate() {
        return getInt("dspBaudrate", 0);
    }

    public static void setSerialPrinterPort(String value) {
        // The "serial" prefix makes clearSerialSettings remove this key and the two port keys
        // below.
        put("serialPrinterPort", value);
    }

    public static String getSerialPrinterPort() {
        return getString("serialPrinterPort", "");
    }

    public static void setSerialLedPort(String value) {
        put("serialLedPort", value);
    }

    public static String getSerialLedPort() {
        return getString("serialLedPort", "");
    }

    public static void setSerialScalePort(String value) {
        put("serialScalePort", value);
    }

    public static String getSerialScalePort() {
        return getString("serialScalePort", "");
    }

    public static void setScaleBarcodeType(int value) {
        put("scaleBarcodeType", value);
    }

    public static int getScaleBarcodeType() {
        return getInt("scaleBarcodeType", 0);
    }

    public static void setScaleUnitExchange(boolean value) {
        put("scaleUnitExchange", value);
    }

    public static boolean isCardReadById() {
        // Same key as isCardReadWithoutSector.
        return getBoolean("cardReadWithoutSector", false);
    }

    public static void setUseBluetoothPrinter(boolean value) {
        put("useBluetoothPrinter", value);
    }

    public static boolean needsAutoReceiveWarning() {
        return getBoolean("autoReceiveWarning", false);
    }

    public static void setAutoReceiveSubOption1(boolean value) {
        // Each of these five setters writes its own numbered key, from "autoReceiveSubOption1" to
        // "autoReceiveSubOption5".
        put("autoReceiveSubOption1", value);
    }

    public static void setAutoReceiveSubOption2(boolean value) {
        put("autoReceiveSubOption2", value);
    }

    public static void setAutoReceiveSubOption3(boolean value) {
        put("autoReceiveSubOption3", value);
    }

    public static void setAutoReceiveSubOption4(boolean value) {
        put("autoReceiveSubOption4", value);
    }

    public static void setAutoReceiveSubOption5(boolean value) {
        put("autoReceiveSubOption5", value);
    }

    public static boolean isAutoHang() {
        return getBoolean("autoHang", false);
    }

    public static void setAutoHang(boolean value) {
        put("autoHang", value);
    }

    public static boolean isAutoHangAdd() {
        return getBoolean("autoHangAdd", false);
    }

    public static void setAutoHangAdd(boolean value) {
        put("autoHangAdd", value);
    }

    public static boolean getTakeOutAuto() {
        // Same key as isWebOrderEnabled, isSocketOrderEnabled and useWebOrderExecutor.
        return getBoolean("takeOutAuto", false);
    }

    public static void setTakeOutAuto(boolean value) {
        put("takeOutAuto", value);
    }

    public static boolean getAutoKds() {
        // isAutoAcceptOrder reads this key too.
        return getBoolean("autoKds", false);
    }

    public static void setAutoKds(boolean value) {
        put("autoKds", value);
    }

    public static boolean getAutoDelivery() {
        return getBoolean("autoDelivery", false);
    }

    public static void setAutoDelivery(boolean value) {
        put("autoDelivery", value);
    }

    public static boolean getAutoCheckout() {
        return getBoolean("autoCheckout", false);
    }

    public static void setAutoCheckout(boolean value) {
        put("autoCheckout", value);
    }

    public static boolean getTakeOutPolling() {
        // isTakeOutPollingEnabled reads this key too.
        return getBoolean("takeOutPolling", false);
    }

    public static void setTakeOutPolling(boolean value) {
        put("takeOutPolling", value);
    }

    public static boolean getKoubeiHexiao() {
        return getBoolean("koubeiHexiao", false);
    }

    public static void setKoubeiHexiao(boolean value) {
        put("koubeiHexiao", value);
    }

    public static boolean getOrderPrompt() {
        return getBoolean("orderPrompt", false);
    }

    public static void setOrderPrompt(boolean value) {
        put("orderPrompt", value);
    }

    public static boolean getPrintReceipt() {
        // isPrintOnComplete reads this key. It starts with "print", so clearPrinterSettings
        // removes it.
        return getBoolean("printReceipt", false);
    }

    public static void setPrintReceipt(boolean value) {
        put("printReceipt", value);
    }

    public static void setOrderVerify(boolean value) {
        put("orderVerify", value);
    }

    public static boolean useWebOrderExecutor() {
        // Same key as getTakeOutAuto.
        return getBoolean("takeOutAuto", false);
    }

    public static void saveLoginFlag(boolean value) {
        put("loginFlag", value);
    }

    public static String getCardSeparator() {
        // Same key as getCardEndSymbol and setCardEndSymbol.
        return getString("cardEndSymbol", "");
    }

    public static boolean isPrintReceiptEnabled() {
        // Reads "receiptPrintEnabled", which setReceiptPrintEnabled writes.
        return getBoolean("receiptPrintEnabled", false);
    }

    public static boolean isAutoConfirmOrder() {
        // Same key as isAutoReceive.
        return getBoolean("autoReceive", false);
    }

    public static boolean isAutoAcceptOrder() {
        // Same key as getAutoKds.
        return getBoolean("autoKds", false);
    }

    public static boolean isPrintOnComplete() {
        return getBoolean("printReceipt", false);
    }

    public static String getPortPath() {
        return getString("serialLedPort", "");
    }

    public static boolean getAdAtSale() {
        return getBoolean("playAd", false);
    }

    public static boolean getUseVideo() {
        return getBoolean("useVideoAd", false);
    }

    public static boolean getUsePicture() {
        return getBoolean("usePictureAd", false);
    }

    public static boolean getUseAudio() {
        return getBoolean("useVoiceAd", false);
    }

    public static boolean getAdAtBilling() {
        return getBoolean("advertisingBillingEnabled", false);
    }

    public static boolean getLeftShoppingArea() {
        // Delegates to getFixedLeftShoppingAreaEnabled, so it defaults to true.
        return getFixedLeftShoppingAreaEnabled();
    }

    public static boolean getAiPresentationEnabled() {
        return getBoolean("presentationEnabled", false);
    }

    public static int getAdIntervalType() {
        return getInt("adRefreshTimeIndex", 0);
    }

    public static int getCardReadDevice() {
        // The key contains "Device", so clearDeviceSettings resets it to 0.
        return getInt("cardReadDevice", 0);
    }

    public static void setCardReadDevice(int value) {
        put("cardReadDevice", value);
    }

    public static int getCardBlock() {
        return getInt("cardBlock", 0);
    }

    public static void setCardBlock(int value) {
        put("cardBlock", value);
    }

    public static String getCardPassword() {
        return getString("cardPassword", "");
    }

    public static String getCardEndSymbol() {
        return getString("cardEndSymbol", "");
    }

    public static void setCardPassword(String value) {
        put("cardPassword", value);
    }

    public static void setCardEndSymbol(String value) {
        put("cardEndSymbol", value);
    }

    public static boolean isSupplierEnabled() {
        // Same key as isFlowInSelectSupplier.
        return getBoolean("flowInSelectSupplier", false);
    }

    public static boolean isGiftQtyEnabled() {
        // Same key as isFlowInSetGiftQty.
        return getBoolean("flowInSetGiftQty", false);
    }

    public static boolean isPrintStockFlow() {
        // Same key as getPrintChecked.
        return getBoolean("printChecked", false);
    }

    public static boolean isKitchenPrintOn() {
        // "kitchenPrintOn" is a different key from "kitchenPrintEnabled", which
        // setKitchenPrintEnabled writes.
        return getBoolean("kitchenPrintOn", false);
    }
}
