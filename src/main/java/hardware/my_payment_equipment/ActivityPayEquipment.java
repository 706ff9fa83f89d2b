/*
 * Screen activity that inherits all behaviour from PaymentCancelActivity; its onCreate only passes
 * the saved state up.
 */
package hardware.my_payment_equipment;

import android.os.Bundle;

import cn.valririo.www.valririo_pos_android_new.base.PaymentCancelActivity;

/**
 * 收款设备
 *
 */

public class ActivityPayEquipment extends PaymentCancelActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
