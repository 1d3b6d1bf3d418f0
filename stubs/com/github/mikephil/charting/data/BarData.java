// Stand-in for MPAndroidChart (not served by the registries here): the data a bar chart draws.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSet;
    }
}
