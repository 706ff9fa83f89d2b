/*
 * A facade that chooses a printer transport from a connection string, keeps it as the current port
 * and routes writes, reads and parameters through it. connect matches the string against patterns
 * in order: IPv4 host with port for Wi-Fi, six hex pairs for Bluetooth or BLE, a tty-style name
 * with a baud rate for serial, a USB prefix, and otherwise a directory for file output. It closes
 * the old port before storing the new one. The constructor finds an application context by
 * reflection, lists USB devices and registers a USB-attach receiver, which finalize unregisters.
 */
package com.printer;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.printer.transport.BlePort;
import com.printer.transport.BluetoothPort;
import com.printer.transport.FilePort;
import com.printer.transport.Port;
import com.printer.transport.SerialPort;
import com.printer.transport.UsbPort;
import com.printer.transport.WifiPort;
import com.printer.util.ShellUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class PrinterSdk {
    /**
     * Holds the most recently created transport, whether or not its connect succeeded. It is null
     * before the first connect, and while it is null every read and write path logs an error and
     * returns -1.
     */
    private Port port = null;
	/**
	 * Passed as the detail argument to listDevices. Nothing in this class sets it.
	 */
	private boolean ready = false;
    /**
     * When true, sendBytes appends data to buffer instead of writing it to the port, and reports
     * the full length as sent.
     */
    private boolean bufferMode = false;
    private byte[] buffer = null;
    /**
     * A Bluetooth address becomes a BlePort only when this is true and the probing BluetoothPort
     * reports isBle. Nothing in this class sets it.
     */
    private boolean preferBle = false;
    private Context context = null;
    /**
     * The receiver is created eagerly, but it is registered only when a context is found, and
     * finalize unregisters it under the same condition.
     */
    private UsbReceiver usbReceiver = new UsbReceiver(this);

    public PrinterSdk()
    {
    	// initContext must run first because both the USB listing in initialize and
    	// registerReceiver need the context. If reflection finds none, both steps are skipped.
    	initContext();
    	initialize();
    	if(context!=null)
    	{
    		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    		context.registerReceiver(usbReceiver,filter);
    		Log.v(ZQPD, "register");
    	}
    }

	final static String ZQPD="ZQPrinterSDK";

    /**
     * Sends the whole array, because the two-argument form treats a count equal to the length as
     * "no truncation".
     */
    private int writeBytes(byte[] buffer) {
        int count = buffer.length;
        return writeBytes(buffer, count);
    }


	/** Write data to the port

	Writes a specified number of bytes to the port.

	@param buffer Array contain data to write.
	@param count number of bytes that shall be written
	@return It return 0 if operations completed successfully, erro otherwise.
	*/
    private int writeBytes(byte[] buffer, int count) {
        int result;

        // Returns -1 with no port, 0 when sendBytes reports exactly the bytes given, and -2 for
        // any other count, including a short write or a negative error.
        if(port==null) {
            Log.e(ZQPD,"port is null");
            return -1;
        }
        
        // A count of 0 means the whole buffer.
        if(count==0) {
        	count=buffer.length;
        }
        
        // Only the first count bytes are sent; for example, a 10-byte buffer with count 4 sends 4
        // bytes. A count larger than the array does not trigger the copy, so the whole array is
        // sent.
        if(buffer.length>count)
        {
        	byte[] tmp = new byte[count];
        	System.arraycopy(buffer, 0, tmp, 0, count);
        	buffer=tmp;
        }

        // In buffer mode sendBytes returns the length, so buffered writes also produce 0 here.
        result = sendBytes(buffer);
        if (result == buffer.length) {
            result = 0;
        }
        else {
            result = -2;
        }

        return result;
    }

    /**
     * Without a Context argument, the SDK takes one from the running process. It first calls the
     * hidden ActivityThread.currentApplication by reflection. If that throws, including through a
     * null application, it tries AppGlobals.getInitialApplication. When both fail, context stays
     * null.
     */
    private void initContext()
    {
    	if (context == null) {
            try {
                @SuppressWarnings("rawtypes")
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                Application application = (Application) method.invoke(null, new Object[] {});
                context = application.getBaseContext();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    @SuppressWarnings("rawtypes")
                    Class appGlobalsClass = Class.forName("android.app.AppGlobals");
                    Method method = appGlobalsClass.getMethod("getInitialApplication");
                    Application application = (Application) method.invoke(null, new Object[] {});
                    context = application.getBaseContext();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists USB devices (type 2) at construction and discards the result.
     */
    final void initialize() {
        if(context!=null)
            getDeviceList(2,context);
    }

    /**
     * ShellUtil.concat returns a fresh array and treats a null first argument as empty, so the
     * first append creates buffer.
     */
    private void appendBuffer(byte[] data)
    {
        if(data==null)return;
        buffer = ShellUtil.concat(buffer, data);
    }

    // port_type: 0 WIFI, 1 Bluetooth, 2 USB, 3 serial, 4 file
    private String[] buildDeviceList(int port_type,Context context) {
        // Builds a temporary port of the requested type with fixed parameters only to call its
        // listDevices. This local variable shadows the field, so the current connection is
        // untouched. Unknown types, and USB without a context, return null.
        Port port=null;
        switch(port_type)
        {
            case 0:
                port = new WifiPort("192.168.1.10",9100);
                break;
            case 1:
                port = new BluetoothPort(context,"00:12:6F:33:00:A5");
                break;
            case 2:
                if (context==null)
                {
                    Log.e(ZQPD, "Context is null");
                    return null;
                }
                port = new UsbPort(context,0);
                break;
            case 3:
                port = new SerialPort("ttyS0",9600);
                break;
            case 4:
                port = new FilePort("");
                break;
        }
        if(port!=null)
            return port.listDevices(ready);
        else
            return null;
    }

    /**
     * Disconnects but keeps the port reference, and always returns 0.
     */
    private int disconnectPort() {
        int result = 0;
        if (port != null)
            port.disconnect();

        return result;
    }

    /**
     * Each branch replaces port and returns that transport's connect result. Parse errors return
     * -5. A non-numeric USB field or serial speed throws NumberFormatException to the caller,
     * because parseInt is not guarded.
     */
    private int connect2(String param,Context context) {

        // rawParam keeps the original case for the file path. param is upper-cased so the patterns
        // and the USB prefix test match only upper-case text, and the serial branch must
        // lower-case device names again.
        String rawParam = param.trim();
        param = param.toUpperCase().trim();
        // The previous port is disconnected before parsing, even when the new string turns out to
        // be invalid.
        disconnectPort();
        Log.i(ZQPD, "Connect:" + param);
        int result = 0;
        int eqIndex = 0;

        // The USB branch calls setParam(2, "true") on its port only when this file exists.
        File checkFile = new File("/sdcard/save123.txt");
        boolean check = false;
        if (checkFile.exists())
            check = true;

        // Four dot-separated groups of one to three digits, a colon and up to six digits. The
        // string splits at the first colon into host and numeric port.
        if (Pattern.compile(
                "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}:[0-9]{1,6}")
                .matcher(param).matches()) {
            Log.i(ZQPD, "connect WIFI");
            eqIndex = param.indexOf(':', 0);
            if (eqIndex > 0) {
                String address = param.substring(0, eqIndex);
                int port = Integer.parseInt(param.substring(eqIndex + 1,
                        param.length()));
                this.port = new WifiPort(address, port);
                result = this.port.connect();
            } else {
                Log.e(ZQPD, "Param Error");
                result = -5;
            }

        } else if (Pattern.compile(
                "[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}")
                .matcher(param).matches()) {
            // A BluetoothPort is always built first, because its isBle answer decides whether it
            // is replaced by a BlePort.
            port = new BluetoothPort(context, param);
            if (preferBle == true && port.isBle())
            {
                port = null;
                port = new BlePort(context, param);
                Log.i(ZQPD, "connect BLE");
            } else
                Log.i(ZQPD, "connect Bluetooth");
            result = port.connect();
        } else if (Pattern
                .compile(
                        "((TTYACM)|(TTYS)|(TTYUSB)|(TTYSWK)|(TTYMT)|(S3C2410_SERIAL)|(LP))[0-9]:((2400)|(4800)|(9600)|(19200)|(38400)|(57600)|(115200))")
                .matcher(param).matches()) {
            Log.i(ZQPD, "connect Serial Port");
            eqIndex = param.indexOf(':', 0);
            if (eqIndex > 0) {
                String serialDevice = param.substring(0, eqIndex);
                // TTYSWK must be replaced before TTYS. Otherwise "TTYSWK0" would become "ttySWK0";
                // after this step it reads "ttysWK0", which the TTYS replacement no longer
                // matches. For example, "TTYUSB0:115200" opens ttyUSB0 at 115200.
                serialDevice = serialDevice.replace("TTYSWK", "ttysWK");
                serialDevice = serialDevice.replace("TTYACM", "ttyACM");
                serialDevice = serialDevice.replace("TTYS", "ttyS");
                serialDevice = serialDevice.replace("TTYUSB", "ttyUSB");
                serialDevice = serialDevice.replace("TTYMT", "ttyMT");
                serialDevice = serialDevice.replace("S3C2410_SERIAL", "s3c2410_serial");
                serialDevice = serialDevice.replace("LP","lp");
                int serialSpeed = Integer.parseInt(param.substring(eqIndex + 1,
                        param.length()));
                this.port = new SerialPort(serialDevice, serialSpeed);
                result = this.port.connect();
            } else {
                Log.e(ZQPD, "Param Error");
                result = -5;
            }
        } else if (param.lastIndexOf("USB") == 0) {
            Log.i(ZQPD, "connect USB");
            if (context == null) {
                Log.e(ZQPD, "Context is null");
                result = -5;
            } else {
                // Format is USB<index>[:vendor[:product[:baud]]] in decimal. For example,
                // "USB1:1234:5678" gives index 1, vendor 1234 and product 5678. A bare "USB" or
                // more than four fields returns -5.
                String[] usbParamList = Pattern.compile(":").split(param);
                String indexText = usbParamList[0].replace("USB", "");
                if (indexText.isEmpty() || usbParamList.length > 4) {
                    Log.e(ZQPD, "Param Error");
                    return -5;
                }
                int index = Integer.parseInt(indexText);
                if(usbParamList.length==1)
                    port = new UsbPort(context,index);
                else if(usbParamList.length==2)
                {
                    int vendorId = Integer.parseInt(usbParamList[1]);
                    port = new UsbPort(context,index,vendorId);
                }
                else if(usbParamList.length==3)
                {
                    int vendorId = Integer.parseInt(usbParamList[1]);
                    int productId = Integer.parseInt(usbParamList[2]);
                    port = new UsbPort(context,index,vendorId,productId);
                }
                else if(usbParamList.length==4)
                {
                    int vendorId = Integer.parseInt(usbParamList[1]);
                    int productId = Integer.parseInt(usbParamList[2]);
                    int baudRate =Integer.parseInt(usbParamList[3]);
                    port = new UsbPort(context,index,vendorId,productId,baudRate);
                }
                
                if(check == true)
                	port.setParam(2, "true");
                
                result=port.connect();
            }

        } else {
            // Any other string is a directory, and output goes to ZQPrinterSDK.dat inside it.
            String dir = rawParam;
            Log.i(ZQPD,
                    String.format("Write to file:%s%sZQPrinterSDK.dat", dir,
                            File.separator));

            File filePort = new File(dir, "ZQPrinterSDK.dat");
            if (!filePort.exists()) {
                // canWrite is false for a file that does not exist, so a missing file always
                // triggers the root chmod on the directory before creation is attempted.
                if (filePort.canWrite() == false) {
                    // quote the path so it is passed to the shell as a single argument
                    String cmdString = "chmod 777 '" + dir.replace("'", "'\\''") + "'\nexit\n";
                    ShellUtil.runRootCommand(cmdString);
                }
                try {
                    filePort.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(ZQPD, "Param Error");
                    return -5;
                }

            }

            port = new FilePort(dir);
            result = port.connect();
        }

        return result;
    }

    /**
     * The second and third arguments pass through unchanged to Port.readData, where readBytes
     * supplies the maximum length and the timeout.
     */
    private int readFromPort(byte[] buffer, int offset, int count) {
        int len = 0;
        if (port == null) {
            Log.e(ZQPD, "port is null");
            return -1;
        }
        len = port.readData(buffer, offset, count);
        return len;
    }

    /**
     * Returns the 0, -1 or -2 status from writeBytes, whereas sendBytes returns the raw count from
     * the port.
     */
    public int write(byte[] buf)
    {
    	return writeBytes(buf);
    }

    /**
     * Returns whatever port.writeData reports, normally the number of bytes written or a negative
     * error.
     */
    public int sendBytes(byte[] bs)
    {
        if (bufferMode == true) {
            appendBuffer(bs);
            return bs.length;
        }
        if (port == null) {
            Log.e(ZQPD, "port is null");
            return -1;
        }
        int result = port.writeData(bs);
        return result;
    }

	public String[] getDeviceList(int port_type,Context context)
	{
		return buildDeviceList(port_type,context);
	}

	public int close()
	{
		return disconnectPort();
	}

	public int connect(String param,Context context)
	{
		return connect2(param,context);
	}

    /**
     * Runs only when the garbage collector finalizes this object, so the receiver stays registered
     * until then.
     */
    @Override
    public void finalize()
    {
    	if(context!=null)
    	{
    		context.unregisterReceiver(usbReceiver);
    		Log.v(ZQPD, "unregister");
    	}
    } 

    /**
     * Needs a port from connect. With none, port is null and this throws NullPointerException.
     */
    public void setParam(int key,String value)
    {
    	port.setParam(key, value);
    }

    /**
     * read  data from port
     * @param buffer - the container of data be readed
     * @param maxLen - max len to be readed
     * @param timeout - timeout of read operations
     * @return the number of bytes read, or -1 if there is no port
     */
    public int readBytes(byte[] buffer, int maxLen, int timeout) {
    	// maxLen and timeout reach the port's readData as its length and timeout. BlePort reads
    	// them as bytes wanted and milliseconds.
    	int result = 0;
        result = readFromPort(buffer, maxLen, timeout);
        return result;
    }
    
    
}
