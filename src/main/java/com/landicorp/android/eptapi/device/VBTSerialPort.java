package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.DeviceKeys;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * VBTSerialPort<br>
 * 基座串口。<br><br>
 * 
 */
public class VBTSerialPort {
	/**
	 * 失败
	 */
	public static final int ERROR_FAIL = 2;
	/**
	 * 未知错误
	 */
	public static final int ERROR_UNKNOWN = 1;
	/**
	 * 无错误
	 */
	public static final int ERROR_NONE = 0;
	/**
	 * 句柄无效。
	 */
	public static final int ERROR_HANDLE = 140;
	/**
	 * 获取分配资源失败。
	 */
	public static final int ERROR_ABNORMAL = 141;
	/**
	 * 设备当前不支持相应接口
	 */
	public static final int ERROR_UNSUPPORT = 0xFE;
	/**
	 * 设备当前不可用。
	 */
	public static final int ERROR_DEVICE_DISABLE = 32;
	
	/**
	 * Base 已连接。
	 */
	public static final int BTBASE_CONNECTED = 0;
	/**
	 * Base 已配对，但未连接。
	 */
	public static final int BTBASE_DISCONNECT = 0x102;
	/**
	 * Base 未配对。
	 */
	public static final int BTBASE_UNPAIRED = 0x101;
	/**
	 * Base 不可用。
	 */
	public static final int BTBASE_DISENABLE = 0x100;
	
	/**
	 * Base 不可用。
	 */
	public static final int BTBASE_UNAVAILABLE = 0x99;
	/**
	 * Base 连接失败。
	 */
	public static final int BTBASE_CONNECT_FAIL = 0x103;
	/**
	 * Base 波特率设置失败。
	 */
	public static final int BTBASE_SET_FAIL = 0x104;
	/**
	 * Base 传入参数错误。
	 */
	public static final int BTBASE_ERROR_PARAM = 0x105;
	/**
	 * Base 通信被占用。
	 */
	public static final int BTBASE_COMM_OCCUPIED = 0x107;
	
	
	/// 波特率-1200bps
	public static final int BPS_1200 = 1;
	/// 波特率-2400bps
	public static final int BPS_2400 = 2;
	/// 波特率-4800bps
	public static final int BPS_4800 = 3;
	/// 波特率-9600bps
	public static final int BPS_9600 = 4;
	/// 波特率-14400bps
	public static final int BPS_14400 = 5;
	/// 波特率-28800bps
	public static final int BPS_28800 = 6;
	/// 波特率-19200bps
	public static final int BPS_19200 = 7;
	/// 波特率-57600bps
	public static final int BPS_57600 = 8;
	/// 波特率-115200bps
	public static final int BPS_115200 = 9;
	/// 波特率-38400bps
	public static final int BPS_38400 = 10;

	/// 校验-偶
	public static final int PAR_EVEN = 'E';
	/// 校验-无
	public static final int PAR_NONE = 'N';
	/// 校验-奇
	public static final int PAR_ODD = 'O';
	
	/// 数据位-7
	public static final int DBS_7 = 7;
	/// 数据位-8
	public static final int DBS_8 = 8;

	static final Logger logger = Logger.getLogger(VBTSerialPort.class);

	/**
	 * Caches one instance per package name and device name pair, keyed by DeviceKeys.createKey.
	 * Every read and write of the map synchronizes on the map itself.
	 */
	private static final Map<String /* key */, VBTSerialPort> sInstances = new HashMap<String, VBTSerialPort>();

	private MasterController mMCtl = MasterController.getInstance();
	private String packageName;
	private String deviceName;

	private VBTSerialPort(String packageName, String deviceName) {
		this.packageName = packageName;
		this.deviceName = deviceName;
	}

	/**
	 * Uses the default app name and the device name "BASECOM0".
	 */
	public static VBTSerialPort getInstance() {
		String packageName = MasterController.getInstance().getDefaultAppName();
		return getInstance(packageName, "BASECOM0");
	}

