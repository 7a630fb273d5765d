/*
 * Custom view that draws an arrow over an elliptical background, pointing from the last stored
 * device location toward a target set with setLocation. It listens to the orientation sensor: each
 * reading becomes a heading, corrected by the hosting activity's geoField declination when
 * present. The bearing from LocationVariabliles.storedLocation to the target, minus that heading,
 * becomes the arrow angle. setAngle stores the angle, chooses red when the target is behind and
 * redraws. The sensor manager and heading are static, so every instance shares them.
 */
package com.solleno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.solleno.storage.LocationVariabliles;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.R;

import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.baseclasses.MapActivityBase;
import net.zenvevik.android.utils.Logger;

public class ArrowDirectionLinearLayout extends View implements SensorEventListener {

    private Bitmap arrowred;
    private Bitmap arrowrgreen;
    private Bitmap background;
    private Paint paint;
    float arrowAngle;
    Matrix matrix;
    static public SensorManager mySensorManager;
    /**
     * Set once this instance has registered its listener; closeSensor checks it before
     * unregistering.
     */
    public boolean sersorrunning = false;
    static public float heading = 0;
    boolean red = false;
    /**
     * Target coordinates, which stay 0.0 until setLocation is called.
     */
    double lat, lon;
    private Context context;


    /**
     * Inflation constructor. Unlike the one-argument constructor it does not register the sensor,
     * so reopenSensor must be called before the arrow will turn.
     */
    public ArrowDirectionLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initialize(context);
    }

    /**
     * Both arguments are unboxed into double fields, so neither may be null. The arrow only moves
     * on the next sensor reading.
     */
    public void setLocation(Double lat, Double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only GONE stops the sensor; INVISIBLE keeps readings arriving.
        if (visibility == View.GONE)
            closeSensor();
        super.onVisibilityChanged(changedView, visibility);
    }

    public void closeSensor() {
        if (sersorrunning) mySensorManager.unregisterListener(this);

    }

    /**
     * Registers for the first listed orientation sensor at the fastest rate and overwrites the
     * shared static manager. When the device lists no such sensor, the flag is cleared and the
     * arrow never rotates.
     */
    public void reopenSensor() {
        mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (mySensors.size() > 0) {
            mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
            sersorrunning = true;
        } else {
            sersorrunning = false;
        }
    }

    public ArrowDirectionLinearLayout(Context context) {
        super(context);
        this.context = context;
        initialize(context);

        // A new instance's flag always starts false, so this always registers, just as
        // reopenSensor does.
        if (!sersorrunning) {
            mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            if (mySensors.size() > 0) {
                mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
                sersorrunning = true;
            } else {
                sersorrunning = false;
            }
        }

    }

    public void initialize(Context context) {
        arrowrgreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_green);
        arrowred = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_red);
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bkg_elipse);

        paint = new Paint();
    }

    int width = 0, height = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes only from the background bitmap; the requested measure specs are ignored.
        width = background.getWidth();
        height = background.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        matrix = new Matrix();

        canvas.drawBitmap(background, matrix, paint);
        // The background is drawn unrotated first. The matrix is then rotated about the view
        // centre, found by integer division, so only the arrow turns.
        matrix.preRotate(arrowAngle, width / 2, height / 2);

        if (red)
            canvas.drawBitmap(arrowred, matrix, paint);
        else
            canvas.drawBitmap(arrowrgreen, matrix, paint);
    }

    public void setAngle(float angle) {
        arrowAngle = angle;
        // Red marks a target behind the user, meaning the remainder's magnitude is strictly
        // between 90 and 270. Java's % keeps the sign, hence abs. Example: bearing 30 minus
        // heading 250 gives -220, and |-220 % 360| = 220, so the arrow is red; angles of 90 or 45
        // stay green.
        if (Math.abs(angle % 360) > 90 && Math.abs(angle % 360) < 270) {
            red = true;
        } else {
            red = false;
        }
        // Schedules onDraw with the new angle and colour.
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        try {
            // values[0] of an orientation event is the azimuth in degrees.
            heading = event.values[0];
            // Declination is added only when the context is one of the two activity types and its
            // geoField is set. Errors at that step are logged and the uncorrected heading is kept.
            if (context instanceof BaseActivity) {

                try {
                    if (((BaseActivity) context).geoField != null) {
                        heading += ((BaseActivity) context).geoField.getDeclination();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (context instanceof MapActivityBase) {

                try {
                    if (((MapActivityBase) context).geoField != null) {
                        heading += ((MapActivityBase) context).geoField.getDeclination();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            Location dest = new Location("AA");
            dest.setLatitude(lat);
            dest.setLongitude(lon);

            // No angle is set until a device location has been stored.
            if (LocationVariabliles.storedLocation != null && dest != null) {
                float myBearing = LocationVariabliles.storedLocation.bearingTo(dest);
                setAngle(myBearing - heading);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

}
