/*
 * Runnable that sends one fixed hex command through the shared serial manager.
 */
package app.serial;

public class BoardCommandTask implements Runnable {
    @Override
    public void run() {
        PenSerialManager.getInstance().writeSerial("FEFE7600000000");
    }
}
