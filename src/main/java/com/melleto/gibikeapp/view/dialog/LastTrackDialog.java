/*
 * Shows a summary of a finished track and can share it as an image. newInstance packs the raw
 * figures into fragment arguments, and onCreate reads them back into public fields. onCreateView
 * inflates the layout and calls bind, which converts speeds and distance to the user's unit and
 * formats each item. Share renders a second layout, filled with the strings bind already produced,
 * into a bitmap and hands it to the host activity. Because the figures live in the arguments, they
 * survive the fragment being recreated.
 */
package com.melleto.gibikeapp.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.LastTrackItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LastTrackDialog extends DialogFragment {

    private static final String EXTRA_AVG_SPEED = "LastTrackDialog:EXTRA_AVG_SPEED";
    private static final String EXTRA_MAX_SPEED = "LastTrackDialog:EXTRA_MAX_SPEED";
    private static final String EXTRA_MIN_SPEED = "LastTrackDialog:EXTRA_MIN_SPEED";
    private static final String EXTRA_TOTAL_TIME = "LastTrackDialog:EXTRA_TOTAL_TIME";
    private static final String EXTRA_TOTAL_DISTANCE = "LastTrackDialog:EXTRA_TOTAL_DISTANCE";
    private static final String EXTRA_CLIMB = "LastTrackDialog:EXTRA_CLIMB";

    private LastTrackItem totalDistanceView;
    private LastTrackItem totalTimeView;
    private LastTrackItem maxSpeedView;
    private LastTrackItem climbView;
    private LastTrackItem averageSpeedView;
    private View cancelView;
    private View shareView;

    private View detailView;

    public double avgSpeed;
    public double maxSpeed;
    public long totalTime;
    public double totalDistance;
    public double climb;


    /**
     * Speeds are expected in m/s, totalTime in seconds, distance in the form
     * UnitUtils.distanceWithUnit takes, and climb in metres, as bind converts them.
     */
    public static LastTrackDialog newInstance(double avgSpeed, double maxSpeed, double minSpeed, long totalTime, double totalDistance, double climb) {
        LastTrackDialog dialog = new LastTrackDialog();
        final Bundle args = new Bundle();
        args.putDouble(EXTRA_AVG_SPEED, avgSpeed);
        args.putDouble(EXTRA_MAX_SPEED, maxSpeed);
        args.putDouble(EXTRA_MIN_SPEED, minSpeed);
        args.putLong(EXTRA_TOTAL_TIME, totalTime);
        args.putDouble(EXTRA_TOTAL_DISTANCE, totalDistance);
        args.putDouble(EXTRA_CLIMB, climb);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so instances need to come from newInstance.
        avgSpeed = getArguments().getDouble(EXTRA_AVG_SPEED);
        maxSpeed = getArguments().getDouble(EXTRA_MAX_SPEED);
        totalTime = getArguments().getLong(EXTRA_TOTAL_TIME);
        totalDistance = getArguments().getDouble(EXTRA_TOTAL_DISTANCE);
        climb = getArguments().getDouble(EXTRA_CLIMB);

        // STYLE_NO_TITLE removes the title bar, and theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_last_track, container, false);
        cancelView = view.findViewById(R.id.cancel);
        shareView = view.findViewById(R.id.share);

        totalDistanceView = (LastTrackItem) view.findViewById(R.id.total_distance);
        totalTimeView = (LastTrackItem) view.findViewById(R.id.total_time);
        maxSpeedView = (LastTrackItem) view.findViewById(R.id.max_speed);
        climbView = (LastTrackItem) view.findViewById(R.id.climb);
        averageSpeedView = (LastTrackItem) view.findViewById(R.id.average_speed);


        // The detail block is measured at its natural size with unspecified specs and laid out at
        // the origin. This lets its drawing cache be built before the dialog is shown.
        detailView = view.findViewById(R.id.detail);
        detailView.setDrawingCacheEnabled(true);
        detailView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        detailView.layout(0, 0, detailView.getMeasuredWidth(), detailView.getMeasuredHeight());
        detailView.buildDrawingCache(true);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The bitmap is built first and then passed to the host activity, which must implement
        // MainView, before the dialog closes.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = createBitmapFromLayout();
                detailView.setDrawingCacheEnabled(false);
                ((MainView) getActivity()).shareOnFacebook(bitmap);
                dismiss();
            }
        });
        bind();
        return view;
    }

    /**
     * Copies the strings already shown by the on-screen items instead of reformatting the raw
     * figures, so bind must have run first. It needs getContext, so it only works while the
     * fragment is attached.
     */
    public Bitmap createBitmapFromLayout() {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into a new RelativeLayout with attachToRoot true gives a view tree that is
        // never on screen; it is measured, laid out and drawn by hand below.
        RelativeLayout view = new RelativeLayout(getContext());
        mInflater.inflate(R.layout.share_facebook_stats_view,view,true);

        LastTrackItem totalDistance = (LastTrackItem) view.findViewById(R.id.total_distance);
        totalDistance.setValue(totalDistanceView.getValue());

        LastTrackItem totalTime = (LastTrackItem) view.findViewById(R.id.total_time);
        totalTime.setValue(totalTimeView.getValue());

        LastTrackItem climb = (LastTrackItem) view.findViewById(R.id.climb);
        climb.setValue(climbView.getValue());

        LastTrackItem maxSpeed = (LastTrackItem) view.findViewById(R.id.max_speed);
        maxSpeed.setValue(maxSpeedView.getValue());

        LastTrackItem avgSpeed = (LastTrackItem) view.findViewById(R.id.average_speed);
        avgSpeed.setValue(averageSpeedView.getValue());


        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Unspecified specs let the view take its wrap-content size, and the measured width and
        // height then size the bitmap exactly.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // ARGB_8888 keeps the alpha channel of the drawn layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        view.draw(c);
        return bitmap;
    }

    private void bind() {

        String unit = UnitUtils.getInstance().defaultUnit();

        double totalDistance = UnitUtils.getInstance().distanceWithUnit(this.totalDistance);


        // totalTime is in seconds; minutes are taken within the hour and seconds are dropped. For
        // example, 3725 s gives 1 hour and 62 - 60 = 2 minutes, shown as "01:02". Locale.ENGLISH
        // keeps the digits ASCII.
        String time = String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.SECONDS.toHours(totalTime),
                TimeUnit.SECONDS.toMinutes(totalTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(totalTime)));

        // Only the "ml" unit uses the first factor; any other unit, null included, uses 3.6. For
        // example, 10 m/s becomes 22.4 in the first case and 36.0 otherwise, each followed by the
        // unit and "/h".
        double maxSpeed, avgSpeed;

        // speeds are stored in m/s
        if (unit != null && unit.equals("ml")) {
            maxSpeed = this.maxSpeed * 2.2369418519393043;
            avgSpeed = this.avgSpeed * 2.2369418519393043;
        } else {
            maxSpeed = this.maxSpeed * 3.6;
            avgSpeed = this.avgSpeed * 3.6;
        }

        // The default locale may use a comma as the decimal separator, so 36.0 can appear as
        // "36,0".
        String max = String.format(Locale.getDefault(), "%.1f%s",
                maxSpeed, unit.concat("/h"));

        String avg = String.format(Locale.getDefault(), "%.1f%s",
                avgSpeed, unit.concat("/h"));

        String distance = String.format(Locale.getDefault(), "%.1f%s",
                totalDistance, unit);

        // Climb is always shown in metres, whatever unit is selected.
        String climb = String.format(Locale.getDefault(), "%.1f%s",
                this.climb, "m");

        climbView.setValue(climb);
        maxSpeedView.setValue(max);
        averageSpeedView.setValue(avg);
        totalTimeView.setValue(time);
        totalDistanceView.setValue(distance);
    }

}