	public static VBTSerialPort getInstance(String deviceName) {
		String packageName = MasterController.getInstance().getDefaultAppName();

		return getInstance(packageName, deviceName);
	}

	/**
	 * Both names must be non-empty. The lookup and the insert run under one lock, so concurrent
	 * callers with the same pair always get the same object.
	 */
	public static VBTSerialPort getInstance(String packageName, String deviceName) {
		Precondition.checkNotEmpty(packageName);
		Precondition.checkNotEmpty(deviceName);

		synchronized (sInstances) {
			String key = DeviceKeys.createKey(packageName, deviceName);
			if (sInstances.containsKey(key)) {
				return sInstances.get(key);
			}
			VBTSerialPort inst = new VBTSerialPort(packageName, deviceName);
			sInstances.put(key, inst);
			return inst;
		}
	}

	@SuppressWarnings("unused")
	private static void removeInstance(String packageName) {
		synchronized (sInstances) {
			Iterator<String> keys = sInstances.keySet().iterator();
			while (keys.hasNext()) {
				if (DeviceKeys.matchPackageName(keys.next(), packageName)) {
					// Removing through the iterator keeps the loop from throwing
					// ConcurrentModificationException.
					keys.remove();
				}
			}
		}
	}

	/**
	 * 打开串口。
	 * 
	 * @param bps
	 *            {@link #BPS_1200} {@link #BPS_2400} {@link #BPS_4800}
	 *            {@link #BPS_9600} {@link #BPS_14400} {@link #BPS_28800}
	 *            {@link #BPS_19200} {@link #BPS_57600} {@link #BPS_115200}
	 *            {@link #BPS_38400}
	 * @param par
	 *            PAR_NONE、PAR_ODD、PAR_EVEN。
	 * @param dps
	 *            DBS_7或DBS_8。
	 * @return {@link #ERROR_NONE} 成功<br>
	 *         {@link #ERROR_UNKNOWN}<br>
	 *         {@link #ERROR_UNSUPPORT}<br>
	 *         {@link #ERROR_DEVICE_DISABLE} 设备当前不可用<br>
	 *         {@link #ERROR_HANDLE} 句柄无效<br>
	 *         {@link #ERROR_ABNORMAL} 获取分配资源失败<br>
	 *         {@link #BTBASE_ERROR_PARAM} Base传入参数错误<br>
	 *         {@link #BTBASE_DISENABLE} Base不可用。<br>
	 *         {@link #BTBASE_COMM_OCCUPIED} Base通信被占用<br>
	 *         {@link #BTBASE_UNAVAILABLE} Base不可用<br>
	 *         {@link #BTBASE_CONNECT_FAIL} Base连接失败<br>
	 *         {@link #BTBASE_SET_FAIL} Base波特率设置失败<br>
	 */
	public int open(final int bps, final int par, final int dps) {
		// The request carries the device name, written by invoke, then bps, par and dps in that
		// order. bps is a table code, not a rate: BPS_9600 is 4 and BPS_38400 is 10.
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel wdata) {
				wdata.writeInt(bps);
				wdata.writeInt(par);
				wdata.writeInt(dps);
			}
		}.invoke(4865);
	}

	/**
	 * 关闭串口。
	 * 
	 * @return 0 成功 非0 错误码
	 */
	public int close() {
		// The request carries only the device name, and the result is the status code.
		return new RemoteInvoker() {
		}.invoke(4866);
	}

	/**
	 * 写串口数据。
	 * 
	 * @param sendData
	 *            数据缓存
	 * @param timeout
	 *            发送超时时间
	 * @return 返回实际写入的长度 ，如果发生错误，则返回错误码
	 */
	public int write(final byte[] sendData,final int timeout) {
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel wdata) {
				// Sends the data before the timeout. The result is the written length or an error
				// code in the same int.
				wdata.writeByteArray(sendData);
				wdata.writeInt(timeout);
			}
		}.invoke(4867);
	}

	/**
	 * 从串口读数据。
	 * 
	 * @param expectedLen
	 *            期望读取的数据长度
	 * @param buffer
	 *            数据缓存
	 * @param timeout
	 *            读取超时时间
	 * @return 返回实际读入的长度 ，如果发生错误，则返回错误码
	 */
	public int read(final int expectedLen,final BytesBuffer buffer, final int timeout) {
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel wdata) {
				// Only the length and the timeout are sent. The bytes come back in the reply after
				// the status code.
				wdata.writeInt(expectedLen);
				wdata.writeInt(timeout);
			}

			@Override
			protected void onResponse(Parcel rdata) {
				// If buffer is null or the reply has nothing after the status, buffer keeps its
				// earlier contents. This also happens when the status is an error.
				if (buffer != null && rdata.dataAvail() > 0) {
					buffer.setData(rdata.createByteArray());
				}
			}
		}.invoke(4868);
	}

	/**
	 * 判断缓冲区是否为空。
	 * 
	 * @return true 为空 false 非空
	 */
	public boolean isBufferEmpty() {
		final IntegerBuffer baseStatus = new IntegerBuffer();
		int ret = new RemoteInvoker() {
			@Override
			protected void onResponse(Parcel rdata) {
				baseStatus.setData(rdata.readInt());
			}
		}.invoke(4869); 

		// Any nonzero return code makes this report empty, the same as a nonzero status.
		return ret != 0 || baseStatus.getData() != 0;
	}

	/**
	 * 清空串口缓冲区。
	 * 
	 * @return 错误码
	 */
	public int clearBuffer() {
		return new RemoteInvoker() {
		}.invoke(4870);
	}
	
	/**
	 * 获取底座连接状态。
	 * 
	 * @return - {@link #ERROR_UNKNOWN}, - {@link #BTBASE_UNAVAILABLE} <br>
	 *         {@link #BTBASE_CONNECTED}, {@link #BTBASE_DISCONNECT},
	 *         {@link #BTBASE_UNPAIRED}, {@link #BTBASE_DISENABLE} <br>
	 */
	public int getBaseState()
	{
		final IntegerBuffer status = new IntegerBuffer();
		int ret = new RemoteInvoker() {
			@Override
			protected void onResponse(Parcel rdata) {
				status.setData(rdata.readInt());
			}
		}.invoke(4871);

		// Error codes and base states share the return value. BTBASE_CONNECTED and ERROR_NONE are
		// both 0.
		return  ret == 0 ? status.getData() : ret;

	}
	
	
	/**
	 * RemoteInvoker<br>
	 * 内部实现类，请忽略。<br>
	 * 
	 */
	private abstract class RemoteInvoker {

		/**
		 * Each request starts with the device name as GBK bytes, then the data from onRequest.
		 * Each reply starts with an int status, and the rest goes to onResponse. An empty reply or
		 * a RequestException returns ERROR_FAIL, and onResponse is not called.
		 */
		public final int invoke(int cmd) {
			Parcel wdata = Parcel.obtain();
			Parcel rdata = Parcel.obtain();

			int ret;
			try {
				wdata.writeByteArray(StringUtil.getGBK(deviceName));
				onRequest(wdata);
				mMCtl.request(packageName, cmd, wdata, rdata);
				// An empty reply is checked before reading the status, so readInt never runs on a
				// reply with no data.
				if ((rdata.dataAvail()) == 0) {
					logger.error("# RemoteInvoker | reply data error!");
					return ERROR_FAIL;
				}
				ret = rdata.readInt();

				// Runs only after the status int has been read, so onResponse starts reading past
				// it. It runs whether the status is zero or not.
				onResponse(rdata);
			} catch (RequestException e) {
				e.printStackTrace();
				return ERROR_FAIL;
			} finally {
				// Both parcels go back to the pool on every path, including the early returns.
				wdata.recycle();
				rdata.recycle();
			}

			return ret;
		}

		protected void onRequest(Parcel wdata) {
		}

		protected void onResponse(Parcel rdata) {
		}
	}
}
