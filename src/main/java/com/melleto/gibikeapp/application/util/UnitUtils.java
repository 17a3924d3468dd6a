/*
 * Holds a lazily created single instance that remembers the current distance unit code, KM by
 * default, and converts speeds and distances by multiplying with the ratio chosen for that code. A
 * static helper picks the unit system from the device locale's country, and another rounds to a
 * given number of decimals.
 */
package com.melleto.gibikeapp.application.util;

import java.util.Locale;

public final class UnitUtils {

    public static final String MILES = "ml";
    public static final String KM = "km";

    public static final double KMS_HOUR_RATIO = 3.6;
    /**
     * Converts metres per second to miles per hour. For example, 10 m/s times 2.2369 gives about
     * 22.37 mph, while KMS_HOUR_RATIO gives 36 km/h.
     */
    public static final double MILES_HOUR_RATIO = 2.2369418519393043;
    private static final double METER_KM_RATIO = 0.001;
    private static final double METER_MILE_RATIO = 0.000621371192;
    private String defaultUnit;

    private static UnitUtils sInstance;

    public static UnitUtils getInstance(){
        if (sInstance == null){
            sInstance = new UnitUtils();
        }
        return sInstance;
    }

    /**
     * Countries (US, LR and MM) that are treated as using the Imperial system.
     */

    public enum UnitSystem{
        IMPERIAL, METRIC;
    }

    private UnitUtils(){
        this.defaultUnit = KM;
    }

    /**
     * Looks only at the country of the default locale at call time. An empty country code, like
     * any code other than the three listed, yields METRIC.
     */
    public static UnitSystem getDeviceUnitySystem(){
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();
        if ("US".equals(countryCode)) {
            return UnitSystem.IMPERIAL;
        } else if ("LR".equals(countryCode)) {
            return UnitSystem.IMPERIAL;
        } else if ("MM".equals(countryCode)) {
            return UnitSystem.IMPERIAL;
        } else {
            return UnitSystem.METRIC;
        }
    }

    public void setMilesUnit(){
        defaultUnit = MILES;
    }

    public void setKmUnit(){
        defaultUnit = KM;
    }

    public String defaultUnit(){
        return defaultUnit;
    }

    /**
     * Any code other than MILES, including an unknown string set through setDefaultUnit, yields
     * the km/h ratio. A null code makes the String switch throw NullPointerException.
     */
    public double currentSpeedRate(){
        double result = KMS_HOUR_RATIO;
        switch (defaultUnit){
            case MILES:
                result = MILES_HOUR_RATIO;
                break;
            case KM:
                break;
        }
        return result;
    }

    /**
     * Same selection rule as currentSpeedRate. For example, 1500 m gives 1.5 in km or about 0.932
     * in miles.
     */
    public double currentDistance(){
        double result = METER_KM_RATIO;
        switch (defaultUnit){
            case MILES:
                result = METER_MILE_RATIO;
                break;
            case KM:
        }
        return result;
    }

    public double speedRate(double speed){
        return currentSpeedRate() * speed;
    }

    public double distanceWithUnit(double meters) {
        return currentDistance() * meters;
    }

    public void setDefaultUnit(String defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    /**
     * For example, with value 3.14159 and places 2, the factor is 100, 314.159 rounds to 314, and
     * 314 / 100 gives 3.14. Places must be between 0 and 9: a negative value makes the factor 0
     * and the result NaN, and 10 or more overflows the int factor.
     */
    public static double round(double value, int places) {
        int factor = (int) Math.pow(10, places);
        return (double) (Math.round(value * factor)) / factor;
    }
}
