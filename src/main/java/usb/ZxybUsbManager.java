/*
 * Drives a USB pen tablet: it opens a bulk interface on the device, sends 64-byte commands to it,
 * and turns the bytes it reads into pen, button and soft-key events for a callback. connect picks
 * the endpoints, opens the device and sends the channel switch and two 0x04 commands; it submits
 * readLoop and eventLoop to the executor only when the switch succeeds. readLoop gathers reads in
 * the shared buffer, parses 0xfdfe input packets and 0xfefe command replies, and appends
 * XYDataPacket objects to eventQueue under its lock. eventLoop takes packets from the head and
 * calls the PenCallback. Both loops stop when disconnect clears running, which the detach
 * broadcast triggers, and status changes reach listeners through notifyConnectStatus.
 */
package usb;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import app.serial.ByteUtils;
import pen.DeviceInfo2;
import pen.EnvNotifyCallback;
import pen.EnvStatus;
import pen.PenCallback;
import pen.XYDataPacket;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

/**
 * getInstance returns one lazily created instance. Its state is held in public fields that the
 * receiver, connect, disconnect and both worker runnables read and write.
 */
public class ZxybUsbManager {
    // region USB属性
    public Context context;
    public static ZxybUsbManager instance;
    public UsbManager usbManager;
    public UsbDevice device;// 活动设备
    public UsbDeviceConnection connection;
    /**
     * Volatile so that a disconnect on another thread is seen by both loops at their next while
     * check; connect sets it back to true before submitting them.
     */
    public volatile boolean running = true;// 读取线程与队列线程的运行标志
    // 读写端点
    public UsbEndpoint readEndpoint = null;
    /**
     * connect keeps the last OUT and the last IN endpoint of interface 2. sendCommand passes
     * writeEndpoint on without checking it.
     */
    public UsbEndpoint writeEndpoint = null;
    //endregion

    // region 数据解析相关属性
    public int bufferPos = 0;
    /**
     * Holds the unparsed leftover (its length is bufferPos) plus the newest read, so a packet
     * split across two reads can still be parsed. It is separate from the 64-byte local array that
     * readLoop reads into.
     */
    public byte[] buffer = new byte[2 * 1024];
    /**
     * Pen status of the last queued point: 1 press, 2 continued press, 3 lift, 4 hover, 0
     * otherwise. Starting at 4 makes the first press come out as status 1.
     */
    public int state = 4;
    /**
     * lastX and lastY hold the raw coordinates of the last queued point. They are used by the
     * 4-unit jitter filter and as the position of a synthesized lift.
     */
    public int lastX = 0;
    public int lastY = 0;
    /**
     * True between a queued press and the next lift. It is used to turn a repeated press into a
     * lift, and a move without a press into a press.
     */
    public boolean touching = false;
    /**
     * Device ranges used to normalize coordinates; a 0x05 or 0x61 reply replaces them with the
     * maxima the device reports.
     */
    public float yScale = 14800f;
    public float xScale = 21000f;
    /**
     * Target area for tx and ty. While it stays empty, tx and ty equal its left and top.
     */
    public RectF screenRect = new RectF(0f, 0f, 0f, 0f);

    /**
     * Divisor for pressure; it is overwritten by the maximum the device reports.
     */
    public int pressureMax = 8192;

    //设备的配置，包括序列号、类型以及量程
    public DeviceInfo2 config = new DeviceInfo2();

    //endregion

    //region 回调回来的相关属性
    //事件回调
    public PenCallback callback;
    //运行的线程池
    public ExecutorService executor;
    //活动的监听器
    public HashMap<Object, EnvNotifyCallback> listeners = new HashMap<>();
    //用于标识连接状态的变量
    public int connectStatus = -1;
    //endregion

    //region 事件队列相关参数
    //队列事件的最大容量值
    public int maxQueueSize = 2048;
    //事件队列
    public LinkedList<XYDataPacket> eventQueue = new LinkedList<>();
    //endregion


    public static ZxybUsbManager getInstance() {
        // Creation happens under the class lock, so two first calls from different threads cannot
        // each create an instance.
        synchronized (ZxybUsbManager.class) {
            if (instance == null) {
                instance = new ZxybUsbManager();
            }
        }
        return instance;
    }


