/*
 * Pairs a relative layout root with the line chart inside it. getRoot returns the layout, and the
 * constructor stores both references without any lookup.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;

public final class ChartBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout chartRoot;

  @NonNull
  public final LineChart lineChart;

  public ChartBinding(@NonNull RelativeLayout chartRoot, @NonNull LineChart lineChart) {
    this.chartRoot = chartRoot;
    this.lineChart = lineChart;
  }

  @Override
  @NonNull
  public View getRoot() {
    return chartRoot;
  }
}
