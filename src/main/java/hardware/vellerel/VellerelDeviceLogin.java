/*
 * Hooks into the payment terminal lifecycle: a reset runs the base reset and then initialises face
 * payment again with the application context, and a start logs into the eptapi DeviceService.
 */
package hardware.vellerel;

import android.content.Context;

import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.terminal.PaymentTerminal;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.app.ValririoApp;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class VellerelDeviceLogin extends PaymentTerminal {

    @Override
    public void onReset() {
        super.onReset();
        FaceAlipayPay.initZoloz(PosApplication.getInstance());
    }

    @Override
    public void onStart() {
        Context context = ValririoApp.getInstance();
        loginDevice(context);
    }

    /**
     * 登录设备
     */
    private void loginDevice(Context context) {
        // Every login failure, including an occupied service or a repeated login, is printed and
        // swallowed, so onStart returns normally and the log line appears only after a successful
        // login.
        try {
            DeviceService.login(context);
            LogUtil2.logError("chl","DeviceService.login(context);");
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess e) {
            e.printStackTrace();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }
}
