package chart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Sets up and fills the learning-analysis curve (daily scores) of the study report.
 */
public class LineChartHelper {
    /** The curve's colour (the app's theme orange). */
    public static int lineColor = 0xFFFF7D1F;

    public static void initChart(LineChart chart) {
        if (chart == null) {
            return;
        }
        chart.setNoDataText("暂无数据");
        chart.clear();
    }

    public static void showChart(LineChart chart, List<Entry> entries, int color, Context context) {
        if (chart == null) {
            return;
        }
        if (entries == null || entries.isEmpty()) {
            chart.clear();
            return;
        }
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(color);
        // 2 dp wide, whatever the screen density.
        set.setLineWidth(2f);
        chart.setData(new LineData(set));
        chart.invalidate();
    }
}
