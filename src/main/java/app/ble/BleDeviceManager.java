/*
 * Runs a single shared Bluetooth LE link to a pen tablet: it scans for named devices, subscribes
 * to GATT notifications and sends hex-string commands to a write characteristic. Incoming
 * notification bytes are gathered in a 1024-byte receive buffer and split into two kinds of frame.
 * The first kind is a 10-byte pen frame, which becomes an XYDataPacket for the PenCallback. The
 * second is a variable-length 0xFEFE command frame carrying device parameters, a serial number,
 * percentages or offline page data. Page download is a chain of steps: startLoadPage sends 0x80, a
 * 0x81 frame sizes pageBuffer and prompts a 0x82 request, 0x83 chunks fill the buffer, and a full
 * page is parsed into strokes before the next page is requested. Connection progress runs through
 * setConnectState and a 50 ms polling task on a main-looper Handler, and transfer results go to
 * the TransferListener.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.serial.ByteUtils;

import model.PageContainer;
import model.PagePoint;
import model.ScanResult;
import model.StrokeList;

import callback.BleScanCallback;
import callback.TransferListener;

import pen.DeviceInfo2;
import pen.PadLimits;
import pen.PenCallback;
import pen.XYDataPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * State lives in public mutable fields shared by the scan callback, the GATT callback and the
 * handler tasks; writeCommand is the only synchronized method.
 */
public class BleDeviceManager {
    /**
     * Service UUIDs accepted for notifications; setupNotifications tests a UUID as a substring of
     * Arrays.toString of this array, not by element equality.
     */
    public static final String[] serviceUuids = {"0000ffe0-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb"};
    /**
     * Characteristic UUIDs whose notifications are enabled, matched by the same substring test.
     */
    public static final String[] characteristicUuids = {"00000003-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"};

    /**
     * Raw coordinate ranges used to normalise pen frames; they start from PadLimits and are
     * replaced by the first 0x61 reply that arrives while deviceInfo is still null.
     */
    public float scaleY = PadLimits.maxY;
    public float scaleX = PadLimits.maxX;
    /**
     * Raw full-scale pressure: with this default, a raw 1024 gives a normalised pressure of 1024 /
     * 2048 = 0.5.
     */
    public int pressureMax = 2048;
    /**
     * Screen area that pen and page coordinates are mapped into; it is dereferenced without a null
     * check whenever a pen packet or a page point is built.
     */
    public RectF displayRect;
    public DeviceInfo2 deviceInfo;
    public TransferListener listener;
    public PenCallback inputCallback;
    public Context context;
    /**
     * Starts at -1; once it holds 4, setConnectState ignores every later state.
     */
    public int connectState = -1;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothManager bluetoothManager;
    public BluetoothDevice device;
    /**
     * Checked by leScanCallback, so results that arrive after stopScan clears it are dropped.
     */
    public boolean scanning;
    /**
     * Lets reportError send at most one abort command and error callback per 2000 ms.
     */
    public long lastErrorTime;
    public BluetoothGatt gatt;

    // State of the page currently being downloaded
    public int curLoadPage;
    /**
     * 0 while a page is filling, 1 once it is full, -1 after an error and -2 after the last page;
     * -1 and 1 make appendPageData refuse chunks.
     */
    public int loadState;
    public int pageSize;
    public int progressCurrent;
    /**
     * Bytes stored so far in pageBuffer; the next chunk must start at exactly this offset.
     */
    public int receivedSize;
    /**
     * Upper bound for startLoadPage and for the next-page step after each finished page.
     */
    public int totalPages;
    public byte[] pageBuffer;

    /**
     * Raw maps; every value is cast to BleScanCallback when notified, so a value of any other type
     * throws ClassCastException.
     */
    public HashMap scanListeners = new HashMap();
    public HashMap connectListeners = new HashMap();


