/*
 * Singleton that owns a serial port's streams and decodes a pen tablet's byte stream into pen
 * packets and status events. The read loop in readTask reads chunks into receiveBuffer. It scans
 * for frames that start with 0xFDFE (fixed 10-byte pen and key reports) or 0xFEFE (a header with a
 * command byte and a big-endian length). Pen reports become XYDataPacket objects for the callback,
 * and 0xFEFE frames set the coordinate ranges, the serial number and the sleep state for
 * listeners. The fields lastX, lastY, penDown and penMode carry stroke state from one frame to the
 * next. The streams must be set before readTask runs, and writeSerial sends hex-string commands
 * back to the device.
 */
package app.serial;

import android.graphics.RectF;
import android.util.Log;

import android_serialport_api.SerialPort;

import pen.DeviceInfo2;
import pen.EnvNotifyCallback;
import pen.EnvStatus;
import pen.PenCallback;
import pen.XYDataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PenSerialManager {


    /**
     * Created lazily by getInstance.
     */
    public static PenSerialManager instance;
    public InputStream inputStream;

    /**
     * Status of the last emitted packet, which picks the next status; the initial 4 acts like 0,
     * so the first contact starts a stroke.
     */
    public int penMode = 4;
    /**
     * Raw coordinates of the last emitted packet, used by the small-movement filter and as the
     * position of synthesized pen-up packets.
     */
    public int lastX = 0;
    public int lastY = 0;
    public SerialPort serialPort;
    public OutputStream outputStream;
    /**
     * Bytes left over from earlier reads that do not yet form a complete frame; bufferLength
     * counts them from index 0.
     */
    public byte[] receiveBuffer = new byte[2048]; // 存储未处理的数据
    public int bufferLength = 0; // 缓冲区中的有效数据长度
    /**
     * Raw-coordinate maxima used to scale x and y; a device info frame overwrites them.
     */
    public float rangeY = 14800;
    public float rangeX = 21000;
    /**
     * Empty by default, so tx and ty stay at left and top until a real area is assigned.
     */
    public RectF drawArea = new RectF(0, 0, 0, 0);
    /**
     * True after a pen-down packet (status 1) has been emitted and before the matching up.
     */
    public boolean penDown = false;
    public PenCallback callback;
    public DeviceInfo2 idListener;
    /**
     * Values are cast to EnvNotifyCallback when notified; the keys are only used to look them up.
     */
    public HashMap listeners = new HashMap();
    /**
     * Volatile so that another thread can clear it; the loop stops once the current blocking read
     * returns.
     */
    public volatile boolean running = true;
    /**
     * Maximum pressure that divides raw pressure; the device info frame replaces it.
     */
    public int bufferSize = 8192;
    public boolean boardSleeping = false;
    /**
     * When true, a sleep report makes the reader send commands instead of notifying listeners.
     */
    public boolean sleepMode = false;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PenSerialManager getInstance() {
        if(instance==null){
            instance = new PenSerialManager();
        }
        return instance;
    }

    /**
     * Loops until running is cleared, end of stream, a null stream or an IOException; each pass
     * appends one read to receiveBuffer, consumes the complete frames and keeps the rest for the
     * next pass.
     */
    public Runnable readTask = new Runnable() {
        @Override
        public void run() {
            System.out.println("进入");
            while (running) {
                try {
                    byte[] buffer = new byte[1024];
                    int size;
                    // Reads the field once so that the null check and the read use the same
                    // stream.
                    InputStream inputStream = PenSerialManager.this.inputStream;
                    if (inputStream == null) return;
                    // Blocks until the port delivers data.
                    size = inputStream.read(buffer);
                    if (size < 0) break;

                    StringBuffer sb = new StringBuffer();
                    for(int i = 0 ;i<size;i++){
                        sb.append(buffer[i] & 0xFF);
                    }
                    // Logs the bytes as unsigned decimals joined with no separator.
                    Log.e("test","run: "+sb.toString());
                    // 将新读取的数据追加到缓冲区
                    int totalLength = bufferLength + size;
                    // 缓冲区溢出时丢弃已有数据
                    if (totalLength > receiveBuffer.length) {
                        // receiveBuffer holds 2048 bytes and one read at most 1024, so dropping
                        // the carried bytes always leaves room for the new chunk.
                        bufferLength = 0;
                        totalLength = size;
                    }
                    System.arraycopy(buffer, 0, receiveBuffer, bufferLength, size);

                    // 处理缓冲区中的数据
                    int offset = 0;
                    // End of the last consumed frame; bytes before it are discarded, and bytes
                    // skipped after it during resync are carried forward.
                    int processed = 0;
                    // Five bytes cover the 0xFEFE header: the marker, a command byte and a
                    // two-byte length.
                    while (offset + 5 <= totalLength) {
                        // 读取命令（前两个字节，大端序）
                        int cmd = ByteUtils.toUint16Be(receiveBuffer[offset], receiveBuffer[offset + 1]);

                        boolean isValidCommand = false;
                        // 检查是否是写字板有效命令
                        if (cmd == 0xFDFE) {//写字板
                            // 后面紧跟下一帧或正好到达数据末尾才视为完整帧
                            if (offset + 10 == totalLength || (offset + 12 <= totalLength && ((ByteUtils.toUint16Be(receiveBuffer[offset + 10], receiveBuffer[offset + 11])) == 0xFDFE || (ByteUtils.toUint16Be(receiveBuffer[offset + 10], receiveBuffer[offset + 11])) == 0xFEFE))) {
                                isValidCommand = true;
                            }
                        } else if (cmd == 0xFEFE) {
                            // Payload length sits in bytes 3 and 4; the frame spans 7 + length
                            // bytes, and the payload starts at offset + 7.
                            int length = ByteUtils.toUint16Be(receiveBuffer[offset + 3], receiveBuffer[offset + 4]);
                            int cmd1 = receiveBuffer[offset + 2] & 0xFF;
                            // Rejects command bytes of 200 or more and lengths of 512 or more, and
                            // waits until the whole frame is in the buffer.
                            if ((cmd1 < 200 && length < 512) && (offset + 7 + length <= totalLength)) {
                                isValidCommand = true;
                            }
                        }
                        if (isValidCommand) {
                            int len = offset + 5;

                            // 65022 is 0xFDFE.
                            if (cmd == 65022) {
                                // Byte 2 selects a key report (1) or a pen report (2), and byte 3
                                // carries the sub-command; len is offset + 5.
                                int cmd1 = receiveBuffer[offset + 2] & 0xFF;
                                int subCmd = receiveBuffer[offset + 3] & 0xFF;
                                // 坐标与压力为小端
                                int x = (ByteUtils.toUint16Le(receiveBuffer[offset + 4], receiveBuffer[len]));
                                int y = (ByteUtils.toUint16Le(receiveBuffer[offset + 6], receiveBuffer[offset + 7]));
                                int pressure = (ByteUtils.toUint16Le(receiveBuffer[offset + 8], receiveBuffer[offset + 9]));
                                int status = 0;
                                int btnIndex = 0;
                                int softKey = 0;
                                // Key callbacks fire only for sub-command 1 and nonzero values;
                                // the frame still produces a packet with status 0.
                                if (cmd1 == 1) {
                                    btnIndex = receiveBuffer[offset + 4] & 0xFF;
                                    softKey = receiveBuffer[len] & 0xFF;
                                    if (btnIndex > 0) {
                                        if (subCmd == 1) {
                                            if (callback != null) {
                                                callback.onBtnIndexCallBack(btnIndex);
                                            }
                                        }
                                    }
                                    if (softKey > 0) {
                                        if (subCmd == 1) {
                                            if (callback != null) {
                                                callback.onSoftKeyCallBack(softKey);
                                            }
                                        }
                                    }

                                } else if (cmd1 == 2) {
                                    // The status depends on the sub-command and the previous
                                    // status: 1 starts a stroke after 0 or 4, otherwise it gives
                                    // 2; sub-commands 2 and 0 give 3 after 1 or 2, otherwise 0 or
                                    // 4. Other command bytes leave status 0.
                                    if (subCmd == 1) {
                                        if (penMode == 0 || penMode == 4) {
                                            status = 1;
                                        } else {
                                            status = 2;
                                        }
                                    } else if (subCmd == 2) {
                                        if (penMode == 1 || penMode == 2) {
                                            status = 3;
                                        } else {
                                            status = 0;
                                        }
                                    } else if (subCmd == 0) {
                                        if (penMode == 1 || penMode == 2) {
                                            status = 3;
                                        } else {
                                            status = 4;
                                        }
                                    }
                                }
                                Log.e("SSpenStatus   ", "run:penStatus: " + Thread.currentThread().getName() + "---" + status + "---cmd:" + subCmd + "--bleX:" + x + "--bleY:" + y);

                                // Packets with status 0 or 2 that lie within 4 raw units of the
                                // last packet on both axes are dropped with no callback or state
                                // change; for example after (100,200), (103,196) is dropped but
                                // (105,200) passes.
                                int p3p4Diff = 4;
                                boolean ignoreSmallMovement = false;
                                if (status == 0) {
                                    if ((Math.abs(x - lastX) <= p3p4Diff) && (Math.abs(y - lastY) <= p3p4Diff)) {
                                        ignoreSmallMovement = true;
                                    }
                                }
                                if (status == 2) {
                                    if ((Math.abs(x - lastX) <= p3p4Diff) && (Math.abs(y - lastY) <= p3p4Diff)) {
                                        ignoreSmallMovement = true;
                                    }
                                }
                                // 过滤掉小范围的移动
                                if (!ignoreSmallMovement) {
                                    // A second pen-down while one is already open is turned into a
                                    // pen-up (status 3) at the last position.
                                    if (status == 1) {
                                        if (!penDown) {
                                            penDown = true;
                                        } else {
                                            status = 3;
                                            x = lastX;
                                            y = lastY;
                                            penDown = false;
                                        }
                                    } else if (status == 2) {
                                        // A move with no open pen-down becomes the stroke's down
                                        // event.
                                        if (!penDown) {
                                            penDown = true;
                                            status = 1;
                                        }
                                    } else {
                                        // Statuses 0, 3 and 4 close an open stroke; if the
                                        // coordinates are zero or negative, the up is reported at
                                        // the last position as status 3.
                                        if (penDown) {
                                            if (x <= 0 || y <= 0) {
                                                status = 3;
                                                x = lastX;
                                                y = lastY;
                                            }
                                            penDown = false;
                                        }
                                    }
                                    XYDataPacket pac = new XYDataPacket();
                                    pac.y = y;
                                    pac.x = x;
                                    // Normalized position; for example x 10500 with rangeX 21000
                                    // gives 0.5.
                                    pac.sx = pac.x / rangeX;
                                    pac.sy = pac.y / rangeY;
                                    // Maps onto drawArea and truncates to int; for example x 10500
                                    // with width 1000 gives left + 500.
                                    pac.tx = drawArea.left + (int) (pac.x * drawArea.width() / rangeX);
                                    pac.ty = drawArea.top + (int) (pac.y * drawArea.height() / rangeY);
                                    // Pressure as a fraction of the maximum; for example 4096 of
                                    // 8192 gives 0.5.
                                    pac.pressure = pressure * 1f / bufferSize;
                                    pac.penStatus = status;
                                    pac.buttonIndex = btnIndex;
                                    pac.softKey = softKey;
                                    if (callback != null) {
                                        callback.onXYPackDataProc(pac);
                                    }

                                    // Stored after any substitution, so a synthesized up keeps the
                                    // previous position.
                                    lastX = x;
                                    lastY = y;
                                    penMode = status;
                                }
                                offset = offset + 10;
                                processed = offset;
                            } else if (cmd == 65278) {
                                int cmd1 = receiveBuffer[offset + 2] & 0xFF;
                                int length1 = ByteUtils.toUint16Be(receiveBuffer[offset + 3], receiveBuffer[offset + 4]);
                                // Device info: byte 7 is passed to DeviceInfo2, and the x range, y
                                // range and pressure maximum follow as big-endian pairs in bytes 8
                                // to 13, unlike the little-endian pen reports.
                                if ((cmd1 == 5 || cmd1 == 97) && length1 >= 7) {
                                    int commd = (receiveBuffer[offset + 7] & 0xFF);
                                    int x = ByteUtils.toUint16Be(receiveBuffer[offset + 8], receiveBuffer[offset + 9]);
                                    int y = ByteUtils.toUint16Be(receiveBuffer[offset + 10], receiveBuffer[offset + 11]);
                                    int finalX = x;
                                    int finalY = y;

                                    int pressure = ByteUtils.toUint16Be(receiveBuffer[offset + 12], receiveBuffer[offset + 13]);
                                    Log.e("aaaa", "onBLECharacteristicChanged: 0x61");
                                    // Only the first info frame sets the ranges; while idListener
                                    // is set, later ones leave them unchanged.
                                    if (idListener == null) {
                                        bufferSize = pressure;
                                        rangeX = finalX;
                                        rangeY = finalY;
                                        idListener = new DeviceInfo2(commd, finalX, finalY, pressure);
                                        Log.e("aaaa", "onBLECharacteristicChanged: commd:" + commd);
                                    }
                                    // This command is written for every info frame, repeats
                                    // included.
                                    writeSerial("FEFE0200000000");

                                } else if (cmd1 == 3) {
                                    // Each payload byte becomes one character through a
                                    // decimal-string round trip; for example bytes 65 and 66 give
                                    // "AB".
                                    StringBuilder mId = new StringBuilder();
                                    for (int i = offset + 7; i < offset + 7 + length1; i++) {
                                        mId.append(ByteUtils.fromCharCodes(String.valueOf(receiveBuffer[i] & 0xFF)));
                                    }
                                    Log.e("mId", "mId: " + mId);
                                    if (idListener != null) {
                                        idListener.setSerialnum(mId.toString());
                                    }
                                    // 通知所有监听器状态
                                    boardSleeping=false;
                                    for(Object k: listeners.keySet()){
                                        EnvNotifyCallback snc = (EnvNotifyCallback)listeners.get(k);
                                        snc.onEnvNotify(new EnvStatus(1));
                                    }
                                } else if (cmd1 == 83 && length1 >= 1) {
                                    byte state = receiveBuffer[offset + 7];
                                } else if (cmd1 == 113 && length1 >= 4) {
                                    byte first = receiveBuffer[offset + 7];
                                    byte second = receiveBuffer[offset + 8];
                                    byte third = receiveBuffer[offset + 9];
                                    byte fourth = receiveBuffer[offset + 10];
                                } else if (cmd1 == 0x77 && length1 >= 1) {
                                    // A payload byte of 0 means the board is asleep.
                                    boolean isSleep = (receiveBuffer[offset + 7] & 0xFF) == 0 ;
                                    Log.e("isSleep", "isSleep: " + isSleep+"----isBoardSleep:"+boardSleeping);
                                    if(!sleepMode) {
                                        // Listeners are told only when the sleep state changes;
                                        // connected carries the sleep flag.
                                        if (isSleep != boardSleeping) {
                                            boardSleeping = isSleep;
                                            EnvStatus proc = new EnvStatus();
                                            proc.state = 1;
                                            proc.connected = boardSleeping;
                                            for (Object k : listeners.keySet()) {
                                                EnvNotifyCallback snc = (EnvNotifyCallback) listeners.get(k);
                                                snc.onEnvNotify(proc);
                                            }
                                        } else {
                                            boardSleeping = isSleep;
                                        }
                                    }else{
                                        // In sleep mode a sleep report sends the command twice and
                                        // leaves boardSleeping unchanged.
                                        if(isSleep) {
                                            writeSerial("FEFE7600000000");
                                            writeSerial("FEFE7600000000");
                                        }
                                    }
                                }
                                // Every accepted 0xFEFE frame is skipped whole, including
                                // unhandled command bytes.
                                offset = offset + 7 + length1;
                                processed = offset;
                            }
                        } else {
                            // No valid frame starts here, so the scan moves one byte forward.
                            offset++;
                        }
                    }

                    // For example, with totalLength 25 and processed 20, five bytes move to the
                    // front and bufferLength becomes 5; with processed 0, everything is kept in
                    // place.
                    int remainingBytes = totalLength - processed;
                    if (processed < totalLength && remainingBytes > 0) {
                        System.arraycopy(receiveBuffer, processed, receiveBuffer, 0, remainingBytes);
                    }
                    bufferLength = remainingBytes;
                } catch (IOException e) {
                    // A read error ends the task; nothing in it restarts reading.
                    e.printStackTrace();
                    System.out.println("run: 数据读取异常：" + e.toString());
                    return;
                }
            }
            System.out.println("退出");
        }
    };
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns 0 after writing, or when no output stream is set and nothing is sent; it returns -1
     * when the write throws IOException.
     */
    public int writeSerial(String data) {
        int result = 0;
        Log.e("test", "writeSerialData: "+hexToBytes(data));
        try {
            if (outputStream != null) {
                // The whole 64-byte array from hexToBytes is written, so a 7-byte command is
                // followed by zero bytes.
                outputStream.write(hexToBytes(data));
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
    // 将十六进制字符串转换为字节数组
    public static byte[] hexToBytes(String hex) {
        // Returns null for null input or an odd number of hex digits.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        int len = hex.length() / 2;
        // The array is always 64 bytes; input of more than 128 hex digits overruns it and throws
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[64];
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            // Each two-digit pair is parsed as base 16; for example "1A" gives 26, and values
            // above 127 wrap to negative bytes.
            int value = Integer.parseInt(hex.substring(index, index + 2), 16);
            bytes[i] = (byte) value;
        }
        return bytes;
    }
}