    //region USB插拔监听
    public BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A detach closes the connection. The custom permission action carries a boolean
            // "permission" extra, and a grant opens the device right here, on the receiver's
            // thread.
            String action = intent.getAction();
            switch (action) {
                case "android.hardware.usb.action.USB_DEVICE_DETACHED": {
                    disconnect();
                    break;
                }
                case "ZXYB.USB.PERMISSION": {
                    Bundle extras = intent.getExtras();
                    boolean permission = extras.getBoolean("permission");
                    if (permission) {
                        log("grand", " grand");
                        connect();
                    } else {
                        log("grand", "not grand");
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    //endregion

    //region 读写器的命令以及读写方法
    public int disconnect() {
        // The 0x01 config command is sent before close because sendConfigCommand needs the open
        // connection. Clearing running then lets readLoop and eventLoop exit at their next check.
        // The method returns 0 even when nothing was open.
        if (connection != null) {
            sendConfigCommand((byte) 0x01);
            running = false;
            connection.close();
            connection = null;
        }
        return 0;
    }

    /**
     * Builds a 64-byte frame: two 0xFE bytes, the command byte, then zeros. connection is read
     * into a local once, so a concurrent disconnect cannot null it between the check and the
     * transfer. Returns the bulkTransfer result (a byte count, or negative on failure), or -1 when
     * there is no connection.
     */
    public final int sendCommand(byte command) {
        byte[] message = new byte[64];
        message[0] = (byte) 0xFE;
        message[1] = (byte) 0xFE;
        message[2] = command;
        UsbDeviceConnection conn = connection;
        if (conn == null) {
            return -1;
        }
        return conn.bulkTransfer(writeEndpoint, message, 64, 100);
    }

    /**
     * Same 0xFE 0xFE frame, but with command 0x19 and the value at byte 7; connect sends 0x03 and
     * disconnect sends 0x01. Unlike sendCommand, it also returns -1 when writeEndpoint is null.
     */
    public final int sendConfigCommand(byte value) {
        byte[] message = new byte[64];
        message[0] = (byte) 0xFE;
        message[1] = (byte) 0xFE;
        message[2] = 0x19;
        message[7] = value;
        UsbDeviceConnection conn = connection;
        UsbEndpoint endpoint = writeEndpoint;
        if (conn == null || endpoint == null) {
            return -1;
        }
        return conn.bulkTransfer(endpoint, message, 64, 100);
    }

    //endregion

    //region 接收数据的线程

    @SuppressLint("DefaultLocale")
    public Runnable readLoop = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor until running clears or connection becomes null. Each pass does
            // one bulk read with a 100 ms timeout. A timeout or error gives nLen <= 0, and the
            // pass ends without touching the accumulation buffer.
            System.out.println("进入");
            while (running) {
                // This local array shadows the field buffer, which is why every use of the
                // accumulation buffer is written as ZxybUsbManager.this.buffer.
                byte[] buffer = new byte[64];
                UsbDeviceConnection conn = connection;
                if (conn == null) {
                    System.out.println("mConnection==null");
                    return;
                }
                int nLen = conn.bulkTransfer(readEndpoint, buffer, 64, 100);
                if (nLen > 0) {
                    // Logs all 64 bytes in hex, including any past nLen.
                    StringBuffer strBuf = new StringBuffer();
                    for (int i = 0; i < 64; i++) {
                        strBuf.append(String.format("%02x", buffer[i]));
                    }
                    log("buf", strBuf.toString() + "--name:" + Thread.currentThread().getName());
                    // totalCount is the saved leftover plus the new read. When this would reach
                    // the 2048-byte buffer, bufferPos is reset to 0, so the leftover is dropped
                    // and the new read is written at the start. totalCount then becomes nLen, so
                    // the scan covers only the new read.
                    int totalCount = bufferPos + nLen;
                    if (totalCount >= ZxybUsbManager.this.buffer.length) {
                        bufferPos = 0;
                        totalCount = nLen;
                    }
                    try {
                        // offset marks the end of the last accepted packet. Junk skipped before it
                        // is discarded, and everything after it is kept as leftover.
                        System.arraycopy(buffer, 0, ZxybUsbManager.this.buffer, bufferPos, nLen);
                        int offset = 0;
                        // Five bytes are needed to read a header and, for 0xfefe, its length field
                        // at i+3 and i+4.
                        for (int i = offset; i + 5 <= totalCount; ) {
                            boolean ok = false;
                            // An input packet is 10 bytes starting with 0xfdfe, and a command
                            // reply starts with 0xfefe. Any other pair advances i by one byte to
                            // resync.
                            int pkt_type = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i], ZxybUsbManager.this.buffer[i + 1]);
                            if (pkt_type == 0xfdfe) {
                                ok = true;
                                // A 0xfdfe header is accepted if the packet ends exactly at
                                // totalCount, or if bytes i+10 and i+11 start another 0xfdfe or
                                // 0xfefe packet. With fewer than 12 bytes left it is rejected for
                                // now, and because offset does not move, those bytes stay as
                                // leftover. Example: with totalCount 14 and i 0, 12 <= 14, so
                                // bytes 10 and 11 must form a header.
                                if (i + 10 != totalCount) {
                                    if (i + 12 <= totalCount) {
                                        int preview = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 10], ZxybUsbManager.this.buffer[i + 11]);
                                        if (preview != 0xfdfe) {
                                            preview = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 10], ZxybUsbManager.this.buffer[i + 11]);
                                            if (preview != 0xfefe) {
                                                ok = false;
                                            }
                                        }
                                    } else {
                                        ok = false;
                                    }
                                }
                                if (ok) {
                                    // Layout: report id at +2, status at +3, then x, y and
                                    // pressure as 16-bit values from the byte pairs at +4, +6 and
                                    // +8.
                                    int reportId = ((int) ZxybUsbManager.this.buffer[i + 2] & 0xff);
                                    int reportStatus = ((int) ZxybUsbManager.this.buffer[i + 3] & 0xff);
                                    int nx = ByteUtils.toUint16Le3(ZxybUsbManager.this.buffer[i + 4], ZxybUsbManager.this.buffer[i + 5]);
                                    int ny = ByteUtils.toUint16Le3(ZxybUsbManager.this.buffer[i + 6], ZxybUsbManager.this.buffer[i + 7]);
                                    int np = ByteUtils.toUint16Le3(ZxybUsbManager.this.buffer[i + 8], ZxybUsbManager.this.buffer[i + 9]);
                                    int buttonIndex = 0;
                                    int softKey = 0;
                                    int status = 0;
                                    // Report 0x01 reuses bytes +4 and +5 as the button index and
                                    // the soft-key code.
                                    if (reportId == 0x01) {//虚拟键盘
                                        buttonIndex = (int)ZxybUsbManager.this.buffer[i + 4] & 0xff;
                                        softKey = (int)ZxybUsbManager.this.buffer[i+5] & 0xff;
                                        XYDataPacket data = new XYDataPacket();
                                        // Button and soft-key events are queued only on status 1.
                                        // If both are set, each is queued as its own packet.
                                        if (buttonIndex > 0 && reportStatus == 1) {//按钮
                                            data.setButtonIndex(buttonIndex);
                                            synchronized (eventQueue) {
                                                eventQueue.add(data);
                                            }
                                        }
                                        if (softKey > 0 && reportStatus == 1) {//软键
                                            XYDataPacket keyData = new XYDataPacket();
                                            keyData.setSoftKey(softKey);
                                            synchronized (eventQueue) {
                                                eventQueue.add(keyData);
                                            }
                                        }
                                    } else if (reportId == 0x02) {//笔尖
                                        // Report 0x02 combines the raw pen status with the
                                        // previous state. A press after state 0 or 4 gives 1, and
                                        // a press after 1 or 2 gives 2. A release or hover after 1
                                        // or 2 gives 3, and any other hover gives 4. A release
                                        // with no press pending stays 0.
                                        if (reportStatus == 1) {//笔按下
                                            if (state == 0 || state == 4) {
                                                status = 1;
                                            } else {
                                                status = 2;
                                            }
                                        } else if (reportStatus == 2) {//笔抬起
                                            if (state == 1 || state == 2) {
                                                status = 3;
                                            }
                                        } else if (reportStatus == 0) {//笔悬空
                                            if (state == 1 || state == 2) {
                                                status = 3;
                                            } else {
                                                status = 4;
                                            }
                                        }
                                    }
                                    // Keyboard reports never produce a point. A status 0 or 2
                                    // point within 4 units of the last one on both axes is dropped
                                    // as jitter, so state and lastX/lastY keep their old values.
                                    // Example: last (100,100) and new (103,96) with status 2 is
                                    // dropped, while (105,100) is queued.
                                    boolean cancel = reportId == 0x01;
                                    if (status == 0 && Math.abs(nx - lastX) <= 4 && Math.abs(ny - lastY) <= 4) {
                                        cancel = true;
                                    }
                                    if (status == 2 && Math.abs(nx - lastX) <= 4 && Math.abs(ny - lastY) <= 4) {
                                        cancel = true;
                                    }
                                    if (!cancel) {
                                        // A press while already touching becomes a lift at the
                                        // last position. A move without a preceding press becomes
                                        // a press, so listeners always see a press before moves.
                                        if (status == 1) {
                                            if (touching) {
                                                nx = lastX;
                                                ny = lastY;
                                                touching = false;
                                                status = 3;
                                            } else {
                                                touching = true;
                                            }
                                        } else if (status == 2) {
                                            if (!touching) {
                                                touching = true;
                                                status = 1;
                                            }
                                        } else if (touching) {
                                            // Status 0, 3 or 4 while touching ends the touch. If
                                            // either coordinate is zero or below, the point
                                            // becomes a lift (status 3) at the last position.
                                            if (nx <= 0 || ny <= 0) {
                                                nx = lastX;
                                                ny = lastY;
                                                status = 3;
                                            }
                                            touching = false;
                                        }
                                        XYDataPacket data = new XYDataPacket();
                                        data.y = ny;
                                        data.x = nx;
                                        // sx and sy are fractions of the device range, and tx and
                                        // ty map into screenRect. Example: x 10500 with xScale
                                        // 21000 and a screenRect 1000 wide at left 0 gives sx 0.5
                                        // and tx 500; pressure 4096 over 8192 gives 0.5.
                                        data.sx = data.x / xScale;
                                        data.sy = data.y / yScale;
                                        data.tx = screenRect.left + (int)(data.x * screenRect.width() / xScale);
                                        data.ty = screenRect.top + (int)(data.y * screenRect.height() / yScale);
                                        data.pressure = (np * 1.0f) / pressureMax;
                                        data.penStatus = status;
                                        data.buttonIndex = buttonIndex;
                                        data.softKey = softKey;
                                        synchronized (eventQueue) {
                                            eventQueue.add(data);
                                        }
                                        // Only queued points update the last position and state.
                                        lastX = nx;
                                        lastY = ny;
                                        state = status;
                                    }
                                    // The 10-byte packet is consumed whether or not a point was
                                    // queued.
                                    i += 10;
                                    offset = i;
                                }
                            } else if (pkt_type == 0xfefe) {
                                ok = true;
                                // Reply layout: cmd at +2, a 16-bit length at +3 and +4, and the
                                // payload from +7, so the reply spans 7 + len bytes. A cmd of 200
                                // or more, or a len of 512 or more, is treated as noise and
                                // skipped by one byte. Example: len 8 at i 0 needs totalCount of
                                // at least 15 and moves i to 15.
                                int cmd = ZxybUsbManager.this.buffer[i + 2] & 0xff;
                                int len = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 3], ZxybUsbManager.this.buffer[i + 4]);
                                if (cmd >= 200 || len >= 512) {
                                    ok = false;
                                } else {
                                    int np = i + 7 + len;
                                    if (np > totalCount) {
                                        ok = false;
                                    } else {
                                        switch (cmd) {
                                            case 0x03: {
                                                // Each payload byte becomes its unsigned decimal
                                                // string, which has no comma, so the split yields
                                                // that one string and the byte becomes the char with
                                                // the same code. The result is stored as the serial
                                                // number and reported as status 1.
                                                StringBuilder tmpStr = new StringBuilder();
                                                for (int m = i + 7; m < i + 7 + len; m++) {
                                                    String ret = String.valueOf(ZxybUsbManager.this.buffer[m] & 0xff);
                                                    StringBuffer part = new StringBuffer();
                                                    String[] chars = ret.split(",");
                                                    for (int c = 0; c < chars.length; c++) {
                                                        part.append((char) Integer.parseInt(chars[c]));
                                                    }
                                                    tmpStr.append(part.toString());
                                                }
                                                config.setSerialnum(tmpStr.toString());
                                                log("code", "0x03");
                                                notifyConnectStatus(1);
                                                break;
                                            }
                                            case 0x05:
                                            case 0x61: {
                                                // A 0x05 or 0x61 reply carries the device type at +7
                                                // and max x, y and pressure at +8, +10 and +12.
                                                // These values replace the scaling used for every
                                                // later point.
                                                int w = ZxybUsbManager.this.buffer[i + 7] & 0xff;
                                                int maxx = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 8], ZxybUsbManager.this.buffer[i + 9]);
                                                int maxy = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 10], ZxybUsbManager.this.buffer[i + 11]);
                                                int maxp = ByteUtils.toUint16Be3(ZxybUsbManager.this.buffer[i + 12], ZxybUsbManager.this.buffer[i + 13]);
                                                pressureMax = maxp;
                                                xScale = maxx;
                                                yScale = maxy;
                                                config.setDeviceType(w);
                                                config.setMaxPressure(pressureMax);
                                                config.setMaxX((int) xScale);
                                                config.setMaxY((int) yScale);
                                                log("code", "0x61");
                                                // The sleep blocks this read thread for 500 ms
                                                // before command 0x02 is sent. An interruption goes
                                                // to the outer handler, which skips both the send
                                                // and the leftover update.
                                                Thread.sleep(500);
                                                sendCommand((byte) 0x02);
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                        i = np;
                                        offset = i;
                                    }
                                }
                            }
                            if (!ok) {
                                ++i;
                            }
                        }
                        // Moves the unparsed tail to the front and records its length. Example:
                        // with 70 bytes and packets accepted up to 60, 10 bytes move to 0..9 and
                        // bufferPos becomes 10; if every byte was consumed, bufferPos becomes 0.
                        int rem = totalCount - offset;
                        if (offset < totalCount && rem > 0) {
                            System.arraycopy(ZxybUsbManager.this.buffer, offset, ZxybUsbManager.this.buffer, 0, rem);
                        }
                        bufferPos = rem;

                    } catch (Exception e) {
                        // An exception ends the pass without updating bufferPos, so the next read
                        // is copied after the old leftover position.
                        e.printStackTrace();
                    }
                }
            }
            System.out.println("退出");
        }
    };
    //endregion

    //region 连接状态通知
    public final void notifyConnectStatus(int connectStatus) {
        // Listeners are called only when the value changes, on the calling thread: the read thread
        // for status 1, and the caller of connect for the others. Values used: 3 while connecting,
        // 1 once the serial reply arrives, 2 when the device cannot be opened or interface 2 lacks
        // an endpoint, and 0 when the repeated switch also returns a negative value.
        if (ZxybUsbManager.this.connectStatus == connectStatus) {
            return;
        }
        ZxybUsbManager.this.connectStatus = connectStatus;
        for (Object key : listeners.keySet()) {
            Log.e("ZXYBUsbManager", "onConnectStatus: " + listeners.size());
            listeners.get(key).onEnvNotify(new EnvStatus(connectStatus));
        }
    }

    //endregion

    // region 通用方法
    public final void log(String tag, String value) {
        // Every message goes out at error level under one fixed tag, with the caller's tag placed
        // in the text.
        Log.e("ZXYBUsbManager", tag + ": " + value);
    }

    //endregion

    // region 开启USB连接
    public final void connect() {
        // device, usbManager and executor must already be set; executor is used without a null
        // check. An existing connection is closed first, so connect can run again after a grant or
        // a failed attempt.
        if (device == null) {
            return;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        notifyConnectStatus(3);
        // Uses interface index 2. If several endpoints share a direction, the last one found wins.
        UsbInterface intf = device.getInterface(2);
        int nCount = intf.getEndpointCount();
        for (int i = 0; i < nCount; i++) {
            UsbEndpoint endPoint = intf.getEndpoint(i);
            if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                if (readEndpoint != null) {
                    readEndpoint = null;
                }
                readEndpoint = endPoint;
            } else if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (writeEndpoint != null) {
                    writeEndpoint = null;
                }
                writeEndpoint = endPoint;
            }
        }
        connection = usbManager.openDevice(device);
        if (connection != null) {
            if (writeEndpoint != null && readEndpoint != null) {
                // Claiming with force detaches any kernel driver bound to the interface, so the
                // bulk transfers can reach it.
                connection.claimInterface(intf, true);
                //切换通道
                int code = sendConfigCommand((byte) 0x03);
                // The workers start only when the switch transfer returns a positive count.
                // running is set first because an earlier disconnect may have left it false.
                if(code > 0) {
                    log("switchChannel", " switchChannel 03");
                    sendCommand((byte) 0x04);
                    sendCommand((byte) 0x04);
                    running = true;
                    executor.submit(readLoop);
                    executor.submit(eventLoop);
                } else {
                    log("switchChannel", " switchChannel 03 else");
                    // On failure the switch is sent once more, and its result only decides whether
                    // status 0 is reported. The loops are not started either way.
                    int disCode = sendConfigCommand((byte) 0x03);
                    if(disCode < 0) {
                        notifyConnectStatus(0);
                    }
                }
            } else {
                notifyConnectStatus(2);
            }
        } else {
            notifyConnectStatus(2);
        }
    }
    //endregion

    // region 事件队列处理方法
    public Runnable eventLoop = new Runnable() {
        @Override
        public void run() {
            // Peeks at the head under the lock, runs the callback outside it, then removes that
            // packet, so the read thread can keep adding while a callback runs. A packet with a
            // button index goes to onBtnIndexCallBack, otherwise one with a soft key goes to
            // onSoftKeyCallBack, and the rest go to onXYPackDataProc. With no callback set, the
            // packet is still removed.
            System.out.println("队列进入");
            while (running) {
                try {
                    int size;
                    synchronized (eventQueue) {
                        size = eventQueue.size();
                    }
                    // Nothing is dispatched while more than maxQueueSize packets are waiting; the
                    // check below then clears the queue, dropping every pending event.
                    if (size > 0 && size <= maxQueueSize) {
                        XYDataPacket data = null;
                        try {
                            synchronized (eventQueue) {
                                data = eventQueue.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // After a failed read of the head, the thread pauses one second before
                            // trying again.
                            Thread.sleep(1000);
                        }
                        if (data != null) {
                            if (data.getButtonIndex() > 0 ) {//按钮
                                if(callback != null) {
                                    callback.onBtnIndexCallBack(data.getButtonIndex());
                                }
                            } else  if (data.getSoftKey() > 0) {//软键
                                if(callback != null) {
                                    callback.onSoftKeyCallBack(data.getSoftKey());
                                }
                            } else {
                                if(callback != null) {
                                    callback.onXYPackDataProc(data);
                                }
                            }
                            // The packet is removed by identity. eventQueue is shared with the
                            // read thread under its own lock.
                            synchronized (eventQueue) {
                                eventQueue.remove(data);
                            }
                        }
                    }
                    synchronized (eventQueue) {
                        if (eventQueue.size() > maxQueueSize) {
                            eventQueue.clear();
                        }
                    }
                }
                catch(Exception ex) {
                    // Any exception, including one thrown by a callback, is printed and the loop
                    // continues. In that case the packet was not removed, so it is delivered again
                    // on the next pass.
                    ex.printStackTrace();
                }
            }
            System.out.println("队列退出");
        }
    };
    //endregion
}
