/*
 * Selects a measurement for UAVMeasureController; NONE makes taps ignored.
 */
package com.torrerio.ar.areffect.component;

public enum UAVMeasureAction {
    DISTANCE, AREA, HEIGHT, NONE;
}
