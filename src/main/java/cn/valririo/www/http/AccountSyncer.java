package cn.valririo.www.http;

import cn.garravan.valririo.sync.SyncDefinition;
import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.garravan.valririo.sync.SyncService;
import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.entity.*;
import cn.garravan.valririo.sync.mapping.Mapping;
import cn.garravan.valririo.sync.query.ActionStep;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;

import com.android.volley.toolbox.RequestFuture;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 从服务器下载账号数据到本地表：账号登录后的首次全部下载（syncAccount），
 * 以及选定实体的重新下载（sync / syncEntities）。
 * 通过 pos/v1/sync/sync 按实体查询（SyncDefinition），结果用 SyncService.persistSelectResult 写入实体对应的表。
 * 在后台线程调用（等待应答时阻塞）。
 */
public class AccountSyncer {
    private static final String SYNC_VERSION = "android_pos_58";
    /**
     * 商品表没有实体类，按实体名下载，随商品类一起下载
     */
    private static final String PRODUCT_ENTITY = "SyncProduct";
    private static final long TIMEOUT_SECONDS = 60L;

    public static List<Class<? extends Entity>> getProductClasses() {
        return Arrays.<Class<? extends Entity>>asList(SyncCategory.class, SyncProductUnit.class, SyncProductUnitExchange.class,
                SyncCategoryOption.class, SyncProductOption.class, SyncProductAttributePackage.class, SyncProductAttribute.class,
                SyncProductAttributeMapping.class, SyncProductBrand.class, SyncProductTag.class, SyncProductTagMapping.class,
                SyncSupplier.class, SyncCate.class);
    }

    public static List<Class<? extends Entity>> getPromotionClasses() {
        return Arrays.<Class<? extends Entity>>asList(SyncPromotionRule.class, SyncPromotionProductDiscount.class,
                SyncPromotionGift.class, SyncPromotionCombo.class, SyncPromotionComboGroup.class,
                SyncPromotionGradientDiscount.class, SyncPromotionGradientDiscountItem.class,
                SyncPromotionSecondProductHalfPrice.class, SyncPromotionSecondProductHalfPriceGroup.class,
                SyncPromotionProductRedemption.class, SyncPromotionProductRedemptionGroup.class, SyncPromotionCashBack.class,
                SyncPromotionCoupon.class, SyncPromotionRuleCustomerCategory.class, SyncPromotionProductSelectionRule.class,
                SyncPromotionProductSelectionRuleItem.class, SyncPromotionOptionPackage.class, SyncCustomerPointRule.class,
                SyncPassProduct.class);
    }

    public static List<Class<? extends Entity>> getUserClasses() {
        return Arrays.<Class<? extends Entity>>asList(SyncCashier.class, SyncUserFixedPayMethod.class, SyncCustomPayMethod.class,
                SyncPayMethodSwitch.class, SyncUserOption.class, SyncUserPrinter.class, SyncUserLabelPrinter.class,
                SyncRestaurantArea.class, SyncCustomerTag.class, SyncDiscardReason.class, SyncIncomeExpensesType.class,
                SyncUserTicketTag.class, SyncUserTicketTagGroup.class, SyncLabelPrintingTemplate.class, SyncPrepaidCardRule.class);
    }

    /**
     * 账号登录后的首次全部下载（表已重建）。按商品、促销、用户三组下载，进度从20到100发到总线；失败发-1。
     */
    public static boolean syncAccount(ValririoAccount account, boolean clearTables, ApiCallback callback) {
        List<List<Class<? extends Entity>>> groups = new ArrayList<>(3);
        groups.add(getProductClasses());
        groups.add(getPromotionClasses());
        groups.add(getUserClasses());

        int progress = 20;
        int step = 80 / groups.size();
        for (int i = 0; i < groups.size(); i++) {
            if (!download(account, groups.get(i), clearTables, callback)) {
                postProgress(-1);
                return false;
            }
            progress = (i == groups.size() - 1) ? 100 : progress + step;
            postProgress(progress);
        }
        return true;
    }

