// Stand-in for the maker's GIS library (which can't be had): projection parameters, in degrees.
package com.torrerio.data;

public class PrjParameter {
    private double centralMeridian;
    private double centralParallel;

    public double getCentralMeridian() {
        return centralMeridian;
    }

    public void setCentralMeridian(double centralMeridian) {
        this.centralMeridian = centralMeridian;
    }

    public double getCentralParallel() {
        return centralParallel;
    }

    public void setCentralParallel(double centralParallel) {
        this.centralParallel = centralParallel;
    }
}
