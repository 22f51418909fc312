/*
 * Builds a page of four weather charts for one day of the current city. onCreateView inflates the
 * charts layout, resolves unit labels and text sizes from user options and resources, and loads
 * each chart from ChartDao by city id, day offset, data type and sample kind. It then fills the
 * temperature, sunshine, precipitation and wind GraphViews. The constructor and the other page
 * callbacks do nothing, so the page keeps no state and rebuilds everything on each onCreateView.
 */
package com.ixdalio.meteolib.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.widget.GraphView;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.dao.ChartDao;
import com.ixdalio.meteolib.model.Chart;

import java.util.ArrayList;
import java.util.List;

public class NativeChartPage implements Pager.Page {

    /**
     * Neither argument is kept; the city is looked up again from AddressDao on every onCreateView.
     */
    public NativeChartPage(Context context, MeteoAddress address) {

    }

    @Override
    public void showPage(View v, int position) {

    }

    @Override
    public void startAnimations(View v, int position) {

    }

    @Override
    public void hidePage(View v, int position) {

    }

    @Override
    public void stopAnimations(View v, int position) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, int pos, int dayOffset, boolean changed
    ) {
        // Inflated with attachToRoot false, so the container only supplies layout parameters and
        // the pager attaches the returned layout itself.
        ViewGroup graphViewLayout = (ViewGroup) inflater.inflate(
                R.layout.fragment_charts,
                container,
                false
        );

        // Takes its context from the container, so a null container fails here.
        Context context = container.getContext();
        ChartDao chartDao = new ChartDao(context);
        OptionDao optionDao = new OptionDao(context);

        AddressDao addressDao = new AddressDao(context);
        // Every chart below is keyed by this geoname id together with the dayOffset passed in as
        // the pager id.
        String cityId = addressDao.getCurrentCity().getGeonameid();
        // Labels are resolved once, and the same option values are passed to each chart's
        // getDatasetIterator.
        String temperatureUnit = UnitUtil.getTemperatureUnitString(
                optionDao.getTemperatureUnit(), optionDao.getTemperatureUnit());
        String rainUnit = UnitUtil.getPrecipitationUnitString(optionDao.getPrecipitationUnit());
        String windUnit = UnitUtil.getSpeedUnitString(context, optionDao.getSpeedUnit());
        // Pixel sizes from dimension resources, shared by all four graphs.
        int chartTitleSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_title);
        int chartLabelSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_label);
        int chartScaleSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_scale);

        // chart temperature
        GraphView graphView = (GraphView) graphViewLayout.findViewById(R.id.graph_temperature);
        List<GraphView.DataSet> datasets = new ArrayList<>();
        // Minimum (blue) and maximum (red) become two datasets drawn in the same graph.
        Chart chartMin = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_TEMPERATURE, Chart.SAMPLE_MIN);
        datasets.add(
                new GraphView.DataSet(
                        chartMin.getDatasetIterator(optionDao.getTemperatureUnit()),
                        context.getString(R.string.chart_legend_minimum), temperatureUnit,
                        Color.BLUE
                )
        );
        Chart chartMax = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_TEMPERATURE, Chart.SAMPLE_MAX);
        datasets.add(
                new GraphView.DataSet(
                        chartMax.getDatasetIterator(optionDao.getTemperatureUnit()),
                        context.getString(R.string.chart_legend_maximum), temperatureUnit,
                        Color.RED
                )
        );
        // A NegativeValueException prints its stack trace and the method moves on, so one failing
        // graph does not stop the others from being filled.
        try {
            graphView.setSizeTextLabels(chartLabelSize);
            graphView.setSizeTextScale(chartScaleSize);
            graphView.setData(
                    datasets.iterator(), R.string.chart_title_temperature, chartTitleSize,
                    R.drawable.ico_details_temp, false
            );
        } catch (GraphView.NegativeValueException e) {
            e.printStackTrace();
        }
        // chart sun
        graphView = (GraphView) graphViewLayout.findViewById(R.id.graph_sunshine);
        // Sunshine passes a fixed 0 to getDatasetIterator rather than a user option, and uses
        // "min" as its unit label.
        Chart chart = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_SUNSHINE, Chart.SAMPLE_AVG);
        datasets = new ArrayList<>();
        datasets.add(
                new GraphView.DataSet(
                        chart.getDatasetIterator(0), context.getString(R.string.chart_title_sunshine),
                        "min", Color.YELLOW
                )
        );
        try {
            graphView.setSizeTextLabels(chartLabelSize);
            graphView.setSizeTextScale(chartScaleSize);
            // Sunshine and precipitation use this four-argument setData, while temperature and
            // wind pass an extra false.
            graphView.setData(
                    datasets.iterator(),
                    R.string.chart_title_sunshine,
                    chartTitleSize,
                    R.drawable.ico_details_sun
            );
        } catch (GraphView.NegativeValueException e) {
            e.printStackTrace();
        }
        // chart rain
        graphView = (GraphView) graphViewLayout.findViewById(R.id.graph_precipitation);
        chart = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_PRECIPITATION, Chart.SAMPLE_AVG);
        datasets = new ArrayList<>();
        datasets.add(
                new GraphView.DataSet(
                        chart.getDatasetIterator(optionDao.getPrecipitationUnit()),
                        context.getString(R.string.chart_title_precipitation), rainUnit, Color.BLUE
                )
        );
        try {
            graphView.setSizeTextLabels(chartLabelSize);
            graphView.setSizeTextScale(chartScaleSize);
            graphView.setData(
                    datasets.iterator(), R.string.chart_title_precipitation, chartTitleSize,
                    R.drawable.ico_details_hydro
            );
        } catch (GraphView.NegativeValueException e) {
            e.printStackTrace();
        }
        // chart wind
        graphView = (GraphView) graphViewLayout.findViewById(R.id.graph_wind);
        datasets = new ArrayList<>();
        // The average sample and the maximum sample, labeled as gust, share the speed unit and one
        // graph.
        chart = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_WIND, Chart.SAMPLE_AVG);
        datasets.add(
                new GraphView.DataSet(
                        chart.getDatasetIterator(optionDao.getSpeedUnit()),
                        context.getString(R.string.chart_legend_wind), windUnit, Color.BLUE
                )
        );
        chart = chartDao.getChart(cityId, dayOffset, Chart.DATATYPE_WIND, Chart.SAMPLE_MAX);
        datasets.add(
                new GraphView.DataSet(
                        chart.getDatasetIterator(optionDao.getSpeedUnit()),
                        context.getString(R.string.chart_legend_gust), windUnit, Color.RED
                )
        );
        try {
            graphView.setSizeTextLabels(chartLabelSize);
            graphView.setSizeTextScale(chartScaleSize);
            graphView.setData(
                    datasets.iterator(), R.string.wind, chartTitleSize,
                    R.drawable.ico_details_wind, false
            );
        } catch (GraphView.NegativeValueException e) {
            e.printStackTrace();
        }

        // Returned without being kept, which is why onDestroyView and refresh have nothing to act
        // on.
        return graphViewLayout;
    }

    @Override
    public void onDestroyView(int pos, int id) {

    }

    @Override
    public void refresh(View v, int position) {

    }
}