    /**
     * 重新下载选定的实体（如数据库升级后新加的实体），完成发100，失败发-1。
     */
    public static boolean sync(ValririoAccount account, List<Class<? extends Entity>> entities, boolean clearTables, ApiCallback callback) {
        return syncEntities(account, new ArrayList<>(entities), clearTables, callback);
    }

    /**
     * 设置-账户手动选定的实体重新下载（EncryptedDbHelper.uploadEntities），完成发100，失败发-1，
     * 账户页据此删除或恢复备份表。
     */
    public static boolean syncEntities(ValririoAccount account, List<Class<? extends Entity>> entities, boolean clearTables, ApiCallback callback) {
        boolean success = download(account, entities, clearTables, callback);
        postProgress(success ? 100 : -1);
        return success;
    }

    /**
     * 下载实体的全部数据写入本地表，clearTables为true时先清空这些表。全部写入成功返回true。
     */
    private static boolean download(ValririoAccount account, List<Class<? extends Entity>> entities, boolean clearTables, ApiCallback callback) {
        List<String> entityNames = new ArrayList<>(entities.size() + 1);
        for (Class<? extends Entity> entity : entities) {
            entityNames.add(entity.getSimpleName());
        }
        if (entities.containsAll(getProductClasses())) {
            entityNames.add(0, PRODUCT_ENTITY);
        }
        if (entityNames.isEmpty()) {
            return true;
        }

        List<QueryStep> queries = new ArrayList<>(entityNames.size());
        for (String entityName : entityNames) {
            queries.add(new ActionStep(null, ActionStep.SELECT, entityName).field(Field.field(Field.ALL)));
        }
        SyncDefinition syncDefinition = SyncService.buildSyncDefinition(SYNC_VERSION, queries);

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/sync");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("account", account.getAccount());
        params.put("syncDefinition", syncDefinition);

        RequestFuture<ApiRespondData<SyncData>> future = RequestFuture.newFuture();
        SyncApiRequest<SyncData> request = new SyncApiRequest<>(url, params, SyncData.class, future,
                account.getValririoTocken().getAccessToken());
        request.setTag("AccountSyncer");
        PosApplication.getRequestQueue().add(request);

        ApiRespondData<SyncData> respondData;
        try {
            respondData = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }

        if (!respondData.isSuccess() || respondData.getResult() == null) {
            LogUtil2.printLong("AccountSyncer failed: " + respondData.getAllErrorMessage());
            if (callback != null) {
                callback.error(respondData);
            }
            return false;
        }

        List<SyncDefinitionItemExecuteResult> executeResults = respondData.getResult().getSyncDefinitionItemExecuteResults();
        SQLiteDatabase database = EncryptedDbHelper.getDatabase();
        database.beginTransaction();
        try {
            if (clearTables) {
                for (String entityName : entityNames) {
                    for (Mapping mapping : SyncConfigurationContainer.getInstance().get(entityName)) {
                        database.delete(mapping.getTableName(), null, null);
                    }
                }
            }
            if (executeResults != null) {
                for (SyncDefinitionItemExecuteResult executeResult : executeResults) {
                    SelectResult selectResult = executeResult.getResult();
                    if (selectResult == null) {
                        continue;
                    }
                    // itemId从1开始，与查询的顺序相同
                    String entityName = entityNames.get(executeResult.getItemId() - 1);
                    SyncService.persistSelectResult(entityName, selectResult);
                    LogUtil2.printLong("AccountSyncer " + entityName + " rows = " + selectResult.getRowResults().size());
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        } finally {
            database.endTransaction();
        }

        if (callback != null) {
            callback.success(respondData);
        }
        return true;
    }

    private static void postProgress(int progress) {
        ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.setProgress(progress);
        BusProvider.getInstance().post(progressEvent);
    }
}
