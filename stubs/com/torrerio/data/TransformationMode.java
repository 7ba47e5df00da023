// Stand-in for the maker's GIS library (which can't be had): the order of a plane transformation.
package com.torrerio.data;

public final class TransformationMode extends Enum {
    /** First order: x' = a + b x + c y. */
    public static final TransformationMode LINEAR = new TransformationMode(1, 1);
    /** Second order: x' = a + b x + c y + d x² + e x y + f y². */
    public static final TransformationMode SQUARE = new TransformationMode(2, 2);

    private TransformationMode(int value, int customValue) {
        super(value, customValue);
    }
}
