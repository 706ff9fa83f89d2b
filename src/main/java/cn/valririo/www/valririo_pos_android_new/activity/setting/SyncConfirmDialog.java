package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;

import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;

/**
 * 设置-账户"数据同步"的确认框：确认后把本机数据上传到服务器(onResult)，取消则不做任何事。
 */
public class SyncConfirmDialog extends WarningDialogFragment {

    public SyncConfirmDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "数据同步");
        bundle.putString("msg", "将把本机的数据上传到服务器，上传期间请勿操作。确定同步吗？");
        setArguments(bundle);
    }
}
