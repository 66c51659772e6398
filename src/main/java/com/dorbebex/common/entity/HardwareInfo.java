/*
 * Plain holder of device and screen facts. Every field starts as null or 0 until a setter fills
 * it. Result.toString writes string fields as strings and leaves out any that are null.
 */
package com.dorbebex.common.entity;

/**
 * 设备硬件信息
 */
public class HardwareInfo extends Result {
    private String model;
    private String brand;
    private String manufacturer;
    private String cpuAbi;
    /**
     * An int, so Result.toString writes it as a JSON number. The three int screen fields below are
     * written the same way.
     */
    private int sdkInt;
    private String osVersion;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }
}
