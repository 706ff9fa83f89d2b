/*
 * A short-lived activity that reads an NFC tag's UID and passes it to the rest of the app through
 * the event bus. onCreate checks the adapter and prepares foreground dispatch for MifareClassic
 * and NfcA tags only. onResume and onNewIntent each read a tag from their intent when it carries
 * an NFC action, then finish. The hex UID is kept in data and posted as an InputEvent of type 1
 * only from onDestroy, so it reaches subscribers once per activity instance.
 */
package hardware.my_card_reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.HexUtils;

public class NFCCheckActivity extends Activity {

    private NfcAdapter nfcAdapter;
    private String data;

    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.printLong("NFCCheckActivity");
        super.onCreate(savedInstanceState);
        //获取Nfc设备硬件
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A missing adapter and a disabled adapter each end the activity before any dispatch
        // fields are built.
        if (nfcAdapter == null) {
            PosApplication.getInstance().showResToastShort(R.string.device_not_support_nfc);
            finish();
            return;
        }
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            PosApplication.getInstance().showResToastShort(R.string.device_start_nfc_warning);
            finish();
            return;
        }

        //这个PendingIntent确保所有的NFC Intent都会被当前的Activity捕获，而不会被其他的Activity处理。
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // 监听 ACTION_TECH_DISCOVERED
        IntentFilter techDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        techDetectedIntentFilter.addCategory("*/*");
        intentFilters = new IntentFilter[]{techDetectedIntentFilter,};
        // 只接收 MifareClassic 和 NfcA 类型的标签
        techLists = new String[][]{{MifareClassic.class.getName()}, {NfcA.class.getName()}};
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil2.logError("chl", "NFC onResume!!! >>> " + getIntent().getAction());
        // While this activity is in front, matching tags are routed to it; it still finishes at
        // the end of this call whether or not the launching intent held a tag.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        // 判断是否是NFC数据传入
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
            readTagData(getIntent());
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        // Posting here rather than in readTagData sends the UID once, even if both onResume and
        // onNewIntent read a tag; the later read overwrites data.
        if (!TextUtils.isEmpty(data)) {
            InputEvent inputEvent = new InputEvent();
            inputEvent.setType(1);
            inputEvent.setData(data);
            BusProvider.getInstance().post(inputEvent);
        }
        super.onDestroy();
    }


    @Override
    public void onNewIntent(Intent intent) {
        LogUtil2.logError("chl", "NFC onNewIntent!!!");
        super.onNewIntent(intent);
        //判断是否是NFC数据传入
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            readTagData(intent);
        }
        finish();
    }

    //读取标签ID
    private void readTagData(Intent intent) {
        // Both callers pass only intents with a tag or tech discovered action, so the intent is
        // expected to carry EXTRA_TAG; its ID bytes become a hex string.
        Tag mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        data = HexUtils.toHex(mytag.getId());
    }

}
