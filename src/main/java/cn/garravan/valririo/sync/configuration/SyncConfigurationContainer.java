/*
 * Single process-wide holder of the sync setup: one MappingCollection, the consumer list, the SQL
 * dialect and a LocalSQLExecutor, all created with the instance; MappingCollection reads table
 * columns back through this same instance's dialect and executor.
 */
package cn.garravan.valririo.sync.configuration;

import cn.garravan.valririo.sync.mapping.Mapping;
import cn.garravan.valririo.sync.sqlbuilder.Dialect;
import cn.garravan.valririo.sync.subscription.Consumer;
import cn.garravan.valririo.sync.subscription.DatabaseConsumer;
import cn.garravan.valririo.sync.subscription.SQLExecutor;
import cn.valririo.www.sync.LocalSQLExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步框架的配置：实体映射、消费者、SQL 方言和执行器。缺省配置把同步定义写进本地数据库
 * （EncryptedDbHelper 打开的库）。
 */
public class SyncConfigurationContainer {

    /**
     * Created lazily on the first getInstance call.
     */
    private static SyncConfigurationContainer instance;

    private final MappingCollection mappingCollection = new MappingCollection();
    private final List<Consumer> consumers = new ArrayList<>();
    private final Dialect dialect = new Dialect();
    private final SQLExecutor sqlExecutor = new LocalSQLExecutor();

    private SyncConfigurationContainer() {
        // DatabaseConsumer is the only consumer at start; getConsumers returns this live list, so
        // further consumers are added to it.
        consumers.add(new DatabaseConsumer());
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized SyncConfigurationContainer getInstance() {
        if (instance == null) {
            instance = new SyncConfigurationContainer();
        }
        return instance;
    }

    public MappingCollection getMappingCollection() {
        return mappingCollection;
    }

    /**
     * 实体（或定义版本）名对应的映射。
     */
    public List<Mapping> get(String name) {
        // Delegates to MappingCollection.get, which for an unregistered name infers the table and
        // queries its columns.
        return mappingCollection.get(name);
    }

    public List<Consumer> getConsumers() {
        return consumers;
    }

    public Dialect getDialect() {
        return dialect;
    }

    public SQLExecutor getSqlExecutor() {
        return sqlExecutor;
    }
}
