/*
 * One model parameter: its name, index, current value and the settings of the distribution that
 * samples it, plus the values drawn so far. The mean starts at the given value, with a normal
 * distribution by default.
 */
package vm;

import java.util.Vector;

public class Param {
    public Param(String name, int idx, double value) {
	this.name = name;
	this.idx = idx;
	this.value = value;
	this.mean = value;
    }

    public void addValue(double value) {
	// Created on demand, so values may be filled before init runs.
	if (values == null) {
	    values = new Vector();
	}
	values.addElement(new Double(value));
    }

    public void init() {
	// Drops earlier samples before the distribution is prepared for a new set of runs.
	values = new Vector();
	dist.init(this);
    }

    public void dump() {
	Debug.logln("Name: "+name+
		   " idx: "+idx+
		   " mean: "+mean+
		   " stdDev: "+stdDev+
		   " lower: "+lower+
		   " upper: "+upper+
		   " value: "+value+
		   " selected: "+inSelectedList+
		   " distribution: "+dist.name);
    }

    public void update(double mean, double stdDev, double lower, double upper, Distribution dist) {
	this.mean = mean;
	this.stdDev = stdDev;
	this.lower = lower;
	this.upper = upper;
	this.dist = dist;
	// Any call to update marks the parameter as chosen.
	this.inSelectedList = true;
    }

    public String getDistributionName() {
	return dist.name;
    }

    public void setDistribution(Distribution dist) {
	this.dist = dist;
    }

    public Distribution getDistribution() {
	return dist;
    }

    public double mean = 0, stdDev = 1, lower = -1.e99, upper = 1.e99, value = 0;
    public boolean inSelectedList = false;
    private Distribution dist = new NormalDistribution();
    public String name;
    public int idx;
    public Vector values;
} // public class Param
