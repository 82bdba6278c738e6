/*
 * Static entry point that selects a transport for a pen board and forwards each call to the
 * matching singleton manager: Bluetooth LE in mode 0, USB in mode 2, and the serial manager for
 * mode 1 and the default branches. init must run first, because it records connectionMode, which
 * later calls switch on, and fills the manager's context and system services. A caller then
 * connects with a BLE scan and connectBluetoothDevice, with openUsbDevice, or with openSerialPort,
 * sets a work region and callbacks, reads device info, and finally calls close. All state lives in
 * the managers' public fields, which these methods write directly.
 */
package pen;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import app.ble.BleDeviceManager;
import scan.BleScanCallback;
import app.serial.BoardCommandTask;
import app.serial.PenSerialManager;
import usb.PenUsbManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public  class PenManager {

    /**
     * Transport chosen by the last init call. It stays 0 until init runs, so calls made before
     * init act on the Bluetooth manager.
     */
    public static int connectionMode;


    //===============================================================初始化===============================================================
    /**
     * 初始化
     * @param context
     * @param connectType
     * @return 1成功
     */
    public static int init(Context context,  int connectType) {
        // Returns 1 on success and 0 or -1 on failure. Mode 1 stores the mode but returns -1 and
        // sets nothing up, and an unknown type returns -1 without touching connectionMode.
        switch (connectType){
            case 0:
                connectionMode = 0;
                // The mode is recorded before the null check, so even a failed call switches later
                // calls to Bluetooth.
                if (context == null)return 0;
                BleDeviceManager ble = BleDeviceManager.getInstance();
                ble.context = context;

                // An existing BluetoothManager is kept, so a repeated init only refreshes the
                // context and the adapter.
                if (ble.bluetoothManager == null) {
                    ble.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (ble.bluetoothManager == null) {
                        return 0;
                    }
                }

                ble.bluetoothAdapter = ble.bluetoothManager.getAdapter();
                if (ble.bluetoothAdapter == null) {
                    return 0;
                }
                // enable() only starts turning the radio on and returns before the adapter is
                // ready, so connectBluetoothDevice can still return -4 right after init.
                if (!ble.bluetoothAdapter.isEnabled()) {
                    ble.bluetoothAdapter.enable();
                }

                // Stays an all-zero rectangle until setWorkRegion replaces it.
                ble.screenRect = new RectF(0,0,0,0);
                return 1;
            case 1:
                connectionMode = 1;
                return -1;
            case 2:
                connectionMode = 2;
                PenUsbManager usbManager = PenUsbManager.getInstance();
                usbManager.context = context;

                // Unlike mode 0, context is used here without a null check, so a null context
                // throws NullPointerException.
                usbManager.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                // The custom action is the one openUsbDevice puts in its permission PendingIntent,
                // so this receiver gets the permission reply as well as attach and detach events.
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACMEPAD.USB.PERMISSION");
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                context.registerReceiver(usbManager.permissionReceiver, filter);



                // Two fixed threads with an unbounded queue, so extra tasks wait in line instead
                // of being rejected, and with core size equal to maximum no idle thread is
                // dropped.
                usbManager.executor =  new ThreadPoolExecutor(2,2,0,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
                return 1;
            default:
                    return -1;
        }

    }

    //====================================================开始蓝牙扫描=========================================================================

    /**
     * 开始查找蓝牙设备
     */
    public static void startBleScan() {
        BleDeviceManager ble = BleDeviceManager.getInstance();
        // Returns quietly when init(…, 0) has set no context or the device lacks BLE support.
        if (ble.context == null || !ble.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return;
        // Any running scan is stopped first, so only one scan feeds leScanCallback. Then each
        // registered scan listener is told that the scan began.
        ble.stopScan();
        ble.scanning = true;
        ble.bluetoothAdapter.startLeScan( ble.leScanCallback);
        for (Object key : ble.scanListeners.keySet())
            ((BleScanCallback) ble.scanListeners.get(key)).onStartScan();

    }

    /**
     * 关闭当前连接和串口
     *
     * @return 0
     */
    public static int close() {
        // Mode 0 stops scanning, disconnects Bluetooth, clears session so getDeviceInfo returns
        // null in this mode, and also disconnects USB. Mode 1 only reaches the serial cleanup
        // below.
        switch (connectionMode){
            case 0:
                BleDeviceManager ble = BleDeviceManager.getInstance();
                ble.stopScan();
                ble.connectState = 4;
                ble.disconnect();
                ble.session = null;
                PenUsbManager usb = PenUsbManager.getInstance();
                usb.disconnect();

                break;
            case 1:
                break;
            case 2:
                PenUsbManager usbManager = PenUsbManager.getInstance();
                usbManager.disconnect();
                break;
        }
        // Serial resources are released in every mode, and running is cleared before the streams
        // close. Each stream and the port is nulled after closing, so a later openSerialPort
        // starts fresh. An exception from closing the port is caught on its own, so that field is
        // still nulled. An exception from closing either stream jumps to the outer catch and skips
        // the remaining steps.
        PenSerialManager centerManager = PenSerialManager.getInstance();
        Log.e("close", "close: " );
        try {
            centerManager.running = false;
            if (centerManager.outputStream != null) {
            centerManager.outputStream.close();
                Log.e("close", "close:mOutputStream " );
            centerManager. outputStream = null;
            }
            if (centerManager.inputStream != null) {
            centerManager.inputStream.close();
                Log.e("close", "close:mInputStream " );
            centerManager.inputStream = null;
            }
            if (centerManager.serialPort != null) {
                try {
                    Log.e("close", "close:mSerialPort 1111111 " );
                centerManager.serialPort.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("close", "close:mSerialPort22222222 " );
                }
                Log.e("close", "close:mSerialPort " );

                centerManager.serialPort = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("close", "close:Exception " );

        }
        // Returns 0 even when one of the closes failed.
        return 0;
    }
    //====================================================连接指定蓝牙=========================================================================

    /**
     * 连接指定蓝牙
     * @param mac 板卡蓝牙MAC地址
     * @return 通讯信息
     */
    public static int connectBluetoothDevice(String mac) {
        BleDeviceManager ble = BleDeviceManager.getInstance();
        // Scanning stops before the checks, so it ends even when the call then fails validation.
        ble.stopScan();
        // Returns -1 for a missing adapter or a null or empty mac, -4 when Bluetooth is off, and
        // otherwise 0 once connectGatt is issued. The link result arrives later through
        // gattCallback, not through this return value.
        if (ble.bluetoothAdapter == null || TextUtils.isEmpty(mac))
            return -1;
        boolean enabled = (ble.bluetoothAdapter != null && ble.bluetoothAdapter.isEnabled());
        if (!enabled) {
            return -4;
        }
        // The state is reset and any previous GATT link is dropped before the new connection
        // replaces ble.gatt.
        ble.connectState = -1;
        ble.disconnect();
        // A malformed address makes getRemoteDevice throw IllegalArgumentException, which this
        // method does not catch.
        BluetoothDevice rdevice = ble.bluetoothAdapter.getRemoteDevice(mac);
        if (rdevice != null) {
            // autoConnect false asks for a direct connection attempt rather than waiting for the
            // device to appear.
            ble.gatt = rdevice.connectGatt(ble.context, false, ble.gattCallback);
            return 0;
        }
        return -1;
    }


    //====================================================开启串口通信=========================================================================
    /**
     * 打开串口通信
     * @return 0成功, -2失败
     */
    public static int openSerialPort(int num,boolean lowPower) {

        PenSerialManager centerManager = PenSerialManager.getInstance();
        // num 1 opens /dev/ttyS1. Every other value, including 0 and negatives, opens /dev/ttyS2.
        String path;
        if (num == 1) {
            path = "/dev/ttyS1";
        } else {
            path = "/dev/ttyS2";
        }
        centerManager.lowPowerMode = lowPower;
        try {
            // An IOException anywhere in this block returns -2, while other exceptions propagate.
            // Fields that were already assigned before the failure stay set.
            centerManager.serialPort = new SerialPort(new File(path), 115200, 0);
            centerManager.outputStream = centerManager.serialPort.getOutputStream();
            centerManager.inputStream = centerManager.serialPort.getInputStream();
            // running is set before the read task goes to the manager's executor, and the reader
            // starts before the two commands are written, so the replies to them can be read.
            ThreadPoolExecutor readPool = centerManager.executor;
            centerManager.running = true;
            readPool.execute(centerManager.readTask);
            Log.e("test", "writeSerialData: start");

             // setSamplingEnabled(true) sends this same string, and it resends the second string
             // below only while no serial number is stored.
             String xyLimitHex = "FEFE7600000000";
             centerManager.writeSerial(xyLimitHex);

             String getSnHex = "FEFE0400000000";
             centerManager.writeSerial(getSnHex);

            Log.e("test", "writeSerialData: write");

            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("test", "writeSerialData: printStackTrace");
            return -2;
        }

    }
    //===================================================打开指定USB通信=========================================================================

    /**
     * 打开USB设备
     * @param device 设备型号
     * @return 0成功, -1未找到设备
     */
    public static int openUsbDevice(int device,boolean isOpen) {
        // Returns -1 when init(…, 2) has not set the UsbManager or no attached device matches.
        // Otherwise it returns 0, even when permission is only being requested.
        PenUsbManager usbManager = PenUsbManager.getInstance();
        if (usbManager.usbManager != null) {
            HashMap<String, UsbDevice> dl = usbManager.usbManager.getDeviceList();
            UsbDevice device1 = null;
            Log.e("ZXYBUsbManager", "XYOpen: " + dl.size());
            for (String k : dl.keySet()) {
                UsbDevice d1 = dl.get(k);
                int vId = 0;
                int pId = 0;

                // The id pair is chosen from device inside the loop. An unsupported value
                // therefore throws IllegalStateException only when at least one USB device is
                // attached; with none attached the call returns -1.
                switch (device){
                    case 4:
                        vId = 12267;
                        pId = 6184;
                        break;
                    case 5:
                        vId = 12267;
                        pId = 6188;
                        break;
                    case 6:
                        vId = 10473;
                        pId = 6190;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + device);
                }
                // The first device matching both vendor and product id wins. HashMap iteration
                // order decides between identical devices.
                if (d1.getVendorId() == vId && d1.getProductId() == pId) {
                    device1 = d1;
                    break;
                }
            }
            if (device1 == null) {
                return -1;
            }
            usbManager.device = device1;
            // With permission already granted, the connection opens right away. Otherwise the
            // request is sent, and its outcome arrives later as a broadcast with the action that
            // init registered permissionReceiver for.
            if (usbManager.usbManager.hasPermission(usbManager.device)) {
                usbManager.log("grand", "hasPermission");
                usbManager.connect();
            } else {
                Intent intent = new Intent("ACMEPAD.USB.PERMISSION");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(usbManager.context, 0, intent, 0);
                usbManager.usbManager.requestPermission(usbManager.device, pendingIntent);
            }
        } else {
            return -1;
        }
        return 0;
    }
    public static RectF setWorkRegion(int left, int top, int right, int bottom, boolean keepScale) {
        Log.e("test", "XYSetWorkRegion: :" + connectionMode);
        // Checks the region, stores it as the active manager's target rectangle and, with
        // keepScale, shrinks it in place to the manager's width-to-height ratio, centred. The
        // returned RectF is the same object that was stored, so later edits to it change what the
        // manager holds.
        switch (connectionMode){
            case 0:
                BleDeviceManager ble = BleDeviceManager.getInstance();
                // Equal edges pass the checks. A zero height makes w / h infinite, so the width
                // shrinks to zero at the centre. A region of zero size gives NaN and stays
                // unchanged.
                if (left > right)
                    throw new IllegalArgumentException("must left < right  ");
                if (top > bottom)
                    throw new IllegalArgumentException("must bottom < top  ");
                RectF r = new RectF(left, top, right, bottom);
                //根据板的大小为基准,等比例缩放
                ble.screenRect = r;

                if (keepScale) {
                    float w = right - left;
                    float h = bottom - top;
                    // When the region is wider than the ratio, its height is kept and its width
                    // trimmed. Example with a ratio of 1.5 and region 0,0,1920,1080: s is about
                    // 1.78, so _w = 1080 × 1.5 = 1620 and b = 150, giving left 150 and right 1770.
                    float scale = ble.scaleX / ble.scaleY;
                    float s = w / h;

                    if (s > scale) {
                        float _w = h * scale;
                        float b = (w - _w) / 2;
                        // The new left and top are offsets measured from the given left or top.
                        r.left = left + b;
                        r.right = r.left + _w;
                    } else {
                        float _h = w / scale;
                        float b = (h - _h) / 2;
                        r.top = top + b;
                        r.bottom = r.top + _h;
                    }
                }
                return r;
            case 2:
                // USB mode applies the same checks and fitting, takes the ratio from xScale /
                // yScale and stores the result as screenRect.
                PenUsbManager usb = PenUsbManager.getInstance();
                if (left > right)
                    throw new IllegalArgumentException("left must left < right ");
                if (top > bottom)
                    throw new IllegalArgumentException("top must top < bottom ");
                RectF rr = new RectF(left, top, right, bottom);
                //根据板的大小为基准,等比例缩放
                usb.screenRect = rr;

                if (keepScale) {
                    float w = right - left;
                    float h = bottom - top;
                    float scale = usb.xScale / usb.yScale;
                    float s = w / h;

                    if (s > scale) {
                        float _w = h * scale;
                        float b = (w - _w) / 2;
                        rr.left = left + b;
                        rr.right = rr.left + _w;
                    } else {
                        float _h = w / scale;
                        float b = (h - _h) / 2;
                        rr.top = top + b;
                        rr.bottom = rr.top + _h;
                    }
                }
                return rr;
            default:
                // Every other mode, including 1, uses the serial manager, stores the result as
                // drawArea and fits it to rangeX / rangeY.
                PenSerialManager ss=PenSerialManager.getInstance();
                if (left > right)
                    throw new IllegalArgumentException("left must left < right ");
                if (top > bottom)
                    throw new IllegalArgumentException("top must top < bottom ");
                RectF drawArea = new RectF(left, top, right, bottom);
                //根据板的大小为基准,等比例缩放
                ss.drawArea = drawArea;
                if (keepScale) {
                    float w = right - left;
                    float h = bottom - top;
                    float scale = ss.rangeX / ss.rangeY;
                    float s = w / h;
                    if (s > scale) {
                        float _w = h * scale;
                        float b = (w - _w) / 2;
                        drawArea.left = left + b;
                        drawArea.right = drawArea.left + _w;
                    } else {
                        float _h = w / scale;
                        float b = (h - _h) / 2;
                        drawArea.top = top + b;
                        drawArea.bottom = drawArea.top + _h;
                    }
                }
                return drawArea;
        }


    }

    public static void setSamplingEnabled(boolean enabled) {
        // Always writes through the serial manager, whatever connectionMode is.
        PenSerialManager center = PenSerialManager.getInstance();
        if (!enabled) {
            // boardSleeping is set only when writeSerial returns 0, so a failed write leaves the
            // flag unchanged.
            if ( center.writeSerial( "FEFE7500000000")==0) {
                center.boardSleeping = true;
            }
        } else {
            // Enabling ignores the write results. The second command goes out only while
            // idListener or its serialnum is null, and then BoardCommandTask is posted to the main
            // thread 10 ms later.
            center.writeSerial("FEFE7600000000");
            if (center.idListener == null || center.idListener.serialnum == null) {
                center.writeSerial("FEFE0400000000");
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            BoardCommandTask callback = new BoardCommandTask();
            mainHandler.postDelayed(callback,10);
        }
    }   //其实是写串口
    public static DeviceInfo2 getDeviceInfo(){
        // Returns the record held by the active manager, or null when that manager has none yet.
        // The object itself is returned, not a copy, so changes made by the caller or the manager
        // are shared.
        DeviceInfo2 session = null;
        switch (connectionMode){
            case 0:
                 session = BleDeviceManager.getInstance().session;
                break;
            case 2:
                PenUsbManager z = PenUsbManager.getInstance();
                session = z.config;
                break;
            default:
               session = PenSerialManager.getInstance().idListener;
                break;
        }
        return session;
    }
    public static void setPenCallback(PenCallback inputCallback) {
    // Mode 0 installs the callback on all three managers, mode 2 on USB and serial, and any other
    // mode on serial only. A new call replaces the previous callback, and null removes it from the
    // same managers.
    switch (connectionMode){
        case 0:
                BleDeviceManager.getInstance().inputCallback = inputCallback;
                PenUsbManager.getInstance().callback = inputCallback;
            PenSerialManager.getInstance().callback = inputCallback;
            break;
        case 1:
            PenSerialManager.getInstance().callback = inputCallback;
             break;
        case 2:
            PenUsbManager.getInstance().callback = inputCallback;
            PenSerialManager.getInstance().callback = inputCallback;
            break;

        default:
            PenSerialManager.getInstance().callback = inputCallback;
            break;
    }
    }

    //====================================================停止搜索蓝牙=========================================================================
    /**
     * 停止搜索蓝牙
     */
    public static void stopBleScanIfActive() {
        // Checks the scanning flag first, so calling this when no scan is running does nothing.
        if (BleDeviceManager.getInstance().scanning)
            BleDeviceManager.getInstance().stopScan();
    }

    /**
     * 添加蓝牙搜索的回调
     */
    public static void addScanCallback( BleScanCallback callback) {
        BleDeviceManager ble = BleDeviceManager.getInstance();
        // Passing null removes every scan listener. The map is keyed by the callback itself, so
        // adding the same object twice keeps one entry and one onStartScan per scan.
        if (callback == null)
            ble.scanListeners.clear();
        else if (!ble.scanListeners.containsKey(callback))
            ble.scanListeners.put(callback, callback);
    }

    /**
     * 移除蓝牙搜索回调
     */
    public static void removeScanCallback(BleScanCallback callback) {
        BleDeviceManager ble = BleDeviceManager.getInstance();
        // Unlike addScanCallback, a null argument is ignored here instead of clearing the map.
        if (callback != null)
            ble.scanListeners.remove(callback);
    }

    /**
     * 添加通知的回调，通知包括厂商的通知的事件
     */

    public static void addEnvNotifyCallback(EnvNotifyCallback callback) {
        // No case ends with break, so mode 0 registers the callback with the Bluetooth, USB and
        // serial managers, mode 2 with USB and serial, and any other mode with serial only. null
        // clears those same maps, and each map is keyed by the callback, so duplicates are
        // skipped.
        switch (connectionMode){
            case 0:
                BleDeviceManager ble = BleDeviceManager.getInstance();

        if (callback == null)
            ble.listenerMap.clear();
        else if (!ble.listenerMap.containsKey(callback))
            ble.listenerMap.put(callback, callback);

            case 2:
                PenUsbManager penUsbManager = PenUsbManager.getInstance();
                if (callback == null)
                    penUsbManager.listeners.clear();
        else if (!penUsbManager.listeners.containsKey(callback))
            penUsbManager.listeners.put(callback, callback);
            default:
                PenSerialManager centerManager = PenSerialManager.getInstance();
                if (callback == null)
                    centerManager.listeners.clear();
                else if (!centerManager.listeners.containsKey(callback)){
                    centerManager.listeners.put(callback, callback);
                    Log.e("test", "setXyEnvNotifyProcCallback: +1");
                }
        }
    }

    /**
     * 移除通知的回调
     */
    public static void removeEnvNotifyCallback(EnvNotifyCallback callback) {
        // The cases fall through as in addEnvNotifyCallback, so removal reaches the same managers.
        // A null argument is ignored.
        switch (connectionMode){
            case 0:
                BleDeviceManager ble = BleDeviceManager.getInstance();
        if (callback != null)
            ble.listenerMap.remove(callback);
            case 2:
                PenUsbManager penUsbManager = PenUsbManager.getInstance();
                if (callback != null)
                    penUsbManager.listeners.remove(callback);
            default:
         PenSerialManager centerManager = PenSerialManager.getInstance();
        if (callback != null)
            centerManager.listeners.remove(callback);
        }
        
    }

}
