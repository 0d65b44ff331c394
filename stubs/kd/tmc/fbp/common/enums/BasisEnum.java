/*
 * Stand-in for the treasury library's day-count bases.
 */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    Actual_360,
    Actual_365
}
