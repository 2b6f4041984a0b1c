/*
 * Holds seven mutable double values, each with its own getter and setter, and no other logic or
 * validation. The no-argument constructor fills in a default set, while the seven-argument
 * constructor takes every value from the caller. Setters can change any value afterwards, so a
 * later reader sees whatever was last set.
 */
package com.braviro;

public class FairLevel {
    private double leyelarge;
    private double reyelarge;
    private double mouthlarge;
    private double skinwhite;
    private double skinsoft;
    private double coseye;
    private double facelift;

    /**
     * Arguments are assigned in declaration order, so swapping two doubles at a call site still
     * compiles but stores the values under the wrong fields.
     */
    public FairLevel(double leyelarge, double reyelarge, double mouthlarge, double skinwhite, double skinsoft, double coseye, double facelift) {
        this.leyelarge = leyelarge;
        this.reyelarge = reyelarge;
        this.mouthlarge = mouthlarge;
        this.skinwhite = skinwhite;
        this.skinsoft = skinsoft;
        this.coseye = coseye;
        this.facelift = facelift;
    }

    /**
     * Defaults are 5 for skinwhite and facelift, and 2 for the other five fields.
     */
    public FairLevel() {
        leyelarge = 2;
        reyelarge = 2;
        mouthlarge = 2;
        skinwhite = 5;
        skinsoft = 2;
        coseye = 2;
        facelift = 5;
    }

    public double getCoseye() {
        return coseye;
    }

    public double getFacelift() {
        return facelift;
    }

    public double getLeyelarge() {
        return leyelarge;
    }

    public double getMouthlarge() {
        return mouthlarge;
    }

    public double getReyelarge() {
        return reyelarge;
    }

    public double getSkinsoft() {
        return skinsoft;
    }

    public double getSkinwhite() {
        return skinwhite;
    }

    public void setCoseye(double coseye) {
        this.coseye = coseye;
    }

    public void setFacelift(double facelift) {
        this.facelift = facelift;
    }

    public void setLeyelarge(double leyelarge) {
        this.leyelarge = leyelarge;
    }

    public void setMouthlarge(double mouthlarge) {
        this.mouthlarge = mouthlarge;
    }

    public void setReyelarge(double reyelarge) {
        this.reyelarge = reyelarge;
    }

    public void setSkinsoft(double skinsoft) {
        this.skinsoft = skinsoft;
    }

    public void setSkinwhite(double skinwhite) {
        this.skinwhite = skinwhite;
    }
}
