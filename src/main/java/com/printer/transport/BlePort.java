/*
 * A Port that talks to a printer over Bluetooth Low Energy GATT. The constructor stores the
 * address, asks the user to enable Bluetooth if needed, and marks the device as LE when it reports
 * LE or dual mode. connect pairs unbonded devices, opens GATT with a callback bound to this
 * instance, and waits up to 2 s on a ConnectTask for state to become 1. writeData and readData run
 * WriteTask and ReadTask on short-lived executors with time limits. state, busy and readBuffer are
 * static, so all instances share them.
 */
package com.printer.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlePort implements Port {
	/**
	 * Static and reassigned by every constructor; connect and listDevices return early while it is
	 * null.
	 */
	private static BluetoothAdapter bluetoothAdapter;
    String TAG            = "BLE";
    
    /**
     * readGatt copies from this array after ReadTask finishes, then sets it to null whatever the
     * outcome.
     */
    static byte[] readBuffer;
    BluetoothManager bluetoothManager = null;
    BluetoothAdapter adapter = null;
    BluetoothDevice device = null;
    BluetoothGatt gatt = null;
    /**
     * While true, writeGatt sleeps 50 ms per loop pass instead of sending the next chunk.
     */
    static volatile boolean busy;
    private String address = "";
    private Context context = null;
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    private boolean isLe = false;

    // connection state: 1 = connected, 0 = disconnected
    static volatile int state;

    /**
     * Without the BLE feature, the constructor shows a toast and returns early, leaving address,
     * context and the adapter unset.
     */
    public BlePort(Context context, String address) {
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(context, "BLE not supported.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "BLE not supported.");
            return;
        }
        if (address.equals(""))
            Log.e(TAG, "Address is null");
        this.address = address;
        this.context = context;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// Starts the system enable request, then spins on isEnabled for up to 5 s.
			// Construction continues whether or not Bluetooth came on.
			if (!bluetoothAdapter.isEnabled()) {
				Intent bluetoothOn = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				if (this.context != null) {
					this.context.startActivity(bluetoothOn);
					long bgtime = System.currentTimeMillis();
					while (System.currentTimeMillis() - bgtime < 5000) {
						if (bluetoothAdapter.isEnabled())
							break;
					}
				}
			}
		}
        // Build.VERSION.SDK is the API level as a string. The device type is queried only from
        // level 18 and with a non-empty address.
        if( Integer.parseInt(Build.VERSION.SDK) >=18 && !this.address.equals(""))
        {
        	BluetoothDevice bd = bluetoothAdapter.getRemoteDevice(this.address);
	    	if(bd.getType()==BluetoothDevice.DEVICE_TYPE_LE
	    	 ||bd.getType()==BluetoothDevice.DEVICE_TYPE_DUAL)
	            isLe=true;
        } 
    }

    /**
     * Returns -2 for a range past the buffer end or a missing service or characteristic; otherwise
     * it returns the bytes accepted. Writes go without response in chunks of at most 20 bytes, so
     * count 45 goes out as 20, 20 and 5 and returns 45. The loop stops early when state drops to 0
     * or the thread is interrupted, returning the partial total.
     */
    final int writeGatt(byte[] buffer, int offset, int count) {
        int data_ofs=offset;
        int data_count=count;
        int current_count=0;
        int result=0;

        BluetoothGatt bg;
        BluetoothGattService bs;
        BluetoothGattCharacteristic bc;

        // For example, offset 10 with count 20 on a 25-byte buffer returns -2 before any GATT
        // lookup.
        if(buffer.length < (offset+count))
            return -2;

        bg = gatt;
        if(bg != null)
            bs = bg.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
        else
            bs = null;
        if (bs == null) {
            Log.e(TAG, "service is not found");
            return -2;
        }

        byte[] dataSplit;

        bc = bs.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
        if (bc != null) {
            bc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // send in chunks of at most 20 bytes
            while(data_count>0 && !Thread.currentThread().isInterrupted()) {
            	if(state == 0)break;
                if(busy)
                {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag so the while condition ends the loop.
                        Thread.currentThread().interrupt();
                    }
                	Log.v(TAG, "is busy");
                }
                else
                {
                    if(data_count>20) {
                        dataSplit = new byte[20];
                        for(int i=0;i<20;i++) dataSplit[i]=buffer[data_ofs+i];
                        bc.setValue(dataSplit);
                        // A rejected write leaves the offsets unchanged, so the same chunk is
                        // retried on the next pass.
                        if(!bg.writeCharacteristic(bc)) continue;
                        data_count -= 20;
                        data_ofs += 20;
                        current_count += 20;
                    } else {
                        dataSplit = new byte[data_count];
                        for(int i=0;i<data_count;i++) dataSplit[i]=buffer[data_ofs+i];
                        bc.setValue(dataSplit);
                        if(!bg.writeCharacteristic(bc)) continue;
                        current_count += data_count;
                        data_count = 0;
                    }
                }
            }//end while
        } else {
            Log.e(TAG, "BluetoothGattCharacteristic not found.");
            return -2;
        }

        return current_count;
	}

	/**
	 * Waits up to 1 s for ReadTask. A positive result copies at most count bytes from readBuffer
	 * into buffer starting at offset and returns the clamped count. For example, a result of 30
	 * with count 10 copies and returns 10, and the other 20 bytes are dropped when readBuffer is
	 * cleared. A timeout or exception returns 0.
	 */
	private int readGatt(byte[] buffer, int offset, int count) {
		int result = 0;
		int j = 0;

		ExecutorService exec = Executors.newFixedThreadPool(2);
		Callable<Integer> readTask = new ReadTask(this);
		Future<Integer> future = exec.submit(readTask);

		try {
			result = future.get(1000, TimeUnit.MILLISECONDS);
			if (result > 0) {
				for (int i = 0; i < result && i < count; i++)
					buffer[i + offset] = readBuffer[i];
				if (result > count)
					result = count;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		// cancel(true) interrupts the task if it is still running, and shutdown lets the pool
		// threads end.
		future.cancel(true);
		exec.shutdown();
		readBuffer = null;
		return result;
	}

    @Override
    public int writeData(byte[] buffer) {
    	// Returns -2 unless connected, and also -2 when the task times out or fails. For example,
    	// a 500-byte buffer is given 1500 ms.
    	if(state != 1) return -2; 
    	int result = -2;
    	ExecutorService exec = Executors.newFixedThreadPool(2);  
        Callable<Integer> writeTask = new WriteTask(this,buffer);  
        Future<Integer> future = exec.submit(writeTask);  
         
        try {  
        	// wait 1 second plus 1 ms per byte, so a short buffer has time for its chunks
        	result = future.get(1000 + buffer.length,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
        	e.printStackTrace();
        }
        future.cancel(true);  
        exec.shutdown();  
    	return result;
    }
    
    @Override
    public void setParam(int key, String value)
    {
    	// Parameters are ignored by this transport.
    	;
    }

    @Override
    public boolean isBle() {
    	return this.isLe;
    }

    /**
     * Returns -1 when no adapter is found, Bluetooth stays off after the 5 s spin, there is no
     * context, the system service or adapter cannot be obtained, GATT fails to start, or state is
     * not 1 after waiting. It returns -5 when pairing cannot begin or no device is obtained, and 0
     * only when connected.
     */
    @Override
    public int connect() { 
    	if(bluetoothAdapter==null)
    	{
        	Log.e(TAG, "BluetoothAdapter is null");
        	return -1;
    	} 
    	
        if (!bluetoothAdapter.isEnabled()) {
			Intent bluetoothOn = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			if (this.context != null)
				this.context.startActivity(bluetoothOn);
			else { 
				Log.e(TAG, "context is null");
				return -1;
			}
			long bgtime = System.currentTimeMillis();
			while (System.currentTimeMillis() - bgtime < 5000) {
				if (bluetoothAdapter.isEnabled())
					break;
			}
			if (!bluetoothAdapter.isEnabled()) {
				Log.e(TAG, "BluetoothAdapter is disable");
				return -1;
			}
		}
        
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager =
                    (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return -1;
            }
        }

        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return -1;
        }

        device = adapter.getRemoteDevice(this.address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return -5;
        }
        // Unbonded devices are paired first and connected with autoConnect,
        // bonded devices are connected directly.

        if(device.getBondState() == BluetoothDevice.BOND_NONE)
        {
            // Sets a fixed PIN, starts bonding and tries to confirm pairing. The platform may
            // refuse the confirmation with SecurityException, which is caught so the bonding
            // attempt still counts.
            boolean setPin = device.setPin(new byte[]{0x30, 0x30, 0x31, 0x32, 0x33, 0x34});
            boolean createbond = device.createBond();
            boolean setpairing = false;
            try {
                setpairing = device.setPairingConfirmation(true);
            } catch (SecurityException e) {
                Log.w(TAG, "setPairingConfirmation not permitted");
            }
            Log.v(TAG, "Auto pair:SetPin:"+setPin+",CreateBond:"+createbond+",Pair:"+setpairing);
            if(setpairing || createbond)
            {
                // Unbonded devices use autoConnect true, so GATT connects once the device becomes
                // available rather than failing at once.
                gatt = device.connectGatt(this.context, true, gattCallback);
            }
            else
            {
                return -5;
            }
        }
        else
        {
            gatt = device.connectGatt(this.context, false, gattCallback);
        }



        if(!gatt.connect())
        	Log.e(TAG, String.format("connect to %s failed",this.address));
        else
        {
			// wait up to 2 seconds for the connection
			ExecutorService exec = Executors.newFixedThreadPool(2);
			// Success is judged only by the shared state after the wait, not by what ConnectTask
			// returns.
			Callable<Integer> connTask = new ConnectTask(this);
			Future<Integer> future = exec.submit(connTask);

			try {
				future.get(2000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			future.cancel(true);
			exec.shutdown();
        	//Connected?
        	if(state == 1) 
        		return 0;
        	else
        		Log.e(TAG, "The Bluetooth Adapter is abnormal,Please restart the android device");
        }
        return -1;
    }
    
    @Override
    public void disconnect() {
        // close releases the GATT client, and state is reset only when a client existed.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            state = 0;
        }
    }
    
    //return device's name+addr
    //[name]addr
    //addr
    @Override
    public String[] listDevices(boolean detail) {
    	// Returns null when there is no adapter, Bluetooth stays disabled, there is no context, or
    	// no device is bonded. Every bonded device is listed, LE or not; with detail true an entry
    	// reads "[name]address".
    	String[] device = null;
    	if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent bluetoothOn = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				if (this.context != null)
					this.context.startActivity(bluetoothOn);				
				else
				{ 
					Log.e(TAG, "context is null");
					return null;
				}
				long bgtime = System.currentTimeMillis();
				while (System.currentTimeMillis() - bgtime < 5000) {
					if (bluetoothAdapter.isEnabled())
						break;
				}
				if (!bluetoothAdapter.isEnabled()) {
					Log.e(TAG, "BluetoothAdapter is disable");
					return null;
				}
			}
			Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();

			int sum = pairedDevice.size();
			int i = 0;
			if (sum > 0) {
				device = new String[sum];
				for (BluetoothDevice bluetoothDevice : pairedDevice) {
					if (detail == true)
						device[i++] = String.format("[%s]%s", bluetoothDevice.getName(),
								bluetoothDevice.getAddress());
					else
						device[i++] = String.format("%s", bluetoothDevice.getAddress());
				}
			}
		}
        return device;
    }

    @Override
    public synchronized int readData(byte[] buffer, int len,int timeout)  {
    	long readTime = System.currentTimeMillis();;
    	int index = 0;
    	int need = 0;
    	// A len larger than the buffer is logged and clamped to the buffer length.
    	if(buffer.length<len)
    	{
    		Log.e(TAG, String.format("the Read buffer is Out of Bound[%d < %d]", buffer.length,len));
    		len = buffer.length;
    	}
    	
    	
    	if(state != 1) return index;
    	readTime = System.currentTimeMillis();;
    	while (index < len)
		{
    		if(System.currentTimeMillis()-readTime > timeout)return index;
    		try {
    			Thread.currentThread().sleep(20);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		need = len-index;
    		if(need>0)
    			index += readGatt(buffer,index,need);
		} 
    	return index;
    }
}
