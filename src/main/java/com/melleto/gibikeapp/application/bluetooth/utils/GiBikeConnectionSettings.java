/*
 * Mutable holder for the values that steer one connection attempt: the serial, the user id, the
 * firmware strings and flags, the device address list, the UUID and whether the connection is
 * automatic. It is built empty, from all values, or as a copy of another instance. After that it
 * is read and changed through plain getters and setters that perform no checks.
 * getDeviceAddressListString only formats the address list into one string.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

public class GiBikeConnectionSettings {
    /**
     * Fields start as empty strings or false, and the list starts as null, matching the
     * no-argument constructor.
     */
    private String activatedSerial = "";
    private String currentUserId = "";
    private String firmware = "";
    private boolean needToInstallFirmware = false;
    private boolean needToUpdateFirmware = false;
    private String[] deviceAddressList = null;
    private String UUID = "";
    private boolean isAutomaticConnection = false;
    private String firmwareId = "";

    /**
     * Copies every field. Strings and flags become independent, but the address array is shared by
     * reference, so writing an element through either object shows in both. A null argument throws
     * NullPointerException.
     */
    public GiBikeConnectionSettings(GiBikeConnectionSettings connectionSettings) {
        this.activatedSerial = connectionSettings.activatedSerial;
        this.currentUserId = connectionSettings.currentUserId;
        this.firmware = connectionSettings.firmware;
        this.needToInstallFirmware = connectionSettings.needToInstallFirmware;
        this.needToUpdateFirmware = connectionSettings.needToUpdateFirmware;
        this.deviceAddressList = connectionSettings.deviceAddressList;
        this.UUID = connectionSettings.UUID;
        this.isAutomaticConnection = connectionSettings.isAutomaticConnection;
        this.firmwareId = connectionSettings.firmwareId;
    }

    /**
     * Stores each argument as given, nulls included, with no validation.
     */
    public GiBikeConnectionSettings(String activatedSerial, String currentUserId, String firmware, boolean needToInstallFirmware, boolean needToUpdateFirmware, String[] deviceAddressList, String UUID, boolean isAutomaticConnection, String firmwareId) {
        this.activatedSerial = activatedSerial;
        this.currentUserId = currentUserId;
        this.firmware = firmware;
        this.needToInstallFirmware = needToInstallFirmware;
        this.needToUpdateFirmware = needToUpdateFirmware;
        this.deviceAddressList = deviceAddressList;
        this.UUID = UUID;
        this.isAutomaticConnection = isAutomaticConnection;
        this.firmwareId = firmwareId;
    }

    /**
     * Delegates to the full constructor so both paths set the same defaults: empty strings, both
     * firmware flags false, no address list and automatic connection off.
     */
    public GiBikeConnectionSettings() {
        this("", "", "", false, false, null, "", false, "");
    }

    /**
     * Returns the stored array itself, not a copy, so changes made through it alter these
     * settings.
     */
    public String[] getDeviceAddressList() {
        return deviceAddressList;
    }

    public void setDeviceAddressList(String[] deviceAddressList) {
        this.deviceAddressList = deviceAddressList;
    }

    public boolean isAutomaticConnection() {
        return isAutomaticConnection;
    }

    public void setAutomaticConnection(boolean automaticConnection) {
        this.isAutomaticConnection = automaticConnection;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getActivatedSerial() {
        return activatedSerial;
    }

    public void setActivatedSerial(String activatedSerial) {
        this.activatedSerial = activatedSerial;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public boolean isNeedToInstallFirmware() {
        return needToInstallFirmware;
    }

    public void setNeedToInstallFirmware(boolean needToInstallFirmware) {
        this.needToInstallFirmware = needToInstallFirmware;
    }

    public boolean isNeedToUpdateFirmware() {
        return needToUpdateFirmware;
    }

    public void setNeedToUpdateFirmware(boolean needToUpdateFirmware) {
        this.needToUpdateFirmware = needToUpdateFirmware;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public void setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
    }

    /**
     * Prefixes every address with " -- " and joins them in order, so {"A", "B"} becomes " -- A --
     * B". A null or empty list yields an empty string rather than null.
     */
    public String getDeviceAddressListString() {
        String listOfMyBikes = "";
        if(deviceAddressList != null && deviceAddressList.length > 0) {
            for(String bike:deviceAddressList) {
                listOfMyBikes = listOfMyBikes + " -- " + bike;
            }
        }
        return listOfMyBikes;
    }
}
