package cn.valririo.www.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Messages pushed by the server, handed to SyncManager the way SocketSyncClient hands them on.
 * The app (ValririoApp) opens the local database at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @Before
    public void openDatabase() {
        EncryptedDbHelper.open(RuntimeEnvironment.getApplication());
        SyncRecordDao.getInstance().createTable();
        ProductUnitDao.getInstance().createTable();
        CategoryDao.getInstance().createTable();
        ProductDao.getInstance().createTables();
        ProductImageDao.getInstance().createTable();
    }

    @After
    public void destroySyncManager() {
        SyncManager.getInstance().destroy();
    }

    private static SdkSync push(int typeNumber, int id, String json) {
        return new SdkSync(id, id, 0, null, null, typeNumber, json, null, null, 0, 0);
    }

    @Test
    public void pushedDefinitionIsConsumedIntoItsTableAndTheCacheRefreshes() {
        // An insert of a unit, then an update of the same row by its 19-digit uid; the name holds
        // a quote, which must reach the table as a value, not as SQL.
        String definition = "{\"version\":\"android_pos_58\",\"syncDefinitionItems\":["
                + "{\"id\":1,\"actionName\":\"insert\",\"entityName\":\"SyncProductUnit\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"uid\"},\"parameter\":1234567890123456789,\"parameterType\":\"java.lang.Long\"},"
                + "{\"field\":{\"name\":\"userId\"},\"parameter\":7},"
                + "{\"field\":{\"name\":\"name\"},\"parameter\":\"箱\"},"
                + "{\"field\":{\"name\":\"enable\"},\"parameter\":1}]},"
                + "{\"id\":2,\"actionName\":\"update\",\"entityName\":\"SyncProductUnit\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"name\"},\"parameter\":\"大'箱\"}],"
                + "\"condition\":{\"conditionExpressions\":[{\"field\":{\"name\":\"uid\"},\"operator\":\"=\","
                + "\"serializedParameter\":\"1234567890123456789\",\"parameterType\":\"java.lang.Long\"}]}}]}";

        SyncManager.getInstance().handleSync(push(140, 5, definition), false);

        List<SyncProductUnit> units = ProductUnitDao.getInstance()
                .queryProductUnits("uid=?", new String[]{"1234567890123456789"});
        assertEquals(1, units.size());
        assertEquals("大'箱", units.get(0).getName());
        boolean cached = false;
        for (SyncProductUnit unit : GlobalState.productUnits) {
            cached |= unit.getUid() == 1234567890123456789L && "大'箱".equals(unit.getName());
        }
        assertTrue(cached);
    }

    @Test
    public void pushedProductChangeLandsInTheProductTable() {
        SyncManager.getInstance().handleSync(push(10, 6,
                "[{\"uid\":880001,\"name\":\"可乐\",\"barcode\":\"6901234567890\",\"sellPrice\":3.5,\"enable\":1}]"), false);
        SyncManager.getInstance().handleSync(push(11, 7,
                "[{\"uid\":880001,\"name\":\"可乐 330ml\",\"barcode\":\"6901234567890\",\"sellPrice\":4,\"enable\":1}]"), false);

        List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=?", new String[]{"880001"});
        assertEquals(1, products.size());
        assertEquals("可乐 330ml", products.get(0).getName());
    }
}
