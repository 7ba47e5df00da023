// Stand-in for the maker's GIS library (which can't be had): a plane transformation fitted to control points by least
// squares (first or second order, by Commons Math), applied in place.
package com.torrerio.data;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

public class Transformation {
    private final int terms;
    private final double[] mean = new double[2];
    private final double[] spread = new double[2];
    private final double[][] coefficients = new double[2][];

    /** Fits the transformation that takes each source point onto the target point of the same index. */
    public Transformation(Point2Ds source, Point2Ds target, TransformationMode mode) {
        terms = mode == TransformationMode.SQUARE ? 6 : 3;
        if (source.getCount() != target.getCount() || source.getCount() < terms) {
            throw new IllegalArgumentException("Too few control points.");
        }
        int n = source.getCount();
        for (int i = 0; i < n; i++) {
            mean[0] += source.getItem(i).getX() / n;
            mean[1] += source.getItem(i).getY() / n;
        }
        for (int i = 0; i < n; i++) {
            spread[0] = Math.max(spread[0], Math.abs(source.getItem(i).getX() - mean[0]));
            spread[1] = Math.max(spread[1], Math.abs(source.getItem(i).getY() - mean[1]));
        }
        spread[0] = spread[0] == 0 ? 1 : spread[0];
        spread[1] = spread[1] == 0 ? 1 : spread[1];
        RealMatrix design = new Array2DRowRealMatrix(n, terms);
        double[][] values = new double[2][n];
        for (int i = 0; i < n; i++) {
            design.setRow(i, row(source.getItem(i)));
            values[0][i] = target.getItem(i).getX();
            values[1][i] = target.getItem(i).getY();
        }
        // A least-squares solve; points that do not fix the transformation are singular.
        DecompositionSolver solver = new QRDecomposition(design, 1e-6).getSolver();
        coefficients[0] = solver.solve(new ArrayRealVector(values[0])).toArray();
        coefficients[1] = solver.solve(new ArrayRealVector(values[1])).toArray();
    }

    /** Transforms the points in place. */
    public boolean transform(Point2Ds points) {
        for (int i = 0; i < points.getCount(); i++) {
            Point2D p = points.getItem(i);
            double[] row = row(p);
            double x = 0;
            double y = 0;
            for (int k = 0; k < terms; k++) {
                x += coefficients[0][k] * row[k];
                y += coefficients[1][k] * row[k];
            }
            p.setX(x);
            p.setY(y);
        }
        return true;
    }

    private double[] row(Point2D p) {
        double x = (p.getX() - mean[0]) / spread[0];
        double y = (p.getY() - mean[1]) / spread[1];
        return terms == 3 ? new double[]{1, x, y} : new double[]{1, x, y, x * x, x * y, y * y};
    }
}