    /**
     * Builds a ScanResult from name, address, RSSI, type and raw record for each named device, and
     * hands it to every registered scan listener.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                String name = device.getName();
                // Devices with a null or empty name are skipped, as are results that arrive once
                // scanning is false.
                if (!TextUtils.isEmpty(name) && BleDeviceManager.this.scanning) {
                    ScanResult scanResult = new ScanResult();
                    scanResult.name = name;
                    scanResult.address = device.getAddress();
                    scanResult.rssi = rssi;
                    scanResult.type = device.getType();
                    scanResult.scanRecord = scanRecord;
                    for (Object key : BleDeviceManager.this.scanListeners.keySet()) {
                        ((BleScanCallback) BleDeviceManager.this.scanListeners.get(key)).onScanDevice(scanResult);
                    }
                }
            }
        }
    };



    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral start sending notifications.
     */
    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Bound to the main looper, so connectCheckTask and the OrientationListener posts run on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    /**
     * Remaining wait in milliseconds; connectCheckTask subtracts 50 per run, so the reset value of
     * 10000 allows about 200 runs.
     */
    public int connectTimeout = 10000;
    /**
     * Counts polls that found deviceInfo present but without a serial; every twentieth such poll
     * resends the 0x02 request.
     */
    public int retryCount = 0;
    // Polls until the device has reported its serial number or the timeout runs out
    public Runnable connectCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean isReady = false;
            // i becomes the state handed to setConnectState: 1 when the serial has arrived, 2 when
            // the timeout ran out.
            int i = 1;
            if (BleDeviceManager.this.deviceInfo != null) {
                if (BleDeviceManager.this.deviceInfo.getSerialnum() != null) {
                    isReady = true;
                } else {
                    BleDeviceManager bleDeviceManager = BleDeviceManager.this;
                    bleDeviceManager.retryCount++;
                    // Twenty polls at 50 ms each means the serial request is repeated about once a
                    // second until the serial arrives.
                    if (bleDeviceManager.retryCount % 20 == 0) {
                        // Frame FE FE 02 00 00 00 00: command 0x02 with a zero payload length,
                        // matching the reply layout that onBLECharacteristicChanged parses.
                        BleDeviceManager.this.writeCommand("FEFE0200000000");
                    }
                }
            }
            BleDeviceManager.this.connectTimeout -= 50;
            // Stops on whichever comes first; a serial already present on the last run still
            // counts as ready.
            if (BleDeviceManager.this.connectTimeout <= 0 || isReady) {
                BleDeviceManager.this.handler.removeCallbacks(this);
                if (isReady) {
                    // The device address and name are stored in deviceInfo's model and firmware
                    // fields before the state moves to 1.
                    BleDeviceManager.this.deviceInfo.model = BleDeviceManager.this.device.getAddress();
                    BleDeviceManager.this.deviceInfo.firmware = BleDeviceManager.this.device.getName();
                } else {
                    i = 2;
                }
                // Passing 2 sends setConnectState to its disconnect branch, so a timeout tears the
                // link down.
                setConnectState(BleDeviceManager.this, i);
                return;
            }
            // Re-posts itself, giving a 50 ms polling loop on the main thread.
            BleDeviceManager.this.handler.postDelayed(this, 50);
        }
    };
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Status 0 is GATT_SUCCESS; newState 2 is STATE_CONNECTED and 0 is STATE_DISCONNECTED.
            if (status == 0) {
                if (newState == 2) {
                    Log.e("Open", "STATE_CONNECTED");
                    // Service discovery carries on in onServicesDiscovered; the connect state is
                    // not changed here.
                    bluetoothGatt.discoverServices();
                    return;
                }
                // Successful transitions to other states, such as connecting or disconnecting, are
                // ignored.
                if (newState != 0) {
                    return;
                }
            }
            // A failed status or a completed disconnect sets state 0, which makes setConnectState
            // call disconnect.
            setConnectState(BleDeviceManager.this, 0);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            boolean discovered = status == 0;
            if (discovered) {
                Log.e("Open", "GATT_SUCCESS");
                // The device is recorded and state 3 set only when a descriptor write was issued;
                // state 3 starts the serial polling loop.
                if (setupNotifications(BleDeviceManager.this, bluetoothGatt.getServices())) {
                    BleDeviceManager.this.device = bluetoothGatt.getDevice();
                    setConnectState(BleDeviceManager.this, 3);
                } else {
                    // A successful discovery whose notification setup fails only logs, so
                    // connectState stays where it was.
                    Log.e("Open", "onServicesDiscovered: ");
                }
            }
            if (!discovered) {
                // A failed discovery sets state 2, which disconnects.
                setConnectState(BleDeviceManager.this, 2);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            // Each notification payload is passed on unchanged to the frame parser.
            BleDeviceManager.this.onBLECharacteristicChanged(bluetoothGattCharacteristic.getValue());
        }
    };
    /**
     * The starting value 4 makes the first pen-down frame (state 1) count as a fresh touch,
     * penStatus 1.
     */
    public int lastMode = 4;
    public int lastX = 0;
    public int lastY = 0;
    /**
     * Holds bytes carried over between notifications so that frames split across packets can be
     * rebuilt; receiveLength counts the bytes held.
     */
    public byte[] receiveBuffer = new byte[1024];
    public int receiveLength = 0;
    public boolean touchDown = false;
    /**
     * A positive value makes a 0x81 frame keep the current page buffer and ask for data from this
     * offset; it is reset to -1 after any chunk is stored.
     */
    public int resumeOffset = -1;

    /**
     * Walks the discovered services and, inside a matching service, looks for a listed
     * characteristic with the notify property. The first such characteristic decides the result:
     * true once notifications are enabled locally and its CCCD write is queued, otherwise false.
     * Returns false when the list is null or nothing matches.
     */
    public static boolean setupNotifications(BleDeviceManager context, List list) {
        if (list != null) {
            Iterator serviceIterator = list.iterator();
            while (serviceIterator.hasNext()) {
                BluetoothGattService bluetoothGattService = (BluetoothGattService) serviceIterator.next();
                if (Arrays.toString(serviceUuids).contains(bluetoothGattService.getUuid().toString().trim())) {
                    Iterator<BluetoothGattCharacteristic> characteristicIterator = bluetoothGattService.getCharacteristics().iterator();
                    while (true) {
                        if (!characteristicIterator.hasNext()) {
                            break;
                        }
                        BluetoothGattCharacteristic characteristic = characteristicIterator.next();
                        String[] uuids = characteristicUuids;
                        if (Arrays.toString(uuids).contains(characteristic.getUuid().toString())) {
                            // 16 is BluetoothGattCharacteristic.PROPERTY_NOTIFY; listed
                            // characteristics without it are passed over.
                            if ((characteristic.getProperties() & 16) > 0) {
                                BluetoothGatt bluetoothGatt = context.gatt;
                                BluetoothAdapter adapter = context.bluetoothAdapter;
                                // Enabling notification locally is not enough; the peripheral only
                                // sends once the descriptor below is written.
                                if (adapter != null && bluetoothGatt != null && bluetoothGatt.setCharacteristicNotification(characteristic, true) && Arrays.toString(uuids).contains(characteristic.getUuid().toString())) {
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                                    if (descriptor != null) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        bluetoothGatt.writeDescriptor(descriptor);
                                        return true;
                                    }
                                }
                                // Reached when the adapter or gatt is missing, the local enable
                                // fails or the descriptor is absent; later characteristics are not
                                // tried.
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Commands are written to characteristic fff2 of service fff0, separate from the notification
     * characteristics listed above.
     */
    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Converts a hex string to bytes, two digits per byte, and queues it as a characteristic
     * write. Returns false for an empty string, a missing gatt, service or characteristic, or a
     * rejected write. Example: "FEFE0200000000" becomes the 7 bytes FE FE 02 00 00 00 00.
     */
    public synchronized boolean writeCommand(String str) {
        Log.e("Adlog", "writeCharacteristic==cmd:" + str);
        if (str.isEmpty()) {
            return false;
        }
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt == null) {
            return false;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if (service == null) {
            Log.e("Adlog", "BluetoothGattService==null:");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            Log.e("Adlog", "characteristic==null:");
            return false;
        }
        int length = str.length();
        byte[] bytes;
        // An odd digit count gets a leading zero, so "ABC" becomes "0ABC" and then the bytes 0A
        // BC.
        if (length % 2 == 1) {
            length++;
            bytes = new byte[(length / 2)];
            str = "0" + str;
        } else {
            bytes = new byte[(length / 2)];
        }
        int currentIndex = 0;
        for (int index = 0; index < length; index += 2) {
            // Integer.parseInt with radix 16 throws NumberFormatException on any non-hex pair;
            // nothing here catches it.
            bytes[currentIndex] = (byte) Integer.parseInt(str.substring(index, index + 2), 16);
            currentIndex++;
        }
        characteristic.setValue(bytes);
        // The return value only says whether the write was queued, not whether the peripheral
        // received it.
        boolean writeRet = this.gatt.writeCharacteristic(characteristic);

        Log.e("Adlog", "发送状态:" + writeRet);
        return writeRet;
    }

    /**
     * volatile together with the locked second check in getInstance makes double-checked locking
     * publish a fully built instance.
     */
    public static volatile BleDeviceManager instance;
    public BleDeviceManager() {
        for (int index = 0; index < this.receiveBuffer.length; index++) {
            byte[] buffer = this.receiveBuffer;
            buffer[index] = 0;
        }
    }
    /**
     * Central state transition. Any state other than 1 or 3 disconnects. State 3 either starts the
     * serial poll or, when a serial is already known, goes straight to 1. Every accepted change
     * posts an OrientationListener 10 ms later.
     */
    public static void setConnectState(BleDeviceManager deviceManager, int state) {
        if (deviceManager.connectState != 4) {
            deviceManager.connectState = state;
            if (state == 3) {
                // Without a serial, the poll restarts from a full 10000 ms budget; removeCallbacks
                // first keeps a second copy of the task from running in parallel.
                if (deviceManager.deviceInfo == null || deviceManager.deviceInfo.getSerialnum() == null) {
                    deviceManager.connectTimeout = 10000;
                    deviceManager.handler.removeCallbacks(deviceManager.connectCheckTask);
                    deviceManager.handler.post(deviceManager.connectCheckTask);
                } else {
                    deviceManager.deviceInfo.model = deviceManager.device.getAddress();
                    deviceManager.deviceInfo.firmware = deviceManager.device.getName();
                    // Overwrites the 3 stored just above, so callers see ready (1) right away.
                    deviceManager.connectState = 1;
                }
            } else if (state == 1) {
                // Entering state 1 drops any partial bytes left in the receive buffer.
                deviceManager.receiveLength = 0;
            } else {
                deviceManager.disconnect();
            }
            deviceManager.handler.postDelayed(new OrientationListener(deviceManager), 10);
        }
    }

    /**
     * Lazily creates the shared manager; reportError writes through this instance rather than
     * through this.
     */
    public static BleDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BleDeviceManager.class) {
                if (instance == null) {
                    instance = new BleDeviceManager();
                }
            }
        }
        return instance;
    }

    static {
        UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
    }

    // Frames with header 65022 carry 10 bytes of pen data, frames with header 65278 are command replies
    private void onBLECharacteristicChanged(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            stringBuffer.append(data[i] & 255);
        }
        // New bytes are appended after the receiveLength bytes held from earlier notifications,
        // and length counts the held bytes plus the new ones.
        int length = this.receiveLength + data.length;
        // When the append would pass 1024 bytes, the held bytes are discarded and parsing restarts
        // with this packet alone.
        if (length > this.receiveBuffer.length) {
            this.receiveLength = 0;
            length = data.length;
        }
        try {
            System.arraycopy(data, 0, this.receiveBuffer, this.receiveLength, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int pos = 0;
        int consumed = 0;
        // Five bytes are the least needed to read a header, a command byte and a two-byte length.
        while (pos + 5 <= length) {
            int header = ByteUtils.toUint16Be2(this.receiveBuffer[pos], this.receiveBuffer[pos + 1]);
            boolean isSuccess = false;
            // 65022 is 0xFDFE, the pen-frame header. The frame layout is header, type, state, then
            // little-endian x, y and pressure, 10 bytes in all.
            if (header == 65022) {
                // A pen frame is accepted when it ends the data or another frame follows it
                if (pos + 10 == length) {
                    isSuccess = true;
                } else if (pos + 12 <= length) {
                    // 65278 is 0xFEFE, the command-frame header, the same two bytes every outgoing
                    // command starts with.
                    if (ByteUtils.toUint16Be2(this.receiveBuffer[pos + 10], this.receiveBuffer[pos + 11]) != 65022) {
                        if (ByteUtils.toUint16Be2(this.receiveBuffer[pos + 10], this.receiveBuffer[pos + 11]) == 65278) {
                            isSuccess = true;
                        }
                    } else {
                        isSuccess = true;
                    }
                }
                // A pen frame that ends before the data does, but is not followed by a known
                // header, is not accepted, and the scan moves on by one byte.
                if (isSuccess) {
                    int type = this.receiveBuffer[pos + 2] & 255;
                    int state = this.receiveBuffer[pos + 3] & 255;
                    int keyOffset = pos + 4;
                    // x and y are read in every case; for type 1 frames, the same two bytes also
                    // hold the button and soft-key numbers.
                    int x = ByteUtils.toUint16Le2(this.receiveBuffer[keyOffset], this.receiveBuffer[pos + 5]);
                    int y = ByteUtils.toUint16Le2(this.receiveBuffer[pos + 6], this.receiveBuffer[pos + 7]);
                    int pressure = ByteUtils.toUint16Le2(this.receiveBuffer[pos + 8], this.receiveBuffer[pos + 9]);
                    int buttonIndex = 0;
                    int softKey = 0;
                    int penStatus = 0;
                    // Type 1 frames report keys; callbacks fire only on state 1 and only for
                    // nonzero values, and penStatus stays 0.
                    if (type == 1) {
                        buttonIndex = this.receiveBuffer[keyOffset] & 255;
                        softKey = this.receiveBuffer[pos + 5] & 255;
                        if (buttonIndex > 0) {
                            if (state == 1 && this.inputCallback != null) {
                                this.inputCallback.onBtnIndexCallBack(buttonIndex);
                            }
                        }
                        if (softKey > 0) {
                            if (state == 1 && this.inputCallback != null) {
                                this.inputCallback.onSoftKeyCallBack(softKey);
                            }
                        }
                    } else if (type == 2) {
                        // penStatus is derived from the frame state and the previous status. State
                        // 1 after status 0 or 4 gives 1; otherwise state 1 gives 2. State 2 or 0
                        // after status 1 or 2 gives 3. State 0 after any other status gives 4.
                        if (state == 1) {
                            int mode = this.lastMode;
                            if (mode == 0 || mode == 4) {
                                penStatus = 1;
                            } else {
                                penStatus = 2;
                            }
                        } else if (state == 2) {
                            int mode = this.lastMode;
                            if (mode == 1 || mode == 2) {
                                penStatus = 3;
                            }
                        } else if (state == 0) {
                            int mode = this.lastMode;
                            if (mode == 1 || mode == 2) {
                                penStatus = 3;
                            } else {
                                penStatus = 4;
                            }
                        }
                    }
                    // Frames with status 0 and no movement are dropped, as are status-2 frames
                    // with no movement; lastX, lastY and lastMode then stay unchanged.
                    if (penStatus != 0 || Math.abs(x - this.lastX) > 0 || Math.abs(y - this.lastY) > 0) {
                        if (penStatus != 2 || Math.abs(x - this.lastX) > 0 || Math.abs(y - this.lastY) > 0) {
                            // touchDown tracks whether a status-1 packet was sent without a
                            // closing one, and keeps down/up events paired for the callback.
                            if (penStatus == 1) {
                                this.touchDown = true;
                            } else if (penStatus != 2) {
                                if (this.touchDown) {
                                    this.touchDown = false;
                                    // A release reported at a non-positive coordinate is moved to
                                    // the last position and marked status 3, so the stroke does
                                    // not end at the origin.
                                    if (x <= 0 || y <= 0) {
                                        x = this.lastX;
                                        y = this.lastY;
                                        penStatus = 3;
                                    }
                                }
                            } else if (!this.touchDown) {
                                // A move arriving while no touch is open is promoted to status 1,
                                // so receivers always see a touch start first.
                                this.touchDown = true;
                                penStatus = 1;
                            }
                            XYDataPacket packet = new XYDataPacket();
                            packet.y = y;
                            packet.x = x;
                            // Normalised coordinates: for example, x = 10500 with scaleX = 21000
                            // gives sx = 0.5.
                            packet.sx = ((float) x) / this.scaleX;
                            packet.sy = (float) (y / this.scaleY);
                            // Screen coordinates: the same x, with a display width of 1000 and a
                            // left edge of 0, gives tx = 500.
                            packet.tx = ((int) (((float) x) * this.displayRect.width() / this.scaleX)) + this.displayRect.left;
                            packet.ty = ((int) (y * this.displayRect.height() / this.scaleY)) + this.displayRect.top;
                            packet.pressure = (((float) pressure) * 1.0f) / ((float) this.pressureMax);
                            packet.penStatus = penStatus;
                            packet.buttonIndex = buttonIndex;
                            packet.softKey = softKey;
                            PenCallback penCallback = this.inputCallback;
                            if (penCallback != null) {
                                penCallback.onXYPackDataProc(packet);
                            }
                            this.lastX = x;
                            this.lastY = y;
                            // The stored status feeds the state table above for the next frame,
                            // including any promotion to 1 or 3.
                            this.lastMode = penStatus;
                        }
                    }
                    // consumed marks the end of the last accepted frame, which is where the tail
                    // copy starts.
                    consumed = pos + 10;
                }
            } else if (header == 65278) {
                // Command frame layout: header, command byte, big-endian payload length, two more
                // bytes, then the payload at pos + 7.
                int command = this.receiveBuffer[pos + 2] & 255;
                int payloadLength = ByteUtils.toUint16Be2(this.receiveBuffer[pos + 3], this.receiveBuffer[pos + 4]);
                // Frames with command 200 or more, or a payload length of 512 or more, are treated
                // as noise; a frame whose payload has not fully arrived waits for more data.
                if (command < 200 && payloadLength < 512 && pos + 7 + payloadLength <= length) {
                    isSuccess = true;
                    // 97 is 0x61: device type, then big-endian scaleX, scaleY and maximum pressure
                    // at payload offsets 0 to 6.
                    if (command == 97 && payloadLength >= 7) {
                        int scaleXValue = ByteUtils.toUint16Be2(this.receiveBuffer[pos + 8], this.receiveBuffer[pos + 9]);
                        int scaleYValue = ByteUtils.toUint16Be2(this.receiveBuffer[pos + 10], this.receiveBuffer[pos + 11]);
                        int pressureValue = ByteUtils.toUint16Be2(this.receiveBuffer[pos + 12], this.receiveBuffer[pos + 13]);
                        int deviceType = this.receiveBuffer[pos + 7] & 255;
                        // Only the first 0x61 reply sets the scales and creates deviceInfo; later
                        // ones leave both alone.
                        if (this.deviceInfo == null) {
                            this.pressureMax = pressureValue;
                            this.scaleX = (float) scaleXValue;
                            this.scaleY = (float) scaleYValue;
                            this.deviceInfo = new DeviceInfo2(deviceType, scaleXValue, scaleYValue, pressureValue);
                        }
                        // Asks for the serial at once instead of waiting for the poll's next
                        // retry.
                        if (this.deviceInfo.getSerialnum() == null) {
                            writeCommand("FEFE0200000000");
                            Log.e("ble", "onBLECharacteristicChanged: 0x21");
                        }
                        Log.e("ble", "onBLECharacteristicChanged2: 0x61");
                    } else if (command != 34) {
                        if (command == 3) {
                            StringBuilder sb = new StringBuilder();
                            for (int index = 0; index < payloadLength; index++) {
                                String byteText = String.valueOf(this.receiveBuffer[pos + 7 + index] & 255);
                                StringBuffer chars = new StringBuffer();
                                // byteText is the byte's decimal value, so each payload byte
                                // becomes the char with that code.
                                for (String part : byteText.split(",")) {
                                    chars.append((char) Integer.parseInt(part));
                                }
                                sb.append(chars.toString());
                            }
                            // A serial that arrives before any 0x61 reply has no deviceInfo to go
                            // into and is lost.
                            if (this.deviceInfo != null) {
                                this.deviceInfo.setSerialnum(sb.toString());
                            }
                            Log.e("ble", "onBLECharacteristicChanged2: 0x03");
                        } else if (command != 121) {
                            // 129 is 0x81; the payload is the page index followed by a 24-bit
                            // big-endian page size.
                            if (command == 129 && payloadLength >= 4) {
                                // Page info: index and size of the page to download
                                int pageIndex = this.receiveBuffer[pos + 7] & 255;
                                int high = (this.receiveBuffer[pos + 8] & 255) << 16;
                                int mid = (this.receiveBuffer[pos + 9] & 255) << 8;
                                int low = this.receiveBuffer[pos + 10] & 255;
                                // Example: the size bytes 00 01 00 give 256.
                                int pageLength = high | mid | low;
                                Log.e("test", "0x81:" + pageIndex + "----pageZ:" + pageLength);
                                if (pageLength > 0) {
                                    // When resuming, the existing buffer and receivedSize are kept
                                    // and only loadState is reset to 0, so appendPageData accepts
                                    // chunks again.
                                    if (this.resumeOffset > 0) {
                                        Log.e("断点续传", "不初始化");
                                        this.loadState = 0;
                                    } else {
                                        Log.e("断点续传", "初始化");
                                        initPageBuffer(pageIndex, pageLength);
                                    }
                                    // The page index is sent as two hex digits, so page 5 becomes
                                    // "05".
                                    String hexString = Integer.toHexString(pageIndex);
                                    if (hexString.length() < 2) {
                                        hexString = "0" + hexString;
                                    }
                                    String offsetHex = "000000";
                                    if (this.resumeOffset > 0) {
                                        // The resume offset is sent as six hex digits, so 300
                                        // becomes "00012c".
                                        offsetHex = String.format("%06x", Integer.valueOf(this.resumeOffset));
                                        Log.e("断点续传", "开始0x82:" + offsetHex + "--原始数据：" + this.resumeOffset);
                                    }
                                    // The 0x82 payload is the page, a 00 byte and the 24-bit
                                    // offset; if the write fails, error -3 is reported.
                                    if (!writeCommand("FEFE8200050000" + hexString + "00" + offsetHex)) {
                                        reportError(pageIndex, -3);
                                    }
                                } else {
                                    // An empty page still goes through the whole completion path:
                                    // a zero-length buffer, an empty container, a callback,
                                    // progress and the next page.
                                    initPageBuffer(pageIndex, pageLength);
                                    PageContainer pageContainer = parsePages();
                                    TransferListener transferListener = this.listener;
                                    if (transferListener != null) {
                                        transferListener.onPageLoaded(pageIndex, pageContainer);
                                    }
                                    reportProgress();
                                    int nextPage = pageIndex + 1;
                                    if (nextPage < this.totalPages) {
                                        startLoadPage(nextPage);
                                    }
                                }
                            } else if (command == 131 && payloadLength >= 5) {
                                // Page data chunk at the given offset
                                int pageIndex = this.receiveBuffer[pos + 7] & 255;
                                int high = (this.receiveBuffer[pos + 8] & 255) << 16;
                                int mid = (this.receiveBuffer[pos + 9] & 255) << 8;
                                int low = this.receiveBuffer[pos + 10] & 255;
                                int offset = high | mid | low;
                                int chunkLength = this.receiveBuffer[pos + 11] & 255;
                                int errorCode = -2;
                                int copyResult = -1;
                                Log.e("test", "0x83:" + pageIndex + "----pageZ:" + offset);
                                // A chunk is rejected when its length is zero, runs past the
                                // payload, names a page other than the current one, or arrives
                                // after an error.
                                if (chunkLength <= 0 || chunkLength >= 2048 || chunkLength > payloadLength - 5 || this.curLoadPage != pageIndex || this.loadState == -1) {
                                    Log.e("test", "onCurPageData: ERR_CODE_PAGEPARAM");
                                    // Bad parameters report -1; a chunk that appendPageData
                                    // refuses leaves errorCode at -2.
                                    errorCode = copyResult;
                                } else {
                                    byte[] chunk = new byte[chunkLength];
                                    try {
                                        System.arraycopy(this.receiveBuffer, pos + 12, chunk, 0, chunkLength);
                                        copyResult = 0;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    if (copyResult == 0) {
                                        // appendPageData checks order and bounds and may set
                                        // loadState to 1 once the last byte is stored.
                                        if (appendPageData(chunk, pageIndex, offset)) {
                                            if (this.loadState == 1) {
                                                PageContainer pageContainer = parsePages();
                                                Log.e("test", "onCurPageData: 下载完成");
                                                TransferListener transferListener = this.listener;
                                                if (transferListener != null) {
                                                    transferListener.onPageLoaded(pageIndex, pageContainer);
                                                }
                                                reportProgress();
                                                int nextPage = pageIndex + 1;
                                                if (nextPage < this.totalPages) {
                                                    startLoadPage(nextPage);
                                                } else {
                                                    // -2 marks a download that finished with the last
                                                    // page.
                                                    this.loadState = -2;
                                                }
                                            } else {
                                                reportProgress();
                                            }
                                            // On success errorCode becomes 0, so no error is
                                            // reported.
                                            errorCode = copyResult;
                                        }
                                    } else {
                                        errorCode = copyResult;
                                    }
                                }
                                // reportError also sets loadState to -1, so further chunks for
                                // this page are rejected until a new 0x81 arrives.
                                if (errorCode < 0) {
                                    reportError(pageIndex, errorCode);
                                }
                            }
                        } else if (payloadLength >= 2) {
                            int status = this.receiveBuffer[pos + 7] & 255;
                            int percent = this.receiveBuffer[pos + 8] & 255;
                            TransferListener transferListener = this.listener;
                            if (transferListener != null) {
                                transferListener.onPercentChanged(status, percent);
                            }
                            Log.e("test", "0x79:" + status + "---percent:" + percent);
                        }
                    } else {
                        Log.e("ble", "onBLECharacteristicChanged2: 0x22");
                    }
                    // A command frame spans 7 header bytes plus its payload.
                    consumed = pos + payloadLength + 7;
                }
            }
            // Moving on by one byte lets the parser find the next header after noise or a rejected
            // frame.
            if (!isSuccess) {
                pos++;
            } else {
                pos = consumed;
            }
        }
        // Keep the unparsed tail at the start of the buffer
        if (consumed > 0 && consumed < length) {
            // Example: with 30 bytes held and consumed = 20, bytes 20 to 29 move to the front and
            // receiveLength becomes 10.
            int remaining = length - consumed;
            if (remaining > 0) {
                byte[] buffer = this.receiveBuffer;
                System.arraycopy(buffer, consumed, buffer, 0, remaining);
            }
        }
        // When no frame was accepted, consumed is 0 and all bytes stay held; when everything was
        // consumed, the buffer counts as empty.
        this.receiveLength = length - consumed;
    }

    /**
     * Splits pageBuffer into 8-byte records and groups point records into strokes. Records with
     * header 65277 (0xFDFD) close the current stroke when it has points. Coordinates are
     * normalised against fixed ranges of 21000 and 14800 and pressure against 8192, not against
     * scaleX, scaleY and pressureMax. The buffer is zeroed afterwards.
     */
    public PageContainer parsePages() {
        PageContainer pageContainer = new PageContainer();
        StrokeList strokeList = new StrokeList();
        if (this.pageBuffer != null) {
            int length = this.pageBuffer.length;
            Log.e("test", "addList: num:" + length);
            int pos = 0;
            // The loop condition already guarantees eight bytes, so every pass moves on by eight;
            // a tail shorter than eight bytes is ignored.
            while (pos + 8 <= length) {
                int header = ByteUtils.toUint16Be2(this.pageBuffer[pos], this.pageBuffer[pos + 1]);
                boolean parsed = false;
                if (pos + 8 <= length) {
                    // Header 65277 starts a new stroke, anything else is an 8-byte point
                    if (header == 65277) {
                        if (strokeList.getPoints().size() > 0) {
                            pageContainer.getStrokes().add(strokeList);
                            strokeList = new StrokeList();
                        }
                        byte[] buffer = this.pageBuffer;
                        byte headerByte2 = buffer[pos + 2];
                        byte headerByte3 = buffer[pos + 3];
                        byte headerByte4 = buffer[pos + 4];
                        byte headerByte5 = buffer[pos + 5];
                        byte headerByte6 = buffer[pos + 6];
                        byte headerByte7 = buffer[pos + 7];
                    } else {
                        byte[] buffer = this.pageBuffer;
                        // Point records are four little-endian values: x, y, pressure, and a
                        // fourth value passed to PagePoint as it stands.
                        int x = ByteUtils.toUint16Le2(buffer[pos], buffer[pos + 1]);
                        int y = ByteUtils.toUint16Le2(buffer[pos + 2], buffer[pos + 3]);
                        int pressure = ByteUtils.toUint16Le2(buffer[pos + 4], buffer[pos + 5]);
                        // Example: x = 10500 gives 0.5, y = 7400 gives 0.5 and pressure 4096 gives
                        // 0.5; screen positions use displayRect the same way pen packets do.
                        PagePoint point = new PagePoint(x, y, ((float) x) / 21000.0f, ((float) y) / 14800.0f, (((float) pressure) * 1.0f) / 8192.0f, ByteUtils.toUint16Le2(buffer[pos + 6], buffer[pos + 7]), this.displayRect.left + ((int) (this.displayRect.width() * ((float) x) / 21000.0f)), this.displayRect.top + ((int) (this.displayRect.height() * ((float) y) / 14800.0f)));
                        strokeList.getPoints().add(point);
                    }
                    parsed = true;
                }
                pos = parsed ? pos + 8 : pos + 1;
            }
            // The last stroke has no closing header, so it is added here when it holds points.
            if (strokeList.getPoints().size() > 0) {
                pageContainer.getStrokes().add(strokeList);
            }
        }
        // pageBuffer is read without a null check here, and it keeps its length after zeroing.
        for (int index = 0; index < this.pageBuffer.length; index++) {
            this.pageBuffer[index] = 0;
        }
        return pageContainer;
    }

    /**
     * Starts a fresh page: counters go to zero and a buffer of exactly size bytes is allocated, so
     * appendPageData can detect completion by equality.
     */
    public void initPageBuffer(int page, int size) {
        this.curLoadPage = page;
        this.loadState = 0;
        this.receivedSize = 0;
        this.progressCurrent = 0;
        this.pageSize = size;
        this.pageBuffer = new byte[this.pageSize];
    }

    /**
     * Sends 0x80 with a one-byte page payload, so page 5 gives "FEFE800001000005"; it returns
     * false without writing when no total is known or the page is past the end.
     */
    public boolean startLoadPage(int page) {
        if (this.totalPages <= 0 || page >= this.totalPages) {
            Log.e("test", "start: 下载页数，大于总页数:index" + this.curLoadPage + "---zzz:" + page + "/" + this.totalPages);
            return false;
        }
        Log.e("test", "startCurPage: 开始下载:curLoadPage/totalPage:" + page + "/" + this.totalPages);
        this.curLoadPage = page;
        String hexString = Integer.toHexString(page);
        if (hexString.length() < 2) {
            hexString = "0" + hexString;
        }
        return writeCommand("FEFE8000010000" + hexString);
    }

    /**
     * Stores one chunk only when the load is active, the page matches, the offset equals
     * receivedSize and the chunk fits. Example: with pageSize 300, 200 bytes at offset 0 and then
     * 100 bytes at offset 200 bring receivedSize to 300 and loadState to 1. Any failed check logs
     * and returns false.
     */
    public boolean appendPageData(byte[] chunk, int page, int offset) {
        StringBuilder sb;
        String str;
        int state = this.loadState;
        if (state == -1 || state == 1) {
            str = "错误4444444444444444444";
        } else if (this.curLoadPage != page) {
            str = "错误3333333333333333";
        } else if (this.receivedSize != offset) {
            sb = new StringBuilder();
            sb.append("错误22222222222222222222:curSize:");
            sb.append(this.receivedSize);
            sb.append("--pos:");
            sb.append(offset);
            str = sb.toString();
        } else if (this.receivedSize + chunk.length > this.pageSize) {
            str = "错误1111111111111111111";
        } else {
            try {
                System.arraycopy(chunk, 0, this.pageBuffer, offset, chunk.length);
                this.receivedSize = chunk.length + offset;
                Log.e("断点续传", "下载--curSize:" + this.receivedSize);
                // Any stored chunk clears the resume offset, so a later 0x81 reinitialises the
                // buffer unless the offset is set again.
                this.resumeOffset = -1;
                if (this.receivedSize == this.pageSize) {
                    this.loadState = 1;
                    Log.e("test", "add:page: " + page);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        sb = new StringBuilder();
        sb.append(str);
        sb.append("");
        Log.e("断点续传", sb.toString());
        return false;
    }

    /**
     * Clears held receive bytes and then disconnects and closes the GATT client; with gatt already
     * null it does nothing, so repeated calls are harmless.
     */
    public final void disconnect() {
        if (this.gatt != null) {
            this.receiveLength = 0;
            this.gatt.disconnect();
            if (this.gatt != null) {
                this.gatt.close();
            }
            this.gatt = null;
        }
    }

    /**
     * Ignores non-negative codes and any error within 2000 ms of the last one. Otherwise it marks
     * the load failed, sends a 0x82 frame whose second payload byte is 02 instead of 00, and
     * notifies the listener.
     */
    public final void reportError(int page, int errorCode) {
        if (errorCode < 0 && System.currentTimeMillis() - this.lastErrorTime > 2000) {
            this.lastErrorTime = System.currentTimeMillis();
            this.loadState = -1;
            String hexString = Integer.toHexString(page);
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            getInstance().writeCommand("FEFE8200050000" + hexString + "02000000");
            TransferListener transferListener = this.listener;
            if (transferListener != null) {
                transferListener.onLoadError(errorCode, page);
            }
        }
    }

    /**
     * Reports a one-based page number, the total, and the byte counts for the current page.
     */
    public final void reportProgress() {
        this.progressCurrent = this.receivedSize / 1;
        TransferListener transferListener = this.listener;
        if (transferListener != null) {
            transferListener.onLoadProgress(this.curLoadPage + 1, this.totalPages, this.progressCurrent, this.pageSize / 1, this.receivedSize);
        }
    }
    //扫描结束
    public void stopScan() {
        // Does nothing unless a scan is running; listeners are told only when an adapter is
        // present.
        if (this.scanning) {
            this.scanning = false;
            if (this.bluetoothAdapter != null) {
                if (this.leScanCallback != null) {
                    this.bluetoothAdapter.stopLeScan(this.leScanCallback);
                }
                for (Object key : this.scanListeners.keySet()) {
                    ((BleScanCallback) this.scanListeners.get(key)).onStopScan();
                }
            }
        }
    }
}
