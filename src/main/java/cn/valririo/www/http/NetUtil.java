/*
 * Compresses and decompresses byte payloads with GZIP, and performs a blocking access-token
 * refresh. gzip and unGZipSyncMsg are independent helpers; unGZipSyncMsg inflates the bytes and
 * decodes them as JSON into an SdkSyncMsg. refreshAccessToken reads the account and refresh token
 * from GlobalState, adds a SyncApiRequest to the application request queue and waits on its
 * RequestFuture. Because that method is synchronized on the class, concurrent callers refresh one
 * after another.
 */
package cn.valririo.www.http;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkSyncMsg;

import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 获取网络数据
 */
public class NetUtil {

    /**
     * The bytes are read only after close, because closing the GZIPOutputStream finishes the
     * deflate data and writes the GZIP trailer; a failure while writing propagates, but a failure
     * while closing is ignored.
     */
    public static byte[] gzip(byte[] dataBytes) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(dataBytes);
        } finally {
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (IOException e) {

                }
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Gson reads the JSON straight from a reader over the inflated stream, using the platform
     * default charset; input without a GZIP header makes the GZIPInputStream constructor throw an
     * IOException.
     */
    public static SdkSyncMsg unGZipSyncMsg(byte[] dataBytes) throws IOException {
        LogUtil2.logError("NetUtil", "unGZipSyncMsg");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(dataBytes);
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        LogUtil2.logError("NetUtil", "gzipInputStream.available = " + gzipInputStream.available());
        InputStreamReader reader = new InputStreamReader(gzipInputStream);
        LogUtil2.logError("NetUtil", "reader = " + reader);
        SdkSyncMsg sdkSyncMsg = JsonUtil.getInstance().fromJson(reader, SdkSyncMsg.class);
        LogUtil2.logError("NetUtil", "sdkSyncMsg = " + sdkSyncMsg);
        reader.close();
        gzipInputStream.close();
        inputStream.close();
        return sdkSyncMsg;
    }

    /**
     * Returns null on an interrupt, on an ExecutionException, or when the reply carries a
     * VolleyError.
     */
    public synchronized static ApiRespondData<ValririoTocken> refreshAccessToken() {

        // The random number only tags the two log lines, so the start and the wait of one call can
        // be matched.
        int xx = new Random().nextInt(10);
        LogUtil2.logError("chl", "getRefreshTokenRequest1111==" + xx);

        try {
            // Waits 200 ms before each refresh; since the method is synchronized, other callers
            // wait for the lock during this delay as well.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String url = ApiUrlConfig.buildApiUrl("auth/user/refreshAccessToken");
        Map<String, Object> param = new HashMap<>(3);
        // GlobalState.valririoAccount and its token must be non-null here; the refresh token goes
        // to SyncApiRequest rather than into the parameters.
        param.put("account", GlobalState.valririoAccount.getAccount());
        Class<?> responseResultClass = ValririoTocken.class;
        RequestFuture<ApiRespondData<ValririoTocken>> future = RequestFuture.newFuture();
        SyncApiRequest<ValririoTocken> request = new SyncApiRequest<>(url, param, responseResultClass, future,
                GlobalState.valririoAccount.getValririoTocken().getRefreshToken());


        PosApplication.getRequestQueue().add(request);
        try {
            LogUtil2.logError("chl", "getRefreshTokenRequest2222==" + xx);

            // get() has no timeout, so the caller waits as long as the request and its retries
            // take.
            ApiRespondData<ValririoTocken> respond = future.get(); // this will block
            // A network error arrives as a response carrying the VolleyError: the request failed.
            if (respond != null && respond.getVolleyError() != null) {
                return null;
            }
            return respond;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

}
