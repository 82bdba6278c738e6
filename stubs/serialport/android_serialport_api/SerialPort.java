// Stand-in for android-serialport-api's SerialPort (vendored Java + JNI, not served). A serial device is
// not rebuilt and the native part that configures the port is absent, so opening a port fails as it does
// when the device cannot be opened, and the caller takes its error path.
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private InputStream inputStream;
    private OutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        throw new IOException("serial port " + device + " cannot be opened: no serial driver here");
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
    }
}
