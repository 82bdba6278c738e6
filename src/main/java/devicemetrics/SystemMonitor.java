/*
 * Collects device metrics through static methods: memory usage from ActivityManager and
 * /proc/meminfo, and CPU usage from one run of the top command. updateCpuUsage parses that output
 * into processCpu and averageCpu, and the getters return those fields unchanged. Because the
 * getters never sample on their own, they report 0 until updateCpuUsage has run. Total memory is
 * read once and cached, and the meminfo file stays open so later reads can reuse it.
 */
package devicemetrics;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

public class SystemMonitor {

    /**
     * Percent CPU of this process divided by the core count, as set by the latest updateCpuUsage.
     */
    public static int processCpu;
    /**
     * Sum of the CPU column over every row of the latest top output, divided by the core count.
     */
    public static int averageCpu;
    /**
     * Total RAM in bytes. A value of 0 means it has not been read yet or the read failed, so
     * getMemoryUsage tries again.
     */
    public static long totalMemory;
    public static RandomAccessFile memInfoFile;

    public static Object lock = new Object();

    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     *
     * @return v1除以v2的商
     */
    public static double divideScaled(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Going through Double.toString gives the short decimal form of each double rather than
        // its exact binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取可用内存大小
     */
    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (null != am)
                am.getMemoryInfo(mi);
            // When the service is null, mi keeps its default availMem, so the result is 0.
            return mi.availMem;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the index of the first column name containing "CPU", or -1 if there is none. Names
     * are separated by whitespace; top marks its sort column with a '[' in place of the space
     * before it ("S[%CPU]").
     */
    public static int findCpuColumn(String line) {
        if (line.contains("CPU")) {
            // Leading spaces are stripped first so that split yields no empty first entry. For "
            // PID USER S[%CPU] %MEM" the parts are PID, USER, S, %CPU and %MEM, and the result is
            // 3. Data rows are split on whitespace alone, where the state and the value are
            // separate fields, so the indexes line up.
            String[] headers = line.replaceFirst("^\\s+", "").split("[\\s\\[]+");
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].contains("CPU")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取内存使用率
     */
    public static int getMemoryUsage(Context context) {
        if (null == context) {
            return 0;
        }

        double usageRate = 0;

        long availMem = getAvailableMemory(context);
        if (0 == totalMemory) {
            totalMemory = readTotalMemory();
        }

        if (0 != totalMemory) {
            // Example: 4,000,000,000 bytes total and 1,000,000,000 available gives 3e11 / 4e9 =
            // 75.00, which is returned as 75. If the total stays 0, the result is 0.
            usageRate = divideScaled((totalMemory - availMem) * 100.0, totalMemory, 2);
        }

        return (int) usageRate;
    }

    public static long readTotalMemory() {
        long initial_memory = 0;

        try {
            if (null == memInfoFile) {
                // The file is opened once and kept; later calls rewind it instead of reopening it.
                memInfoFile = new RandomAccessFile("/proc/meminfo", "r");
            } else {
                memInfoFile.seek(0);
            }

            // Only the first line is checked for MemTotal. A null line throws, is caught, and
            // yields 0.
            String line = memInfoFile.readLine();
            int begin = line.indexOf("MemTotal:");
            if (begin < 0) {
                return initial_memory;
            }

            line = line.substring(begin);
            // Removes everything but digits, so "MemTotal:  3809012 kB" becomes 3809012. That
            // value is in kB and is multiplied by 1024 on return.
            line = line.replaceAll("\\D+", "");
            initial_memory = Integer.parseInt(line);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return initial_memory * 1024;
    }


    /**
     * 统计Cpu使用率
     */
    public static void updateCpuUsage() {
        Process process = null;

        try {
            // Run the top command with 1 iteration
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int cpuTimeIndex = -1;
            String line;
            float totalCpuUsage = 0.0f;

            // Reads until top's output ends. Summary lines before the column header are skipped,
            // and any later header line resets the column index.
            while (true) {
                line = bufferedReader.readLine();

                if (line != null) {
                    if(TextUtils.isEmpty(line)){
                        Thread.sleep(1);
                        continue;
                    }

                    // Find the index of the column that contains CPU data
                    int columnIndex = findCpuColumn(line);
                    if (columnIndex != -1) {
                        cpuTimeIndex = columnIndex;
                    }

                    // Skip lines until the CPU column header has been seen
                    if (cpuTimeIndex == -1) {
                        Thread.sleep(1);
                        continue;
                    }

                    line = line.replaceFirst("^\\s+", "");
                    String[] results = line.split("\\s+");

                    if (results.length > cpuTimeIndex) {
                        String cpuUsage = results[cpuTimeIndex];
                        if (cpuUsage.endsWith("%")) {
                            cpuUsage = cpuUsage.substring(0, cpuUsage.lastIndexOf("%"));
                        }

                        // Calculate the CPU usage for the current process
                        if (results[0].equals(String.valueOf(android.os.Process.myPid()))) {
                            int cpuOfCores = Runtime.getRuntime().availableProcessors();
                            try {
                                processCpu = Math.round(Float.parseFloat(cpuUsage) / cpuOfCores);
                            } catch (NumberFormatException e) {
                            }
                        }
                        float cpuTemp = 0;
                        try {
                            // Values that do not parse, such as fields of the header line itself,
                            // add 0 to the total.
                            cpuTemp = Float.parseFloat(cpuUsage);
                        } catch (NumberFormatException e) {
                        }
                        totalCpuUsage += cpuTemp;
                    } else {
                        // Line has no value in the CPU column
                        Thread.sleep(1);
                    }
                } else {
                    break;
                }
            }

            int cpuOfCores = Runtime.getRuntime().availableProcessors();
            averageCpu = Math.round(totalCpuUsage / cpuOfCores);
        } catch (InterruptedException e) {
            // An interruption restores the current thread's interrupt flag.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The top process is destroyed whether parsing finished or threw. On an exception the
            // static fields keep their earlier values.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * @see #getProcessCpuUsage()
     */
    public static int getCpuUsage() {
        return getProcessCpuUsage();
    }

    /**
     * 获取进程cpu使用率
     */
    public static int getProcessCpuUsage() {
        return processCpu;
    }

    /**
     * @see #getAverageCpu()
     */
    public static int getAverageCpuUsage() {
        return getAverageCpu();
    }

    /**
     * 获取平均cpu使用率
     * @return cpu使用率
     */
    public static int getAverageCpu() {
        return averageCpu;
    }

}
