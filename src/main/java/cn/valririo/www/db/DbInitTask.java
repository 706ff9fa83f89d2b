/*
 * Background task that deletes expired tickets first and expired AI image log entries second.
 */
package cn.valririo.www.db;

import android.os.AsyncTask;

import cn.valririo.www.database.AiImageLogDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.log.LogUtil2;

/**
 * 数据库打开并升级后在后台执行的清理：删除超过保留期的单据和过期的AI识别图片记录
 */
public class DbInitTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        // Both calls share one try, so if ticket cleanup throws, the exception is logged and the
        // image log cleanup is skipped.
        try {
            TicketDao.getInstance().deleteExpiredTickets();
            AiImageLogDao.getInstance().deleteExpired();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return null;
    }
}
