// Stand-in for the maker's GIS library (which can't be had): a plane transformation fitted to control points by least
// squares (first or second order), applied in place.
package com.torrerio.data;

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
        double[][] normal = new double[terms][terms];
        double[][] right = new double[2][terms];
        for (int i = 0; i < n; i++) {
            double[] row = row(source.getItem(i));
            double[] value = {target.getItem(i).getX(), target.getItem(i).getY()};
            for (int r = 0; r < terms; r++) {
                for (int c = 0; c < terms; c++) {
                    normal[r][c] += row[r] * row[c];
                }
                right[0][r] += row[r] * value[0];
                right[1][r] += row[r] * value[1];
            }
        }
        coefficients[0] = solve(normal, right[0]);
        coefficients[1] = solve(normal, right[1]);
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

    /** Gaussian elimination with partial pivoting; the matrix is left as it is. */
    private static double[] solve(double[][] matrix, double[] vector) {
        int n = vector.length;
        double[][] a = new double[n][];
        for (int i = 0; i < n; i++) {
            a[i] = java.util.Arrays.copyOf(matrix[i], n + 1);
            a[i][n] = vector[i];
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][col]) < 1e-12) {
                throw new IllegalArgumentException("The control points do not fix the transformation.");
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            for (int r = 0; r < n; r++) {
                if (r != col) {
                    double f = a[r][col] / a[col][col];
                    for (int c = col; c <= n; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = a[i][n] / a[i][i];
        }
        return x;
    }
}
